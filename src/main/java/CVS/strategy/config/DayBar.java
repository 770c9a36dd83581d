/*
 * Shows one DayButton per Weekday in a horizontal row with a separator line beneath, and tracks
 * which day is selected. Buttons are stored in Weekday order, so a day's ordinal indexes its
 * button. Clicks go straight from each button to the listener, and setSelectedDay moves the top
 * line that marks the selection. Highlighting is separate from selection and is set per day by
 * highlightDay and unhighlightDay.
 */
package CVS.strategy.config;

import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.TransparentPanel;
import CVS.marketmaking.schedule.Weekday;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Container for the Day buttons.
 */
class DayBar extends TransparentPanel {

	private DayPaneListener listener;
	/**
	 * Indexed by Weekday ordinal; filled in the constructor in values() order.
	 */
	private DayButton[] dayButtons;
	private Weekday selectedDay;

	public DayBar(DayPaneListener l, ScheduleStyles s, int columnWidth,
			int rowHeight, int spacing) {
		this.listener = l;
		Weekday[] days = Weekday.values();

		dayButtons = new DayButton[days.length];

		TransparentPanel pane = new TransparentPanel();
		pane.setLayout(new BoxLayout(pane, BoxLayout.X_AXIS));
		for (int i = 0; i < days.length; i++) {
			Weekday d = days[i];
			dayButtons[i] = new DayButton(l, d, s);
			if (i > 0) {
				// Each button pads its text by 3 pixels on each side, so a strut of spacing minus
				// 6 keeps the gap between day names at spacing; with spacing 10 the strut is 4.
				pane.add(Box.createHorizontalStrut(spacing - 6));
			}
			pane.add(dayButtons[i]);
		}
		pane.setHeight2(rowHeight);
		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);
		add(new ToolsBarSeparator(), BorderLayout.SOUTH);

		// Monday starts selected and carries the separator line.
		selectedDay = Weekday.MONDAY;
		DayButton daySel = buttonFor(selectedDay);
		daySel.setSeparator(true);
	}

	@Override
	public void dispose() {
		if (canClose())
			return;
		
		for (int i = 0; i < dayButtons.length; i++) {
			dayButtons[i].dispose();
			dayButtons[i] = null;
		}
		listener = null;
		
		super.dispose();
	}

	private DayButton buttonFor(Weekday d) {
		if (d == null)
			return null;
		int ord = d.ordinal();
		// Relies on dayButtons having been filled in ordinal order.
		return dayButtons[ord];
	}

	public Weekday getSelectedDay() {
		return selectedDay;
	}

	public void setSelectedDay(Weekday day) {
		// Re-selecting the current day or passing null changes nothing.
		if ((day == selectedDay) || (day == null))
			return;
		DayButton oldSelected = buttonFor(selectedDay);
		DayButton newSelected = buttonFor(day);
		oldSelected.setSeparator(false);
		newSelected.setSeparator(true);
		selectedDay = day;
	}

	public void highlightDay(Weekday day) {
		DayButton db = buttonFor(day);
		if (db != null)
			db.highlight();
	}

	public void unhighlightDay(Weekday day) {
		DayButton db = buttonFor(day);
		if (db != null)
			db.unhighlight();
	}

}
