/*
 * Holds the alert configuration of the account risk monitor: alert rules, the popup, email and
 * sound switches, the risk-group flag, the email subject and censoring options, and the columns
 * listed in an email body. loadFromXML reads these from an arm_alerts_settings node, and saveToXML
 * writes the same attribute names and child nodes back. copyFrom duplicates another instance with
 * its own copies of the rules, and release disposes the rules. The rules list is guarded by
 * synchronizing on it in setRules and getRules. The scalar switches are volatile, so a value set
 * on one thread is seen by readers on another.
 */
package CVS.account.risk.monitor;

import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

//=======================================================================
class AlertsSettings extends CVS.LifecycleObject
	{
	/**
	 * Final, so setRules and getRules always lock the same object; the list is cleared and
	 * refilled, never replaced.
	 */
	private final ObjectList rules;

	private volatile boolean popup = false;
	private volatile boolean email = false;
	private volatile boolean sound = false;
	private volatile boolean processRiskGroupAccounts = true;
	private volatile boolean censorAccountName;

	private volatile String customSubjectLine;

	/**
	 * Replaced, not merged, by setEmailBodyColumns and copyFrom, and set to null by release;
	 * saveToXML checks for null before writing it.
	 */
	private Vector emailBodyColumns;
	
	private boolean defaultEmailBody = true;
	
	//=======================================================================
	AlertsSettings()
		{
		rules = new ObjectList();
		emailBodyColumns = new Vector();
		}

	//=========================================================
	@Override
	public void release()
		{
		if(isReleased2())
			return;

		if(rules != null)
			{
			// Each non-null rule is disposed before the list is released, so rules held in this
			// list must not be used after release.
			for(AlertRule r: (Iterable<AlertRule>) rules)
				{
				if(r != null)
					r.dispose();
				}
			rules.release();
			}

		if(emailBodyColumns != null)
			{
			emailBodyColumns.removeAllElements();
			emailBodyColumns = null;
			}

		super.release();
		}

	//=========================================================
	void copyFrom(AlertsSettings other)
		{
		try
			{
			if(other != null)
				{
				// Each rule is copied into this object's own list, so releasing either object does
				// not dispose the other's rules.
				ObjectList copies = new ObjectList(other.rules.size());
				for(AlertRule r: (Iterable<AlertRule>) other.rules)
					{
					if(r != null)
						copies.add(new AlertRule(r));
					}
				setRules( copies );

				setEmail(other.isEmail());
				setPopup( other.isPopup() );
				setSound(other.isSound());
				setProcessRiskGroupAccounts( other.isProcessRiskGroupAccounts() );

				setCensorAccountName(other.isCensorAccountName());
				setCustomSubjectLine(other.getCustomSubjectLine());
				// The Vector is copied, so after the copy each settings object holds its own
				// column list.
				setEmailBodyColumns(other.getEmailBodyColumns() != null ? new Vector(other.getEmailBodyColumns()) : null);
				setDefaultEmailBody(other.isDefaultEmailBody());
				}
			}
		catch(Throwable e)
			{
			ErrorReporter.report(e, getClass(), "AlertsSettings - update()");
			}
		}

	//=========================================================
	void setRules(ObjectList newRules)
		{
		// Clears first, so a null or empty argument leaves no rules at all.
		synchronized(rules)
			{
			rules.clear();
			if(newRules != null && newRules.size() > 0)
				rules.addAll( newRules.getView() );
			}
		}

	//=========================================================
	CVS.collections.ObjectListView getRules()
		{
		synchronized(rules)
			{
			return rules.getView();
			}
		}

	//=======================================================================
	boolean isPopup()
		{
		return popup;
		}

	void setPopup(boolean popup)
		{
		this.popup = popup;
		}
		//=======================================================================
	boolean isEmail()
		{
		return email;
		}

	void setEmail(boolean email)
		{
		this.email = email;
		}
		//=======================================================================

	boolean isDefaultEmailBody()
		{
		return defaultEmailBody;
		}

	void setDefaultEmailBody(boolean defaultEmailBody)
		{
		this.defaultEmailBody = defaultEmailBody;
		}

	boolean isProcessRiskGroupAccounts()
		{
		return processRiskGroupAccounts;
		}

	void setProcessRiskGroupAccounts(boolean v)
		{
		processRiskGroupAccounts = v;
		}

	//=========================================================
	void loadFromXML(XmlNode arm_alerts_settings)
		{
		// ------------------
		if(arm_alerts_settings != null)
			{
			// Each attribute group is parsed in its own try block, so a failure is reported and
			// the remaining attributes still load; an absent attribute leaves the current value
			// unchanged.
			try
				{
				// Boolean.parseBoolean yields true only for "true", in any letter case, so any
				// other text, e.g. "yes", loads as false.
				String val = arm_alerts_settings.getAttribute("popup");
				if(val != null)
					popup = Boolean.parseBoolean(val);
				}
			catch (Throwable e)
				{
				ErrorReporter.report(e, getClass(), "ARM AlertsSettings - loadFromXML - popup attrib");
				}

			try
				{
				String val = arm_alerts_settings.getAttribute("email");
				if(val != null)
					email = Boolean.parseBoolean(val);

				// The subject line is kept exactly as read, and it overwrites the current value
				// only when the attribute is present.
				String alertSubjectLine = arm_alerts_settings.getAttribute("customSubjectLine");
				if(alertSubjectLine != null)
					customSubjectLine = alertSubjectLine;

				String res = arm_alerts_settings.getAttribute("censorAccountName");
				if (res != null)
					{
					censorAccountName = Boolean.parseBoolean(res);
					}
				}
			catch (Throwable e)
				{
				ErrorReporter.report(e, getClass(), "ARM AlertsSettings - loadFromXML - email attrib");
				}

			try
				{
				String  val = arm_alerts_settings.getAttribute("sound");
				if(val != null)
					this.sound = Boolean.parseBoolean(val);
				}
			catch(Throwable e)
				{
				ErrorReporter.report(e, getClass(), "AlertsSettings - loadFromXMLNode() - sound attrib");
				}

			try
				{
				// The XML attribute is named processAccFromRiskGroups while the field is
				// processRiskGroupAccounts; saveToXML writes the same attribute name.
				String  val = arm_alerts_settings.getAttribute("processAccFromRiskGroups");
				if(val != null)
					this.processRiskGroupAccounts = Boolean.parseBoolean(val);
				}
			catch(Throwable e)
				{
				ErrorReporter.report(e, getClass(), "ARM AlertsSettings - loadFromXML - process acc from risk group attrib");
				}
			}
		// ------------------

		try
			{
			// Rules from alertRule children are appended to the current list rather than replacing
			// it; children with other codes are ignored here, and a null from AlertRule.fromXml is
			// skipped.
			if(arm_alerts_settings != null && arm_alerts_settings.getChildCount() > 0)
				{
				for(XmlNode alertNode: (Vector<XmlNode>) arm_alerts_settings.getChildren() )
					{
					// load rules
					if("alertRule".equals( alertNode.getCode() ))
						{
						AlertRule ar = AlertRule.fromXml(alertNode);
						if(ar != null)
							rules.add(ar);
						}
					}
				}
			}
		catch (Throwable e)
			{
			ErrorReporter.report(e, getClass(), "ARM AlertsSettings - loadFromXML - rules");
			}

		try {
			// defaultEmailBody and the email body columns are read in one block, so a failure here
			// is reported once and skips the rest of this block.
			String val = arm_alerts_settings.getAttribute("defaultEmailBody");
			if (val != null)
				defaultEmailBody = Boolean.parseBoolean(val);

			if (arm_alerts_settings != null && arm_alerts_settings.getChildCount() > 0) {
				for (XmlNode emailBodyNode : (Vector<XmlNode>) arm_alerts_settings.getChildren()) {
					if ("arm_email_body".equals(emailBodyNode.getCode())) {
						final String columnId = emailBodyNode.getAttribute("columnId");
						final String columnName = emailBodyNode.getAttribute("columnName");
						// A column is added only when both columnId and columnName are present;
						// like the rules, columns are appended to the existing Vector.
						if (columnId != null && columnName != null) {
							final EmailBodyColumn column = new EmailBodyColumn(columnId, columnName);

							emailBodyColumns.add(column);
						}
					}
				}
			}
		}
		catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "ARM AlertsSettings - loadFromXML - email body items");
		}
		}

	//=========================================================
	XmlNode saveToXML()
		{
		// The node is returned even if writing fails partway, so a caller may receive one that
		// holds only the attributes and children written before the error.
		XmlNode arm_alerts_settings = new XmlNode("arm_alerts_settings");
		try
			{
			arm_alerts_settings.setAttribute("popup", Boolean.toString(popup));
			arm_alerts_settings.setAttribute("email", Boolean.toString(email));
			arm_alerts_settings.setAttribute("customSubjectLine", customSubjectLine);
			arm_alerts_settings.setAttribute("censorAccountName", Boolean.toString(censorAccountName));

			arm_alerts_settings.setAttribute("sound", Boolean.toString(sound));
			arm_alerts_settings.setAttribute("processAccFromRiskGroups", Boolean.toString(processRiskGroupAccounts));

			arm_alerts_settings.setAttribute("defaultEmailBody", Boolean.toString(defaultEmailBody));
			// save rules
			for(AlertRule ar: (Iterable<AlertRule>) rules)
				{
				if(ar != null)
					{
					XmlNode armXml = ar.toXml();
					if(armXml != null)
						arm_alerts_settings.addChild(armXml);
					}
				}

			if (emailBodyColumns != null) {
				for (final Object object : emailBodyColumns) {
					// Every element must be an EmailBodyColumn; any other object makes this cast
					// throw, and the error goes to the catch below.
					final EmailBodyColumn column = (EmailBodyColumn) object;

					final XmlNode emailBodyItem = new XmlNode("arm_email_body");
					emailBodyItem.setAttribute("columnId", column.getColumnId());
					emailBodyItem.setAttribute("columnName", column.getColumnName());

					arm_alerts_settings.addChild( emailBodyItem );
				}
			}
			}
		catch (Throwable e)
			{
			ErrorReporter.report(e, getClass(), "ARM AlertsSettings - saveToXMLNode()");
			}
		return arm_alerts_settings;
		}

	//=========================================================
	public boolean isSound()
		{
		return sound;
		}
	//=========================================================
	public void setSound(boolean sound)
		{
		this.sound = sound;
		}

	public String getCustomSubjectLine() {
		return customSubjectLine;
	}
	public void setCustomSubjectLine(String customSubjectLine) {
		this.customSubjectLine = customSubjectLine;
	}

	public boolean isCensorAccountName() {
		return censorAccountName;
	}

	public void setCensorAccountName(boolean censorAccountName) {
		this.censorAccountName = censorAccountName;
	}

	/**
	 * Stores the given Vector itself, not a copy; copyFrom passes in a fresh copy.
	 */
	public void setEmailBodyColumns(Vector emailBodyColumns) {
		this.emailBodyColumns = emailBodyColumns;
	}

	public Vector getEmailBodyColumns() {
		return emailBodyColumns;
	}
}
