/*
 * Shares one Random instance; nextInt returns a value from 0 to limit minus one.
 */
package my.android.util;

import java.util.Random;

public class RandomUtils {
	static Random random = new Random();
	public static int nextInt(int limit) {
		return random.nextInt(limit);
	}
	public static boolean nextBoolean() {
		return random.nextBoolean();
	}
}
