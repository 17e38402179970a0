/*
 * Runs one guessing round of a multi-part sound game. onCreate wires the click listeners and
 * sounds, then setupScreen reads data.txt, info.txt and game.txt for players, hint setting, part
 * count and part lengths. The rec1, rec2 and rec3 buttons set phase to 1, 2 or 3 and start a
 * TickTask clock whose UI-thread callbacks start PCM audio threads, step through parts and return
 * phase to 0. The answer buttons show a result popup and play the zag tracks via CounterTask;
 * tapping the popup saves the scores and closes the screen. Timer runnables and audio threads
 * share phase, partIndex, the ready flags and the lengths.
 */
package evdador.recreverse_fortwo;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import audio.AudioRecorder;
import audio.AudioSink;
import audio.AudioSource;
import audio.MicCapture;
import audio.PcmFilePlayer;
import audio.PcmFileWriter;

import views.ViewAccessorImpl;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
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
 * Экран отгадывания записи.
 */
public class OtgActivity extends Activity implements View.OnClickListener {
	/**
	 * View helper used for every find, animate and setText call here and in the timer runnables;
	 * created in onCreate after the layout is set.
	 */
	ViewAccessorImpl ui;
	SoundPool soundPool;
	AssetManager assets;
	/**
	 * Sound ids from loadSound; -1 marks an asset that could not be opened, which playSound skips.
	 */
	int noSound, winSound, errorSound, coldSound, startSound, endSound, listSound;

	/**
	 * One Timer runs every TickTask, DelayTask, CounterTask and AdvanceTask on its single thread;
	 * each posts its work to the UI thread. onDestroy cancels it.
	 */
	Timer timer = new Timer();

	/**
	 * 0 means idle and is the only phase in which the action buttons start anything. rec1, rec2
	 * and rec3 set 1, 2 and 3; TickRunnable sets it back to 0 when the clock ends.
	 */
	int phase = 0;
	/**
	 * -1 until an answer; yesR sets 0 and noR sets 1, and only 1 shows the win popup and adds a
	 * point.
	 */
	int choice = -1;
	int recordCount = 0;
	/**
	 * Selected part, 1 to recordCount; 0 means none, as after a full phase-3 run with several
	 * parts.
	 */
	int partIndex = 0;
	/**
	 * Ready flags default to 1 so parts beyond recordCount never block rec3. setupScreen clears
	 * the flags of existing parts, and only a finished phase-2 run sets one back to 1.
	 */
	int part1Ready = 1;
	int part2Ready = 1;
	int part3Ready = 1;
	int part4Ready = 1;
	/**
	 * Part lengths in whole seconds, each one decimal digit from gameLog; unused parts stay 0.
	 */
	int len1 = 0;
	int len2 = 0;
	int len3 = 0;
	int len4 = 0;
	/**
	 * Length of the selected part: the count-up target in TickRunnable and the key for
	 * updateRecordIcon's animation.
	 */
	int stepSeconds = 0;
	/**
	 * Hint step. updateStage(n) shows hint n only while stage equals n and then moves it on; 0
	 * keeps hints hidden.
	 */
	int stage = 0;

	String wins = "0";
	String attempts = "0";
	String name1 = "Игрок 1";
	String name2 = "Игрок 2";
	String playerFlag = "0";
	String sideB = "0";
	String countA = "0";
	String countB = "0";
	/**
	 * "2" and "4" mark a guessing turn: setupScreen names name2 or name1 in the heading, and the
	 * popup moves "2" to "3" and "4" to "1".
	 */
	String turnState = "1";

	int hintsOff = 0;
	int info2 = 0;
	int info3 = 2;
	int finished = 0;

	/**
	 * Shared by the startRecording thread that creates them and the stopRecording thread that
	 * stops them.
	 */
	AudioRecorder recorder;
	PcmFilePlayer writer;

	int spare = 0;
	/**
	 * Last AudioTrack built by playTrack; each call replaces it.
	 */
	AudioTrack track = null;
	/**
	 * 1 when advancePart stepped from no selection; DelayRunnable then skips the return0
	 * slide-out.
	 */
	int isIdle = 0;

	String gameLog;
	/**
	 * Set to "close" by the Back key; the exit buttons and dialog texts act only after that.
	 */
	String exitReason = "";
	
	/**
	 * Инициализация игры
	 */
	private void setupScreen() {
		// Saved names and turnState must be loaded before the heading below uses them.
		loadData();

		// Only turns "2" and "4" change the heading; any other value keeps the layout's text.
		if (turnState.equals("2")) {
			((ViewAccessorImpl)ui.find(R.id.textView0)).setText(name2 + " отгадывает");
		}
		if (turnState.equals("4")) {
			((ViewAccessorImpl)ui.find(R.id.textView0)).setText(name1 + " отгадывает");
		}

		// hintsOff comes from info.txt, and it decides whether the hint sequence starts at stage
		// 1 or stays hidden at stage 0.
		loadInfo();

		// Starting at stage 1, updateStage(1) shows the first hint and moves stage to 2.
		if (hintsOff == 0) {
			stage = 1;
			updateStage(1);
		} else {
			stage = 0;
			updateStage(0);
		}

		try {
			if (!new File("game.txt").exists()) {
				FileInputStream fis = openFileInput("game.txt");
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);

				int number = 0;
				String line;
				while ((line = br.readLine()) != null) {
					number++;
					if (number == 1) {
						recordCount = Integer.valueOf(line);
					}
					if (number == 2) {
						gameLog = line;
					}
				}
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Each length is one digit: its char code minus 48, the code of '0'. Example: gameLog
		// "352" with recordCount 3 gives len1 3, len2 5, len3 2 and len4 0. gameLog needs at least
		// recordCount characters, or charAt throws.
		if (recordCount > 0) {
			len1 = gameLog.charAt(0) - 48;
		}
		if (recordCount > 1) {
			len2 = gameLog.charAt(1) - 48;
		}
		if (recordCount > 2) {
			len3 = gameLog.charAt(2) - 48;
		}
		if (recordCount > 3) {
			len4 = gameLog.charAt(3) - 48;
		}

		((ViewAccessorImpl)ui.find(R.id.timer)).setText(len1 + ".0 сек");
		((ViewAccessorImpl)ui.find(R.id.idleN)).setVisibility(View.INVISIBLE);
		((ViewAccessorImpl)ui.find(R.id.idleR)).setVisibility(View.INVISIBLE);
		// Part 1 starts selected, so the back arrow stays hidden and the next arrow shows unless
		// there is exactly one part.
		if (recordCount != 1) {
			((ViewAccessorImpl)ui.find(R.id.idleN)).setVisibility(View.VISIBLE);
		}

		// Existing parts start not ready, so rec3 is refused until each is recorded; missing parts
		// keep 1.
		if (recordCount > 0) {
			part1Ready = 0;
		}
		if (recordCount > 1) {
			part2Ready = 0;
		}
		if (recordCount > 2) {
			part3Ready = 0;
		}
		if (recordCount > 3) {
			part4Ready = 0;
		}

		// Part 1 is preselected, its badge drawn as selected and not ready.
		partIndex = 1;
		stepSeconds = len1;

		((ViewAccessorImpl)ui.find(R.id.num1)).setBackground(R.drawable.num_choice_offsr);
		((ViewAccessorImpl)ui.find(R.id.num2)).setBackground(R.drawable.empty);
		((ViewAccessorImpl)ui.find(R.id.num3)).setBackground(R.drawable.empty);
		((ViewAccessorImpl)ui.find(R.id.num4)).setBackground(R.drawable.empty);

		LinearLayout num1 = (LinearLayout)findViewById(R.id.num1);
		LinearLayout num2 = (LinearLayout)findViewById(R.id.num2);
		LinearLayout num3 = (LinearLayout)findViewById(R.id.num3);
		LinearLayout num4 = (LinearLayout)findViewById(R.id.num4);

		ViewGroup.LayoutParams params1 = num1.getLayoutParams();
		ViewGroup.LayoutParams params2 = num2.getLayoutParams();
		ViewGroup.LayoutParams params3 = num3.getLayoutParams();
		ViewGroup.LayoutParams params4 = num4.getLayoutParams();

		// Badges beyond recordCount collapse to zero width; with one part num1 collapses too, so
		// no badge shows. Example: recordCount 2 hides num3 and num4.
		if (recordCount <= 3) {
			params4.width = 0;
		}
		if (recordCount <= 2) {
			params3.width = 0;
		}
		if (recordCount <= 1) {
			params2.width = 0;
		}
		if (recordCount <= 1) {
			params1.width = 0;
		}

		// Changed params take effect only once set back on each view.
		num1.setLayoutParams(params1);
		num2.setLayoutParams(params2);
		num3.setLayoutParams(params3);
		num4.setLayoutParams(params4);

		((ViewAccessorImpl)ui.find(R.id.text)).setVisibility(View.INVISIBLE);

		showMessage("Привет!");
	}

	/**
	 * Проигрывает анимацию индикатора по длине текущей части.
	 */
	final void updateRecordIcon() {
		((ViewAccessorImpl)ui.find(R.id.progress)).setVisibility(View.VISIBLE);

		// The animation is chosen by stepSeconds from 2 to 5, the g series outside phase 3 and the
		// b series in it; other lengths start none. Example: stepSeconds 4 in phase 2 plays g4.
		if (phase != 3 && stepSeconds == 2) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.g2);
		}
		if (phase != 3 && stepSeconds == 3) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.g3);
		}
		if (phase != 3 && stepSeconds == 4) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.g4);
		}
		if (phase != 3 && stepSeconds == 5) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.g5);
		}

		if (phase == 3 && stepSeconds == 2) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.b2);
		}
		if (phase == 3 && stepSeconds == 3) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.b3);
		}
		if (phase == 3 && stepSeconds == 4) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.b4);
		}
		if (phase == 3 && stepSeconds == 5) {
			((ViewAccessorImpl)ui.find(R.id.progress)).animate(R.anim.b5);
		}

		((ViewAccessorImpl)ui.find(R.id.progress)).setVisibility(View.INVISIBLE);
	}

	/**
	 * Путь к папке записей.
	 */
	private String getRecordsDir() {
		// getDir creates the app-private records directory if needed; the trailing slash lets
		// callers append a file name.
		ContextWrapper cw = new ContextWrapper(getApplicationContext());
		File directory = cw.getDir("records", MODE_PRIVATE);
		return directory.getAbsolutePath() + "/";
	}

	/**
	 * Возвращает идентификатор звука (для playSound).
	 */
	private int loadSound(String name) {
		// Returns -1 after showing a message when the asset cannot be opened; playSound ignores
		// such ids.
		AssetFileDescriptor asset;
		try {
			asset = assets.openFd(name);
		} catch (IOException e) {
			e.printStackTrace();
			showMessage("Нет файла *.mp3");
			return -1;
		}

		return soundPool.load(asset, 1);
	}

	/**
	 * Запускает в отдельном потоке передачу звука для файла текущей части.
	 */
	final void startReversePlayback() {
		// The file name depends on phase and partIndex at the moment the thread runs, not at the
		// call. Phase 3 plays recN.pcm, phase 1 plays zagN.pcm, and any other combination falls
		// back to rec.pcm.
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// имя файла зависит от фазы и номера части
				String recordFile = getRecordsDir()+"rec.pcm";

				if (phase == 3 && partIndex == 1) {
					recordFile = getRecordsDir()+"rec1.pcm";
				}

				if (phase == 3 && partIndex == 2) {
					recordFile = getRecordsDir()+"rec2.pcm";
				}

				if (phase == 3 && partIndex == 3) {
					recordFile = getRecordsDir()+"rec3.pcm";
				}

				if (phase == 3 && partIndex == 4) {
					recordFile = getRecordsDir()+"rec4.pcm";
				}

				if (phase == 1 && partIndex == 1) {
					recordFile = getRecordsDir()+"zag1.pcm";
				}

				if (phase == 1 && partIndex == 2) {
					recordFile = getRecordsDir()+"zag2.pcm";
				}

				if (phase == 1 && partIndex == 3) {
					recordFile = getRecordsDir()+"zag3.pcm";
				}

				if (phase == 1 && partIndex == 4) {
					recordFile = getRecordsDir()+"zag4.pcm";
				}

				// A queue of 10 items links the source and sink, which are started with the file
				// chosen above. Errors are only printed, and the phase clock keeps running.
				try {
					// очередь обмена данными
					ArrayBlockingQueue data = new ArrayBlockingQueue<>(10);

					AudioSource speaker = new MicCapture(data);
					AudioSink file = new PcmFileWriter(recordFile, data);

					speaker.start();
					file.start();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};

		// A new thread per call keeps the UI thread free; phase and partIndex are read when that
		// thread runs.
		Thread thread = new Thread(runnable);
		thread.start();
	}

	/**
	 * Запускает в отдельном потоке обработку звука для файла recN.pcm текущей части.
	 */
	final void startRecording() {
		Runnable recording = new Runnable() {
			@Override
			public void run() {
				try {
					// очередь обмена данными
					ArrayBlockingQueue data = new ArrayBlockingQueue<>(10);
					// The recorder and writer are stored in fields so that stopRecording can stop
					// the same pair later.
					recorder = new AudioRecorder(data);

					// A partIndex outside 1..4 leaves writer unchanged from the previous run.
					if (partIndex == 1) {
						writer = new PcmFilePlayer(getRecordsDir()+"rec1.pcm", data);
					}

					if (partIndex == 2) {
						writer = new PcmFilePlayer(getRecordsDir()+"rec2.pcm", data);
					}

					if (partIndex == 3) {
						writer = new PcmFilePlayer(getRecordsDir()+"rec3.pcm", data);
					}

					if (partIndex == 4) {
						writer = new PcmFilePlayer(getRecordsDir()+"rec4.pcm", data);
					}

					recorder.start();
					writer.start();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}
		};

		// Runs on its own thread; if the file cannot be opened the exception is printed before
		// either start() runs.
		Thread thread = new Thread(recording);
		thread.start();
	}

	/**
	 * Остановка потока, запущенного startRecording.
	 */
	final void stopRecording() {
		Runnable stopRecording = new Runnable() {
			@Override
			public void run() {
				try {
					// The recorder is stopped before the writer.
					recorder.stop();
					writer.stop();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};

		// Stopping runs on a separate thread; stop() declares InterruptedException, which is only
		// printed.
		Thread thread = new Thread(stopRecording);
		thread.start();
	}

	/**
	 * Запускает отсчёт таймера.
	 */
	private void startTimer(int d) {
		// The start sound plays, then TickTask runs at once and every d ms. At d 100 each shown
		// tenth takes 100 ms; at 80 a 5-second total counts down in 50 ticks, about 4 s.
		playSound(startSound);

		timer.schedule(new TickTask(this), 0L, d);
	}

	/**
	 * Отвязывает фоны и дочерние вью, удаляет файлы записей и освобождает звуки.
	 */
	private void releaseViews(View view) {
		// if the view has a background, unbind it.
		Drawable bg = view.getBackground();
		if (bg != null) {
			bg.setCallback(null);
		}

		// if the view is a container, unbind all of its children too.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			int count = group.getChildCount();
			// Children are unbound before removeAllViews detaches them.
			for (int i = 0; i < count; i++) {
				releaseViews(group.getChildAt(i));
			}
			group.removeAllViews();
		}

		// удаление записей
		File file1 = new File(getRecordsDir()+"rec1.pcm");
		File file2 = new File(getRecordsDir()+"rec2.pcm");
		File file3 = new File(getRecordsDir()+"rec3.pcm");
		File file4 = new File(getRecordsDir()+"rec4.pcm");

		file1.delete();
		file2.delete();
		file3.delete();
        file4.delete();

		soundPool.release();
	}

	/**
	 * Показывает и анимирует диалог выхода.
	 * @param state код состояния
	 */
	void updateButtons(int state) {
		// 0 opens the exit dialog with only exitYesTop, 1 with the yes and no buttons.
		if (state == 0) {
			((ViewAccessorImpl)ui.find(R.id.exitYes)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitNo)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitYesTop)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitTop)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitTop)).animate(R.anim.r4);
			((ViewAccessorImpl)ui.find(R.id.exitFrame)).animate(R.anim.l2);
		}

		if (state == 1) {
			((ViewAccessorImpl)ui.find(R.id.exitYes)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitNo)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitYesTop)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitTop)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitTop)).animate(R.anim.r4);
			((ViewAccessorImpl)ui.find(R.id.exitFrame)).animate(R.anim.l2);
		}

		// 11 to 13 close the dialog, animating out the yes, no or exitYesTop control.
		if (state == 11) {
			((ViewAccessorImpl)ui.find(R.id.exitTop)).animate(R.anim.r8);
			((ViewAccessorImpl)ui.find(R.id.exitTop)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitYes)).animate(R.anim.r9);
		}

		if (state == 12) {
			((ViewAccessorImpl)ui.find(R.id.exitTop)).animate(R.anim.r8);
			((ViewAccessorImpl)ui.find(R.id.exitTop)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitNo)).animate(R.anim.r9);
		}

		if (state == 13) {
			((ViewAccessorImpl)ui.find(R.id.exitTop)).animate(R.anim.r8);
			((ViewAccessorImpl)ui.find(R.id.exitTop)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.exitYesTop)).animate(R.anim.r9);
		}

		// Dialog texts are set only once onKeyDown has stored "close".
		if (exitReason == "close") {
			((ViewAccessorImpl)ui.find(R.id.exitFrame)).setBackground(R.drawable.exitdefault);
			((ViewAccessorImpl)ui.find(R.id.warning)).setText("Выйти из игры?");
			((ViewAccessorImpl)ui.find(R.id.exitYes)).setText("Да");
			((ViewAccessorImpl)ui.find(R.id.exitNo)).setText("Нет");
		}
	}

	/**
	 * Переключает подсказки на экране по шагу stage.
	 */
	void updateStage(int n) {
		((ViewAccessorImpl)ui.find(R.id.main3)).setBackground(R.drawable.main_empty);
		((ViewAccessorImpl)ui.find(R.id.main2)).setBackground(R.drawable.main_empty);

		// Both hint views are cleared first, so only a picture set below remains; at stage 0 they
		// are also hidden.
		if (stage == 0) {
			((ViewAccessorImpl)ui.find(R.id.main2)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main3)).setVisibility(View.INVISIBLE);
		}

		// n -1 hides the hints without changing stage, so the next matching call can still show
		// its step.
		if (stage != 0 && n == -1) {
			((ViewAccessorImpl)ui.find(R.id.main3)).animate(R.anim.l6);
			((ViewAccessorImpl)ui.find(R.id.main2)).animate(R.anim.l6);
			((ViewAccessorImpl)ui.find(R.id.main3)).setVisibility(View.INVISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main2)).setVisibility(View.INVISIBLE);
		}

		// Each step fires only when stage equals n, then moves stage one ahead, so steps must come
		// in order. Example: at stage 3, updateStage(3) shows miesto3 and sets 4, while
		// updateStage(4) at stage 3 does nothing.
		if (stage == 1 && n == 1) {
			((ViewAccessorImpl)ui.find(R.id.main3)).setBackground(R.drawable.miesto1);
			((ViewAccessorImpl)ui.find(R.id.main3)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main3)).animate(R.anim.r6); // иконки в стартовом окне
			stage = 2;
		}

		if (stage == 2 && n == 2) {
			((ViewAccessorImpl)ui.find(R.id.main2)).setBackground(R.drawable.miesto2);
			((ViewAccessorImpl)ui.find(R.id.main2)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main2)).animate(R.anim.r6); // иконки в стартовом окне
			stage = 3;
		}

		if (stage == 3 && n == 3) {
			((ViewAccessorImpl)ui.find(R.id.main2)).setBackground(R.drawable.miesto3);
			((ViewAccessorImpl)ui.find(R.id.main2)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main2)).animate(R.anim.r6); // иконки в стартовом окне
			stage = 4;
		}

		if (stage == 4 && n == 4) {
			((ViewAccessorImpl)ui.find(R.id.main3)).setBackground(R.drawable.miesto4);
			((ViewAccessorImpl)ui.find(R.id.main3)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main3)).animate(R.anim.r6); // иконки в стартовом окне
			stage = 5;
		}

		if (stage == 5 && n == 5) {
			((ViewAccessorImpl)ui.find(R.id.main2)).setBackground(R.drawable.miesto5);
			((ViewAccessorImpl)ui.find(R.id.main2)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main2)).animate(R.anim.r6); // иконки в стартовом окне
			stage = 6;
		}

		if (stage == 6 && n == 6) {
			((ViewAccessorImpl)ui.find(R.id.main2)).setBackground(R.drawable.miesto6);
			((ViewAccessorImpl)ui.find(R.id.main2)).setVisibility(View.VISIBLE);
			((ViewAccessorImpl)ui.find(R.id.main2)).animate(R.anim.r6); // иконки в стартовом окне
			stage = 7;
		}
	}

	/**
	 * Перелистывает записи левой и правой стрелкой.
	 * @param direction 1 — вперёд, -1 — назад
	 */
	void advancePart(int direction) {
		// isIdle tells DelayRunnable whether this step starts from no selection.
		isIdle = 0;
		if (partIndex == 0) {
			isIdle = 1;
		}

		// The index stays within 1..recordCount; at an end the step still replays the animation.
		// Example: recordCount 3, partIndex 3, direction 1 leaves 3.
		if (direction == 1 && partIndex < recordCount) {
			partIndex++;
		}

		if (direction == -1 && partIndex > 1) {
			partIndex--;
		}

		// stepSeconds follows the selected part so the next clock counts to its length.
		if (partIndex == 1) {stepSeconds = len1;}
		if (partIndex == 2) {stepSeconds = len2;}
		if (partIndex == 3) {stepSeconds = len3;}
		if (partIndex == 4) {stepSeconds = len4;}

		((ViewAccessorImpl)ui.find(R.id.idleR)).setVisibility(View.INVISIBLE);
		((ViewAccessorImpl)ui.find(R.id.idleN)).setVisibility(View.INVISIBLE);

		// Back shows unless on the first part, next unless on the last; both stay hidden in phase
		// 3, where TickRunnable steps the parts.
		if (partIndex > 1 && recordCount > 1 && phase != 3) {
			((ViewAccessorImpl)ui.find(R.id.idleR)).setVisibility(View.VISIBLE);
		}

		if (partIndex < recordCount && recordCount > 1 && phase != 3) {
			((ViewAccessorImpl)ui.find(R.id.idleN)).setVisibility(View.VISIBLE);
		}

		if (phase != 3) {
			playSound(listSound);
		}

		// DelayTask ticks every 10 ms; its tick 20 redraws the badges and cancels.
		timer.schedule(new DelayTask(this, direction), 0L, 10L);
	}

	/**
	 * Загрузка переменных из сейва.
	 */
	void loadData() {
		try {
			if (!new File("data.txt").exists()) {
				FileInputStream fis = openFileInput("data.txt");
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);

				int number = 0;
				String line;
				while ((line = br.readLine()) != null) {
					number++;

					if (number == 1) { wins = line; }
					if (number == 2) { attempts = line; }
					if (number == 3) { name1 = line; }
					if (number == 4) { name2 = line; }
					if (number == 5) { playerFlag = line; }
					if (number == 6) { sideB = line; }
					if (number == 7) { countA = line; }
					if (number == 8) { countB = line; }
					if (number == 9) { turnState = line; }
				}
				br.close();
			}
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Загрузка настроек из файла.
	 */
	void loadInfo() {
		try {
			// Lines map in order to hintsOff, info2, info3 and finished. A non-numeric line stops
			// reading at that point.
			if (!new File("info.txt").exists()) {
				FileInputStream fis = openFileInput("info.txt");
				InputStreamReader isr = new InputStreamReader(fis);
				BufferedReader br = new BufferedReader(isr);

				int number = 0;
				String line;
				while ((line = br.readLine()) != null) {
					number++;
					if (number == 1) {
						hintsOff = Integer.valueOf(line);
					}
					if (number == 2) {
						info2 = Integer.valueOf(line);
					}
					if (number == 3) {
						info3 = Integer.valueOf(line);
					}
					if (number == 4) {
						finished = Integer.valueOf(line);
					}
				}
				br.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Сейв в файл.
	 */
	void saveData() {
		try {
			FileOutputStream fos = openFileOutput("data.txt", MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);

			// MODE_PRIVATE replaces the file. The nine lines match loadData's order, and the last
			// has no newline, which readLine still returns.
			String data = wins + "\n" + attempts + "\n" + name1 + "\n" + name2 + "\n" + playerFlag + "\n" + sideB + "\n" + countA + "\n" + countB + "\n" + turnState;

			osw.write(data);
			osw.close();
		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Сейв настроек в файл.
	 */
	void saveInfo() {
		try {
			FileOutputStream fos = openFileOutput("info.txt", MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fos);

			// The leading "" turns the sum into string concatenation; the four lines match
			// loadInfo's order.
			String data = "" + hintsOff + "\n" + info2 + "\n" + info3 + "\n" + finished;

			osw.write(data);
			osw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Показывает результат ответа и проигрывает части zag по очереди.
	 */
	void beginPress() {
		// Choice 0 shows the no popup, 1 the win popup; -1 shows none.
		if (choice == 0) {
			((ViewAccessorImpl)ui.find(R.id.popup)).setBackground(R.drawable.no);
			((ViewAccessorImpl)ui.find(R.id.popup)).setVisibility(View.VISIBLE);
			playSound(noSound);
		}

		if (choice == 1) {
			((ViewAccessorImpl)ui.find(R.id.popup)).setBackground(R.drawable.win);
			((ViewAccessorImpl)ui.find(R.id.popup)).setVisibility(View.VISIBLE);
			playSound(winSound);
		}

		// CounterTask ticks every 100 ms and plays the zag tracks one after another; the popup
		// stays until tapped.
		timer.schedule(new CounterTask(this), 0L, 100L);
	}

	/**
	 * Отмечает игру завершённой, сохраняет настройки и закрывает экран.
	 */
	void finishGame() {
		((ViewAccessorImpl)ui.find(R.id.exitTop)).setVisibility(View.VISIBLE);
		((ViewAccessorImpl)ui.find(R.id.exitFrame)).setVisibility(View.INVISIBLE);

		// finished is saved to info.txt before finish() closes the screen.
		finished = 1;
		saveInfo();
		finish();
	}
	
	/**
	 * Обрабатывает клики.
	 * @param v нажатая вьюха
	 */
	@Override
	public void onClick(View v) {
		// Most actions need phase 0; during a timed phase they answer "Я занят!".
		switch (v.getId()) {
			case R.id.rec1:
				// Listening requires an idle phase and a selected part. In every other case the
				// code falls through to the error message below.
				if (phase == 0 && partIndex != 0) {
					phase = 1;
					// A 100 ms period makes each displayed tenth a real tenth of a second.
					startTimer(100);
					((ViewAccessorImpl)ui.find(R.id.rec1)).setBackground(R.drawable.rec1mute);
					((ViewAccessorImpl)ui.find(R.id.rec1)).animate(R.anim.l2);

					((ViewAccessorImpl)ui.find(R.id.play)).setBackground(R.drawable.play1);
					((ViewAccessorImpl)ui.find(R.id.play)).animate(R.anim.l2);
					updateStage(-1); // иконки в стартовом окне
					break;
				}

				// Without a selection the message asks to choose a part and shows hint step 2 if
				// the hints are at stage 2.
				if (partIndex == 0) {
					showMessage("Выберите запись");
					updateStage(2);
				} else {
					showMessage("Я занят!");
				}
				playSound(errorSound);
				break;
			case R.id.rec2:
				if (phase == 0 && partIndex != 0) {
					phase = 2;
					startTimer(100);
					((ViewAccessorImpl)ui.find(R.id.rec2)).setBackground(R.drawable.rec2mute);
					((ViewAccessorImpl)ui.find(R.id.rec2)).animate(R.anim.l2);

					((ViewAccessorImpl)ui.find(R.id.play)).setBackground(R.drawable.play2);
					((ViewAccessorImpl)ui.find(R.id.play)).animate(R.anim.l2);
					updateStage(-1); // иконки в стартовом окне
					// If the hints are still at step 2 they move to 3, so miesto3 is the next hint
					// shown.
					if (stage == 2) {
						stage = 3; // иконка
					}

					showMessage("Идет запись. Говорите!");
					updateStage(-1); // иконки в стартовом окне
					break;
				}

				if (partIndex == 0) {
					showMessage("Выберите запись");
					updateStage(2);
				} else {
					showMessage("Я занят!");
				}
				playSound(errorSound);
				break;
			case R.id.rec3:
				// Reverse playback needs every existing part to be ready, meaning it has been
				// recorded in phase 2.
				if (phase == 0 && part1Ready == 1 && part2Ready == 1 && part3Ready == 1 && part4Ready == 1) {
					phase = 3;
					startTimer(80); // ускоренный отсчёт
					((ViewAccessorImpl)ui.find(R.id.rec3)).setBackground(R.drawable.rec3mute);
					((ViewAccessorImpl)ui.find(R.id.rec3)).animate(R.anim.l2);

					((ViewAccessorImpl)ui.find(R.id.play)).setBackground(R.drawable.play3);
					((ViewAccessorImpl)ui.find(R.id.play)).animate(R.anim.l2);
					updateStage(-1); // иконки в стартовом окне
					if (stage == 3) {
						stage = 4; // иконка
					}

					updateStage(-1); // иконки в стартовом окне
				} else {
					showMessage("Я занят!");
					playSound(errorSound);
				}

				// These checks follow the branch above, so in phase 0 a specific message replaces
				// the busy one. Example: one part with part1Ready 0 ends on "Запись не сделана!".
				if (phase == 0 && (part1Ready == 0 || part2Ready == 0 || part3Ready == 0 || part4Ready == 0)) {
					showMessage("Не все записи готовы!");
					playSound(errorSound);
				}

				if (phase == 0 && recordCount == 1 && part1Ready == 0) {
					showMessage("Запись не сделана!");
					playSound(errorSound);
				}
				break;
			case R.id.up:
				// At stage 5 the hints hide; at stage 2 hint step 2 is shown and stage moves to 3.
				if (stage == 5) {
					updateStage(-1);
				}

				if (stage == 2) {
					updateStage(-1);
					updateStage(2);
				}

				break;
			case R.id.down:
				if (stage == 5) {
					updateStage(-1);
				}

				// At stage 2 the hints are switched off for this screen by setting stage 0.
				if (stage == 2) {
					stage = 0;
					((ViewAccessorImpl)ui.find(R.id.main3)).animate(R.anim.l6);
					((ViewAccessorImpl)ui.find(R.id.main3)).setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.exitYesButton:
				// The exit buttons act only after the Back key opened the dialog.
				if (exitReason == "close") {
					finishGame();
				}
				break;
			case R.id.exitNoButton:
				if (exitReason == "close") {
					updateButtons(12);
				}
				break;
			case R.id.popup:
				// Only one branch runs per tap, since "2" becomes "3" before the "4" check.
				// Example: turnState "2", choice 1 and countB "4" give countB "5" and turnState
				// "3". The counts must hold integers, or Integer.valueOf throws.
				if (turnState.equals("2")) {
					int borrow = Integer.valueOf(countB);
					if (choice == 1) {
						borrow++;
					}
					countB = Integer.toString(borrow);
					turnState = "3";
				}

				if (turnState.equals("4")) {
					int borrow = Integer.valueOf(countA);
					if (choice == 1) {
						borrow++;
					}
					countA = Integer.toString(borrow);
					turnState = "1";
				}

				// Every tap counts an attempt; wins rises only when the turn just moved to "3" and
				// playerFlag is "1".
				attempts = Integer.toString(Integer.valueOf(attempts)+1);

				if (turnState.equals("3") && playerFlag.equals("1")) {
					wins = Integer.toString(Integer.valueOf(wins)+1);
				}

				// Scores are saved before finishGame closes the screen.
				saveData();
				finishGame();
				break;
			// yesR records choice 0 and noR records choice 1.
			case R.id.yesR:
				if (phase == 0) {
					((ViewAccessorImpl)ui.find(R.id.yesR)).animate(R.anim.l2);
					choice = 0;
					beginPress();
				} else {
					showMessage("Я занят!");
					playSound(errorSound);
				}
				break;
			case R.id.noR:
				if (phase == 0) {
					((ViewAccessorImpl)ui.find(R.id.noR)).animate(R.anim.l2);
					choice = 1;
					beginPress();
				} else {
					showMessage("Я занят!");
					playSound(errorSound);
				}
				break;
			case R.id.idleR: // кнопка назад
				if (phase == 0) {
					advancePart(-1);
				} else {
					showMessage("Я занят!");
				}
				break;
			case R.id.idleN: // кнопка next
			{
				((ViewAccessorImpl)ui.find(R.id.main3)).setBackground(R.drawable.main_empty);
				// The next arrow also hides the hints and ends them if at stage 5.
				updateStage(-1); // иконка
				if (stage == 5) {
					stage = 0; // иконка
				}

				if (phase == 0) {
					advancePart(1);
				} else {
					showMessage("Я занят!");
				}
				break;
			}
		}
	}

	/**
	 * Здесь подготовка
	 * @param savedInstanceState сохранённое состояние
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		// Built after setContentView so find resolves this layout's views.
		ui = new ViewAccessorImpl(this);

		LinearLayout v1 = (LinearLayout)findViewById(R.id.rec1);
		LinearLayout v2 = (LinearLayout)findViewById(R.id.rec2);
		LinearLayout v3 = (LinearLayout)findViewById(R.id.rec3);
		LinearLayout v4 = (LinearLayout)findViewById(R.id.up);
		LinearLayout v5 = (LinearLayout)findViewById(R.id.down);
		LinearLayout v6 = (LinearLayout)findViewById(R.id.idleR);
		LinearLayout v7 = (LinearLayout)findViewById(R.id.idleN);
		LinearLayout v8 = (LinearLayout)findViewById(R.id.exitLayout);
		LinearLayout v9 = (LinearLayout)findViewById(R.id.exitYesButton);
		LinearLayout v10 = (LinearLayout)findViewById(R.id.exitNoButton);
		LinearLayout v11 = (LinearLayout)findViewById(R.id.noR);
		LinearLayout v12 = (LinearLayout)findViewById(R.id.yesR);
		LinearLayout v13 = (LinearLayout)findViewById(R.id.popup);

		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		v3.setOnClickListener(this);
		v4.setOnClickListener(this);
		v5.setOnClickListener(this);
		v6.setOnClickListener(this);
		v7.setOnClickListener(this);
		v8.setOnClickListener(this);
		v9.setOnClickListener(this);
		v10.setOnClickListener(this);
		v11.setOnClickListener(this);
		v12.setOnClickListener(this);
		v13.setOnClickListener(this);

		// Up to 3 sounds play at once on the music stream.
		soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		assets = getAssets();
		startSound = loadSound("raw/start.mp3");
		endSound = loadSound("raw/end.mp3");
		errorSound = loadSound("raw/error.mp3");
		listSound = loadSound("raw/list.mp3");
		winSound = loadSound("raw/win.wav");
		noSound = loadSound("raw/no.wav");
		coldSound = loadSound("raw/cold.wav");

		// setupScreen runs last because it needs ui.
		setupScreen();
	}

	/**
	 * Конец
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The timer is cancelled first so no more ticks are posted while views are unbound.
		timer.cancel();
		releaseViews(findViewById(R.id.mainLayout));
		System.gc();
	}

	/**
	 * Нажатие кнопки «Назад»
	 * @param keyCode код нажатой кнопки
	 * @param event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the exit dialog instead of closing; returning true consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitReason = "close";
			updateButtons(1);
			return true;
		} else
			return super.onKeyDown(keyCode, event);
	}

	/**
	 * Через таймер переходит к следующей записи.
	 */
	void scheduleAdvance() {
		// cancel() in the posted runnable resolves to AdvanceTask's, so after one advance the task
		// stops; with delay 0 that single step happens at once.
		class AdvanceTask extends TimerTask {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						advancePart(1);
						cancel();
					}
				});
			}
		}

		timer.schedule(new AdvanceTask(), 0L, 500L);
	}

	/**
	 * Воспроизводит звук из SoundPool.
	 * @param soundID
	 */
	protected void playSound(int soundID) {
		// Ids of 0 or less, such as -1 from a failed load, are skipped. Plays at full volume on
		// both sides, priority 10, no loop, normal rate.
		if (soundID > 0) {
			soundPool.play(soundID, 1, 1, 10, 0, 1.0f);
		}
	}
	
	/**
	 * Проигрывает запись для прослушивания.
	 * @param trackNumber Номер дорожки.
	 */
	public void playTrack(int trackNumber) {
		// Unknown track numbers fall back to zag1.pcm.
		File file = new File(getRecordsDir()+"zag1.pcm");

		if (trackNumber == 1) {
			file = new File(getRecordsDir()+"zag1.pcm");
		}

		if (trackNumber == 2) {
			file = new File(getRecordsDir()+"zag2.pcm");
		}

		if (trackNumber == 3) {
			file = new File(getRecordsDir()+"zag3.pcm");
		}

		if (trackNumber == 4) {
			file = new File(getRecordsDir()+"zag4.pcm");
		}

		// Two bytes per sample, so the count is the file length over 2; a 44100-byte file holds
		// 22050 samples, one second at 22050 Hz mono.
		int shortSizeInBytes = Short.SIZE / Byte.SIZE;
		int bufferSizeInBytes = (int)(file.length() / shortSizeInBytes);
		short[] audioData = new short[bufferSizeInBytes];

		try {
			FileInputStream inputStream = new FileInputStream(file);
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
			int i = 0;
			// DataInputStream.readShort reads each sample as a big-endian byte pair.
			while (dataInputStream.available() > 0) {
				audioData[i] = dataInputStream.readShort();
				i++;
			}
			dataInputStream.close();
			track = new AudioTrack(AudioManager.STREAM_MUSIC,
					22050, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSizeInBytes,
					AudioTrack.MODE_STREAM);

			// In stream mode write delivers the whole clip after play starts, on the calling
			// thread, which is the UI thread when CounterRunnable calls it.
			track.play();
			track.write(audioData, 0, bufferSizeInBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param textMessage Сообщение для показа.
	 */
	void showMessage(String textMessage) {
		((ViewAccessorImpl)ui.find(R.id.text)).setVisibility(View.VISIBLE);
		((ViewAccessorImpl)ui.find(R.id.text)).setText(textMessage);
		((ViewAccessorImpl)ui.find(R.id.text)).animate(R.anim.alpha);
		((ViewAccessorImpl)ui.find(R.id.text)).setVisibility(View.INVISIBLE);
	}
}
