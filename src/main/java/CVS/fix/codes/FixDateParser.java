package CVS.fix.codes;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;

/**
 * Formats and parses the FIX date fields in UTC: UTCTimestamp with or without milliseconds
 * (yyyyMMdd-HH:mm:ss[.SSS]) and LocalMktDate (yyyyMMdd).
 */
public class FixDateParser {

    /**
     * UTCTimestamp with milliseconds, the form written into outgoing messages.
     */
    public static final SynchronizedDateFormat formatter = create("yyyyMMdd-HH:mm:ss.SSS");

    private static final SynchronizedDateFormat timestamp = create("yyyyMMdd-HH:mm:ss");
    private static final SynchronizedDateFormat date = create("yyyyMMdd");

    /**
     * Parsers of a date or time field; each takes any of the three forms.
     */
    public static final Parser DateTimeParser = new Parser();
    public static final Parser DateParser = new Parser();

    private static SynchronizedDateFormat create(String pattern) {
        SynchronizedDateFormat format = new SynchronizedDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        format.setLenient(false);
        return format;
    }

    /**
     * The form is told by the length: 8 characters are a date, a '.' after the seconds adds
     * milliseconds.
     */
    public static Date parse(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no FIX date", 0);
        }
        String value = text.trim();
        if (value.length() <= 8) {
            return date.parse(value);
        }
        if (value.length() > 17 && value.charAt(17) == '.') {
            return formatter.parse(value);
        }
        return timestamp.parse(value);
    }

    public static class Parser {
        public Date parse(String text) throws ParseException {
            return FixDateParser.parse(text);
        }
    }
}
