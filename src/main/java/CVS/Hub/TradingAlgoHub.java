/*
 * Entry point for creating trading algorithms from the hub. createTradingAlgorithm starts a
 * TradingAlgoCreator thread, and openWorkspace shows that thread's messages in a popup window,
 * passing itself through an OpenWorkspaceTask when called off the event thread.
 */
package CVS.Hub;

import CVS.CVSApplication;
import CVS.LifecycleObject;
import CVS.util.SwingUtils;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.util.ErrorReporter;

import java.awt.GraphicsConfiguration;
import java.nio.file.Path;

public class TradingAlgoHub extends LifecycleObject {

	public TradingAlgoHub() {
		super();
	}
	
	@Override
	public void release() {
		// Returns early when isReleased2 reports true, so super.release is skipped.
		if (isReleased2())
			return;
		
		super.release();
	}
	
	public void createTradingAlgorithm(String aName, String aDescription, String aVersion, String aBridgeVersion, Path aTargetPath) {
		try {
			GraphicsConfiguration gc = CVSApplication.getInstance().getGraphicsConfiguration();
			// The creator runs on its own thread and reports its own errors there, so this catch
			// covers only construction and start.
			new TradingAlgoCreator(this, gc, aName, aDescription, aVersion, aBridgeVersion, aTargetPath).start();
		} catch(Throwable t) {
			ErrorReporter.report(t, this.getClass(), "HUB - creation handle");
		}
	}
	
	// Shows the message in a window on the event thread.
	final void openWorkspace(String aMessage) {
		if (!SwingUtils.isOnEventThread()) {
			SwingUtils.invokeLater(new OpenWorkspaceTask(this, aMessage));
			return;
		}

		MessageWindow wnd = new MessageWindow(aMessage);
		wnd.showPopupOnTop(CVSApplication.getInstance().getActiveWindow2(), true);
		wnd.destroy();
	}
	
}
