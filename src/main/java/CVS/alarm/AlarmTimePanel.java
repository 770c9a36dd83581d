/*
 * Edits a time-based alarm. It builds labelled time, time-zone and date editors plus an every-day
 * switch, lays them out under the message row, and turns what was entered into a TimeAlarm.
 * initMessageField creates and sizes the components that createContentPanel later arranges, so it
 * has to run first. loadAlarm and applyState copy a stored alarm's message, zone, time and date
 * into the editors, and createAlarm reads them back, rejecting a one-off alarm whose moment has
 * already passed. The timeZone field is shared: the zone dialog and applyState write it,
 * updateTimeZoneText fills in the default zone when it is null, and createAlarm reads it.
 */
package CVS.alarm;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.ClockPosition;
import CVS.ComponentsV2.editors.DateEditor;
import CVS.ComponentsV2.editors.Side;
import CVS.ComponentsV2.editors.StyleOptions;
import CVS.ComponentsV2.editors.TimeEditor;
import CVS.ComponentsV2.editors.TimeEditorBuilder;
import CVS.ComponentsV2.editors.TimeFormat2;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.ComponentsV2.switchbutton.SwitchButton;
import CVS.alarms.AlarmPanel;
import CVS.alarms.EmailNotification;
import CVS.alarms.TimeAlarm;
import CVS.timezonepanel.TimeZonePanel;
import CVS.timezonepanel.TimeZoneRegistry;
import CVS.i18n.Messages;
import CVS.contract.Contract;
import CVS.util.CalendarClock;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.PatternDateFormat;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

public class AlarmTimePanel extends AbstractAlarmPanel implements CheckListener {
	private PatternDateFormat dateFormat;
	private PatternDateFormat timeFormat;
	private JLabel timeLabel;
	private JLabel dateLabel;
	private DateEditor dateSpinner;
	private TimeEditor timeSpinner;
	/**
	 * Zone the alarm fires in. It is null until an alarm is loaded or the zone button is labelled,
	 * and createAlarm then uses the JVM default zone.
	 */
	private TimeZone timeZone;
	private JLabel timeZoneLabel;
	private ComponentButton timeZoneButton;
	/**
	 * While selected, the alarm carries no date and repeats daily; checkPerformed keeps the date
	 * editor disabled for as long as it is on.
	 */
	private SwitchButton triggerCheckBox;

	public AlarmTimePanel(Component parent, TimeAlarm alarm) {
		super(parent, alarm);
	}

	@Override
	public void destroy() {
		// Teardown runs only when canClose() reports false; otherwise every component is left in
		// place.
		if (canClose()) {
			return;
		}
		super.destroy();
		this.timeSpinner.destroy();
		this.dateSpinner.destroy();
		this.triggerCheckBox.dispose();
		this.timeZoneLabel = null;
		// The zone button is checked for null because it is released and cleared here, unlike the
		// editors above.
		if (this.timeZoneButton != null) {
			this.timeZoneButton.dispose();
			this.timeZoneButton = null;
		}
		this.timeLabel = null;
		this.dateLabel = null;
		this.dateFormat = null;
		this.timeFormat = null;
	}

	@Override
	protected void initMessageField() {
		super.initMessageField();

		Font defaultFont = getFont();
		FontMetrics metrics = getFontMetrics();
		// Editors get the font height plus 6 pixels and a width of ten "W" glyphs, never less than
		// 100. For example, an 8 px "W" gives max(100, 80) = 100, and a 12 px "W" gives 120.
		int height = metrics.getHeight() + 6;
		int width = Math.max(100, metrics.stringWidth("W") * 10);
		// These patterns parse the editor text in createAlarm, and "hh" reads a 12-hour hour.
		this.dateFormat = PatternDateFormat.forPattern("MM/dd/yy");
		this.timeFormat = PatternDateFormat.forPattern("hh:mm");

		StyleOptions dateEditorStyle1 = new StyleOptions();
		dateEditorStyle1.setOpaque(true);
		dateEditorStyle1.setVisible(false);
		dateEditorStyle1.setSide(Side.RIGHT);

		TimeEditorBuilder builder = new TimeEditorBuilder();
		builder.setClockMode(ClockPosition.RIGHT);
		builder.setFormat(TimeFormat2.TIME_HH_MM);
		builder.setAlignment(Alignment2.RIGHT);

		this.timeLabel = new JLabel(Messages.getMessage("OrderEntry", "Time")
				+ ": ");
		this.timeSpinner = new TimeEditor("time", builder);
		this.dateLabel = new JLabel(Messages.getMessage("General", "Date")
				+ ": ");
		this.dateSpinner = new DateEditor("date", dateEditorStyle1);
		this.triggerCheckBox = new SwitchButton("Trigger Every Day",
				Messages.getMessage("General", "trigger_every_day"));
		this.triggerCheckBox.setFont(defaultFont);
		// The switch is 30 px wider than the editors, or its label width plus 100 px if that is
		// larger.
		int checkBoxWidth = Math.max(width + 30, metrics.stringWidth(Messages.getMessage(
				"General", "trigger_every_day"))
				+ 100);
		this.triggerCheckBox.setFixedSize(checkBoxWidth, height);
		this.triggerCheckBox.addCheckListener(this);
		this.timeLabel.setFont(defaultFont);
		this.timeSpinner.setFont(defaultFont);
		this.timeSpinner.setFixedSize(width, height);
		this.timeZoneLabel = new JLabel(Messages.getMessage("General",
				"id_timezone")
				+ ": ");
		this.timeZoneLabel.setFont(defaultFont);
		this.timeZoneButton = new ComponentButton("Edit timezone");
		this.timeZoneButton.setFont(defaultFont);
		this.timeZoneButton.addFireListener(this);
		this.timeZoneButton.setFixedSize(width, height);
		// This call must follow the button's creation, since updateTimeZoneText does nothing while
		// the button is null.
		updateTimeZoneText();
		this.dateLabel.setFont(defaultFont);
		this.dateSpinner.setFont(defaultFont);
		this.dateSpinner.setFixedSize(width, height);
	}

	@Override
	public void actionPerformed(String action) {
		// The action string matches the text given to the zone button, whose fire listener is this
		// panel.
		if (action.equals("Edit timezone")) {
			try {
				TimeZonePanel dlg = new TimeZonePanel();
				dlg.setSelectedZone(this.timeZone);
				dlg.showPopupOnTop(this, true);
				if (dlg.isOkPressed()) {
					// If OK is pressed with no zone chosen, the previous zone is kept but the
					// label is still refreshed.
					if (dlg.getSelectedZone() != null) {
						this.timeZone = dlg.getSelectedZone();
					}
					updateTimeZoneText();
				}
				dlg.destroy();
			} catch (Throwable ex) {
				ErrorReporter.report(ex, getClass(),
						"Show - Set Time Zone Dialog");
			}
		}
	}

	protected void loadAlarm(TimeAlarm alarm) {
		super.loadAlarm(alarm);
		applyState(alarm);
	}

	@Override
	protected ComponentPanel createContentPanel() {
		ComponentPanel topInfoPanel7 = new ComponentPanel();
		topInfoPanel7.setLayout(new BoxLayout(topInfoPanel7, BoxLayout.X_AXIS));
		topInfoPanel7.add(this.timeLabel);
		topInfoPanel7.add(Box.createHorizontalGlue());
		topInfoPanel7.add(this.timeSpinner);
		topInfoPanel7.add(Box.createHorizontalStrut(5));

		ComponentPanel topInfoPanel8 = new ComponentPanel();
		topInfoPanel8.setLayout(new BoxLayout(topInfoPanel8, BoxLayout.X_AXIS));
		topInfoPanel8.add(this.timeZoneLabel);
		topInfoPanel8.add(Box.createHorizontalGlue());
		topInfoPanel8.add(this.timeZoneButton);
		topInfoPanel8.add(Box.createHorizontalStrut(5));

		ComponentPanel topInfoPanel9 = new ComponentPanel();
		topInfoPanel9.setLayout(new BoxLayout(topInfoPanel9, BoxLayout.X_AXIS));
		topInfoPanel9.add(this.dateLabel);
		topInfoPanel9.add(Box.createHorizontalGlue());
		topInfoPanel9.add(this.dateSpinner);
		topInfoPanel9.add(Box.createHorizontalStrut(5));

		ComponentPanel topInfoPanel10 = new ComponentPanel();
		// Four equal rows with 5 px gaps: message, time, time zone, date.
		topInfoPanel10.setLayout(new GridLayout(4, 1, 0, 5));
		topInfoPanel10.add(createMessageRow());
		topInfoPanel10.add(topInfoPanel7);
		topInfoPanel10.add(topInfoPanel8);
		topInfoPanel10.add(topInfoPanel9);

		ComponentPanel topInfoPanel11 = new ComponentPanel();
		topInfoPanel11.setLayout(new BoxLayout(topInfoPanel11, BoxLayout.LINE_AXIS));
		topInfoPanel11.add(this.triggerCheckBox);
		topInfoPanel11.add(Box.createHorizontalGlue());

		ComponentPanel topInfoPanel12 = new ComponentPanel();
		topInfoPanel12.setLayout(new BoxLayout(topInfoPanel12, BoxLayout.PAGE_AXIS));
		topInfoPanel12.add(topInfoPanel10);
		topInfoPanel12.add(Box.createVerticalStrut(15));
		topInfoPanel12.add(topInfoPanel11);
		topInfoPanel12.add(Box.createVerticalStrut(5));
		// The panel width is twice max(150, ten "W" widths), so a 12 px "W" gives 2 × 150 = 300.
		topInfoPanel12.setWidth2(2 * Math.max(150, getFontMetrics().stringWidth("W") * 10));
		return topInfoPanel12;
	}

	@Override
	public TimeAlarm createAlarm(boolean isDefault) {
		TimeZone alarmTimeZone = this.timeZone != null ? this.timeZone
				: TimeZone.getDefault();
		String timeText = this.timeSpinner.getTimeText();
		String messageText = getMessage();
		String dateText = this.dateSpinner.getDisplayText();

		// An every-day alarm stores a null date and skips the past-time check, since it has no
		// single moment.
		if (this.triggerCheckBox.isSelected()) {
			dateText = null;
		} else {
			CalendarClock clock = null;
			long now = System.currentTimeMillis();
			// Both editor texts are parsed so the exact firing instant can be built on the server
			// calendar in the alarm's zone.
			DateTime timeValue = this.timeFormat.parse(timeText);
			DateTime dateValue = this.dateFormat.parse(dateText);
			clock = CalendarClock.getServerCalendar();
			clock.setTimeZone(alarmTimeZone);
			// Field ids follow java.util.Calendar
			clock.setField(Calendar.AM_PM, timeValue.getAmPm() == 0 ? 0 : 1);
			clock.setField(Calendar.HOUR, timeValue.getHour());
			clock.setField(Calendar.MINUTE, timeValue.getMinute());
			clock.setField(Calendar.SECOND, timeValue.getSecond());
			clock.setField(Calendar.DAY_OF_MONTH, dateValue.getDay());
			// java.util.Calendar counts months from 0, so month 3 from the editor becomes 2.
			clock.setField(Calendar.MONTH, dateValue.getMonth() - 1);
			clock.setField(Calendar.YEAR, dateValue.getYear());
			long millis = clock.getTimeInMillis();
			// The adjusted clock is stored back as the server calendar.
			CalendarClock.setServerCalendar(clock);
			// A moment earlier than now shows an error, moves focus to the time editor and returns
			// null, which isInputValid treats as invalid input.
			if (millis - now < 0L) {
				MessageWindow messageWindow = new MessageWindow(
						"Invalid time alarm", false, MessageWindow.TYPE_ERROR);
				messageWindow.show(this,
						Messages.getMessage("General", "Error"), true);
				this.timeSpinner.requestFocus();
				return null;
			}
		}

		// The alarm keeps the raw editor texts, not the computed instant, together with the zone
		// and the attachments from getAlarms().
		TimeAlarm alarm = new TimeAlarm(timeText, dateText, alarmTimeZone,
				messageText, isDefault);
		alarm.setAttachments(getAlarms());
		alarm.setVisible(isUsingDefaults());

		return alarm;
	}

	protected void applyState(TimeAlarm alarm) {
		// A null alarm leaves every editor unchanged.
		if (alarm == null) {
			return;
		}
		setMessage(alarm.getBody());
		TimeZone alarmTimeZone = alarm.getTimeZone();
		if (alarmTimeZone == null) {
			this.timeZone = TimeZone.getDefault();
		} else {
			this.timeZone = alarmTimeZone;
		}
		updateTimeZoneText();
		try {
			// When the alarm panel already holds this alarm, the time editor simply shows the
			// current time and the date editor is not touched.
			if (AlarmPanel.getInstance().hasAlarm(alarm)) {
				DateTime now = new DateTime();
				this.timeSpinner.setTime(now);
				this.timeSpinner.setTime(now);
			} else {
				PatternDateFormat dateFormat = PatternDateFormat
						.forPattern("MM/dd/yy");
				PatternDateFormat timeFormat = PatternDateFormat
						.forPattern("HH:mm aaa");
				CalendarClock clock = CalendarClock.getServerCalendar();
				// The stored subject is parsed as a 24-hour time with an AM/PM marker, and its
				// fields are copied onto the server calendar.
				DateTime timeValue = timeFormat.parse(alarm.getSubject());
				clock.setField(Calendar.AM_PM, timeValue.getAmPm());
				clock.setField(Calendar.HOUR, timeValue.getHour());
				clock.setField(Calendar.MINUTE, timeValue.getMinute());
				clock.setField(Calendar.SECOND, timeValue.getSecond());
				String dateText = alarm.getDate();
				// An any-date alarm keeps the calendar's current date, so only the time fields
				// come from the alarm.
				if (!alarm.isAnyDate()) {
					DateTime dateValue = dateFormat.parse(dateText);
					clock.setField(Calendar.DAY_OF_MONTH, dateValue.getDay());
					clock.setField(Calendar.MONTH, dateValue.getMonth() - 1);
					clock.setField(Calendar.YEAR, dateValue.getYear());
				}
				// A single instant built from the calendar feeds both the time and date editors,
				// so the two always agree.
				DateTime t = new DateTime(clock.getTimeInMillis());
				CalendarClock.setServerCalendar(clock);
				this.timeSpinner.setTime(t);
				if (alarm.isAnyDate()) {
					// The date editor is disabled directly here as well, in step with
					// checkPerformed's rule for the switch.
					this.triggerCheckBox.setSelected(true);
					this.dateSpinner.setEnabled(false);
				} else {
					this.dateSpinner.setDate(t);
				}
			}
		} catch (Throwable ex) {
			ErrorReporter.report(ex, getClass(),
					"Invalid time or date set to spinner");
		}
	}

	@Override
	protected boolean isInputValid() {
		// Validation builds a throwaway alarm, so invalid input also shows the past-time error
		// window.
		return createAlarm(false) != null;
	}

	private void updateTimeZoneText() {
		// Until the button exists there is nothing to label, and the zone field is then left as it
		// is.
		if (this.timeZoneButton != null) {
			if (this.timeZone == null) {
				this.timeZone = TimeZone.getDefault();
			}
			String text = TimeZoneRegistry.getUtcOffsetLabel(this.timeZone);
			this.timeZoneButton.setText(text);
			this.timeZoneButton.setToolTipText(text);
		}
	}

	@Override
	public void applyChanges(Contract security) {
	}

	@Override
	public void checkPerformed(String id, boolean state) {
		// The id is the one given to the every-day switch; the date editor is enabled only while
		// the switch is off.
		if (id.equals("Trigger Every Day")) {
			this.dateSpinner.setEnabled(!state);
		}
	}

	@Override
	protected void loadAlarm(EmailNotification alarm) {
		// Any notification passed here is cast to TimeAlarm, so any other type throws
		// ClassCastException.
		loadAlarm((TimeAlarm) alarm);
	}
}
