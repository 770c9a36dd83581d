/*
 * Task that blocks its thread, checking every 100 ms until the anchor is visible, then passes all
 * four constructor values to ReleaseNotes.showWhenVisible. A PopupContent anchor counts as visible
 * only when its popup is showing.
 */
package CVS.news;

import CVS.ComponentsV2.PopupContent;
import CVS.util.RunnableTask;

import java.awt.Component;

class WaitUntilVisibleTask extends RunnableTask {
	private Component component;
	private Component anchor;
	private ReadyCheck callback;
	private boolean flag;

	public WaitUntilVisibleTask(Component component, Component anchor, ReadyCheck callback, boolean flag) {
		super();
		this.component = component;
		this.anchor = anchor;
		this.callback = callback;
		this.flag = flag;
	}

	@Override
	public void execute() {
		// poll until the anchor is shown
		while (!isReady()) {
			try {
				Thread.sleep(100);
			}
			catch (Throwable t) {
				// An interrupt or any other failure during the sleep ends the wait early;
				// showWhenVisible still runs.
				break;
			}
		}
		ReleaseNotes.showWhenVisible(component, anchor, callback, flag);
	}

	private boolean isReady() {
		if (anchor instanceof PopupContent) {
			return ((PopupContent) anchor).isPopupVisible();
		}
		return anchor.isVisible();
	}
}
