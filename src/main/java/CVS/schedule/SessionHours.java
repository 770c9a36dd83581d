/*
 * Describes a session as open and close times of day, with ordered breaks, an optional settlement
 * span and an optional date, and finds what two sessions share. To intersect, each session is cut
 * at its breaks into segments (collectSegments), a segment crossing midnight is split so the list
 * runs from 00:00:00 (rotateAroundMidnight), and the two lists are merged pairwise
 * (intersectSegments). When both sessions run overnight, clipToWindow puts the result back in
 * order from the later open, and buildSession turns the segments into open, breaks and close
 * again. Settlement spans and dates are intersected separately.
 */
package CVS.schedule;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;

public class SessionHours {
  /**
   * Optional; an intersection keeps it only when both sessions have a date and the two compare
   * equal.
   */
  private TimeOfDay date;
  private TimeOfDay open;
  private TimeOfDay close;
  /**
   * Always an array, possibly empty, holding the breaks in the order they were given.
   */
  private SuspensionPeriod[] breaks;
  private TimeSpan settlement;

  /**
   * A session with no date, breaks or settlement.
   */
  public SessionHours(TimeOfDay open, TimeOfDay close) {
    this(null, open, close, null, null, null, null);
  }

  public SessionHours(TimeOfDay date,TimeOfDay open, TimeOfDay close, TimeSpan settlement) {
    this(date, open, close, null, null, null, settlement);
  }

  public SessionHours(TimeOfDay date,
                      TimeOfDay open,
                      TimeOfDay close,
                      SuspensionPeriod break1,
                      SuspensionPeriod break2,
                      SuspensionPeriod break3,
                      TimeSpan settlement) {
    this.date = date;
    this.open = open;
    this.close = close;
    this.settlement = settlement;
    // add breaks if they exist
    int index, breakCount = 0;
    // Breaks are counted first so the array has exactly the right size and null breaks are
    // skipped. For example, with break1 null and break2 set, the array has length 1 and holds
    // break2.
    if (break1 != null) breakCount++;
    if (break2 != null) breakCount++;
    if (break3 != null) breakCount++;
    breaks = new SuspensionPeriod[breakCount];
    index = 0;
    if (break1 != null) {
      breaks[index++] = break1;
    }
    if (break2 != null) {
      breaks[index++] = break2;
    }
    if (break3 != null) {
      breaks[index++] = break3;
    }
  }

  public SessionHours(TimeOfDay date, TimeOfDay open, TimeOfDay close,
                      ObjectListView breakList,
                      TimeSpan settlement) {
    this.date = date;
    this.open = open;
    this.close = close;
    this.settlement = settlement;
    // Elements are copied into this session's own array, so later changes to the list do not reach
    // it; an element that is not a SuspensionPeriod causes a ClassCastException.
    this.breaks = new SuspensionPeriod[breakList.size()];
    for (int i = 0; i < breakList.size(); i++) {
      this.breaks[i] = (SuspensionPeriod)breakList.get(i);
    }
  }

  /**
   * True when open compares after close, as in a session from 22:00 to 06:00.
   */
  public boolean isOvernight() {
    return open.compareTo(close) > 0;
  }

  public TimeOfDay getDate() {
    return date;
  }

  public TimeOfDay getOpen() {
    return open;
  }

  public TimeOfDay getClose() {
    return close;
  }

  public int breakCount() {
    return breaks.length;
  }

  /**
   * An index out of range returns null instead of throwing.
   */
  public SuspensionPeriod getBreak(int index) {
    if (index < 0) {
      return null;
    }
    if (index >= breaks.length) {
      return null;
    }
    return breaks[index];
  }

  public TimeSpan getSettlement() {
    return settlement;
  }

  public TimeOfDay getTime(SessionEvent event) {
    switch(event) {
      case OPEN: return open;
      case CLOSE: return close;
      // Both settlement events give null when the session has no settlement.
      case SETTLEMENT_OPEN: return settlement == null ? null : settlement.getFirst();
      case SETTLEMENT_CLOSE:return settlement == null ? null : settlement.getEnd();
    }
    return null;
  }

  /**
   * Returns this when other is null or is this same object. Otherwise it returns a new session, or
   * null when no segment overlaps.
   */
  public SessionHours intersect(SessionHours other) {

    TimeOfDay    commonDate;
    SessionHours result;

    if ((other == null) || (other == this)){
      return this;
    }
    // collect the segments of the sessions into a list
    ObjectList segments = new ObjectList(breakCount() + 1);
    ObjectList otherSegments = new ObjectList(other.breakCount() + 1);
    collectSegments(this, segments);
    collectSegments(other, otherSegments);
    // After rotation each list runs in time order from midnight, which is the order the merge in
    // intersectSegments needs.
    rotateAroundMidnight(segments);
    rotateAroundMidnight(otherSegments);
    ObjectList intersections = intersectSegments(segments.getView(), otherSegments.getView());
    // Example: 22:00–06:00 and 23:00–05:00 rotate to [00:00–06:00, 22:00–23:59:59] and
    // [00:00–05:00, 23:00–23:59:59], which intersect to [00:00–05:00, 23:00–23:59:59]. Clipping to
    // the window from 23:00 to 05:00 joins these into the single segment 23:00–05:00.
    if (isOvernight() && other.isOvernight()) {
      // The later of the two opens and the earlier of the two closes mark the overnight window.
      TimeOfDay overnightOpen = open.compareTo(other.open) > 0 ? open : other.open;
      TimeOfDay overnightClose = close.compareTo(other.close) > 0 ? other.close : close;
      clipToWindow(overnightOpen, overnightClose, intersections);
    }
    segments.release();
    otherSegments.release();
    // Null when either session lacks a settlement or when the two settlements do not overlap.
    TimeSpan commonSettlement = intersectPeriod(settlement, other.settlement);
    commonDate = null;
    if ((date != null) && (other.date != null)) {
      if (date.compareTo(other.date) == 0) commonDate = date;
    }
    result = buildSession(commonDate, intersections.getView(), commonSettlement);
    intersections.release();
    return result;
  }

  /**
   * One segment gives a plain session. Several give a session from the first start to the last
   * end, with a break between each adjacent pair built from the previous segment's end and the
   * current segment's date and start. An empty list gives null.
   */
  private SessionHours buildSession(TimeOfDay commonDate,
                                    ObjectListView segments,
                                    TimeSpan commonSettlement) {
    TimeSegment    first, previous, current, last;
    SessionHours   result;
    ObjectList     breakList;

    result = null;
    if (segments.size() == 1) {
      TimeSegment segment = (TimeSegment)segments.first();
      result = new SessionHours(commonDate,
                                segment.getStart(), segment.getEnd(),
                                commonSettlement);
    }
    else if (segments.size() > 1) {
      first = (TimeSegment)segments.first();
      last = (TimeSegment)segments.last();
      breakList = new ObjectList(segments.size() - 1);
      previous = first;
      for (int i = 1; i < segments.size(); i++) {
        current = (TimeSegment)segments.get(i);
        breakList.add(new SuspensionPeriod(previous.getEnd(),
                                           current.getDate(),
                                           current.getStart()));
        previous = current;
      }
      result = new SessionHours(commonDate, first.getStart(), last.getEnd(), breakList.getView(), commonSettlement);
      breakList.release();
    }
    return result;
  }

  // keeps the segments after windowStart, then the segment joined across midnight, then those before windowEnd
  private void clipToWindow(TimeOfDay windowStart,
                            TimeOfDay windowEnd,
                            ObjectList segments) {

    ObjectList   copy;
    TimeSegment  lastSegment, firstSegment, merged, segment;

    // An empty list needs no reordering.
    if (segments.size() == 0) return;
    // A window whose start is before its end does not wrap past midnight, so the list is left as
    // it is.
    if (windowStart.compareTo(windowEnd) < 0) return;
    copy =  segments.copyRange(0, segments.size());
    segments.clear();
    lastSegment = (TimeSegment)copy.last();
    firstSegment = (TimeSegment)copy.first();
    merged = null;
    // These two ends are the halves that rotateAroundMidnight made from one overnight piece. They
    // are joined again under the last segment's date.
    if ((lastSegment.getEnd().compareToHms(23, 59, 59) == 0) && (firstSegment.getStart().compareToHms(0, 0, 0) == 0)) {
      merged = new TimeSegment(this, lastSegment.getDate(), lastSegment.getStart(), firstSegment.getEnd());
    }
    for (int i = 0; i < copy.size(); i++) {
      segment = (TimeSegment)copy.get(i);
      if (segment.getStart().compareTo(windowStart) >= 0) {
        // The half that the merged segment replaces is skipped here; the same is done for the
        // first segment in the loop below.
        if (!((merged != null) && (segment == lastSegment))) segments.add(segment);
      }
    }
    if (merged != null) {
      segments.add(merged);
    }
    for (int i = 0; i < copy.size(); i++) {
      segment = (TimeSegment)copy.get(i);
      if (segment.getEnd().compareTo(windowEnd) <= 0) {
        if (!((merged != null) && (segment == firstSegment))) segments.add(segment);
      }
    }
    copy.release();

  }

  /**
   * A two-pointer walk over two time-ordered lists. After each pair, the list whose segment ends
   * first moves on, and both move on when the ends are equal. Example: [09:00–12:00, 13:00–17:00]
   * against [10:00–16:00] gives 10:00–12:00 and then 13:00–16:00.
   */
  private ObjectList intersectSegments(ObjectListView firstSegments, ObjectListView secondSegments) {
    int          i, j, cmp;
    ObjectList   result;
    TimeSegment  segmentA, segmentB, intersection;

    result = new ObjectList();
    i = 0;
    j = 0;
    while ((i < firstSegments.size()) && (j < secondSegments.size())) {
      segmentA = (TimeSegment)firstSegments.get(i);
      segmentB = (TimeSegment)secondSegments.get(j);
      intersection = intersectSegment(segmentA, segmentB);
      if (intersection != null) {
        result.add(intersection);
      }
      cmp = segmentA.getEnd().compareTo(segmentB.getEnd());
      if (cmp == 0) {
        i++;
        j++;
      }
      else if (cmp > 0) {
        j++;
      }
      else {
        i++;
      }
    }
    return result;
  }

  private TimeSegment intersectSegment(TimeSegment first, TimeSegment second) {
    TimeOfDay  firstStart, firstEnd, secondStart, secondEnd, segmentDate, start, end;

    firstStart = first.getStart();
    firstEnd = first.getEnd();
    secondStart = second.getStart();
    secondEnd = second.getEnd();
    // Segments that only touch, where one ends exactly where the other starts, count as no
    // overlap.
    if (firstStart.compareTo(secondEnd) >= 0) {
      return null;
    }
    if (secondStart.compareTo(firstEnd) >= 0) {
      return null;
    }
    start = firstStart.compareTo(secondStart) > 0 ? firstStart : secondStart;
    end = firstEnd.compareTo(secondEnd) < 0 ? firstEnd : secondEnd;
    // The date comes from the segment whose start object was kept. When the starts tie, that is
    // the second segment unless both hold the same object.
    segmentDate = (start == firstStart ? first.getDate() : second.getDate());
    return new TimeSegment(this, segmentDate,start, end);

  }

  private TimeSpan intersectPeriod(TimeSpan first, TimeSpan second) {
    TimeOfDay   start, end;
    if ((first == null) || (second == null)) {
      return null;
    }
    // Unlike segments, spans that share a single endpoint still give a result, which starts and
    // ends at that shared time.
    if (first.getEnd().compareTo(second.getFirst()) < 0) return null;
    if (first.getFirst().compareTo(second.getEnd()) > 0) return null;
    start = (first.getFirst().compareTo(second.getFirst()) > 0 ? first.getFirst() : second.getFirst());
    end = (first.getEnd().compareTo(second.getEnd()) < 0 ? first.getEnd() : second.getEnd());
    return new TimeSpan(start, end);
  }

  /**
   * Example: a session from 22:00 to 06:00 with a break from 01:00 to 02:00 gives [22:00–01:00,
   * 02:00–06:00], which becomes [00:00–01:00, 02:00–06:00, 22:00–23:59:59].
   */
  private void rotateAroundMidnight(ObjectList segments) {

    int          index, j;
    TimeSegment  overnight, head, tail, segment;
    ObjectList   copy;

    // An empty list is left untouched, and so is a list where no segment starts after its own end.
    if (segments.size() == 0) return;
    index = -1;
    overnight = null;
    // find the first segment that starts after it ends (spans midnight) and split it into
    // a head from 00:00:00 to its end and a tail from its start to 23:59:59.
    // The list is then rebuilt as: head, the segments after it, the segments before it, tail.
    for (int k = 0; k < segments.size(); k++) {
      segment = (TimeSegment)segments.get(k);
      if (segment.getStart().compareTo(segment.getEnd()) > 0) {
        overnight = segment;
        index = k;
        break;
      }
    }
    if (overnight != null) {
      tail = new TimeSegment(this, overnight.getDate(), overnight.getStart(), new TimeOfDay(23, 59, 59));
      // The head has no date; only the tail keeps the date of the overnight segment.
      head = new TimeSegment(this, null, new TimeOfDay(0, 0, 0), overnight.getEnd());
      copy = segments.copyRange(0, segments.size());
      segments.clear();
      segments.add(head);
      j = index + 1;
      while (j < copy.size()) {
        segments.add((TimeSegment)copy.get(j));
        j += 1;
      }
      j = 0;
      while (j < index) {
        segments.add((TimeSegment)copy.get(j));
        j += 1;
      }
      segments.add(tail);
      copy.release();
    }
  }

  /**
   * The first segment runs from open to the first suspend and takes the session's date. Each later
   * segment starts at a break's resume and takes that break's preopen as its date. The last one
   * ends at close.
   */
  private void collectSegments(SessionHours other, ObjectList segments) {
    SuspensionPeriod  first, previous, current, last;

    if (other.breakCount() == 0) {
      segments.add(new TimeSegment(this, other.getDate(), other.getOpen(), other.getClose()));
    }
    else {
      first = other.getBreak(0);
      segments.add(new TimeSegment(this, other.getDate(), other.getOpen(), first.getSuspend()));
      previous = first;
      for (int i = 1; i < other.breakCount(); i++) {
        current = other.getBreak(i);
        segments.add(new TimeSegment(this, previous.getPreopen(), previous.getResume(), current.getSuspend()));
        previous = current;
      }
      last = other.getBreak(other.breakCount() - 1);
      segments.add(new TimeSegment(this, last.getPreopen(), last.getResume(), other.getClose()));

    }
  }

  /**
   * The layout is "[open - suspend  resume - close]", with two spaces between each suspend and
   * resume and one pair for each break.
   */
  public String toString() {
    StringBuilder builder;
    SuspensionPeriod breakPeriod;

    builder = StringBuilderPool.borrow();
    builder.append("[");
    builder.append(open);
    for (int i = 0; i < breaks.length; i++) {
      breakPeriod = breaks[i];
      builder.append(" - ");
      builder.append(breakPeriod.getSuspend());
      builder.append("  ");
      builder.append(breakPeriod.getResume());
    }
    builder.append(" - ");
    builder.append(close);
    builder.append("]");
    String result = builder.toString();
    StringBuilderPool.recycle(builder);
    return result;
  }

  /**
   * True if any open, close, settlement or break time has seconds set. Any Throwable thrown while
   * checking, such as a NullPointerException from a null time, is reported and the method returns
   * false.
   */
  public boolean hasSeconds() {
    try {
      if (open.hasSecondsSet() || close.hasSecondsSet()) {
        return true;
      }
      if (settlement != null) {
        if (settlement.getFirst().hasSecondsSet() || settlement.getEnd().hasSecondsSet()) {
          return true;
        }
      }
      for (SuspensionPeriod breakPeriod : breaks) {
        if (breakPeriod.getSuspend().hasSecondsSet() || breakPeriod.getResume().hasSecondsSet()) {
          return true;
        }
      }
    } catch (Throwable t) {
      ErrorReporter.report(t, getClass(), "Session Hours - Is second specified");
    }
    return false;
  }


}
