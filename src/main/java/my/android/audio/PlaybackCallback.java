/*
 * Hands a queued sound's caller data back when SoundPlayer dequeues that item.
 */
package my.android.audio;

public interface PlaybackCallback {
	public void onFinished(Object callbackData);
}
