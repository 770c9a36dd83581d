/*
 * Builds the theme manager popup: a theme list panel beside a paged set of module previews, with
 * Apply and Cancel underneath. The constructor copies the active theme into workingTheme, creates
 * a preview for each page type the module factory supports, registers as observer of a ThemesModel
 * and asks it to refresh. When the model reports the refreshed list, onThemesRefreshed fills the
 * list, builds the tab pages, drops empty ones and starts a save task; while the model is closed,
 * setBusy disables the controls. Commands reaching handleAction go to processAction: Apply and
 * Cancel close the popup, the list selection refreshes the previews, and any other string is taken
 * as a module key whose editor is opened.
 */
package CVS.themes;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.panes.ApplyCancelPane;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ThreadSupport;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

/**
 * Themes Setting Dialog
 */
class ThemesManagerDialog extends PopupContent implements ActionHandler, ThemesListener {
    boolean isDirty;

    /**
     * Listens to scrollbar's adjustment event for action.
     */
    private ScrollBarListener sbl;

    /**
     * Listens to WheelEvent for changing the scrollbar.
     */
    private WheelScrollListener wscl;

    /**
     * Apply/Cancel pane; its Apply control is disabled while the dialog is busy.
     */
    private ApplyCancelPane dcf;

    /**
     * Wraps dcf.
     */
    private LabeledControlPanel dialogWrapper;

    /**
     * Header colors: selectedColor for active previews, accentColor passed to the link listeners,
     * disabledColor for inactive previews.
     */
    private static final Color
            selectedColor = new Color(187, 198, 255),
            accentColor = new Color(120, 113, 255),
            disabledColor = new Color(128, 128, 128);

    /**
     * Wraps all tabs.
     */
    private JPanel tabsPanel;

    // Presets
    private boolean applied;
    private int dialogWidth, dialogHeight;
    private int itemHeight;
    private int itemWidth;
    /**
     * Font scale factor, at least 1, applied to the dialog size and to each page's default size.
     */
    private double scale;
    /**
     * Set by buildModulesText during each createTabPage call and read right after as the tooltip
     * of the tab being added.
     */
    private String modulesText;

    // Tabbed panels
    private Hashtable modPanels;
    JTabbedPane tabPane;
    JScrollBar pageScrollBar;
    /**
     * Fixed per-page step for the page scroll bar, independent of the actual font.
     */
    private int textHeight = 13;
    private Font textFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    private FontMetrics textMetrics = FallbackFont.getMetrics(textFont);
    /**
     * Private copy of the active theme whose module configs are handed to the previews;
     * refreshView reloads it from the active theme.
     */
    private Theme workingTheme;
    private AppController applyChangesListener;
    private JLabel pageNoLabel, themeNameLabel;

    ThemesListPanel themesPanel;

    private ThemesModel themesController;

    public ThemesManagerDialog() {
        // Fonts of 12 points or less keep scale 1; a 15-point font gives 1.25, so the width rounds
        // 687.5 to 688 and the height truncates to 500.
        scale = Math.max(textFont.getSize() / 12.0, 1);

        dialogWidth = (int) Math.round(550D * scale);
        dialogHeight = (int) (400D * scale);
        // Header rows are one text line plus 3 pixels, never under 20.
        itemHeight = Math.max(textMetrics.getHeight() + 3, 20);
        itemWidth = dialogWidth;

        setTitle(Messages.getMessage("General", "themes_manager"));

        applied = false;

        modPanels = new Hashtable();

        isDirty = false;

        applyChangesListener = new AppController(this);

        ModuleFactory moduleFactory = ModuleFactory.getInstance();

        // The previews are built from this copy rather than from the manager's theme object.
        workingTheme = (Theme) ThemesManager.getInstance().getActiveTheme().clone();

        for (PageType pageType : PageType.values()) {
            ModuleConfig config = workingTheme.getModule(pageType.getTitle());
            LayeredPreviewPanel modPanel = moduleFactory.createModuleView(config);

            // Page types without a preview are skipped and never enter modPanels, which later
            // leaves them out of their tab pages.
            if (modPanel == null)
                continue;

            // Previews are keyed by page title, the same key that findPanel and processAction use.
            modPanels.put(pageType.getTitle(), modPanel);

            modPanel.setWidth2(dialogWidth);
            modPanel.setFont(textFont);

            // The tooltip names the module through a localized template with one argument.
            HashMap args = new HashMap(1);
            args.put("module", Messages.getMessage("MenuItems", ModuleFactory.getModuleTitle(pageType.getTitle())));
            modPanel.setToolTipText(Messages.getMessage("General", "set_the_preff_for_the", args));
        }

        themesController = new ThemesModel();
        // The dialog receives onThemesRefreshed, onThemesUpdated and onThemesClosed from this
        // model.
        themesController.addObserver(this);

        /**
         * Apply/Cancel
         */
        dcf = new ApplyCancelPane(SwingConstants.CENTER, 5);
        dcf.addListener(applyChangesListener);

        dcf.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 5));

        // createThemesPanel also builds the tab pane, scroll bar and labels that the model
        // callbacks use.
        JPanel holder = createThemesPanel();

        JScrollPane scrollPane = new JScrollPane(holder);
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

        add(scrollPane);
        dialogWrapper = new LabeledControlPanel(dcf, "CVS.Themes.ThemesManagerDialog");
        add(dialogWrapper);

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Requested last, once the list panel, tab pane, scroll bar and labels the callbacks touch
        // have all been created.
        themesController.scheduleRefresh();
    }

    @Override
    public void destroy() {
        // Listeners are detached from the pane, scroll bar, tabs panel and previews before each is
        // destroyed; the working theme and the model are released last.
        dialogWrapper.destroy();

        dcf.removeListener(applyChangesListener);
        dcf.destroy();

        themesPanel.destroy();

        pageScrollBar.removeAdjustmentListener(sbl);
        tabsPanel.removeMouseWheelListener(wscl);

        for (Enumeration e = modPanels.elements(); e.hasMoreElements(); ) {
            LayeredPreviewPanel panel = (LayeredPreviewPanel) e.nextElement();

            panel.removeListener(applyChangesListener);

            panel.destroy();
        }

        workingTheme.release();

        themesController.release();

        super.destroy();
    }

    private JPanel createThemesPanel() {
        // The list panel is created first because its preferred height sets the height of the tabs
        // panel beside it.
        themesPanel = new ThemesListPanel(themesController);
        themesPanel.addListener(this);

        tabsPanel = createTabsPanel(themesPanel.getPreferredSize().height);

        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        panel.add(themesPanel);
        panel.add(Box.createHorizontalStrut(5));
        panel.add(tabsPanel);

        TitledBorder titledBorder = BorderFactory.createTitledBorder(
                Messages.getMessage("MenuItems", "themes"));
        titledBorder.setTitleFont(textFont);

        panel.setBorder(BorderFactory.createCompoundBorder(titledBorder, BorderFactory.createEmptyBorder(0, 5, 5, 5)));

        return panel;
    }

    private JPanel createTabsPanel(int height) {
        tabPane = new JTabbedPane();
        // Custom UI for the tabbed pane
        tabPane.setUI(new NoTabTabbedPaneUI(this));

        // Add scrollbar
        sbl = new ScrollBarListener(this);

        pageScrollBar = new JScrollBar(SwingConstants.HORIZONTAL);
        // The range is 14 steps of textHeight plus 10, that is 192; removeEmptyTabs shrinks it by
        // one step per removed tab.
        pageScrollBar.setMaximum(14 * textHeight + 10);
        pageScrollBar.addAdjustmentListener(sbl);
        pageScrollBar.setUnitIncrement(textHeight);
        pageScrollBar.setBlockIncrement(textHeight);

        wscl = new WheelScrollListener(this);

        // Add label identifying the page
        pageNoLabel = new JLabel();
        pageNoLabel.setFont(textFont);
        pageNoLabel.setAlignmentX(0.5f);
        pageNoLabel.setVisible(false);

        HashMap args = new HashMap(1);
        args.put("theme", Messages.getMessage("General", workingTheme.getName()));
        String label = Messages.getMessage("General", "current_theme", args);
        themeNameLabel = new JLabel(label);
        themeNameLabel.setFont(textFont);
        // Create the panel
        JPanel tmpPanel = new JPanel(new GridBagLayout());
        // Row 0 has the theme name on the left and the page label on the right, row 1 the scroll
        // bar across both columns, and row 2 the tab pane taking all extra height.
        GridBagConstraints c = new GridBagConstraints();

        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(5, 3, 5, 0);
        tmpPanel.add(themeNameLabel, c);
        c.insets = new Insets(5, 0, 5, 3);
        c.anchor = GridBagConstraints.EAST;
        tmpPanel.add(pageNoLabel, c);
        c.insets = new Insets(0, 0, 0, 3);
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 1;
        c.gridx = 0;
        c.gridwidth = 2;
        tmpPanel.add(pageScrollBar, c);
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 2;
        c.insets = new Insets(0, 0, 0, 0);
        tmpPanel.add(tabPane, c);
        tmpPanel.addMouseWheelListener(wscl);
        // Ten pixels wider than the previews; the height is copied from the list panel.
        int width = dialogWidth + 10;

        tmpPanel.setPreferredSize(new Dimension(width, height));

        return tmpPanel;
    }

    /**
     * Builds the comma-separated list of module names used as the tab tooltip.
     */
    private void buildModulesText(PageType... pageNums) {
        modulesText = "";

        for (PageType pageType : pageNums)
            modulesText += pageType.getDisplayName() + ", ";

        // Trims the trailing separator: pages "A" and "B" give "A, B, " and then "A, B"; with no
        // pages the text stays empty.
        if (modulesText.length() > 2)
            modulesText = modulesText.substring(0, modulesText.length() - 2);
    }

    private ComponentPanel createTabPage(PageType... pageNums) {
        buildModulesText(pageNums);

        ComponentPanel tabPanel = new ComponentPanel();
        tabPanel.setLayout(new BoxLayout(tabPanel, BoxLayout.Y_AXIS));

        // Each page first reserves one header row; pages with a positive scaled default keep that
        // size, and the remaining height is shared by the others.
        int remainingHeight = dialogHeight - pageNums.length * itemHeight;

        int numOfFixedSize = 0;

        for (PageType pageNo : pageNums) {
            int defaultHeight = (int) (pageNo.getDefaultWidth() * scale);

            if (defaultHeight > 0) {
                numOfFixedSize++;
                remainingHeight -= defaultHeight;
            }
        }

        int height;

        try {
            // Example: dialogHeight 400, two pages, itemHeight 20 and one page defaulting to 100
            // leave 400 - 40 - 100 = 260 for the single dynamic page.
            height = Math.round((float) remainingHeight / (pageNums.length - numOfFixedSize));
        } catch (Throwable t) {
            height = 0;
        }

        for (int i = 0; i < pageNums.length; i++) {
            PageType pageNo = pageNums[i];

            // Unavailable features and pages without a preview add nothing to the tab page, which
            // is what removeEmptyTabs checks.
            if (!FeatureAvailability.isFeatureAvailable(pageNo))
                continue;

            JLabel titleLabel = new JLabel(pageNo.getDisplayName());
            titleLabel.setFont(textFont);

            ComponentPanel previewHeader = new ComponentPanel();
            previewHeader.setBackground(selectedColor);
            previewHeader.setLayout(new BoxLayout(previewHeader, BoxLayout.X_AXIS));

            previewHeader.add(Box.createHorizontalStrut(2));
            previewHeader.add(titleLabel);
            previewHeader.add(Box.createHorizontalGlue());
            previewHeader.moveBy(itemWidth, itemHeight);

            LayeredPreviewPanel previewPanel = findPanel(pageNo.getTitle());

            if (previewPanel == null)
                continue;

            int heightTmp = (int) (pageNo.getDefaultWidth() * scale);

            // A dynamic page before the last takes the even share and the last takes what remains,
            // so rounding leftovers land there: 360 over two dynamic pages gives 180 each.
            if (heightTmp <= 0) // Dynamic size
                if (i < (pageNums.length - 1)) {
                    heightTmp = height;
                    remainingHeight -= height;
                } else
                    heightTmp = remainingHeight;

            previewPanel.setHeight2(heightTmp);

            ComponentPanel contentPanel = new ComponentPanel();
            JRootPane rootPane = new JRootPane();
            DimmedPanel dmp = new DimmedPanel();

            contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
            contentPanel.add(previewHeader);
            contentPanel.add(previewPanel);
            rootPane.setContentPane(contentPanel);

            // The root pane is pinned to the preview's preferred size so the box layout cannot
            // stretch or shrink it.
            rootPane.setPreferredSize(previewPanel.getPreferredSize());
            rootPane.setMinimumSize(previewPanel.getPreferredSize());
            rootPane.setMaximumSize(previewPanel.getPreferredSize());

            // The dimming glass pane covers the preview; it is shown only for inactive previews,
            // whose headers turn gray and get no link listeners.
            rootPane.setGlassPane(dmp);

            if (previewPanel.isActive()) {
                // Header and preview get the same listener setup, keyed by the page title, which
                // is also the modPanels key.
                previewHeader.addMouseListener(new ActionLinkListener(this, previewHeader,
                        previewHeader, selectedColor, accentColor, titleLabel, pageNo.getTitle(), applyChangesListener));

                previewPanel.addMouseListener(new ActionLinkListener(this, previewPanel,
                        previewHeader, selectedColor, accentColor, titleLabel, pageNo.getTitle(), applyChangesListener));

                dmp.setVisible(false);
            } else {
                previewHeader.setBackground(disabledColor);
                dmp.setVisible(true);
            }

            tabPanel.add(rootPane);
        }

        return tabPanel;
    }

    private void addTabs() {
        // Java evaluates arguments left to right, so createTabPage sets modulesText before it is
        // read as this tab's tooltip.
        tabPane.addTab(Messages.getMessage("General", "id_c_qm"), null,
                createTabPage(PageType.CHARTS, PageType.QUOTE_MONITOR), modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_pl_dom"), null,
                createTabPage(PageType.PRICE_LADDER, PageType.DEPTH_OF_MARKET), modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_accRiskMon_T"), null,
                createTabPage(PageType.QUOTE_BOARD, PageType.DATA_PAGES), modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_advOpt_optAllMonths"), null,
                createTabPage(PageType.OPTIONS, PageType.OPTIONS_ALL_MONTHS), modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_optBas_qp"), null,
                createTabPage(PageType.OPTIONS_BASIC, PageType.QUOTE_PAGES), modulesText);
        tabPane.addTab(Messages.getMessage("General", "op_qb"), null,
                createTabPage(PageType.ORDERS_AND_POSITIONS, PageType.ACCOUNT_RISK_MONITOR), modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_accStatus_accSummary"), null,
                createTabPage(PageType.ACCOUNT_STATUS, PageType.ACCOUNT_SUMMARY), modulesText);
        tabPane.addTab(Messages.getMessage("General", "timeSales_snapshot"), null,
                createTabPage(PageType.TIME_AND_SALES, PageType.SNAPSHOT, PageType.TICKER), modulesText);
        tabPane.addTab(Messages.getMessage("General", "uds_sm"), null, createTabPage(PageType.UDS, PageType.SM),
                modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_epx_rfq"), null, createTabPage(PageType.EPX, PageType.RFQ),
                modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_bt_eqv"), null, createTabPage(PageType.BT, PageType.EQV),
                modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_mm_tabTrdBlot"), null, createTabPage(PageType.MARKET_MAKING,
                PageType.TABULAR_TRADE_BLOTTER), modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_newsCards_news"), null,
                createTabPage(PageType.NEWS_CARDS, PageType.NEWS), modulesText);
        tabPane.addTab(Messages.getMessage("General", "id_algo_trading"), null,
                createTabPage(PageType.ALGO_TRADING, PageType.EQUITY_DERIVATIVES), modulesText);
        tabPane.addTab(Messages.getMessage("Instrument"), null,
                createTabPage(PageType.INSTRUMENT), modulesText);

        tabPane.addTab(Messages.getMessage("General", "Positions Risk Montitor Screen"), null,
                createTabPage(PageType.POSITIONS_RISK_MONITOR), modulesText);
    }

    public void removeEmptyTabs() {
        // Works on a snapshot of the tab components, so removals do not disturb the loop; a page
        // is empty when none of its modules were added.
        Component[] notebookTabList = tabPane.getComponents();
        int len = notebookTabList.length;

        for (int i = 0; i < len; i++) {
            ComponentPanel currentPanel = (ComponentPanel) notebookTabList[i];
            Component[] tabComponents = currentPanel.getComponents();

            if (tabComponents.length == 0) {
                tabPane.remove(currentPanel);
                // Keeps the scroll range in step with the number of tabs, one textHeight per tab.
                pageScrollBar.setMaximum(pageScrollBar.getMaximum() - textHeight);
            }
        }
    }

    private void processAction(String ac) {
        // The apply/cancel pane was clicked
        if (ac.equals("Apply")) {
            // isApplied reports this flag after the popup closes.
            applied = true;
            handleClose();
        } else if (ac.equals("Cancel")) {
            applied = false;
            handleClose();

            // User clicked on the list
        } else if (ac.equals("List Selection")) {
            refreshView();
            // Preferences set
        } else {
            // Any other command is taken as a module key; unknown keys are ignored.
            LayeredPreviewPanel selectedPanel = findPanel(ac);

            if (selectedPanel == null)
                return;

            ThemesManager manager = ThemesManager.getInstance();
            String active = manager.getActiveTheme().getName();

            Theme2 selectedTheme = themesPanel.getSelectedTheme();

            // Editing is refused while the active theme is "Default", and for user themes unless
            // the manager uses remote storage.
            if (!active.equals("Default") && (!manager.isUserTheme(selectedTheme) || manager.isRemoteStorage())) {

                ModuleConfig config = selectedPanel.getConfig();

                ThemePanel editor = ModuleFactory.getInstance().createModuleController(config);

                editor.showPopupOnTop(this, true);

                if (editor.isAccepted()) {
                    // The accepted settings are written to both the manager's active theme and the
                    // preview's config, so the preview matches before the themes are saved to the
                    // server.
                    XmlNode prefs = editor.getConfig().saveToElement();

                    manager.getActiveTheme().getModule(ac).loadFromElement(prefs);

                    config.loadFromElement(prefs);

                    // Repaint failures, including a missing panel for the editor's key, are
                    // ignored so the save still happens.
                    try {
                        LayeredPreviewPanel module = findPanel(editor.getThemeKey());
                        module.repaintPreview();
                    } catch (Throwable t) {
                    }

                    manager.saveThemesToServer();
                }
                editor.destroy();
            } else {
                String theme = selectedTheme.toString();

                MessageWindow msgWindow = new MessageWindow("The" + " \"" + theme + "\" " + "theme" + " " + "cannot be changed.");
                msgWindow.showPopupTitled(this, "Message", true);
                msgWindow.destroy();
            }
        }
    }

    private void applyTheme(ObjectListView data) {
        Theme active = ThemesManager.getInstance().getActiveTheme();

        // The list is refilled first, then the active theme's settings are selected, falling back
        // to a new "Default" Theme2 when the theme has none.
        themesPanel.setTheme(data);

        Theme2 activeTheme = active.getSettings();

        if (activeTheme == null)
            activeTheme = new Theme2("Default");

        themesPanel.setSelectedTheme(activeTheme, true);
    }

    private LayeredPreviewPanel findPanel(String key) {
        // Null keys give null instead of reaching the Hashtable, which throws on null keys.
        return key == null ? null : (LayeredPreviewPanel) modPanels.get(key);
    }

    public boolean isApplied() {
        return applied;
    }

    /**
     * Schedules an update of the themes list and the active theme.
     *
     * @param activeTheme The active theme.
     */
    public void updateThemeAsync(ObjectListView themeRoot, String activeTheme) {
        // Scheduling is left to ThreadSupport; the task receives the theme list and the active
        // theme name.
        ThreadSupport.invokeLater(new ThemeSelectTask(this, themeRoot, activeTheme));
    }

    final void updatePageLabel(int page) {
        // Pages are zero-based: page 0 with 16 tabs shows "Page 1 / 16".
        pageNoLabel.setText("Page " + (page + 1) + " / " + tabPane.getTabCount());
    }

    @Override
    public void handleAction(String ac) {
        processAction(ac);
    }

    @Override
    public void onThemesRefreshed(ObjectListView themeData) {
        // Order matters: controls are re-enabled and the list filled before tabs are built, empty
        // tabs are removed before the page label counts them, and sizing happens after all tabs
        // exist.
        setBusy(false);
        applyTheme(themeData);

        refreshView();

        addTabs();
        removeEmptyTabs();

        updatePageLabel(0);
        pageNoLabel.setVisible(true);

        fitToScreen();

        // The save task is started only after the view is ready.
        new ThemeSaveTask(this, "Set Active Theme Thread", themeData).start();
    }

    @Override
    public void onThemesUpdated(ObjectListView themes) {
        // Unlike a refresh, an update keeps the existing tabs and only refills the list and
        // repaints the previews.
        applyTheme(themes);

        refreshView();
    }

    private void refreshView() {
        Theme active = ThemesManager.getInstance().getActiveTheme();

        HashMap args = new HashMap(1);
        args.put("theme", active.getName());

        String label = Messages.getMessage("General", "current_theme", args);
        themeNameLabel.setText(label);

        // The working copy is overwritten through an XML round trip of the active theme, then
        // every preview gets the dialog font and is repainted.
        workingTheme.fromXml(active.toXml());

        Enumeration e = modPanels.elements();

        while (e.hasMoreElements()) {
            LayeredPreviewPanel pnl = (LayeredPreviewPanel) e.nextElement();

            pnl.setFont(textFont);

            pnl.repaintPreview();
        }
    }

    @Override
    public void onThemesClosed() {
        // While the model is closed the dialog shows as busy, until the next refresh callback
        // calls setBusy(false).
        setBusy(true);
    }

    private void setBusy(boolean busy) {
        boolean enabled = !busy;

        pageScrollBar.setEnabled(enabled);
        pageNoLabel.setVisible(enabled);
        themeNameLabel.setVisible(enabled);

        // Apply is only available when not busy, and the list panel shows its loading view for
        // exactly the busy period.
        if (enabled) // If we can't change anything yet, disable apply btn
            dcf.enableControl("Apply");
        else
            dcf.disableControl("Apply");

        themesPanel.setLoading(busy);
    }
}
