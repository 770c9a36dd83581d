package CVS.news.ui;

import java.util.Objects;

import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.RunnableTask;

/**
* Runnable to open a messages window
*/
class OpenWindowTask extends RunnableTask {

	final String title;
	final NewsController controller;

	/**
	 * @param ctrl -
	 * @param title news window title
	 */
	OpenWindowTask(final NewsController ctrl, String title) {
		this.title = title;
		this.controller = Objects.requireNonNull(ctrl);
	}

	/**
	 * Builds and opens the window
	 */
	@Override
	public void runTask() {
		// The controller is passed to buildContent, which fills the window before open is called.
		MessageWindow w = new MessageWindow(title);
		w.buildContent(controller, true);
		w.open();
	}

}
