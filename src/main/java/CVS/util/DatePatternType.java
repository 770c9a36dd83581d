package CVS.util;

// convenience enumeration; cached date patterns types 
enum DatePatternType {
        DATE,
        TIME,
        TIME_AM_PM,
        MINUTE,
        MINUTE_AM_PM,
        DATE_TIME,
        DATE_TIME_AM_PM,
        /**
         * No hand-built text; formatting goes through SimpleDateFormat.
         */
        OTHER
    }
