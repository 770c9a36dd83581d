/*
 * Builds the info, log and positions panels from the session's runtime when it is constructed, but
 * creates the popup window that holds them only when showWindow is called. isShowing reports false
 * until a window exists. release disposes the window if there is one, then each panel, and finally
 * drops the callback and the session. The single SetupCallback and the list of SetupListener
 * objects are set through separate methods.
 */
package CVS.H.algo.dialogs;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.algo.SessionContext;
import CVS.algo.ui2.Translations;

import java.awt.Component;

/**
 * Manages the UI components associated with an algorithm during a session:
 * an info panel, a log panel and a positions report panel, shown together in a window.
 * 
 */
public class AlgoPanelManager extends LifecycleObject
{
	final ObjectList listeners;
	SessionContext setup;
	
	private AdvancedPanel infoPanel;
	private LogPanel logPanel;
	private PositionsReportPanel reportPanel;
	private Calendar2 window;
	SetupCallback listener;

	public AlgoPanelManager(Component parentComponent, SessionContext setup)
	{
		this.setup = setup;
		infoPanel = new AdvancedPanel(setup.getRuntime());
		logPanel = new LogPanel(setup.getRuntime());
		reportPanel = new PositionsReportPanel(setup.getRuntime());
		this.listeners = new ObjectList(1);
	}

	@Override
	public void release()
	{
		// A second call to release does nothing, so the window and panels are never disposed
		// twice.
		if (isReleased2())
			return;
		
		// the window only exists once it has been shown
		if (window != null)
			window.dispose();
		// Panels are disposed after the window that contains them.
		reportPanel.dispose();
		logPanel.dispose();
		infoPanel.dispose();
		listener = null;
		setup = null;
		
		super.release();
	}
	
	public void showWindow(Component parentComponent)
	{
		// The caption reads the session, so showWindow must be called before release clears setup.
		String caption = Translations.translate("trading algo") + " - " + setup.getTradingId();

		// Each call builds a new window and replaces the reference held in window.
		window = new Calendar2(this, infoPanel, logPanel, reportPanel, setup);
		window.setTitle(caption);
		window.showPopupOnTop(parentComponent, false);
	}
	
	public void hideWindow()
	{
		window.hide();
	}

	private void notifyListener(SessionContext setup)
	{
		SetupCallback l = this.listener;
		if (l != null)
			l.onSetupChanged(setup);
	}
	
	public void refresh()
	{
		window.requestClose();
	}

	public void setListener(SetupCallback listener)
	{
		this.listener = listener;
	}
	
	public boolean isShowing()
	{
		if (window == null)
			return false;
		// Once a window exists, visibility comes from the popup itself.
		return window.isPopupVisible();
	}

	public void addListener(SetupListener l)
	{
		listeners.add(l);
	}
}
