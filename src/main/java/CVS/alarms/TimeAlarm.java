/*
 * Holds one time alarm (a time string, an optional date, a time zone and a message) and adapts it
 * to the alarm and email-notification interfaces. On those interfaces, getSubject returns the
 * time, getBody and setRecipient use the message, isSent/setSent carry the box flag,
 * isFailed/setFailed the mute flag and isVisible/setVisible the trigger-once flag.
 * matchesAlarmTime compares the clock with the alarm, triggerAlarm queues emails and startAlert
 * leads to the pop-up panel, which getPanel creates lazily. The panel is refreshed when the time,
 * box or mute state changes, and registered listeners get one callback per kind of change.
 */
package CVS.alarms;

import CVS.CVSApplication;
import CVS.timezonepanel.TimeZoneRegistry;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.EmailSender;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;

import java.util.HashSet;
import java.util.TimeZone;

public class TimeAlarm extends RestorableValues implements AlarmHost, EmailNotification {

    private String time; // alarm's time
    /**
     * True when the alarm fires on every date; the constructor sets it when date is null, and
     * matching then ignores the date string.
     */
    private boolean anyDate;
    private String date;
    private TimeZone timeZone;
    private String message;
    /**
     * Read through isSent; when true, startAlert schedules the pop-up, and the pop-up check box
     * shows the opposite value.
     */
    private boolean box;
    private boolean enabled;
    /**
     * Exposed as isFailed/setFailed; on Close, a set flag together with a fixed date removes the
     * alarm from AlarmManager.
     */
    private boolean mute;
    private HashSet listeners;
    /**
     * Volatile so the double-checked creation in getPanel hands other threads a fully built panel.
     */
    private volatile TimeAlarmPanel panel;
    /**
     * EmailRecipient entries, edited by addEmail and removeEmail and used by triggerAlarm when
     * triggerOnce is false.
     */
    private ObjectList messages;
    /**
     * Exposed as isVisible/setVisible; when true, triggerAlarm mails only EmailSender's default
     * recipient, otherwise the selected entries of messages.
     */
    private boolean triggerOnce;

    /**
     * Creates the time alarm.
     *
     * @param time the time for the new alarm.
     */
    public TimeAlarm(String time, String date, TimeZone timeZone, String message, boolean mute) {
        // A null message becomes the empty string and a null zone the default zone; box, enabled
        // and triggerOnce all start true.
        this.time = time;
        if (message != null) {
            this.message = message;
        } else {
            this.message = ""; // disallow null
        }
        this.date = date;
        if (timeZone == null) {
            this.timeZone = TimeZone.getDefault();
        } else {
            this.timeZone = timeZone;
        }
        // A null date means the alarm matches on any date.
        this.anyDate = date == null;
        this.box = true;
        this.mute = mute;
        this.enabled = true;
        this.listeners = new HashSet();
        this.messages = new ObjectList();
        this.triggerOnce = true;
    }

    /**
     * Guards only the lazy creation of panel in getPanel.
     */
    private Object lock = new Object();

    /**
     * Creates the pop-up panel on first use; the second null check inside the lock stops two
     * threads that both saw null from building two panels.
     */
    final TimeAlarmPanel getPanel() {
        if (panel == null) {
            synchronized (lock) {
                if (panel == null) {
                    panel = new TimeAlarmPanel(this);
                }
            }
        }
        return panel;
    }

    /**
     * Release resources associated with this alarm.
     *
     */
    @Override
    public void release() {
        this.listeners.clear();
        if (this.messages != null) {
            messages.release();
        }
        // The panel is destroyed only if getPanel ever built it.
        if (this.panel != null) {
            panel.destroy();
        }
    }

    /**
     * Formats the current time in the alarm's zone with the given formats and compares the strings
     * exactly. Example: tf yields "09:30", time is "09:30" and anyDate is true, so the result is
     * true whatever df yields; with anyDate false the date string must equal date too. A disabled
     * alarm, or any exception (which is reported), gives false.
     */
    public boolean matchesAlarmTime(PatternDateFormat df, PatternDateFormat tf) {
        boolean rc = false;
        try {
            long currentTime = TimeZoneRegistry.getLocalTimeMillis(getTimeZone());
            String currentTimeString = tf.format(currentTime);
            String currentDateString = df.format(currentTime);
            if (!enabled) {
                rc = false;
            } else if (currentTimeString.equals(this.time)
                    && (anyDate || currentDateString.equals(this.date))) {
                rc = true;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, this.getClass(), "Check if current time matches alarm time");
        }
        return rc;
    }

    @Override
    public void setSent(boolean box_status) {
        // Stores the box flag, then refreshes the pop-up and notifies listeners through
        // fireBoxChanged.
        box = box_status;
        fireBoxChanged();
    }

    @Override
    public void setSelected(boolean enable) {
        // Changing enabled notifies listeners but does not refresh the panel.
        this.enabled = enable;
        fireEnabledChanged();
    }

    public void setTime(String time) {
        this.time = time;
        fireTimeChanged();
    }

    @Override
    public void setSubject(String subj) {
        // Empty
    }

    @Override
    public void setRecipient(String message) {
        // Sets the alarm message, not an address; null becomes the empty string as in the
        // constructor, and an existing panel is refreshed so its labels follow.
        if (message != null) {
            this.message = message;
        } else {
            this.message = ""; // disallow null
        }
        if (this.panel != null) {
            this.panel.refresh();
        }
    }

    @Override
    public void setBody(String body) {
        // Empty
    }

    @Override
    public boolean isSent() {
        return this.box;
    }

    /**
     * Returns the alarm time string; the panel, the table and isDuplicateOf read the time through
     * this.
     */
    @Override
    public String getSubject() {
        return this.time;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }

    /**
     * A null zone is accepted here; getTimeZone then falls back to the default zone.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }

    public TimeZone getTimeZone() {
        if (this.timeZone == null) {
            return TimeZone.getDefault();
        } else {
            return this.timeZone;
        }
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isAnyDate() {
        return anyDate;
    }

    public void setAnyDate(boolean anyDate) {
        this.anyDate = anyDate;
    }

    @Override
    public String getBody() {
        return this.message;
    }

    /**
     * Whitespace-only messages count as empty; the panel uses this to decide whether to show a
     * message row.
     */
    public boolean isMessageEmpty() {
        if (this.message == null) {
            return true;
        }
        if (this.message.trim().isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public String getRecipient() {
        return "";
    }

    @Override
    public String getSender() {
        return "";
    }

    @Override
    public String getLabel() {
        return "";
    }

    /**
     * Triggers the alarm event if not disabled, in which case the method returns immediately.
     *
     */
    public void triggerAlarm() {
        // Disabled alarms send nothing.
        if (!enabled) {
            return;
        }
        // The mail timestamp comes from the system clock with fixed patterns; no alarm zone is
        // passed to the formatters.
        DateTime now = new DateTime(System.currentTimeMillis());
        PatternDateFormat tf = PatternDateFormat.forPattern("hh:mm");
        PatternDateFormat df = PatternDateFormat.forPattern("MM/dd/yy");
        String time = tf.format(now);
        String date = df.format(now);
        // Subject reads: localized "Alarm hit" text, " - Time Alarm (", the message, ") ", then
        // date and time.
        StringBuffer subject = new StringBuffer(Messages.getMessage("General", "Alarm hit"));
        subject.append(" - ");
        subject.append("Time Alarm");
        subject.append(" (");
        subject.append(message);
        subject.append(") ");
        subject.append(date);
        subject.append(" ");
        subject.append(time);

        StringBuffer bodyPlain = new StringBuffer("Time Alarm");
        bodyPlain.append("\n");
        String msg = " " + message + " ( " + date + " " + time + " )";
        bodyPlain.append(msg);

        StringBuffer bodyRich = new StringBuffer("<html> <body> ");
        String coldata = "Time Alarm";
        bodyRich.append(coldata);
        bodyRich.append("<br>");
        coldata = "<b> " + message + " </b>";
        bodyRich.append(coldata);
        coldata = "(" + date + " " + time + ")<br><br>";
        bodyRich.append(coldata);
        bodyRich.append("</body> </html>");

        // Recipients for this trigger: with triggerOnce, one entry built from EmailSender's
        // default recipient with true as its first argument; otherwise the entries of the alarm's
        // list copied from getView.
        ObjectList targetMessages = new ObjectList(1);
        if (this.triggerOnce) {
            String defaultAddress = EmailSender.getInstance().getDefaultRecipient();
            EmailRecipient fakeRecipient = new EmailRecipient(true, defaultAddress);
            targetMessages.add(fakeRecipient);
        } else {
            targetMessages.addAll(this.messages.getView());
        }
        // Only selected entries get a message queued on EmailNotifier; the temporary list is
        // released afterwards.
        for (EmailRecipient recipient : (Iterable<EmailRecipient>) targetMessages) {
            if (recipient.isSelected()) {
                EmailNotifier.getInstance().enqueue(subject.toString(), bodyRich.toString(), bodyPlain.toString(), recipient.getAddress());
            }
        }
        targetMessages.release();
    }

    @Override
    public void addListener(EmailNotificationListener listener) {
        // Null listeners are ignored; listeners is a set, so adding one twice keeps one entry.
        if (listener != null) {
            this.listeners.add(listener);
        }
    }

    @Override
    public void removeListener(EmailNotificationListener listener) {
        if (listener != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Each fire method iterates a snapshot array, so a listener may add or remove listeners during
     * its callback; an exception from one listener is reported and the rest are still called.
     * Enabled changes map to onQueued.
     */
    private void fireEnabledChanged() {
        Object[] array = this.listeners.toArray();
        for (int i = 0; i < array.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) array[i];
            try {
                listener.onQueued(this);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Alarms/TimeAlarm - enabledStatusChanged");
            }
        }
    }

    /**
     * Box changes refresh the panel first, then call onStarted on each listener.
     */
    private void fireBoxChanged() {
        if (this.panel != null) {
            this.panel.refresh();
        }
        Object[] array = this.listeners.toArray();
        for (int i = 0; i < array.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) array[i];
            try {
                listener.onStarted(this);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Alarms/TimeAlarm - boxStatusChanged");
            }
        }
    }

    /**
     * Mute changes refresh the panel, then call onFinished.
     */
    private void fireMuteChanged() {
        if (this.panel != null) {
            this.panel.refresh();
        }
        Object[] array = this.listeners.toArray();
        for (int i = 0; i < array.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) array[i];
            try {
                listener.onFinished(this);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Alarms/TimeAlarm - muteStatusChanged");
            }
        }
    }

    /**
     * Time changes refresh the panel, then call onSent.
     */
    private void fireTimeChanged() {
        if (this.panel != null) {
            this.panel.refresh();
        }
        Object[] array = this.listeners.toArray();
        for (int i = 0; i < array.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) array[i];
            try {
                listener.onSent(this);
            } catch (Exception e) {
                ErrorReporter.report(e, this.getClass(), "Alarms/TimeAlarm - timeChanged");
            }
        }
    }

    /**
     * True from startAlert until setRunning shows the pop-up; read by isRunning.
     */
    private boolean alerting;

    /**
     * Call this whenever this alarm is triggered.
     */
    public void startAlert() {
        alerting = true;
        // When the box flag is false, alerting stays true and no pop-up is scheduled here.
        if (this.isSent()) {
            // Runs the dismiss task now or later through SwingUtils; it refreshes the panel and
            // calls setRunning(false).
            SwingUtils.invokeNowOrLater(new TimeAlarmDismissTask(this));
        }
    }

    @Override
    public void setRunning(boolean value) {
        // Shows the panel, creating it if needed, over the application's login frame with value
        // passed through, then clears alerting.
        this.getPanel().showPopupTitled(CVSApplication.getInstance().getLoginFrame(), Messages.getMessage("General", "time_alarm"), value);
        alerting = false;
    }

    @Override
    public boolean isRunning() {
        return alerting;
    }

    @Override
    public void setFailed(boolean value) {
        this.mute = value;
        fireMuteChanged();
    }

    @Override
    public boolean isFailed() {
        return this.mute;
    }

    @Override
    public void setActive(boolean value) {
        // Empty
    }

    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public ObjectList getAttachments() {
        // Returns the live recipient list; setAttachments replaces the reference.
        return this.messages;
    }

    @Override
    public void setAttachments(ObjectList atts) {
        this.messages = atts;
    }

    @Override
    public boolean isVisible() {
        return triggerOnce;
    }

    @Override
    public void setVisible(boolean value) {
        this.triggerOnce = value;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public void resetRetries() {
        // Empty
    }

    @Override
    public void send() {
    }

    /**
     *
     * Adds a new email recipient to this alarm.
     */
    @Override
    public void addEmail(String address) {
        // Skips addresses already present by equals; new entries are created with false as the
        // first argument, unlike the default-recipient entry built in triggerAlarm.
        boolean absent = true;
        for (EmailRecipient m : (Iterable<EmailRecipient>) this.messages) {
            if (m.getAddress().equals(address)) {
                absent = false;
                break;
            }
        }
        if (absent) {
            EmailRecipient recipient = new EmailRecipient(false, address);
            this.messages.add(recipient);
        }
    }

    /**
     *
     * Removes an existing email recipient from this alarm.
     */
    @Override
    public void removeEmail(String address) {
        // Removes only the first entry with that address, by identity, and stops iterating right
        // after changing the list.
        for (EmailRecipient m : (Iterable<EmailRecipient>) this.messages) {
            if (m.getAddress().equals(address)) {
                this.messages.removeIdentity(m);
                break;
            }
        }
    }

    /**
     * Two alarms are duplicates when their time strings are equal, their anyDate flags agree,
     * their dates are equal if both are fixed-date, and their messages are equal. Example: both at
     * "09:30", both any-date, both "Lunch" gives true; the same pair with one fixed to a date
     * gives false. A null other gives false.
     */
    public boolean isDuplicateOf(TimeAlarm other) {
        boolean dup = false;
        if (other != null) {
            if (this.getSubject() != null && other.getSubject() != null) {
                if (this.getSubject().equals(other.getSubject())) {
                    dup = true;
                }
            }
        }
        if (!dup) {
            return false;
        }
        // Reached only with a non-null other, since a null other leaves dup false.
        if (this.anyDate == other.isAnyDate()) {
            if (this.anyDate == false) {
                if (!this.getDate().equals(other.getDate())) {
                    return false;
                }
            }
        } else {
            return false;
        }
        dup = false;
        if (other != null) {
            if (this.getBody() != null && other.getBody() != null) {
                if (this.getBody().equals(other.getBody())) {
                    dup = true;
                }
            }
        }
        if (!dup) {
            return false;
        }
        return true;
    }
}
