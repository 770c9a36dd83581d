/*
 * Emails an alert when used heap reaches a configured megabyte threshold. start builds the single
 * instance, whose constructor reads config_memory_monitor.xml from the settings folder into a
 * MonitorSettings and schedules a MemoryCheckTask that calls check every checkPeriod seconds.
 * check limits how often alerts go out using minEmailInterval, and sendAlert fills the subject and
 * body placeholders and hands an AlertEmail to EmailSender. stop cancels the task and drops the
 * settings, so any later check returns early.
 */
package CVS.util;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.StringTokenizer;

public class MemoryAlertMonitor 
{
    private MonitorSettings config;
    private MemoryCheckTask checkTask;
    /**
     * Time of the last alert in epoch milliseconds; because it starts at 0, the first breach sends
     * an email at once.
     */
    private long lastAlertTime;

    /**
     * Only start and stop touch this field, and both hold the class lock, so at most one monitor
     * exists at a time.
     */
    private static volatile MemoryAlertMonitor instance = null;

    public static void start() 
    {
        synchronized(MemoryAlertMonitor.class) 
        {
            if (instance != null) 
                return;
            instance = new MemoryAlertMonitor();
        }
    }

    public static void stop() 
    {
        synchronized(MemoryAlertMonitor.class) 
        {
            if (instance == null) 
                return;
            instance.shutdownMonitor();
            instance = null;
        }
    }

    private MemoryAlertMonitor() 
    {
        try 
        {
            String file = CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR
                    + "config_memory_monitor.xml";
            XmlFile df = new XmlFile(file);

            // A missing file, an empty document or enabled="false" leaves config and checkTask
            // null, so the monitor exists but never checks anything.
            if (df.exists() == false) 
                return;

            XmlNode node = df.load();

            if (node == null) 
                return;

            // enabled?
            String enabled = node.getAttribute("enabled");
            // Only an explicit false disables the monitor; a missing enabled attribute counts as
            // enabled.
            if (enabled != null && Boolean.parseBoolean(enabled) == false) 
                return;

            // load settings
            config = new MonitorSettings(this);

            // memory threshold
            String threshold = node.getAttribute("mbThreshold");
            // An absent attribute keeps the MonitorSettings default. A non-numeric value throws
            // NumberFormatException, which is caught below and leaves the task unscheduled.
            if (threshold != null) 
                config.memoryThreshold = Integer.parseInt(threshold);

            // check period
            String checkPeriod = node.getAttribute("secCheckPeriod");
            if (checkPeriod != null) 
                config.checkPeriod = Integer.parseInt(checkPeriod);

            // minimal time between emails
            String timeBetweenEmails = node.getAttribute("secMinTimeBetweenEmails");
            if (timeBetweenEmails != null) 
                config.minEmailInterval = Integer.parseInt(timeBetweenEmails);

            // email settings
            XmlNode emailSettings = node.getChild("email");

            if (emailSettings != null) 
            {
                // sender
                String sender = emailSettings.getAttribute("sender");
                if (sender != null) 
                    config.sender = sender;

                // server
                String server = emailSettings.getAttribute("server");
                if (server != null) 
                    config.server = server;

                // subject
                XmlNode subjectNode = emailSettings.getChild("subject");
                if (subjectNode != null) 
                {
                    String subject = subjectNode.getValue();
                    if (subject != null) 
                        config.subject = subject;
                }

                // body
                XmlNode bodyNode = emailSettings.getChild("body");
                if (bodyNode != null) 
                {
                    String body = bodyNode.getValue();
                    if (body != null) 
                        config.body = body;
                }

                // destinations
                XmlNode destinations = emailSettings.getChild("recipients");
                if (destinations != null) 
                {
                    String value = destinations.getValue();
                    if (value != null) 
                    {
                        // Recipients are comma-separated. StringTokenizer skips empty tokens, so
                        // "first,,second " yields two trimmed entries, and countTokens sizes the
                        // list exactly.
                        StringTokenizer st = new StringTokenizer(value, ",");
                        config.recipients = new ObjectList(st.countTokens());
                        while (st.hasMoreTokens()) 
                        {
                            String email = st.nextToken();
                            config.recipients.add(email.trim());
                        }
                    }
                }
            }

            // daemon work
            checkTask = new MemoryCheckTask(this);
            // The initial delay and the repeat period are both checkPeriod in milliseconds; the
            // default 60 gives 60000, so the first check comes one period after start.
            TaskSchedulerHolder.getInstance().getDefaultGroup().schedule(checkTask, config.checkPeriod * 1000, config.checkPeriod * 1000);
        } 
        catch (Throwable t) 
        {
            // Any failure, including a bad number in the file, is only reported. The instance
            // stays set, and if the failure came before scheduling, no check ever runs until stop.
            ErrorReporter.report(t, this.getClass(), "start memory monitor");
        }
    }

    private void shutdownMonitor() 
    {
        if (checkTask != null) 
        {
            // Cancelling the task stops further runs. A check already past its null test keeps its
            // local copy of config and may still send one alert.
            checkTask.cancelSafely();
            checkTask = null;
        }
        config = null;
    }

    /**
     * Called by check task periodically.
     */
    final void check() 
    {
        // Reads config once into a local, so a concurrent stop that nulls the field cannot cause a
        // null dereference partway through.
        MonitorSettings cfg = config;
        if (cfg == null)
            return;

        // Used heap in whole megabytes, computed as bytes / 1048576 and truncated; e.g.
        // 1,300,000,000 bytes gives 1239.
        int usedMem = (int) (MemoryTool.getUsedMemory() / 1048576L);

        // memory threshold exceeded?
        if (usedMem >= cfg.memoryThreshold) 
        {
            // minimum time elapsed yet?
            long now = System.currentTimeMillis();
            // The elapsed time in whole seconds must be strictly greater than the interval: with
            // the default 3600, at least 3601 seconds must pass before the next email.
            if ((now - lastAlertTime) / 1000 > cfg.minEmailInterval) 
            {
                // The time is recorded before sending, so a send that fails still counts toward
                // the rate limit.
                lastAlertTime = now;
                sendAlert(now, usedMem);
            }
        }
    }

    /**
     * Sends an alert.
     */
    private void sendAlert(long now, int usedMem) 
    {
        MonitorSettings cfg = config;
        
        if (cfg == null)
            return;

        String from = cfg.sender;
        String server = cfg.server;
        String subject = formatMessage(cfg.subject, now, usedMem, cfg);
        String body = formatMessage(cfg.body, now, usedMem, cfg);
        ObjectListView toList = (cfg.recipients == null) ? null : cfg.recipients.getView();

        // The recipients view may be null, in which case AlertEmail.getDestinations returns null.
        AlertEmail alert = new AlertEmail(this, from, server, subject, body, toList);
        
        EmailSender.getInstance().sendMail(alert);
    }

    /**
     * Formats a message against the substitution patterns.
     */
    private String formatMessage(String s, long now, int usedMem, MonitorSettings cfg) 
    {
        // Each placeholder is replaced wherever it occurs. E.g. with the default subject, 1239 MB
        // used and threshold 1024, the text becomes Memory size warning: 1239MB > 1024MB followed
        // by the current user name. FIRMID and USERNAME are read from ServerAPI at send time.
        String result = s.replace("%MEMORY%", String.valueOf(usedMem))
                         .replace("%THRESHOLD%", String.valueOf(cfg.memoryThreshold))
                         .replace("%TIMESTAMP%", new DateTime(now).toString())
                         .replace("%FIRMID%", ServerAPI.getInstance().getFirmId())
                         .replace("%USERNAME%", ServerAPI.getInstance().getUserName());
        return result;
    }
}
