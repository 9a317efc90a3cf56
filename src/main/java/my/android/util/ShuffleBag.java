/*
 * Keeps two lists: items not yet drawn this round and items already drawn. next draws at random
 * from the first list until it empties, then moves everything back.
 */
package my.android.util;

import java.util.ArrayList;

/** General shuffled class: hands out its items in random order. */
public class ShuffleBag<T> {
  private ArrayList<T> used = new ArrayList<T>();
  private ArrayList<T> unused = new ArrayList<T>();

  private T last = null;

  public T next() {
    T held = null;
    if (unused.size() == 0) {
      unused.addAll(used);
      used.clear();

      // On refill, the item drawn last is held out of the first draw. With A, B, C ending on C,
      // the next draw is A or B, and C rejoins afterwards; a one-item bag returns that item again.
      if (last != null) {
        // if more than 1 item in there
        if (this.size() > 1) {
          held = last;

          for (int i = 0; i < unused.size(); i++)
            if (last.equals(unused.get(i))) {
              unused.remove(i);
              break;
            }
        }

        last = null;
      }
    }

    // Needs at least one added item, because remove on an empty list throws.
    T value = unused.remove(RandomUtils.nextInt(unused.size()));
    if (held != null) {
      unused.add(held);
    }
    last = value;
    used.add(value);
    return value;
  }

  public void add(T value) {
    unused.add(value);
  }

  public int size() {
    return used.size() + unused.size();
  }

  public String toString() {
    return used.toString() + unused.toString();
  }
}
