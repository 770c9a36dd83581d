package CVS.util;

import CVS.CVSApplication;
import CVS.ProductConfig;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlAttributes;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * SimpleDateFormat - runtime caching wrapper
 */
public class PatternDateFormat {


    /**
     * Resolved once when the class loads, so a later change of the working folder is not seen
     * here.
     */
    public static final String PATTERNS_FILE = CVSApplication.getWorkingFolder() + "settings" + File.separatorChar +
                                               "localized_date_patterns.xml";

    // all available/known textual date formats for the current product language
    private static ObjectList availablePatterns = new ObjectList(5);

    // all patterns requested at runtime; each pattern gets an instance representation
    private static ObjectList patternCache = new ObjectList(5);

    // cached representation of a date format
    private DatePatternType patternType;
    /**
     * The normalized pattern and the cache key compared in cachedInstance; formatting uses
     * localPattern instead.
     */
    private String pattern;
    /**
     * The available pattern that matched best, or the normalized pattern when none matched; it
     * alone decides patternType.
     */
    private String localPattern;
    private String altPattern;
    private Locale locale;
    private SimpleDateFormat formatter;
    private SimpleDateFormat altFormatter;
    /**
     * lastText and lastSecond form a one-entry cache in format(long), read and written only under
     * the instance lock.
     */
    private String lastText;
    private long lastSecond;
    private Date date;      // reused for 'formatter'


    // normalize the passed pattern
    private static String normalizePattern(String pattern) {
        // A null pattern falls back to the default, so the cache never holds a null key.
        if(pattern == null) {
            // use a common default
            pattern = "MM/dd/yyyy hh:mm:ss";
        }
        // without an am/pm marker the 12 hour field is replaced by the 24 hour field
        if(pattern.contains("hh") && !pattern.contains("a")) {
            // Any 'a' anywhere counts as a marker and keeps hh; e.g. hh:mm:ss becomes HH:mm:ss,
            // while hh:mm a stays as is.
            pattern = pattern.replaceAll("hh", "HH");
        }
        return pattern;
    }

    // convenience method; returns a cached instance if available
    private static PatternDateFormat cachedInstance(String pattern) {
        PatternDateFormat dateFormat = null;
        // The normalized form is the key, so hh:mm:ss and HH:mm:ss share one instance.
        String normalPattern = normalizePattern(pattern);

        // check without a lock
        for(int i = 0; i < patternCache.size(); i++) {
            PatternDateFormat format = (PatternDateFormat) patternCache.get(i);
            // This scan runs without the lock, hence the null check; a miss here only leads on to
            // the locked scan.
            if(format != null && format.getPattern().equals(normalPattern)) {
                dateFormat = format;    // found, break
                break;
            }
        }
        if(dateFormat == null) {
            // The scan is repeated under the lock so that two threads that both missed do not each
            // add an instance.
            synchronized(patternCache) {
                // repeat check with a lock
                for(int i = 0; i < patternCache.size(); i++) {
                    PatternDateFormat format = (PatternDateFormat) patternCache.get(i);
                    if(format.getPattern().equals(normalPattern)) {
                        dateFormat = format;    // found, break
                        break;
                    }
                }
                if(dateFormat == null) {
                    // create a new instance
                    dateFormat = new PatternDateFormat(normalPattern);

                    // cache instance; synchronized; holds a lock(!)
                    patternCache.add(dateFormat);
                }
            }
        }
        return dateFormat;
    }

    /**
     * get a cached localized time format
     */
    public static PatternDateFormat getTimeFormat() {
        // Normalized to HH:mm:ss, since the pattern has no am/pm marker.
        return cachedInstance("hh:mm:ss");
    }

    /**
     * get a cached localized date format
     */
    public static PatternDateFormat getDateFormat() {
        return cachedInstance("MM/dd/yy");
    }

    /**
     * get a cached localized date time format
     */
    public static PatternDateFormat getDateTimeFormat() {
        // Normalized to MM/dd/yy HH:mm:ss.
        return cachedInstance("MM/dd/yy hh:mm:ss");
    }

    /**
     * get a cached representation for the product's locale
     */
    public static PatternDateFormat forPattern(String pattern) {
        return forPattern(pattern, true);
    }

    /**
     * optionally get a cached representation for the product's locale; when 'reusable' is false a new
     * instance is created
     */
    public static PatternDateFormat forPattern(String pattern, boolean reusable) {
        PatternDateFormat instance;
        if(reusable) {
            instance = cachedInstance(pattern);
        } else {
            String normalPattern = normalizePattern(pattern);
            // Not added to the cache; the caller alone holds it, so its formatters and per-second
            // text are not shared.
            instance = new PatternDateFormat(normalPattern);
        }
        return instance;
    }

    // load the textual representation of all available date formats for the product's locale
    private static ObjectListView loadAvailablePatterns() {
        // An unreadable file, a missing language node or a node without attributes leaves the list
        // empty, so the next call tries to load again.
            synchronized(availablePatterns) {
                if(availablePatterns.size() == 0) {
                    try {
                        // recognized date formats are stored locally in XML, grouped by language
                        XmlFile xmlFile = new XmlFile(PATTERNS_FILE);
                        XmlNode fileNode = xmlFile.load();
                        if(fileNode != null) {
                            // Child nodes are named after the product language's enum constant.
                            XmlNode languageNode = fileNode.getChild(ProductConfig.getLanguage().name());
                            if(languageNode != null) {
                                XmlAttributes attributes = languageNode.getAttributes();
                                synchronized(attributes) {
                                    for(int i = 0; i < attributes.size(); i++) {
                                        // each attribute name holds a pattern
                                        String pattern = DoubleStrings.unescapeUnicode(attributes.getAttribute(i).getName());
                                        // Only attribute names are used, in attribute order; that
                                        // order decides ties in matchPattern.
                                        availablePatterns.add(pattern);
                                    }
                                }
                            }
                        }
                    } catch(Throwable t) {
                        ErrorReporter.report(t, PatternDateFormat.class, "Date Format - determine the available patterns");
                    }
                }
            }
        // A view over the shared list, which clearCaches empties in place.
        return availablePatterns.getView();
    }

    /**
     * clear caches
     */
    public static void clearCaches() {
        // Instances already returned are not affected; later requests build new ones and reload
        // the patterns.
        availablePatterns.clear();
        patternCache.clear();
    }

    // local constructor; creates a cached representation
    private PatternDateFormat(String pattern) {
        try {
            this.pattern = pattern;
            this.date = new Date();
            // Taken once; a change of product language reaches new instances only after
            // clearCaches.
            this.locale = ProductConfig.getLanguage().getLocale();
            formatter = new SimpleDateFormat(pattern, locale);

            // determine the locale-specific type of date format
            localPattern = localizePattern(pattern);
            // null when the list is empty or no available pattern scored above zero.
            if(localPattern == null) {
                // if no local pattern was found, use the original as fallback
                localPattern = pattern;
            }

            // pre-determine cached date representation strategy
            if(localPattern.equals("HH:mm:ss")) {
                patternType = DatePatternType.TIME;
            } else if(localPattern.equals("hh:mm:ss a")) {
                patternType = DatePatternType.TIME_AM_PM;
            } else if(localPattern.equals("HH:mm")) {
                patternType = DatePatternType.MINUTE;
            } else if(localPattern.equals("hh:mm a")) {
                patternType = DatePatternType.MINUTE_AM_PM;
            } else if(localPattern.equals("MM/dd/yy")) {
                patternType = DatePatternType.DATE;
            } else if(localPattern.equals("MM/dd/yy HH:mm:ss")) {
                patternType = DatePatternType.DATE_TIME;
            } else if(localPattern.equals("MM/dd/yy hh:mm:ss a")) {
                patternType = DatePatternType.DATE_TIME_AM_PM;
            } else {
                patternType = DatePatternType.OTHER;
            }
            // change the formatter pattern to the locale-specific text
            formatter.applyPattern(localPattern);

            // NB: some parse methods may be lenient with patterns for AM/PM
            // since this may not be known by the user, the following fallback
            // parser allows for validations of the input
            altPattern = alternativePattern(localPattern);
            // e.g. hh:mm:ss a gives a fallback of HH:mm:ss, and HH:mm:ss gives hh:mm:ss a, so
            // input with or without an AM/PM marker can be parsed.
            altFormatter = new SimpleDateFormat(altPattern, locale);

        } catch(Throwable t) {
            // Failures are reported, not thrown, so the factory methods return an instance in any
            // case.
            ErrorReporter.report(t, getClass(), "Date Format - init for: " + pattern);
        }
    }

    // determine if a letter should be appended to a pattern for the purpose of comparing text for similarity
    private boolean isPatternLetter(char letter) {
        // Letters that pass this test form runs; any other character ends a run in
        // splitLetterRuns.
        boolean isPatternLetter = false;
        if((letter >= 'a' && letter <= 'z'))
            isPatternLetter = true;
        else if((letter >= 'A' && letter <= 'Z'))
            isPatternLetter = true;
        return isPatternLetter;
    }

    // split consecutive runs of letters into pieces placed in a container;
    // every other character ends the current run
    private ObjectList splitLetterRuns(String pattern) {
        // e.g. HH:mm:ss gives HH, mm, ss; the last run is added only when the pattern ends in a
        // letter.
        ObjectList runs = new ObjectList(4);
        StringBuffer run = new StringBuffer();
        for(int i = 0; i < pattern.length(); i++) {
            char letter = pattern.charAt(i);
            if(isPatternLetter(letter)) {
                run.append(letter);
                if(i == pattern.length() - 1) {
                    // append right there for the last character
                    runs.add(run.toString());
                }
                continue;
            } else {
                // dump last collection of letters
                runs.add(run.toString());
                run.delete(0, run.length());
            }
        }
        return runs;
    }

    // determine which of the available patterns matches the text most
    private String matchPattern(ObjectListView availablePatterns, String text) {
        String matches = null;  // the match
        try {
            // Starts at 0, so only a candidate with a positive weight can match; equal weights
            // keep the earlier candidate, and null is returned when none qualifies.
            int value = 0;
            for(int i = 0; i < availablePatterns.size(); i++) {

                // letter runs of the pattern found in the text count +1, missing ones -1 (weight 2);
                // patterns without any of . : / - get a bonus (weight 3)
                int letterScore = 0;
                int bonus = 0;

                // get the candidate pattern letter set
                String pattern = (String) availablePatterns.get(i);
                ObjectList letters = splitLetterRuns(pattern);
                for(int j = 0; j < letters.size(); j++) {
                    String pat = (String) letters.get(j);
                    // Compared case-insensitively, so HH and hh count alike. e.g. text HH:mm:ss
                    // against candidate HH:mm:ss: 3 runs found, score 3, no bonus, weight 6.
                    if(text.toLowerCase().contains(pat.toLowerCase())) {
                        letterScore++;
                    } else {
                        letterScore--;
                    }
                }
                if(!pattern.contains(".") && !pattern.contains(":") && !pattern.contains("/") && !pattern.contains("-")){
                    bonus++;      // positive weight
                }

                // weighted score of the candidate
                int weight = (letterScore * 2) + (bonus * 3);

                if(weight > value) {
                    // get & save the candidate
                    matches = pattern;
                    value = weight;
                }
                letters.release();
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Data Format - filter patterns for: " + text);
        }
        return matches;
    }

    // provide a local pattern for the passed text based on naive string comparison
    private String localizePattern(String pattern) {
        String localPattern = null;
        try {
            ObjectListView availablePatterns = loadAvailablePatterns();

            // examine the text for patterns to suggest the best available representation
            boolean containsTimeMarkers = pattern.contains(":");
            boolean containsDateMarkers = pattern.contains("/") || pattern.contains("-") || pattern.contains(".");

            // e.g. MM/dd/yy HH:mm:ss is split into MM/dd/yy and HH:mm:ss; both halves must match
            // or the result is null. Without a space, substring(0, -1) throws, the error is
            // reported and null returned.
            if(containsDateMarkers && containsTimeMarkers) {
                // the date and time parts are split at the first space and matched separately
                int separator = pattern.indexOf(" ");
                String dateTxt = pattern.substring(0, separator);
                String timeTxt = pattern.substring(separator + 1, pattern.length());
                String datePat = matchPattern(availablePatterns, dateTxt);
                String timePat = matchPattern(availablePatterns, timeTxt);
                if(datePat != null && timePat != null) {
                    localPattern = datePat + " " + timePat;
                }
            } else {
                // only the date or time component can be effectively used for pattern matching
                localPattern = matchPattern(availablePatterns, pattern);
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Data Format - determine local format for: " + pattern);
        }
        return localPattern;
    }

    // get the alternative time pattern
    private String alternativePattern(String pattern) {
        // Starts as the input, so a pattern with none of " a", ":ss" or ":mm" comes back
        // unchanged, e.g. MM/dd/yy.
        String fallbackPattern = pattern;
        try {
            String amPmStr = " a";
            int amPmNdx = pattern.indexOf(amPmStr);
            // The marker must follow some text; removing it also turns hh into HH, e.g. hh:mm:ss a
            // gives HH:mm:ss.
            if(amPmNdx > 0) {
                // remove it from the fallback pattern
                fallbackPattern = pattern.substring(0, amPmNdx) + pattern.substring(amPmNdx + amPmStr.length());

                // normalize hour representation
                fallbackPattern = fallbackPattern.replaceAll("hh", "HH");
            } else {
                // add the AM/PM marker (see note at comment at caller)
                int sndx = fallbackPattern.indexOf(":ss");
                // e.g. HH:mm:ss becomes HH:mm:ss a, then hh:mm:ss a; MM/dd/yy HH:mm:ss becomes
                // MM/dd/yy hh:mm:ss a.
                if(sndx > 0) {
                    sndx += 3;  // append between ss and the others
                    fallbackPattern = pattern.substring(0, sndx) + amPmStr + pattern.substring(sndx);
                } else {
                    // Without seconds the marker follows the minutes: HH:mm gives hh:mm a.
                    sndx = fallbackPattern.indexOf(":mm");
                    if(sndx > 0) {
                        sndx += 3;  // append between mm and the others
                        fallbackPattern = pattern.substring(0, sndx) + amPmStr + pattern.substring(sndx);
                    }
                }
                // normalize hour representation
                fallbackPattern = fallbackPattern.replaceAll("HH", "hh");
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Data Format - determine alternative format for: " + pattern);
        }
        return fallbackPattern;
    }

    /**
     * same as {@link SimpleDateFormat#parse(String)} with fallback to secondary format
     * @return the DateTime resulting from the parsed string or a null value
     * if input string could not be used to create a DateTime object
     */
    public synchronized DateTime parse(String dateStr) {
        // Synchronized because both SimpleDateFormat instances keep internal state and are not
        // thread-safe.
        DateTime dateTime = null;
        try {
            // A failure of the primary parse, a null argument included, is silent; only a failure
            // of the fallback is reported.
            Date date = formatter.parse(dateStr);
            dateTime = (date != null) ? new DateTime(date.getTime()) : null;
        } catch(Throwable t2) {
            dateTime = null;
        }
        if(dateTime == null) {
            // try with the fallback pattern
            try {
                // Also reached when the primary parse returns null without throwing.
                Date date = altFormatter.parse(dateStr);
                dateTime = (date != null) ? new DateTime(date.getTime()) : null;
            } catch(Throwable t) {
                ErrorReporter.report(t, getClass(), "Data Format - could not parse string: " + dateStr);
                dateTime = null;
            }
        }
        return dateTime;
    }

    /**
     * same as {@link SimpleDateFormat#parse(String)}; throws a ParseException on failure
     * @return the DateTime resulting from the parsed string; throws a ParseException if string could not parsed
     */
    public synchronized DateTime parseStrict(String dateStr) throws ParseException {
        // No fallback here: the ParseException for the local pattern reaches the caller.
        Date date = formatter.parse(dateStr);
        return new DateTime(date.getTime());
    }

    /** formats the passed epoch using the pattern of this instance */
    public String format(DateTime epoch) {
        // A null epoch gives null, not an exception.
        return (epoch == null) ? null : format(epoch.getMillis());
    }

    /** formats the passed epoch using the pattern of this instance */
    public synchronized String format(long epoch) {

        // OTHER formats through SimpleDateFormat on the shared date and skips the per-second cache
        // below.
        if(patternType == DatePatternType.OTHER) {
            // no optimization was determined on construction; use the default formatting
            // synchronized to ensure the use of consistent 'date' state
            date.setTime(epoch);
            return formatter.format(date);
        }

        // optimization: time info rounded to the second
        long second = epoch / 1000L;
        if(lastSecond == second) {
            return lastText;        // same time, use the same string representation
        } else {
            lastSecond = second;    // cache
        }

        // get a calendar instance & create the alternative representation
        CalendarClock clock = CalendarClock.getServerCalendar();
        lastText = buildText(epoch, patternType, clock);
        CalendarClock.setServerCalendar(clock);
        return lastText;
    }

    // build a text representation of the date with extra optimizations for common patterns and low overhead
    private String buildText(long epoch, DatePatternType patternType, CalendarClock clock) {
        int hours;
        int minutes;
        int seconds;
        int date;
        int year;
        int month;

        // On a failure the error is reported and the text built so far is returned.
        StringBuilder buffer = StringBuilderPool.borrow();
        try {
            clock.setTimeInMillis(epoch);

            // date info
            if(patternType == DatePatternType.DATE_TIME_AM_PM || patternType == DatePatternType.DATE
                    || patternType == DatePatternType.DATE_TIME) {
                date = clock.getField(Calendar.DATE);        // 1 - 31
                month = clock.getField(Calendar.MONTH) + 1;  // 0 - 11 => adjust
                // e.g. year 2005 gives 5, written as 05.
                year = clock.getField(Calendar.YEAR) % 100;  // two digit year (yy)
                if(month < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(month);

                buffer.append('/');

                if(date < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(date);

                buffer.append('/');

                if(year < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(year);
            }

            if(patternType == DatePatternType.DATE_TIME_AM_PM || patternType == DatePatternType.DATE_TIME) {
                buffer.append(' ');
            }

            // time info
            if(patternType == DatePatternType.DATE_TIME_AM_PM || patternType == DatePatternType.TIME || patternType ==
                    DatePatternType.DATE_TIME || patternType == DatePatternType.TIME_AM_PM) {
                if(patternType == DatePatternType.DATE_TIME_AM_PM || patternType == DatePatternType.TIME_AM_PM){
                    // Calendar.HOUR is 0 at noon and midnight; both are shown as 12, e.g. 12:30 PM gives
                    // 12:30:00 PM.
                    hours = clock.getField(Calendar.HOUR);      // 0 - 11
                    if(hours == 0) {
                        hours = 12;                             // 1 - 12
                    }
                }else {
                    hours = clock.getField(Calendar.HOUR_OF_DAY);      // 0 - 23
                    if(hours == 12 && clock.getField(Calendar.AM_PM) == Calendar.AM) {
                        hours = 0;
                    }
                }
                minutes = clock.getField(Calendar.MINUTE);
                seconds = clock.getField(Calendar.SECOND);

                if(hours < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(hours);

                buffer.append(':');

                if(minutes < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(minutes);

                buffer.append(':');

                if(seconds < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(seconds);
            }

            if(patternType == DatePatternType.MINUTE || patternType == DatePatternType.MINUTE_AM_PM) {
                if(patternType == DatePatternType.MINUTE_AM_PM){
                    hours = clock.getField(Calendar.HOUR);      // 0 - 11
                    if(hours == 0) {
                        hours = 12;                             // 1 - 12
                    }
                }else {
                    hours = clock.getField(Calendar.HOUR_OF_DAY);      // 0 - 23
                    if(hours == 12 && clock.getField(Calendar.AM_PM) == Calendar.AM) {
                        hours = 0;
                    }
                }
                minutes = clock.getField(Calendar.MINUTE);

                if(hours < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(hours);
                buffer.append(':');
                if(minutes < 10) {
                    buffer.append('0');     // 0x
                }
                buffer.append(minutes);
            }

            // AM/PM part
            if(patternType == DatePatternType.DATE_TIME_AM_PM || patternType == DatePatternType.TIME_AM_PM || patternType == DatePatternType.MINUTE_AM_PM) {
                // The marker is fixed English text, not taken from the locale.
                buffer.append(clock.getField(Calendar.AM_PM) == Calendar.AM ? " AM" : " PM");
            }
        } catch(Throwable t) {
            ErrorReporter.report(t, getClass(), "Date Format - create representation for: " + patternType);
        }

        // transform to string before releasing the string builder
        String text = buffer.toString();
        StringBuilderPool.recycle(buffer);

        return text;
    }

    /**
     * The normalized pattern, used as the cache key.
     */
    public String getPattern() {
        return pattern;
    }
    
    /**
     * Equals getPattern when no available pattern matched.
     */
    public String getLocalPattern() {
    	return localPattern ;
    }
}
