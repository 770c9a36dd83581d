package CVS.contract;

import CVS.ProductConfig;
import CVS.util.CalendarClock;
import CVS.util.ErrorReporter;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Class defining several kinds of time adjustments.
 */
public class TimeOffsets
{
    /**
     * Clock offset read once from CalendarClock and used by toLocal.
     */
    private static long clockOffset = CalendarClock.getServerOffset();

    /**
     * Cached description for the local timezone.
     */
    private static String cachedZoneName = null;

    /**
     * Apply to a time the offset computed by addOffset for the contract's zone and exchange.
     * */
    public static long applyContractOffset(long utcMillis, Contract contract)
    {
        // A null contract leaves the time unchanged.
        if (contract != null) {
            String zone = basisOf(contract);
            AssetClass exchange = contract.getExchange();
            utcMillis = addOffset(utcMillis, zone, exchange);
        }
        return utcMillis;
    }

    /**
     * Remove from a time the offset computed by subtractOffset for the contract's zone and exchange.
     * */
    public static long removeContractOffset(long utcMillis, Contract contract)
    {
        if (contract != null) {
            String zone = basisOf(contract);
            AssetClass exchange = contract.getExchange();
            utcMillis = subtractOffset(utcMillis, zone, exchange);
        }
        return utcMillis;
    }

    /**
     * Adds to a date the difference between the local offset and the exchange offset.
     * <pre>
     * result = date + zoneOffsetAt(toLocal(date - exchange offset)) - exchange offset
     * </pre>
     */
    public static long addOffset(long serverDate, String exchange, AssetClass host)
    {
        // If anything fails, the offset stays 0 and the input is returned unchanged.
        long offset = 0;
        try {
            // get the difference between GMT and the exchange timezone in millis
            long exchOffset = exchangeToGmtOffset(serverDate, exchange, host);

            // and again between GMT and local timezone in millis
            long localOffset = zoneOffsetAt(toLocal(serverDate - exchOffset));

            // get the difference between the local and the exchange offsets
            offset = (localOffset - exchOffset);
        } catch (Exception error) {
            ErrorReporter.report(error, CalendarClock.class);
        }

        // Example: with the exchange at +1h and local time at +2h, the result is serverDate + 1h.
        return serverDate + offset;
    }

    /**
     * Remove from an input time the exchange offset of the contract's zone.
     *
     * @param inputDate in input timezone
     * @param contract applicable instrument
     * @return the shifted time
     */
    public static long shiftContractOffset(long inputDate, Contract contract)
    {
        if (contract != null) {
            String zone = basisOf(contract);
            AssetClass calendar = contract.getExchange();
            inputDate = removeOffset(inputDate, zone, calendar);
        }
        return inputDate;
    }


    /**
     * Subtract from a given time the exchange offset of the given zone.
     *
     * @param inputDate in input timezone
     * @param inputZoneId applicable instrument zoneId
     * @param calendar applicable exchange
     * @return the shifted time
     */
    public static long removeOffset(long inputDate, String inputZoneId, AssetClass calendar)
    {
        // exchangeToGmtOffset reports its own errors and yields 0 then, so no shift is applied.
        long offset = exchangeToGmtOffset(inputDate, inputZoneId, calendar);
        // subtract the offset
        return inputDate - offset;
    }

    /**
     * Subtracts from the given date the difference computed by offsetDifference.
     */
    public static long subtractOffset(long utcDate, String inputZone, AssetClass calendar)
    {
        return utcDate - offsetDifference(utcDate, inputZone, calendar);
    }

    /**
     * Gets the UTC time from the server time.
     * @param serverDate
     * @return returns UTC
     */
    public static long toUtc(long serverDate)
    {
        // The zone offset is looked up at the server date itself, not at the resulting UTC
        // instant.
        return serverDate - zoneOffsetAt(serverDate);
    }

    public static long applyBasisOffset(long timestamp, TimeBasis basis, Contract contract)
    {
        // Only LOCAL shifts the time; any other basis, including EXCHANGE, returns it as given.
        if (basis == TimeBasis.LOCAL) {
            return applyContractOffset(timestamp, contract);
        } else {
            return timestamp;
        }
    }

    /*
     * Gets the offset between the local UTC timezone and the current server timezone.
     */
    public static long zoneOffsetAt(long utcDate)
    {
        long offset = CalendarClock.setServerOffset(utcDate);
        return offset;
    }

    /**
     * Adds to a UTC date the zone offset found at that date shifted by the cached clock offset.
     **/
    public static long toLocal(long utcDate)
    {
        // clockOffset moves only the instant at which the zone offset is looked up; it is not
        // added to the result.
        return utcDate + zoneOffsetAt(utcDate + clockOffset);
    }

    /**
     * Computes the offset difference for the zone and exchange of a contract.
     */
    public static long offsetDifferenceForContract(long utcDate, Contract contract)
    {
        if (contract == null)
            return 0;
        String zone = basisOf(contract);
        AssetClass exchange = contract.getExchange();
        return offsetDifference(utcDate, zone, exchange);
    }

    public static long offsetDifference(long utcDate, String inputZone, AssetClass calendar)
    {
        // basisOf yields null for a contract without an instrument, so such contracts get no
        // adjustment.
        if (inputZone == null)
            return 0;
        else {
            long serverOffset = zoneOffsetAt(utcDate);
            // get the local timezone offset minus the exchange offset at the shifted time
            return serverOffset - exchangeToGmtOffset(addExchangeOffset(utcDate - serverOffset, inputZone, calendar),
                    inputZone, calendar);
        }
    }

    /**
     * Computes the offset between the given exchange zone and GMT at the given time.
     */
    public static long exchangeToGmtOffset(long date, String zoneId, AssetClass calendar)
    {
        long gmtDiff  = 0;
        try {
            ExchangesData exchangesData = ExchangesData.getInstance();
            // A known timezone takes precedence, because it follows daylight saving at the given
            // date. ExchangesData's stored offset is only the fallback. Errors give 0.
            TimeZone tz = exchangesData.getTimeZone(zoneId, calendar);
            if (tz != null) {
                gmtDiff = timeZoneToGmtOffset(date, tz);
            } else {
                gmtDiff = exchangesData.getOffset(zoneId, calendar);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, TimeOffsets.class, "Utils - compute exchange to GMT offset for: " + date + " at " + zoneId);
        }
        return gmtDiff;
    }

    public static long exchangeOffsetForContract(long timestamp, Contract contract)
    {
        if (contract == null)
            return 0;
        String zone = basisOf(contract);
        AssetClass exchange = contract.getExchange();
        return exchangeToGmtOffset(timestamp, zone, exchange);
    }

    /**
     * Computes the offset between the given timezone and GMT at the given time, rounded to whole hours.
     */
    public static long timeZoneToGmtOffset(long date, TimeZone tz)
    {
        long gmtMills = 0;
        try {
            if (tz != null) {
                CalendarClock srvCalendar = CalendarClock.getServerCalendar();
                // get the original one so we can preserve it
                TimeZone oldTZ = srvCalendar.getTimeZone();
                // The shared server calendar is switched to tz only for this read, then put back
                // to its old zone.
                srvCalendar.setTimeZone(tz);
                srvCalendar.setTimeInMillis(date);
                // get the difference between GMT and this timezone in millis
                int day = srvCalendar.getField(Calendar.DST_OFFSET);
                gmtMills = day + srvCalendar.getField(Calendar.ZONE_OFFSET);
                // Rounded to whole hours. +5:30 (19,800,000 ms) becomes +6h (21,600,000 ms), while
                // -3:30 becomes -3h because Math.round rounds halves upward.
                gmtMills = Math.round(((double) gmtMills / (3600 * 1000))) * (3600 * 1000);
                // restore the old timezone
                srvCalendar.setTimeZone(oldTZ);
                CalendarClock.setServerCalendar(srvCalendar);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, TimeOffsets.class, "Utils - compute timezone to GMT offset for: " + date + " at " + tz);
        }
        return gmtMills;
    }

    /**
     * Get a string description of the local timezone (short name).
     */
    public static String defaultZoneName()
    {
        String tzName = cachedZoneName;
        // Computed once; a later change of server zone or language does not refresh the cached
        // name.
        if (tzName == null) {
            CalendarClock srvCalendar = CalendarClock.getServerCalendar();
            cachedZoneName = srvCalendar.getTimeZone().getDisplayName(true, TimeZone.SHORT,
                    ProductConfig.getLanguage().getLocale());
            CalendarClock.setServerCalendar(srvCalendar);
            tzName = cachedZoneName;
        }
        return tzName;
    }

    /**
     * Get a string description of a timezone.
     */
    public static String zoneName(TimeZone zone)
    {
        // Stays empty when an exception occurs.
        String yeah = "";
        try {
            if (zone == null) {
                CalendarClock srvCalendar = CalendarClock.getServerCalendar();
                zone = srvCalendar.getTimeZone();
                CalendarClock.setServerCalendar(srvCalendar);
            }
            // The daylight or standard name is chosen for the current moment, whatever date the
            // caller deals with.
            yeah = zone.getDisplayName(zone.inDaylightTime(new Date()), TimeZone.SHORT,
                    ProductConfig.getLanguage().getLocale());
        } catch (Throwable e) {
            ErrorReporter.report(e, TimeOffsets.class, "Utils - timezone representation");
        }

        return yeah;
    }

    /**
     * @return the timezone offset in millis
     */
    public static long zoneOffset(TimeZone zone)
    {
        long offset = 0;
        // No instant is set, so the daylight part depends on the time the server calendar already
        // holds. Unlike timeZoneToGmtOffset, the result is not rounded.
        CalendarClock srvCalendar = CalendarClock.getServerCalendar();
        try {
            TimeZone oldTZ = srvCalendar.getTimeZone();
            srvCalendar.setTimeZone(zone);
            // get the difference between GMT and this timezone in millis
            int day = srvCalendar.getField(Calendar.DST_OFFSET);
            offset = day + srvCalendar.getField(Calendar.ZONE_OFFSET);
            srvCalendar.setTimeZone(oldTZ);
        } catch (Throwable error) {
            ErrorReporter.report(error, TimeOffsets.class, "Utils - timezone offset");
        }
        // The calendar is handed back even after an exception.
        CalendarClock.setServerCalendar(srvCalendar);
        return offset;
    }

    /**
     * The instrument's short code serves as the zone id; the result is null when the contract or
     * instrument is missing.
     */
    public static String basisOf(Contract contract)
    {
        Security instrument = contract != null ? contract.getInstrument() : null;
        return instrument != null ? instrument.getShortCode() : null;
    }

    public static AssetClass calendarOf(Contract contract)
    {
        return contract == null ? null : contract.getExchange();
    }

    public static long addExchangeOffset(long gmtDate, String exchange, AssetClass host)
    {
        // The stored offset only shifts the instant at which the zone offset is looked up. Only
        // the zone offset is added to gmtDate.
        long offset = ExchangesData.getInstance().getOffset(exchange, host);
        return gmtDate + exchangeToGmtOffset(gmtDate + offset, exchange, host);
    }
}
