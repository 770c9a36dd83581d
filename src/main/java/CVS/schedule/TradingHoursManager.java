package CVS.schedule;

import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * A class to manage a set of session schedules.
 * <p>
 * The holidays and sessions are defined using XmlNode objects.
 */
public class TradingHoursManager {

	// a table of sessions with session name as the key
    private Hashtable sessions;

    // a table of time trackers with session + timestamp as the key
    private Hashtable holders;

    // the holiday calendar shared by the sessions
    private HolidayCalendar fallback;

    /**
     * Creates a new trading hours manager instance.
     */
    public TradingHoursManager() {
        // Every schedule built here, configured or combined, gets this one calendar object, so
        // holiday changes reach all of them.
        super();
        sessions = new Hashtable();
        holders = new Hashtable();
        fallback = new HolidayCalendar();
    }

    /**
     * Loads a set of sessions and holidays from their static representation.
     * The session values are derived from the session elements and the holiday
     * values from the calendars node.
     */
    public void loadConfig(XmlNode xml, XmlNode calendars) {
        // fill up the holiday calendar
        fallback.loadHolidays(calendars);

        // fill up the data structures for sessions
        if (xml == null) {
            // Holidays are already loaded at this point, so a null session node still updates the
            // shared calendar.
            return;
        }

        // Any failure ends the loop. Sessions stored before it stay in the table.
        try {
            // With no children, no session is added and the calendar keeps the holidays loaded
            // above.
            Vector childs = xml.getChildren();
            if (childs == null) {
                return;
            }
            XmlNode child = null;
            for (int i = 0; i < childs.size(); i++) {
                child = (XmlNode) childs.elementAt(i);

                String id = child.getAttribute("id");
                // parseTime returns null for an absent attribute or a wrong colon count, so every
                // missing optional time below is simply null.
                TimeOfDay opened = parseTime(child.getAttribute("open"));
                TimeOfDay closed = parseTime(child.getAttribute("close"));
                TimeOfDay suspend1 = parseTime(child.getAttribute("suspend"));
                TimeOfDay resume1 = parseTime(child.getAttribute("resume"));
                TimeOfDay suspend2 = parseTime(child.getAttribute("suspend2"));
                TimeOfDay resume2 = parseTime(child.getAttribute("resume2"));
                TimeOfDay suspend3 = parseTime(child.getAttribute("suspend3"));
                TimeOfDay resume3 = parseTime(child.getAttribute("resume3"));
                TimeOfDay preopen = parseTime(child.getAttribute("preopen"));
                TimeOfDay resume_preopen = parseTime(child.getAttribute("respreopen"));
                TimeOfDay resume_preopen2 = parseTime(child.getAttribute("respreopen2"));
                TimeOfDay resume_preopen3 = parseTime(child.getAttribute("respreopen3"));

                // Open and close are the only required times. An entry without either is skipped
                // silently.
                if (opened == null || closed == null) {
                    // these are the minimum set of values that are needed
                    // to create the session schedule object
                    continue;
                }

                // parse the valid settlement price time
                TimeOfDay settle1 = null, settle2 = null;
                String settlement = child.getAttribute("settlement");
                if (settlement != null) {
                    // "9:00-9:30" has its dash at 4 and gives a start and an end. "9:00" has none
                    // (-1) and gives a single time. A dash at 0 is not read as a range.
                    int pos = settlement.indexOf('-');

                    // in the format of 'start - end'
                    if (pos > 0) {
                        settle1 = parseTime(settlement.substring(0, pos));
                        settle2 = parseTime(settlement.substring(pos + 1));
                    }

                    // in the format of 'timestamp'
                    else {
                        settle1 = parseTime(settlement);
                    }
                }

                // compile the first suspension entry
                SuspensionPeriod suspension1 = null;
                // A suspension needs both suspend and resume times. The preopen time is optional
                // and may be passed as null.
                if (suspend1 != null && resume1 != null) {
                    suspension1 = new SuspensionPeriod(suspend1, resume_preopen, resume1);
                }

                // compile the second suspension entry
                SuspensionPeriod suspension2 = null;
                if (suspend2 != null && resume2 != null) {
                    suspension2 = new SuspensionPeriod(suspend2, resume_preopen2, resume2);
                }

                // compile the third suspension entry
                SuspensionPeriod suspension3 = null;
                if (suspend3 != null && resume3 != null) {
                    suspension3 = new SuspensionPeriod(suspend3, resume_preopen3, resume3);
                }

                // convert the settlement hours to a timespan
                TimeSpan settlement_hours = null;
                // An end time without a start time is dropped, so the span is either a start and
                // end, a start only, or absent.
                if (settle1 != null) {
                    if (settle2 != null) {
                        settlement_hours = new TimeSpan(settle1, settle2);
                    } else {
                        settlement_hours = new TimeSpan(settle1);
                    }
                }

                // create the session hours object
                SessionHours session = new SessionHours(preopen, opened, closed,
                        suspension1, suspension2, suspension3, settlement_hours);

                // parse the optional extra session hours for the weekends
                TimeOfDay weekend_opened = parseTime(child.getAttribute("wkopen"));
                // The weekend attributes mirror the weekday ones with a "wk" prefix.
                TimeOfDay weekend_closed = parseTime(child.getAttribute("wkclose"));
                TimeOfDay weekend_suspend1 = parseTime(child.getAttribute("wksuspend"));
                TimeOfDay weekend_resume1 = parseTime(child.getAttribute("wkresume"));
                TimeOfDay weekend_suspend2 = parseTime(child.getAttribute("wksuspend2"));
                TimeOfDay weekend_resume2 = parseTime(child.getAttribute("wkresume2"));
                TimeOfDay weekend_suspend3 = parseTime(child.getAttribute("wksuspend3"));
                TimeOfDay weekend_resume3 = parseTime(child.getAttribute("wkresume3"));
                TimeOfDay weekend_preopen = parseTime(child.getAttribute("wkpreopen"));
                TimeOfDay weekend_resume_preopen = parseTime(child.getAttribute("wkrespreopen"));
                TimeOfDay weekend_resume_preopen2 = parseTime(child.getAttribute("wkrespreopen2"));
                TimeOfDay weekend_resume_preopen3 = parseTime(child.getAttribute("wkrespreopen3"));

                // parse the valid settlement price time
                TimeOfDay weekend_settle1 = null, weekend_settle2 = null;
                String weekend_settlement = child.getAttribute("wksettlement");
                if (weekend_settlement != null) {
                    int pos = weekend_settlement.indexOf('-');

                    // in the format of 'start - end'
                    if (pos > 0) {
                        weekend_settle1 = parseTime(weekend_settlement.substring(0, pos));
                        weekend_settle2 = parseTime(weekend_settlement.substring(pos + 1));
                    }

                    // in the format of 'timestamp'
                    else {
                        weekend_settle1 = parseTime(weekend_settlement);
                    }
                } else {
                    // Only settlement falls back to the weekday values. Weekend preopen and
                    // suspensions never inherit from the weekday entry.
                    weekend_settle1 = settle1;
                    weekend_settle2 = settle2;
                }

                // compile the first suspension entry
                SuspensionPeriod weekend_suspension1 = null;
                if (weekend_suspend1 != null && weekend_resume1 != null) {
                    weekend_suspension1 = new SuspensionPeriod(weekend_suspend1, weekend_resume_preopen, weekend_resume1);
                }

                // compile the second suspension entry
                SuspensionPeriod weekend_suspension2 = null;
                if (weekend_suspend2 != null && weekend_resume2 != null) {
                    weekend_suspension2 = new SuspensionPeriod(weekend_suspend2, weekend_resume_preopen2, weekend_resume2);
                }

                // compile the third suspension entry
                SuspensionPeriod weekend_suspension3 = null;
                if (weekend_suspend3 != null && weekend_resume3 != null) {
                    weekend_suspension3 = new SuspensionPeriod(weekend_suspend3, weekend_resume_preopen3, weekend_resume3);
                }

                // convert the settlement price hours to a timespan
                TimeSpan weekend_settlement_hours = null;
                if (weekend_settle1 != null) {
                    if (weekend_settle2 != null) {
                        weekend_settlement_hours = new TimeSpan(weekend_settle1, weekend_settle2);
                    } else {
                        weekend_settlement_hours = new TimeSpan(weekend_settle1);
                    }
                }

                // if we need to use the trading hours from the main ones
                if (weekend_opened != null && weekend_closed == null) {
                    // "wkopen" alone reuses the weekday close. "wkclose" without "wkopen" gives no
                    // weekend hours.
                    weekend_closed = closed;
                }

                // create the session hours object
                SessionHours weekend_session = null;
                // Without weekend open and close, the schedule is built with a null secondary.
                if (weekend_opened != null && weekend_closed != null) {
                    weekend_session = new SessionHours(weekend_preopen,
                            weekend_opened, weekend_closed, weekend_suspension1,
                            weekend_suspension2, weekend_suspension3, weekend_settlement_hours);
                }

                // finally compile the session instance object and add it to
                // the list of sessions
                SessionSchedule schedule = new SessionSchedule(id, session, weekend_session, fallback);
                // A repeated id replaces the earlier schedule. Trackers already acquired keep the
                // schedule they were built with.
                sessions.put(id, schedule);
            }
        } catch (Throwable t) {
            // The error is reported and not rethrown, so the caller cannot tell a partial load
            // from a full one.
            ErrorReporter.report(t, getClass(), "init the trading hours manager");
        }
    }

    /**
     * Removes all the session and holiday information from the trading
     * hours manager instance.
     */
    public void reset() {
        // Schedules still held by trackers share the calendar cleared below, so they lose their
        // holidays as well.
        holders.clear();
        sessions.clear();
        fallback.clearHolidays();
    }

    /**
     * Parses hours, minutes and seconds from a string which is in the format
     * of "hh:mm" or "hh:mm:ss".
     */
    private TimeOfDay parseTime(String str) {
        // "9:30" has one colon and "9:30:15" has two. Anything else, including "9" or null, gives
        // null without a report.
        int counted = countChar(str, ':');
        if (counted == 1) {
            return parseHoursMinutes(str);
        }
        if (counted == 2) {
            return parseHoursMinutesSeconds(str);
        }
        return null;
    }

    /**
     * Parses hours and minutes from a string which is in the format of "hh:mm".
     */
    private TimeOfDay parseHoursMinutes(String str) {
        // An empty part counts as zero, so ":30" gives 0:30. Out-of-range values are clamped by
        // TimeOfDay, so "25:70" gives 23:59.
        try {
            if (str == null) {
                return null;
            }
            int pos = str.indexOf(':');
            String hour_str = str.substring(0, pos);
            // Only one leading zero is removed. "007" becomes "07", which parseInt still reads as
            // 7.
            if (hour_str.length() > 0 && hour_str.charAt(0) == '0') {
                hour_str = hour_str.substring(1);
            }
            int hour = hour_str.length() == 0 ? 0 : Integer.parseInt(hour_str);
            String min_str = str.substring(pos + 1);
            if (min_str.length() > 0 && min_str.charAt(0) == '0') {
                min_str = min_str.substring(1);
            }
            int min = min_str.length() == 0 ? 0 : Integer.parseInt(min_str);
            return new TimeOfDay(hour, min);
        } catch (Throwable t) {
            // Non-numeric text such as "ab:cd" is reported here and gives null, which callers
            // treat as absent.
            ErrorReporter.report(t, getClass(), "parse hours and minutes from: " + str);
        }
        return null;
    }

    /**
     * Parses hours, minutes and seconds from a string which is in the format
     * of "hh:mm:ss".
     */
    private TimeOfDay parseHoursMinutesSeconds(String str) {
        try {
            if (str == null) {
                return null;
            }
            int pos1 = str.indexOf(':');
            String hour_str = str.substring(0, pos1);
            if (hour_str.length() > 0 && hour_str.charAt(0) == '0') {
                hour_str = hour_str.substring(1);
            }
            int hour = hour_str.length() == 0 ? 0 : Integer.parseInt(hour_str);
            // This is the second colon. parseTime has already checked that exactly two exist.
            int pos2 = str.indexOf(':', pos1 + 1);
            String min_str = str.substring(pos1 + 1, pos2);
            if (min_str.length() > 0 && min_str.charAt(0) == '0') {
                min_str = min_str.substring(1);
            }
            int min = min_str.length() == 0 ? 0 : Integer.parseInt(min_str);
            String sec = str.substring(pos2 + 1);
            if (sec.length() > 0 && sec.charAt(0) == '0') {
                sec = sec.substring(1);
            }
            int sec_val = sec.length() == 0 ? 0 : Integer.parseInt(sec);
            // This constructor marks seconds as given, so "9:30:00" prints with seconds even
            // though hasSecondsSet is false.
            return new TimeOfDay(hour, min, sec_val);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "parse hours, minutes and seconds from: " + str);
        }
        return null;
    }

    /**
     * Counts the number of instances of a character in a string.
     */
    private int countChar(String str, char ch) {
        if (str == null) {
            return 0;
        }
        int counted = 0;
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) == ch) {
                counted++;
            }
        }
        return counted;
    }

    /**
     * Returns the session schedule that is associated the provided symbol
     * session name, or null if no such session schedule exists.
     */
    public SessionSchedule getSession(String id) {
        // The null check matters because a Hashtable lookup with a null key throws.
        return (id == null ? null : (SessionSchedule) sessions.get(id));
    }

    /**
     * Creates or returns an existing session schedule that combines all
     * the provided sessions into one.
     */
    public String combineSessions(HashSet targets) {
        // The result is the name of the schedule, not the schedule. Null or empty input gives
        // null.
        if (targets == null || targets.size() == 0) {
            return null;
        }
        if (targets.size() == 1) {
            // A single target is returned as is, without checking that it exists.
            return (String) targets.iterator().next();
        }
        StringBuilder buffer = new StringBuilder();
        Iterator iter = targets.iterator();
        while (iter.hasNext()) {
            if (buffer.length() > 0) {
                buffer.append('_');
            }
            // Names are joined with '_' in the set's iteration order. For {A, B} this gives "A_B"
            // or "B_A".
            buffer.append((String) iter.next());
        }
        String name = buffer.toString();

        // synchronize on the sessions table so that only one
        // session combination gets added with the given name
        // at a time
        synchronized (sessions) {
            // An existing combination is reused and not rebuilt.
            SessionSchedule session = (SessionSchedule) sessions.get(name);
            if (session == null) {
                SessionHours primary_sh = null;
                SessionHours secondary_sh = null;
                Iterator session_iter = targets.iterator();
                while (session_iter.hasNext()) {
                    String session_name = (String) session_iter.next();
                    SessionSchedule target = (SessionSchedule) sessions.get(session_name);
                    // Unknown names are skipped. If none are known, the primary stays null and
                    // nothing is stored.
                    if (target == null) {
                        continue;
                    }
                    if (primary_sh == null) {
                        primary_sh = target.getPrimary();
                    } else {
                        primary_sh = primary_sh.intersect(target.getPrimary());
                    }
                    if (secondary_sh == null) {
                        secondary_sh = target.getSecondary();
                    } else {
                        secondary_sh = secondary_sh.intersect(target.getSecondary());
                    }
                }
                if (primary_sh == null) {
                    return null;
                }
                // The combination shares the holiday calendar with the configured sessions.
                session = new SessionSchedule(name, primary_sh, secondary_sh, fallback);
                sessions.put(name, session);
            }
            return name;
        }
    }

    /**
     * Adds a new customized session schedule to the list of sessions.
     */
    public void putSession(String name, SessionHours primary, SessionHours secondary) {
        // Any schedule with the same name is replaced, including a combined one.
        SessionSchedule session = new SessionSchedule(name, primary, secondary, fallback);
        sessions.put(name, session);
    }

    /**
     * Returns a session tracker instance for the given session. The instance
     * must be released by calling the TradingHoursManager.release() method when
     * it is no longer in use.
     *
     * @param session the session schedule definition to track
     * @return a SessionTracker object that contains the calculated times
     */
    public synchronized SessionTracker acquire(SessionSchedule session, long timestamp) {
        if (session == null) {
            return null;
        }
        // Equal name and timestamp share one tracker, so each acquire must be matched by one
        // release.
        String key = sessionKey(session, timestamp);
        SessionHolder holder = (SessionHolder) holders.get(key);
        if (holder == null) {
            // The new holder starts at zero references. The retain below counts this acquire.
            holder = new SessionHolder(this, session, timestamp);
            holders.put(key, holder);
        }
        holder.retain();

        // return the times object
        return holder.getTimes();
    }

    /**
     * Releases a previously acquired SessionTracker instance
     * acquired by calling the method acquire().
     * The tracker is disposed once every acquire has been released.
     */
    public synchronized void release(SessionTracker tracker) {
        // A tracker that is already released is ignored, so a second release of it does nothing.
        if (tracker == null || tracker.isReleased2()) {
            return;
        }
        String key = sessionKey(tracker.getSession(), tracker.getAcquiredAt());
        SessionHolder holder = (SessionHolder) holders.get(key);
        if (holder == null) {
            return;
        }
        holder.unretain();
        
        // The entry is removed before dispose, so a later acquire with the same key builds a new
        // tracker.
        if (!holder.isInUse()) {
        	holders.remove(key);
        	holder.dispose();
		}
    }

    /**
     * Returns a key for the session + timestamp combination.
     */
    private String sessionKey(SessionSchedule session, long acquiredAt) {
        // For session "A" and timestamp 1000 the key is "A_1000". A null session gives "".
        StringBuilder buffer = new StringBuilder();
        if (session != null) {
            buffer.append(session.getName());
            buffer.append('_');
            buffer.append(acquiredAt);
        }
        return buffer.toString();
    }
}
