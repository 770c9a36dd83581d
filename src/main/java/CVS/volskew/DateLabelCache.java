/*
 * Caches the date and time strings shown for a data source's clock. refresh clears the cached time
 * text when the wall-clock second changes and the date text when the epoch day changes, and the
 * getters rebuild them lazily from lastTime. Constructing one registers a user of DateFormatCache,
 * and release unregisters it once.
 */
package CVS.volskew;

import CVS.LifecycleObject;

import java.text.DateFormat;
import java.util.Date;

class DateLabelCache extends LifecycleObject
{
    private String dateText;
    private String timeText;
    private long lastTime;
    
    public DateLabelCache(VolFrameDataSource source)
    {
        super();
        
        DateFormatCache.addUser();
        lastTime = System.currentTimeMillis();
    }

    @Override
    public void release()
    {
        // The guard keeps a second release from decrementing the shared user count again.
        if(isReleased2())
        {
            return;
        }
        
        DateFormatCache.removeUser();
        super.release();
    }
    
    public void refresh()
    {
        long usNow = System.currentTimeMillis();
        final long msinsec = 1000;
        final long msInDay = 1000 * 60 * 60 * 24;

        long pdisplay = lastTime / msinsec;
        long idisplay = usNow / msinsec;

        // Example: lastTime 1500 and now 1999 both fall in second 1, so nothing is cleared and
        // lastTime stays 1500.
        if(idisplay != pdisplay)
        {
            timeText = null;

            // Days come from dividing epoch milliseconds, so the date text resets at a UTC day
            // boundary rather than local midnight.
            long pday = lastTime / msInDay;
            long iday = usNow / msInDay;

            if(iday != pday)
            {
                dateText = null;
            }
            
            lastTime = usNow;
        }
    }
    
    public String getDateText()
    {
        if(dateText == null)
        {
            dateText = DateFormat.getDateInstance().format(
                    new Date(lastTime));
        }
        
        return dateText;
    }
    
    public String getTimeText()
    {
        if(timeText == null)
        {
            // Borrows a pooled formatter and hands it back right after formatting.
            DateFormat format = DateFormatCache.acquire();
            timeText = format.format(new Date(lastTime));
            DateFormatCache.release(format);
        }
        
        return timeText;
    }
}
