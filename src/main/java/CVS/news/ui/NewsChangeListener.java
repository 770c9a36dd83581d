package CVS.news.ui;

import java.util.Objects;

import CVS.ComponentsV2.listener.ValueListener;

/**
* Listen to News Groups change
*/
class NewsChangeListener implements ValueListener {

	final NewsSearchPanel2 controller;

	/**
	 * @param ctrl
	 */
	NewsChangeListener(final NewsSearchPanel2 ctrl) {
		this.controller = Objects.requireNonNull(ctrl);
	}

	/**
	 * @see ValueListener#putObject(String, Object)
	 */
	@Override
	public void putObject(String groupName, Object arepost) {
		// Any group value change re-checks whether Search can run. The group name and value are not
		// used.
		controller.updateSearchEnabled();
	}

	/**
	 * @see ValueListener#putString(String, String)
	 */
	@Override
	public void putString(String arg0, String arg1) {
	}

	/**
	 * @see ValueListener#putBoolean(String, boolean)
	 */
	@Override
	public void putBoolean(String groupName, boolean checked) {
	}
};
