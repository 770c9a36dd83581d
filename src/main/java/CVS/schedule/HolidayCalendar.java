/*
 * Holds holiday days loaded from XML child nodes as DayRange spans and answers whether a timestamp
 * falls on any of them. loadHolidays appends, so calling it twice without clearHolidays keeps the
 * earlier days as well.
 */
package CVS.schedule;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class HolidayCalendar extends LifecycleObject {
    private ObjectList holidayRanges = new ObjectList();

    protected HolidayCalendar() {
    }

    @Override
    protected void release() {
        if (isReleased2())
            return;
        holidayRanges.release();
        super.release();
    }

    void loadHolidays(XmlNode node) {
        if (node == null)
            return;
        Vector vec = node.getChildren();
        if (vec != null) {
            for (int i = 0; i < vec.size(); i++) {
                XmlNode child = (XmlNode) vec.elementAt(i);
                String date = child.getAttribute("date");
                if (date != null) {
                    try {
                        // The date attribute is read as yyyyMMdd: characters 0-3 give the year,
                        // 4-5 the month and 6-7 the day. The month drops by one to Calendar's
                        // zero-based form, so 07 becomes 6.
                        int year = Integer.parseInt(date.substring(0, 4));
                        int month = Integer.parseInt(date.substring(4, 6)) - 1;
                        int day = Integer.parseInt(date.substring(6, 8));
                        holidayRanges.add(new DayRange(this, year, month, day));
                    } catch (Throwable t) {
                        ErrorReporter.report(t, getClass(), "parse holiday");
                    }
                }
            }
        }
    }

    void clearHolidays() {
        holidayRanges.clear();
    }

    /**
     * Linear scan over every range; the first span that contains the instant ends it.
     */
    public boolean isHoliday(long millis) {
        for (int i = 0; i < holidayRanges.size(); i++) {
            DayRange dr = (DayRange) holidayRanges.get(i);
            if (dr != null)
                if (dr.contains(millis))
                    return true;
        }
        return false;
    }

    public boolean isHoliday(CalendarTime exts) {
        if (exts != null) {
            for (int i = 0; i < holidayRanges.size(); i++) {
                DayRange dr = (DayRange) holidayRanges.get(i);
                if (dr != null)
                    if (dr.contains(exts.getMillis()))
                        return true;
            }
        }
        return false;
    }
}
