/*
 * Holds one mutable time value that starts at 0; the constructor only rejects a null host and
 * keeps no reference to it.
 */
package CVS.chart;

import java.util.Objects;

/**
 * A simple time holder
 * 
 */
class TimeHolder {

  private long time;
  {
    time = 0;
  }

  TimeHolder(SeriesBuffer host) {
    Objects.requireNonNull(host);
  }
  
  final long getTime() {
    return time;
  }

  final void setTime(long time) {
    this.time = time;
  }
}
