/*
 * Drives MenuActivity in Robolectric through its saved files and taps. Each test writes data.txt,
 * and sometimes info.txt, with the Screens helpers, builds a fresh activity that reads them on
 * creation, then checks texts, visibility, backgrounds, file contents after taps, and what was
 * started. As the asserted cases show, data.txt has ten lines: two totals, the two names, the two
 * players' posed counts, their scores, the turn from 1 to 4, and the match length.
 */
package evdador.recreverse_fortwo;

import static evdador.recreverse_fortwo.Screens.background;
import static evdador.recreverse_fortwo.Screens.read;
import static evdador.recreverse_fortwo.Screens.shown;
import static evdador.recreverse_fortwo.Screens.tap;
import static evdador.recreverse_fortwo.Screens.text;
import static evdador.recreverse_fortwo.Screens.waitMs;
import static evdador.recreverse_fortwo.Screens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    /**
     * setup runs create, start, postCreate, resume and visible, so the menu has already read its
     * files and filled its views when returned.
     */
    static MenuActivity open() {
        return Robolectric.buildActivity(MenuActivity.class).setup().get();
    }

    /**
     * data.txt is written before building so the activity starts from that saved game.
     */
    static MenuActivity open(String data) throws Exception {
        write("data.txt", data);
        return open();
    }

    /**
     * Gives the short class name for an explicit intent, the data string for a link, or null if
     * nothing was started; getNextStartedActivity takes the intent off the queue, so each check
     * sees only what the latest taps started.
     */
    static String started(MenuActivity menu) {
        Intent intent = shadowOf(menu).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getDataString();
    }

    /**
     * With no data.txt the menu writes the defaults, ending in turn 1 and length 3, and info.txt
     * as four zeros. A saved game is shown and rewritten unchanged: totals 4 and 9 fill the match
     * line, posed count 2 and scores 1 and 0 show as 2 and 1:0, and turn 2 names Борис as guesser.
     */
    @Test
    public void firstLaunchWritesDefaultsAndLaterLaunchesShowTheSavedGame() throws Exception {
        MenuActivity menu = open();
        assertEquals("0\n0\nИмя 1\nИмя 2\n0\n0\n0\n0\n1\n3", read("data.txt"));
        assertEquals("0\n0\n0\n0", read("info.txt"));
        assertEquals("Имя 1\nзагадывает", text(menu, R.id.txt_mag_me));
        assertEquals("0:0", text(menu, R.id.txt_order_script));

        menu = open("4\n9\nАня\nБорис\n2\n1\n1\n0\n2\n5");
        assertEquals("матчей: 4 , игр: 9", text(menu, R.id.txtMatch_1));
        assertEquals("Аня", text(menu, R.id.txt_mag_me));
        assertEquals("Борис\nотгадывает", text(menu, R.id.txt_mag_enemy));
        assertEquals("Аня загадал: 2", text(menu, R.id.txt_mag_me_num));
        assertEquals("Борис отгадал: 0", text(menu, R.id.txt_order_enemy));
        assertEquals("1:0", text(menu, R.id.txt_order_script));
        assertEquals("4\n9\nАня\nБорис\n2\n1\n1\n0\n2\n5", read("data.txt"));
    }

    @Test
    public void renamingSavesOnYesAndKeepsTheNameOnNo() throws Exception {
        MenuActivity menu = open();
        tap(menu, R.id.btn_name_me);
        assertTrue(shown(menu, R.id.layout_yes_no));
        EditText field = menu.findViewById(R.id.txv_name);
        assertEquals("Имя 1", field.getText().toString());
        field.setText("Аня");
        tap(menu, R.id.btn_yes);
        assertFalse(shown(menu, R.id.layout_yes_no));
        assertEquals("Аня\nзагадывает", text(menu, R.id.txt_mag_me));
        assertTrue(read("data.txt").startsWith("0\n0\nАня\nИмя 2\n"));

        tap(menu, R.id.btn_name_enemy);
        field.setText("Борис");
        tap(menu, R.id.btn_no);
        assertEquals("Имя 2", text(menu, R.id.txt_mag_enemy));
        assertTrue(read("data.txt").startsWith("0\n0\nАня\nИмя 2\n"));
    }

    /**
     * The panel shows the current choice for length 3. The mark button recolours its label, and
     * closing the panel saves the choice, so the file ends with turn 1 and length 10.
     */
    @Test
    public void matchLengthIsChosenAndSavedOnClose() throws Exception {
        MenuActivity menu = open();
        tap(menu, R.id.btn_win_panel);
        assertTrue(shown(menu, R.id.panel_menu_1));
        assertEquals("Продолжительность матча", text(menu, R.id.ver_txt));
        assertEquals("По 5 игр", text(menu, R.id.txt_rate_menu));
        tap(menu, R.id.btn_mark_menu);
        assertEquals(0xFFFF5722, ((android.widget.TextView) menu.findViewById(R.id.txt_mark_menu)).getCurrentTextColor());
        tap(menu, R.id.btn_close_menu);
        assertFalse(shown(menu, R.id.panel_menu_1));
        assertTrue(read("data.txt").endsWith("\n1\n10"));
    }

    @Test
    public void matchEndsWhenBothPosedTheChosenNumberOnTurnOne() throws Exception {
        String[][] cases = {
                // target, posed 1, posed 2, turn, ends
                {"3", "3", "3", "1", "yes"}, {"3", "3", "2", "1", "no"}, {"3", "3", "3", "2", "no"},
                {"5", "4", "5", "1", "no"}, {"5", "5", "5", "1", "yes"},
                {"10", "9", "10", "1", "no"}, {"10", "10", "12", "1", "yes"},
        };
        for (String[] c : cases) {
            MenuActivity menu = open("0\n0\nАня\nБорис\n" + c[1] + "\n" + c[2] + "\n1\n1\n" + c[3] + "\n" + c[0]);
            // The message joins the case's values so a failure names which row broke.
            assertEquals(String.join(",", c), c[4].equals("yes"), shown(menu, R.id.user_win));
        }

        // Length 5 with both posed 3 is not over yet; choosing the shorter length and closing the
        // panel must run the end check again.
        MenuActivity menu = open("0\n0\nАня\nБорис\n3\n3\n0\n0\n1\n5");
        tap(menu, R.id.btn_win_panel);
        tap(menu, R.id.btn_info_menu);
        tap(menu, R.id.btn_close_menu);
        assertTrue("choosing a shorter match checks the end again", shown(menu, R.id.user_win));
    }

    @Test
    public void theWinnerGuessedMoreAndATieIsFriendship() throws Exception {
        MenuActivity menu = open("1\n6\nАня\nБорис\n3\n3\n2\n1\n1\n3");
        assertEquals("Аня\nПОБЕДИТЕЛЬ", text(menu, R.id.txt_player_win));
        menu = open("1\n6\nАня\nБорис\n3\n3\n1\n3\n1\n3");
        assertEquals("Борис\nПОБЕДИТЕЛЬ", text(menu, R.id.txt_player_win));
        menu = open("1\n6\nАня\nБорис\n3\n3\n2\n2\n1\n3");
        assertEquals("ПОБЕДИЛА\nДРУЖБА", text(menu, R.id.txt_player_win));

        tap(menu, R.id.user_win);
        assertFalse(shown(menu, R.id.user_win));
        tap(menu, R.id.btn_zag);
        assertNull(started(menu));
        assertEquals("Матч окончен! Начните сначала.", text(menu, R.id.txt_panel_menu_4));
        tap(menu, R.id.btn_otg);
        assertNull(started(menu));
    }

    @Test
    public void restartResetsTheMatchAndKeepsNamesTotalsAndLength() throws Exception {
        MenuActivity menu = open("2\n7\nАня\nБорис\n3\n3\n2\n1\n1\n3");
        tap(menu, R.id.btn_restart);
        assertEquals("Начать сначала?", text(menu, R.id.txt_panel_menu_4));
        tap(menu, R.id.btn_yes);
        assertEquals("2\n7\nАня\nБорис\n0\n0\n0\n0\n1\n3", read("data.txt"));
        assertEquals("0:0", text(menu, R.id.txt_order_script));
        tap(menu, R.id.btn_zag);
        assertEquals(".ZagActivity", started(menu));
    }

    @Test
    public void hintsFlagTogglesInfoLineOneAndItsIcon() throws Exception {
        MenuActivity menu = open();
        tap(menu, R.id.btn_speak);
        assertEquals("1\n0\n0\n0", read("info.txt"));
        assertEquals(R.drawable.mute_img, background(menu, R.id.btn_speak));
        tap(menu, R.id.btn_speak);
        assertEquals("0\n0\n0\n0", read("info.txt"));
        assertEquals(R.drawable.speak_img, background(menu, R.id.btn_speak));
    }

    /**
     * Every link button starts a view intent, checked through its data string. In the logo panel,
     * btn_link switches which logo, and so which link, btn_yes_no opens, and btn_yes_no_no closes
     * the panel.
     */
    @Test
    public void linksOpenTheSitePlayAndVk() throws Exception {
        MenuActivity menu = open();
        tap(menu, R.id.btn_page);
        assertEquals("Посетить сайт разработчика", text(menu, R.id.txt_info_menu));
        tap(menu, R.id.btn_info_menu);
        assertEquals("http://examplestudio.example", started(menu));
        tap(menu, R.id.btn_rate_menu);
        assertEquals("https://play.google.com/store/apps/developer?id=examplestudio.example", started(menu));
        tap(menu, R.id.btn_mark_menu);
        assertEquals("https://play.google.com/store/apps/details?id=evdador.recreverse_fortwo", started(menu));
        tap(menu, R.id.btn_close_menu);

        tap(menu, R.id.btn_google_play);
        assertTrue(shown(menu, R.id.panel_menu_gplay));
        assertEquals(R.drawable.g_play_logo, background(menu, R.id.img_grey_gplay));
        tap(menu, R.id.btn_yes_no);
        assertEquals("https://play.google.com/store/apps/details?id=evdador.recreverse", started(menu));
        tap(menu, R.id.btn_link);
        assertEquals(R.drawable.vk_logo, background(menu, R.id.img_grey_gplay));
        tap(menu, R.id.btn_yes_no);
        assertEquals("http://vk.com/examplestudio", started(menu));
        tap(menu, R.id.btn_yes_no_no);
        assertFalse(shown(menu, R.id.panel_menu_gplay));
    }

    /**
     * Odd turns are posing turns, so only the pose button opens ZagActivity; even turns only open
     * OtgActivity. The other button starts nothing and names who plays now in a dialog that yes
     * closes, e.g. turn 2 gives Борис guessing.
     */
    @Test
    public void eachTurnOpensItsScreenAndOtherwiseNamesWhoPlays() throws Exception {
        String[] expected = {"Сейчас Аня загадывает!", "Сейчас Борис отгадывает!", "Сейчас Борис загадывает!", "Сейчас Аня отгадывает!"};
        for (int turn = 1; turn <= 4; turn++) {
            MenuActivity menu = open("0\n0\nАня\nБорис\n0\n0\n0\n0\n" + turn + "\n3");
            boolean posing = turn % 2 == 1;
            tap(menu, R.id.btn_zag);
            assertEquals(posing ? ".ZagActivity" : null, started(menu));
            tap(menu, R.id.btn_otg);
            assertEquals(posing ? null : ".OtgActivity", started(menu));
            assertEquals(expected[turn - 1], text(menu, R.id.txt_panel_menu_4));
            tap(menu, R.id.btn_yes);
            assertFalse(shown(menu, R.id.layout_yes_no));
        }
    }

    @Test
    public void afterAGuessingRoundTapsWaitForTheAd() throws Exception {
        write("info.txt", "0\n0\n0\n1");
        MenuActivity menu = open("0\n1\nАня\nБорис\n1\n0\n0\n1\n3\n3");
        assertEquals("0\n0\n0\n0", read("info.txt"));
        tap(menu, R.id.btn_zag);
        assertNull("taps are locked during the ad delay", started(menu));
        waitMs(1500);
        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").size() == 1);
        tap(menu, R.id.btn_zag);
        assertEquals(".ZagActivity", started(menu));
    }

    /**
     * Turn 2 and a finished match, both posed 3 at length 3, each leave clickLock at 0, and no ad
     * is logged even after the same wait.
     */
    @Test
    public void noAdBeforeAGuessingTurnOrAfterTheMatch() throws Exception {
        String[] datas = {"0\n1\nАня\nБорис\n1\n0\n0\n0\n2\n3", "1\n6\nАня\nБорис\n3\n3\n2\n1\n1\n3"};
        for (String data : datas) {
            write("info.txt", "0\n0\n0\n1");
            MenuActivity menu = open(data);
            assertEquals(0, menu.clickLock);
            waitMs(1500);
            assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        }
    }
}
