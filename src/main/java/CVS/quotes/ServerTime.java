package CVS.quotes;

import CVS.CVSApplication;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Calendar;

/**
 * Lazily created singleton that converts between server and GMT time and tracks clock skew.
 */
public class ServerTime {

    private static ServerTime instance = null;
    private long zoneOffset;
    private long lastSyncTime;
    private long lastCheckTime;

    private ServerTime() {
        lastCheckTime = 0;
        lastSyncTime = 0;
        CalendarClock localCalendarClock = CalendarClock.getServerCalendar();
        // Stored negated; the conversions add it to GMT millis before looking up the server
        // calendar offset.
        zoneOffset = -CalendarClock.getServerOffset();
        CalendarClock.setServerCalendar(localCalendarClock);
    }

    public static ServerTime getInstance() {
        if (instance == null)
            instance = new ServerTime();
        return instance;
    }

    public long getZoneOffset() {
        return zoneOffset;
    }

    /**
     * Generates a Java Millis (GMT) time based on the server's seconds.
     *
     * @param serverSeconds server time in seconds
     * @return GMT time based on given server seconds
     */
    public long toGmtMillis(long serverSeconds) {
        // For example, 1,000 server seconds is 1,000,000 ms, less the rounded server zone and DST
        // offset at that time.
        long millis = serverSeconds * 1000;
        // return the gmt time
        return millis + -getLocalOffset(millis + zoneOffset);
    }

    /**
     * Generates a Java Millis (GMT) time based on the server's seconds and sub-seconds.
     *
     * @param serverSeconds server time in seconds
     * @return GMT time based on given server time
     */
    public long toGmtMillisWithSub(long serverSeconds, int serverSubSeconds) {
        // Sub-seconds are added as milliseconds; 5 s with 250 gives 5,250 ms before the offset is
        // removed.
        long millis = (serverSeconds * 1000) + serverSubSeconds;
        // return the gmt time
        return millis + -getLocalOffset(millis + zoneOffset);
    }

    /**
     * Converts the gmt time in millis into the correspondent server time in seconds
     *
     * @param gmtMillis GMT time in millis
     * @return the server time in seconds
     */
    public long toServerSeconds(long gmtMillis) {
        // Adds the offset back and truncates to whole seconds; with a one-hour offset, 7,200,500
        // gives (7,200,500 + 3,600,000) / 1000 = 10,800.
        return (gmtMillis - -getLocalOffset(gmtMillis)) / 1000;
    }

    /* Returns the server calendar's zone and DST offset at the given time, rounded to half an hour */
    private long getLocalOffset(long gmtFormat) {
        long localToGMTOffset = 0;
        CalendarClock cal = CalendarClock.getServerCalendar();
        try {
            cal.setTimeInMillis(gmtFormat);
            int dst = cal.getField(Calendar.DST_OFFSET);
            int zoneOffset = cal.getField(Calendar.ZONE_OFFSET);
            localToGMTOffset = zoneOffset + dst;
        } catch (Throwable err) {
            ErrorReporter.report(err, getClass(), "ServerAPI tools: getLocalToGMTOffset for " + gmtFormat);
        }
        // The calendar is handed back even after an error, which leaves the offset at 0.
        CalendarClock.setServerCalendar(cal);
        // Rounded to the nearest 30 minutes; 3,599,000 ms becomes 3,600,000, and 19,800,000 (5h30)
        // stays.
        long resultedTime = Math.round((double) localToGMTOffset / (30 * 60 * 1000)) * 30 * 60 * 1000;
        return resultedTime;
    }

    public long getLastSyncTime() {
        return lastSyncTime;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    /**
     * Zero until setClockSkew is called, so server time equals local time until then.
     */
    private long clockSkew = 0;

    /**
     * Returns a best guess at what the current server time is. This is computed as
     * {@code System.currentTimeMillis() + clockSkew}.
     */
    public long currentServerTime() {
        return System.currentTimeMillis() + clockSkew;
    }


    /**
     * Convert local time into server time. This computed as
     * {@code localTime + clockSkew}
     *
     * @param localTime local system time
     */
    public long toServerTime(long localTime) {
        return localTime + clockSkew;

    }

    /**
     * Stores the client clock skew based on a server timestamp.
     * The skew is computed as {@code (serverTime - System.currentTimeMillis())}.
     *
     * @param serverTime server timestamp in millis
     */
    void setClockSkew(long serverTime) {
        // With server time 10,500 and local time 10,000 the skew is 500, later added to local
        // times.
        clockSkew = serverTime - System.currentTimeMillis();
    }

    /**
     * Loads settings for the specified file from the cache or the local settings folder.
     *
     * @param fileName file name to load settings from
     * @return loaded settings if available, null otherwise
     */
    public XmlNode loadSettings(String fileName) {
        ServerAPI api = ServerAPI.getInstance();
        // attempt to load settings from cached requests
        XmlNode settings = api.getCachedSetting(fileName);
        if (settings != null)
            return settings;
        else {
            // attempt to load settings saved locally, otherwise from the settings folder
            XmlFile file = new XmlFile(CVSApplication.getWorkingFolder() + "settings"
                    + XmlFile.SEPARATOR + "saved" + XmlFile.SEPARATOR + fileName);
            settings = file.load();
            if (settings != null) {
                api.sendCachedRequest(fileName, settings);
                return settings;
            } else {
                file = new XmlFile(CVSApplication.getWorkingFolder() + "settings"
                        + XmlFile.SEPARATOR + fileName);
                settings = file.load();
                if (settings != null) {
                    api.sendCachedRequest(fileName, settings);
                    return settings;
                } else
                    return null;
            }
        }
    }
}
