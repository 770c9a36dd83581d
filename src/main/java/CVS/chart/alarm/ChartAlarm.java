/*
 * Holds one chart alarm definition, made of a contract symbol, a rule tree, an e-mail message,
 * recipients and flags, and turns rule hits into queued e-mails and dialog updates. trigger
 * records accepted hits in a newest-first queue, throttled by a minimum gap, and sets a
 * pending-dialog flag that setRunning and ResetDialogTask clear while showing or refreshing the
 * lazily built settings panel. notifyAlarm mails one immediate message per arming, while send
 * mails a summary of the hit count since the last e-mail. A repeating 5-second timer task, started
 * in the constructor and removed by release, refreshes an existing dialog. Setters fan changes out
 * to registered listeners and, for some, to ChartAlarmsManager, and toXml and fromXml round-trip
 * the definition by recursing through the rule tree.
 */
package CVS.chart.alarm;

import CVS.CVSApplication;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmHost;
import CVS.alarms.EmailNotification;
import CVS.alarms.EmailNotificationListener;
import CVS.alarms.EmailNotifier;
import CVS.alarms.EmailRecipient;
import CVS.alarms.RestorableValues;
import CVS.chart.ContractResolver;
import CVS.chartmonitor.ChartRefresher;
import CVS.chartmonitor.Comparison;
import CVS.chartmonitor.ComparisonOperator;
import CVS.chartmonitor.Expression;
import CVS.chartmonitor.ExpressionFactory;
import CVS.chartmonitor.FileUtils;
import CVS.chartmonitor.LogicalOperator;
import CVS.chartmonitor.RuleKind;
import CVS.chartmonitor.RuleNode;
import CVS.contract.Contract;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;
import CVS.util.SwingUtils;
import CVS.util.TimerGroup;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Objeto que representa uma definicao de alarme para um grafico.
 */
public class ChartAlarm extends RestorableValues implements AlarmHost, EmailNotification {

	/**
	 * Enabled flag: trigger ignores hits while it is false, and setSelected forces the state back
	 * to IDLE when it turns off.
	 */
	private boolean m_isEnabled;
	/**
	 * Exposed through isSent/setSent and saved as the Box attribute; changing it refreshes the
	 * dialog and notifies listeners and the manager.
	 */
	private boolean m_isBox;
	/**
	 * Exposed through isFailed/setFailed and saved as the Mute attribute.
	 */
	private boolean m_isMute;
	/**
	 * Rule tree for this alarm; it must be non-null, because the constructor calls toString on it
	 * and buildConditions and ruleToXml walk it.
	 */
	private RuleNode m_ruleNode;
	/**
	 * Text form of the rule taken at construction; setRuleText replaces only this text, not
	 * m_ruleNode.
	 */
	private String m_condition;
	private String m_emailMessage = "";
	private FileUtils m_descriptor;
	/**
	 * Timer group the repeating task is scheduled on; release unschedules the task from this same
	 * group.
	 */
	private TimerGroup m_timer;
	private ObjectList m_emails;
	/**
	 * Exposed as isVisible/setVisible and saved as defaultEmailsSelection; it stays true unless
	 * fromXml loads a different value.
	 */
	private boolean m_defaultEmails;
	/**
	 * Set from the trigger-once flag while enabled; it lets notifyAlarm and send run even when
	 * m_isEnabled is false, and both clear it after mailing.
	 */
	private boolean m_initialEnabledStatus; 
	/**
	 * Time of the last e-mail sent by notifyAlarm or send; send reports the hits since this
	 * moment.
	 */
	private long m_lastEnabledTime;
	/**
	 * Counts every call to trigger made while enabled, whether throttled or not; only resetRetries
	 * sets it back to zero.
	 */
	private int m_hitCount;
	/**
	 * Flipped by AlarmTimerTask on each 5-second run: when it is true and a dialog exists, the
	 * panel is refreshed and the flag cleared, so while a dialog exists refreshes happen on every
	 * second run, about every 10 seconds.
	 */
	boolean m_nextTickSkip;
	private String m_symbol;
	/**
	 * Definition timestamp, starting at construction time; fromXml replaces it with the saved
	 * value, or with 0 when that value is missing or unreadable.
	 */
	private long m_cDDate = System.currentTimeMillis();
	/**
	 * Accepted hits, newest at index 0, trimmed once it reaches 20 entries.
	 */
	private ObjectList m_triggerQueue;
	/**
	 * Time of the last accepted hit; 0 means none yet, which lets the next hit through without the
	 * gap check.
	 */
	private long m_lastTriggerTime;
	private AlarmState m_state;
	/**
	 * Listeners notified by the fire methods; addListener never adds null.
	 */
	private HashSet m_emailListeners;
	/**
	 * Trigger-once flag, saved as TriggerOnce: when it is set, a throttled hit disables the alarm,
	 * and switching the alarm back on re-arms notifyAlarm.
	 */
	private boolean m_triggerOnceStatus;
	/**
	 * Arming flag for notifyAlarm: true at construction, cleared after each notification, and set
	 * again only by setSelected while trigger-once is on.
	 */
	private boolean m_activeStatus;
	private AlarmTimerTask m_timerTask;
	/**
	 * Pending-dialog flag: set by an accepted hit in trigger and cleared by setRunning; read
	 * through isRunning.
	 */
	private boolean m_isDialogRunning;
	
	//Lock para a criacao do dialog
	private Object m_netAddrLock = new Object();
	//Dialogo com ajustes do alarme
	private AlarmSettingsPanel m_dialog;
	//Gets the dialog if it's not null. When necessary, creates one.
	final AlarmSettingsPanel getAlarmDialog (){
		// Lazy creation: the outer check skips the lock once the panel exists, and the inner check
		// under the lock stops two threads that both saw null from building two panels.
		if (m_dialog == null){
			synchronized (m_netAddrLock){
				if (m_dialog == null){
					m_dialog = new AlarmSettingsPanel(this);
				}
			}
		}
		return m_dialog;
	}
	
	/**
	 * Parameters map to fields by position: sent becomes the Box flag and failed the Mute flag.
	 * The repeating task starts at once, so every constructed alarm holds a timer entry until
	 * release is called.
	 */
	public ChartAlarm (boolean enabled, String contract, RuleNode rule, String message, boolean sent, boolean failed){
		m_isEnabled = enabled;
		m_symbol = contract;
		m_ruleNode = rule;
		m_emailMessage = message;
		m_isBox	 = sent;
		m_isMute = failed;
		
		// Throws NullPointerException when rule is null, before any timer task is scheduled.
		m_condition = rule.toString();
		m_descriptor = new FileUtils(contract, rule);
		
		m_emailListeners = new HashSet();
		
		m_nextTickSkip = true;
		//cria uma tarefa que tera que periodicamente rodar
		m_timerTask = new AlarmTimerTask(this);
		//pega o timer default e agenda a tarefa a cada 5 segundos
		m_timer = TimerRegistry.getInstance().getDefaultGroup(); 
		// Zero delay and a 5000 ms period, so the first run happens at once; because
		// m_nextTickSkip starts true, that run already refreshes a dialog if one exists by then.
		m_timer.scheduleRepeating(m_timerTask, 0, 5000);
		
		//Inicializa emails
		m_emails = new ObjectList(1);
		m_defaultEmails = true;
		
		// Starts armed, so the first notifyAlarm after construction can send.
		m_activeStatus = true;
		
		//Inicializta as triggers
		m_lastTriggerTime = 0;
		m_triggerQueue = new ObjectList();
		m_state = AlarmState.IDLE;
		m_triggerOnceStatus = false;
		
		
	}
	
	//libera os recursos do alarme
	public void release(){
		
		// A second release returns here, so the listeners, e-mails, dialog and timer task are torn
		// down only once.
		if (super.isReleased2()){
			return;
		}
		super.release();
		
		m_emailListeners.clear();

		//libera todas as emails
		if (m_emails != null){
			m_emails.release();
		}
		//libera o dialogo se existir
		if (m_dialog != null){
			m_dialog.release();
		}
		//remove a timer task
		m_timer.unscheduleTask(m_timerTask);
		m_timerTask = null;
		
	}
	
	//retorna a descricao do alarme
	public String toString(){
		// The text comes from the descriptor built from the symbol and rule object given at
		// construction, so later setRuleText calls do not change it.
		return m_descriptor.toString();
	}
	
	/**
	 * Returns the contract symbol; toXml saves it as chartDescription and fromXml passes it back
	 * as the contract argument.
	 */
	public String getDescription(){
		return m_symbol;
	}
	
	public RuleNode getRule(){
		return m_ruleNode;
	}
	
	public String getRuleText (){
		return m_condition;
	}
	
	public FileUtils getDescriptor(){
		return m_descriptor;
	}

	/**
	 * The EmailNotification accessors map onto alarm fields: label and recipient give the symbol,
	 * attachments the e-mail list, visible the default-e-mail flag, retry count the hit count, and
	 * body the message.
	 */
	public String getLabel() {
		return m_symbol.toString();
	}
	
	public String getSender() {
		
		return "";
	}
	
	public String getRecipient() {
		return m_symbol;
	}

	public ObjectList getAttachments() {
		return m_emails;
	}

	public boolean isVisible() {
		return m_defaultEmails;
	}

	public int getRetryCount() {
		return m_hitCount;
	}

	public String getBody() {
		return m_emailMessage;
	}

	/**
	 * Replaces the e-mail message text, not the symbol, then refreshes any dialog and fires
	 * onRemoved to listeners.
	 */
	public void setRecipient(String arg0) {
		m_emailMessage = arg0;
		fireMessageChanged();
	}
	

	
	public long getTimestamp (){
		return m_cDDate;
	}
	
	
	/**
	 * Package-private; fromXml uses it to restore the saved definition timestamp.
	 */
	void setTimestamp(long arg0){
		m_cDDate = arg0;
	}
	

	// nothing
	public String getSubject() {
		return "";
	}

	public boolean isSent() {
		return m_isBox;
	}

	public boolean isEnabled() {
		return m_isEnabled;
	}

	/**
	 * Returns true if the alarm is marked to be silent.
	 */
	public boolean isFailed() {
		return m_isMute;
	}

	/**
	 * Clears the hit count that send reports in its summary.
	 */
	public void resetRetries() {
		m_hitCount = 0;
	}

	/**
	 * Mails one immediate message for the current hit, then disarms itself. Example: with
	 * trigger-once on, switching the alarm off and on sets both arming flags; the first call mails
	 * and clears them, and later calls return at the gate until the alarm is switched off and on
	 * again.
	 */
	public void notifyAlarm(){
		//se nao estiver enabled sai fora
		if (!(m_activeStatus && (m_isEnabled || m_initialEnabledStatus))) {
			return;
			}
		
		//pega datas e horas
		DateTime now_date = new DateTime(System.currentTimeMillis());
		PatternDateFormat timeFormat = PatternDateFormat.forPattern("hh:mm");
		PatternDateFormat dateFormat = PatternDateFormat.forPattern("MM/dd/yy");
		// Date and time are taken once and reused in the subject and both bodies, so all three
		// show the same moment.
		String timeVal = timeFormat.format(now_date);
		String dateVal = dateFormat.format(now_date);
		
		//cria o assunto
		StringBuffer subject = new StringBuffer(Messages.getMessage("General", "Alarm hit"));
		subject.append(" - ");
		subject.append("Chart Alarm");
		subject.append(" (");
		subject.append(m_symbol);
		subject.append(") ");
		subject.append(dateVal);
		subject.append(" ");
		subject.append(timeVal);
		
		//Monta as conditions 
    ObjectList conditions = buildConditions(m_ruleNode);
    
    //Cria o texto do alarme
    StringBuffer text = new StringBuffer("Chart Alarm");
    // Plain-text body: the message with its timestamp, then each condition on its own line after
    // the Conditions label.
    text.append("Message: "+ m_emailMessage + "  ( "+dateVal+" "+timeVal+" )");
    text.append("\n");
    text.append("Conditions: ");
    
    // conditions holds only the Strings produced by buildConditions, so the unchecked cast holds.
    for (String line : (Iterable<String>) conditions){
     text.append("\n");
     text.append(line);
    }
    
 
    //Cria a mensagem em HTML
        
	StringBuffer html = new StringBuffer("<html> <body> ");
	// The HTML body repeats the same content, with br tags in place of newlines.
	html.append("Message: "+ m_emailMessage + "( "+dateVal+" "+timeVal+" )<br>");
	html.append("<br>");
	html.append("Conditions: ");
	for (String line : (Iterable<String>) conditions){
	html.append("<br>");
	html.append(line);
	}
	html.append("</body> </html>");      
	

	ObjectList targets = new ObjectList (1);
	// Recipients come from AlarmManager for this alarm; only entries whose isSelected is true get
	// a message, each enqueued separately with the same subject and bodies.
	targets = AlarmManager.getInstance().getRelatedAlarms(this);
	for (EmailRecipient address: (Iterable<EmailRecipient>) targets){
	if (address.isSelected()){
	  EmailNotifier.getInstance().enqueue(subject.toString(), html.toString(), text.toString(), address.getAddress());
	}

	}
	targets.release();
	
	//Atualiza data e hora em que o alarme foi "enqueued"
	    
	    m_lastEnabledTime = System.currentTimeMillis();
	    // Disarms notifyAlarm; m_lastEnabledTime also marks the start of the range that the next
	    // send summary reports.
	    m_activeStatus = false;
	    m_initialEnabledStatus = false;
		
		
	}
	
	/**
	 * Mails a summary of hits since the last e-mail, but only while AlarmManager reports
	 * isCloseOnHit. It is synchronized on the same monitor as trigger, so trigger cannot bump the
	 * hit count while the summary is built.
	 */
	public synchronized void send (){
		//se nao estiver enabled sai fora
		if (!(m_isEnabled || m_initialEnabledStatus)) {
			return;
			}
		if(!AlarmManager.getInstance().isCloseOnHit()){
			return;
		}
		
		//pega datas e horas
		DateTime now_date = new DateTime(System.currentTimeMillis());
		// The reported range starts at the last send or notification; before the first e-mail
		// m_lastEnabledTime is still 0.
		DateTime last_date = new DateTime(m_lastEnabledTime);
		PatternDateFormat timeFormat = PatternDateFormat.forPattern("hh:mm");
		PatternDateFormat dateFormat = PatternDateFormat.forPattern("MM/dd/yy");
		String timeVal = timeFormat.format(now_date);
		String dateVal = dateFormat.format(now_date);
		String lastTimeVal = timeFormat.format(last_date);
		String lastDateVal = dateFormat.format(last_date);
		
		//Cria o assunto do email do alarme
		StringBuffer subject = new StringBuffer(Messages.getMessage("General", "Alarm hit"));
		// Example: with m_hitCount 3 the subject is the hit text, then " 3 times Chart Alarm
		// (symbol) "; the count is not reset here.
		subject.append(" "+m_hitCount+" times ");
		subject.append("Chart Alarm");
		subject.append(" (");
		subject.append(m_symbol);
		subject.append(") ");
		
		//Monta as conditions 
        ObjectList conditions = buildConditions(m_ruleNode);
        
        //Cria o texto do alarme
        StringBuffer text = new StringBuffer("Chart Alarm");
        // Singular only for exactly one hit: 1 gives " time from ", while 0, 2 or more give "
        // times from ".
        String timesString = m_hitCount > 1 ? " times from " : " time from ";
        text.append("Alarm hit "+ m_hitCount + timesString + lastDateVal + " " + lastTimeVal + " until " + dateVal + " " + timeVal);
        text.append("\n");
        text.append("Message: "+ m_emailMessage);
        text.append("\n");
        text.append("Conditions: ");
        
        for (String line : (Iterable<String>) conditions){
         text.append("\n");
         text.append(line);
        }
        
     
        //Cria a mensagem em HTML
            
		StringBuffer html = new StringBuffer("<html> <body> ");
		html.append("Alarm hit "+ m_hitCount + timesString + lastDateVal + " " + lastTimeVal + " until " + dateVal + " " + timeVal);
		html.append("<br>");
		html.append("Message: "+ m_emailMessage + "<br>");
		html.append("<br>");
		html.append("Conditions: ");
		for (String line : (Iterable<String>) conditions){
		html.append("<br>");
		html.append(line);
		}
		html.append("</body> </html>");   

		ObjectList targets = new ObjectList (1);
		targets = AlarmManager.getInstance().getRelatedAlarms(this);
		for (EmailRecipient address: (Iterable<EmailRecipient>) targets){
			if (address.isSelected()){
		  EmailNotifier.getInstance().enqueue(subject.toString(), html.toString(), text.toString(), address.getAddress());
			}
		}
		targets.release();
		
		//Atualiza data e hora em que o alarme foi "enqueued"
		    
		m_lastEnabledTime = System.currentTimeMillis();
		m_initialEnabledStatus = false;
	}
	
	/**
	 * Fires onStarted to listeners and onAlarmChanged on the manager even when the value is
	 * unchanged.
	 */
	public void setSent(boolean arg0) {
		m_isBox = arg0;
		fireBoxChanged();
	}

	//Seta a lista de emails
	public void setAttachments(ObjectList arg0) {
		// Takes the given list as it is; release later releases whichever list is set at that
		// time.
		m_emails = arg0;
	}

	//Desativa/ativa o status
	public void setSelected(boolean arg0) {
		// Acts only on a real change, so passing the current value fires nothing.
		if (m_isEnabled != arg0){
			m_isEnabled = arg0;
			if (!m_isEnabled) {
				// Disabling also drops a TRIGGERED state back to IDLE.
				m_state = AlarmState.IDLE;
			}
			// With trigger-once on, enabling re-arms notifyAlarm and send, and disabling disarms
			// them.
			if (m_triggerOnceStatus) {
				m_initialEnabledStatus = arg0;
				m_activeStatus = arg0;
			}
			
			// Listeners get onQueued first, then the manager's addAlarmAndNotify runs.
			fireEnabledChanged();
		}
	}
	//no needed
	public void setSubject(String arg0) {
	}
	public void setRuleText(String val) {
		// Only the stored text changes; m_ruleNode and the descriptor keep the old rule.
		m_condition = val;
		fireConditionChanged();
	}

	public void setFailed(boolean arg0) {
		m_isMute = arg0;
		fireMuteChanged();
	}

	//like setMessage
	public void setBody(String arg0) {
	}
	
	//When TriggerOnce is set, the creation of new queued alarms should stop
	public void setActive (boolean bool){
		// Only this flag and, while enabled, m_initialEnabledStatus change; m_activeStatus is left
		// as it is, so turning trigger-once on does not by itself re-arm notifyAlarm.
		m_triggerOnceStatus = bool;
		if (m_isEnabled)
			m_initialEnabledStatus = bool;
		fireTriggerOnceChanged();
	}
	
	public boolean isActive(){
		return m_triggerOnceStatus;
	}
	// Email management methods
	public void addEmail(String arg0) {
		// hasEmail stays true while the address is absent; an exact, case-sensitive String.equals
		// decides duplicates, and new entries start unselected.
		boolean hasEmail = true;
		for (EmailRecipient addr: (Iterable<EmailRecipient>) m_emails){
			if (addr.getAddress().equals(arg0)){
				hasEmail = false;
				break;
			}
		}
		if (hasEmail){
			m_emails.add(new EmailRecipient(false,arg0));
		}
	}
	public void removeEmail(String arg0) {
		// Removes only the first matching entry, by identity, and breaks at once so the loop never
		// continues over the changed list.
		for (EmailRecipient addr: (Iterable<EmailRecipient>) m_emails){
			if (addr.getAddress().equals(arg0)){
				m_emails.removeIdentity(addr);
				break;
			}
		}
	}
	public void setVisible(boolean arg0) {
		m_defaultEmails = arg0;	
	}
	

	
	
	/**
	 * Saves the alarm to XML.
	 */
	public static XmlNode toXml(ChartAlarm alarm) {
		// Any failure is reported and turns into a null return instead of a partial node,
		// including an address without "@", whose substring call throws.
		try {
			//cria o node
			XmlNode node = new XmlNode("chartAlarm");
			//cria os atributos
			node.setAttribute("Enabled", String.valueOf(alarm.isEnabled()));
        	node.setAttribute("chartDescription", alarm.getDescription());
        	node.setAttribute("Box", String.valueOf(alarm.isSent()));
        	node.setAttribute("Mute", String.valueOf(alarm.isFailed()));
        	node.setAttribute("TriggerOnce",String.valueOf(alarm.isActive()));
        	node.setAttribute("alarmDefinitionTimestamp",String.valueOf(alarm.getTimestamp()));
        	
        	XmlNode subNodeMessage = new XmlNode("message");
        	subNodeMessage.setCdata(alarm.getBody());
        	node.addChild(subNodeMessage);
        	
        	//Simbolo de preco do contrato
        	Contract contract = ContractResolver.getInstance().getContractFromSymbol(alarm.getDescription());
        	// The contract's price symbol is stored on every variable node; a space is used when
        	// the symbol resolves to no contract.
        	char pfi = ' ';
        	if (contract != null) {
             pfi = contract.getPriceSymbol();
        	}
        	
        	//Regras utilizada nesse alarme
        	node.addChild(ruleToXml(alarm.getRule(),pfi));
        	//Lista de emails
        	XmlNode emailNode = new XmlNode("emails");
        	emailNode.setAttribute("defaultEmailsSelection",String.valueOf(alarm.isVisible()) );
        	
        	for (EmailRecipient em: (Iterable<EmailRecipient>) alarm.getAttachments()){
        		XmlNode childEmail = new XmlNode("email");
        		//pega substrings em torno do @ para salvar userName and domain em xml
        		String address = em.getAddress();
        		// The address is split at the first "@" into userName and domain; fromXml joins
        		// them back with "@".
        		childEmail.setAttribute("userName", address.substring(0,address.indexOf("@")));
        		childEmail.setAttribute("domain", address.substring(address.indexOf("@")+1));
        		childEmail.setAttribute("enabled", String.valueOf(em.isSelected()));
        		emailNode.addChild(childEmail);
        	}
        	node.addChild(emailNode);
        	
        	// Lets the base class add its own saved values to the same node, after all the
        	// alarm-specific children.
        	alarm.saveToXml(node);
			
			return node;
		} catch (Throwable e) {
			ErrorReporter.report(e, ChartAlarm.class, "from chart alarm to xml");
		}
		return null;
	}
	
	/**
	 * Rebuilds an alarm from a chartAlarm node; any Throwable is reported and null is returned.
	 */
	public static ChartAlarm fromXml(XmlNode node) {
		try {
			boolean enabled = Boolean.parseBoolean(node.getAttribute("Enabled"));
        	String description = node.getAttribute("chartDescription");
        	boolean box = Boolean.parseBoolean(node.getAttribute("Box"));
        	boolean mute = Boolean.parseBoolean(node.getAttribute("Mute"));
        	boolean triggerOnce = false;
        	
        	try{
        		 // Boolean.parseBoolean returns false for null or for any text other than true
        		 // (ignoring case), so a missing TriggerOnce attribute reads as false without
        		 // reaching the catch.
        		 triggerOnce= Boolean.parseBoolean(node.getAttribute("TriggerOnce"));
        	}catch(Throwable e){
        		
        	}
        	
        	
        	boolean defaultEmails = true;
        	long timestamp = 0;
        	
        	try{
        		// A missing or non-numeric timestamp makes Long.parseLong throw, which leaves 0.
        		timestamp = Long.parseLong(node.getAttribute("alarmDefinitionTimestamp"));
        	}catch(Throwable t){
        		
        	}
        	
        	XmlNode messageNode = node.getChild("message");
        	
        	// A missing message child gives an empty body.
        	String body = messageNode != null ? messageNode.getValue() : ""; 
        	//Recupera a regra a partir do xml
        	XmlNode ruleNode = node.getChild("rule");
        	// Single-condition rules are saved as rule and combined ones as compound, so either
        	// name may be the top child.
        	if (ruleNode == null){
        		ruleNode = node.getChild("compound");
        	}
        	
        	// When neither child exists, xmlToRule receives null and throws, and the outer catch
        	// returns null.
        	RuleNode rule = xmlToRule(ruleNode);
        	
        	//Pega a lista de emails
        	ObjectList emails = new ObjectList();
        	XmlNode emailsNode = node.getChild("emails");
        	if (emailsNode!= null){
        		try{
    	        	// Without an emails node the default stays true; with one, a missing attribute
    	        	// reads as false.
    	        	defaultEmails = Boolean.parseBoolean(emailsNode.getAttribute("defaultEmailsSelection"));
                } catch(Throwable t){
        	
                	defaultEmails = false;
                }
        			
        		Vector children = emailsNode.getChildren();
        		for (Iterator iter = children.iterator(); iter.hasNext();) {
	            XmlNode childNode = (XmlNode) iter.next();
	            boolean enabledEmail = Boolean.parseBoolean(childNode.getAttribute("enabled"));
	            // Each child is rebuilt as userName + "@" + domain with its enabled flag; a
	            // missing attribute becomes the text null inside the address.
	            emails.add(new EmailRecipient(enabledEmail,childNode.getAttribute("userName") + "@" + childNode.getAttribute("domain")));
        		}
        	
            }
        	
        	
        	//Cria o objeto puro
        	ChartAlarm alarm = new ChartAlarm(enabled, description, rule, body, box, mute);
        	// Constructing the alarm starts its timer task, and the setters then restore state;
        	// setActive runs after the constructor has set m_isEnabled, so a loaded alarm that is
        	// both enabled and trigger-once also gets m_initialEnabledStatus.
        	alarm.setTimestamp(timestamp);
        	alarm.setVisible(defaultEmails);
        	alarm.setAttachments(emails);
        	alarm.setActive(triggerOnce);
        	// Base-class values that toXml wrote through saveToXml are read back last.
        	alarm.loadFromXml(node);
        	
        	return alarm;
			
		} catch (Throwable t) {
			ErrorReporter.report(t, ChartAlarm.class, "from xml to chart alarm");
			return null;
		}
	}
	
	// Observers
	/**
	 * Adds a change listener.
	 */
	public void addListener(EmailNotificationListener aListener) {
		// Null listeners are ignored, and the HashSet drops duplicates.
		if (aListener == null) return;
		m_emailListeners.add(aListener);
	}

	/**
	 * Removes a change listener.
	 */
	public void removeListener(EmailNotificationListener aListener) {
		if (aListener == null) return;
		m_emailListeners.remove(aListener);
	}

	//Dispatching events for listeners
	private void fireEnabledChanged(){
		
		// A snapshot of the listeners is taken, so a callback that adds or removes a listener does
		// not disturb this loop; a listener that throws is reported and the rest still run.
		Object[] listeners = m_emailListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) listeners[i];
            try {
                listener.onQueued(this);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Charts/ChartAlarms/ChartAlarm - enabledStatusChanged");
            }
		}
		
		// The manager is told after all listeners, even if some of them threw.
		ChartAlarmsManager.getInstance().addAlarmAndNotify(this);
	}
	
	private void fireBoxChanged(){
		//if there is a dialog do this
		if (m_dialog != null){
			// Refreshes only an existing dialog; the fire methods never create one.
			m_dialog.refresh();
		}
		
		// Box changes reach listeners as onStarted and the manager as onAlarmChanged.
		Object[] listeners = m_emailListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) listeners[i];
            try {
                listener.onStarted(this);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Charts/ChartAlarms/ChartAlarm - boxStatusChanged");
            }
		}
		ChartAlarmsManager.getInstance().onAlarmChanged(this);
	}
	
	private void fireMuteChanged(){

		if (m_dialog != null){
			m_dialog.refresh();

		}
		
		// Mute changes reach listeners as onFinished and the manager as onAlarmModified.
		Object[] listeners = m_emailListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) listeners[i];
            try {
                listener.onFinished(this);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),"Alarms/ChartAlarm - muteStatusChanged");
            }
		}
		ChartAlarmsManager.getInstance().onAlarmModified(this);
	}
	
	private void fireMessageChanged(){

		if (m_dialog != null){
			m_dialog.refresh();

		}
		
		// Message changes reach listeners as onRemoved; the manager is not notified.
		Object[] listeners = m_emailListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) listeners[i];
            try {
                listener.onRemoved(this);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),"Alarms/ChartAlarm - messageChanged");
            }
		}

	}
	
	
	private void fireConditionChanged(){

		if (m_dialog != null){
			m_dialog.refresh();

		}
		
		// Condition text changes use the same onRemoved callback as message changes.
		Object[] listeners = m_emailListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) listeners[i];
            try {
                listener.onRemoved(this);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(),"Alarms/ChartAlarm - conditionChanged");
            }
		}

	}
	
	private void fireTriggerOnceChanged(){

		// Trigger-once changes reach listeners as onUpdated, with no dialog refresh and no manager
		// call.
		Object[] listeners = m_emailListeners.toArray();
		for (int i = 0; i < listeners.length; i++) {
            EmailNotificationListener listener = (EmailNotificationListener) listeners[i];
            try {
                listener.onUpdated(this);
            } catch (Exception e) {
                ErrorReporter.report(e, getClass(), "Alarms/ChartAlarm - triggerOnceStatusChange");
            }
		}
	}
	
	
	//////////////////////////////////////////////////////////
	//Metodos de gerenciamento do dialog
	
	//Coloca o disparo na fila
	synchronized boolean trigger(int aTrgHour, long aMillis) {
        // Accepts a hit at aMillis only when no hit was accepted yet or more than aTrgHour seconds
        // have passed since the last one; returns true only on acceptance. Example: with aTrgHour
        // 60 and the last hit at 1,000,000 ms, a hit at 1,050,000 is throttled, and one at
        // 1,060,001 is accepted and becomes the new last time.
        if (!isEnabled(  )) {
            return false;
       
        }
        
        // Counted before the gap check, so throttled hits still add to the count that send
        // reports.
        m_hitCount ++;
        
        // Checa se deve disparar o trigger
        if ((m_lastTriggerTime == 0) || ((m_lastTriggerTime > 0) && (aMillis > (m_lastTriggerTime + (aTrgHour * 1000))))) {
            // forca estado de disparo
            m_state = AlarmState.TRIGGERED;
           
            //atualiza a ultima data de disparo
            m_lastTriggerTime = aMillis;
            
            //cria uma classe localizada para gravar o momento em milissegundos
            AlarmTrigger trg = new AlarmTrigger(this, aMillis);
            
            //a fila guarda no maximo 20 disparos
            if (m_triggerQueue.size() == 20) {
                // A full queue is trimmed before the new hit goes in at index 0, which keeps the
                // newest hit first, where getLastTrigger reads it.
                m_triggerQueue.removeRange(19, 1);
            }
            
            //adiciona no endereco 0
            m_triggerQueue.insert(trg, 0);
           
            //o pendente do dialog eh true
            m_isDialogRunning = true;
            // Only the accepted path sets TRIGGERED and the pending-dialog flag; a rejected hit
            // leaves both as they were.
            return true;
         } else {
            //if triggered once, set off
            if (m_triggerOnceStatus) {
             // With trigger-once on, a hit that falls inside the gap switches the alarm off
             // through setSelected, which also resets the state to IDLE and disarms notifyAlarm.
             this.setSelected(false);
            }
         }
         return false;
     }
	
	// se o dialog for null, pegue ele e passe mensagem atualizando ele
    void scheduleDialogReset () {
        //Adiciona a task para atualizar o dialogo, e coloca ela no evento dispatch thread
    	//Note: um runnable task é um objeto que rroda ao adicionar na SwingUtils
        SwingUtils.invokeNowOrLater(new ResetDialogTask(this));
     }
	
    /**
     * Indicates the dialog is being shown/hidden
     */
	public void setRunning(boolean arg0) {
		// pega o dialog dos ajustes
		AlarmSettingsPanel dialog = getAlarmDialog();
		
		//se ele nao eh exibido, entao
		if (!dialog.isPopupVisible()){
			// The panel is built on first use; when hidden it is shown over the active window with
			// arg0 passed through, and otherwise it is only revalidated. Both paths clear the
			// pending flag set by trigger.
			dialog.showDialog(CVSApplication.getInstance().getActiveWindow2(), "Chart Alarm", arg0);
			m_isDialogRunning = false;
		} 
		
		//Se esta sendo exibido simplesmente da um refresh
		else {
			dialog.validate();
			//ta sendo exibido so da refresh
			m_isDialogRunning = false;
		}
	}
	
	//verifica se o dialogo esta runing
	public boolean isRunning() {
		return m_isDialogRunning;
	} 
	
	// checks weather or not the instance having a dialog or not
	final boolean hasDialog(){
		if (m_dialog != null)
			return true;
		else
			return false;
	}
	
	///////////////////////////////////////////////////
	////Funcoes relativas ao XML
	
	private static XmlNode ruleToXml(RuleNode aRuleNode, char aPfi) {
        XmlNode rule;
        String op;
        String lVal;
        String rVal;
        XmlNode leftVariables;
        XmlNode rightVariables;

        // Recursive. A SINGLE node becomes a rule element holding the comparison operator and left
        // and right variable children, each carrying the price symbol; any other node becomes a
        // compound element holding the logical operator and both sub-rules, converted the same
        // way. Example: (a > b) AND (c < d) yields a compound element with two rule children.
        if (aRuleNode.getType() == RuleKind.SINGLE) {
            rule = new XmlNode("rule");

            Comparison condition = aRuleNode.getSingle();

            // The operator and operands are stored as text; xmlToRule parses them back with the
            // matching ChartRefresher and ExpressionFactory calls.
            op = ChartRefresher.formatComparison(condition.getOperator()); 
            lVal = condition.getLeft().toString(); 
            rVal = condition.getRight().toString(); 
            
            //guarda nossas variaveis de expressions
            leftVariables = new XmlNode("variable");
            leftVariables.setAttribute("side", "left");
            leftVariables.setAttribute("value", lVal);
            leftVariables.setAttribute("PFI", String.valueOf(aPfi));
            rightVariables = new XmlNode("variable");
            rightVariables.setAttribute("side", "right");
            rightVariables.setAttribute("value", rVal);
            rightVariables.setAttribute("PFI", String.valueOf(aPfi));
            
            rule.setAttribute("operator",op);
            rule.addChild(leftVariables);
            rule.addChild(rightVariables);        
        }
        else 
        {
            rule = new XmlNode("compound");
            op = ChartRefresher.formatLogical(aRuleNode.getOperator());
            RuleNode left = aRuleNode.getLeft();
            RuleNode right = aRuleNode.getRight();
            leftVariables = ruleToXml(left,aPfi);
            rightVariables = ruleToXml(right,aPfi);
            
           rule.setAttribute("operator",op);
           rule.addChild(leftVariables);
           rule.addChild(rightVariables);
        }

        return rule;
    }
	
	// Monta a regra
    private static RuleNode xmlToRule(XmlNode ruleNode) 
    {
        RuleNode rule = null;
        Expression left = null;
        Expression right = null;
        char aPfi = ' ';
        ComparisonOperator compOp;
        LogicalOperator logOp;
        String val;

        // Any element not named rule is treated as compound; a null node throws here, which
        // fromXml turns into a null result.
        if (ruleNode.getCode().equals("rule"))
        {
            String strOp = ruleNode.getAttribute("operator");
            compOp = ChartRefresher.parseComparison(strOp);
            
            for (Iterator iter = ruleNode.getChildren().iterator(); iter.hasNext();) 
            {
                XmlNode variableNode = (XmlNode) iter.next();
                val = variableNode.getAttribute("value");
                // The price symbol is read from each variable that has one and carries over to
                // later variables; when none has one it stays a space.
                if (variableNode.getAttribute("PFI") != null) {
                	aPfi = variableNode.getAttribute("PFI").charAt(0);
                	
                }
                // A variable without a side attribute throws here, and one whose side is neither
                // left nor right is skipped; a side that never appears leaves its operand null
                // when the comparison is built.
                if (variableNode.getAttribute("side").equals("left"))
                {
                    left = ExpressionFactory.parseScaledOperand(val, aPfi);
                }
                if (variableNode.getAttribute("side").equals("right"))
                {
                    right = ExpressionFactory.parseScaledOperand(val, aPfi);
                }
            }
            Comparison single = ExpressionFactory.createComparison(compOp, left, right);
            rule = ExpressionFactory.wrapCondition(single);
        } 
        else 
        {
            String strOp = ruleNode.getAttribute("operator");
            logOp = ChartRefresher.parseLogical(strOp);
            
            RuleNode firstChild = null;
            RuleNode secondChild = null;
            
            // pega os dois child soh
            Vector children = ruleNode.getChildren();
            // The first child becomes the left sub-rule and every later one overwrites the right,
            // so with more than two children only the last is kept; with fewer than two, the
            // missing sides stay null.
            for (int i = 0; i < children.size(); i++) 
            {
                XmlNode child = (XmlNode) children.elementAt(i);
                if (i == 0) {
                    firstChild = xmlToRule(child);
                } else {
                    secondChild = xmlToRule(child);
                }
            }
            rule = ExpressionFactory.createCompound(logOp, firstChild, secondChild);
        }
        return rule;
    }
    
    // Organizes the conditions
    private ObjectList buildConditions(RuleNode rule){
    	// Walks the rule tree left to right and returns the text of each single comparison,
    	// leaving out the logical operators. Example: (A AND B) OR C gives three entries: A, B,
    	// then C.
    	ObjectList totalList = new ObjectList();
    	
    	if(rule.getType() == RuleKind.SINGLE){
    		totalList.add(rule.getSingle().toString());
    	}
    	else{
    		RuleNode leftSub = rule.getLeft();
    		ObjectList leftList = new ObjectList();
    		// Each side is copied through a fresh list before being appended, so all left-side
    		// conditions come before the right-side ones.
    		leftList.addAll(buildConditions(leftSub).getView());
    		totalList.addAll(leftList.getView());
    		RuleNode rightSub = rule.getRight();
    		ObjectList rightList = new ObjectList();
    		rightList.addAll(buildConditions(rightSub).getView());
    		totalList.addAll(rightList.getView());
    	}
    	return totalList;
    }
    
    public ObjectListView getQueue (){
    	// View of the trigger queue, newest hit first.
    	return m_triggerQueue.getView();
    }
    
    public AlarmTrigger getLastTrigger(){
    	// Most recent accepted hit, since trigger inserts at index 0.
    	return (AlarmTrigger) m_triggerQueue.first();
    }
    
    /**
     * Package-private; setSelected and trigger also change the state directly.
     */
    void setState(AlarmState arg0){
    	m_state = arg0;
    }
    
    public AlarmState getState(){
    	return m_state;
    }
	 
}
