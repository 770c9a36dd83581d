/*
 * Reacts to settings checkboxes: "TimeLimit" enables or disables the controller's days spinner,
 * "Body" or "Headline" rechecks whether search can run, and any other key is ignored.
 */
package CVS.news.ui;

import java.util.Objects;

import CVS.ComponentsV2.listener.CheckListener;

/**
* Listen to Settings change
*/
class SettingsChangeListener implements CheckListener {

	final NewsSearchPanel2 controller;

	/**
	 * @param ctrl -
	 */
	SettingsChangeListener(final NewsSearchPanel2 ctrl) {
		this.controller = Objects.requireNonNull(ctrl);
	}

	/**
	 * @see CheckListener#checkPerformed(String, boolean)
	 */
	@Override
	public void checkPerformed(String key, boolean value) {
		if (key.equals("TimeLimit"))
			controller.daysSpinner.setEnabled(value);
		else if (key.equals("Body")
				|| key.equals("Headline"))
			controller.updateSearchEnabled();
	}

};
