package CVS.timesales;

/**
 * Receives time range changes
 *
 */
interface RangeListener {
  /**
   * Bounds are in milliseconds, as passed to the time range setters.
   */
  void onRangeChanged(long start, long end);
}
