/*
 * Static bit-mask helpers for long values. hasFlags needs every tested bit to be set, so an empty
 * mask always passes.
 */
package CVS.util;

public class BitFlags {

    public static long clearFlags(long flags, long flagsToClear) {
        return flags & (~flagsToClear);
    }

    public static boolean hasFlags(long flags, long flagsToTest) {
        return (flags & flagsToTest) == flagsToTest;
    }
}
