/*
 * Quote listener that keeps a SymbolAlarmGroup's volume alarms in step with changed fields. A
 * change to "opsts" re-anchors minutely alarms. A change to "lssz" adds to a minutely alarm's
 * per-interval total before a trigger check. A change to "vl" only rechecks triggers. Every
 * element of owner.alarms is cast to VolumeAlarm. The insert, delete and replace callbacks do
 * nothing.
 */
package CVS.alarms;

import CVS.collections.ObjectListView;
import CVS.quotes.QuoteModel;
import CVS.quotes.SyntheticQuoteListener;

import java.util.Objects;

class EmailStateListener
    implements SyntheticQuoteListener {
    final SymbolAlarmGroup owner;

    EmailStateListener(SymbolAlarmGroup group) {
        Objects.requireNonNull(group);
        this.owner = group;
      }

    @Override
    public void onUnderlyingUpdated(QuoteModel quote, ObjectListView changedFields) {
        if (changedFields.indexOf("opsts") >= 0) {
            for (int i = 0; i < owner.alarms.size(); ++i) {
                VolumeAlarm alarm = (VolumeAlarm) owner.alarms.get(i);
                if (alarm.isEnabled() && alarm.isMinutely()) {
                    long timestamp;
                    // The reference time is "lsts" while the quote is trading and "stts"
                    // otherwise; the "lssz" branch makes the same choice.
                    if (quote.isTrading()) {
                        timestamp = quote.getTimestamp("lsts");
                    } else {
                        timestamp = quote.getTimestamp("stts");
                    }
                    // Only when the start time differs from that reference is it moved to the
                    // "opsts" timestamp and the interval recomputed.
                    if (alarm.getStartTime() != timestamp) {
                        alarm.setStartTime(quote.getTimestamp("opsts"));
                        alarm.updateInterval(timestamp);
                    }
                }
            }
        }

        if (changedFields.indexOf("lssz") >= 0) {
            for (int i = 0; i < owner.alarms.size(); ++i) {
                VolumeAlarm alarm = (VolumeAlarm) owner.alarms.get(i);
                if (alarm.isEnabled()) {
                    if (alarm.isMinutely()) {
                        long timestamp;
                        if (quote.isTrading()) {
                            timestamp = quote.getTimestamp("lsts");
                        } else {
                            timestamp = quote.getTimestamp("stts");
                        }
                        alarm.updateInterval(timestamp);
                        // Inside the current interval the size adds to the running total, e.g. 300
                        // plus a "lssz" of 50 gives 350. In a new interval the total restarts at
                        // 50 and the interval index moves to it.
                        if (alarm.matchesInterval(timestamp)) {
                            alarm.setRangeEnd(alarm.getRangeEnd() + quote.getRoundedLong("lssz"));
                        } else {
                            alarm.setRangeEnd(quote.getRoundedLong("lssz"));
                            alarm.setIntervalIndex(alarm.computeInterval(timestamp));
                        }
                    }
                    // Every enabled alarm, minutely or not, is checked for firing after a "lssz"
                    // change.
                    owner.fireIfTriggered(alarm);
                }
            }
        }
        if (changedFields.indexOf("vl") >= 0) {
          for(int i = 0; i < this.owner.alarms.size(); ++i) {
                VolumeAlarm alarm = (VolumeAlarm) this.owner.alarms.get(i);
                if (alarm.isEnabled()) {
                  this.owner.fireIfTriggered(alarm);
                }
            }
        }
    }

  @Override
  public void onFieldInserted(QuoteModel quote, String field, double value, long time, int index) {
  }

    @Override
    public void onFieldDeleted(QuoteModel quote, String field, double value, long time, int index) {
    }

  @Override
  public void onFieldReplaced(QuoteModel quote, String field, double oldValue, double newValue, long time, int index) {
    }
}
