/*
 * Tells whether a TimeSpan is a single instant or a range.
 */
package CVS.schedule;

public enum SpanType {
  MOMENT,
  PERIOD
}
