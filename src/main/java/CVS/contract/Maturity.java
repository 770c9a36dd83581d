package CVS.contract;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

	/// Maturity of a futures instrument: the year, the month code
	/// and the day of the month.
public class Maturity
{
    private FutureMonthCode month;

    private YearCode calendar;

		/// Day of the month, kept within 0..31.
    private int day;

	/// The formatted date, built on the first call of toString.
	private String formatted;



    public Maturity (YearCode year, FutureMonthCode m, int da)
    	{
    	calendar = year;
    	month = m;
    	// Clamped into 0..31: -3 gives 0, and 40 gives 31.
    	day = Math.max(da, 0);
    	day = Math.min(day, 31);
    	}



    public YearCode getCalendar ()
	{
		return calendar;
	}



    public FutureMonthCode getMonth () { return month; }



    public int getDay ()
        {
        return day;
        }



    @Override
    public String toString ()
    	{
    	// No field changes after construction, so the text is built once and kept.
    	if (formatted == null) {
    		CalendarClock cc = CalendarClock.getServerCalendar();
    		try {
                            // months of the calendar start with January = 0
                cc.setDateTime(calendar.getYear(), month.getMonthNumber()-1, day, 0, 0, 0);
                cc.setField(Calendar.MILLISECOND, 0);
				formatted = SimpleDateFormat.getDateInstance().format(new Date(cc.getTimeInMillis()));
    		} catch (Throwable exc) {
                    ErrorReporter.report(exc, getClass(), "CNT - represent maturity date");
    			// The "-" is kept too, so later calls do not retry.
    			formatted = "-";
    		}
    		CalendarClock.setServerCalendar(cc);
    	}
		return formatted;
    	}



    /**
     * Hash and equality both go through the formatted date. Maturities are therefore equal when
     * they format alike in the default locale, and any two that failed to format both read "-".
     */
    @Override
        public int hashCode ()
    	{
    	String str = toString();
		return str.hashCode();
    	}



    @Override
    public boolean equals (Object obj)
    	{
    	if (obj == null)
    		return false;
    	else if (obj == this)
    		return true;
    	else if (obj instanceof Maturity) {
		if (toString().equals(obj.toString()))
			return true;
		else
			return false;
    	} else
    		return false;
    	}
}
