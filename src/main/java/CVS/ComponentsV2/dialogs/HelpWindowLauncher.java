/*
 * Blocks the calling thread, polling every 10 ms until the catalog is available or sleep is
 * interrupted, then opens the help window.
 */
package CVS.ComponentsV2.dialogs;

public class HelpWindowLauncher {

	private ImageCatalog app;

	public HelpWindowLauncher(ImageCatalog app) {
		this.app = app;
	}

	public void launch() {
		while (!app.isAvailable()) {
			try {
				Thread.sleep(10);
			} catch (Throwable e) {
				break;
			}
		}

		HelpWindow helpWindow = new HelpWindow(app);
		if (helpWindow != null) {
			helpWindow.show();
		}
	}
}
