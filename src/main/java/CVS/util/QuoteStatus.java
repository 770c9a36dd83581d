/*
 * Derives one status icon and one status text for a quote, each taking the first match in the
 * order corporate action, expiry, newly listed. Expiry is counted in whole calendar days from the
 * underlying's elapsed time to the quote's expiry, with both cut to midnight on the server
 * calendar. Newly listed applies only to CountedWrapper or BookedContract underlyings whose actual
 * date falls on the same day as their dttd date. A missing date or a null quote yields no status.
 */
package CVS.util;

import CVS.IconLoader;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.CountedWrapper;
import CVS.i18n.Messages;
import CVS.quotes.QuoteModel;

import java.util.Calendar;

import javax.swing.ImageIcon;

/**
 * Status Quote pentru afisari
 */
public class QuoteStatus
{
    /**
     * Constructor
     */
    private QuoteStatus()
    {
        
    }

    /**
     * Timeout
     *
     * @param quote quote
     * @return icon
     */
    private static ImageIcon getTimeoutIcon(QuoteModel quote)
    {
        // Red covers both expired (negative) and expiring today (0), which only the text tells
        // apart. Integer.MAX_VALUE from a missing expiry gives no icon.
        int days = getDaysToExpiration(quote);
        
        if(days <= 0)
            return IconLoader.loadIcon("timeout red");
        else if(days == 1)
            return IconLoader.loadIcon("timeout yellow");
        else 
            return null;
    }
    
    /**
     * Listare noua
     *
     * @param quote quote
     * @return icon
     */
    private static ImageIcon getReloadIcon(QuoteModel quote)
    {
        if (!isStockType(quote)) 
            return null;

        if (isNewlyListedToday(quote)) 
            return IconLoader.loadIcon("reload green");

        return null;
    }
    
    /**
     * Actiune corporativa
     *
     * @param quote quote
     * @return icon
     */
    private static ImageIcon getCorporateActionIcon(QuoteModel quote)
    {
        if(quote.getAdjustment() != null)
            return IconLoader.loadIcon("corporate action");
        else 
            return null;
    }
    
    /**
     * Status prin icon
     *
     * @param quote quote
     * @return icon
     */
    public static ImageIcon getQuoteIcon(QuoteModel quote)
    {
        if(quote == null)
            return null;
        
        // Priority order: a corporate action hides expiry, and expiry hides newly listed. Null
        // means there is no status icon.
        ImageIcon icon = getCorporateActionIcon(quote);
        if(icon == null)
            icon = getTimeoutIcon(quote);
        
        if(icon == null)
            icon = getReloadIcon(quote);
        
        return icon;
    }
    
    /**
     * Text expirare
     *
     * @param quote quote
     * @return text
     */
    private static String getExpiryText(QuoteModel quote)
    {
        // E.g. -3 gives Expired, 0 gives Expires Today, 1 gives Expires Tomorrow, and 2 or more
        // gives no text.
        int days = getDaysToExpiration(quote);

        if(days < 0)
            return Messages.getMessage("General", "Expired");
        else if(days == 0)
            return Messages.getMessage("General", "Expires Today");
        else if(days == 1)
            return Messages.getMessage("General", "Expires Tomorrow");
        else 
            return null;
    }
    
    /**
     * Text listare noua
     *
     * @param quote quote
     * @return text
     */
    private static String getNewlyListedText(QuoteModel quote)
    {
        if (!isStockType(quote)) 
            return null;

        if (isNewlyListedToday(quote)) 
            return Messages.getMessage("General", "Newly Listed");

        return null;
    }
    
    /**
     * Text corporate action
     *
     * @param quote quote
     * @return text
     */
    private static String getCorporateActionText(QuoteModel quote)
    {
        // Any non-null adjustment counts as a corporate action, whatever it contains.
        if(quote.getAdjustment() != null)
        {
            // An underlying whose default instrument name is BMD gets a separate message key.
            if(quote.getUnderlying().getInstrument().getNameDefault().equals("BMD"))
                return Messages.getMessage("General", "id_corporate_action_bmd");
            else
                return Messages.getMessage("General", "id_corporate_action");
        }
        else 
            return null;
    }
    
    /**
     * Status prin text
     *
     * @param quote quote
     * @return text
     */
    public static String getQuoteText(QuoteModel quote)
    {
        if(quote == null)
            return null;
            
        // Same priority as the icon; null when nothing applies.
        String text = getCorporateActionText(quote);
        if(text == null)
            text = getExpiryText(quote);
            
        if(text == null)
            text = getNewlyListedText(quote);
        
        return text;
    }
    
    /**
     * Determina numarul de zile pana la expirare
     *
     * @param quote quote
     * @return numarul de zile
     */
    private static int getDaysToExpiration(QuoteModel quote)
    {
        // Integer.MAX_VALUE stands for no expiry. It also remains when reading the dates fails, so
        // callers show no expiry status.
        int days = Integer.MAX_VALUE;
        
        // The server calendar is taken for the calculation and passed back through
        // setServerCalendar after the try block, whether or not the calculation succeeded.
        CalendarClock cal1 = CalendarClock.getServerCalendar();
        try
        {
            if(quote.getExpiry() != null)
            {
                // The reference day is the underlying's elapsed time, not the local clock.
                cal1.setTimeInMillis(quote.getUnderlying().getElapsed());
                
                // Truncating both instants to midnight counts calendar days, so 23:59 before an
                // expiry at 00:01 the next day is still 1 day.
                cal1.setField(Calendar.HOUR_OF_DAY, 0);
                cal1.setField(Calendar.MINUTE, 0);
                cal1.setField(Calendar.SECOND, 0);
                cal1.setField(Calendar.MILLISECOND, 0);
                long t1 = cal1.getTimeInMillis();
              
                cal1.setTimeInMillis(quote.getExpiry().getMillis());

                cal1.setField(Calendar.HOUR_OF_DAY, 0);
                cal1.setField(Calendar.MINUTE, 0);
                cal1.setField(Calendar.SECOND, 0);
                cal1.setField(Calendar.MILLISECOND, 0);
               
                long t2 = cal1.getTimeInMillis();
               
                // Rounding absorbs days of 23 or 25 hours: a 47-hour gap across a clock change
                // gives 1.96, which rounds to 2.
                days = (int)Math.round((t2 - t1)/86400000.0);
            }
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, QuoteStatus.class, "Quote - determine nr days to expiration");
        }
        
        CalendarClock.setServerCalendar(cal1);
        return days;
    }

    /**
     * Determina daca a fost listat azi
     *
     * @param quote quote
     * @return true/false
     */
    private static boolean isNewlyListedToday(QuoteModel quote)
    {
        try
        {
            DateTime dateLocal = quote.getActualDate();
            
            if(dateLocal == null)
                return false;
            
            DateTime dateServer = quote.getDate("dttd");
            if(dateServer == null)
                return false;

            // Only the calendar day is compared; the time of day is ignored.
            return (dateLocal.getYear() == dateServer.getYear() &&
                dateLocal.getMonth() == dateServer.getMonth() &&
                dateLocal.getDay() == dateServer.getDay());
        }
        catch(Throwable t)
        {
            ErrorReporter.report(t, QuoteStatus.class, "isNewlyListedToday");
            // Errors are reported and treated as not newly listed.
            return false;
        }

    }
    
    /**
     * Tipul contractului permite marcarea ca listare noua?
     *
     * @param quote quote
     * @return true/false
     */
    private static boolean isStockType(QuoteModel quote)
    {
        // Only CountedWrapper and BookedContract underlyings can be marked as newly listed.
        Contract contract = quote.getUnderlying();

        if (contract instanceof CountedWrapper || contract instanceof BookedContract)
            return true;

        return false;
    }
    
    public static String formatQuoteField(QuoteModel quote, String fieldName) {
        String ret = null;
        try31: try
        {
            // A null quote or field name skips the lookup through the labelled break and returns
            // null.
            if (quote == null || fieldName == null) 
                break try31; 
            
            ret = quote.getSizeText(fieldName);        
        } 
        catch (Throwable exc) 
        {
            // Failures from getSizeText are reported, and the method returns null.
            ErrorReporter.report(exc, QuoteStatus.class, "Quote Tool - format size");
        }
        return ret;
    }
}
