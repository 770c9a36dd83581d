package CVS.alarms;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.HashSet;
import java.util.Iterator;

/**
 * An alarm that compares the volume of a contract with the alarm's volume and notifies on hits.
 */
public class VolumeAlarm extends RestorableValues implements AlarmHost, EmailNotification
{
	// Alarm constants.
	private VolumeComparison comparison;
	private Contract contract;
	private long volume;
	private int minutesInterval;
	private boolean mute;
	private boolean minutely;
	private boolean pendingTrigger;
	private boolean triggerFired;
	private boolean ready;
	private boolean active;

	// Alarm status.
	private boolean enabled = true;
	private HashSet listeners;
	private String message = "";
	private boolean box;
	private boolean triggerOnce;

	// Toggled by the timer task; the popup is refreshed on every second tick.
	boolean refreshDue;

	// GUI.
	private volatile VolumeAlarmPanel popup;
	private TimerGroup timer;
	private Object popupLock = new Object();
	private VolumeAlarmTimerTask timerTask;
	/**
	 * Hit count.
	 */
	private int hitCount;
	private long lastHitTime;
	private long startTime;
	private long rangeEnd;
	private long intervalIndex;
	private ObjectList emails;
	private boolean needsNotify;
	private String lastValue = "";

	/**
	 * Creates a volume alarm.
	 */
	public VolumeAlarm(Contract contract, final VolumeComparison comparison, long volume, String message, boolean box,
			boolean mute)
	{
		this.contract = contract;
		this.comparison = comparison;
		this.volume = volume;
		this.message = message;
		this.box = box;
		this.mute = mute;
		enabled = contract != null && comparison != null;

		listeners = new HashSet();
		refreshDue = true;
		timerTask = new VolumeAlarmTimerTask(this);
		timer = TimerRegistry.getInstance().getDefaultGroup();
		// Fires at once and then every 5000 ms; the task toggles refreshDue on each tick, so an
		// open popup refreshes about every 10 seconds.
		timer.scheduleRepeating(timerTask, 0L, 5000L);
		emails = new ObjectList();
		active = true;
		ready = true;
		triggerOnce = false;

		// The shared notifier keeps a reference to this alarm until release() removes it.
		EmailNotifier.getInstance().addListener(this);
	}

	/**
	 * Gets the popup component from the alarm for display purposes.
	 */
	final VolumeAlarmPanel getPopup()
	{
		// The popup is built lazily on first use; the lock keeps two threads from each building a
		// panel.
		if (popup == null)
		{
			synchronized (popupLock)
			{
				if (popup == null)
				{
					popup = new VolumeAlarmPanel(this, "");
				}
			}
		}
		return popup;
	}

	/**
	 * Releases all the resources owned by this object.
	 */
	@Override
	public void release()
	{
		// Makes release() idempotent, so a second call does not release the lists or unschedule
		// twice.
		if (isReleased2())
		{
			return;
		}
		super.release();
		listeners.clear();
		EmailNotifier.getInstance().removeListener(this);
		if (emails != null)
		{
			emails.release();
		}
		if (popup != null)
		{
			popup.release();
		}
		// Stops the repeating task so it no longer touches the released popup.
		timer.unscheduleTask(timerTask);
		timerTask = null;
	}

	/**
	 * Gets the name of the alarm's contract.
	 */
	@Override
	public String getRecipient()
	{
		return contract.getName();
	}

	/**
	 * Gets the alarm volume as a string.
	 */
	@Override
	public String getSender()
	{
		return String.valueOf(volume);
	}

	/**
	 * Gets the label of the alarm comparison.
	 */
	@Override
	public String getLabel()
	{
		// These labels must match the strings setSubject() parses; an unknown comparison yields an
		// empty label.
		return (comparison == VolumeComparison.BIGGER) ? "Volume >"
				: (comparison == VolumeComparison.BIGGER_EQUAL) ? "Volume >=" : (comparison == VolumeComparison.EQUAL) ? "Volume ="
						: "";
	}

	/**
	 * Gets the alarm message.
	 */
	@Override
	public String getBody()
	{
		return message;
	}

	/**
	 * A null message or one made only of whitespace counts as empty.
	 */
	public boolean isMessageEmpty()
	{
		if (message == null)
		{
			return true;
		}

		if (message.trim().isEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * Checks if the alarm is enabled or not.
	 * */
	@Override
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Returns whether the volume alarm is muted.
	 */
	@Override
	public boolean isFailed()
	{
		return mute;
	}

	/**
	 * Sets the volume alarm enabled status. With trigger once set, the pending trigger follows the new status.
	 * 
	 * @param enable
	 *            Whether or not to enable the volume alarm.
	 */
	@Override
	public void setSelected(boolean enable)
	{
		enabled = enable;
		// In trigger-once mode, disabling also drops any pending trigger and readiness, and
		// enabling arms both.
		if (triggerOnce)
		{
			pendingTrigger = enable;
			ready = enable;
		}
		notifyEnabledChanged();
	}

	/**
	 * Set volume alarm box status.Whether or not the volume alarm should be displayed as a message box
	 */
	@Override
	public void setSent(boolean value)
	{
		box = value;
		notifyBoxChanged();
	}

	/**
	 * Returns the volume alarm box status.Whether or not the volume alarm should be displayed as a message box
	 */
	@Override
	public boolean isSent()
	{
		return box;
	}

	/**
	 * Sets the volume alarm mute status.Whether of not the volume alarm should be muted.
	 */
	@Override
	public void setFailed(boolean value)
	{
		mute = value;
		notifyMuteChanged();
	}

	/**
	 * Sets the volume alarm comparison.
	 * 
	 * @param value
	 *            The comparison to set.
	 */
	@Override
	public void setSubject(String value)
	{
		// Any string other than the two labels selects EQUAL. Changing the comparison restarts the
		// hit count and the summary window from now.
		if (value.equals("Volume >"))
		{
			comparison = VolumeComparison.BIGGER;
		}
		else if (value.equals("Volume >="))
		{
			comparison = VolumeComparison.BIGGER_EQUAL;
		}
		else
		{
			comparison = VolumeComparison.EQUAL;
		}
		resetRetries();
		updateLastHitTime();
	}

	/**
	 * Sets the volume alarm volume.
	 * 
	 * @param value
	 *            The volume alarm volume to set.
	 */
	@Override
	public void setBody(String value)
	{
		try
		{
			// On an unparsable value the volume keeps its old value, the alarm is disabled and no
			// value listeners are told.
			volume = Long.parseLong(value);
		}
		catch (Throwable thr)
		{
			setSelected(false);
			return;
		}
		notifyValueChanged();
		resetRetries();
		updateLastHitTime();
	}

	/**
	 * Sets the volume alarm message.
	 * 
	 * @param value
	 *            The message to set.
	 */
	@Override
	public void setRecipient(String value)
	{
		if (value == null)
		{
			value = "";
		}
		this.message = value;

		if (popup != null)
		{
			popup.update();
		}
	}

	/**
	 * Returns an empty string.
	 */
	@Override
	public String getSubject()
	{
		return "";
	}

	/**
	 * Sets the trigger once status.
	 */
	@Override
	public void setActive(boolean val)
	{
		triggerOnce = val;
		// A pending trigger is only armed while the alarm is enabled, so callers must set the
		// enabled state first.
		if (enabled)
		{
			pendingTrigger = val;
		}
		notifyTriggerOnceChanged();
	}

	/**
	 * Gets triggerOnce status.
	 */
	@Override
	public boolean isActive()
	{
		return triggerOnce;
	}

	/**
	 * Sends the alarm notification with the hits since the last one.
	 */
	@Override
	public synchronized void send()
	{
		// A disabled trigger-once alarm still reports while a trigger is pending.
		if (!enabled && !pendingTrigger)
		{
			return;
		}

		// With sending switched off, lastHitTime is kept, so the next summary spans the whole
		// period since the last one.
		if (!AlarmManager.getInstance().isCloseOnHit())
		{
			return;
		}

		DateTime time = new DateTime(System.currentTimeMillis());
		DateTime lastHitTimeDate = new DateTime(lastHitTime);
		PatternDateFormat fMinute = PatternDateFormat.forPattern("hh:mm:ss");
		PatternDateFormat fDay = PatternDateFormat.forPattern("MM/dd/yy");
		String laterMinute = fMinute.format(time);
		String laterDay = fDay.format(time);
		String minute = fMinute.format(lastHitTimeDate);
		String day = fDay.format(lastHitTimeDate);
		StringBuffer subjBuf = new StringBuffer(Messages.getMessage("General", "Alarm hit"));
		// The hit count is not reset here; it keeps growing until resetRetries() is called.
		subjBuf.append(" " + hitCount + " times ");
		subjBuf.append(" - ");
		subjBuf.append(Messages.getMessage("General", "volume_alarm"));
		subjBuf.append(" (");
		subjBuf.append(contract.getName());
		subjBuf.append(" volume ");
		subjBuf.append(comparisonSymbol(comparison));
		subjBuf.append(" ");
		subjBuf.append(String.valueOf(volume));
		subjBuf.append(") ");
		StringBuffer textBuf = new StringBuffer();
		textBuf.append(contract.getName() + " volume " + comparisonSymbol(comparison) + " " + String.valueOf(volume)
				+ " ");
		textBuf.append("was hit " + hitCount + " times from " + day + " " + minute + " until " + laterDay + " " + laterMinute);
		textBuf.append("\n");
		textBuf.append(message);
		StringBuffer htmlBuf = new StringBuffer("<html> <body> ");
		htmlBuf.append("<b> " + contract.getName() + " volume " + comparisonSymbol(comparison) + " "
				+ String.valueOf(volume) + " </b>");
		htmlBuf.append("was hit " + hitCount + " times from " + day + " " + minute + " until " + laterDay + " "
				+ laterMinute);
		htmlBuf.append("<br>");
		htmlBuf.append(message);
		htmlBuf.append("</body> </html>");

		new ObjectList(1);
		ObjectList SOs = AlarmManager.getInstance().getRelatedAlarms(this);
		Iterator it = SOs.iterator();
		while (it.hasNext())
		{
			EmailRecipient em = (EmailRecipient) it.next();
			// Only recipients marked as selected receive the mail.
			if (em.isSelected())
			{
				EmailNotifier.getInstance().enqueue(subjBuf.toString(), htmlBuf.toString(), textBuf.toString(),
						em.getAddress());
			}
		}
		SOs.release();

		// Remember that a pending trigger-once hit was reported.
		if (pendingTrigger)
		{
			triggerFired = true;
		}

		lastHitTime = System.currentTimeMillis();
	}

	/**
	 * Sends the notification for a single hit.
	 */
	public synchronized void notifyAlarm()
	{
		// ready is cleared at the end, so only one notification goes out until recordHit() or
		// setSelected(true) arms it again.
		if (!ready)
		{
			return;
		}
		if (!enabled && !pendingTrigger)
		{
			return;
		}

		DateTime time = new DateTime(System.currentTimeMillis());
		PatternDateFormat fMinute = PatternDateFormat.forPattern("hh:mm:ss");
		PatternDateFormat fDay = PatternDateFormat.forPattern("MM/dd/yy");
		String laterMinute = fMinute.format(time);
		String laterDay = fDay.format(time);
		StringBuffer subjBuf = new StringBuffer(Messages.getMessage("General", "Alarm hit"));
		subjBuf.append(" - ");
		subjBuf.append(Messages.getMessage("General", "volume_alarm"));
		subjBuf.append(" (");
		subjBuf.append(contract.getName());
		subjBuf.append(" volume ");
		subjBuf.append(comparisonSymbol(comparison));
		subjBuf.append(" ");
		subjBuf.append(String.valueOf(volume));
		subjBuf.append(") ");
		subjBuf.append(laterDay);
		subjBuf.append(" ");
		subjBuf.append(laterMinute);
		StringBuffer textBuf = new StringBuffer();
		textBuf.append(" " + contract.getName() + " volume " + comparisonSymbol(comparison) + " " + String.valueOf(volume)
				+ " (" + laterDay + " " + laterMinute + ") ");
		textBuf.append("\n");
		textBuf.append(message);
		StringBuffer htmlBuf = new StringBuffer("<html> <body> ");
		htmlBuf.append("<b>" + contract.getName() + " volume " + comparisonSymbol(comparison) + " "
				+ String.valueOf(volume) + " </b>");
		htmlBuf.append("(" + laterDay + " " + laterMinute + ")<br><br>");
		htmlBuf.append(message);
		htmlBuf.append("</body> </html>");

		new ObjectList(1);
		ObjectList SOs = AlarmManager.getInstance().getRelatedAlarms(this);
		Iterator it = SOs.iterator();
		while (it.hasNext())
		{
			EmailRecipient em = (EmailRecipient) it.next();
			if (em.isSelected())
			{
				EmailNotifier.getInstance().enqueue(subjBuf.toString(), htmlBuf.toString(), textBuf.toString(),
						em.getAddress());
			}
		}
		SOs.release();
		lastHitTime = System.currentTimeMillis();
		// Remember that a pending trigger-once hit was reported.
		if (pendingTrigger)
		{
			triggerFired = true;
		}

		// Disarms until the next re-arm.
		ready = false;
		pendingTrigger = false;
	}

	/**
	 * Adds a listener to this alarm that will be notified of status changes.
	 */
	@Override
	public void addListener(EmailNotificationListener listener)
	{
		if (listener != null)
		{
			listeners.add(listener);
		}
	}

	/**
	 * Removes the alarm listener.
	 */
	@Override
	public void removeListener(EmailNotificationListener listener)
	{
		if (listener != null)
		{
			listeners.remove(listener);
		}
	}

	/**
	 * Converts minutes to milliseconds.
	 */
	private long minutesToMillis(int minutes)
	{
		// The cast to long comes before the multiply, so large values do not overflow int; 40000
		// minutes is 2,400,000,000 ms.
		return 60000 * (long) minutes;
	}

	/**
	 * Notifies listeners about volume alarm value changes.
	 */
	private void notifyValueChanged()
	{
		// Iterates over a copy, so a listener may add or remove listeners during its callback; one
		// listener's failure is reported and the rest are still notified.
		Object[] s = listeners.toArray();
		for (int index = 0; index < s.length; index++)
		{
			EmailNotificationListener listener = (EmailNotificationListener) s[index];

			try
			{
				listener.onFailed(this);
			}
			catch (Exception exp)
			{
				ErrorReporter.report(exp, getClass(), "Alarms/VolumeAlarm - valueChanged");
			}
		}
	}

	/**
	 * Notifies listeners about volume alarm enabled changes.
	 */
	private void notifyEnabledChanged()
	{
		Object[] s = listeners.toArray();
		for (int index = 0; index < s.length; index++)
		{
			EmailNotificationListener listener = (EmailNotificationListener) s[index];

			try
			{
				listener.onQueued(this);
			}
			catch (Exception exp)
			{
				ErrorReporter.report(exp, getClass(), "Alarms/VolumeAlarm - enabledStatusChanged");
			}
		}
	}

	/**
	 * Notifies listeners about volume alarm message box changes.
	 */
	private void notifyBoxChanged()
	{
		if (popup != null)
		{
			popup.update();
		}

		Object[] s = listeners.toArray();
		for (int index = 0; index < s.length; index++)
		{
			EmailNotificationListener listener = (EmailNotificationListener) s[index];

			try
			{
				listener.onStarted(this);
			}
			catch (Exception exp)
			{
				ErrorReporter.report(exp, getClass(), "Alarms/VolumeAlarm - boxStatusChanged");
			}
		}
	}

	/**
	 * Notifies listeners about mute changes.
	 */
	private void notifyMuteChanged()
	{
		if (popup != null)
		{
			popup.update();
		}

		Object[] s = listeners.toArray();
		for (int index = 0; index < s.length; index++)
		{
			EmailNotificationListener listener = (EmailNotificationListener) s[index];

			try
			{
				listener.onFinished(this);
			}
			catch (Exception exp)
			{
				ErrorReporter.report(exp, getClass(), "Alarms/VolumeAlarm - muteStatusChanged");
			}
		}
	}

	/**
	 * Notifies listeners about Trigger Once changes.
	 */
	private void notifyTriggerOnceChanged()
	{
		Object[] s = listeners.toArray();
		for (int index = 0; index < s.length; index++)
		{
			EmailNotificationListener listener = (EmailNotificationListener) s[index];

			try
			{
				listener.onUpdated(this);
			}
			catch (Exception exp)
			{
				ErrorReporter.report(exp, getClass(), "Alarms/VolumeAlarm - triggerOnceStatusChange");
			}
		}
	}

	/**
	 * Records a hit with the given volume.
	 */
	public synchronized void recordHit(long value)
	{
		// Hits on a disabled alarm are dropped and not counted.
		if (!isEnabled())
		{
			return;
		}
		lastValue = String.valueOf(value);
		++hitCount;
		needsNotify = true;

		// With the message box option on, the popup is shown on the Swing thread; otherwise only
		// an already created popup gets the value.
		if (isSent())
		{
			SwingUtils.invokeNowOrLater(new AlarmHitTask(this, String.valueOf(value)));
		}
		else
		{
			if (popup != null)
			{
				popup.setValueText(String.valueOf(value));
			}
		}

		if (triggerOnce)
		{
			triggerFired = false;
			// Disabling in trigger-once mode clears ready and pendingTrigger, so both are set
			// again afterwards; the alarm stops counting hits, but one notification can still go
			// out.
			setSelected(false);
			if (!triggerFired)
			{
				ready = true;
				pendingTrigger = true;
			}
		}
	}

	/**
	 * Shows the alarm popup with the last hit value.
	 * 
	 * @param allowSound
	 *            Whether or not to allow sound for this alarm.
	 */
	@Override
	public void setRunning(boolean allowSound)
	{
		VolumeAlarmPanel dialog = getPopup();
		dialog.setValueText(lastValue);
		if (dialog.isPopupVisible())
		{
			dialog.validate();
			// Either path marks the shown hit as handled, so isRunning() turns false.
			needsNotify = false;
		}
		else
		{
			dialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General",
					"volume_alarm"), allowSound);
			needsNotify = false;
		}
	}

	/**
	 * Returns whether a hit is waiting to be shown.
	 */
	@Override
	public boolean isRunning()
	{
		return needsNotify;
	}

	/**
	 * Checks if the alarm popup is created.
	 */
	final boolean hasPopup()
	{
		return popup != null;
	}

	// Gets the associated contract of a volume alarm.
	public Contract getContract()
	{
		return contract;
	}

	// Gets the volume alarm comparison.
	public VolumeComparison getComparison()
	{
		return comparison;
	}

	// Gets the volume alarm volume.
	public long getVolume()
	{
		return volume;
	}

	/**
	 * Sets the minute interval of an alarm.
	 */
	public void setMinutesInterval(int minutesInterval)
	{
		this.minutesInterval = minutesInterval;
	}

	/**
	 * Gets the minute interval of an alarm.
	 */
	public int getMinutesInterval()
	{
		return minutesInterval;
	}

	/**
	 * Sets the start used to calculate intervals.
	 */
	public void setStartTime(long startTime)
	{
		this.startTime = startTime;
	}

	/**
	 * Gets the start time used to calculate intervals.
	 */
	public long getStartTime()
	{
		return startTime;
	}

	/**
	 * Sets the end of the interval.
	 */
	public void setRangeEnd(long rangeEnd)
	{
		this.rangeEnd = rangeEnd;
	}

	/**
	 * Sets the interval index.
	 */
	public void setIntervalIndex(long index)
	{
		intervalIndex = index;
	}

	/**
	 * Computes the interval index.
	 */
	public long computeInterval(long current)
	{
		// minutesInterval must be positive, since zero makes this divide throw. Example: 5 minutes
		// is 300000 ms; 1,000,000 ms after startTime gives index 3.
		long intervalLength = minutesToMillis(minutesInterval);
		long totalLength = current - startTime;
		return totalLength / intervalLength;
	}

	/**
	 * Computes the interval index without storing it.
	 */
	public void updateInterval(long current)
	{
		minutesToMillis(minutesInterval);
		computeInterval(current);
	}

	/**
	 * Checks if the given current time is in the current active interval.
	 */
	public boolean matchesInterval(long current)
	{
		long index = computeInterval(current);
		// True only when the given time falls in the interval whose index was stored with
		// setIntervalIndex().
		if (intervalIndex == index)
		{
			return true;
		}
		return false;
	}

	/**
	 * Gets the range end.
	 */
	public long getRangeEnd()
	{
		return rangeEnd;
	}

	/**
	 * Sets the minutely state.
	 */
	public void setMinutely(boolean minutely)
	{
		this.minutely = minutely;
	}

	/**
	 * Checks if the alarm is minute based.
	 */
	public boolean isMinutely()
	{
		return minutely;
	}

	/**
	 * Writes all the constants defined in the given VolumeAlarm object to XML. Returns null on error.
	 */
	public static XmlNode toXml(VolumeAlarm alarm)
	{
		try
		{
			XmlNode node = new XmlNode("Alarm");
			// Any failure, including a missing contract or an address without "@" making substring
			// throw, makes this return null.
			node.setAttribute("Contract", alarm.getContract().getName());
			node.setAttribute("Type", comparisonCode(alarm.getComparison()));
			node.setAttribute("Value", String.valueOf(alarm.getVolume()));
			node.setAttribute("Minutely", String.valueOf(alarm.isMinutely()));
			node.setAttribute("Minutes_interval", String.valueOf(alarm.getMinutesInterval()));
			node.setAttribute("Msg", DoubleStrings.escapeUnicode(alarm.getBody()));
			node.setAttribute("Box", String.valueOf(alarm.isSent()));
			node.setAttribute("Mute", String.valueOf(alarm.isFailed()));
			node.setAttribute("Enabled", String.valueOf(alarm.isEnabled()));
			node.setAttribute("TriggerOnce", String.valueOf(alarm.isActive()));

			// Write email notifications.
			XmlNode mailAlerts = new XmlNode("Emails");
			mailAlerts.setAttribute("defaultEmailsSelection", String.valueOf(alarm.isVisible()));

			Iterator emailRecipients = alarm.getAttachments().iterator();
			while (emailRecipients.hasNext())
			{
				XmlNode mail = new XmlNode("email");
				EmailRecipient email = (EmailRecipient) emailRecipients.next();
				String emailAddress = email.getAddress();
				// The address is stored split at its first "@".
				String userName = emailAddress.substring(0, emailAddress.indexOf("@"));
				String domain = emailAddress.substring(emailAddress.indexOf("@") + 1);
				mail.setAttribute("userName", userName);
				mail.setAttribute("domain", domain);
				mail.setAttribute("enabled", String.valueOf(email.isSelected()));
				mailAlerts.addChild(mail);
			}
			node.addChild(mailAlerts);

			// Write the base values.
			alarm.saveToXml(node);
			return node;
		}
		catch (Throwable thr)
		{
			return null;
		}
	}

	/**
	 * Gets the XML code for the given comparison.
	 */
	private static String comparisonCode(VolumeComparison value)
	{
		if (value == VolumeComparison.BIGGER)
		{
			return "B";
		}
		else if (value == VolumeComparison.BIGGER_EQUAL)
		{
			return "BE";
		}
		else if (value == VolumeComparison.EQUAL)
		{
			return "E";
		}
		return "";
	}

	/**
	 * Parses an alarm comparison from its XML code. Returns null on error.
	 */
	private static VolumeComparison comparisonFromCode(String value)
	{
		if (value.equals("B"))
		{
			return VolumeComparison.BIGGER;
		}
		else if (value.equals("BE"))
		{
			return VolumeComparison.BIGGER_EQUAL;
		}
		else if (value.equals("E"))
		{
			return VolumeComparison.EQUAL;
		}
		return null;
	}

	/**
	 * Reads a volume alarm from XML. Returns null on error.
	 */
	public static final VolumeAlarm fromXml(XmlNode node)
	{
		String contractString = node.getAttribute("Contract");
		String valueString = node.getAttribute("Value");
		String comparisonString = node.getAttribute("Type");
		String enabledString = node.getAttribute("Enabled");
		String message = DoubleStrings.unescapeUnicode(node.getAttribute("Msg"));
		String minutesIntervalString = node.getAttribute("Minutes_interval");
		boolean minutely = Boolean.parseBoolean(node.getAttribute("Minutely"));
		boolean box = Boolean.parseBoolean(node.getAttribute("Box"));
		boolean mute = Boolean.parseBoolean(node.getAttribute("Mute"));
		// A missing TriggerOnce attribute parses as false.
		boolean triggerOnceFlag = false;

		try
		{
			triggerOnceFlag = Boolean.parseBoolean(node.getAttribute("TriggerOnce"));
		}
		catch (Throwable thr)
		{
		}

		// Read email notifications.
		boolean defaultEmailsSelection = true;
		ObjectList emailList = new ObjectList();
		XmlNode mailAlerts = node.getChild("Emails");
		if (mailAlerts != null)
		{
			try
			{
				defaultEmailsSelection = Boolean.parseBoolean(mailAlerts.getAttribute("defaultEmailsSelection"));
			}
			catch (Throwable thr)
			{
				defaultEmailsSelection = false;
			}

			Iterator iter = mailAlerts.getChildren().iterator();
			while (iter.hasNext())
			{
				XmlNode mail = (XmlNode) iter.next();
				boolean flagBoolean = Boolean.parseBoolean(mail.getAttribute("enabled"));
				String userName = mail.getAttribute("userName");
				String domain = mail.getAttribute("domain");
				EmailRecipient email = new EmailRecipient(flagBoolean, userName + "@" + domain);
				emailList.add(email);
			}
		}

		// The required attributes are checked only after the emails are read; a missing one
		// returns null.
		if (contractString == null || valueString == null || comparisonString == null || enabledString == null
				|| minutesIntervalString == null)
		{
			return null;
		}

		Contract contract = ContractFactory.getInstance().findContract(contractString);
		if (contract == null)
		{
			return null;
		}
		// An unknown type code gives a null comparison, which makes the constructor disable the
		// alarm.
		VolumeComparison comparison = comparisonFromCode(comparisonString);
		long value = 0;
		try
		{
			value = Long.parseLong(valueString);
		}
		catch (Throwable exp)
		{
			return null;
		}
		int minutesInterval = 0;
		try
		{
			minutesInterval = Integer.parseInt(minutesIntervalString);
		}
		catch (Throwable th)
		{
			return null;
		}

		VolumeAlarm obj = new VolumeAlarm(contract, comparison, value, message, box, mute);

		// Set email notifications.
		obj.setAttachments(emailList);
		obj.setVisible(defaultEmailsSelection);

		boolean enabled = Boolean.parseBoolean(enabledString);
		// Must come before setActive(), which arms a pending trigger only while the alarm is
		// enabled.
		obj.setSelected(enabled);
		obj.setActive(triggerOnceFlag);
		// Restore the base values.
		obj.loadFromXml(node);
		obj.setMinutely(minutely);
		obj.setMinutesInterval(minutesInterval);
		return obj;
	}

	/**
	 * Gets the list of email recipients.
	 * 
	 * @return The list of recipients.
	 */
	@Override
	public ObjectList getAttachments()
	{
		return emails;
	}

	/**
	 * Sets the list of email recipients.
	 * 
	 * @param emails
	 *            The list of email recipients.
	 */
	@Override
	public void setAttachments(ObjectList emails)
	{
		this.emails = emails;
	}

	/**
	 * Adds an email address to the list unless it is already there.
	 * 
	 * @param address
	 *            The email address to insert.
	 */
	@Override
	public void addEmail(String address)
	{
		boolean foundFlag = true;

		// Addresses are compared with exact, case-sensitive equals; a new recipient starts
		// unselected.
		for (Iterator iterator = emails.iterator(); iterator.hasNext();)
		{
			EmailRecipient emailRecipient = (EmailRecipient) iterator.next();
			if (emailRecipient.getAddress().equals(address))
			{
				foundFlag = false;
				break;
			}
		}

		if (foundFlag)
		{
			emails.add(new EmailRecipient(false, address));
		}
	}

	/**
	 * Removes an email address from the list.
	 * 
	 * @param address
	 *            The email address to remove.
	 */
	@Override
	public void removeEmail(String address)
	{
		// Removes only the first matching recipient, found by identity.
		for (Iterator iterator = emails.iterator(); iterator.hasNext();)
		{
			EmailRecipient emailRecipient = (EmailRecipient) iterator.next();
			if (emailRecipient.getAddress().equals(address))
			{
				emails.removeIdentity(emailRecipient);
				break;
			}
		}
	}

	/**
	 * Returns whether the default email selection is used.
	 */
	@Override
	public boolean isVisible()
	{
		return active;
	}

	/**
	 * Sets whether the default email selection is used.
	 */
	@Override
	public void setVisible(boolean active)
	{
		this.active = active;
	}

	/**
	 * Gets the alarm hit count.
	 * 
	 * @return the alarm hit count.
	 */
	@Override
	public int getRetryCount()
	{
		return hitCount;
	}

	/**
	 * Resets the hit count.
	 */
	@Override
	public void resetRetries()
	{
		hitCount = 0;
	}

	/**
	 * Records the current time as the last hit time.
	 */
	private void updateLastHitTime()
	{
		lastHitTime = System.currentTimeMillis();
	}

	/**
	 * comparison must not be null; any other value maps to an empty symbol.
	 */
	private String comparisonSymbol(VolumeComparison comparison)
	{
		if (comparison.equals(VolumeComparison.BIGGER))
		{
			return ">";
		}
		else if (comparison.equals(VolumeComparison.BIGGER_EQUAL))
		{
			return ">=";
		}
		else if (comparison.equals(VolumeComparison.EQUAL))
		{
			return "=";
		}
		else
		{
			return "";
		}
	}
}
