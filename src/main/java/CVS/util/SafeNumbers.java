/*
 * Thin wrappers over commons-lang NumberUtils; parseDoubleOrZero returns 0.0 for null or
 * unparsable text.
 */
package CVS.util;

import org.apache.commons.lang3.math.NumberUtils;

public class SafeNumbers 
{
    public static double parseDoubleOrZero(String value) 
    {
        return NumberUtils.toDouble(value);
    }

    public static int maxValue(int[] values) 
    {
        return NumberUtils.max(values);
    }
}
