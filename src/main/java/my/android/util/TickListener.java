package my.android.util;

/**
 * Receives ticks. The sender's tag tells timers that share one listener apart.
 */
public interface TickListener {

  /**
   * Called through the UI handler on each tick.
   */
  public void onTick(TickTimer sender);
}
