/*
 * Pools medium-style time formatters for label owners registered through addUser and removeUser.
 * acquire takes a pooled formatter or builds a new one, and release returns it to the pool only
 * while some user is registered. removeUser discards the whole pool, so formatters are rebuilt
 * after any user leaves.
 */
package CVS.volskew;

import CVS.collections.Queue2;

import java.text.DateFormat;

class DateFormatCache
{
    private static volatile Queue2 formatter = null;
    private static volatile int users = 0;
    
    public static synchronized DateFormat acquire()
    {
        DateFormat returnValue = null;
        
        if(formatter != null)
        {
            returnValue = (DateFormat)formatter.pop();
            
            // Drops the emptied queue once no users remain so it is not kept alive.
            if(users == 0 && formatter.size() == 0)
            {
                formatter.destroy();
                formatter = null;
            }
        }
        
        if(returnValue == null)
        {
            returnValue = DateFormat.getTimeInstance(DateFormat.MEDIUM);
        }
        
        return returnValue;
    }
    
    public static synchronized void release(DateFormat format)
    {
        // With no registered user the formatter is simply dropped instead of pooled.
        if(users == 0)
        {
            return;
        }
        
        if(formatter == null)
        {
            formatter = new Queue2(1);
        }
        
        formatter.push(format);
    }
    
    public static synchronized void addUser()
    {
        users++;
    }
    
    public static synchronized void removeUser()
    {
        users--;
        
        if(formatter != null)
        {
            formatter.destroy();
            formatter = null;
        }
    }
}
