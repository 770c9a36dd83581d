package CVS.strategy.config;

import CVS.marketmaking.schedule.Weekday;

/**
 * Interface for classes that want to be notified whenever the selection changes
 * in the days bar.
 */
public interface DaySelectionListener {

	/**
	 * Called with the day whose button was clicked with the left mouse button.
	 */
	void onDaySelected(Weekday day);

}
