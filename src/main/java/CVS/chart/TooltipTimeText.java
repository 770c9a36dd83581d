/*
 * Text cell that shows a time of day. Zero shows "N/A". Any other time is first shifted by the
 * optional zone converter, then formatted as zero-padded HH:mm:ss for English or with the pattern
 * time format for other languages. The converter's label is appended when a converter is present.
 * A time equal to the last one is ignored.
 */
package CVS.chart;

import CVS.Language;
import CVS.ProductConfig;
import CVS.q.c.timezone.ZoneConverter;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.PatternDateFormat;

import java.util.Calendar;

class TooltipTimeText extends TooltipText {

    private long lastValue;

    private ZoneConverter timeAdjuster;

    public TooltipTimeText(ChartTooltip context, ZoneConverter _timeConverter) {

        super(context, "N/A");
        if (context == null) throw new NullPointerException();

        this.timeAdjuster = _timeConverter;

        // Zero matches the initial "N/A", so a first setTime(0) returns early.
        lastValue = 0;

    }

    @Override
    public void release() {
        if (isReleased2()) return;
        super.release();
    }

    public void setTime(long time) {

        if (lastValue == time) return;
        lastValue = time;

        if (time == 0) {
            setText("N/A");
            return;
        }

        // The shared server calendar is borrowed here and handed back after the fields are read.
        CalendarClock cal =
                CalendarClock.getServerCalendar();

        long adjustedTime = adjust(time);

        cal.setTimeInMillis(adjustedTime);

        int hours = cal.getField(Calendar.HOUR_OF_DAY);
        int minutes = cal.getField(Calendar.MINUTE);
        int seconds = cal.getField(Calendar.SECOND);

        CalendarClock.setServerCalendar(cal);

        String text = "";

        // Each field is padded to two digits. For example, 9:05:03 becomes "09:05:03".
        if (hours < 10) text += "0";
        text += hours; text += ":";

        if (minutes < 10) text += "0";
        text += minutes; text += ":";

        if (seconds < 10) text += "0";
        text += seconds;

        // For other languages the padded string is discarded and replaced by the pattern format of
        // the adjusted time.
        if (ProductConfig.getLanguage() != Language.LANGUAGE_EN) {
            DateTime dateTime = new DateTime(adjustedTime);
            text = PatternDateFormat.getTimeFormat().format(dateTime);
        }

        // The zone label is appended in both language cases.
        if (timeAdjuster != null) {
            text += " "; text += timeAdjuster.getLabel();
        }

        setText(text);

    }

    private long adjust(long time) {
        if (timeAdjuster != null) {
            time = timeAdjuster.convertTime(time);
        }
        return time;
    }

}
