package CVS.k.b.a.a.histo;

import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.quotes.QuoteAccessor;
import CVS.quotes.QuotePriceField;
import CVS.quotes.QuoteVolumeField;
import CVS.quotes.ServiceLocator;
import CVS.util.CalendarClock;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
* This class implements a cache. It is used by the HistoFunction and stores
* information from the historical bars for access there. 
*/

public class HistoCache{

    /**
    * @see getInstance()
    */
    private static HistoCache instance = null;
    /**
    * Used for caching data.
    * @see getBarByOffset(String symbol, int offset)
    * @see getBarByDateText(String symbol, String date)
    */
    private Map cache;

    /**
    * Default constructor. Sets private field cache, using an instance of HashMap.
    */
    private HistoCache(){

        cache = new HashMap();
    }

    /**
    * @return the singleton instance of this object.
    */
    public static final HistoCache getInstance(){

        if(instance == null)
            instance = new HistoCache();
        return instance;
    }

    /**
    * Getter for the price bar 
    */
    public PriceBar getBarByDate(String symbol, int month, int day, int year){

        // Today's day of week is read before the calendar is moved to the requested date.
        CalendarClock cal = CalendarClock.getServerCalendar();
        long nowTime = System.currentTimeMillis();
        // Sunday counts as the last day of the week
        int nowDayWeek = cal.getField(Calendar.DAY_OF_WEEK);
        // Sunday (1) is mapped to 8 so that it sorts after Saturday in the comparisons below.
        if(nowDayWeek == 1)
          nowDayWeek = 8;
        cal.setField(Calendar.DAY_OF_MONTH, day);
        cal.setField(Calendar.MONTH, month - 1);
        cal.setField(Calendar.YEAR, year);
        long tsTime = cal.getTimeInMillis();
        int tsDayWeek = cal.getField(Calendar.DAY_OF_WEEK);
        if(tsDayWeek == 1)
          tsDayWeek = 8;
        // Convert calendar days into weekdays
        int days = (int)((nowTime - tsTime) / 86400000L);
        // Whole weeks count 5 weekdays and the remainder is added as is. For example, 10 calendar
        // days give 1*5+3 = 8.
        days = days / 7 * 5 + days % 7;
        // The remainder crossed a weekend when the target weekday is later than today's. From
        // Monday back to the previous Friday, 3 days become 3-2 = 1.
        if(tsDayWeek > nowDayWeek)
          days -= 2;
        CalendarClock.setServerCalendar(cal);
        return getBarByOffset(symbol, days);
      }

    /**
    * Getter for PriceBar object
    *
    * @param symbol the symbol.
    * @param date the date string.
    */
    public PriceBar getBarByDateText(String symbol, String date){

        PriceBar bar = null;
        String key = symbol + "_" + date;
        if(cache.containsKey(key))
          bar = (PriceBar)cache.get(key);
        else
          bar = loadBarByDateText(symbol, date);
        // Only found bars are stored, so a missing date is looked up again on the next call.
        if(bar != null)
          cache.put(key, bar);
        return bar;
        }

    /**
    * Getter for PriceBar object, for a symbol, after an offset.
    *
    * @param symbol the symbol.
    * @param offset the offset number.
    * @return PriceBar obtained from cache or newly loaded.
    */
    public PriceBar getBarByOffset(String symbol, int offset){

        PriceBar bar = null;
        CalendarClock today = CalendarClock.getServerCalendar();
        String key = symbol + "_" + offset + "_" + today.getField(Calendar.YEAR) + "_" + today.getField(Calendar.DAY_OF_YEAR);
        CalendarClock.setServerCalendar(today);
        if(cache.containsKey(key))
            bar = (PriceBar)cache.get(key);
        else{
            bar = loadBarByOffset(symbol, offset);
            if(bar == null){
                // Inverse of the weekday conversion: 5 weekdays make 7 calendar days. For example,
                // offset 7 gives 1*7+2 = 9 calendar days.
                int calOffset = offset / 5 * 7 + offset % 5;
                CalendarClock cal = CalendarClock.getServerCalendar();
                int nowDOY = cal.getField(Calendar.DAY_OF_WEEK);
                cal.addToField(Calendar.DAY_OF_YEAR, -calOffset);
                int offsetDOY = cal.getField(Calendar.DAY_OF_WEEK);

                if(offsetDOY == 1)
                    offsetDOY = 8;
                if(nowDOY == 1)
                    nowDOY = 8;
                // Stepping back landed on or across a weekend, so two more days are removed.
                // Monday with offset 1 lands on Sunday (8 > 2) and moves to Friday.
                if(offsetDOY > nowDOY)
                    cal.addToField(Calendar.DAY_OF_YEAR, -2);

                // The start time is read at midnight. Field 11 is then set to 24
                // to mark the end of the range one day later.
                cal.setField(Calendar.HOUR_OF_DAY, 0);
                cal.setField(Calendar.MINUTE, 0);
                cal.setField(Calendar.SECOND, 0);
                cal.setField(Calendar.MILLISECOND, 0);
                long startMillis = cal.getTimeInMillis();
                cal.setField(Calendar.HOUR_OF_DAY, 24);
                bar = loadBarByTimeRange(symbol, startMillis, cal.getTimeInMillis());
                CalendarClock.setServerCalendar(cal);
            }
        }

        // Only found bars are stored, so a missing bar is looked up again on the next call.
        if(bar != null)
            cache.put(key, bar);
        return bar;
    }

    /**
    * Loads the bar of a time range through the customer handler of the
    * service locator.
    *
    * @param symbol the symbol.
    * @param startMillis start time in milliseconds.
    * @param endMillis end time in milliseconds.
    * @return the loaded bar, or null if the contract or the quote is not found.
    */
    public static PriceBar loadBarByTimeRange(String symbol, long startMillis, long endMillis){

        ContractFactory cf = ContractFactory.getInstance();
        Contract contract = cf.findContract(symbol);
        if(contract == null)
            return null;
        // A null accessor from the handler leaves the bar null.
        QuoteAccessor qa = ServiceLocator.getInstance().getCustomerHandler().requestHistoryRange(contract, startMillis, endMillis);
        PriceBar bar = null;
        if(qa != null){
            bar = new PriceBar();
            bar.close1 = qa.getQuotePrice(QuotePriceField.PRICE_CLOSE1);
            bar.close2 = qa.getQuotePrice(QuotePriceField.PRICE_CLOSE2);
            bar.high = qa.getQuotePrice(QuotePriceField.PRICE_HIGH);
            bar.low = qa.getQuotePrice(QuotePriceField.PRICE_LOW);
            bar.open1 = qa.getQuotePrice(QuotePriceField.PRICE_OPEN1);
            bar.open2 = qa.getQuotePrice(QuotePriceField.PRICE_OPEN2);
            bar.settlement = qa.getQuotePrice(QuotePriceField.PRICE_SETTLEMENT);
            bar.prevSettlement = qa.getQuotePrice(QuotePriceField.PRICE_PREV_SETTLEMENT);
            bar.openInterest = qa.getQuoteLong(QuoteVolumeField.OPEN_INTEREST);
            bar.volume = qa.getQuoteLong(QuoteVolumeField.VOLUME);
            bar.timestamp = qa.getQuoteLong(QuoteVolumeField.TIMESTAMP);

            // A bar with no first open but equal high and low takes that single price as its open.
            if(Double.isNaN(bar.open1) && Double.compare(bar.high, bar.low) == 0)
                bar.open1 = bar.high;
        }
        return bar;
    }

    /**
    * @param symbol the symbol.
    * @param offset the offset.
    */
    public static PriceBar loadBarByOffset(String symbol, int offset){
        ContractFactory cf = ContractFactory.getInstance();
        Contract contract = cf.findContract(symbol);
        if(contract == null)
            return null;
        QuoteAccessor qa = ServiceLocator.getInstance().getCustomerHandler().requestHistory(contract, offset);
        PriceBar bar = null;
        if(qa != null){
            bar = new PriceBar();
            bar.close1 = qa.getQuotePrice(QuotePriceField.PRICE_CLOSE1);
            bar.close2 = qa.getQuotePrice(QuotePriceField.PRICE_CLOSE2);
            bar.high = qa.getQuotePrice(QuotePriceField.PRICE_HIGH);
            bar.low = qa.getQuotePrice(QuotePriceField.PRICE_LOW);
            bar.open1 = qa.getQuotePrice(QuotePriceField.PRICE_OPEN1);
            bar.open2 = qa.getQuotePrice(QuotePriceField.PRICE_OPEN2);
            bar.settlement = qa.getQuotePrice(QuotePriceField.PRICE_SETTLEMENT);
            bar.prevSettlement = qa.getQuotePrice(QuotePriceField.PRICE_PREV_SETTLEMENT);
            bar.openInterest = qa.getQuoteLong(QuoteVolumeField.OPEN_INTEREST);
            bar.volume = qa.getQuoteLong(QuoteVolumeField.VOLUME);
            bar.timestamp = qa.getQuoteLong(QuoteVolumeField.TIMESTAMP);

            if(Double.isNaN(bar.open1) && Double.compare(bar.high, bar.low) == 0)
                bar.open1 = bar.high;
        }
        return bar;
    }

    /**
    * @param symbol the symbol.
    * @param date the date string.
    * @return the loaded bar, or null if the contract is not found
    * or if no quote was returned.
    */
    public static PriceBar loadBarByDateText(String symbol, String date)
    {
        ContractFactory cf = ContractFactory.getInstance();

        Contract contract = cf.findContract(symbol);
        if(contract == null)
            return null;
        QuoteAccessor qa = ServiceLocator.getInstance().getCustomerHandler().requestHistoryByKey(contract, date);
        PriceBar bar = null;
        if(qa != null){
            bar = new PriceBar();
            bar.close1 = qa.getQuotePrice(QuotePriceField.PRICE_CLOSE1);
            bar.close2 = qa.getQuotePrice(QuotePriceField.PRICE_CLOSE2);
            bar.high = qa.getQuotePrice(QuotePriceField.PRICE_HIGH);
            bar.low = qa.getQuotePrice(QuotePriceField.PRICE_LOW);
            bar.open1 = qa.getQuotePrice(QuotePriceField.PRICE_OPEN1);
            bar.open2 = qa.getQuotePrice(QuotePriceField.PRICE_OPEN2);
            bar.settlement = qa.getQuotePrice(QuotePriceField.PRICE_SETTLEMENT);
            bar.prevSettlement = qa.getQuotePrice(QuotePriceField.PRICE_PREV_SETTLEMENT);
            bar.openInterest = qa.getQuoteLong(QuoteVolumeField.OPEN_INTEREST);
            bar.volume = qa.getQuoteLong(QuoteVolumeField.VOLUME);
            bar.timestamp = qa.getQuoteLong(QuoteVolumeField.TIMESTAMP);

            if(Double.isNaN(bar.open1) && Double.compare(bar.high, bar.low) == 0)
                bar.open1 = bar.high;
        }
        return bar;
    }
}
