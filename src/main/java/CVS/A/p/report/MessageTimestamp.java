/*
 * Parses a timestamp message line into epoch milliseconds and marks it with version '#' and no
 * subtype. Any parse failure is printed to stderr and yields null.
 */
package CVS.A.p.report;

import java.text.SimpleDateFormat;

public class MessageTimestamp extends Observation {

    /**
     * All calls share one formatter. SimpleDateFormat keeps mutable state, so every use is wrapped
     * in a synchronized block.
     */
    private static SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private long timestamp = 0;

    public MessageTimestamp() {
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public static MessageTimestamp Parse(String s) {
        MessageTimestamp message = new MessageTimestamp();

        message.version = '#';
        message.subtype = '\0';

        try {
            synchronized(timestampFormat) {
                // Skips the first two characters and reads the next 14 as yyyyMMddHHmmss in the
                // default time zone. A shorter string throws and ends in null.
                message.timestamp = timestampFormat.parse(s.substring(2,16)).getTime();
            }
        }
        catch (Exception e) {
            message = null;
            System.err.println("MessageTimestamp.Parse("+s+"): "+e);
        }

        return message;
    }
}
