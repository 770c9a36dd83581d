package CVS.H.algo.dialogs;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.algo.SessionContext;
import CVS.algo.ui2.Translations;

import java.awt.BorderLayout;

import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
 * Session window of a running algo: the info (chart), log and positions report panels of its
 * AlgoPanelManager, one tab each. Closing only hides it; the manager disposes the panels.
 */
class Calendar2 extends ClosableDialog
{
	public Calendar2(AlgoPanelManager manager, AdvancedPanel infoPanel, LogPanel logPanel,
			PositionsReportPanel reportPanel, SessionContext setup)
	{
		super("", createTabs(infoPanel, logPanel, reportPanel));
		// Closing only hides the window (window type 1).
		setWindowType(WindowConstants.HIDE_ON_CLOSE);
		setResizable(true);
	}

	private static ComponentPanel createTabs(AdvancedPanel infoPanel, LogPanel logPanel,
			PositionsReportPanel reportPanel)
	{
		CloseAndMaxTabbedPane tabs = new CloseAndMaxTabbedPane(SwingConstants.TOP);
		tabs.setScrollButtonsVisible(false);
		tabs.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD));
		tabs.add(Translations.translate("chart"), infoPanel);
		tabs.add(Translations.translate("log"), logPanel);
		tabs.add(Translations.translate("positions"), reportPanel);

		ComponentPanel content = new ComponentPanel();
		content.setLayout(new BorderLayout());
		content.add(tabs, BorderLayout.CENTER);
		return content;
	}

	@Override
	protected ComponentPanel createContent(Object data)
	{
		return (ComponentPanel) data;
	}

	/**
	 * The panels belong to the manager, which disposes them itself: here they are only taken out.
	 */
	@Override
	protected void disposeContent(ComponentPanel panel)
	{
		panel.removeAll();
	}
}
