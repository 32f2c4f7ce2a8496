/*
 * Integer helpers for rounding sizes up to powers of two.
 */
package aoki.taka.slideshowEX;

public class MathUtil {

	public static boolean isPowerOfTwo(int x) {
		return x > 0 && (x & (x-1)) == 0;
	}

	public static int max(int ...args) {
		// Starts at 0, so no arguments or all-negative arguments give 0.
		int max = 0;
		for (int i = 0; i < args.length; i++) {
			max = Math.max(max, args[i]);
		}
		return max;
	}

	public static int padToPowerOfTwo(int ...args) {
		int max = max(args);
		if (max <= 0) {
			return 0;
		}
		else if (isPowerOfTwo(max)) {
			return max;
		}
		else {
			int v = 0;
			// For example, max 100 gives 128 and max 3 gives 4; a value over 2^30 gives 2^30.
			for (int shift = 2; shift < 31; shift++) {
				v = 1 << shift;
				if (v > max) {
					return v;
				}
			}
			return v;
		}
	}

}
