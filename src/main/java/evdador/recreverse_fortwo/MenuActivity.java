/*
 * Runs the main menu of a two-player game of posing and guessing riddles. It keeps the match score
 * in string fields saved line by line to data.txt, and settings flags in info.txt. It redraws the
 * board from those fields and sends every tap through one onClick switch that opens confirmation,
 * notice, menu and link panels. onResume reloads both files, redraws, and may start an
 * AdDelayTask, which locks clicks until AdDelayTick shows a preloaded interstitial on its second
 * tick. The field order in saveData and loadData, and in saveInfo and loadInfo, must stay in step,
 * because a value's line position is the only key.
 */
package evdador.recreverse_fortwo;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.yandex.mobile.ads.common.AdError;
import com.yandex.mobile.ads.common.AdRequestConfiguration;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.ImpressionData;
import com.yandex.mobile.ads.common.InitializationListener;
import com.yandex.mobile.ads.common.MobileAds;
import com.yandex.mobile.ads.interstitial.InterstitialAd;
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener;
import com.yandex.mobile.ads.interstitial.InterstitialAdLoader;

import views.ViewAccessorImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;

/**
 * onCreate registers this activity as the click listener of every button, so each tap reaches
 * onClick, and a clickLock of 1 makes all of them be ignored.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

    /**
     * Created in onCreate and used by every redraw; each find result is cast back to
     * ViewAccessorImpl so the calls to setText, setBackground, animate and setVisibility can be
     * made on it.
     */
    private ViewAccessorImpl viewHelper;
    /**
     * Holds the ad delivered by onAdLoaded; it is cleared on dismissal, so showInterstitial does
     * nothing until the next load completes.
     */
    private InterstitialAd interstitialAd = null;
    private InterstitialAdLoader interstitialLoader = null;
    /**
     * Zero allows loading. No code in this activity changes it, so every dismissal requests a new
     * ad.
     */
    int adState = 0;

    /**
     * There is one Timer per activity. Each startTimer call adds a new AdDelayTask to it, and
     * onDestroy cancels it together with any task still pending.
     */
    Timer timer = new Timer();

    EditText nameField;

    /**
     * Names the open dialog. onClick sets it before calling showStatePanel, which picks its texts
     * from it, and btn_yes and btn_no read it again to decide what the answer means.
     */
    String screenState = "";
    /**
     * Either "menu" or "win", set by the button that opened panel_menu_1. The three menu buttons
     * open pages in the first mode and pick the match length in the second.
     */
    String menuMode = "";

    /**
     * Recomputed by every refreshUi. A value of 1 blocks both turn buttons and sends them to the
     * match-over notice instead.
     */
    int winFlag = 0;
    /**
     * Set to 1 by onResume while the ad delay runs and reset to 0 by AdDelayTick; while it is 1,
     * onClick does nothing.
     */
    int clickLock = 0;
    boolean pendingFlag = false;

    final int requestCodeA = 0x1388;
    final int requestCodeB = 0x1389;

    SoundPool soundPool;
    AssetManager assets;

    /**
     * Holds -1 when the asset could not be opened; playSound skips any id that is not above zero.
     */
    int recSoundId;
    int winSoundId;

    /**
     * Score values are kept as strings because they are written and read back as lines of
     * data.txt. The posed and guessed values must stay numeric text, since refreshUi parses them
     * with Integer.valueOf, which throws on anything else.
     */
    String matchCount = "0";
    String gameCount = "0";
    String player1Name = "Имя 1";
    String player2Name = "Имя 2";
    String posed1 = "0";
    String posed2 = "0";
    String guessed1 = "0";
    String guessed2 = "0";
    /**
     * Follows the labels refreshUi shows: "1" player 1 poses, "2" player 2 guesses, "3" player 2
     * poses, "4" player 1 guesses.
     */
    String turnMode = "1";
    /**
     * The number of riddles each player poses per match. Only "3", "5" and "10" can end a match in
     * refreshUi.
     */
    String winTarget = "3";

    int linkChoice = 1;
    /**
     * Toggled by btn_speak and saved as the first line of info.txt; 0 shows the speaker image and
     * 1 the muted one.
     */
    int hintsOff = 0;
    int storedSlot2 = 0;
    /**
     * onResume turns a 2, whether it is this default or was read from the file, into 0 before
     * saving, so later runs read 0.
     */
    int introShown = 2;
    /**
     * When onResume finds this at 1, it may start the ad delay. The flag is then reset to 0 and
     * saved, so one set flag triggers at most one delay.
     */
    int pendingStart = 0;

    /**
     * Requests one interstitial, and the result arrives later at the listener set in initAds.
     * Before initAds runs the loader is still null, so the call does nothing.
     */
    private void loadInterstitial() {
        if (interstitialLoader != null && adState == 0) {
            AdRequestConfiguration config = new AdRequestConfiguration.Builder("YOUR_AD_UNIT_ID").build();
            interstitialLoader.loadAd(config);
        }
    }

    /**
     * Opens an asset and hands it to soundPool. A missing asset is logged and yields -1 instead of
     * an exception, and playSound then ignores that id.
     */
    private int loadSound(String file) {
        AssetFileDescriptor descriptor;
        try {
            descriptor = assets.openFd(file);
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        // SoundPool loads samples in the background, so a play issued right after this may find
        // the sample not ready yet.
        return soundPool.load(descriptor, 1);
    }

    /**
     * Called by AdDelayTick on the UI thread. With no ad loaded it does nothing, but the caller
     * still unlocks clicks.
     */
    final void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.setAdEventListener(new InterstitialAdEventListener() {
                public void onAdShown() {}
                public void onAdFailedToShow(AdError adError) {}
                // Dropping the shown ad and requesting the next one keeps at most one ad waiting
                // for the following delay.
                public void onAdDismissed() {
                    interstitialAd = null;
                    if (adState == 0) loadInterstitial();
                }
                public void onAdClicked() {}
                public void onAdImpression(ImpressionData impressionData) {}
            });
            interstitialAd.show(this);
        }
    }

    /**
     * Redraws every score label from the fields, marks whose turn it is and recomputes winFlag. A
     * field change only becomes visible after this runs, which is why callers invoke it after
     * loads, saves and resets.
     */
    void refreshUi() {
        ((ViewAccessorImpl) viewHelper.find(R.id.btn_zag)).setBackground(R.drawable.button_order);
        ((ViewAccessorImpl) viewHelper.find(R.id.btn_otg)).setBackground(R.drawable.button_priem);
        ((ViewAccessorImpl) viewHelper.find(R.id.btn_google_play)).setBackground(R.drawable.my_logo);
        ((ViewAccessorImpl) viewHelper.find(R.id.txtMatch)).setText("За все время сыграно");
        ((ViewAccessorImpl) viewHelper.find(R.id.txtMatch_1)).setText("матчей: " + matchCount + " , игр: " + gameCount);
        // Each turn mode labels one side with its action and leaves the other with only the name;
        // for example, turnMode "3" shows player 2 as posing and player 1 by name alone.
        if (turnMode.equals("1")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_me)).setText(player1Name + "\nзагадывает");
        if (turnMode.equals("2")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_me)).setText("" + player1Name);
        if (turnMode.equals("3")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_me)).setText("" + player1Name);
        if (turnMode.equals("4")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_me)).setText(player1Name + "\nотгадывает");
        if (turnMode.equals("1")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_enemy)).setText("" + player2Name);
        if (turnMode.equals("2")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_enemy)).setText(player2Name + "\nотгадывает");
        if (turnMode.equals("3")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_enemy)).setText(player2Name + "\nзагадывает");
        if (turnMode.equals("4")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_enemy)).setText("" + player2Name);
        ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_me_num)).setText(player1Name + " загадал: " + posed1);
        ((ViewAccessorImpl) viewHelper.find(R.id.txt_mag_enemy_num)).setText(player2Name + " загадал: " + posed2);
        ((ViewAccessorImpl) viewHelper.find(R.id.txt_order_me)).setText(player1Name + " отгадал: " + guessed1);
        ((ViewAccessorImpl) viewHelper.find(R.id.txt_order_enemy)).setText(player2Name + " отгадал: " + guessed2);
        ((ViewAccessorImpl) viewHelper.find(R.id.txt_order_script)).setText(guessed1 + ":" + guessed2);
        // The button image reflects the saved flag, so a restart shows the state last chosen with
        // btn_speak.
        if (hintsOff == 0) ((ViewAccessorImpl) viewHelper.find(R.id.btn_speak)).setBackground(R.drawable.speak_img);
        if (hintsOff == 1) ((ViewAccessorImpl) viewHelper.find(R.id.btn_speak)).setBackground(R.drawable.mute_img);
        // The end-of-match check below only applies at turnMode "1", after a full round, so both
        // players have posed the same number of riddles. Example: with target "5", posed1 = 5,
        // posed2 = 5 and turnMode "1", the match ends.
        winFlag = 0;
        // The match is over once both players have posed the chosen number of riddles
        if (winTarget.equals("3") && Integer.valueOf(posed1).intValue() >= 3 && Integer.valueOf(posed2).intValue() >= 3 && turnMode.equals("1") ||
            winTarget.equals("5") && Integer.valueOf(posed1).intValue() >= 5 && Integer.valueOf(posed2).intValue() >= 5 && turnMode.equals("1") ||
            winTarget.equals("10") && Integer.valueOf(posed1).intValue() >= 10 && Integer.valueOf(posed2).intValue() >= 10 && turnMode.equals("1")) {
            ((ViewAccessorImpl) viewHelper.find(R.id.user_win)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.user_win)).animate(R.anim.bounce);
            // The player with more riddles guessed wins, and equal counts such as 2:2 show the
            // draw text.
            if (Integer.valueOf(guessed1).intValue() > Integer.valueOf(guessed2).intValue())
                ((ViewAccessorImpl) viewHelper.find(R.id.txt_player_win)).setText(player1Name + "\nПОБЕДИТЕЛЬ");
            if (Integer.valueOf(guessed1).intValue() < Integer.valueOf(guessed2).intValue())
                ((ViewAccessorImpl) viewHelper.find(R.id.txt_player_win)).setText(player2Name + "\nПОБЕДИТЕЛЬ");
            if (Integer.valueOf(guessed1).intValue() == Integer.valueOf(guessed2).intValue())
                ((ViewAccessorImpl) viewHelper.find(R.id.txt_player_win)).setText("ПОБЕДИЛА\nДРУЖБА");
            // winFlag and the win sound are set again on every refresh while the end condition
            // holds, so resuming or renaming in a finished match replays the sound.
            winFlag = 1;
            playSound(winSoundId);
        }
    }

    // Reads the saved match state, one value per line
    void loadData() {
        try {
            if (!new File("data.txt").exists()) {
                // If data.txt does not exist yet, openFileInput throws, the catch logs it and the
                // fields keep their defaults; onResume then writes those defaults out.
                FileInputStream fin = openFileInput("data.txt");
                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                int counter = 0;
                while ((line = reader.readLine()) != null) {
                    counter++;
                    if (counter == 1) matchCount = line;
                    if (counter == 2) gameCount = line;
                    if (counter == 3) player1Name = line;
                    if (counter == 4) player2Name = line;
                    if (counter == 5) posed1 = line;
                    if (counter == 6) posed2 = line;
                    if (counter == 7) guessed1 = line;
                    if (counter == 8) guessed2 = line;
                    if (counter == 9) turnMode = line;
                    if (counter == 10) winTarget = line;
                }
                reader.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads hints, slot, intro and pending-start flags in the order saveInfo writes them; a
     * non-numeric line stops the read at that point.
     */
    void loadInfo() {
        try {
            if (!new File("info.txt").exists()) {
                FileInputStream fin = openFileInput("info.txt");
                InputStreamReader isr = new InputStreamReader(fin);
                BufferedReader reader = new BufferedReader(isr);
                String line;
                int counter = 0;
                while ((line = reader.readLine()) != null) {
                    counter++;
                    if (counter == 1) hintsOff = Integer.valueOf(line);
                    if (counter == 2) storedSlot2 = Integer.valueOf(line);
                    if (counter == 3) introShown = Integer.valueOf(line);
                    if (counter == 4) pendingStart = Integer.valueOf(line);
                }
                reader.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Clears the current match but keeps matchCount, gameCount, both names and winTarget. It saves
     * before refreshUi, and with all counts at zero refreshUi leaves winFlag at 0.
     */
    void resetGame() {
        posed1 = "0";
        posed2 = "0";
        guessed1 = "0";
        guessed2 = "0";
        turnMode = "1";
        winFlag = 0;
        saveData();
        refreshUi();
        // The restart sound plays even when hintsOff is 1, because playSound does not check that
        // flag.
        playSound(recSoundId);
    }

    /**
     * Rewrites the whole file in loadData's order. No trailing newline is needed, because readLine
     * returns the last line without one.
     */
    void saveData() {
        try {
            FileOutputStream fileOut = openFileOutput("data.txt", MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fileOut);
            writer.write(matchCount + "\n" + gameCount + "\n" + player1Name + "\n" + player2Name + "\n" + posed1 + "\n" + posed2 + "\n" + guessed1 + "\n" + guessed2 + "\n" + turnMode + "\n" + winTarget);
            writer.close();
        } catch (Exception ex) {
            // Errors are only logged, so after a failed write the fields and the file can differ
            // until the next successful save.
            ex.printStackTrace();
        }
    }

    /**
     * Order must match loadInfo: hints, slot 2, intro, pending start.
     */
    void saveInfo() {
        try {
            FileOutputStream fileOut = openFileOutput("info.txt", MODE_PRIVATE);
            OutputStreamWriter writer = new OutputStreamWriter(fileOut);
            // Written as four decimal lines, which loadInfo parses with Integer.valueOf.
            writer.write(hintsOff + "\n" + storedSlot2 + "\n" + introShown + "\n" + pendingStart);
            writer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The first run is immediate and later runs come every 1000 ms. AdDelayTick acts on the second
     * tick (ticks 0 then 1, then 2 at about 1000 ms), so the ad appears about one second after
     * this call and the task then cancels itself.
     */
    void startTimer() {
        AdDelayTask task = new AdDelayTask(this);
        timer.schedule(task, 0, 1000);
    }

    /**
     * Called once from onCreate. The loader and its listener must exist before loadInterstitial,
     * and the first request is sent without waiting for the initialization callback.
     */
    void initAds() {
        MobileAds.initialize(this, new InitializationListener() {
            @Override public void onInitializationCompleted() {
                Log.d("t24", "Yandex SDK initialized");
            }
        });
        // Reports consent as granted to the ads SDK on every start.
        MobileAds.setUserConsent(true);
        interstitialLoader = new InterstitialAdLoader(this);
        interstitialLoader.setAdLoadListener(new InterstitialAdLoadListener() {
            // Keeps the ad for the next showInterstitial. A failed load is ignored and no retry is
            // made here, so interstitialAd stays null.
            @Override public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;
            }
            @Override public void onAdFailedToLoad(AdRequestError error) {}
        });
        if (adState == 0) loadInterstitial();
    }

    /**
     * Plays at full volume on both channels, with priority 10, no loop and normal rate; ids from a
     * failed loadSound are skipped.
     */
    protected void playSound(int soundId) {
        if (soundId > 0) soundPool.play(soundId, 1, 1, 10, 0, 1);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        // While clickLock is 1, every button is ignored, including the dialog and menu buttons.
        if (clickLock == 0) {
            switch (v.getId()) {
                case R.id.btn_yes_no_no:
                    showLinkPanel(0);
                    break;
                case R.id.btn_yes:
                    // Confirming a name dialog takes the text field's content as that player's
                    // name, saves it, redraws, and closes the panel with the confirm button
                    // animated.
                    if (screenState == "name1" || screenState == "name2") {
                        if (screenState == "name1") player1Name = nameField.getText().toString();
                        if (screenState == "name2") player2Name = nameField.getText().toString();
                        saveData();
                        refreshUi();
                        showStatePanel(13);
                    }
                    // The panel closes before resetGame, so the board redraws with zeros after the
                    // dialog has gone.
                    if (screenState == "restart") {
                        showStatePanel(11);
                        resetGame();
                    }
                    // Notices have only the single button, so confirming one just closes it with
                    // code 13.
                    if (screenState == "net_och") showStatePanel(13);
                    if (screenState == "net_win") showStatePanel(13);
                    break;
                case R.id.btn_no:
                    // Cancel closes a two-button dialog with the cancel-button animation (12) and
                    // changes nothing; notices close with 13.
                    if (screenState == "name1") showStatePanel(12);
                    if (screenState == "name2") showStatePanel(12);
                    if (screenState == "restart") showStatePanel(12);
                    if (screenState == "net_och") showStatePanel(13);
                    if (screenState == "net_win") showStatePanel(13);
                    break;
                // Opens panel_menu_1 as the about menu with its three page links.
                case R.id.btn_page:
                    menuMode = "menu";
                    showMenuPanel(1);
                    break;
                // Opens panel_menu_1 as the match-length picker.
                case R.id.btn_win_panel:
                    menuMode = "win";
                    showMenuPanel(1);
                    break;
                // Posing is allowed only on turns 1 and 3 of an unfinished match. Otherwise a
                // notice explains why, with match over taking precedence; for example, turnMode
                // "2" with winFlag 0 shows the notice that player 2 is guessing.
                case R.id.btn_zag:
                    String img = turnMode;
                    if ((img.equals("1") || img.equals("3")) && winFlag == 0) {
                        ((ViewAccessorImpl) viewHelper.find(R.id.btn_zag)).setBackground(R.drawable.button_pressed);
                        intent.setClass(this, ZagActivity.class);
                        startActivity(intent);
                    } else {
                        if (winFlag == 1) {
                            screenState = "net_win";
                            showStatePanel(0);
                        } else {
                            screenState = "net_och";
                            showStatePanel(0);
                        }
                    }
                    break;
                // Guessing is allowed only on turns 2 and 4 of an unfinished match, and the
                // notices otherwise follow the same order as for btn_zag.
                case R.id.btn_otg:
                    img = turnMode;
                    if ((img.equals("2") || img.equals("4")) && winFlag == 0) {
                        ((ViewAccessorImpl) viewHelper.find(R.id.btn_otg)).setBackground(R.drawable.button_pressed);
                        intent.setClass(this, OtgActivity.class);
                        startActivity(intent);
                    } else {
                        if (winFlag == 1) {
                            screenState = "net_win";
                            showStatePanel(0);
                        } else {
                            screenState = "net_och";
                            showStatePanel(0);
                        }
                    }
                    break;
                // Only opens the confirmation; the reset itself happens in the btn_yes branch.
                case R.id.btn_restart:
                    screenState = "restart";
                    showStatePanel(1);
                    break;
                // Only in "win" mode is the picked length saved and applied, and refreshUi may
                // then end the match at once. For example, with posed 5 and 5 at turnMode "1"
                // under target "10", picking 3 and closing shows the winner.
                case R.id.btn_close_menu:
                    showMenuPanel(0);
                    if (menuMode == "win") {
                        saveData();
                        refreshUi();
                    }
                    break;
                // In "menu" mode this opens the developer page in a browser. In "win" mode it
                // selects 3 riddles each, highlighting this line and greying the other two; the
                // choice is saved only when the menu is closed.
                case R.id.btn_info_menu:
                    if (menuMode == "menu") {
                        Uri address = Uri.parse("http://examplestudio.example");
                        Intent open = new Intent(Intent.ACTION_VIEW, address);
                        startActivity(open);
                    }
                    if (menuMode == "win") {
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_info_menu)).setTextColor(Color.argb(255, 255, 87, 34));
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_rate_menu)).setTextColor(Color.argb(255, 33, 33, 33));
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_mark_menu)).setTextColor(Color.argb(255, 33, 33, 33));
                        winTarget = "3";
                    }
                    break;
                // Same split as btn_info_menu: another page in "menu" mode, or a length of 5 in
                // "win" mode.
                case R.id.btn_rate_menu:
                    if (menuMode == "menu") {
                        Uri address = Uri.parse("https://play.google.com/store/apps/developer?id=examplestudio.example");
                        Intent open = new Intent(Intent.ACTION_VIEW, address);
                        startActivity(open);
                    }
                    if (menuMode == "win") {
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_info_menu)).setTextColor(Color.argb(255, 33, 33, 33));
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_rate_menu)).setTextColor(Color.argb(255, 255, 87, 34));
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_mark_menu)).setTextColor(Color.argb(255, 33, 33, 33));
                        winTarget = "5";
                    }
                    break;
                // Same split again: the game's store page in "menu" mode, or a length of 10 in
                // "win" mode.
                case R.id.btn_mark_menu:
                    if (menuMode == "menu") {
                        Uri address = Uri.parse("https://play.google.com/store/apps/details?id=evdador.recreverse_fortwo");
                        Intent open = new Intent(Intent.ACTION_VIEW, address);
                        startActivity(open);
                    }
                    if (menuMode == "win") {
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_info_menu)).setTextColor(Color.argb(255, 33, 33, 33));
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_rate_menu)).setTextColor(Color.argb(255, 33, 33, 33));
                        ((ViewAccessorImpl) viewHelper.find(R.id.txt_mark_menu)).setTextColor(Color.argb(255, 255, 87, 34));
                        winTarget = "10";
                    }
                    break;
                // Opens the dialog with the text field visible, and showStatePanel fills the field
                // with the current name of player 2.
                case R.id.btn_name_enemy:
                    screenState = "name2";
                    showStatePanel(2);
                    break;
                // The same dialog for player 1; btn_yes later reads screenState to know which name
                // to replace.
                case R.id.btn_name_me:
                    screenState = "name1";
                    showStatePanel(2);
                    break;
                // isSoundPressed keeps the second check from undoing the first. With hintsOff 0,
                // the first branch sets it to 1, and the second branch is skipped because the flag
                // is 1.
                case R.id.btn_speak:
                    int isSoundPressed = 0;
                    if (hintsOff == 0) {
                        hintsOff = 1;
                        isSoundPressed = 1;
                        ((ViewAccessorImpl) viewHelper.find(R.id.btn_speak)).setBackground(R.drawable.mute_img);
                    }
                    if (hintsOff == 1 && isSoundPressed == 0) {
                        hintsOff = 0;
                        ((ViewAccessorImpl) viewHelper.find(R.id.btn_speak)).setBackground(R.drawable.speak_img);
                    }
                    // Saved at once, because this toggle has no confirmation step.
                    saveInfo();
                    break;
                // The target follows the linkChoice set when the panel was opened; the first
                // assignment is the fallback for any other value.
                case R.id.btn_yes_no:
                    Uri address = Uri.parse("https://play.google.com/store/apps/details?id=evdador.recreverse");
                    if (linkChoice == 1) address = Uri.parse("https://play.google.com/store/apps/details?id=evdador.recreverse");
                    if (linkChoice == 2) address = Uri.parse("http://vk.com/examplestudio");
                    Intent open = new Intent(Intent.ACTION_VIEW, address);
                    startActivity(open);
                    break;
                // linkChoice must be set before showLinkPanel, which picks the logo from it.
                case R.id.btn_link:
                    linkChoice = 2;
                    showLinkPanel(1);
                    break;
                case R.id.btn_google_play:
                    linkChoice = 1;
                    showLinkPanel(1);
                    break;
                // Hides only the banner. winFlag stays 1, so the turn buttons keep showing the
                // match-over notice until a restart.
                case R.id.user_win:
                    ((ViewAccessorImpl) viewHelper.find(R.id.user_win)).animate(R.anim.fade_out);
                    ((ViewAccessorImpl) viewHelper.find(R.id.user_win)).setVisibility(View.INVISIBLE);
                    break;
                // layout_yes_no_bg, layout_menu_bg and panel_menu_gplay have no case here.
                // Registering a listener makes them clickable, so taps on these backgrounds end in
                // this branch instead of reaching the views beneath.
                default:
                    break;
            }
        }
    }

    /**
     * Wires the views and sounds only; the saved state is loaded later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        viewHelper = new ViewAccessorImpl(this);
        initAds();

        LinearLayout btn_zag = (LinearLayout) findViewById(R.id.btn_zag);
        LinearLayout btn_otg = (LinearLayout) findViewById(R.id.btn_otg);
        LinearLayout btn_google_play = (LinearLayout) findViewById(R.id.btn_google_play);
        LinearLayout btn_page = (LinearLayout) findViewById(R.id.btn_page);
        LinearLayout btn_restart = (LinearLayout) findViewById(R.id.btn_restart);
        LinearLayout layout_yes_no_bg = (LinearLayout) findViewById(R.id.layout_yes_no_bg);
        LinearLayout btn_yes = (LinearLayout) findViewById(R.id.btn_yes);
        LinearLayout btn_no = (LinearLayout) findViewById(R.id.btn_no);
        LinearLayout layout_menu_bg = (LinearLayout) findViewById(R.id.layout_menu_bg);
        LinearLayout btn_info_menu = (LinearLayout) findViewById(R.id.btn_info_menu);
        LinearLayout btn_rate_menu = (LinearLayout) findViewById(R.id.btn_rate_menu);
        LinearLayout btn_mark_menu = (LinearLayout) findViewById(R.id.btn_mark_menu);
        LinearLayout btn_close_menu = (LinearLayout) findViewById(R.id.btn_close_menu);
        LinearLayout btn_yes_no = (LinearLayout) findViewById(R.id.btn_yes_no);
        LinearLayout btn_yes_no_no = (LinearLayout) findViewById(R.id.btn_yes_no_no);
        LinearLayout btn_name_me = (LinearLayout) findViewById(R.id.btn_name_me);
        LinearLayout btn_name_enemy = (LinearLayout) findViewById(R.id.btn_name_enemy);
        LinearLayout btn_speak = (LinearLayout) findViewById(R.id.btn_speak);
        LinearLayout btn_win_panel = (LinearLayout) findViewById(R.id.btn_win_panel);
        LinearLayout panel_menu_gplay = (LinearLayout) findViewById(R.id.panel_menu_gplay);
        LinearLayout user_win = (LinearLayout) findViewById(R.id.user_win);
        LinearLayout btn_link = (LinearLayout) findViewById(R.id.btn_link);

        btn_zag.setOnClickListener(this);
        btn_otg.setOnClickListener(this);
        btn_google_play.setOnClickListener(this);
        btn_page.setOnClickListener(this);
        btn_restart.setOnClickListener(this);
        layout_yes_no_bg.setOnClickListener(this);
        btn_yes.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        layout_menu_bg.setOnClickListener(this);
        btn_info_menu.setOnClickListener(this);
        btn_rate_menu.setOnClickListener(this);
        btn_mark_menu.setOnClickListener(this);
        btn_close_menu.setOnClickListener(this);
        btn_yes_no.setOnClickListener(this);
        btn_yes_no_no.setOnClickListener(this);
        btn_name_me.setOnClickListener(this);
        btn_name_enemy.setOnClickListener(this);
        btn_speak.setOnClickListener(this);
        btn_win_panel.setOnClickListener(this);
        panel_menu_gplay.setOnClickListener(this);
        user_win.setOnClickListener(this);
        btn_link.setOnClickListener(this);

        // This is the same view as txv_name, which showStatePanel fills and shows for the name
        // dialog.
        nameField = (EditText) findViewById(R.id.txv_name);

        // Allows at most three sounds at once, on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        assets = getAssets();
        // The paths are relative to the assets folder, and either id may end up -1.
        recSoundId = loadSound("raw/rec.mp3");
        winSoundId = loadSound("raw/win_match.wav");
    }

    /**
     * Cancelling the timer stops a pending AdDelayTask that would otherwise act on a destroyed
     * activity; after the release, playSound must not run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer.cancel();
        soundPool.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Writing back right after reading creates data.txt with the defaults on the first run.
        loadData();
        saveData();
        loadInfo();
        // The 2 to 0 change reaches the file through the saveInfo call at the end.
        if (introShown == 2) introShown = 0;
        // This must run before the check below, because it sets winFlag from the freshly loaded
        // score.
        refreshUi();
        // The ad delay starts only for the posing turns 1 and 3 of an unfinished match, and clicks
        // stay locked until the second tick, about one second later.
        if (winFlag == 0 && pendingStart == 1) {
            if (turnMode.equals("1") || turnMode.equals("3")) {
                startTimer();
                clickLock = 1;
            }
        }
        // Cleared and saved whether or not the delay started, so a flag found on a guessing turn
        // is discarded.
        pendingStart = 0;
        saveInfo();
    }

    /**
     * num 0 hides panel_menu_1. num 1 fills and shows it according to menuMode, which the caller
     * must set first.
     */
    void showMenuPanel(int num) {
        if (num == 0) {
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_1)).animate(R.anim.roll_down);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_1)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_panel_menu_1)).animate(R.anim.scale_out);
        }
        if (num == 1 && menuMode == "menu") {
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_1)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_1)).animate(R.anim.roll_up);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_panel_menu_1)).animate(R.anim.scale_in);
            ((ViewAccessorImpl) viewHelper.find(R.id.ver_txt)).setText("©2015 RecReverse");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_info_menu)).setText("Посетить сайт разработчика");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_rate_menu)).setText("Другие игры разработчика");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_mark_menu)).setText("Поставить оценку игре");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_close_menu)).setText("Закрыть");
        }
        if (num == 1 && menuMode == "win") {
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_1)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_1)).animate(R.anim.roll_up);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_panel_menu_1)).animate(R.anim.scale_in);
            ((ViewAccessorImpl) viewHelper.find(R.id.ver_txt)).setText("Продолжительность матча");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_info_menu)).setText("По 3 игры");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_rate_menu)).setText("По 5 игр");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_mark_menu)).setText("По 10 игр");
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_close_menu)).setText("ОК");
            // Highlights the saved length. The other lines keep whatever colour they last had
            // until a pick recolours all three.
            if (winTarget.equals("3")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_info_menu)).setTextColor(Color.argb(255, 255, 87, 34));
            if (winTarget.equals("5")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_rate_menu)).setTextColor(Color.argb(255, 255, 87, 34));
            if (winTarget.equals("10")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_mark_menu)).setTextColor(Color.argb(255, 255, 87, 34));
        }
    }

    /**
     * num picks the layout: 0 is a notice with one button, 1 a two-button confirmation, and 2 the
     * same with the name field. 11, 12 and 13 close it, animating panel_menu_2, _3 or _4. The
     * texts are then set from screenState on every call, closing calls included.
     */
    void showStatePanel(int num) {
        if (num == 0) {
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_2)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_3)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.txv_name)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).animate(R.anim.roll_up);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).animate(R.anim.scale_in);
        }
        if (num == 1) {
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_2)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_3)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.txv_name)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).animate(R.anim.roll_up);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).animate(R.anim.scale_in);
        }
        if (num == 2) {
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_2)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_3)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.txv_name)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).animate(R.anim.roll_up);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).animate(R.anim.scale_in);
        }
        if (num == 11) {
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).animate(R.anim.roll_down);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_2)).animate(R.anim.scale_in_no_ico);
        }
        if (num == 12) {
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).animate(R.anim.roll_down);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_3)).animate(R.anim.scale_in_no_ico);
        }
        if (num == 13) {
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).animate(R.anim.roll_down);
            ((ViewAccessorImpl) viewHelper.find(R.id.layout_yes_no)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).animate(R.anim.scale_in_no_ico);
        }
        if (screenState == "no_giv_man") {
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).setBackground(R.drawable.no_smile_icon);
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Вы можете получить новые монеты, только когда потратите старые.");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).setText("Понял!");
        }
        if (screenState == "stop_pesny") {
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).setBackground(R.drawable.no_smile_icon);
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Для запуска этой категории необходимо как минимум 5★. Начни с категории \"СЛОВА\"");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).setText("ОК");
        }
        // Prefills the field with the stored name, so confirming without edits keeps it unchanged.
        if (screenState == "name1" || screenState == "name2") {
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).setBackground(R.drawable.question_smile_icon);
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_2)).setText("Записать");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_3)).setText("Отмена");
            if (screenState == "name1") ((ViewAccessorImpl) viewHelper.find(R.id.txv_name)).setText(player1Name);
            if (screenState == "name2") ((ViewAccessorImpl) viewHelper.find(R.id.txv_name)).setText(player2Name);
        }
        if (screenState == "restart") {
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).setBackground(R.drawable.question_smile_icon);
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Начать сначала?");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_2)).setText("Сначала!");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_3)).setText("Отмена");
        }
        // The message names the player and action for the current turnMode, matching the labels
        // from refreshUi.
        if (screenState == "net_och") {
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).setBackground(R.drawable.no_smile_icon);
            String tm = turnMode;
            if (tm.equals("1")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Сейчас " + player1Name + " загадывает!");
            if (tm.equals("2")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Сейчас " + player2Name + " отгадывает!");
            if (tm.equals("3")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Сейчас " + player2Name + " загадывает!");
            if (tm.equals("4")) ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Сейчас " + player1Name + " отгадывает!");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).setText("Понял!");
        }
        if (screenState == "net_win") {
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_menu_2)).setBackground(R.drawable.no_smile_icon);
            ((ViewAccessorImpl) viewHelper.find(R.id.txt_panel_menu_4)).setText("Матч окончен! Начните сначала.");
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_4)).setText("OK!");
        }
    }

    /**
     * num 1 sets the logo from linkChoice before showing the panel, so callers set linkChoice
     * first; num 0 hides the panel.
     */
    void showLinkPanel(int num) {
        if (num == 0) {
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_gplay)).animate(R.anim.roll_down);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_gplay)).setVisibility(View.INVISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_gplay)).animate(R.anim.scale_out);
        }
        if (num == 1) {
            if (linkChoice == 1) ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_gplay)).setBackground(R.drawable.g_play_logo);
            if (linkChoice == 2) ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_gplay)).setBackground(R.drawable.vk_logo);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_gplay)).setVisibility(View.VISIBLE);
            ((ViewAccessorImpl) viewHelper.find(R.id.panel_menu_gplay)).animate(R.anim.roll_up);
            ((ViewAccessorImpl) viewHelper.find(R.id.img_grey_gplay)).animate(R.anim.scale_in);
        }
    }
}
