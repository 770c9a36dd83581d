/*
 * Holds one trade-size alarm for a contract: a threshold, a comparison, a message, flags for
 * popup, mute, enabled and trigger-once, and a list of email recipients. Incoming trades arrive
 * through onTrade, which counts the hit and either hands a TriggerAlarmTask to the UI thread to
 * show the lazily built popup or just updates an existing popup's value label. Email text is built
 * in send for repeated hits and in sendOnceNotifications for a trigger-once alarm; both enqueue to
 * the recipients that AlarmManager relates to this alarm. Flag and value changes fire to
 * registered listeners, and serialize and deserialize map the alarm to and from an XML Alarm node.
 */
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
import CVS.util.ThreadSupport;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.Vector;

public class TradeSizeAlarm extends RestorableValues implements AlarmHost, EmailNotification {
	private ComparisonType comparison;

	/**
	 * enabled arms onTrade; box decides whether a hit shows the popup; mute is stored, serialized
	 * and shown in the panel; triggerOnce makes the alarm disable itself after a hit; triggered
	 * runs from a hit until the popup is shown; notifyReady and pendingHit gate
	 * sendOnceNotifications; triggerOnceFired records that an email went out for a pending hit.
	 */
	private boolean enabled = false, box, mute, triggerOnce, triggered,
			notifyReady, pendingHit, triggerOnceFired;

	// Toggled by the timer task so the popup is brought to front every other tick.
	boolean pulseOn;

	/**
	 * message is the user's note; contractSymbol is the contract name, resolved back to a Contract
	 * through ContractFactory when needed.
	 */
	private String message, contractSymbol;

	/**
	 * Trade-size threshold that the comparison and the email text refer to.
	 */
	private long value;

	/**
	 * Volatile so that the double-checked creation in getPanel publishes a fully built panel to
	 * other threads.
	 */
	private volatile TradeSizeAlarmPanel panel;

	/**
	 * EmailNotificationListeners told about changes to the flags and the threshold.
	 */
	private CVS.collections.ObjectList listeners;

	/**
	 * Pulse task, scheduled every 5000 ms on the default timer group from construction until
	 * release.
	 */
	private AlarmTimerTask timerTask;

	private TimerGroup timer;

	/**
	 * Guards only the creation of the panel.
	 */
	private Object lock = new Object();

	/**
	 * Trades counted since the last threshold or comparison change; reported in send's email text
	 * and through getRetryCount.
	 */
	private int hitCount;

	/**
	 * Start of the time span reported by send; reset on threshold or comparison change and after
	 * each email.
	 */
	private long lastHitTime;

	/**
	 * Latest trade size as text, put into the popup by setRunning.
	 */
	private String pendingValue;

	/**
	 * Recipients stored with this alarm and serialized; the emails themselves go to whatever
	 * AlarmManager.getRelatedAlarms returns.
	 */
	private CVS.collections.ObjectList emails;

	/**
	 * Serialized as defaultEmailsSelection and exposed through isVisible and setVisible.
	 */
	private boolean defaultEmails;

	public TradeSizeAlarm(Contract contract, ComparisonType comparison,
			long value, String message, boolean box, boolean mute) {
		contractSymbol = contract.getName();
		this.comparison = comparison;
		this.value = value;
		this.box = box;
		this.mute = mute;
		// Enabled only when both contract and comparison are non-null, so a null comparison leaves
		// the new alarm disabled.
		this.enabled = contract != null && comparison != null;
		this.message = message;
		listeners = new CVS.collections.ObjectList();
		pulseOn = true;
		timerTask = new AlarmTimerTask(this);
		timer = TimerRegistry.getInstance().getDefaultGroup();
		// The pulse starts at once and repeats every 5000 ms until release unschedules it.
		timer.scheduleRepeating(timerTask, 0, 5000);
		emails = new CVS.collections.ObjectList();
		defaultEmails = true;
		notifyReady = true;
		triggerOnce = false;
		// Registers with the shared notifier; release removes the registration again.
		EmailNotifier.getInstance().addListener(this);
	}

	@Override
	public void release() {
		// A second call returns here. Otherwise it tears down the listeners, the notifier
		// registration, the recipients, any popup and the pulse timer.
		if (isReleased2())
			return;
		super.release();
		listeners.release();
		EmailNotifier.getInstance().removeListener(this);
		if (emails != null)
			emails.release();
		if (panel != null)
			panel.dispose();
		timer.unscheduleTask(timerTask);
		timerTask = null;
	}

	/**
	 * Creates the panel on first use with double-checked locking on lock, so concurrent callers
	 * share one panel; the panel starts with an empty descriptor.
	 */
	final TradeSizeAlarmPanel getPanel() {
		if (panel == null) {
			synchronized (lock) {
				if (panel == null)
					panel = new TradeSizeAlarmPanel(this, "");
			}
		}
		return panel;
	}

	@Override
	public void setSelected(boolean enabled) {
		this.enabled = enabled;
		// For a trigger-once alarm, enabling re-arms the one-shot email and disabling cancels it,
		// by copying the new state into pendingHit and notifyReady.
		if (triggerOnce) {
			pendingHit = enabled;
			notifyReady = enabled;
		}
		fireEnableChanged();
	}

	@Override
	public void setSent(boolean box) {
		// Here the sent flag is the popup flag: onTrade shows the popup only while it is true.
		this.box = box;
		fireBoxChanged();
	}

	@Override
	public void setFailed(boolean mute) {
		// The failed flag holds mute.
		this.mute = mute;
		fireMuteChanged();
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public boolean isSent() {
		return box;
	}

	@Override
	public boolean isFailed() {
		return mute;
	}

	@Override
	public String getSubject() {
		return "";
	}

	/**
	 * The body is the alarm's message, while setBody sets the threshold instead.
	 */
	@Override
	public String getBody() {
		return message;
	}

	/**
	 * True for a null, empty or whitespace-only message; the panel uses it to decide whether to
	 * show the message label.
	 */
	public boolean isMessageBlank() {
		if (message == null)
			return true;
		if (message.trim().isEmpty())
			return true;
		return false;
	}

	/**
	 * Returns the contract symbol, which the panel puts into its value label text.
	 */
	@Override
	public String getRecipient() {
		return contractSymbol;
	}

	@Override
	public String getSender() {
		// Threshold as decimal text; for example, 500 gives "500".
		return String.valueOf(value);
	}

	@Override
	public String getLabel() {
		// These labels are the strings that setSubject parses back into a comparison.
		return comparison == ComparisonType.BIGGER ? "Trade size >"
				: comparison == ComparisonType.BIGGER_EQUAL ? "Trade size >="
						: comparison == ComparisonType.EQUAL ? "Trade size ="
								: "";
	}

	@Override
	public void setBody(String text) {
		// Parses text as the new threshold. On failure, for example "12a", the alarm is disabled
		// and the old value is kept. On success, listeners get onFailed and the hit count and time
		// span restart.
		try {
			value = Long.parseLong(text);
		} catch (Throwable e1) {
			setSelected(false);
			return;
		}
		fireValueChanged();
		resetRetries();
		resetLastHitTime();
	}

	@Override
	public void setSubject(String subject) {
		// Any string other than the two greater-than labels selects EQUAL, including an empty
		// label.
		comparison = subject.equals("Trade size >") ? ComparisonType.BIGGER
				: subject.equals("Trade size >=") ? ComparisonType.BIGGER_EQUAL
						: ComparisonType.EQUAL;
		resetRetries();
		resetLastHitTime();
	}

	@Override
	public void setRecipient(String recipient) {
		if (recipient == null)
			recipient = "";
		// The recipient here is the message; null becomes empty, and an existing panel refreshes,
		// which may rebuild it to add the message label.
		this.message = recipient;
		if (panel != null)
			panel.refreshPanel();
	}

	@Override
	public void setActive(boolean triggerOnce) {
		this.triggerOnce = triggerOnce;
		// Changing trigger-once while the alarm is enabled sets pendingHit to match.
		if (enabled)
			pendingHit = triggerOnce;
		fireTriggerOnceChanged();
	}

	@Override
	public boolean isActive() {
		return triggerOnce;
	}

	@Override
	public void addListener(EmailNotificationListener listener) {
		if (listener == null)
			return;
		listeners.add(listener);
	}

	@Override
	public void removeListener(EmailNotificationListener listener) {
		if (listener == null)
			return;
		listeners.remove(listener);
	}

	@Override
	public void setRunning(boolean notify) {
		// Shows the latest trade size: a hidden popup opens over the active window with the alarm
		// title, and a visible one is laid out again. Both paths clear triggered.
		TradeSizeAlarmPanel panel = getPanel();
		panel.setDescriptor(pendingValue);

		if (!panel.isPopupVisible()) {
			panel.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "id_trade_size_alarm"),
					notify);
			triggered = false;
		} else {
			panel.validate();
			triggered = false;
		}
	}

	final boolean hasPanel() {
		return panel != null;
	}

	@Override
	public boolean isRunning() {
		// True from a hit until setRunning has shown the popup.
		return triggered;
	}

	@Override
	public synchronized void send() {
		// Nothing is sent unless the alarm is enabled or holds a pending hit, and AlarmManager's
		// close-on-hit setting is on.
		if (!enabled && !pendingHit)
			return;
		if (!AlarmManager.getInstance().isCloseOnHit())
			return;

		DateTime lastHit = new DateTime(lastHitTime);
		DateTime now = new DateTime(System.currentTimeMillis());
		PatternDateFormat timeFormat = PatternDateFormat.forPattern("hh:mm:ss");
		PatternDateFormat dateFormat = PatternDateFormat.forPattern("MM/dd/yy");
		String nowTime = timeFormat.format(now), nowDate = dateFormat
				.format(now), lastTime = timeFormat.format(lastHit), lastDate = dateFormat
				.format(lastHit);
		// The subject and bodies report hitCount hits between lastHitTime and now. For example, 3
		// hits on BIGGER 500 give a body starting "SYM trade size > 500", followed by the message
		// and "was hit 3 times from".
		StringBuffer subjectBuffer = new StringBuffer(Messages.getMessage(
				"General", "Alarm hit"));
		subjectBuffer.append(" " + hitCount + " times ");
		subjectBuffer.append(" - ");
		subjectBuffer.append(Messages.getMessage("General",
				"id_trade_size_alarm"));
		subjectBuffer.append(" (");
		subjectBuffer.append(contractSymbol);
		subjectBuffer.append(" - ");
		subjectBuffer.append(comparisonLabel(comparison));
		subjectBuffer.append(" ");
		subjectBuffer.append(String.valueOf(value));
		subjectBuffer.append(" ");
		subjectBuffer.append("Last trade) ");
		// Plain-text body; the message appears both inline and again on its own line.
		StringBuffer bodyBuffer = new StringBuffer();
		bodyBuffer.append(contractSymbol + " trade size "
				+ comparisonLabel(comparison) + " " + String.valueOf(value) + " "
				+ message + " ");
		bodyBuffer.append("was hit " + hitCount + " times from "
				+ lastDate + " " + lastTime + " until " + nowDate
				+ " " + nowTime);
		bodyBuffer.append("\n");
		bodyBuffer.append(message);
		// HTML variant with the same facts and a bold headline.
		StringBuffer htmlBuffer = new StringBuffer("<html> <body> ");
		htmlBuffer.append("<b> " + contractSymbol + " trade size "
				+ comparisonLabel(comparison) + " " + String.valueOf(value)
				+ " </b>");
		htmlBuffer.append("was hit " + hitCount + " times from "
				+ lastDate + " " + lastTime + " until " + nowDate
				+ " " + nowTime);
		htmlBuffer.append("<br>");
		htmlBuffer.append(message);
		htmlBuffer.append("</body> </html>");

		// The one-element list is replaced by AlarmManager's list for this alarm. Only selected
		// recipients get mail, each with the subject, HTML and plain bodies, and the list is
		// released afterwards.
		ObjectList recipients = new ObjectList(1);
		recipients = AlarmManager.getInstance().getRelatedAlarms(this);
		for (EmailRecipient recipient : (Iterable<EmailRecipient>) recipients) {
			if (recipient.isSelected())
				EmailNotifier.getInstance().enqueue(subjectBuffer.toString(),
						htmlBuffer.toString(), bodyBuffer.toString(),
						recipient.getAddress());
		}
		recipients.release();

		// A send while pendingHit is set marks the trigger-once email as fired.
		if (pendingHit)
			triggerOnceFired = true;
		// Moves the span start to now; hitCount is not reset here.
		lastHitTime = now.getMillis();
	}

	/**
	 * One-shot email for trigger-once alarms. It runs only while notifyReady is set and the alarm
	 * is enabled or holds a pending hit, and stamps the current date and time instead of a hit
	 * count. It then clears notifyReady and pendingHit, so later calls send nothing until
	 * setSelected(true) or onTrade re-arms them.
	 */
	public synchronized void sendOnceNotifications() {
		if (notifyReady && (enabled || pendingHit)) {
			DateTime now = new DateTime(System.currentTimeMillis());
			PatternDateFormat timeFormat = PatternDateFormat
					.forPattern("hh:mm:ss");
			PatternDateFormat dateFormat = PatternDateFormat
					.forPattern("MM/dd/yy");
			String nowTime = timeFormat.format(now), nowDate = dateFormat
					.format(now);
			StringBuffer subjectBuffer = new StringBuffer(Messages.getMessage(
					"General", "Alarm hit"));
			subjectBuffer.append(" - ");
			subjectBuffer.append(Messages.getMessage("General",
					"id_trade_size_alarm"));
			subjectBuffer.append(" (");
			subjectBuffer.append(contractSymbol);
			subjectBuffer.append(" trade size ");
			subjectBuffer.append(comparisonLabel(comparison));
			subjectBuffer.append(" ");
			subjectBuffer.append(String.valueOf(value));
			subjectBuffer.append(") ");
			subjectBuffer.append(nowDate);
			subjectBuffer.append(" ");
			subjectBuffer.append(nowTime);
			StringBuffer bodyBuffer = new StringBuffer();
			bodyBuffer.append(" " + contractSymbol + " "
					+ comparisonLabel(comparison) + " " + String.valueOf(value)
					+ " (" + nowDate + " " + nowTime + ") ");
			bodyBuffer.append("\n");
			bodyBuffer.append(message);

			StringBuffer htmlBuffer = new StringBuffer("<html> <body> ");
			htmlBuffer.append("<b> " + contractSymbol + " trade size "
					+ comparisonLabel(comparison) + " " + String.valueOf(value)
					+ " </b>");
			htmlBuffer.append("(" + nowDate + " " + nowTime
					+ ")<br><br>");
			htmlBuffer.append(message);
			htmlBuffer.append("</body> </html>");

			ObjectList recipients = new ObjectList(1);
			recipients = AlarmManager.getInstance().getRelatedAlarms(this);
			for (EmailRecipient recipient : (Iterable<EmailRecipient>) recipients) {
				if (recipient.isSelected())
					EmailNotifier.getInstance().enqueue(
							subjectBuffer.toString(), htmlBuffer.toString(),
							bodyBuffer.toString(), recipient.getAddress());
			}
			recipients.release();

			lastHitTime = System.currentTimeMillis();

			if (pendingHit)
				triggerOnceFired = true;
			notifyReady = false;
			pendingHit = false;
		}
	}

	/**
	 * Popup flag change: refreshes an existing panel so its disable box matches, then calls
	 * onStarted on each listener. A listener that throws is reported and the rest still run.
	 */
	private void fireBoxChanged() {
		if (panel != null)
			panel.refreshPanel();
		for (EmailNotificationListener listener : (Iterable<EmailNotificationListener>) listeners) {
			try {
				listener.onStarted(this);
			} catch (Exception e1) {
				ErrorReporter.report(e1, getClass(),
						"Alarms/TradeSizeAlarm - boxStatusChanged");
			}
		}
	}

	/**
	 * Enable change: calls onQueued on each listener without touching the panel.
	 */
	private void fireEnableChanged() {
		for (EmailNotificationListener listener : (Iterable<EmailNotificationListener>) listeners) {
			try {
				listener.onQueued(this);
			} catch (Exception e1) {
				ErrorReporter.report(e1, e1.getClass(),
						"Alarms/TradeSizeAlarm - enableStatusChanged");
			}
		}
	}

	/**
	 * Mute change: refreshes an existing panel and calls onFinished on each listener.
	 */
	private void fireMuteChanged() {
		if (panel != null)
			panel.refreshPanel();
		for (EmailNotificationListener listener : (Iterable<EmailNotificationListener>) listeners) {
			try {
				listener.onFinished(this);
			} catch (Exception e1) {
				ErrorReporter.report(e1, e1.getClass(),
						"Alarms/TradeSizeAlarm - muteStatusChanged");
			}
		}
	}

	/**
	 * Threshold change: calls onFailed on each listener.
	 */
	private void fireValueChanged() {
		for (EmailNotificationListener listener : (Iterable<EmailNotificationListener>) listeners) {
			try {
				listener.onFailed(this);
			} catch (Exception e1) {
				ErrorReporter.report(e1, e1.getClass(),
						"Alarms/TradeSizeAlarm - valueChanged");
			}
		}
	}

	/**
	 * Trigger-once change: calls onUpdated on each listener.
	 */
	private void fireTriggerOnceChanged() {
		for (EmailNotificationListener listener : (Iterable<EmailNotificationListener>) listeners) {
			try {
				listener.onUpdated(this);
			} catch (Exception e1) {
				ErrorReporter.report(e1, getClass(),
						"Alarms/TradeSizeAlarm - triggerOnceStatusChange");
			}
		}
	}

	/**
	 * Resolves the stored symbol through ContractFactory on every call instead of holding the
	 * Contract.
	 */
	public Contract getContract() {
		return ContractFactory.getInstance()
				.findContract(contractSymbol);
	}

	public ComparisonType getComparison() {
		return comparison;
	}

	public long getValue() {
		return value;
	}
	
	/**
	 * Records a trade for an enabled alarm: it stores the size for the popup, counts the hit and
	 * marks the alarm triggered. The size is not compared with the threshold here. With the popup
	 * flag on, TriggerAlarmTask shows the popup on the UI thread; otherwise only an already built
	 * panel gets the new value.
	 */
	public void onTrade(long tradeSize) {
		if (!isEnabled())
			return;
		pendingValue=String.valueOf(tradeSize);
		hitCount++;
		triggered = true;
		if (isSent()) {
			ThreadSupport.invokeNowOrLater(new TriggerAlarmTask(this, String.valueOf(tradeSize)));
		} else if(panel!=null) {
			panel.setDescriptor(pendingValue);	
		}
		// A trigger-once alarm disables itself after the first hit and arms the one-shot notification.
		if (triggerOnce) {
			// Cleared just before the check below, so the branch always runs and re-arms
			// notifyReady and pendingHit after setSelected(false) has cleared them.
			triggerOnceFired = false;
			setSelected(false);
			if (!triggerOnceFired) {
				notifyReady = true;
				pendingHit = true;
			}
		}
	}

	public static XmlNode serialize(TradeSizeAlarm alarm) {
		try {
			XmlNode node = new XmlNode("Alarm");
			node.setAttribute("Contract", alarm.getContract()
					.getName());
			node.setAttribute("Type", comparisonCode(alarm.getComparison()));
			node.setAttribute("Value", String.valueOf(alarm.getValue()));
			node.setAttribute("Msg", DoubleStrings.escapeUnicode(alarm.getBody()));
			node.setAttribute("Box", String.valueOf(alarm.isSent()));
			node.setAttribute("Mute", String.valueOf(alarm.isFailed()));
			node.setAttribute("Enabled", String.valueOf(alarm.isEnabled()));
			node.setAttribute("TriggerOnce",
					String.valueOf(alarm.isActive()));
			XmlNode emailsNode = new XmlNode("Emails");
			emailsNode.setAttribute("defaultEmailsSelection",
					String.valueOf(alarm.isVisible()));
			for (EmailRecipient recipient : (Iterable<EmailRecipient>) alarm.getAttachments()) {
				XmlNode emailNode = new XmlNode("email");
				String address = recipient.getAddress();
				emailNode.setAttribute("userName",
						address.substring(0, address.indexOf("@")));
				emailNode.setAttribute("domain",
						address.substring(address.indexOf("@") + 1));
				emailNode.setAttribute("enabled",
						String.valueOf(recipient.isSelected()));
				emailsNode.addChild(emailNode);
			}
			node.addChild(emailsNode);
			// Base-class state goes into the same node and is read back by loadFromXml in
			// deserialize.
			alarm.saveToXml(node);
			return node;
		} catch (Throwable e) {
			return null;
		}
	}

	private static String comparisonCode(ComparisonType comparison) {
		// Codes B, BE and E round-trip with parseComparisonCode; any other value writes an empty
		// code, which parses back to null.
		if (comparison == ComparisonType.BIGGER)
			return "B";
		else if (comparison == ComparisonType.BIGGER_EQUAL)
			return "BE";
		else if (comparison == ComparisonType.EQUAL)
			return "E";
		else
			return "";
	}

	private static ComparisonType parseComparisonCode(String code) {
		if (code.equals("B"))
			return ComparisonType.BIGGER;
		else if (code.equals("BE"))
			return ComparisonType.BIGGER_EQUAL;
		else if (code.equals("E"))
			return ComparisonType.EQUAL;
		else
			return null;
	}

	public final static TradeSizeAlarm deserialize(XmlNode node) {
		// Contract, Value, Type and Enabled must all be present, the contract must resolve and
		// Value must parse as a long; otherwise null is returned. Missing Box, Mute or TriggerOnce
		// attributes read as false, because Boolean.parseBoolean treats null as false.
		String contract = node.getAttribute("Contract");
		String valueText = node.getAttribute("Value");
		String type = node.getAttribute("Type");
		String enabled = node.getAttribute("Enabled");
		String message = DoubleStrings.unescapeUnicode(node.getAttribute("Msg"));

		boolean box = Boolean.parseBoolean(node.getAttribute("Box"));
		boolean mute = Boolean.parseBoolean(node.getAttribute("Mute"));

		boolean triggerOnce = false;

		try {
			triggerOnce = Boolean.parseBoolean(node.getAttribute("TriggerOnce"));
		} catch (Throwable e) {}

		// Without an Emails child the default selection stays true; each email child is rejoined
		// as userName@domain.
		boolean defaultEmails = true;

		ObjectList emails = new ObjectList();
		XmlNode emailsNode = node.getChild("Emails");
		if (emailsNode != null) {
			try {
				defaultEmails = Boolean.parseBoolean(emailsNode
						.getAttribute("defaultEmailsSelection"));
			} catch (Throwable e) {
				defaultEmails = false;
			}
			for (XmlNode emailNode : (Vector<XmlNode>) emailsNode.getChildren()) {
				boolean selected = Boolean.parseBoolean(emailNode
						.getAttribute("enabled"));
				emails.add(new EmailRecipient(selected, emailNode
						.getAttribute("userName")
						+ "@"
						+ emailNode.getAttribute("domain")));
			}
		}

		if (contract != null && valueText != null && type != null
				&& enabled != null) {
			Contract found = ContractFactory.getInstance().findContract(
					contract);
			if (found == null)
				return null;
			// An unknown Type code gives a null comparison; the stored Enabled flag still
			// overrides the constructor's enabled state below.
			ComparisonType comparison = parseComparisonCode(type);
			long volume = 0;
			try {
				volume = Long.parseLong(valueText);
			} catch (Throwable e) {
				return null;
			}
			TradeSizeAlarm alarm = new TradeSizeAlarm(found,comparison,volume,message,
					box, mute);
			alarm.setAttachments(emails);
			alarm.setVisible(defaultEmails);
			// Enabled is restored before trigger-once, so setActive sees the restored state when
			// it sets pendingHit.
			alarm.setSelected(Boolean.parseBoolean(enabled));
			alarm.setActive(triggerOnce);
			alarm.loadFromXml(node);
			return alarm;
		}
		return null;
	}

	@Override
	public ObjectList getAttachments() {
		return emails;
	}

	@Override
	public void setAttachments(ObjectList attachments) {
		this.emails = attachments;
	}

	@Override
	public void addEmail(String email) {
		// Adds an address only once, as unselected; an existing equal address is left unchanged.
		boolean missing = true;
		for (EmailRecipient recipient : (Iterable<EmailRecipient>) emails) {
			if (recipient.getAddress().equals(email)) {
				missing = false;
				break;
			}
		}
		if (missing)
			emails.add(new EmailRecipient(false, email));
	}

	@Override
	public void removeEmail(String email) {
		// Removes only the first recipient with an equal address.
		for (EmailRecipient recipient : (Iterable<EmailRecipient>) emails) {
			if (recipient.getAddress().equals(email)) {
				emails.remove(recipient);
				break;
			}
		}
	}

	@Override
	public boolean isVisible() {
		return defaultEmails;
	}

	@Override
	public void setVisible(boolean visible) {
		this.defaultEmails = visible;
	}

	@Override
	public int getRetryCount() {
		// The retry count here is the hit count since the last threshold or comparison change.
		return hitCount;
	}

	@Override
	public void resetRetries() {
		hitCount = 0;
	}

	private void resetLastHitTime() {
		lastHitTime = System.currentTimeMillis();
	}

	private String comparisonLabel(ComparisonType comparison) {
		// Symbol used in email text; for example, BIGGER_EQUAL gives ">=".
		if (comparison.equals(ComparisonType.BIGGER))
			return ">";
		if (comparison.equals(ComparisonType.BIGGER_EQUAL))
			return ">=";
		if (comparison.equals(ComparisonType.EQUAL))
			return "=";
		return "";
	}
}
