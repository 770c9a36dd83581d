package CVS.alarm;

import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.IconLoader;
import CVS.alarms.EmailNotification;
import CVS.alarms.TimeAlarm;
import CVS.chart.alarm.ChartAlarm;
import CVS.chart.alarm.ConditionEditor;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.i18n.Messages;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.WindowConstants;

/**
 * Alarm setup dialog
 */

public class AlarmDialog extends PopupContent {
				
	/** Panel used to enter alarm information */
	private AbstractAlarmPanel editor;

	/** Buttons used to proceed */
	private OkCancelPane buttons;
		
	/** True if the dialog was closed with valid input accepted, false otherwise */
	private boolean accepted;
	
	
	/**
	 * Creates new alarm editor dialog
	 * @param type Type of alarm to create editor for
	 */
	public AlarmDialog(AlarmType type) {
		// Null alarm selects the new-alarm title and an empty editor.
		this(null, type);
	}

	
	/**
	 * Creates new alarm editor dialog
	 * @param alarm Alarm to edit
	 */
	public AlarmDialog(EmailNotification alarm) {
		// An alarm of an unlisted class maps to UNDEFINED, for which createEditor builds no panel.
		this(alarm, AlarmType.typeOf(alarm));
	}
	
	
	/**
	 * Creates new alarm editor dialog
	 * @param alarm Alarm to edit
	 */
	public AlarmDialog(EmailNotification alarm, AlarmType type) {
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(titleFor(alarm, type));
				
		// The editor and buttons must exist before layoutComponents adds them.
		editor = createEditor(alarm, type);
		
		initButtons();
		layoutComponents();
	}
	
		
	/**
	 * Creates new alarm editor dialog
	 * @param alarm Alarm to edit, null if creating new instance
	 * @param type Type of an editor
	 * @param chartSymbol Active chart symbol
	 * @param chartCode Active chart's code
	 * @param invalidRules Rules which must be skipped 
	 */
	public AlarmDialog(EmailNotification alarm, AlarmType type, char chartSymbol, String chartCode, ObjectListView invalidRules) {
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);
		setTitle(titleFor(alarm, type));
		
		// Always a chart editor, whatever the type; type only affects the title.
		editor = createChartEditor(alarm, chartSymbol, chartCode, invalidRules);
		
		initButtons();
		layoutComponents();
	}
	

	/**
	 * Initializes OK and Cancel buttons
	 */
	private void initButtons() {
		Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
		FontMetrics metrics = CachedFont.getMetrics(font);
		
		int okWidth = metrics.stringWidth(Messages.getMessage("General", "Ok"));
		int cancelWidth = metrics.stringWidth(Messages.getMessage("General", "Cancel"));

		Icon icon = IconLoader.loadIcon("ok");
		int iconWidth = icon.getIconWidth();
		// Both buttons share the width of the wider label plus the icon and 25 px padding. With a
		// 40 px label and a 16 px icon that is 81 px.
		int buttonWidth = Math.max(okWidth, cancelWidth) + iconWidth + 25;
		// At least 25 px tall. A 15 px line gives 25, and a 22 px line gives 28.
		int buttonHeight = Math.max(metrics.getHeight() + 6, 25);
		
		// These command names must match the strings checked in onCommand.
		buttons = new OkCancelPane(BoxLayout.X_AXIS, 5, "Ok", "Cancel");
		buttons.setControlSize("Ok", buttonWidth, buttonHeight);
		buttons.setControlSize("Cancel", buttonWidth, buttonHeight);
		
		buttons.updateFont(getActionListener());
	}
	

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}
		super.dispose();
		buttons.removeListener(getActionListener());
		buttons.dispose();
	}


	/**
	 * @param alarm Alarm editor will be loaded with. If null, a title for a new alarm is returned
	 * @param type Type of alarm editor will be using
	 * @return Title for this setup dialog
	 */
	private String titleFor(EmailNotification alarm, AlarmType type) {
		// Types not matched below get an empty title.
		String title = "";
		if (alarm == null) {
			if (type == AlarmType.CHART_ALARM) {
				title = Messages.getMessage("Charts", "id_title_new_chart_alarm");
			} else if (type == AlarmType.PRICE_ALARM || type == AlarmType.TRADE_SIZE_ALARM 
					|| type == AlarmType.VOLUME_ALARM || type.equals(AlarmType.QUOTES_ALARM)) {
				title = "New Alarm";
			} else if (type == AlarmType.TIME_ALARM) {
				title = "New Time Alarm";
			}
						
		} else {
			if (type == AlarmType.CHART_ALARM) {
				title = Messages.getMessage("Charts", "id_title_edit_chart_alarm");
				
			} else if (type == AlarmType.PRICE_ALARM || type == AlarmType.TRADE_SIZE_ALARM || type == AlarmType.VOLUME_ALARM
					|| type == AlarmType.QUOTES_ALARM) {
				title = "Edit Alarm";
								
			} else if (type == AlarmType.TIME_ALARM) {
				title = "Edit Time Alarm";
			}
		}
		return title;
	}

	
	/**
	 * @return Instance of alarm panel depending on type of specified alarm
	 */
	private AbstractAlarmPanel createEditor(EmailNotification alarm, AlarmType type) {
		// Stays null for UNDEFINED.
		AbstractAlarmPanel panel = null;
		if (type == AlarmType.CHART_ALARM) {
			// Without chart context, the symbol is blank and the code and invalid rules are null.
			panel = createChartEditor(alarm, ' ', null, null);
		} else if (type == AlarmType.PRICE_ALARM || type == AlarmType.TRADE_SIZE_ALARM || type == AlarmType.VOLUME_ALARM
				|| type == AlarmType.QUOTES_ALARM) {
			panel = new AlarmEditorPanel(this, alarm);
		} else if (type == AlarmType.TIME_ALARM) {
			panel = new AlarmTimePanel(this, (TimeAlarm)alarm);
		}
		return panel;
	}
	
	
	/**
	 * @return Chart Alarm editor
	 */
	private AbstractAlarmPanel createChartEditor(EmailNotification alarm, char chartSymbol, String chartCode, 
			ObjectListView invalidRules) {
		ChartAlarm chartAlarm = null; 
		// A non-chart alarm is dropped, so the editor starts with no alarm loaded.
		if (alarm instanceof ChartAlarm) {
			chartAlarm = (ChartAlarm)alarm;
		}
		return new ConditionEditor(this, chartSymbol, chartCode, invalidRules, chartAlarm);
	}


	/**
	 * Arranges all components inside this dialog
	 */
	private void layoutComponents() {
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(editor);
		add(Box.createVerticalStrut(10));
		add(buttons);
		
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	
	
	/**
	 * Applies changes to a target contract
	 * @param contract Contract to link alarm to
	 */
	public void applyChanges(Contract contract) {
		editor.applyChanges(contract);
	}
	
	
	/**
	 * @return Alarm object configured using this dialog 
	 */
	public EmailNotification getAlarm() {
		// Each call builds a fresh alarm from the editor's current input and the shared mute
		// state.
		return editor.createDefaultAlarm();
	}

	
	/**
	 * @return True if the dialog was accepted, false otherwise
	 */
	public boolean isAccepted() {
		return accepted;
	}
	

	@Override
	protected void onCommand(String actionCommand) {
		if ("Ok".equals(actionCommand)) {
			// Invalid input leaves the dialog open and accepted unchanged.
			if (editor.isInputValid()) {
				accepted = true;
				requestClose();
			}
		} else if ("Cancel".equals(actionCommand)) {
			accepted = false;
			requestClose();
		} else {
			// Commands other than Ok and Cancel go to the superclass.
			super.onCommand(actionCommand);
		}
	}
	
}
