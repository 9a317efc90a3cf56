/*
 * Records property changes into timelines and plays them back on background threads. beginTimeline
 * pushes a timeline onto a stack. While any timeline is open, isRecording is true, and
 * Transformable setters call the add methods, which append actions to the newest timeline's
 * ActionGroup for each target. setDuration and setEndAction configure the newest timeline, and
 * commit pops it and starts an AnimationTask thread. That thread posts a shared FrameUpdater to
 * UiContext's handler about every 34 ms with the elapsed fraction, then posts a final update at
 * progress 1, which also posts the end action.
 */
package my.android.view.anim;

import java.util.ArrayList;
import java.util.HashMap;

import my.android.ui.UiContext;
import my.android.ui.geom.Frame;
import my.android.ui.view.Transformable;

// 基于线程的update模型
public class AnimationManager {

	/**
	 * A stack of open recordings. Each add and configure call and commit uses the last element, so
	 * calling them with no timeline open throws IndexOutOfBoundsException.
	 */
	private static ArrayList<Timeline> timelines = new ArrayList<Timeline>();
	/**
	 * Running tasks, shared with the worker threads and guarded by the list's own monitor.
	 */
	private static ArrayList<AnimationTask> tasks = new ArrayList<AnimationTask>();

	public static boolean isRecording() {
		return timelines.size() > 0;
	}

	public static void beginTimeline(String timelineId) {
		Timeline tl = new Timeline();
		tl.name = timelineId;
		timelines.add(tl);
	}

	// seconds are stored as milliseconds
	public static void setDuration(float seconds) {
		// Truncates: 0.3 seconds gives 300 ms, and 0.0015 gives 1.
		int ms = (int) (1000 * seconds);
		timelines.get(timelines.size() - 1).duration = ms;
	}

	public static void setEndAction(Runnable r) {
		timelines.get(timelines.size() - 1).endAction = r;
	}

	public static void commit() {
		Timeline tl = timelines.get(timelines.size() - 1);
		AnimationTask r = new AnimationTask(tl);
		Thread t = new Thread(r);
		// Popping the timeline lets an outer, still-open timeline go on recording; each nested
		// timeline plays on its own thread.
		timelines.remove(timelines.size() - 1);

		synchronized (tasks) {
			tasks.add(r);
		}
		t.start();
	}

	public static void cancelAll() {

		ArrayList<AnimationTask> ts;
		synchronized (tasks) {
			// Copies the list under the lock, so cancel runs without holding it while tasks remove
			// themselves.
			ts = new ArrayList<AnimationTask>(tasks);
		}
		for (AnimationTask task : ts) {
			if (task != null) {
				task.cancel();
			}
		}

	}

	private static class Timeline {
		String name;
		Runnable endAction;
		Runnable resetAction;

		HashMap<Transformable, ActionGroup> tracks = new HashMap<Transformable, ActionGroup>();
		/**
		 * In milliseconds; the default is 200 unless setDuration is called.
		 */
		int duration = 200;

	}

	private static class AnimationTask implements Runnable {

		private volatile boolean running = true;
		private FrameUpdater frameUpdater;
		private Timeline timeline;

		public AnimationTask(Timeline timeline) {
			frameUpdater = new FrameUpdater(timeline);
			this.timeline = timeline;
		}

		public void cancel() {
			// Only stops the frame loop. run still posts the final frame at progress 1 and the end
			// action, so a cancelled animation jumps to its end state.
			this.running = false;
		}

		@Override
		public void run() {
			// 获取参数
			long start = System.currentTimeMillis();
			float duration = timeline.duration;
			// A duration of 0 skips the loop and goes straight to the final frame.
			long end = timeline.duration + start;

			long sleep = 34;

			while (System.currentTimeMillis() < end && running) {
				float delta = System.currentTimeMillis() - start;
				// The fraction of the duration elapsed: 68 ms into a 200 ms timeline gives 0.34.
				// Inside the loop it stays below 1.
				float amount = delta / duration;
				frameUpdater.setProgress(amount);
				// The same FrameUpdater is posted each time and reads progress only when it runs,
				// so a queued post may apply a later value.
				UiContext.getHandler().post(frameUpdater);
				try {
					Thread.sleep(sleep);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			frameUpdater.setProgress(1.0f);
			frameUpdater.setFinished(true);
			UiContext.getHandler().post(frameUpdater);

			synchronized (tasks) {
				tasks.remove(this);
			}

		}

	}

	private static class FrameUpdater implements Runnable {
		float progress;
		boolean endFired = false;
		/**
		 * Starts true, so the first run posts resetAction once, if it is set.
		 */
		boolean resetFired = true;
		Timeline timeline;

		public FrameUpdater(Timeline currentTimeLine) {
			this.timeline = currentTimeLine;
		}

		public void setProgress(float progress) {
			this.progress = progress;
		}

		public void setFinished(boolean f) {
			this.endFired = f;
		}

		@Override
		public void run() {
			// Applies every target's group at the current progress on the handler's thread.
			for (Transformable tar : timeline.tracks.keySet()) {
				ActionGroup ag = timeline.tracks.get(tar);
				ag.apply(tar, this.progress);
			}
			if (endFired) {

				if (timeline.endAction != null) {
					// Posted as a separate message, so the end action runs after this final pass
					// has applied all actions.
					UiContext.getHandler().post(timeline.endAction);
				}

				endFired = false;
			}
			if (resetFired) {
				if (timeline.resetAction != null) {
					UiContext.getHandler().post(timeline.resetAction);
				}

				resetFired = false;
			}

		}

	}

	public static void addScale(Transformable tar, float from, float to) {

		// Finds or creates this target's group in the newest timeline. The group keeps one action
		// per priority, so a second scale recorded for the same target in one timeline is dropped.
		Timeline tl = timelines.get(timelines.size() - 1);
		ActionGroup ag = tl.tracks.get(tar);
		if (ag == null) {
			ag = new ActionGroup();
			tl.tracks.put(tar, ag);
		}
		ag.add(new ScaleAction(from, to));
	}

	public static void addRotate(Transformable tar, float from, float to,
			float finalRotation) {

		Timeline tl = timelines.get(timelines.size() - 1);
		ActionGroup ag = tl.tracks.get(tar);
		if (ag == null) {
			ag = new ActionGroup();
			tl.tracks.put(tar, ag);
		}
		// The finalRotation argument is the value the action sets at progress exactly 1.
		ag.add(new RotateAction(from, to, finalRotation));
	}

	public static void addFrame(Transformable tar, Frame from, Frame to) {

		Timeline tl = timelines.get(timelines.size() - 1);
		ActionGroup ag = tl.tracks.get(tar);
		if (ag == null) {
			ag = new ActionGroup();
			tl.tracks.put(tar, ag);
		}
		ag.add(new BoundsAction(from.getLeft(), from.getTop(), from.getWidth(),
				from.getHeight(), to.getLeft(), to.getTop(), to.getWidth(), to
						.getHeight()));
	}

	public static void addAlpha(Transformable tar, float from, float to) {

		Timeline tl = timelines.get(timelines.size() - 1);
		ActionGroup ag = tl.tracks.get(tar);
		if (ag == null) {
			ag = new ActionGroup();
			tl.tracks.put(tar, ag);
		}
		ag.add(new AlphaAction(from, to));
	}

}
