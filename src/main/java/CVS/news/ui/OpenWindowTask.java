package CVS.news.ui;

import java.util.Objects;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

/**
* Runnable to open a messages window
*/
class OpenWindowTask extends RunnableTask {

	final String title;
	final NewsSearchPanel2 controller;

	/**
	 * @param ctrl -
	 * @param title news window title
	 */
	OpenWindowTask(final NewsSearchPanel2 ctrl, String title) {
		this.title = title;
		this.controller = Objects.requireNonNull(ctrl);
	}

	/**
	 * Builds and opens the window
	 */
	@Override
	protected void execute() {
		// The controller is passed to buildContent, which fills the window before open is called.
		MessageWindow w = new MessageWindow(title);
		w.buildContent(controller, true);
		w.open();
	}

}
