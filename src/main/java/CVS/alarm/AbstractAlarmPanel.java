package CVS.alarm;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.alarms.AlarmPanel;
import CVS.alarms.EmailNotification;
import CVS.alarms.EmailNotifier;
import CVS.alarms.EmailRecipient;
import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Base for alarm editor panels. It owns the message field, the alarm being edited and the list of
 * alarm objects shown; subclasses supply the content panel, validation and alarm creation.
 */
public abstract class AbstractAlarmPanel extends ComponentPanel implements StringActionListener {
	
	/** Editor field to display and edit the alarm message */
	private EditorField messageField;
	
	/** Currently processed alarm */
	private EmailNotification alarm;
	
	/** Alarm object to display inside the panel */
	private ObjectList alarms;
	
	/** If true - default alarms will be used, if false - predefined alarms loaded using loadAlarm(EmailNotification) are shown */
	private boolean usingDefaults;
	
	/** Default font used across the panel */
	private Font font;
	
	/** Related font metrics */
	private FontMetrics fontMetrics;
	
	/** Component which initiated alarm creation */
	private Component component;
		
	
	/**
	 * Creates new panel instance for a specified alarm
	 * @param initiator Alarm creation initiator
	 * @param alarm Alarm to display in the panel
	 */
	public AbstractAlarmPanel(Component initiator, EmailNotification alarm) {
		this(initiator, alarm, true);
	}
	
	
	/**
	 * Creates new panel instance for a specified alarm
	 * @param initiator Alarm creation initiator
	 * @param alarm Alarm to display in the panel
	 * @param initAlarm Whether to load alarm after instantiation
	 */
	public AbstractAlarmPanel(Component initiator, EmailNotification alarm, boolean initAlarm) {		
		this(initiator, alarm, initAlarm, true);
	}
	
	
	/**
	 * Creates new panel instance for a specified alarm
	 * @param initiator Alarm creation initiator
	 * @param alarm Alarm to display in the panel
	 * @param initAlarm Whether to load alarm after instantiation
	 * @param initLayout Whether to lay out the panel after instantiation
	 */
	public AbstractAlarmPanel(Component initiator, EmailNotification alarm, boolean initAlarm, boolean initLayout) {
		// Both fields are assigned before any init step, because initAlarm reads alarm and
		// subclasses may read the initiator while building content.
		this.component = initiator;
		this.alarm = alarm;
		
		// Must run before initLayout: createContentPanel and createMessageRow use messageField and
		// font. Since this runs inside the superclass constructor, subclass fields are still unset
		// when it or the overridable init steps run.
		initMessageField();
		if (initLayout) {
			initLayout();
		}
		if (initAlarm) {
			initAlarm();
		}
	}
	
	
	/**
	 * Initializes current alarm
	 */
	protected void initAlarm() {
		// A null alarm means a new alarm, so the list is filled from the notifier's addresses
		// instead.
		if (alarm != null) {
			loadAlarm(alarm);
		} else {
			loadDefaultAlarms();
		}
	}
	

	@Override
	public void dispose() {
		// A second dispose does nothing.
		if (canClose()) {
			return;
		}
		super.dispose();
		messageField.dispose();
	}

	
	
	/**
	 * Initializes default message field 
	 */
	protected void initMessageField() {
		font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		fontMetrics = CachedFont.getMetrics(font);
		
		messageField = new EditorField("Alarm Message Field");
		messageField.setFont(font);
		// Height is the font line height plus 5 px, so a 15 px line gives a 20 px field.
		messageField.setHeight(fontMetrics.getHeight() + 5);
	}
	
	
	/**
	 * Initializes default layout of the panel
	 */
	protected void initLayout() {
		ComponentPanel contentPanel = createContentPanel();
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(contentPanel);
		
		// Empty border: 5 px on top, left and right, and 10 px at the bottom.
		setBorder(BorderFactory.createEmptyBorder(5, 5, 10, 5));
	}
	
	
	/**
	 * @return True if valid user input is detected, false otherwise 
	 */
	protected abstract boolean isInputValid();
	
	
	/**
	 * @return Main content panel
	 */
	protected abstract ComponentPanel createContentPanel();

	
	/**
	 * @return Panel containing component's message field
	 */
	protected ComponentPanel createMessageRow() {
		JLabel label = new JLabel(Messages.getMessage("TableHeaders", "id_message") + ": ");
		// Puts a 5 px gap between the label and the field on its right.
		label.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
		label.setFont(font);
		
		ComponentPanel panel = new ComponentPanel();
		panel.setLayout(new BorderLayout());
		panel.add(label, BorderLayout.WEST);
		panel.add(messageField, BorderLayout.CENTER);
		
		return panel;
	}

	
	/**
	 * Sets message to display in the field
	 * @param message Message to edit in the field
	 */
	protected void setMessage(String message) {
		messageField.setText(message);
	}
	
	
	/**
	 * @return Message displayed in the field
	 */
	protected String getMessage() {
		return messageField.getText();
	}

	
	/**
	 * @return Currently processed alarm, if any 
	 */
	protected Optional<EmailNotification> findAlarm() {
		// Empty when the panel was created for a new alarm.
		return Optional.ofNullable(alarm);
	}


	/**
	 * Returns default font metrics 
	 * @return default font metrics 
	 */
	protected FontMetrics getFontMetrics() {
		return fontMetrics;
	}
	
	
	/**
	 * @return Component which initiated alarm creation
	 */
	public Component getComponent() {
		return component;
	}
	
	
	/**
	 * Loads default alarms into the panel
	 */
	protected void loadDefaultAlarms() {
		// Replaces any earlier list, with one recipient per known address; no addresses gives an
		// empty list.
		alarms = new ObjectList();
		for (String address : (Iterable<String>) EmailNotifier.getInstance().getAddresses()) {
			alarms.add(new EmailRecipient(false, address));
		}
		usingDefaults = true;
	}
	

	/**
	 * Loads specified alarm into the panel
	 * @param alarm Alarm to load
	 */
	protected void loadAlarm(EmailNotification alarm) {
		// usingDefaults follows the alarm's isVisible flag, so a loaded alarm can still report
		// defaults.
		this.alarms = alarm.getAttachments();
		this.usingDefaults = alarm.isVisible();
	}
	
	
	/**
	 * @return Alarm objects present inside the panel
	 */
	public ObjectList getAlarms() {
		// Null if initAlarm was skipped and setAlarms was never called.
		return alarms;
	}
	
	
	/**
	 * Sets alarms to display inside the panel
	 * @param alarms Alarm objects to set 
	 */
	public void setAlarms(ObjectList alarms) {
		this.alarms = alarms;
	}
	
	
	/**
	 * @return True if this panel is loaded with default alarms, false otherwise
	 */
	protected boolean isUsingDefaults() {
		return usingDefaults;
	}
	
	
	/**
	 * Creates default implementation of specific alarm depending on alarm type 
	 * @return Alarm instance constructed using default values
	 */
	protected EmailNotification createDefaultAlarm() {
		// The muted flag comes from the shared AlarmPanel instance, not from this panel.
		return createAlarm(AlarmPanel.getInstance().isMuted());
	}
	
	
	/**
	 * Creates alarm instance using entered values
	 * @param muted Whether alarms are muted 
	 * @return New alarm instance 
	 */
	protected abstract EmailNotification createAlarm(boolean muted);

	
	/**
	 * Applies changes, associates alarm with specified contract
	 * @param contract Contract to associate alarm with
	 */
	public abstract void applyChanges(Contract contract);
	
	
	@Override
	public Font getFont() {
		// Returns the font chosen in initMessageField, which is null until that runs.
		return font;
	}

}
