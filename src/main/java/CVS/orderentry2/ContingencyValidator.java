package CVS.orderentry2;

import CVS.contract.Contract;
import CVS.contract.TimeOffsets;
import CVS.quotes.QuoteModel;
import CVS.schedule.PlacementStatus;
import CVS.schedule.SessionSchedule;
import CVS.schedule.SessionType;
import CVS.contingency.ContingencyLog;
import CVS.contingency.OrderContingency;
import CVS.order.algo.AbstractOrder;
import CVS.order.algo.OcoTimedBracketExit;
import CVS.order.algo.TimeWeightedOrder;
import CVS.order.algo.TimedEntryOrder;
import CVS.order.algo.TimedExitOrder;
import CVS.order.algo.VolumeWeightedOrder;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.util.Calendar;

/**
 * Static checks deciding whether a contingency may be placed or activated given the weekend logout
 * time. A failing check logs a reason, queues an error dialog and returns false.
 */
public class ContingencyValidator
{
    /**
     * Private constructor; the class holds only static methods.
     */
    private ContingencyValidator()
    {
        // no-op
    }

    /**
     * Verifies if the contingency can be placed at this time. If it cannot
     * display an error message and return false otherwise return true.
     */
    public static boolean canPlace(OrderContingency contingency,
        QuoteModel quote, DateTime logoutTime)
    {
        // Any throwable is reported and the method falls through to true, so an unexpected failure
        // never blocks placement here.
        try
        {
            boolean weekendPlacement = false;

            long logoutTimestamp = logoutTime.getMillis();
            Contract contract = quote.getUnderlying();

            // get current local time.
            long contractTimestamp = System.currentTimeMillis();
            // The current time is converted to contract time before any day-of-week test, and
            // every day comparison up to the later shift uses this value.
            long currentTimestamp = TimeOffsets
                .removeContractOffset(contractTimestamp, contract);

            // get the current day of week in local time to compare against new
            // sessions and the contract date.
            int currentDayOfWeek = -1;
            {
                // The shared server calendar is taken, set and handed back with setServerCalendar;
                // keep that pairing when editing this block.
                CalendarClock cal = CalendarClock.getServerCalendar();
                cal.setTimeInMillis(currentTimestamp);
                currentDayOfWeek = cal.getField(Calendar.DAY_OF_WEEK);
                CalendarClock.setServerCalendar(cal);
            }

            // check if this is a weekend placement
            if (currentDayOfWeek == Calendar.FRIDAY
                || currentDayOfWeek == Calendar.SATURDAY
                || currentDayOfWeek == Calendar.SUNDAY
                || currentDayOfWeek == Calendar.MONDAY)
            {
                // Friday, Saturday, Sunday and Monday all count; only these days reach the weekend
                // checks below.
                weekendPlacement = true;
            }

            // get underlying contract date and timestamp

            DateTime contractDate;
            // "dttd" is the trade date; when it is absent it is rebuilt from the "td" day of
            // month.
            contractDate = quote.getDate("dttd");

            if (contractDate == null)
            {
                // the trade date field is missing, so build dttd from the
                // trade day of month
                int tradeDate = quote.getInt("td");
                // A day of month outside 1..31 gives no usable trade date, so there is
                // nothing to validate and placement is allowed.
                if (tradeDate < 1 || tradeDate > 31)
                {
                    // no trade date to validate against
                    return true;
                }

                // determines what will be used to check intervals.
                long contractTimestamp2 = 0;
                // Trading quotes anchor on "psts", others on "stts"; a zero anchor skips all
                // validation and allows placement.
                if (quote.isTrading())
                {
                    contractTimestamp2 = quote.getTimestamp("psts");
                }
                else
                {
                    contractTimestamp2 = quote.getTimestamp("stts");
                }

                // if contract time is zero there is nothing to validate either
                if (contractTimestamp2 == 0)
                {
                    return true;
                }

                // builds dttd dynamically
                CalendarClock cal2 = CalendarClock.getServerCalendar();
                cal2.setTimeInMillis(contractTimestamp2);
                int currentTD = cal2.getField(Calendar.DAY_OF_MONTH);
                // Walks forward only, one day at a time, until the day of month equals td. An
                // anchor on the 28th with td=2 passes month end and stops on the 2nd of the next
                // month.
                while (currentTD != tradeDate)
                {
                    cal2.addToField(Calendar.DAY_OF_MONTH, 1);
                    currentTD = cal2.getField(Calendar.DAY_OF_MONTH);
                }
                contractTimestamp2 = cal2.getTimeInMillis();
                CalendarClock.setServerCalendar(cal2);

                contractDate = new DateTime(contractTimestamp2);
            }

            if (contractDate == null)
            {
                return false;
            }
            // Trade days are compared below as three-letter names such as "Thu" and "Fri".
            String quoteDayOfWeek = contractDate.getDayName();

            // Check if this is a Monday-Friday closed session placement
            if (isSessionClosedPlacement(quote, logoutTime, contractDate,
                currentTimestamp, currentDayOfWeek))
            {
                // A closed-session weekday placement only raises a warning; the order is still
                // allowed.
                return true;
            }

            // in any other day of week, weekend check is irrelevant
            if (!weekendPlacement)
            {
                // Tuesday to Thursday placements that did not warn are always allowed.
                return true;
            }

            SessionSchedule schedule = quote.getHolidays();
            if (schedule == null)
            {
                // unable to perform weekend checks without session schedule
                // for given quote, return true.
                return true;
            }
            SessionType sessionType = schedule.sessionType();
            // Status is taken from contract time, before the UTC shift further down.
            PlacementStatus placementStatus =
                schedule.placementAt(currentTimestamp);

            // proceed with weekend placement checks
            AbstractOrder abstractOrder = contingency.getOrderInfo();

            // For TD=Thursday check if validation was correct
            if (quoteDayOfWeek.equals("Thu"))
            {
                // Thursday trade date: Friday placement fails if the current session is not
                // trading or is already closed; Saturday placement always fails.
                if (currentDayOfWeek == Calendar.FRIDAY)
                {
                    if (((placementStatus == PlacementStatus.CURRENT_SESSION) && !quote
                        .isTrading()) || placementStatus == PlacementStatus.AFTER_CLOSE)
                    {
                        showWeekendLogoutError(abstractOrder,
                            "td=thursday, ex=friday, holiday", logoutTime);
                        return false;
                    }
                }
                else if (currentDayOfWeek == Calendar.SATURDAY)
                {
                    showWeekendLogoutError(abstractOrder,
                        "td=thursday, ex=saturday", logoutTime);
                    return false;
                }
            }
            // For current Friday/TD=Friday, check if placement was correct
            if (currentDayOfWeek == Calendar.FRIDAY
                && quoteDayOfWeek.equals("Fri"))
            {
                // Every path in this branch returns, so the Sunday checks below never run for
                // Friday with a Friday trade date.
                if (placementStatus == PlacementStatus.CURRENT_SESSION)
                {
                    if (quote.isTrading())
                    {
                        // this is a trading session, all good if
                        // validation was correct up until this point
                        return true;
                    }
                    else
                    {
                        // non-trading session, must be error
                        showWeekendLogoutError(abstractOrder,
                            "td=friday, ex=friday, not trading", logoutTime);
                        return false;
                    }
                }
                else if (placementStatus == PlacementStatus.AFTER_CLOSE)
                {
                    // after-close on Friday, must be error
                    showWeekendLogoutError(abstractOrder,
                        "td=friday, ex=friday, after close", logoutTime);
                    return false;
                }
                else
                {
                    return true;
                }
            }
            // Saturday / Friday rollover validation. Similar to above but
            // checks that are somewhat transposed by a day.
            else if (currentDayOfWeek == Calendar.SATURDAY
                && quoteDayOfWeek.equals("Fri"))
            {
                // Saturday with a Friday trade date passes only while an AM_TO_NEXT_DAY session is
                // still current.
                if (sessionType == SessionType.AM_TO_NEXT_DAY
                    && placementStatus == PlacementStatus.CURRENT_SESSION)
                {
                    // this is a trading session, all good if validation was
                    // correct up until this point
                    return true;
                }
                else
                {
                    showWeekendLogoutError(abstractOrder,
                        "td=friday, ex=saturday", logoutTime);
                    return false;
                }
            }

            // 86,400,000 ms, which fits in an int, so the int product does not overflow.
            long oneDay = 24 * 60 * 60 * 1000;
            long localOffsetToUTC = CalendarClock.getLocalOffset();
            // Both timestamps move onto the same base by adding the local UTC offset, so their
            // difference below is meaningful.
            currentTimestamp = TimeOffsets
                .shiftContractOffset(currentTimestamp, contract) + localOffsetToUTC;
            logoutTimestamp = TimeOffsets.toUtc(logoutTimestamp)
                + localOffsetToUTC;

            // get the day of week of the shifted current time to make the
            // comparison
            int currentCSTDayOfWeek = -1;
            {
                // Same calendar pattern, now reading the day of the shifted time.
                CalendarClock cal = CalendarClock.getServerCalendar();
                cal.setTimeInMillis(currentTimestamp);
                currentCSTDayOfWeek = cal.getField(Calendar.DAY_OF_WEEK);
                CalendarClock.setServerCalendar(cal);
            }

            // ch1 - Sunday contingency while the shifted time is still Saturday
            if ((currentDayOfWeek == Calendar.SUNDAY)
                && (currentCSTDayOfWeek == Calendar.SATURDAY))
            {
                // Sunday in contract time but still Saturday after the shift is refused.
                showWeekendLogoutError(abstractOrder,
                    "ex=sunday, cst=saturday", logoutTime);
                return false;
            }

            // ch2 - Sunday contingency less than a day before the logout time
            if ((currentCSTDayOfWeek == Calendar.SUNDAY)
                && (currentTimestamp < logoutTimestamp)
                && ((logoutTimestamp - currentTimestamp) < oneDay))
            {
                // Refused only when logout is ahead by less than a day, e.g. 23 hours fails and 25
                // hours passes; a logout already passed is not caught here.
                showWeekendLogoutError(abstractOrder, "cst=sunday", logoutTime);
                return false;
            }

            return true;
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, ContingencyValidator.class,
                "CONT - checking time placement for contingency");
        }
        // Return true because we want to let the contingency perform its
        // own validation just in case
        return true;
    }

    /**
     * Logs the reason and queues the weekend logout dialog. With a null logoutTime nothing is
     * logged or shown, though callers still return false.
     */
    public static void showWeekendLogoutError(AbstractOrder ao, String why,
        DateTime logoutTime)
    {
        if (logoutTime == null)
        {
            return;
        }

        try
        {
            ContingencyLog.logActionReason(ao, why,
                "The contingency cannot be created before the weekend logout time ( "
                    + logoutTime + " )");
            SwingUtils.invokeNowOrLater(new WeekendLogoutErrorTask(logoutTime));
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, ContingencyValidator.class,
                "CONT - display weekend logout error");
        }
    }

    /**
     * Same as showWeekendLogoutError but with activation-time wording and dialog;
     * checkActivationTime uses it.
     */
    public static void showTimedWeekendLogoutError(AbstractOrder ao, String why,
        DateTime logoutTime)
    {
        if (logoutTime == null)
        {
            return;
        }

        try
        {
            ContingencyLog
                .logActionReason(
                    ao,
                    why,
                    "The contingency activation time is beyond the weekend logout ( "
                        + logoutTime + " )");
            SwingUtils.invokeNowOrLater(
                new TimedWeekendLogoutErrorTask(logoutTime));
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, ContingencyValidator.class,
                "CONT - display timed weekend logout error");
        }
    }

    /**
     * Verifies if the contingency is being placed when the session is closed on
     * Mon-Fri and displays a warning. Returns true if warning was thrown
     */
    private static boolean isSessionClosedPlacement(QuoteModel quote,
        DateTime logoutTime, DateTime contractDate, long currentTimestamp,
        int currentDayOfWeek)
    {
        try
        {
            // Only a closed session can produce a warning.
            if (quote.isTrading())
            {
                // if trading, no concern
                return false;
            }
            // at this point, session is closed
            boolean weekdayPlacement = false;

            // TD concerns will only be triggered for placements made during the
            // Mon-Fri window
            if (currentDayOfWeek == Calendar.MONDAY
                || currentDayOfWeek == Calendar.TUESDAY
                || currentDayOfWeek == Calendar.WEDNESDAY
                || currentDayOfWeek == Calendar.THURSDAY
                || currentDayOfWeek == Calendar.FRIDAY)
            {
                weekdayPlacement = true;
            }
            // Weekend placements never warn here; canPlace handles them.
            if (!weekdayPlacement)
            {
                // no concern if user does not place the order Mon-Fri
                return false;
            }

            // get session schedule for the quoted contract
            boolean shouldShowWarning = false;
            SessionSchedule schedule = quote.getHolidays();
            // A missing schedule leaves shouldShowWarning false.
            if (schedule != null)
            {
                SessionType sessionType = schedule.sessionType();
                if (sessionType == null)
                {
                    // unable to perform checks effectively
                    return false;
                }

                PlacementStatus position = schedule.placementAt(currentTimestamp);
                if (position == null)
                {
                    // unable to perform checks effectively
                    return false;
                }

                String quoteDayOfWeek = contractDate.getDayName();

                // Mon–Wed trade dates warn on that day or the next. A Thursday trade date warns on
                // Thursday, or on Friday only before open. A Friday trade date never warns, under
                // any session type.
                if (sessionType == SessionType.SAME_DAY
                    || sessionType == SessionType.AM_TO_NEXT_DAY)
                {
                    // warn when the TD is the day of placement or the day
                    // before it

                    if (quoteDayOfWeek.equals("Mon"))
                    {
                        if (currentDayOfWeek == Calendar.MONDAY
                            || currentDayOfWeek == Calendar.TUESDAY)
                        {
                            shouldShowWarning = true;
                        }
                    }
                    if (quoteDayOfWeek.equals("Tue"))
                    {
                        if (currentDayOfWeek == Calendar.TUESDAY
                            || currentDayOfWeek == Calendar.WEDNESDAY)
                        {
                            shouldShowWarning = true;
                        }
                    }

                    if (quoteDayOfWeek.equals("Wed"))
                    {
                        if (currentDayOfWeek == Calendar.WEDNESDAY
                            || currentDayOfWeek == Calendar.THURSDAY)
                        {
                            shouldShowWarning = true;
                        }
                    }

                    if (quoteDayOfWeek.equals("Thu"))
                    {
                        if (currentDayOfWeek == Calendar.THURSDAY)
                        {
                            shouldShowWarning = true;
                        }
                    }

                    // Friday placement before the session opens with TD
                    // still on Thursday
                    if (quoteDayOfWeek.equals("Thu"))
                    {
                        if (currentDayOfWeek == Calendar.FRIDAY)
                        {
                            if (position == PlacementStatus.BEFORE_OPEN)
                            {
                                shouldShowWarning = true;
                            }
                        }
                    }
                }
                else if (sessionType == SessionType.PM_TO_NEXT_DAY)
                {
                    // warn only if TD is the day of placement
                    if (currentDayOfWeek == Calendar.MONDAY
                        && quoteDayOfWeek.equals("Mon"))
                    {
                        shouldShowWarning = true;
                    }
                    if (currentDayOfWeek == Calendar.TUESDAY
                        && quoteDayOfWeek.equals("Tue"))
                    {
                        shouldShowWarning = true;
                    }
                    if (currentDayOfWeek == Calendar.WEDNESDAY
                        && quoteDayOfWeek.equals("Wed"))
                    {
                        shouldShowWarning = true;
                    }
                    if (currentDayOfWeek == Calendar.THURSDAY
                        && quoteDayOfWeek.equals("Thu"))
                    {
                        shouldShowWarning = true;
                    }
                }
            }

            if (shouldShowWarning)
            {
                // The warning is queued rather than awaited, so canPlace returns true at once.
                SwingUtils.invokeLater(new SessionClosedWarningTask(logoutTime));
                return true;
            }
        }
        catch (Throwable t)
        {
            // A failure gives false, so canPlace goes on to the weekend checks.
            ErrorReporter
                .report(t, ContingencyValidator.class,
                    "CONT - checking if contingency is placed when session is closed on Mon-Thu");
        }
        return false;

    }

    /**
     * Only the five timed order types are checked; all others pass. Activation at or before logout
     * passes, and any throwable also yields true.
     */
    public static boolean checkActivationTime(OrderContingency contingency,
        DateTime logoutTime)
    {
        try
        {
            AbstractOrder ao = contingency.getOrderInfo();

            // timed contingencies only
            if (!(ao instanceof TimedEntryOrder)
                && !(ao instanceof TimeWeightedOrder)
                && !(ao instanceof VolumeWeightedOrder)
                && !(ao instanceof TimedExitOrder)
                && !(ao instanceof OcoTimedBracketExit))
            {
                return true;
            }

            long logoutTimestamp = logoutTime.getMillis();
            // Stays 0 only for types that already returned above.
            long activationTimestamp = 0;

            if (ao instanceof TimedEntryOrder)
            {
                activationTimestamp = ((TimedEntryOrder)ao).getDateAndTime();
            }
            else if (ao instanceof TimeWeightedOrder)
            {
                activationTimestamp = ((TimeWeightedOrder)ao)
                    .getStartTimestamp();
            }
            else if (ao instanceof VolumeWeightedOrder)
            {
                activationTimestamp = ((VolumeWeightedOrder)ao)
                    .getStartTimestamp();
            }
            else if (ao instanceof TimedExitOrder)
            {
                activationTimestamp = ((TimedExitOrder)ao).getDateAndTime();
            }
            else if (ao instanceof OcoTimedBracketExit)
            {
                activationTimestamp = ((OcoTimedBracketExit)ao).getTimed()
                    .getDateAndTime();
            }

            // Logout is moved to contract time, the same base as the activation timestamp; equal
            // values pass.
            if (activationTimestamp <= TimeOffsets
                .removeContractOffset(logoutTimestamp, ao.getContract()))
            {
                return true;
            }
            else
            {
                String why = "activation ts past logout";
                ContingencyValidator.showTimedWeekendLogoutError(contingency
                    .getOrderInfo(), why, logoutTime);
                return false;
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, ContingencyValidator.class,
                "CONT - checking time placement for contingency");
        }
        // Return true because we want to let the contingency perform its
        // own validation just in case
        return true;
    }
}
