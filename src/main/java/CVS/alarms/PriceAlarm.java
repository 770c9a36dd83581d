/*
 * Price alarm on one contract symbol that keeps its threshold both as display text and as a count
 * of tick-size steps, plus a condition label, message text and flags for popup box, mute, enabled
 * and trigger-once. Each constructor registers the alarm with EmailNotifier and schedules a
 * PriceAlarmTicker every 5000 ms on the default timer group, and release undoes both.
 * onPriceUpdate counts hits and updates or pops up the shared AlarmDialog, while send and
 * sendBoxAlarm build a subject, a plain body and an HTML body and queue them for each selected
 * recipient that AlarmManager returns. Setters notify listeners through the generic
 * EmailNotification callbacks, and toXml and fromXml persist the state using short condition
 * codes.
 */
package CVS.alarms;

import CVS.CVSApplication;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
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
 * The EmailNotification accessors are mapped onto alarm fields: getRecipient returns the symbol,
 * getSender the threshold text, getLabel the condition, getBody the message, isSent the box flag,
 * isFailed the mute flag and isActive the trigger-once flag.
 */
public class PriceAlarm extends RestorableValues implements AlarmHost, EmailNotification {

	private String symbol = null;
	/**
	 * Threshold as text; "N/A" marks a price that did not parse, and both refreshValue and
	 * parseValue check for that marker.
	 */
	private String value = null;
	/**
	 * Threshold as Math.round(price / pipSize); for example, 1.2345 with a tick size of 0.0001
	 * gives 12345.
	 */
	private long ticks = 0;
	private String condition = null;

	private boolean enabled = false;
	private boolean mute = false;

	private HashSet listeners = null;
	private String message = "";
	private boolean box = false;
	private boolean triggerOnce = false;
	/**
	 * Lets send and sendBoxAlarm run while the alarm is disabled; only armed in trigger-once mode
	 * and cleared after each send.
	 */
	private boolean pendingAlert;
	/**
	 * Armed when the alarm is enabled, so that the next onPriceUpdate is discarded.
	 */
	private boolean skipNext;

	/**
	 * Toggled by PriceAlarmTicker on every tick; when the flag is true and a dialog exists, the
	 * ticker refreshes the dialog and clears it, so the refresh happens every other 5-second tick.
	 */
	boolean active;
	/**
	 * Volatile so that the unlocked first check in getDialog sees a fully published dialog.
	 */
	private volatile AlarmDialog dialog;

	/**
	 * Price format character from the contract; it stays ' ' when no contract is found for the
	 * symbol.
	 */
	private char decimals = ' ';
	/**
	 * Stays NaN without a contract; Math.round(NaN) yields 0, so the tick count is then 0.
	 */
	private double pipSize = Double.NaN;
	private TimerGroup scheduler;
	private ObjectList emails;
	private boolean defaultEmails;
	/**
	 * sendBoxAlarm only proceeds while this is true and clears it afterwards; setSelected rearms
	 * it in trigger-once mode.
	 */
	private boolean boxPending;

	private boolean computed = false;

	/**
	 * Start of the period that send reports; it is reset after each send and whenever the value or
	 * condition is edited.
	 */
	private long lastHitTime;
	/**
	 * Incremented on every accepted price update and cleared by resetRetries.
	 */
	private int hitCount;
	private PriceAlarmTicker ticker;






	/**
	 * The symbol must be set before the contract lookup, and the lookup must come before parsing,
	 * because the price format and tick size come from the contract; the emailaddresslistener
	 * argument is not stored.
	 */
	public PriceAlarm(String s,
	                  String s1,
	                  String s2,
	                  EmailAddressListener emailaddresslistener,
	                  String s3,
	                  boolean flag,
	                  boolean flag1) {
		symbol = s;
		Contract ibcontract = getInstrument();
		if (ibcontract != null) {
			decimals = PriceConverter.getPriceFormatChar(ibcontract);
			pipSize = ibcontract.getTickSize();
		}
		// setValue enables the alarm when the text parses and stores "N/A" and disables it when it
		// does not.
		setValue(PriceConverter.parsePrice(s1, decimals));
		condition = s2;
		box = flag;
		mute = flag1;

		listeners = new HashSet();
		message = s3;
		active = true;
		ticker = new PriceAlarmTicker(this);
		scheduler = TimerRegistry.getInstance().getDefaultGroup();
		// Delay 0 starts ticking at once, with a period of 5000 ms.
		scheduler.scheduleRepeating(ticker, 0, 5000);

		boxPending = true;

		emails = new ObjectList();
		defaultEmails = true;
		triggerOnce = false;
		EmailNotifier.getInstance().addListener(this);
	}

	/**
	 * Same setup as the other constructor, but it takes an already parsed price; fromXml uses this
	 * form.
	 */
	public PriceAlarm(String s,
	                  double d,
	                  String s1,
	                  EmailAddressListener emailaddresslistener,
	                  String s2,
	                  boolean flag,
	                  boolean flag1) {
		symbol = s;
		Contract ibcontract = getInstrument();
		if (ibcontract != null) {
			decimals = PriceConverter.getPriceFormatChar(ibcontract);
			pipSize = ibcontract.getTickSize();
		}
		setValue(d);
		condition = s1;
		box = flag;
		mute = flag1;
		listeners = new HashSet();
		message = s2;
		active = true;
		ticker = new PriceAlarmTicker(this);
		scheduler = TimerRegistry.getInstance().getDefaultGroup();
		scheduler.scheduleRepeating(ticker, 0, 5000);
		boxPending = true;
		emails = new ObjectList();
		defaultEmails = true;
		triggerOnce = false;
		EmailNotifier.getInstance().addListener(this);
	}

	@Override
	public void release() {
		// Returns at once after the first release, so later calls skip the unschedule and dispose
		// steps; ticker is null after release.
		if (isReleased2()) {
			return;
		}
		super.release();
		listeners.clear();
		EmailNotifier.getInstance().removeListener(this);
		if (emails != null) {
			emails.release();
		}
		if (dialog != null) {
			dialog.dispose();
		}
		scheduler.unscheduleTask(ticker);
		ticker = null;
	}

	final boolean hasDialog() {

		return dialog != null;
	}

	private Object dialogLock = new Object();
	private boolean triggered;

	/**
	 * Double-checked locking ensures that concurrent callers, such as the timer and Swing threads,
	 * end up with a single AlarmDialog.
	 */
	final AlarmDialog getDialog() {
		if (dialog == null) {
			synchronized (dialogLock) {
				if (dialog == null) {
					dialog = new AlarmDialog(this, "");
				}
			}
		}

		return dialog;
	}

	@Override
	public
	String getRecipient() {
		return symbol;
	}

	@Override
	public
	String getSender() {
		return value;
	}


	public
	long getTicks() {
		return ticks;
	}


	public
	char getDecimals() {
		return decimals;
	}

	public boolean isComputed() {
		return computed;
	}

	/**
	 * Rereads the format character and tick size from the contract and rebuilds ticks from the
	 * stored text, with 0 when there is no text; only this method sets computed.
	 */
	public
	void recalculate() {
		Contract ibcontract = getInstrument();
		if (ibcontract != null) {
			decimals = PriceConverter.getPriceFormatChar(ibcontract);
			pipSize = ibcontract.getTickSize();
		}

		if (value != null) {
			ticks = Math.round(PriceConverter.parsePrice(value, decimals) / pipSize);
		}
		else {
			ticks = 0;
		}
		computed = true;
	}


	@Override
	public
	String getLabel() {
		return condition;
	}

	@Override
	public
	String getBody() {
		return message;
	}

	public
	boolean hasNoMessage() {
		// A null message or one that is only whitespace counts as empty.
		if (message == null) {
			return true;
		}
		if (message.trim().isEmpty()) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public
	boolean isEnabled() {
		return enabled;
	}

	@Override
	public
	boolean isFailed() {
		return mute;
	}

	@Override
	public
	void setSelected(boolean flag) {
		// Enabling also sets skipNext; in trigger-once mode the flag additionally arms or disarms
		// one email and one box alarm.
		enabled = flag;
		skipNext = flag;
		if (triggerOnce) {
			pendingAlert = flag;
			boxPending = flag;
		}
		notifyEnabledChanged();
	}

	@Override
	public
	void setSent(boolean flag) {
		box = flag;
		notifyBoxChanged();
	}

	@Override
	public
	boolean isSent() {
		return box;
	}

	@Override
	public
	void setFailed(boolean flag) {
		mute = flag;
		notifyMuteChanged();
	}


	@Override
	public
	void setBody(String s) {

		// Unparseable text such as "abc" gives NaN, which clears the text to "", sets ticks to 0
		// and disables the alarm through setSelected.
		double d = PriceConverter.parsePrice(s, decimals);
		if (!Double.isNaN(d)) {
			ticks = Math.round(d / pipSize);
			value = s;
		}
		else {
			ticks = 0;
			value = "";
			setSelected(false);
		}

		// After any edit, listeners are told, the hit count restarts at 0 and the reporting period
		// starts now.
		notifyValueChanged();
		resetRetries();
		touchLastHit();
	}

	/**
	 * Unlike setBody, this stores the contract-formatted text and sets enabled directly without
	 * notifying listeners.
	 */
	private void setValue(double d) {
		if (!Double.isNaN(d)) {
			ticks = Math.round(d / pipSize);
			value = PriceConverter.formatPrice(getInstrument(), d);
			enabled = true;
		}
		else {
			ticks = 0;
			value = "N/A";
			enabled = false;
		}
	}

	@Override
	public
	void setSubject(String s) {
		condition = s;
		resetRetries();
		touchLastHit();
	}

	@Override
	public
	void setRecipient(String s) {
		// null is stored as "", and an open dialog is refreshed to show the new message.
		if (s == null) {
			s = "";
		}
		message = s;
		if (dialog != null) {
			dialog.refresh();
		}
	}

	@Override
	public
	String getSubject() {
		return "";
	}

	@Override
	public
	void setActive(boolean flag) {
		// pendingAlert is armed only if the alarm is enabled now; otherwise it keeps its previous
		// value.
		triggerOnce = flag;
		if (enabled) {
			pendingAlert = flag;
		}
		notifyTriggerOnceChanged();
	}

	@Override
	public
	boolean isActive() {
		return triggerOnce;
	}

	@Override
	public
	synchronized void send() {
		// Runs only when the alarm is enabled or has a pending alert, and only if AlarmManager's
		// isCloseOnHit setting is on.
		if (!enabled && !pendingAlert) {
			return;
		}
		if (!AlarmManager.getInstance().isCloseOnHit()) {
			return;
		}
		DateTime now = new DateTime(System.currentTimeMillis());
		DateTime hitTime = new DateTime(lastHitTime);
		PatternDateFormat dtTime = PatternDateFormat.forPattern("hh:mm");
		PatternDateFormat dtDate = PatternDateFormat.forPattern("MM/dd/yy");

		String strTimeNow = dtTime.format(now);
		String strDateNow = dtDate.format(now);

		String strTimeLast = dtTime.format(hitTime);
		String strDateLast = dtDate.format(hitTime);

		// The subject reads the localized hit text, then for example " 3 times  - " when hitCount
		// is 3, then the localized alarm name and "(symbol condition value) ".
		StringBuffer subject = new StringBuffer(Messages.getMessage("General", "Alarm hit"));
		subject.append(" " + hitCount + " times ");
		subject.append(" - ");

		subject.append(Messages.getMessage("General", "price_alarm"));
		subject.append(" (");
		subject.append(symbol);
		subject.append(" ");
		subject.append(condition);
		subject.append(" ");
		subject.append(value);
		subject.append(") ");


		StringBuffer strbdy = new StringBuffer();
		strbdy.append(symbol + " " + condition + " " + value + " ");
		// The reported period runs from lastHitTime to now; hitCount itself is not reset here.
		strbdy.append("was hit " + hitCount + " times from " + strDateLast + " " + strTimeLast + " until " + strDateNow + " " + strTimeNow);
		strbdy.append("\n");
		strbdy.append(message);

		StringBuffer htmlbdy = new StringBuffer("<html> <body> ");
		htmlbdy.append("<b> " + symbol + " " + condition + " " + value + " </b>");
		htmlbdy.append("was hit " + hitCount + " times from " + strDateLast + " " + strTimeLast + " until " + strDateNow + " " + strTimeNow);
		htmlbdy.append("<br>");
		htmlbdy.append(message);
		htmlbdy.append("</body> </html>");


		ObjectList effa = new ObjectList(1);

		// Only recipients that are selected receive mail, and the list is released after the loop.
		ObjectList actuals = AlarmManager.getInstance().getRelatedAlarms(this);
		for (Iterator it = actuals.iterator(); it.hasNext(); ) {
			EmailRecipient eml = (EmailRecipient) it.next();
			if (eml.isSelected()) {
				EmailNotifier.getInstance().enqueue(subject.toString(), htmlbdy.toString(), strbdy.toString(), eml.getAddress());
			}
		}
		actuals.release();
		// Restarts the reporting period so that the next send covers only later hits.
		lastHitTime = System.currentTimeMillis();
		pendingAlert = false;
	}

	/**
	 * Unlike send, this skips the isCloseOnHit check, stamps the current time instead of a hit
	 * count, and runs at most once per arming of boxPending.
	 */
	public synchronized void sendBoxAlarm() {
		if (!boxPending) {
			return;
		}
		if ((!enabled && !pendingAlert)) {
			return;
		}


		DateTime now = new DateTime(System.currentTimeMillis());

		PatternDateFormat dtTime = PatternDateFormat.forPattern("hh:mm");
		PatternDateFormat dtDate = PatternDateFormat.forPattern("MM/dd/yy");

		String strTimeNow = dtTime.format(now);
		String strDateNow = dtDate.format(now);


		StringBuffer subject = new StringBuffer(Messages.getMessage("General", "Alarm hit"));
		subject.append(" - ");

		subject.append(Messages.getMessage("General", "price_alarm"));
		subject.append(" (");
		subject.append(symbol);
		subject.append(" ");
		subject.append(condition);
		subject.append(" ");
		subject.append(value);
		subject.append(") ");
		subject.append(strDateNow);
		subject.append(" ");
		subject.append(strTimeNow);


		StringBuffer strbdy = new StringBuffer();
		strbdy.append(" " + symbol + " " + condition + " " + value + " " + "(" + strDateNow + " " + strTimeNow + ") ");
		strbdy.append("\n");
		strbdy.append(message);

		StringBuffer htmlbdy = new StringBuffer("<html> <body> ");
		htmlbdy.append("<b>" + symbol + " " + condition + " " + value + " </b>");
		htmlbdy.append("(" + strDateNow + " " + strTimeNow + ")<br><br>");
		htmlbdy.append(message);
		htmlbdy.append("</body> </html>");


		ObjectList effa = new ObjectList(1);

		ObjectList actuals = AlarmManager.getInstance().getRelatedAlarms(this);
		for (Iterator it = actuals.iterator(); it.hasNext(); ) {
			EmailRecipient eml = (EmailRecipient) it.next();
			if (eml.isSelected()) {
				EmailNotifier.getInstance().enqueue(subject.toString(), htmlbdy.toString(), strbdy.toString(), eml.getAddress());
			}
		}
		actuals.release();
		lastHitTime = System.currentTimeMillis();
		// Clearing boxPending blocks repeats until setSelected rearms it in trigger-once mode.
		boxPending = false;
		pendingAlert = false;

	}

	@Override
	public
	void addListener(EmailNotificationListener emailnotificationlistener) {
		if (emailnotificationlistener != null) {
			listeners.add(emailnotificationlistener);
		}
	}

	@Override
	public
	void removeListener(EmailNotificationListener emailnotificationlistener) {
		if (emailnotificationlistener != null) {
			listeners.remove(emailnotificationlistener);
		}
	}

	/**
	 * Every notifier iterates over a snapshot array, so listeners can add or remove themselves
	 * during a callback, and a listener that throws is reported without stopping the rest; a value
	 * change maps to onFailed.
	 */
	private void notifyValueChanged() {
		Object aobj[] = listeners.toArray();
		for (int i = 0; i < aobj.length; i++) {
			EmailNotificationListener emailnotificationlistener = (EmailNotificationListener) aobj[i];
			try {
				emailnotificationlistener.onFailed(this);
			}
			catch (Exception exception) {
				ErrorReporter.report(exception, getClass(), "Alarms/PriceAlarm - valueChanged");
			}
		}

	}

	/**
	 * An enabled-state change maps to onQueued.
	 */
	private void notifyEnabledChanged() {
		Object aobj[] = listeners.toArray();
		for (int i = 0; i < aobj.length; i++) {
			EmailNotificationListener emailnotificationlistener = (EmailNotificationListener) aobj[i];
			try {
				emailnotificationlistener.onQueued(this);
			}
			catch (Exception exception) {
				ErrorReporter.report(exception, getClass(), "Alarms/PriceAlarm - enabledStatusChanged");
			}
		}

	}

	/**
	 * A box change refreshes an open dialog first and then maps to onStarted.
	 */
	private void notifyBoxChanged() {
		if (dialog != null) {
			dialog.refresh();
		}
		Object aobj[] = listeners.toArray();
		for (int i = 0; i < aobj.length; i++) {
			EmailNotificationListener emailnotificationlistener = (EmailNotificationListener) aobj[i];
			try {
				emailnotificationlistener.onStarted(this);
			}
			catch (Exception exception) {
				ErrorReporter.report(exception, getClass(), "Alarms/PriceAlarm - boxStatusChanged");
			}
		}

	}

	/**
	 * A mute change refreshes an open dialog first and then maps to onFinished.
	 */
	private void notifyMuteChanged() {
		if (dialog != null) {
			dialog.refresh();
		}
		Object aobj[] = listeners.toArray();
		for (int i = 0; i < aobj.length; i++) {
			EmailNotificationListener emailnotificationlistener = (EmailNotificationListener) aobj[i];
			try {
				emailnotificationlistener.onFinished(this);
			}
			catch (Exception exception) {
				ErrorReporter.report(exception, getClass(), "Alarms/PriceAlarm - muteStatusChanged");
			}
		}

	}

	/**
	 * A trigger-once change maps to onUpdated.
	 */
	private void notifyTriggerOnceChanged() {
		Object aobj[] = listeners.toArray();
		for (int i = 0; i < aobj.length; i++) {
			EmailNotificationListener emailnotificationlistener = (EmailNotificationListener) aobj[i];
			try {
				emailnotificationlistener.onUpdated(this);
			}
			catch (Exception exception) {
				ErrorReporter.report(exception, getClass(), "Alarms/PriceAlarm - triggerOnceStatusChange");
			}
		}

	}


	/**
	 * Last price text accepted by onPriceUpdate; setRunning shows it in the dialog.
	 */
	private String lastPrice = "";

	public synchronized void onPriceUpdate(String s, String s1) {
		// the first update after the alarm was enabled is ignored
		if (skipNext) {
			skipNext = false;
			return;
		}
		lastPrice = s;

		// Each accepted update counts as a hit and sets triggered, which isRunning reports until
		// setRunning clears it.
		hitCount++;
		triggered = true;


		if (isSent()) {
			// In box mode, the popup is raised through a task run by SwingUtils.invokeNowOrLater;
			// otherwise only a dialog that already exists gets the new text.
			SwingUtils.invokeNowOrLater(new PriceAlarmRefreshTask(this, s));
		}
		else {
			if (dialog != null) {
				dialog.setAlarmText(lastPrice);
			}
		}
		// Trigger-once disables the alarm after its first counted hit but leaves pendingAlert set,
		// so the queued email or box alarm can still go out.
		if (triggerOnce) {
			enabled = false;
			skipNext = false;
			notifyEnabledChanged();
		}
	}

	@Override
	public void setRunning(boolean flag) {
		// Creates the dialog if needed and shows it over the active window when not already
		// visible, otherwise revalidates it; triggered is cleared in both cases.
		AlarmDialog alarmdialog = getDialog();
		alarmdialog.setAlarmText(lastPrice);

		if (!alarmdialog.isPopupVisible()) {
			alarmdialog.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("General", "price_alarm"), flag);
			triggered = false;
		}
		else {
			alarmdialog.validate();
			triggered = false;
		}
	}

	@Override
	public boolean isRunning() {
		return triggered;
	}


	public Contract getInstrument() {
		// Looked up by symbol on every call; the result can be null, so callers check it.
		return ContractFactory.getInstance().findContract(symbol);
	}





	/**
	 * xml support
	 */


	private String getConditionCode() {
		// Matches the exact labels, including their padding spaces; for example "Last >= " gives
		// "BE", and any other label gives "".
		String bar = getLabel();
		if (bar.equals("Last >  ")) {
			return "B";
		}
		else if (bar.equals("Last >= ")) {
			return "BE";
		}
		else if (bar.equals("Last =  ")) {
			return "E";
		}
		else if (bar.equals("Last <= ")) {
			return "LE";
		}
		else if (bar.equals("Last <  ")) {
			return "L";
		}
		else {
			return "";
		}
	}

	public static XmlNode toXml(PriceAlarm pricealarm) {
		XmlNode xmlnode = new XmlNode("Alarm");
		xmlnode.setAttribute("Contract", pricealarm.getRecipient());
		xmlnode.setAttribute("Type", pricealarm.getConditionCode());
		// Value is saved as the parsed double, so the string form such as 1.2345 is written, not
		// the display text.
		xmlnode.setAttribute("Value", String.valueOf(PriceConverter.parsePrice(pricealarm.getSender(),pricealarm.getDecimals())));
		xmlnode.setAttribute("Msg", DoubleStrings.escapeUnicode(pricealarm.getBody()));
		xmlnode.setAttribute("Box", String.valueOf(pricealarm.isSent()));
		xmlnode.setAttribute("Mute", String.valueOf(pricealarm.isFailed()));
		// Enabled is written as "True"/"False" while the other flags are lowercase;
		// Boolean.parseBoolean reads both forms.
		xmlnode.setAttribute("Enabled", pricealarm.isEnabled() ? "True" : "False");
		xmlnode.setAttribute("TriggerOnce", String.valueOf(pricealarm.isActive()));

		XmlNode xmlemails = new XmlNode("Emails");
		xmlemails.setAttribute("defaultEmailsSelection", String.valueOf(pricealarm.isVisible()));

		for (Iterator it = pricealarm.getAttachments().iterator(); it.hasNext(); ) {
			EmailRecipient maildatum = (EmailRecipient) it.next();
			XmlNode xmlemail = new XmlNode("email");
			String increment = maildatum.getAddress();
			// Each address is split at the first '@'; an address without '@' makes indexOf return
			// -1, and substring(0, -1) then throws.
			xmlemail.setAttribute("userName", increment.substring(0, increment.indexOf("@")));
			xmlemail.setAttribute("domain", increment.substring(increment.indexOf("@") + 1));
			xmlemail.setAttribute("enabled", String.valueOf(maildatum.isSelected()));
			xmlemails.addChild(xmlemail);
		}

		xmlnode.addChild(xmlemails);

		// Superclass values are added last, and fromXml reads them back last through loadFromXml.
		pricealarm.saveToXml(xmlnode);
		return xmlnode;
	}


	private static String conditionFromCode(String s) {
		// Inverse of getConditionCode; an unknown code, including "", is returned unchanged as the
		// label.
		if (s.equals("B")) {
			return "Last >  ";
		}
		if (s.equals("BE")) {
			return "Last >= ";
		}
		if (s.equals("E")) {
			return "Last =  ";
		}
		if (s.equals("LE")) {
			return "Last <= ";
		}
		if (s.equals("L")) {
			return "Last <  ";
		}
		else {
			return s;
		}
	}

	/**
	 * Tries, in order: the "N/A" marker, a plain decimal such as "1.25", PriceCodec with the
	 * format character, and then the legacy form of the text; a codec exception is reported and
	 * gives NaN.
	 */
	private static double parseValue(String priceString,char decimals) {
		if (priceString.equals("N/A")) {
			return Double.NaN;
		}
		double d2 = Double.NaN;
		try {
			d2 = Double.parseDouble(priceString);
		}
		catch (Throwable throwable) {
		}
		try {
			if (Double.isNaN(d2)) {
				d2 = PriceCodec.parseValue(decimals, priceString);
				if (Double.isNaN(d2)) {

					String compatString = PriceConverter.toLegacyFormat(priceString);
					if (!compatString.equals("N/A")) {
						d2 = PriceCodec.parseValue(decimals, compatString);
					}
				}
			}
			return d2;
		}
		catch (Throwable throwable1) {
			ErrorReporter.report(throwable1, PriceAlarm.class, "Price Alarm - getValueFromRepresentation() " + priceString);
		}
		return Double.NaN;
	}

	public static final PriceAlarm fromXml(XmlNode xmlnode, boolean flag) {
		String s = xmlnode.getAttribute("Contract");
		String s1 = xmlnode.getAttribute("Value");
		String s2 = xmlnode.getAttribute("Type");
		String s3 = xmlnode.getAttribute("Enabled");
		String s4 = DoubleStrings.unescapeUnicode(xmlnode.getAttribute("Msg"));
		boolean flag1 = Boolean.parseBoolean(xmlnode.getAttribute("Box"));
		boolean flag2 = Boolean.parseBoolean(xmlnode.getAttribute("Mute"));
		boolean trigerOnce = false;
		try {
			trigerOnce = Boolean.parseBoolean(xmlnode.getAttribute("TriggerOnce"));
		}
		catch (Throwable error) {
		}


		// With no Emails child, the alarm keeps default selection on and an empty recipient list.
		boolean defaultEmails = true;
		ObjectList globalsEmails = new ObjectList();
		XmlNode xmlemails = xmlnode.getChild("Emails");

		if (xmlemails != null) {
			try {
				defaultEmails = Boolean.parseBoolean(xmlemails.getAttribute("defaultEmailsSelection"));
			}
			catch (Throwable everror) {
				defaultEmails = false;
			}

			for (Iterator it = xmlemails.getChildren().iterator(); it.hasNext(); ) {
				XmlNode xmlemail = (XmlNode) it.next();
				boolean enabled4 = Boolean.parseBoolean(xmlemail.getAttribute("enabled"));
				globalsEmails.add(new EmailRecipient(enabled4, xmlemail.getAttribute("userName") + "@" + xmlemail.getAttribute("domain")));
			}
		}


		// Returns null when Contract, Value, Type or Enabled is missing, or when no contract
		// matches the symbol.
		if (s == null || s1 == null || s2 == null || s3 == null) {
			return null;
		}
		PriceAlarm pricealarm = null;

		Contract ibcontract = ContractFactory.getInstance().findContract(s);
		if (ibcontract == null) {
			return null;
		}
		s = ibcontract.toString();
		// When flag is set, the stored value is reparsed and reformatted with the contract's
		// current price format.
		if (flag) {
			s1 = PriceConverter.formatPrice(ibcontract, PriceConverter.parsePrice(s1, ibcontract.getPriceSymbol()));
		}
		s2 = conditionFromCode(s2);
		double d = parseValue(s1,ibcontract.getPriceSymbol());
		pricealarm = new PriceAlarm(s, d, s2, null, s4, flag1, flag2);
		pricealarm.setAttachments(globalsEmails);
		pricealarm.setVisible(defaultEmails);
		// setSelected runs before setActive, so that trigger-once mode then arms pendingAlert only
		// if the alarm was restored as enabled.
		pricealarm.setSelected(Boolean.parseBoolean(s3));
		pricealarm.setActive(trigerOnce);
		pricealarm.loadFromXml(xmlnode);

		return pricealarm;
	}



	/**
	 * Email Notifications
	 * a PriceAlarm can send to a list of several emails
	 */


	/**
	 * bean setter for the global emails list
	 * @param list
	 */
	@Override
	public void setAttachments(ObjectList list) {
		// Stores the given list itself, and release later releases that list.
		emails = list;
	}

	/**
	 * bean getter for the global emails list
	 */
	@Override
	public ObjectList getAttachments() {
		return emails;
	}

	/**
	 bean getter boolean defaultEmails
	 */
	@Override
	public boolean isVisible() {
		return defaultEmails;
	}

	/**
	 * add to the global emails if does't exist
	 * @param userEmail
	 */
	@Override
	public void addEmail(String userEmail) {
		// Duplicates are detected by exact string comparison; new recipients start unselected.
		boolean toadd = true;
		for (Iterator it = emails.iterator(); it.hasNext(); ) {
			EmailRecipient mailuser = (EmailRecipient) it.next();
			if (mailuser.getAddress().equals(userEmail)) {
				toadd = false;
				break;
			}
		}
		if (toadd) {
			emails.add(new EmailRecipient(false, userEmail));
		}
	}

	/**
	 * remove from the global emails if does exist
	 * @param userEmail
	 */
	@Override
	public void removeEmail(String userEmail) {
		// Only the first match is removed, by identity, and the loop stops straight away instead
		// of advancing the iterator.
		for (Iterator it = emails.iterator(); it.hasNext(); ) {
			EmailRecipient mailuser = (EmailRecipient) it.next();
			if (mailuser.getAddress().equals(userEmail)) {
				emails.removeIdentity(mailuser);
				break;
			}
		}
	}

	/**
	 * bean setter boolean defaultEmails
	 * @param visible
	 */
	@Override
	public void setVisible(boolean visible) {
		defaultEmails = visible;
	}


	@Override
	public int getRetryCount() {
		return hitCount;
	}

	@Override
	public void resetRetries() {
		hitCount = 0;
	}

	private void touchLastHit() {
		lastHitTime = System.currentTimeMillis();
	}

	/**
	 * Rebuilds the text from ticks * pipSize with the contract's current format; for example 12345
	 * ticks at 0.0001 format 1.2345, while "N/A" is left as it is.
	 */
	void refreshValue() {
		if (value.equals("N/A")) {
			return;
		}
		double price = ticks * pipSize;
		decimals = PriceConverter.getPriceFormatChar(getInstrument());

		value = PriceConverter.formatPrice(getInstrument(), price);
	}
}
