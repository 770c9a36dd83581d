/*
 * Compact date field: a fixed-size label shows the selected date, and a calendar button opens a
 * modal picker dialog. A confirmed pick goes through setDate, which refreshes the label and calls
 * each listener with this field's action command.
 */
package CVS.ui.options;

import CVS.IconLoader;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.datepicker.DatePickerDialog;
import CVS.ComponentsV2.editors.IconItem;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.util.DateTime;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

class DatePickerField extends ComponentPanel implements StringActionListener  {
	/**
	 * Starts as a new DateTime and never becomes null, since setDate ignores null.
	 */
	private DateTime selectedDate;
	private AutoSizeLabel textField;
	private IconItem calendarButton;
	
	/**
	 * Each entry is called with actionCommand whenever setDate accepts a date.
	 */
	private ObjectList listeners;
	private String actionCommand;
	
	public DatePickerField(String actionCommand) {
		super();
		this.actionCommand = actionCommand;
		textField = new AutoSizeLabel("");
		textField.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(ThemeColors.BORDER_GRAY), BorderFactory.createEmptyBorder(0,2,0,2)));
		textField.setFixedSize(80, 20);
		textField.setHorizontalAlignment(SwingConstants.RIGHT);
		calendarButton = new IconItem("", IconLoader.loadIcon("Calendar"));
		calendarButton.setButtonSize(20,20);
		calendarButton.addActionListener(this);
		setLayout(new BorderLayout());
		add(textField, BorderLayout.CENTER);
		add(calendarButton, BorderLayout.EAST);
		selectedDate = new DateTime();
		refreshText();
		// Created after refreshText, which only updates the label and notifies no one.
		listeners = new ObjectList(1);
	}
	
	@Override
	public void destroy() {
		if (canClose()) return;
		listeners.release();
		calendarButton.removeActionListener4(this);
		calendarButton.dispose();
		super.destroy();
	}
	
	private void notifyListeners() {
		for (int i = 0; i < listeners.size(); i++) {
			((StringActionListener)listeners.get(i)).actionPerformed(actionCommand);
		}
	}
	
	public void setDate(DateTime newDate) {
		// A null date is ignored, so the previous date and label stay.
		if (newDate == null) return;
		selectedDate = newDate;
		refreshText();
		// Listeners are notified even when the new date equals the old one, since no comparison is
		// made.
		notifyListeners();
	}
	
	public DateTime getDate() {
		return selectedDate;
	}
	
	private void refreshText() {
		textField.setText(selectedDate.getDateString());
	}
	
	@Override
	public void setFont(Font font) {
		// Guards against calls made before the constructor creates the label, such as from the
		// superclass constructor.
		if (textField != null) {
			textField.setFont(font);
		}
	}
	
	@Override
	public void setEnabled(boolean state) {
		super.setEnabled(state);
		if (textField != null) {
			textField.setEnabled(state);
		}
		if (calendarButton != null) {
			calendarButton.setEnabled(state);
		}
	}
	
	@Override
	public void actionPerformed(String command) {
		// Runs when the calendar button fires. It opens a modal picker seeded with the current
		// date and applies the picked date only if the dialog was confirmed; the dialog is
		// destroyed either way.
		DatePickerDialog picker = new DatePickerDialog(getDate());
		picker.showDialog(this, true);
		if (picker.wasConfirmed()) {
			setDate(picker.getDate());
		}
		picker.destroy();
	}
}
