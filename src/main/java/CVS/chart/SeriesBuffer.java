/*
 * Abstract view over a list of generated PriceBars extending forward from a source series.
 * setLimit and advance grow the list with points whose index and time step on from the last point,
 * or trim it. emit hands the source's first bar to addItem when isValid accepts its time.
 * getPendingPoints caches the slice chosen by setRange until the list changes.
 */
package CVS.chart;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.EventReporter;

import java.util.Arrays;

abstract class SeriesBuffer implements ChartView {

  private ObjectList points;
  private int windowSize = 0;
  private Object lock;
  private SeriesAccessor source;
  private int errorCount;
  private TimeHolder lastTime;
  private int rangeStart;
  private int rangeEnd;
  private ObjectListView cachedView;
  {
    // Runs before the constructor body; errorCount starts at 1, so only the first two failures in
    // advance are reported.
    lock = new Object();
    windowSize = 0;
    errorCount = 1;
    lastTime = new TimeHolder(this);
  }

  SeriesBuffer(SeriesAccessor source, int count) {
    this.source = source;
    this.windowSize = count;
    points = new ObjectList();
    // fill calls the subclass's createItem during construction, before the subclass's field
    // initializers have run.
    fill();
  }

  private void fill() {
    if (windowSize <= 0) return;
    for (int i = 0; i < windowSize; i++) {
      addPoint(createItem());
    }
  }

  abstract long computeTime(long time);

  abstract void addItem(PriceBar b);

  abstract long nextTime(long time);

  abstract PriceBar createItem();

  abstract boolean isValid(long timestamp);

  @Override
  public ObjectListView getPoints() {
    return points.getView();
  }

  @Override
  public void setRange(int startPos, int endPos) {
    rangeStart = startPos;
    rangeEnd = endPos;
    // If "window" is beyond array limits, adjust it
    if (rangeStart < 0) rangeStart = 0;
    if (rangeEnd < 0) rangeEnd = 0;
    if (rangeEnd > points.size()) rangeEnd = points.size();
    // Invalidate cached view
    cachedView = null;
  }

  @Override
  public ObjectListView getPendingPoints() {
    // The slice is built on demand and reused until a mutation or setRange clears cachedView.
    if (cachedView == null) {
      cachedView = points.slice(rangeStart, rangeEnd);
    }
    return cachedView;
  }

  final void clearPoints() {
    points.clear();
    cachedView = null;
  }

  final void ensureSize(int n, int m) {
    // Does nothing when there are fewer than n points; advance passes the new size and the number
    // of points to drop.
    if (points.size() < n) return;
    points.removeRange(n, m);
    cachedView = null;
  }

  final void addPoint(PriceBar point) {
    points.add(point);
    cachedView = null;
  }

  @Override
  public void setLimit(int len) {
    if (windowSize != len) {
      boolean append = len > windowSize;
      // With an empty source the buffer is reset instead of resized.
      if (source.size() == 0) {
        clearPoints();
        windowSize = 0;
        lastTime.setTime(0);
        return;
      }
      synchronized (lock) {
        PriceBar point = (PriceBar) source.getFirst();
        advance(len, point, point.last);
        windowSize = len;
        // The source's first bar is also emitted, but only when the list grows.
        if (append) emit((PriceBar) source.getFirst());
      }
    }
  }

  /**
   * Regenerates the generated points from the newest source bar.
   */
  @Override
  public void clear() {
    if (windowSize == 0) return;
    if (source.getFirst() == null) {
      clearPoints();
      windowSize = 0;
      lastTime.setTime(0);
      return;
    }
    emit((PriceBar) source.getFirst());
  }

  private void emit(PriceBar point) {
    synchronized (lock) {
      if (point != null) {
        long time = point.openInterest;
        if (isValid(time)) {
          addItem(point);
          lastTime.setTime(time);
        }
      }
    }
  }

  void advance(int next, PriceBar start, double last) {
    try {
      if (windowSize == next) return;
      if (next == 0) {
        clearPoints();
        windowSize = 0;
        lastTime.setTime(0);
        return;
      }
      // Example: growing from 3 to 5 points gives len 2; the seed index and time come from the
      // current last point, so the new points get index+1 and index+2, and each time is stepped by
      // nextTime, then computeTime.
      int len = Math.abs(next - windowSize); // this is a delta
      if (windowSize < next) {
        int seed = start.index;
        long time = start.openInterest;
        if (windowSize > 0) {
          seed = ((PriceBar) points.last()).index;
          time = ((PriceBar) points.last()).openInterest;
        }
        for (int i = 0; i < len; i++) {
          PriceBar point = createItem();
          point.index = seed + i + 1;
          time = computeTime(nextTime(time));
          point.openInterest = time;
          addPoint(point);
        }
      } else { // trim
        ensureSize(next, len);
      }
      windowSize = next;
    } catch (Exception e) {
      // errorCount keeps rising, so later failures are counted but not reported, and windowSize
      // keeps its old value.
      if (errorCount <= 2) {
        EventReporter.report("update with null last point" + "\n\r" + Arrays.toString(e.getStackTrace()), getClass());
      }
      errorCount += 1;
    }
  }

  int getCount() {
    return windowSize;
  }

  long getLastTime() {
    return lastTime.getTime();
  }
}
