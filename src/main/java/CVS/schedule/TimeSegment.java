/*
 * Holds one unbroken part of a session as a date, a start and an end. SessionHours builds these
 * while it intersects two sessions.
 */
package CVS.schedule;

import java.util.Objects;

class TimeSegment {
  TimeOfDay date,start,end;
  public TimeSegment(SessionHours sessionHours, TimeOfDay date, TimeOfDay start, TimeOfDay end) {
    // The owning session is only checked for null; it is not kept.
    Objects.requireNonNull(sessionHours);
    this.date = date;
    this.start=start;
    this.end=end;
  }
  public TimeOfDay getDate() {
    return date;
  }
  public TimeOfDay getStart() {
    return start;
  }
  public TimeOfDay getEnd() {
    return end;
  }
  public String toString() {
    return start + " <-> " + end;
  }
}
