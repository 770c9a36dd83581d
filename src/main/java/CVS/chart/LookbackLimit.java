/*
 * Describes how far back chart history reaches and orders two limits by reach. A limit is an
 * absolute timestamp (type 0), a number of days (1), a number of years (2) or a bar count (3).
 * compare puts the limit reaching further back first, and limits of different types are compared
 * through daysBack, which reads the current clock.
 */
package CVS.chart;

import CVS.util.CalendarClock;

import java.util.Calendar;

public class LookbackLimit {
    private byte type;
    private int count;
    private long timestamp;

    /**
     * This form leaves timestamp 0; the timestamp form sets type 0 and leaves count 0.
     */
    public LookbackLimit(byte type, int count) {
        this.type= type;
        this.count = count;
    }

    public LookbackLimit(long timestamp) {
        this.type = 0;
        this.timestamp= timestamp;
    }

    public byte getType()
    {
        return type;
    }

    public int getCount()
    {
        return count;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public static int compare(LookbackLimit limit1, LookbackLimit limit2)
    {
        // Identical references compare equal, and null sorts before any limit.
        if (limit1 == limit2)
            return 0;
        else if (limit1 == null)
            return -1;
        else if (limit2 == null)
            return 1;

        if (limit1.getType() == limit2.getType())
        {
            if (limit1.getType() == 0)
            {
                // For timestamps the earlier one reaches further and sorts first; for counts the
                // larger count sorts first.
                long timestamp1 = limit1.getTimestamp();
                long timestamp2 = limit2.getTimestamp();
                if (timestamp1 < timestamp2)
                    return -1;
                else if (timestamp1 > timestamp2)
                    return 1;
                else
                    return 0;
            }
            else
            {
                if (limit1.getCount() > limit2.getCount())
                    return -1;
                else if (limit1.getCount() < limit2.getCount())
                    return 1;
                else
                    return 0;
            }
        }
        else
        {
            // Across types the day spans decide. A bar limit counts as 1 day, so a 5-day limit
            // sorts ahead of any bar limit.
            int daysBack1 = daysBack(limit1);
            int daysBack2 = daysBack(limit2);
            if (daysBack1 > daysBack2)
                return -1;
            else if (daysBack1 < daysBack2)
                return 1;
            else
                return 0;
        }

    }

    public static String typeName(byte type)
    {
        String str;
        switch (type)
        {
            case 1:
                str = "day";
                break;
            case 3:
                str = "bars";
                break;
            case 2:
                str = "year";
                break;
            case 0:
                str = "timestamp";
                break;
            default:
                str = "no limit";
                break;
        }

        return str;
    }

    public static byte typeFromName(String name)
    {
        byte type;

        // Null and unrecognised names, including "no limit", give type 0.
        if (name == null)
            type = 0;
        else if (name.equals("day"))
            type = 1;
        else if (name.equals("year"))
            type = 2;
        else if (name.equals("bars"))
            type = 3;
        else
            type = 0;

        return type;
    }

    public static int daysBack(LookbackLimit limit)
    {
        if (limit == null)
            return 0;

        int daysBack = 0;

        if (limit.getType() == 0)
        {
            // Timestamp limits count whole days up to now, rounded up: 1 ms back gives 1, exactly
            // 86400000 ms gives 1, and one more ms gives 2. A timestamp not in the past gives 0.
            long nowMS = System.currentTimeMillis();
            if (nowMS <= limit.getTimestamp())
                return 0;
            else
                daysBack = (int)((nowMS - limit.getTimestamp() - 1) / 86400000 + 1);
        }
        else if (limit.getType() == 1)
        {
            daysBack = limit.getCount();
        }
        else if (limit.getType() == 2)
        {
            CalendarClock cal = CalendarClock.getServerCalendar();
            cal.setTimeInMillis(System.currentTimeMillis());
            // Adds the actual length of the current year, then of each earlier year; two years
            // counted from 2024 give 366 + 365 = 731.
            for (int i = limit.getCount(); i > 0; i--)
            {
                daysBack += cal.getActualMaximum(Calendar.DAY_OF_YEAR);
                cal.addToField(Calendar.YEAR, -1);
            }

            CalendarClock.setServerCalendar(cal);
        }
        else if (limit.getType() == 3)
        {
            daysBack = 1;
        }

        // Unknown types reach back 0 days.
        return daysBack;
    }
}
