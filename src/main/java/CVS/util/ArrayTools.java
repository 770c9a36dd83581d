/*
 * Static wrappers over Apache Commons Lang ArrayUtils for cloning and reversing int arrays and
 * locating a double, giving -1 when absent.
 */
package CVS.util;

import org.apache.commons.lang3.ArrayUtils;

public class ArrayTools {

	public static int[] copyArray(int[] buf) {
		return ArrayUtils.clone(buf);
	}

	public static void reverseArray(int[] array) {
		ArrayUtils.reverse(array);
	}

	public static int indexOfValue(double[] array, double value) {
		return ArrayUtils.indexOf(array, value);
	}
	
}
