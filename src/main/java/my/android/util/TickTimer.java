/*
 * Runs its own thread that sleeps for the delay and then posts listener.onTick to the UiContext
 * handler. It repeats until stop() is called, or ends after one tick when repeat is false.
 * schedule starts that thread; the constructor alone does not.
 */
package my.android.util;

import java.util.Timer;

import my.android.ui.UiContext;

public class TickTimer extends Timer {

  private Object tag;

  /**
   * Volatile so a stop() call from another thread is seen by the loop thread.
   */
  private volatile boolean running = true;

  private boolean repeat = true;

  private TickListener listener;

  private int delayMs;

  public TickTimer(TickListener listener, Object tag, float delayInSeconds, boolean repeat) {
    this.listener = listener;
    this.repeat = repeat;
    // Truncated to whole milliseconds; for example, 0.25 s gives 250, and zero or less skips
    // sleeping.
    this.delayMs = (int) (delayInSeconds * 1000);
    
    setTag(tag);
  }

  public static TickTimer schedule(float delayInSeconds, TickListener listener,
      Object tag, boolean repeat) {
    TickTimer tt = new TickTimer(listener, tag, delayInSeconds, repeat);
    tt.startThread();
    return tt;
  }

  private void startThread() {

    new Thread() {

      @Override
      public void run() {
        // loop
        while (running) {

          if (delayMs > 0) {
            try {
              Thread.sleep(delayMs);
            } catch (InterruptedException e) {
              e.printStackTrace();
              // skip this
            }
          }

          // Checked again after sleeping, so a stop during the delay posts no further tick; a tick
          // already posted still runs.
          if (running) {
			UiContext.getHandler().post(new Runnable() {
				@Override
				public void run() {
					listener.onTick(TickTimer.this);
				}
			});
          }

          if (!repeat) {
            // single shot: stop after the first tick
            running = false;
          }
        }
        // ends the idle thread of the Timer this class extends
        TickTimer.this.cancel();
      }

    }.start();

  }

  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public void stop() {
    this.running = false;
  }

}
