/*
 * Mutable settings for MemoryAlertMonitor holding the defaults used when the XML omits a value: a
 * check every 60 seconds, at most one email per 3600 seconds, a 1024 MB threshold, a subject and
 * body with placeholders, and no recipients.
 */
package CVS.util;

import CVS.collections.ObjectList;

class MonitorSettings 
{
    public String sender;
    public String server;
    public int checkPeriod;
    public int minEmailInterval;
    public int memoryThreshold;
    public String subject;
    public String body;
    public ObjectList recipients;

    MonitorSettings(MemoryAlertMonitor owner) 
    {
        sender = "monitor@mail.example";
        server = "mail.example";
        checkPeriod = 60;
        minEmailInterval = 3600;
        memoryThreshold = 1024;
        subject = "Memory size warning: %MEMORY%MB > %THRESHOLD%MB for %USERNAME%";
        body = "%TIMESTAMP%: the memory size is %MEMORY%MB.";
        recipients = null;
    }
}
