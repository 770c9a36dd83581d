package CVS.indicators2;

/**
 * Helper to scale a period count to the number of cycles to request.
 */
class Periods {
    /**
     * Scale a period count by 10.
     *
     * @param i
     *            The current scalar.
     * @return The scalar multiplied by 10.
     * @see #scale(double)
     */
    public static int scale(int i) {
        // For example, 14 periods gives 140 cycles.
        return i * 10;
    }

    /**
     * Scale a period count by 10 and truncate the result.
     *
     * @param i
     *            The current scalar.
     * @return The scalar multiplied by 10.
     * @see #scale(int)
     */
    public static int scale(double i) {
        // The cast truncates toward zero, so 2.57 gives 25.
        return (int) (i * 10);
    }
}
