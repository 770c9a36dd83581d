/*
 * Holds a start and end time of day and labels the span a MOMENT when they are equal, or a PERIOD
 * otherwise. Equality uses equals, not compareTo.
 */
package CVS.schedule;

import CVS.util.StringBuilderPool;

public class TimeSpan {
  private TimeOfDay start, end;
  private SpanType kind;

  public TimeSpan(TimeOfDay start) {
    this.start = start; this.end=start; kind=SpanType.MOMENT;
  }

  public TimeSpan(TimeOfDay start, TimeOfDay end) {
    // A missing end is filled from start, and a missing start from end. When both are null, kind
    // stays null.
    if (start == null) { start = end; }
    if (end == null) { end = start; }
    if (start == null) { kind = null; } else {
      if (start.equals(end)) {
        kind = SpanType.MOMENT;
      } else {
        kind = SpanType.PERIOD;
      }
    }
    this.start = start; this.end = end;
  }

  public SpanType getKind() {
    return kind;
  }

  public TimeOfDay getStart() {
    return start;
  }

  /**
   * Returns the same value as getStart.
   */
  public TimeOfDay getFirst(){
    return start;
  }

  public TimeOfDay getEnd() {
    return end;
  }

  /**
   * A MOMENT prints only its start; any other span prints as "[start - end]".
   */
  public String toString() {
    if (kind == SpanType.MOMENT) {
      return  start.toString();
    }
    StringBuilder builder;

    builder = StringBuilderPool.borrow();
    builder.append("[");
    builder.append(start);
    builder.append(" - ");
    builder.append(end);
    builder.append("]");
    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }


}
