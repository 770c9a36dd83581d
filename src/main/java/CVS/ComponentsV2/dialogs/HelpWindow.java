/*
 * Shows a resizable help window in which each ImageCatalog entry gets its own tab, holding an
 * embedded browser pointed at that entry's URL. Toolbar buttons and keyboard shortcuts send
 * command strings to one HelpActionListener. That listener calls goHome, goBack and goForward here
 * or switches tabs. Browsers are kept in a map keyed by tab title, so these methods find the
 * current browser through the selected tab's title. Page loads and tab changes call updateToolBar,
 * which shows Back and Forward only when the current browser can go that way. dispose detaches
 * tabs and shortcuts and queues browser release on the "JX" context.
 */
package CVS.ComponentsV2.dialogs;

import CVS.ComponentsV2.ColumnLayoutPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.VideoHelpPanel;
import CVS.ComponentsV2.actions.ActionLookup;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.IconLoader;
import CVS.tabs.ScrollableTabbedPane;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.web_support.WebBrowser.Browsers.BrowserImplFactory;
import CVS.web_support.WebBrowser.Browsers.IBrowserImpl;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashMap;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

public class HelpWindow extends PopupContent {

	/**
	 * Source of the tab count, tab labels and page URLs; HelpActionListener also reads its count
	 * for tab navigation.
	 */
	ImageCatalog app;

	/**
	 * Created by createTabs, so it stays null until that method has run.
	 */
	ScrollableTabbedPane tabbedPane;

	private HelpBrowserListener browserListener;

	private HelpTabChangeListener tabChangeListener;

	/**
	 * Holds the Home, Back and Forward tools that updateToolBar adds and removes by name in group
	 * "default".
	 */
	ToolsBar toolBar;

	private HelpActionListener actionListener2;

	private KeyboardManager shortcuts2;

	/**
	 * Maps tab label to that tab's browser. Two entries with the same label leave the earlier
	 * browser unreachable by title.
	 */
	private HashMap browsers;

	/**
	 * actionListener2 must exist before registerShortcuts and buildLayout, since both attach it.
	 * contentView starts empty and is handed to HelpTabsLoader.
	 */
	public HelpWindow(ImageCatalog theApp) {
		this.app = theApp;
		actionListener2 = new HelpActionListener(this);
		browsers = new HashMap();

		registerShortcuts();
		setWindowType(WindowConstants.DISPOSE_ON_CLOSE);

		JPanel contentView = new JPanel();
		buildLayout(this, contentView);
		setWindowSize(750, 500);

		setResizable(true);
		new HelpTabsLoader(this, contentView).start();
	}

	@Override
	public void dispose() {
		if (canClose()) {
			return;
		}

		// Browser release is queued on the "JX" context rather than done here; the tabs and
		// listener below are detached right away.
		ContextRegistry.getOrCreateInstance().getContext("JX").add(new HelpReleaseTask(this));

		// Errors while detaching are reported, not thrown, so shortcuts are still released and the
		// popup still disposed.
		try {
			if (tabbedPane != null) {
				if (tabChangeListener != null) {
					tabbedPane.removeChangeListener(tabChangeListener);
				}
				tabbedPane.removeAll();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Help - release");
		}

		releaseShortcuts();

		super.dispose();

	}

	/**
	 * Detaches the page-load listener from each browser, releases the browser and then empties the
	 * map. Any error is reported rather than thrown.
	 */
	final void releaseBrowsers() {
		try {
			if (browsers != null) {
				for (int i = 0; i < browsers.size(); i++) {
					IBrowserImpl br = (IBrowserImpl) browsers.get(app.labelAt(i));
					if (browserListener != null) {
						br.removeBrowserListener(browserListener);
					}
					br.release();
				}
				browsers.clear();
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "Help - release");
		}
	}

	/**
	 * Builds one tab per catalog entry, then replaces whatever contentView held with the tabbed
	 * pane.
	 */
	final void createTabs(JPanel contentView) {
		tabbedPane = new ScrollableTabbedPane();

		// Keeps all tabs in one scrolling row however many entries there are.
		tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		// browserListener must exist before the loop, which attaches it to every new browser.
		browserListener = new HelpBrowserListener(this);
		tabChangeListener = new HelpTabChangeListener(this);
		tabbedPane.addChangeListener(tabChangeListener);

		for (int i = 0; i < app.count(); i++) {

			IBrowserImpl impl = BrowserImplFactory.createSupportedBrowserImpl(false, "CVSHelpWindow.java");

			impl.addBrowserListener(browserListener);

			impl.setURL(app.iconUrlAt(i));

			// The label both keys the map and titles the tab, which is how goBack, goForward,
			// goHome and updateToolBar find this browser again.
			browsers.put(app.labelAt(i), impl);

			tabbedPane.addTab(app.labelAt(i), impl.getContentPane());
		}

		int selectedIndex = app.size();

		if (selectedIndex != tabbedPane.getTabCount()) {
			tabbedPane.setSelectedIndex(selectedIndex);
		} else {
			tabbedPane.setSelectedIndex(-1);
		}

		contentView.removeAll();
		contentView.setLayout(new BorderLayout());
		contentView.add(tabbedPane, BorderLayout.CENTER);
		// revalidate makes Swing lay out the replaced content again.
		contentView.revalidate();
	}

	/**
	 * Puts a toolbar row at the top of exArea and contentView below it. Every button sends its
	 * action command to actionListener2.
	 */
	private void buildLayout(JPanel exArea, JPanel contentView) {
		toolBar = new ToolsBar("help toolbar", new ActionLookup());
		toolBar.setCustomizable(false);

		IconButton homeButton = new IconButton("Home", IconLoader.loadIcon("Home"));
		homeButton.addFireListener(actionListener2);
		homeButton.setToolTipText("Home");
		homeButton.setActionCommand("Home");
		// Registered as "Home" in group "default", the same names updateToolBar uses to show or
		// hide tools.
		toolBar.addTool3("default", "Home", homeButton);

		IconButton previousPageButton = new IconButton("Back", IconLoader.loadIcon("<<"));
		previousPageButton.addFireListener(actionListener2);
		previousPageButton.setToolTipText("Back");
		previousPageButton.setActionCommand("Back");
		toolBar.addTool3("default", "Back", previousPageButton);

		IconButton nextPageButton = new IconButton("Forward", IconLoader.loadIcon(">>"));
		nextPageButton.addFireListener(actionListener2);
		nextPageButton.setToolTipText("Forward");
		nextPageButton.setActionCommand("Forward");
		toolBar.addTool3("default", "Forward", nextPageButton);

		IconButton findInPageButton = new IconButton("Find in Page", IconLoader.loadIcon("Find"));
		findInPageButton.addFireListener(actionListener2);
		findInPageButton.setToolTipText("Find in Page");
		findInPageButton.setActionCommand("Find in Page");

		// Adds a VideoHelpPanel to the same "default" group.
		toolBar.addTool2("default", "", new VideoHelpPanel("CVS.ComponentsV2.Windows.CVSHelpWindow"), true);

		ColumnLayoutPanel panel = new ColumnLayoutPanel(new HelpTabFactory(this));
		panel.addColumn(toolBar);

		JPanel upperPanel = new JPanel();
		upperPanel.setLayout(new BorderLayout());
		upperPanel.add(panel, BorderLayout.CENTER);

		exArea.setLayout(new BorderLayout());
		exArea.add(upperPanel, BorderLayout.NORTH);
		exArea.add(contentView, BorderLayout.CENTER);
	}

	final void goBack() {
		if (tabbedPane.getSelectedIndex() < 0) {
			return;
		}
		// Looks up the browser by the selected tab's title. A missing browser is skipped, but the
		// toolbar is still refreshed.
		IBrowserImpl br = (IBrowserImpl) browsers.get(tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
		if (br != null) {
			br.goBack();
		}
		updateToolBar();
	}

	final void goForward() {
		if (tabbedPane.getSelectedIndex() < 0) {
			return;
		}
		IBrowserImpl br = (IBrowserImpl) browsers.get(tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
		if (br != null) {
			br.goForth();
		}
		updateToolBar();
	}

	/**
	 * Shows or hides Back and Forward for the selected tab's browser. Returns early when no tab is
	 * selected or the index is outside the tab range.
	 */
	final void updateToolBar() {
		int index = tabbedPane.getSelectedIndex();
		if (index < 0 || index >= tabbedPane.getTabCount()) {
			return;
		}

		String key = tabbedPane.getTitleAt(index);
		if (key == null) {
			return;
		}
		IBrowserImpl br = (IBrowserImpl) browsers.get(key);

		// Home is added on every call. Back and Forward follow the browser's history and are
		// hidden when no browser matches the title.
		toolBar.addGroupTool("default", "Home");

		if (br != null && br.canGoBack()) {
			toolBar.addGroupTool("default", "Back");
		} else {
			toolBar.removeGroupTool("default", "Back");
		}

		if (br != null && br.canGoForth()) {
			toolBar.addGroupTool("default", "Forward");
		} else {
			toolBar.removeGroupTool("default", "Forward");
		}

	}

	/**
	 * Does nothing when no tab is selected or no browser has that title.
	 */
	final void goHome() {
		if (tabbedPane.getSelectedIndex() < 0) {
			return;
		}
		IBrowserImpl br = (IBrowserImpl) browsers.get(tabbedPane.getTitleAt(tabbedPane.getSelectedIndex()));
		if (br != null) {
			br.goHome();
		}
	}

	/**
	 * Binds keys anywhere in the focused window to the toolbar's command strings, all routed to
	 * actionListener2. Escape sends Close, Alt+H Home, Alt+F Find in Page, and Alt+PageUp and
	 * Alt+PageDown step through tabs.
	 */
	private void registerShortcuts() {
		shortcuts2 = new KeyboardManager(this);
		shortcuts2.addActionListener(actionListener2);

		shortcuts2.registerAction(new KeyActionDescriptor("Close", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Home", KeyEvent.VK_H, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Find in Page", KeyEvent.VK_F, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Previous Tab", KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Next Tab", KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		// Alt+1 to Alt+9 select tabs 1 to 9; Alt+0 selects the tenth.
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_01", KeyEvent.VK_1, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_02", KeyEvent.VK_2, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_03", KeyEvent.VK_3, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_04", KeyEvent.VK_4, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_05", KeyEvent.VK_5, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_06", KeyEvent.VK_6, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_07", KeyEvent.VK_7, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_08", KeyEvent.VK_8, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_09", KeyEvent.VK_9, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
		shortcuts2.registerAction(new KeyActionDescriptor("Tab_10", KeyEvent.VK_0, InputEvent.ALT_DOWN_MASK), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	private void releaseShortcuts() {
		shortcuts2.release();
	}
}
