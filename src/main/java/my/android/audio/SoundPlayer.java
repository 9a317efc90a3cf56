/*
 * Plays queued sound items one at a time: asset files through a MediaPlayer, and String items as
 * speech through a TextToSpeech engine when one is set. play appends an item and calls playNext
 * only while no player exists. playNext sets up the head item, removes it, fires its callback and
 * starts playback. onCompletion releases the finished player and calls playNext again, so the
 * queue drains as a chain. stopAll and stopLoops cancel items by clearing their ready flag, and
 * playNext discards those items the next time it runs.
 */
package my.android.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.speech.tts.TextToSpeech;

import java.util.ArrayList;
import java.util.HashMap;

public class SoundPlayer implements MediaPlayer.OnCompletionListener {
	private MediaPlayer player = null;
	/**
	 * Text of the speech item in progress; while it is non-null playNext starts nothing, and only
	 * stopAll or stopLoops set it back to null.
	 */
	private String currentPath = null; 
	private TextToSpeech tts = null;
	private Runnable pendingTask = null;
	/**
	 * Seconds to wait before speaking; 0 speaks on the calling thread, while any other value
	 * sleeps on a new thread first, e.g. 1.5 waits 1500 ms.
	 */
	private float speechDelay = 0f;
	private float fadeLevel = 0f;
	private float defaultVolume = 0.5f;
	/**
	 * Looping flag of the item started last; stopLoops stops the running sound or speech only when
	 * it is true.
	 */
	private boolean looping;
	/**
	 * Items in play order; the head is removed as soon as it is started, so the sound now playing
	 * is no longer in this list.
	 */
	private ArrayList<SoundItem> queue = new ArrayList<SoundPlayer.SoundItem>();
	private long lastStartTime;
	public float volume = 1.0f;
	private static SoundPlayer instance;
	public static SoundPlayer getInstance() {
		if (instance == null) {
			instance = new SoundPlayer();
		}
		return instance;
	}
	public void setVolume(float volume) {
		synchronized(this) {
			this.volume = volume;
			if (player != null) {
				player.setVolume(this.volume, this.volume);
			}
		}
	}
	public void play(AssetFileDescriptor asset) {
		play(asset, null, null, true);
	}
	public void play(AssetFileDescriptor asset, final PlaybackCallback callback, Object callbackData, boolean looping) {
		SoundItem item = new SoundItem(asset, callback, callbackData, looping);
		queue.add(item);
		// While a sound plays, onCompletion picks up the new item later; during speech player is
		// null, but playNext returns at once because currentPath is set.
		if (player == null) {
			playNext();
		}
	}
	public void playNext() {
		if (queue.size() > 0) {
			if ((player == null || !player.isPlaying()) && (currentPath == null)) {
				if (player != null) {
					player.setOnCompletionListener(null);
					player.release();
				}
				player = null;
				currentPath = null;
				AssetFileDescriptor asset = null; 
				SoundItem item = null;
				// skip items that were cancelled
				while (queue.size() > 0 ) {
					item = queue.get(0);
    				if (item.ready) {
    					break;
    				} else {
    					queue.remove(0);
    					item = null;
    				}
				}
				if (item == null) {
					return;
				}
				if (item.source != null) {
					if (item.source instanceof AssetFileDescriptor) {
						asset = (AssetFileDescriptor)item.source;
						player = new MediaPlayer();
						player.setVolume(volume, volume);
						looping = item.looping;
						try {
							player.setDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength());
							asset.close();
							player.setOnCompletionListener(this);
							player.prepare();
						} catch (Exception ex) {
							// The item is dropped below like a played one, and the next one follows
							player.release();
							player = null;
						}
					} else if (item.source instanceof String) {
						if (tts != null) {
							currentPath = (String)item.source;
							looping = item.looping;
							if (speechDelay == 0f) {
								HashMap<String, String> map = new HashMap<String, String>();
								map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MyProject"+System.currentTimeMillis());
								tts.speak(currentPath, TextToSpeech.QUEUE_ADD, map);
							} else {
								new Thread() {
									public void run() {
										try {
											Thread.sleep((int)(speechDelay * 1000));
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
										HashMap<String, String> map = new HashMap<String, String>();
										map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MyProject"+System.currentTimeMillis());
										tts.speak(currentPath, TextToSpeech.QUEUE_ADD, map);
									}
								}.start();
							}
						}
					}
				}
				// The item leaves the queue and its callback fires before playback starts, so
				// onFinished marks the hand-off, not the end of the sound.
				PlaybackCallback callback = item.callback;
				Object callbackData = item.payload;
				if (callback != null) {
					queue.remove(0);
					callback.onFinished(callbackData);
				} else {
					queue.remove(0);
				}
				// When neither media nor speech started (failed prepare, null or unknown source,
				// no engine), recurse to try the next item.
				if (player != null) {
					lastStartTime = System.currentTimeMillis();
					player.start();
				} else if (currentPath == null) {
					playNext();
				}
			}
		} else if (player != null) {
			player.setOnCompletionListener(null);
			player.release();
			player = null;
		}
	}
	public int getQueueSize() {
		return queue.size();
	}
	/**
	 * Cancelled items stay queued until the next playNext removes them; e.g. after stopAll a later
	 * play call finds player null, and playNext discards the cancelled items before starting the
	 * new one.
	 */
	public void stopAll() {
		for (SoundItem item: queue) {
			item.ready = false;
		}
		if (tts != null && tts.isSpeaking()) {
			tts.stop();
			currentPath = null;
		}
		if (player != null && player.isPlaying()) {
			player.stop();
			player.release();
			player = null;
		}
	}
	public void stopLoops() {
		for (SoundItem item: queue) {
			if (item.looping) {
				item.ready = false;
			}
		}
		if (looping) {
			if (player != null && player.isPlaying()) {
				player.stop();
				player.release();
				player = null;
			}
			if (tts != null && tts.isSpeaking()) {
				tts.stop();
				currentPath = null;
			}
		}
	}
	@Override
	public void onCompletion(MediaPlayer player) {
		// ensure that file can be played fully
		if (this.player != null) {
			// Elapsed wall time is compared with the duration; e.g. started 2800 ms ago with a
			// 3000 ms file, the thread sleeps 200 ms before moving on.
			long elapsedTime = System.currentTimeMillis() - lastStartTime;
			if (elapsedTime < this.player.getDuration()) {
				try {
					Thread.sleep(this.player.getDuration() - elapsedTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (this.player != null) {
			this.player.release();
		}
		this.player = null;
		playNext();
	}
	/**
	 * source holds an AssetFileDescriptor or a String to speak; the stop methods set ready to
	 * false to cancel an item.
	 */
	public class SoundItem {
		Object source;
		PlaybackCallback callback;
		Object payload;
		boolean looping;
		boolean ready = true;
		public SoundItem(Object source, PlaybackCallback callback, Object callbackData, boolean looping) {
			this.source = source;
			this.callback = callback;
			this.payload = callbackData;
			this.looping = looping;
		}
	}
}
