package CVS.util;

import CVS.LifecycleObject;

import java.util.Objects;

/**
 * The format is:<br>
 * [yyyy-MM-dd HH:mm:ss.SSS, Nms]<br>
 * where N is the delay between the timestamp and the formatting time.
 */
class LogTimestampFormatter extends LifecycleObject {

    // expensive to create
    private CalendarFormatter dateFormatter;

    private StringBuffer buffer;

    public LogTimestampFormatter(LogManager owner) {
        super();
        Objects.requireNonNull (owner);

        this.dateFormatter = new CalendarFormatter(owner);
        this.buffer = new StringBuffer();
    }

    @Override
    public void release() {
        if (super.isReleased2())
            return;


        dateFormatter.release();
        super.release();
    }

    /**
     * Formats the given timestamp together with its age in milliseconds.
     *
     * @return A String that represents the timestamp.
     */
    public synchronized String formatTimestamp(long timestamp) {
        // The delay is measured at formatting time. Millis of 7 are written as 007, and an entry
        // formatted 45 ms after its timestamp ends with ", 45ms]".
        long now = System.currentTimeMillis();
        long millis = timestamp%1000L;

        buffer.append('[');
        buffer.append(dateFormatter.formatDate(timestamp));
        buffer.append('.');

        if (millis < 10)
            buffer.append("00");
        else if (millis < 100)
            buffer.append("0");

        buffer.append(millis);

        buffer.append(", ");
        buffer.append(now - timestamp);
        buffer.append("ms");

        buffer.append("]");

        String dateString = buffer.toString();

        // The shared buffer is cleared after every call, which is why this method is synchronized.
        buffer.delete(0, buffer.length());
        
        return dateString;
    }

}
