package CVS.util;

/**
 * Provides static methods for common mathematical functions not already in the
 * <code>Math</code> class.
 */
public class MathUtil {

	public static final int[][] EMPTY_ARRAY = new int[0][0];

	private MathUtil() {
	}

	/**
	 * Rounds the given number to the specified number of decimals.
	 * 
	 * @param x
	 *            the number to be rounded
	 * @param decimals
	 *            the number of decimal places to round to
	 * @return rounded value
	 */
	public static double roundToDecimals(double x, int decimals) {
		if (Double.isNaN(x))
			return Double.NaN;
		// The sign of decimals is ignored, so -2 rounds like 2. Example: 1.2345 with 2 decimals
		// uses step 0.01 and gives 1.23.
		return roundToMultiple(x, 1 / Math.pow(10, Math.abs(decimals)));
	}

	/**
	 * Rounds the given number to the closest multiple of another number.
	 * 
	 * @param x
	 *            the number to be rounded
	 * @param multipleOf
	 *            the step size to round to
	 * @return rounded value
	 */
	public static double roundToMultiple(double x, double multipleOf) {
		if (Double.isNaN(x) || Double.isNaN(multipleOf))
			return Double.NaN;
		// A zero step returns x unchanged, which also avoids dividing by zero below.
		if (Double.compare(multipleOf, 0.0) == 0)
			return x;
		if (Double.compare(x, 0.0) == 0)
			return x;
		// The result is negative when x and the step have opposite signs, so a negative step flips
		// the sign of a positive x.
		boolean negative = (Double.compare(x, 0.0) < 0 && Double.compare(multipleOf, 0.0) > 0) || (Double.compare(x, 0.0) > 0 && Double.compare(multipleOf, 0.0) < 0) ? true : false;
		double absX = Math.abs(x);
		double absM = Math.abs(multipleOf);
		double half = absM / 2.0;
		double down = ((long) (absX / absM)) * absM;
		double amt = absX - down;
		// Halves round away from zero. Example: x=7, step 2 gives down=6 and amt=1, which equals
		// half, so the result is 8; x=-7 gives -8.
		if (Double.compare(amt, half) >= 0)
			down += absM;
		return negative ? -down : down;
	}

	/**
	 * Given the number of divisions of the interval, between 0 and 1, return the
	 * index of the division closest to {@code x}.
	 */
	public static int nearestStep(double x, int divisions) {
		double delta = 1 / ((double) divisions);
		int down = (int) (x / delta);
		int up = down + 1;

		// A tie goes to up. Example: x=0.26 with 4 divisions gives delta 0.25, down=1 and up=2;
		// 0.01 < 0.24, so the result is 1.
		if (Math.abs(x - (down * delta)) < Math.abs((up * delta) - x))
			return down;
		return up;
	}

	/**
	 * Returns the number of whole steps contained in {@code x}, truncated toward
	 * zero.
	 */
	public static int truncateToStep(double x, int divisions) {
		double delta = 1 / ((double) divisions);
		int down = (int) (x / delta);
		return down;
	}

	/**
	 * Gets the greatest common divisor using Euclid's algorithm.
	 * 
	 * @param a
	 *            the first value
	 * @param b
	 *            the second value
	 * @return the gcd of both values
	 */
	public static int gcd(int a, int b) {
		a = Math.abs(a);
		b = Math.abs(b);

		// gcd(0, 0) returns 0 here.
		if (a == b || b == 0)
			return a;
		if (a < b)
			return gcd(b, a);
		// Example: gcd(12, 18) swaps to (18, 12), r=6, then b=6 and r=0, so it returns 6.
		int r = a % b;
		while (r > 0) {
			int oldB = b;
			b = r;
			r = oldB % b;
		}
		return b;
	}

	/**
	 * Calculates the integer log base 2 of the some integer. Returns the floor(log
	 * base 2).
	 */
	public static int floorLog2(int x) {
		int y = 0;
		// Any x below 2, including 0 and negatives, gives 0. Example: 10 halves to 5, 2, 1, so the
		// result is 3.
		while (x >= 2) {
			x >>= 1;
			y++;
		}
		return y;
	}

	/**
	 * Calculates the number of decimal places to a double. For instance, the method
	 * will return 5 for (double)0.10025. Runs of 9's or 0's are treated as rounding
	 * noise. Works on the {@link String#valueOf(double)} form of the value,
	 * including exponent notation such as 1.9542425094393248E31.
	 * 
	 * @return the number of decimal places of the value.
	 */
	public static int decimalPlaces(double x) {
		int decimalPlaces = 0;
		try {
			// "NaN" and "Infinity" contain no period, so they give 0. Any parse failure below is
			// swallowed and leaves the count reached so far.
			String s = String.valueOf(x);

			// find index of the decimal separator
			int periodIndex = s.indexOf('.');

			// if no separator then no decimal places
			if (periodIndex < 0)
				return decimalPlaces;

			// find the ending index of the numeric sequence.
			int i = periodIndex;
			for (int p = periodIndex + 1; p < s.length(); p++) {
				char c = s.charAt(p);
				if ((c >= '0') && (c <= '9'))
					i++;
				else
					break;
			}

			// now analyze the digit sequence
			if (i > periodIndex) {
				int j = i;
				int k = periodIndex + 1;
				// Example: 0.1299999999 gives 2, because only the digits before the run of 9's
				// count.
				int firstNine = s.indexOf("99999", k); // does the sequence have a run of 9's?
				if ((firstNine >= 0) && (firstNine <= j)) // yes: this value has the minimum number of decimals
					decimalPlaces = firstNine - k;
				else // no: now does it have a run of 0's?
				{
					int base = s.indexOf("00000", k);
					if ((base >= 0) && (base <= j)) // yes: this value has the minimum number of decimals
						decimalPlaces = base - k;
					else // no: this value is irregular
					{
						int zeroIndex = -1;
						// Trailing zeros are not counted. "1.0" has its only digit as a zero, so
						// it gives 0.
						for (int p = j; p >= k; p--) // look for a run of 0's to the left
						{
							char c = s.charAt(p);
							if (c == '0')
								zeroIndex = p;
							else
								break;
						}
						if (zeroIndex >= 0) // yes: this value has a run of slack 0's
							decimalPlaces = zeroIndex - k;
						else // no
							decimalPlaces = j - k + 1; // decimals = last num - first num + 1
					}
				}
			}

			// now factor in the e value
			int expIdx = s.indexOf('E');
			if (expIdx >= 0) {
				// Example: "1.25E-5" has two digits, and the exponent adds 5, giving 7 decimals
				// for 0.0000125.
				decimalPlaces -= Integer.parseInt(s.substring(expIdx + 1));
			}
		} catch (Throwable t) {
		}

		// No negatives.
		if (decimalPlaces < 0)
			decimalPlaces = 0;
		return decimalPlaces;
	}

	/**
	 * Calculates the number of decimal places to a double, like
	 * {@link #decimalPlaces(double)} but without treating runs of 9's or 0's as
	 * rounding noise. For instance, the method will return 5 for (double)0.10025.
	 * 
	 * @return the number of decimal places of the value.
	 */
	public static int significantDecimals(double x) {
		int decimalPlaces = 0;
		try {
			String s = String.valueOf(x);

			// find index of the decimal separator
			int periodIndex = s.indexOf('.');

			// if no separator then no decimal places
			if (periodIndex < 0)
				return decimalPlaces;

			// find the ending index of the numeric sequence.
			int i = periodIndex;
			for (int p = periodIndex + 1; p < s.length(); p++) {
				char c = s.charAt(p);
				if ((c >= '0') && (c <= '9'))
					i++;
				else
					break;
			}

			// now analyze the digit sequence
			if (i > periodIndex) {
				int j = i;
				int k = periodIndex + 1;
				int zeroIndex = -1;
				for (int p = j; p >= k; p--) // look for a run of 0's to the left
				{
					char c = s.charAt(p);
					if (c == '0')
						zeroIndex = p;
					else
						break;
				}
				if (zeroIndex >= 0) // yes: this value has a run of slack 0's
					decimalPlaces = zeroIndex - k;
				else // no
					decimalPlaces = j - k + 1; // decimals = last num - first num + 1
			}

			// now factor in the e value
			int expIdx = s.indexOf('E');
			if (expIdx >= 0) {
				decimalPlaces -= Integer.parseInt(s.substring(expIdx + 1));
			}
		} catch (Throwable t) {
		}

		// No negatives.
		if (decimalPlaces < 0)
			decimalPlaces = 0;
		return decimalPlaces;
	}

    /**
     * Counts how often |multipleOf| can be divided by |x| while it is still at
     * least |x|. Returns 0 if |x| is not greater than 1 or either value is NaN.
     */
    public static int countMultiples(double x, double multipleOf)
    {
        // Example: x=10 and multipleOf=1000 divide to 100, 10, 1, so the result is 3.
        if (isNaN(x) || isNaN(multipleOf)) return 0;
        int count = 0;
        double multipleTemp = Math.abs(multipleOf);
        double xTemp = Math.abs(x);
        if (xTemp > 1.0)
        {
            while (multipleTemp >= xTemp)
            {
                multipleTemp /= xTemp;
                count++;
            }
        }
        return count;
    }
	
	/**
	 * Computes for any base 'b' and number 'x', {@code log_b(x)}.
	 */
	public static double logBase(double b, double x) {
		// Rounding to 10 decimals makes logBase(10, 1000) return 3 instead of 2.9999999999999996.
		return roundToDecimals(Math.log(x) / Math.log(b), 10);
	}

	/**
	 * Returns the minimum of an array, ignoring all NaN values.
	 */
	public static double minIgnoringNaN(double... x) {
		// An empty or all-NaN input returns NaN.
		double min = Double.NaN;
		for (int i = 0; i < x.length; i++) {
			double value = x[i];
			if (Double.isNaN(value))
				continue;
			if (Double.isNaN(min))
				min = value;
			else
				min = Math.min(min, x[i]);
		}
		return min;
	}

	/**
	 * Returns the minimum value in an array.
	 */
	public static int minOf(int... x) {
		// An empty input returns Integer.MAX_VALUE. maxOf returns Integer.MIN_VALUE in the same
		// case.
		int min = Integer.MAX_VALUE;
		for (int i = 0; i < x.length; i++) {
			min = Math.min(min, x[i]);
		}
		return min;
	}

	/**
	 * Returns the maximum value in an array, ignoring all NaN values.
	 */
	public static double maxIgnoringNaN(double... x) {
		double max = Double.NaN;
		for (int i = 0; i < x.length; i++) {
			double value = x[i];
			if (Double.isNaN(value))
				continue;
			if (Double.isNaN(max))
				max = value;
			else
				max = Math.max(max, x[i]);
		}
		return max;
	}

	/**
	 * The ends of a candle's wick: the largest and the smallest of the values that are numbers.
	 */
	public static double upperBodyEdge(double high, double open, double close, double low) {
		return maxIgnoringNaN(high, open, close, low);
	}

	public static double lowerBodyEdge(double low, double open, double close, double high) {
		return minIgnoringNaN(low, open, close, high);
	}

	/** The same as maxOf. */
	public static int max(int[] x) {
		return maxOf(x);
	}

	/**
	 * Returns the maximum value in an array.
	 */
	public static int maxOf(int... x) {
		int max = Integer.MIN_VALUE;
		for (int i = 0; i < x.length; i++) {
			max = Math.max(max, x[i]);
		}
		return max;
	}

	/**
	 * Returns a randomly generated integer between {@code min} and
	 * {@code max}.
	 */
	public static int randomInt(int min, int max) {
		// Because of rounding, min and max are each drawn about half as often as each value
		// between them.
		return (int) Math.round((Math.random() * (max - min)) + min);
	}

    public static boolean isDivisible(int dividend, int divisor)
    {
        // Equal values count as divisible, even 0 and 0. A zero dividend with a nonzero divisor
        // gives false, because 0 is below the divisor.
        if (divisor == dividend)
            return true;
        
        if (divisor == 0)
            return false;
        
        boolean divisible = false;
		try {
			divisor = Math.abs(divisor);
			dividend = Math.abs(dividend);

			if (divisor <= dividend) {
				int modulo = dividend / divisor;
				int total = divisor * modulo;
				divisible = (total == dividend);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, MathUtil.class, "Math - check that a value van be divided by a divisor");
		}
		return divisible;
	}

	/**
	 * Returns an array populated with all possible permutations of x items.
	 * 
	 * @param orig
	 *            the indices of the elements to create permutations for
	 * @return an array with all possible permutations of x items
	 */
	public static int[][] permutations(int[] orig) {
		// Returns n! rows, grouped by the index of the first element. [1,2,3] starts [1,2,3],
		// [1,3,2], [2,1,3]. A single-element input returns orig itself as its only row.
		if (orig == null)
			return null;
		if (orig.length == 0)
			return EMPTY_ARRAY;
		if (orig.length == 1) {
			int[][] perms = new int[1][];
			perms[0] = orig;
			return perms;
		}
		int[][] perms = null;
		// reduced is refilled on every pass. This works because each returned row is copied into a
		// fresh array before the next refill.
		int[] reduced = new int[orig.length - 1];
		for (int i = 0; i < orig.length; i++) {
			System.arraycopy(orig, 0, reduced, 0, i);
			if ((orig.length - (i + 1)) >= 0)
				System.arraycopy(orig, i + 1, reduced, i + 1 - 1, orig.length - (i + 1));
			int[][] preds = permutations(reduced);
			if (perms == null)
				perms = new int[orig.length * preds.length][];
			int next = i * preds.length;
			for (int j = 0; j < preds.length; j++) {
				int[] pred = preds[j];
				int[] perm = new int[orig.length];
				perm[0] = orig[i];
				System.arraycopy(pred, 0, perm, 1, orig.length - 1);
				perms[next + j] = perm;
			}
		}
		return perms;
	}

	/**
	 * Tests whether x is NaN.
	 */
	public static boolean isNaN(double x) {
		return Double.isNaN(x);
	}

	/**
	 * Tests whether x is zero, positive or negative.
	 */
	public static boolean isZero(double x) {
		// -0.0 counts as zero. compareAsZero relies on this, since Double.compare(0.0, -0.0) is 1.
		return Math.abs(x) == 0.0;
	}

	/**
	 * If x or y is zero, 0.0 is assumed for comparison, so -0.0 equals 0.0.
	 * Otherwise, this method behaves identical to
	 * {@link Double#compare(double, double)}.
	 */
	public static int compareAsZero(double x, double y) {
		if (isZero(x))
			x = 0.0;
		if (isZero(y))
			y = 0.0;
		return Double.compare(x, y);
	}

}
