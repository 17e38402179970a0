/*
 * Runs a screen where a player records up to four audio tracks, in order, by holding a record
 * button, and then saves the result. On a press, onTouch starts a 100 ms RecordTimerTask and a
 * background recorder. On release it only clears the recording flag, and the next tick stores the
 * track length and advances currentTrack. Scores, names, counters and turn come from data.txt, and
 * hint settings from info.txt, at setup; they are written back on a save or on leaving. A short
 * touch lock guards against repeated taps, and a stage counter steps through the gesture hint
 * pictures.
 */
package evdador.recreverse_fortwo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import audio.AudioRecorder;
import audio.PcmFilePlayer;

import views.ViewAccessorImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * All mutable game state is kept in package-private fields, so RecordTick can read and change it
 * directly.
 */
public class ZagActivity extends Activity implements View.OnTouchListener {

    /**
     * Gesture hint step: 0 means the hints are off, and each updateStage call with a gesture equal
     * to the current stage shows the next picture and moves stage up by one, up to 6.
     */
    int stage;
    /**
     * currentTrack is the track being recorded, from 1 to 4, and becomes 5 after the fourth take.
     * Each track count is a length in whole seconds, where 0 means not recorded yet.
     */
    int currentTrack, track1Count, track2Count, track3Count, track4Count,gameMode;
    int hintsOff, info2, info3, info4;
    /**
     * recording is 1 while the record button is held and is read by every timer tick. touchLocked
     * is 1 for 300 ms after a tap, and onTouch ignores all touches while it is set.
     */
    int recording, touchLocked;
    /**
     * exitReason selects the dialog wording and what its buttons do. It is "close" after Back,
     * "no_rec" after a save with nothing recorded, and "NoMic" when the microphone is refused.
     */
    String exitReason,label;
	/**
	 * Kept as text because they are read from and written back to data.txt line by line. count1
	 * and count2 are parsed only to add one on a save.
	 */
	String turn,score1,score2,name1,name2,count1,count2,count3,count4;
	int spareCount,spareFlag,spareIndex,spareLevel,spareMode,spareStep;
	
    /**
     * Shared by every RecordTimerTask and cancelled in onDestroy, after which it accepts no more
     * tasks.
     */
    Timer timer = new Timer();
    /**
     * Sound ids come from loadSound and are -1 when an asset is missing. playSound skips any id
     * that is not positive, so a missing file simply plays nothing.
     */
    int startSoundId, endSoundId, errorSoundId, listSoundId, winSoundId, noSoundId, coldSoundId, recSoundId, pendingSound;
    SoundPool soundPool;
    AssetManager assets;
    ViewAccessorImpl views;
    AudioRecorder recorder;
    PcmFilePlayer writer;
    /**
     * Matches the microphone request to its answer in onRequestPermissionsResult.
     */
    private int micRequestCode = 1001;

    /**
     * These defaults stay in force when data.txt or info.txt is missing or has fewer lines than
     * expected.
     */
    public ZagActivity() {
        startValue = 0;
		recording = 0;
		touchLocked = 0;
		currentTrack=0;
		gameMode=0;
        track1Count = 0;
        track2Count = 0;
        track3Count = 0;
        track4Count = 0;
        pendingSound = 0;
        stage=0;
	    score1 ="0";
		score2 ="0";
		name1 ="Игрок 1";
		name2 ="Игрок 2";
		count1 ="0";
		count2 ="0";
		count3 ="0";
		count4 ="0";
        turn = "1";
		hintsOff = 0;
		info2 = 0;
        info3 = 2;
		info4= 0;
        exitReason = "";
        label = "A";
        spareCount = 0;
        spareFlag = 0;
        spareIndex = 0;
        spareLevel = 0;
        spareMode = 0;
        spareStep = 0;
    }

    /**
     * Order matters: hintsOff must be loaded before the hint stage is picked, and the turn heading
     * needs name1, name2 and turn from data.txt.
     */
    private void setup() {
        loadData();
        loadInfo();
        // hintsOff of 0 starts the gesture hints at stage 1; any other value turns them off with
        // stage 0.
        if (hintsOff == 0) {
			stage=1; updateStage(1);
		}else{ stage=0; updateStage(0); }
        // Turns "1" and "3" name the player who records. Turns "2" and "4", set after a save,
        // leave the heading unchanged.
        if (turn.equals("1")) {
            views.find(R.id.text_turn).setText(name1 + " загадывает");
        }
        if (turn.equals("3")) {
            views.find(R.id.text_turn).setText(name2 + " загадывает");
        }
        views.find(R.id.text_record_timer).setText("0.0 сек");
        // Set only after the hint stage is chosen; updateTrackIcons then marks button 1 as
        // current.
        currentTrack = 1;
        updateTrackIcons();
        views.find(R.id.message_text).setVisibility(View.INVISIBLE);
        showMessage("Привет!");
	}
	
    /**
     * Returns the app-private records directory with a trailing slash, so callers can append a
     * file name. getDir creates the directory if it is absent.
     */
    private String getRecordDir() {
        ContextWrapper contextWrapper = new ContextWrapper(getApplicationContext());
        File dir = contextWrapper.getDir("records", Context.MODE_PRIVATE);
        return dir.getAbsolutePath() + "/";
    }
	
    /**
     * Returns the SoundPool id of an asset. If the asset cannot be opened, it shows a message and
     * returns -1, which playSound ignores.
     */
    private int loadSound(String url) {
        AssetFileDescriptor afd;
        try { afd = assets.openFd(url); }
        catch (IOException e) {
            e.printStackTrace();
            showMessage("Нет файла *.mp3");
            return -1;
        }
        return soundPool.load(afd, 1);
    }
	
    private final int startValue;

    /**
     * Builds the recorder and the file writer on a new thread, so the UI thread does not open the
     * file. currentTrack chooses zag1.pcm through zag4.pcm in the records directory. If the file
     * cannot be opened, the error is only logged.
     */
    private void startRecording() {
        final Runnable recorderThread = new Runnable() {
            @Override
            public void run() {
                try {
                    // The same bounded queue, with room for 10 items, is the only object passed to
                    // both the recorder and the writer.
                    ArrayBlockingQueue bufferQueue = new ArrayBlockingQueue<>(10);
                    recorder = new AudioRecorder(bufferQueue);

                    if (currentTrack == 1) {
                        writer = new PcmFilePlayer(getRecordDir() + "zag1.pcm", bufferQueue);
                    }
                    if (currentTrack == 2) {
                        writer = new PcmFilePlayer(getRecordDir() + "zag2.pcm", bufferQueue);
                    }
                    if (currentTrack == 3) {
                        writer = new PcmFilePlayer(getRecordDir() + "zag3.pcm", bufferQueue);
                    }
                    if (currentTrack == 4) {
                        writer = new PcmFilePlayer(getRecordDir() + "zag4.pcm", bufferQueue);
                    }

                    recorder.start();
                    writer.start();
                } catch (final FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(recorderThread).start();
    }

    /**
     * Stops the recorder and then the writer on a separate thread, because stop can be
     * interrupted. RecordTick calls this from the UI thread.
     */
    final void stopRecording() {
        final Runnable recorderThread = new Runnable() {
            @Override
            public void run() {
                try {
                    recorder.stop();
                    writer.stop();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        new Thread(recorderThread).start();
    }

    /**
     * Plays the start sound and schedules a fresh RecordTimerTask to run at once and then every
     * 100 ms. Each run counts as one tenth of a second on the timer label.
     */
    private void startCountdown() {
        playSound(startSoundId);
        timer.schedule(new RecordTimerTask(this), 0, 100);
    }

    /**
     * Walks the view tree depth first and removes each group's children after visiting them. It
     * also releases soundPool.
     */
    private void releaseViews(final View view) {
        view.getBackground();
        if (view instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseViews(group.getChildAt(i));
            }
            group.removeAllViews();
        }
        soundPool.release();
    }

    /**
     * Reads up to nine lines of data.txt from app-private storage, in the order saveData writes
     * them: two scores, two names, four counters, then turn. Lines that are missing keep their
     * defaults. Any failure, including a missing file, is only logged.
     */
    void loadData() {
        try {
			File file = new File ("data.txt");
			if(!file.exists()){
				FileInputStream fis;
				// openFileInput reads from the same app-private storage that openFileOutput in
				// saveData writes to.
				fis = openFileInput("data.txt");
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(isr);
				String line;
				int lineCount = 0;
				while ((line = reader.readLine()) != null) {
					lineCount++;
					if (lineCount == 1) {
						score1 = line;
					}
					if (lineCount == 2) {
						score2 = line;
					}
					if (lineCount == 3) {
						name1 = line;
					}
					if (lineCount == 4) {
						name2 = line;
					}
					if (lineCount == 5) {
						count1 = line;
					}
					if (lineCount == 6) {
						count2 = line;
					}
					if (lineCount == 7) {
						count3 = line;
					}
					if (lineCount == 8) {
						count4 = line;
					}
					// Lines after the ninth are read but ignored.
					if (lineCount == 9) { turn = line; } }
				reader.close();
				}
        } catch (Exception e) {	e.printStackTrace(); }
    }
	
	/**
	 * Reads the four integers that saveInfo writes, one per line. A line that is not a number
	 * throws NumberFormatException, which the catch only logs. Example: a first line of "x" leaves
	 * hintsOff and the three values after it unchanged.
	 */
	void loadInfo() {
        try {
			File file = new File ("info.txt");
			if(!file.exists()){
				FileInputStream fis;
				fis = openFileInput("info.txt");
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader reader = new BufferedReader(isr);
				String line;
				int lineCount = 0;
				while ((line = reader.readLine()) != null) {
					lineCount++;
					if (lineCount == 1) {
						hintsOff = Integer.valueOf(line);
					}
					if (lineCount == 2) {
						info2 = Integer.valueOf(line);
					}
					if (lineCount == 3) {
						info3 = Integer.valueOf(line);
					}
					if (lineCount == 4) { info4 = Integer.valueOf(line); }
				}
				reader.close();
			}
        } catch (Exception e) {	e.printStackTrace(); }
    }
	
	/**
	 * Overwrites data.txt with nine lines in the order loadData reads them. turn has no trailing
	 * newline, and readLine still returns it as the ninth line.
	 */
	void saveData() {
        try {
            FileOutputStream fos;
            fos = openFileOutput("data.txt",Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
			osw.write(
			score1 + "\n" +
			score2 + "\n" +
			name1 + "\n" +			
			name2 + "\n" +
			count1 + "\n" +
			count2 + "\n" +
			count3 + "\n" +
			count4 + "\n" +
			turn);
            osw.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

	void saveGame() {
        try {
            FileOutputStream fos;
            fos = openFileOutput("game.txt",Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
			// gameMode goes on the first line. The four counts follow on the second line with no
			// separator, so gameMode 2 with counts 3, 2, 0 and 0 writes "2" and then "3200".
			osw.write(	gameMode + "\n" + track1Count + track2Count + track3Count + track4Count);
            osw.close();
        } catch (Exception e) { e.printStackTrace(); }
    }
	
    /**
     * Overwrites info.txt with the four hint values, one per line, in the order loadInfo reads
     * them.
     */
    void saveInfo() {
        try {
            FileOutputStream fos;
            fos = openFileOutput("info.txt",Context.MODE_PRIVATE);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            osw.write(hintsOff + "\n" + info2 + "\n" + info3 + "\n" + info4);
            osw.close();
        } catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Shows the dialog layer with its panel hidden, stores the hint settings and closes the
     * activity. onDestroy then cancels the timer and releases the views and sounds.
     */
    void finishGame() {
        views.find(R.id.dialog).setVisibility(View.VISIBLE);
        views.find(R.id.dialog_panel).setVisibility(View.INVISIBLE);
        saveInfo();
        finish();
    }

    /**
     * Gives each of the four track buttons one of four icons: green once the track has a length,
     * red while it is empty, and the _up variant for the current track. Example: currentTrack 2
     * with track1Count 3 gives track 1 green, track 2 red_up, and tracks 3 and 4 red. When
     * currentTrack is 5, no button is marked as current.
     */
    void updateTrackIcons() {
        if (currentTrack == 1) {
            if (track1Count > 0) {
                views.find(R.id.btn_track1).setBackground(R.drawable.ic_microphone_green_up);
            }
        }
        if (currentTrack != 1) {
            if (track1Count > 0) {
                views.find(R.id.btn_track1).setBackground(R.drawable.ic_microphone_green);
            }
        }
        if (currentTrack == 1) {
            if (track1Count == 0) {
                views.find(R.id.btn_track1).setBackground(R.drawable.ic_microphone_red_up);
            }
        }
        if (currentTrack != 1) {
            if (track1Count == 0) {
                views.find(R.id.btn_track1).setBackground(R.drawable.ic_microphone_red);
            }
        }
        if (currentTrack == 2) {
            if (track2Count > 0) {
                views.find(R.id.btn_track2).setBackground(R.drawable.ic_microphone_green_up);
            }
        }
        if (currentTrack != 2) {
            if (track2Count > 0) {
                views.find(R.id.btn_track2).setBackground(R.drawable.ic_microphone_green);
            }
        }
        if (currentTrack == 2) {
            if (track2Count == 0) {
                views.find(R.id.btn_track2).setBackground(R.drawable.ic_microphone_red_up);
            }
        }
        if (currentTrack != 2) {
            if (track2Count == 0) {
                views.find(R.id.btn_track2).setBackground(R.drawable.ic_microphone_red);
            }
        }
        if (currentTrack == 3) {
            if (track3Count > 0) {
                views.find(R.id.btn_track3).setBackground(R.drawable.ic_microphone_green_up);
            }
        }
        if (currentTrack != 3) {
            if (track3Count > 0) {
                views.find(R.id.btn_track3).setBackground(R.drawable.ic_microphone_green);
            }
        }
        if (currentTrack == 3) {
            if (track3Count == 0) {
                views.find(R.id.btn_track3).setBackground(R.drawable.ic_microphone_red_up);
            }
        }
        if (currentTrack != 3) {
            if (track3Count == 0) {
                views.find(R.id.btn_track3).setBackground(R.drawable.ic_microphone_red);
            }
        }
        if (currentTrack == 4) {
            if (track4Count > 0) {
                views.find(R.id.btn_track4).setBackground(R.drawable.ic_microphone_green_up);
            }
        }
        if (currentTrack != 4) {
            if (track4Count > 0) {
                views.find(R.id.btn_track4).setBackground(R.drawable.ic_microphone_green);
            }
        }
        if (currentTrack == 4) {
            if (track4Count == 0) {
                views.find(R.id.btn_track4).setBackground(R.drawable.ic_microphone_red_up);
            }
        }
        if (currentTrack != 4) {
            if (track4Count == 0) {
                views.find(R.id.btn_track4).setBackground(R.drawable.ic_microphone_red);
            }
        }
        // Later checks override earlier ones, so gameMode ends as the highest track that has a
        // length. It stays unchanged when no track has one.
        if (track1Count > 0) {
            gameMode = 1;
        }
        if (track2Count > 0) {
            gameMode = 2;
        }
        if (track3Count > 0) {
            gameMode = 3;
        }
        if (track4Count > 0) {
            gameMode = 4;
        }
    }

    /**
     * Plays at full left and right volume, with priority 10, no loop and normal rate. Ids of 0 or
     * below, such as the -1 from a failed load, are skipped.
     */
    protected void playSound(int soundID) {
        if (soundID > 0) {
            soundPool.play(soundID, 1, 1, 10, 0, 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zag);

        // views must exist before setup, because setup writes the timer label, the track icons and
        // the message through it.
        views = new ViewAccessorImpl(this);

        View btn_track1 = (LinearLayout) this.findViewById(R.id.btn_track1);
        View btn_track2 = (LinearLayout) this.findViewById(R.id.btn_track2);
        View btn_track3 = (LinearLayout) this.findViewById(R.id.btn_track3);
        View btn_track4 = (LinearLayout) this.findViewById(R.id.btn_track4);
        View btn_rec = (LinearLayout) this.findViewById(R.id.btn_rec);
        View btn_save = (LinearLayout) this.findViewById(R.id.btn_save);
        View btn_prev_gesture = (LinearLayout) this.findViewById(R.id.more_zag_stage1);
        View btn_next_gesture = (LinearLayout) this.findViewById(R.id.more_zag_stage2);
        View dialog_back = (LinearLayout) this.findViewById(R.id.dialog_back);
        View dialog_cancel = (LinearLayout) this.findViewById(R.id.dialog_cancel);
        View dialog_save = (LinearLayout) this.findViewById(R.id.dialog_save);
        View exit_zag = (LinearLayout) this.findViewById(R.id.exit_zag);

        btn_track1.setOnTouchListener(this);
        btn_track2.setOnTouchListener(this);
        btn_track3.setOnTouchListener(this);
        btn_track4.setOnTouchListener(this);
        btn_rec.setOnTouchListener(this);
        btn_save.setOnTouchListener(this);
        btn_prev_gesture.setOnTouchListener(this);
        btn_next_gesture.setOnTouchListener(this);
        dialog_back.setOnTouchListener(this);
        dialog_cancel.setOnTouchListener(this);
        dialog_save.setOnTouchListener(this);
        exit_zag.setOnTouchListener(this);

        // At most three sounds play at once, on the music stream.
        soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
        // assets must be set before the loadSound calls below, which open files through it.
        assets = ZagActivity.this.getAssets();
        startSoundId = loadSound("raw/start.mp3");
        endSoundId = loadSound("raw/end.mp3");
        errorSoundId = loadSound("raw/error.mp3");
        listSoundId = loadSound("raw/list.mp3");
        winSoundId = loadSound("raw/win.wav");
        noSoundId = loadSound("raw/no.wav");
        coldSoundId = loadSound("raw/cold.wav");
        recSoundId = loadSound("raw/rec.mp3");

        // Runs after the sounds are loaded, so any sound played from here on has a valid id.
        setup();

        checkMicPermission();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops a running RecordTimerTask, so no tick touches the views after
        // they are released.
        timer.cancel();
        final View root = findViewById(R.id.background);
        releaseViews(root);
        System.gc();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of closing the screen. Returning true consumes
        // the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitReason = "close";
            updateButtons(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == micRequestCode) {
            // An empty grantResults, as happens when the request is interrupted, counts as a
            // refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("t24","Первый раз разрешают доступ к Микрофону");
            } else {
                Log.d("t24","Доступ к микрофону не предоставлен!");
                exitReason = "NoMic";
                // Leads to onCreateDialog with id 0.
                showDialog(0);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Dialog 0 tells that the microphone was refused; its button leaves the screen.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id != 0) return super.onCreateDialog(id);
        // The dialog cannot be cancelled, so Back or a tap outside it cannot dismiss it; the only
        // way out is finishGame.
        return new AlertDialog.Builder(this)
                .setMessage("Доступ к микрофону не предоставлен!")
                .setCancelable(false)
                .setPositiveButton("Выйти", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finishGame();
                    }
                })
                .create();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Every event from each wired button is handled here, and all of them are dropped while
        // the lock is set. The method always returns true, so the view receives the whole gesture.
        if (touchLocked == 0) {
            switch (v.getId()) {
                case R.id.btn_track1:
                    lockTouch();
                    currentTrack = 1;
                    updateTrackIcons();
                    break;
                // A track can be chosen only after the track before it has a length, so tracks
                // fill in order. The tap still takes the lock even when it is refused.
                case R.id.btn_track2:
                    lockTouch();
                    if (track1Count > 0) {
                        currentTrack = 2;
                        updateTrackIcons();
                    }
                    break;
                case R.id.btn_track3:
                    lockTouch();
                    if (track2Count > 0) {
                        currentTrack = 3;
                        updateTrackIcons();
                    }
                    break;
                case R.id.btn_track4:
                    lockTouch();
                    if (track3Count > 0) {
                        currentTrack = 4;
                        updateTrackIcons();
                    }
                    break;
                case R.id.dialog_cancel:
                    lockTouch();
                    // With exitReason "close", cancel hides the dialog. With "no_rec", both dialog
                    // buttons only hide it.
                    if (exitReason == "close") {
                        updateButtons(12);
                    }
                    if (exitReason == "no_rec") {
                        updateButtons(13);
                    }
                    break;
                case R.id.dialog_save:
                    lockTouch();
                    if (exitReason == "close") {
                        finishGame();
                    }
                    if (exitReason == "no_rec") {
                        updateButtons(13);
                    }
                    break;
				// Finishes at once without taking the lock. The button is shown after a successful
				// save.
				case R.id.exit_zag:
                    finishGame();
                    break;
                // The record button takes no lock, so its own press cannot block the release event
                // that follows it. A press starts the tick timer at once and the recorder 100 ms
                // later. A release only clears recording, and the running RecordTick sees that on
                // its next tick.
                case R.id.btn_rec:

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            if (currentTrack < 5) {
                                recording = 1;
                                views.find(R.id.btn_rec).setBackground(R.drawable.ic_rec_3_opacity);
                                views.find(R.id.btn_rec).animate(R.anim.alpha_down);
                                views.find(R.id.btn_prev_record).setBackground(R.drawable.ic_play_3_opacity);
                                views.find(R.id.btn_prev_record).animate(R.anim.alpha_down);
                                startCountdown();
                                // This one-shot timer runs startRecording 100 ms later and then
                                // cancels itself, so its thread ends.
                                final Timer t = new Timer();
                                t.schedule(new TimerTask() {
                                    public void run() {
                                        startRecording();
                                        t.cancel();
                                    }
                                }, 100);
                                // At stage 5 a press hides the gesture pictures but leaves stage
                                // at 5. RecordTick then shows the fifth picture when the take
                                // ends.
                                if (stage == 5) { updateStage(-1); }
                            }
                            // After the fourth take, currentTrack is 5, and a press only plays the
                            // error sound until a track button is chosen.
                            if (currentTrack == 5) {
                                playSound(errorSoundId);
                                showMessage("Какую часть записываем?");
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Only restores the icons; RecordTick stores or rejects the take.
                            if (currentTrack < 5) {
                                recording = 0;
                                views.find(R.id.btn_rec).setBackground(R.drawable.ic_rec);
                                views.find(R.id.btn_rec).animate(R.anim.alpha_up);
                                views.find(R.id.btn_prev_record).setBackground(R.drawable.ic_play);
                                views.find(R.id.btn_prev_record).animate(R.anim.alpha_up);
                            }
                            break;
                    }
                    break;
                case R.id.btn_save:
                    lockTouch();
                    views.find(R.id.btn_save).animate(R.anim.alpha_down);
                    // A save needs track 1 to be recorded. It writes game.txt, adds one to the
                    // recording player's counter and passes the turn, so turn "1" becomes "2" and
                    // count1 "4" becomes "5". Any other turn value saves data.txt unchanged.
                    if (track1Count > 0) {
                        views.find(R.id.exit_zag).setBackground(R.drawable.roundbutton_next);
                        views.find(R.id.exit_zag).setVisibility(View.VISIBLE);
                        playSound(recSoundId);
                        saveGame();
						if(turn.equals("1")){ count1 = Integer.toString(Integer.valueOf(count1) + 1); turn = "2"; }
						if(turn.equals("3")){ count2 = Integer.toString(Integer.valueOf(count2) + 1);	turn = "4"; }
                        saveData();
                    } else {
                        // With nothing recorded, the dialog opens with only its next button, which
                        // hides the dialog again.
                        exitReason = "no_rec";
                        updateButtons(0);
                    }
                    break;
                // Checking the larger stages first keeps each tap to one step. At stage 2 the tap
                // shows the second picture and sets stage 3, and the stage 3 check has already
                // been passed. Stages 4 and 3 advance the same way. Stage 6 only hides the
                // pictures, and stage 5 does nothing.
                case R.id.more_zag_stage1:
                    lockTouch();
                    if (stage == 6) { updateStage(-1); } // from big to small
                    if (stage == 4) { updateStage(-1); updateStage(4); }
                    if (stage == 3) { updateStage(-1); updateStage(3); }
                    if (stage == 2) { updateStage(-1); updateStage(2); }
                    break;
				// Same as the handler above, except that at stage 2 this one ends the hints by
				// setting stage to 0 and hiding the picture.
				case R.id.more_zag_stage2:
                    lockTouch();
					if (stage == 6) { updateStage(-1); } // from big to small
					if (stage == 4) { updateStage(-1); updateStage(4); }
					if (stage == 3) { updateStage(-1); updateStage(3); }
					if (stage == 2) { stage=0; views.find(R.id.more_zag_pic2).animate(R.anim.smoothhide); views.find(R.id.more_zag_pic2).setVisibility(View.INVISIBLE); }
                    break;
            }
        }
        return true;
    }

    void checkMicPermission() {
        // The runtime request is made only on API 23 and above. The answer arrives in
        // onRequestPermissionsResult, and on older devices only the log line is written.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, micRequestCode);
            }
            Log.d("t24","Запись не разрешена!");
        } else {
            Log.d("t24","Запись разрешена!");
        }
    }

    /**
     * The view is set invisible again right after the message animation starts, so each call ends
     * with the message view hidden, whatever text it holds.
     */
    void showMessage(String text) {
        views.find(R.id.message_text).setVisibility(View.VISIBLE);
        views.find(R.id.message_text).setText(text);
        views.find(R.id.message_text).animate(R.anim.message);
        views.find(R.id.message_text).setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the lock 300 ms later from a one-shot timer thread that then cancels itself. onTouch
     * ignores every touch in between.
     */
    void lockTouch() {
        touchLocked = 1;
        final Timer stopLockTimer = new Timer();
        stopLockTimer.schedule(new TimerTask() {
            public void run() {
                touchLocked = 0;
                stopLockTimer.cancel();
            }
        }, 300);
    }

    /**
     * Codes 0 and 1 open the dialog: 0 shows only the next button, and 1 shows the in and out
     * buttons. Codes 11, 12 and 13 hide the dialog and animate the button that was tapped.
     * Whatever the code, the texts are then set from exitReason: "close" gives the two-button exit
     * question and "no_rec" the nothing-recorded notice.
     */
    void updateButtons(int gesture) {
        if (gesture == 0) {
            views.find(R.id.dialog_in_text).setVisibility(View.INVISIBLE);
            views.find(R.id.dialog_out_text).setVisibility(View.INVISIBLE);
            views.find(R.id.dialog_next).setVisibility(View.VISIBLE);
            views.find(R.id.dialog).setVisibility(View.VISIBLE);
            views.find(R.id.dialog).animate(R.anim.dialog_show);
            views.find(R.id.dialog_panel).animate(R.anim.alpha_down);
        }
        if (gesture == 1) {
            views.find(R.id.dialog_in_text).setVisibility(View.VISIBLE);
            views.find(R.id.dialog_out_text).setVisibility(View.VISIBLE);
            views.find(R.id.dialog_next).setVisibility(View.INVISIBLE);
            views.find(R.id.dialog).setVisibility(View.VISIBLE);
            views.find(R.id.dialog).animate(R.anim.dialog_show);
            views.find(R.id.dialog_panel).animate(R.anim.alpha_down);
        }
        if (gesture == 11) {
            views.find(R.id.dialog).animate(R.anim.dialog_hide);
            views.find(R.id.dialog).setVisibility(View.INVISIBLE);
            views.find(R.id.dialog_in_text).animate(R.anim.dialog_button);
        }
        if (gesture == 12) {
            views.find(R.id.dialog).animate(R.anim.dialog_hide);
            views.find(R.id.dialog).setVisibility(View.INVISIBLE);
            views.find(R.id.dialog_out_text).animate(R.anim.dialog_button);
        }
        if (gesture == 13) {
            views.find(R.id.dialog).animate(R.anim.dialog_hide);
            views.find(R.id.dialog).setVisibility(View.INVISIBLE);
            views.find(R.id.dialog_next).animate(R.anim.dialog_button);
        }
        if (exitReason == "close") {
            views.find(R.id.dialog_panel).setBackground(R.drawable.roundbutton_warning);
            views.find(R.id.dialog_save_text).setText("Выйти?\nЗапись не будет сделана.");
            views.find(R.id.dialog_in_text).setText("Выйти");
            views.find(R.id.dialog_out_text).setText("Отмена");
        }
        if (exitReason == "no_rec") {
            views.find(R.id.dialog_panel).setBackground(R.drawable.roundbutton_warning);
            views.find(R.id.dialog_save_text).setText("Ничего не записано!");
            views.find(R.id.dialog_in_text).setText("Записать!");
        }

    }

    /**
     * Resets both picture backgrounds. At stage 0 it hides both pictures. Otherwise it shows the
     * next gesture picture only when gesture equals stage, then moves stage up by one. Example:
     * stage 3 with gesture 3 shows the third picture and sets stage 4, and the stage 4 check then
     * fails because gesture is still 3, so one call moves at most one step. A gesture of -1 hides
     * both pictures and matches no stage.
     */
    void updateStage(int gesture) {
		views.find(R.id.more_zag_pic2).setBackground(R.drawable.layerlist_other_scale); views.find(R.id.more_zag_pic1).setBackground(R.drawable.layerlist_other_scale);
		if (stage==0){ views.find(R.id.more_zag_pic1).setVisibility(View.INVISIBLE); views.find(R.id.more_zag_pic2).setVisibility(View.INVISIBLE); }
		if (stage!=0){
			if (gesture == -1) {
				views.find(R.id.more_zag_pic2).animate(R.anim.smoothhide); views.find(R.id.more_zag_pic1).animate(R.anim.smoothhide);
				views.find(R.id.more_zag_pic2).setVisibility(View.INVISIBLE);  views.find(R.id.more_zag_pic1).setVisibility(View.INVISIBLE);
			}
            if (stage == 1 && gesture == 1) {
                views.find(R.id.more_zag_pic2).setBackground(R.drawable.ic_gesture1);
                views.find(R.id.more_zag_pic2).setVisibility(View.VISIBLE);
				views.find(R.id.more_zag_pic2).animate(R.anim.smoothshow);
                stage = 2;
            }
            if (stage == 2 && gesture == 2) {
                views.find(R.id.more_zag_pic2).setBackground(R.drawable.ic_gesture2);
                views.find(R.id.more_zag_pic2).setVisibility(View.VISIBLE);
				views.find(R.id.more_zag_pic2).animate(R.anim.smoothshow);
                stage = 3;
            }
			if (stage == 3 && gesture == 3) {
				views.find(R.id.more_zag_pic2).setBackground(R.drawable.ic_gesture3);
                views.find(R.id.more_zag_pic2).setVisibility(View.VISIBLE);
				views.find(R.id.more_zag_pic2).animate(R.anim.smoothshow);
                stage = 4;
            }
			if (stage == 4 && gesture == 4) {
				views.find(R.id.more_zag_pic1).setBackground(R.drawable.ic_gesture4);
                views.find(R.id.more_zag_pic1).setVisibility(View.VISIBLE);
				views.find(R.id.more_zag_pic1).animate(R.anim.smoothshow);
                stage = 5;
            }
			if (stage == 5 && gesture == 5) {
				views.find(R.id.more_zag_pic2).setBackground(R.drawable.ic_gesture5);
                views.find(R.id.more_zag_pic2).setVisibility(View.VISIBLE);
				views.find(R.id.more_zag_pic2).animate(R.anim.smoothshow);
                stage = 6;
            }
        }
	}

}
