/*
 * Accepts or rejects times by their time of day against a quote's session open and close. Until
 * update has read a quote, accepts defers to the inherited filter. update reads the "opsts" and
 * "clsts" timestamps and keeps only their hour and minute. When the instrument precision is not 1,
 * it first switches to the quote of the mode-1 contract.
 */
package CVS.chart;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteModel;
import CVS.quotes.ServerAPI;
import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.Objects;

class RangeFilter extends  AllHoursFilter {
    private boolean loaded;
    private int hour1;
    private int minute1;
    private int hour2;
    private int minute2;

    RangeFilter(HoursFilter parent) {
        super(parent);
        hoursFilter = Objects.requireNonNull(parent);
    }

    final HoursFilter hoursFilter;

    @Override
    public void update(QuoteModel quote)
    {
        if (quote == null)
            return;

        Contract contract = quote.getUnderlying();
        // If applyMode returns null, the original quote is used; if the lookup finds no quote, the
        // previous window stays in force.
        if (contract.getInstrument().getPrecision() != 1) {
            ContractFactory ihContractFactory2 = ContractFactory.getInstance();
            contract = ihContractFactory2.applyMode(contract, (byte) 1);
            if (contract != null) {
                quote = ServerAPI.getInstance().getQuoteHandler().findQuote(contract, BidAskMode.NO_BID_ASK);
                if (quote == null) {
                    return;
                }
            }
        }

        long openSessionStart = quote.getTimestamp("opsts");
        long openSessionEnd = quote.getTimestamp("clsts");

        CalendarClock calendar = CalendarClock.getServerCalendar();

        calendar.setTimeInMillis(openSessionStart);
        hour1 = calendar.getField(Calendar.HOUR_OF_DAY);
        minute1 = calendar.getField(Calendar.MINUTE);

        calendar.setTimeInMillis(openSessionEnd);
        hour2 = calendar.getField(Calendar.HOUR_OF_DAY);
        minute2 = calendar.getField(Calendar.MINUTE);

        CalendarClock.setServerCalendar(calendar);

        loaded = true;
    }

    @Override
    public boolean accepts(long timestamp) {
        if (!loaded)
            return super.accepts(timestamp);

        CalendarClock calendar = CalendarClock.getServerCalendar();
        int hourOfDay;
        int minute;

        calendar.setTimeInMillis(timestamp);
        hourOfDay = calendar.getField(Calendar.HOUR_OF_DAY);
        minute = calendar.getField(Calendar.MINUTE);

        CalendarClock.setServerCalendar(calendar);

        // Same-day window, inclusive at both ends: 09:30 to 16:00 accepts 09:30 and 16:00 but not
        // 16:01.
        if (hour1 < hour2) // From 18:00 to 23:59
        {
            if (hour1 == hourOfDay && minute1 <= minute)
                return true;
            else if (hour2 == hourOfDay && minute2 >= minute)
                return true;
            else if (hour1 < hourOfDay && hour2 > hourOfDay)
                return true;
            else
                return false;
        }
        else if (hour1 > hour2) // From 18:00 to 17:00
        {
            // Overnight window: 18:00 to 17:00 accepts 16:45 and 18:10 but rejects 17:30.
            if (hour1 == hourOfDay && minute1 <= minute)
                return true;
            else if (hour2 == hourOfDay && minute2 >= minute)
                return true;
            else if (hour1 < hourOfDay || hour2 > hourOfDay)
                return true;
            else
                return false;
        }
        else // hour1 == hour2
        {
            if (minute1 < minute2) // From 17:30 to 17:45
            {
                if (hourOfDay == hour1 && minute >= minute1 && minute <= minute2)
                    return true;
                else
                    return false;
            }
            else if (minute1 > minute2) // From 16:30 to 16:15
            {
                // Wrapped within one hour, only minutes strictly between the end and start minute
                // of that hour are rejected. So 16:30 to 16:15 rejects 16:20 but accepts 16:15,
                // 16:30 and every other hour.
                if (hourOfDay == hour1 && minute < minute1 && minute > minute2)
                    return false;
                else
                    return true;
            }
            else
            {
                // Equal start and end accept every time.
                return true;
            }
        }
    }
}
