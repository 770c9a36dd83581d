/*
 * Builds a popup for choosing chart indicators: one tab per indicator group plus a filterable
 * "all" tab on the left, the chart's study editor on the right, and commands for adding, removing
 * and editing studies and for handling templates. Every indicator comes from IndicatorRegistry and
 * goes back to it through releaseIndicator. Those made while the dialog is open are tracked in
 * addedIndicators and released in destroy unless Apply cleared that list. Templates are XML trees
 * stored through ServerAPI, with a "templates.xml" index mapping template ids to file names;
 * saveTemplate writes them, and findTemplate with applyTemplate read them back and rebuild the
 * chart's indicators. saveTemplate, applyTemplate and indicatorNodes share destroy's lock and
 * return early once chart is null.
 */
package CVS.chart;

import CVS.chart.options.ChartOptions;
import CVS.CVSApplication;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LabeledControlPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledScrollPane;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.util.DoubleStrings;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

class IndicatorsDialog
        extends PopupContent {

    private ChartGroups chart;
    StudyAreaPanel indicatorPanel;
    CloseAndMaxTabbedPane groupTabs;
    private Font boldFont;
    private Font valueFont;
    private ChartSurface context;
    /**
     * Indicators created or collected while the dialog is open; destroy releases whatever is still
     * here, so Apply empties it to keep the chart's indicators alive.
     */
    private Vector addedIndicators;
    /**
     * Set only by the Apply and Cancel commands and read through isApplied.
     */
    private boolean applied;
    /**
     * Type flags passed to every IndicatorRegistry call, both when filling the lists and when
     * creating indicators from templates.
     */
    byte indicatorType;
    FontMetrics fontMetrics;
    JTextField filterField;
    /**
     * Keyed by IndicatorGroup in IndicatorGroup.values() order; groupIndicators below holds the
     * matching Vector of indicators for each list.
     */
    Map groupLists;
    JList allList;
    Map groupIndicators;
    /**
     * Holds the same indicator objects as the group vectors rather than copies, so destroy
     * releases them once through groupIndicators and only clears this list.
     */
    Vector allIndicators;
    IndicatorButtonBar buttonBar;
    TransferButtonsPanel addPanel;
    IndicatorToolbar removePanel;
    private IndicatorCellRenderer listRenderer;
    private IndicatorDoubleClickListener indicatorPanelMouseListener;
    private IndicatorListMouseHandler listMouseListener;
    private IndicatorCommand saveTask;
    private RenameTask deleteTask;
    private Runnable loadTask;
    private IndicatorKeyHandler listKeyListener;
    IndicatorDocumentListener filterListener;
    private ZeroBorderPainter tabRenderer;

    /**
     * The script flag only decides whether a Dependents task is queued on the event thread at the
     * end of construction.
     */
    public IndicatorsDialog(ChartGroups chart, ChartSurface context,
                            byte indicatorTypeFlags, boolean script) {
        setTitle(Messages.getMessage("General", "Indicators"));
        Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        fontMetrics = FallbackFont.getMetrics(defaultFont);
        this.chart = chart;
        this.context = context;
        this.indicatorType = indicatorTypeFlags;
        indicatorPanel = chart.createEditor();
        applied = false;
        addedIndicators = new Vector(1);
        groupLists = new LinkedHashMap();
        groupIndicators = new LinkedHashMap();
        listRenderer = new IndicatorCellRenderer(this);
        listMouseListener = new IndicatorListMouseHandler(this);
        listKeyListener = new IndicatorKeyHandler(this);
        IndicatorGroup[] groupValues = IndicatorGroup.values();
        for (IndicatorGroup group : groupValues) {
            JList list = new JList();
            list.setFont(defaultFont);
            list.setCellRenderer(listRenderer);
            list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            list.addMouseListener(listMouseListener);
            list.addKeyListener(listKeyListener);
            groupLists.put(group, list);
            // the indicators of the group that the account may use
            Vector available = new Vector();
            // Indicators that are null or fail isEnabled4 are released inside addGroupIndicators
            // and never reach the list.
            addGroupIndicators(available, group, indicatorTypeFlags);
            list.setListData(available);
            groupIndicators.put(group, available);
        }
        allIndicators = new Vector();
        // Concatenates the group vectors in IndicatorGroup.values() order, which is the order the
        // "all" tab shows when no filter is set.
        for (Vector available : (Collection< Vector>) groupIndicators.values()) {
            allIndicators.addAll(available);
        }
        allList = new JList(allIndicators);
        allList.setFont(defaultFont);
        allList.setCellRenderer(listRenderer);
        allList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        allList.addMouseListener(listMouseListener);
        allList.addKeyListener(listKeyListener);
        tabRenderer = new ZeroBorderPainter();
        groupTabs = new CloseAndMaxTabbedPane(2, tabRenderer);
        groupTabs.setFont(defaultFont);
        groupTabs.setScrollButtonsVisible(false);
        // The VOLUME list was given defaultFont above, so valueFont is the plain default font and
        // boldFont is its bold form; formatRow uses both.
        valueFont = ((JList) groupLists.get(IndicatorGroup.VOLUME)).getFont();
        boldFont = FontFactory.deriveFontByStyle(valueFont, FontStyle.STYLE_BOLD);
        indicatorPanelMouseListener = new IndicatorDoubleClickListener(this);
        indicatorPanel.addMouseListener(indicatorPanelMouseListener);
        buttonBar = new IndicatorButtonBar(this);
        addPanel = new TransferButtonsPanel(this);
        removePanel = new IndicatorToolbar(this);
        // The same action listener is attached to all three button bars, so their commands arrive
        // at onCommand; destroy detaches it the same way.
        buttonBar.addListener(getActionListener());
        addPanel.addButtonListener(getActionListener());
        removePanel.addButtonListener(getActionListener());
        setLayout(new BorderLayout(10, 10));
        Dimension windowSize = CVSApplication.getInstance().getActiveWindow2().getSize();
        // buildLayout must run after groupLists, allList, groupTabs and the button panels exist,
        // because it places all of them and measures the tabs.
        ComponentPanel content = buildLayout();
        Dimension minimumSize = content.getMinimumSize();
        // The height grows with font size and is capped at 85% of the active window: font size 12
        // gives 12*23.2+284 = 562, and a 600-pixel window caps that at 510.
        int defaultHeight = (int) (defaultFont.getSize() * 23.2 + 284.0);
        defaultHeight = Math.min(defaultHeight, (int) (windowSize.height * 0.85D));
        // Width is taken from the content's minimum plus 2 so the horizontal scroll bar is not
        // needed at first.
        int preferredWidth = minimumSize.width + 2;
        Dimension preferredSize = new Dimension(preferredWidth, defaultHeight);
        StyledScrollPane scrollPane = new StyledScrollPane(content, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scrollPane.setPreferredSize(preferredSize);
        add(scrollPane, "Center");
        add(new LabeledControlPanel(buttonBar, "CVS.Modules.Charts.IndicatorsDialog"), "South");
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setResizable(true);
        indicatorPanel.addKeyListener(listKeyListener);
        KeyboardManager keyboard = getShortcuts();
        // Enter and Escape are registered under the same names that onCommand handles as "Apply"
        // and "Cancel", and they work anywhere in the focused window.
        keyboard.registerAction(new KeyActionDescriptor("Apply", KeyEvent.VK_ENTER), JComponent.WHEN_IN_FOCUSED_WINDOW);
        keyboard.registerAction(new KeyActionDescriptor("Cancel", KeyEvent.VK_ESCAPE), JComponent.WHEN_IN_FOCUSED_WINDOW);
        if (script) {
            scheduleLoad();
        }
    }

    @Override
    public synchronized void destroy() {
        // Listeners are detached first so no UI event reaches the dialog while its state is being
        // torn down.
        indicatorPanel.removeKeyListener(listKeyListener);
        indicatorPanel.removeMouseListener(indicatorPanelMouseListener);
        buttonBar.removeListener(getActionListener());
        addPanel.removeButtonListener(getActionListener());
        removePanel.removeButtonListener(getActionListener());
        buttonBar.destroy();
        addPanel.destroy();
        removePanel.destroy();
        // Holds only what was not applied: after Apply this list is empty, after Cancel or closing
        // it holds the studies added here.
        releaseIndicators(addedIndicators);
        for (Vector groupIndicators1 : (Collection< Vector>) groupIndicators.values()) {
            releaseIndicators(groupIndicators1);
        }
        groupIndicators.clear();
        for (JList groupList : (Collection< JList>) groupLists.values()) {
            groupList.removeMouseListener(listMouseListener);
            groupList.removeKeyListener(listKeyListener);
        }
        groupLists.clear();
        allIndicators.clear();
        if (allList != null) {
            allList.removeMouseListener(listMouseListener);
            allList.removeKeyListener(listKeyListener);
        }
        listRenderer.clearCache();
        indicatorPanel.dispose();
        indicatorPanel = null;
        chart = null;
        context = null;
        // Releasing the content removes the group tabs, whose FilterChangeListener filters allList.
        super.destroy();
        allList = null;
    }

    private void scheduleLoad() {
        // Queued instead of run directly so it executes after the constructor has returned.
        SwingUtils.invokeLater(new Dependents(this, true));
    }

    /**
     * Each name listed for the group and type flags gets a fresh registry instance; only enabled
     * ones are kept, and disabled ones go straight back to the registry so none leak.
     */
    private void addGroupIndicators(Vector indicatorList, IndicatorGroup group,
            byte	typeFlags) {
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        Enumeration names = registry.listNamesByType(group, typeFlags);
        while (names.hasMoreElements()) {
            String name = (String) names.nextElement();
            AbstractIndicator indicator = registry.createIndicator(name, typeFlags);
            if (indicator == null) {
                continue;
            }
            if (indicator.isEnabled4()) {
                indicatorList.addElement(indicator);
                continue;
            }
            registry.releaseIndicator(indicator);
        }
    }

    /**
     * Returns every indicator to the registry and empties the vector, so calling it twice on the
     * same vector releases nothing twice.
     */
    private void releaseIndicators(Vector indicators) {
        IndicatorRegistry registry = IndicatorRegistry.getInstance();
        for (int i = 0; i < indicators.size(); ++i) {
            AbstractIndicator indicator = (AbstractIndicator) indicators.elementAt(i);
            registry.releaseIndicator(indicator);
        }
        indicators.clear();
    }

    private ComponentPanel buildLayout() {
        ComponentPanel layout = new ComponentPanel();
        ComponentPanel leftPanel = new ComponentPanel();
        IndicatorGroup[] groupValues = IndicatorGroup.values();
        ObjectList sortedGroups = new ObjectList(groupValues.length);
        sortedGroups.addAll(groupValues);
        // The group tabs are shown in the order given by IndicatorNameComparator, not in
        // IndicatorGroup.values() order; the "all" tab is always added last.
        Sorter.sort(sortedGroups, new IndicatorNameComparator());
        Iterator groupIter = sortedGroups.iterator();
        while (groupIter.hasNext()) {
            IndicatorGroup group = (IndicatorGroup) groupIter.next();
            JList panel = (JList) groupLists.get(group);
            // Tab titles are the localized group names, and selectedList later maps a title back
            // to its group by comparing against these same messages.
            String groupName = Messages.getMessage("Indicators", group.getId());
            JScrollPane scrollPane = new JScrollPane(panel,
                    JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                    JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            groupTabs.add(groupName, scrollPane);
        }
        sortedGroups.release();
        String allTabName = Messages.getMessage("Indicators", "id_all");
        JScrollPane allListScroll = new JScrollPane(allList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        groupTabs.add(allTabName, allListScroll);
        // Added after all tabs exist so building the tabs does not fire the listener.
        groupTabs.addChangeListener(new FilterChangeListener(this));
        ComponentPanel filterPanel = new ComponentPanel();
        filterPanel.setLayout(new BorderLayout(2, 0));
        filterPanel.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 5));
        ComponentButton clearButton = new ComponentButton("Clear Filter");
        clearButton.setText(Messages.getMessage("Charts", "Clear Filter"));
        clearButton.addFireListener(getActionListener());
        // Must run after every tab has been added, since maxTabWidth measures the tabs that exist
        // at that moment.
        clearButton.setFixedWidth(maxTabWidth() + 2);
        filterField = new JTextField();
        filterField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        filterListener = new IndicatorDocumentListener(this);
        filterField.getDocument().addDocumentListener(filterListener);
        filterPanel.add(filterField, "Center");
        filterPanel.add(clearButton, "West");
        leftPanel.setLayout(new BorderLayout());
        leftPanel.add(groupTabs, "Center");
        leftPanel.add(filterPanel, "South");
        // With a 'W' 10 pixels wide the left side is 10*32+110 = 430 pixels wide; the right side
        // below gets 10*15+30 = 180.
        leftPanel.setWidth2(fontMetrics.charWidth('W') * 32 + 110);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.Y_AXIS));
        buttonPanel.add(Box.createVerticalStrut(50));
        buttonPanel.add(addPanel);
        buttonPanel.add(Box.createVerticalStrut(40));
        buttonPanel.add(removePanel);
        buttonPanel.add(Box.createVerticalStrut(25));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));
        ComponentPanel rightPanel = new ComponentPanel();
        ComponentButton propertiesButton = new ComponentButton("Indicator Properties");
        propertiesButton.setText(
                Messages.getMessage("MenuItems", "Indicator Properties"));
        propertiesButton.setFixedSize(fontMetrics.stringWidth(
                Messages.getMessage("MenuItems", "Indicator Properties")) + 25,
                                      fontMetrics.getHeight() + 10);
        propertiesButton.addFireListener(getActionListener());
        // The same animation option gates the property editor in the "Indicator Properties"
        // command, so the button is disabled when that command could not open an editor.
        if (!ChartOptions.isAnimationEnabled()) {
            propertiesButton.setEnabled(false);
        }
        indicatorPanel.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createRaisedBevelBorder(),
                BorderFactory.createEmptyBorder(1, 1, 1, 1)));
        JPanel headerPanel = new JPanel(new BorderLayout());
        headerPanel.setBorder(BorderFactory.createEmptyBorder(4, 0, 1, 0));
        headerPanel.add(propertiesButton, "Center");
        rightPanel.setLayout(new BorderLayout());
        rightPanel.add(indicatorPanel, "Center");
        rightPanel.add(headerPanel, "South");
        rightPanel.setWidth2(fontMetrics.charWidth('W') * 15 + 30);
        layout.setLayout(new BoxLayout(layout, BoxLayout.X_AXIS));
        // Glue between and around the three columns spreads any extra width evenly instead of
        // stretching one column.
        layout.add(Box.createHorizontalGlue());
        layout.add(leftPanel);
        layout.add(Box.createHorizontalGlue());
        layout.add(buttonPanel);
        layout.add(Box.createHorizontalGlue());
        layout.add(rightPanel);
        layout.add(Box.createHorizontalGlue());
        return layout;
    }

    /**
     * Returns the widest tab bounds reported by the tab painter, or 0 when there are no tabs.
     */
    private int maxTabWidth() {
        ZeroBorderPainter renderer = tabRenderer;
        int maxWidth = 0;
        CloseAndMaxTabbedPane tabs = groupTabs;
        int tabCount = tabs.getTabCount();
        for (int i = 0; i < tabCount; ++i) {
            Dimension size = renderer.getTabBounds(tabs, i).getSize();
            maxWidth = Math.max(maxWidth, size.width);
        }
        return maxWidth;
    }

    /**
     * Matches the selected tab by its localized title: the "all" title gives allList, a group
     * title gives that group's list, and a title matching none gives null.
     */
    final JList selectedList() {
        String title = groupTabs.getTitleAt(groupTabs.getSelectedIndex());
        if (title.equals(Messages.getMessage("Indicators", "id_all"))) {
            return allList;
        }
        JList panel = null;
        IndicatorGroup[] groupValues = IndicatorGroup.values();
        for (IndicatorGroup group : groupValues) {
            String groupName = Messages.getMessage("Indicators", group.getId());
            if (title.equals(groupName)) {
                panel = (JList) groupLists.get(group);
                break;
            }
        }
        return panel;
    }

    @Override
    protected void onCommand(String command) {
        // The selected list entry serves only as a prototype; a new instance of its type is
        // created, so the list keeps its own objects and the chart gets its own.
        if (command.equals("Add Indicator")) {
            AbstractIndicator template = (AbstractIndicator) selectedList().getSelectedValue();
            if (template == null) {
                return;
            }
            IndicatorRegistry registry = IndicatorRegistry.getInstance();
            AbstractIndicator indicator = registry.createIndicator(template.getTypeName(), indicatorType);
            if (indicator == null) {
                return;
            }
            if (!indicator.isEnabled4()) {
                registry.releaseIndicator(indicator);
                return;
            }
            // The new study is tracked in addedIndicators so that closing without Apply releases
            // it again.
            indicator.setColorScheme(context);
            addedIndicators.addElement(indicator);
            indicatorPanel.addStudy(indicator);
            // Opens the property editor straight away; addStudy is assumed to leave the new study
            // selected, because otherwise a "not selected" warning appears.
            onCommand("Indicator Properties");
            return;
        }
        if (command.equals("Remove Indicator")) {
            AbstractIndicator selected = indicatorPanel.getSelectedStudy();
            if (selected == null) {
                return;
            }
            indicatorPanel.removeStudy(selected);
            // Only studies added during this dialog session are released here; a study that was
            // already on the chart is removed from the editor but not released.
            selected.onIndicatorRemoved(selected);
            if (addedIndicators.indexOf(selected) >= 0) {
                addedIndicators.removeElement(selected);
                IndicatorRegistry.getInstance().releaseIndicator(selected);
            }
            return;
        }
        if (command.equals("Load")) {
            TemplateDialog dialog = new TemplateDialog("Load");
            dialog.showPopupOnTop(this, true);
            if (dialog.isConfirmed()) {
                String templateName = dialog.getTemplateName();
                if (templateName != null) {
                    IndicatorRegistry registry = IndicatorRegistry.getInstance();
                    // Everything collected so far is released before the template replaces the
                    // chart's indicators; the loop takes the last element each time until the list
                    // is empty.
                    while (addedIndicators.size() > 0) {
                        AbstractIndicator indicator = (AbstractIndicator) addedIndicators.lastElement();
                        addedIndicators.removeElement(indicator);
                        registry.releaseIndicator(indicator);
                    }
                    addedIndicators.clear();
                    // The load runs later on the event thread, so this command returns before the
                    // chart has changed.
                    startTemplateLoad(templateName);
                }
            }
            dialog.destroy();
            return;
        }
        if (command.equals("Save")) {
            TemplateDialog dialog = new TemplateDialog("Save");
            dialog.showPopupOnTop(this, true);
            if (dialog.isConfirmed()) {
                String templateName = dialog.getTemplateName();
                if (templateName != null) {
                    // The task is kept in a field and started; the save itself runs outside this
                    // handler.
                    saveTask = new IndicatorCommand(this, templateName);
                    saveTask.start();
                }
            }
            dialog.destroy();
            return;
        }
        if (command.equals("Delete")) {
            TemplateDialog dialog = new TemplateDialog("Delete");
            dialog.showPopupOnTop(this, true);
            if (dialog.isConfirmed()) {
                String templateName = dialog.getTemplateName();
                if (templateName != null) {
                    // Started with the name chosen in the dialog; this handler does not touch the
                    // template index itself.
                    deleteTask = new RenameTask(this, templateName);
                    deleteTask.start();
                }
            }
            dialog.destroy();
            return;
        }
        if (command.equals("Default")) {
            ConfirmationDialog dialog = new ConfirmationDialog(
                    Messages.getMessage("General", "id_set_this_template_as_default_confirmation"));
            dialog.showPopupOnTop(this, true);
            if (dialog.wasConfirmed()) {
                // Setting the default means saving the current chart under the template id
                // "default", the id that Reset and loadTemplate read back.
                saveTask = new IndicatorCommand(this, "default");
                saveTask.start();
            }
            dialog.destroy();
            return;
        }
        if (command.equals("Reset")) {
            ConfirmationDialog dialog = new ConfirmationDialog(
                    Messages.getMessage("General", "id_load_default_template_confirmation"));
            dialog.showPopupOnTop(this, true);
            if (dialog.wasConfirmed()) {
                IndicatorRegistry registry = IndicatorRegistry.getInstance();
                while (addedIndicators.size() > 0) {
                    AbstractIndicator indicator = (AbstractIndicator) addedIndicators.lastElement();
                    addedIndicators.removeElement(indicator);
                    registry.releaseIndicator(indicator);
                }
                addedIndicators.clear();
                // Reset reuses the Load path with the fixed template id "default".
                startTemplateLoad("default");
            }
            dialog.destroy();
            return;
        }
        if (command.equals("Indicator Properties")) {
            AbstractIndicator selected = indicatorPanel.getSelectedStudy();
            if (selected == null) {
                MessageWindow message = new MessageWindow(Messages.getMessage("General",
                        "id_indicator_not_selected"));
                message.showPopupTitled(IndicatorsDialog.this,
                        Messages.getMessage("General", "Warning"), true);
                return;
            }
            // A disabled study is left alone and the editor is not opened; the list is not
            // refreshed either.
            if (!selected.isEnabled4()) {
                return;
            }
            if (ChartOptions.isAnimationEnabled()) {
                IndicatorPropertiesDialog editor = IndicatorRegistry.getInstance().createRenderer(selected);
                // The copy is built before the editor opens. On confirm it is handed to the
                // selected indicator's onIndicatorAdded; it is released either way.
                AbstractIndicator copy = IndicatorRegistry.getInstance().createFromDescription(selected.getTypeName());
                editor.showPopupOnTop(this, true);
                if (editor.isConfirmed()) {
                    selected.onIndicatorAdded(copy);
                }
                IndicatorRegistry.getInstance().releaseIndicator(copy);
                editor.destroy();
            }
            // Refreshing and reselecting keep the editor showing the edited study even when no
            // property dialog was opened.
            indicatorPanel.refreshList();
            indicatorPanel.selectStudy(selected);
            return;
        }
        if (command.equals("Apply to All")) {
            ConfirmationDialog dialog = new ConfirmationDialog(
                    Messages.getMessage("General", "id_apply_settings_to_all_charts"));
            dialog.showPopupOnTop(this, true);
            if (dialog.wasConfirmed()) {
                applyToAll();
            }
            dialog.destroy();
            return;
        }
        if (command.equals("Apply")) {
            // Clearing addedIndicators hands the studies over to the chart, so destroy does not
            // release them.
            applied = true;
            addedIndicators.clear();
            requestClose();
            return;
        }
        if (command.equals("Cancel")) {
            // addedIndicators stays filled, so destroy releases everything added during this
            // session.
            applied = false;
            requestClose();
            return;
        }
        if (command.equals("Clear Filter")) {
            // Setting empty text fires filterListener, which leads back to applyFilter and shows
            // the full list again.
            filterField.setText("");
            return;
        }
        // Any other command goes to the base class, such as those from Dependents or the button
        // bars that this dialog does not handle.
        super.onCommand(command);
    }

    /**
     * Matching is case-insensitive because both the filter and the indicator texts are
     * upper-cased: "ma" becomes "MA" and keeps each indicator whose type name or description
     * contains "MA".
     */
    final void applyFilter() {
        String filter = filterField.getText().trim().toUpperCase();
        if (!filter.isEmpty()) {
            String allTabName = Messages.getMessage("Indicators", "id_all");
            int allTabIndex = groupTabs.indexOfTab(allTabName);
            // A non-empty filter always switches to the "all" tab, since only allList is filtered;
            // focus goes back to the field so typing can continue.
            if (groupTabs.getSelectedIndex() != allTabIndex) {
                groupTabs.selectTab(allTabIndex);
                filterField.requestFocusInWindow();
            }
            Vector filtered = new Vector();
            for (AbstractIndicator indicator : (Vector< AbstractIndicator>) allIndicators) {
                if (indicator.getTypeName().toUpperCase().contains(filter)
                        || indicator.getDescription().toUpperCase().contains(filter)) {
                    filtered.add(indicator);
                }
            }
            // The filtered result is a new Vector of shared indicator objects, so allIndicators
            // itself is never changed by filtering.
            allList.setListData(filtered);
            allList.updateUI();
        } else {
            // An empty or blank filter restores the full list.
            allList.setListData(allIndicators);
            allList.updateUI();
        }
    }

    /**
     * Adds the chart's current indicators to addedIndicators, so they are released in destroy
     * unless Apply clears the list.
     */
    private void collectManagerIndicators() {
        for (int g = 0; g < chart.groupCount(); ++g) {
            String groupName = chart.groupName(g);
            int indicatorCount = chart.groupIndicatorCount(groupName);
            for (int i = 0; i < indicatorCount; ++i) {
                AbstractIndicator indicator = chart.indicatorAt(groupName, i);
                addedIndicators.addElement(indicator);
            }
        }
    }

    /**
     * Name labels get a fixed size so descriptions line up: a 'W' 10 pixels wide gives 10*8+30 =
     * 110 wide, and a font 12 high gives max(12+6, 20) = 20 high.
     */
    final void formatRow(JPanel row, JLabel nameLabel,
            JLabel descLabel, AbstractIndicator indicator) {
        nameLabel.setText(indicator.getTypeName());
        nameLabel.setFont(boldFont);
        int width = fontMetrics.charWidth('W') * 8 + 30;
        int rowHeight = Math.max(fontMetrics.getHeight() + 6, 20);
        Dimension size = new Dimension(width, rowHeight);
        nameLabel.setMinimumSize(size);
        nameLabel.setMaximumSize(size);
        nameLabel.setPreferredSize(size);
        descLabel.setIcon(IconLoader.loadIcon(">"));
        descLabel.setText(indicator.getDescription());
        descLabel.setFont(valueFont);
        row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
        row.add(Box.createHorizontalStrut(5));
        row.add(nameLabel);
        row.add(Box.createHorizontalStrut(10));
        row.add(descLabel);
    }

    final void setRowSelected(JPanel row, JLabel nameLabel,
            JLabel descLabel, AbstractIndicator indicator, boolean selected) {
        // Colours are always taken from the VOLUME list, so rows in every list, including allList,
        // share one look.
        JList list = (JList) groupLists.get(IndicatorGroup.VOLUME);
        if (selected) {
            row.setBackground(list.getSelectionBackground());
            nameLabel.setForeground(list.getSelectionForeground());
            descLabel.setForeground(list.getSelectionForeground());
        } else {
            row.setBackground(list.getBackground());
            nameLabel.setForeground(list.getForeground());
            descLabel.setForeground(list.getForeground());
        }
    }

    /**
     * Indicators are gathered into a separate vector first, so removing them from the chart does
     * not shift the index-based walk over the groups.
     */
    final void clearManagerIndicators() {
        Vector indicators = new Vector();
        for (int g = 0; g < chart.groupCount(); ++g) {
            String groupName = chart.groupName(g);
            int indicatorCount = chart.groupIndicatorCount(groupName);
            for (int i = 0; i < indicatorCount; ++i) {
                AbstractIndicator indicator = chart.indicatorAt(groupName, i);
                indicators.addElement(indicator);
            }
        }
        for (int i = 0; i < indicators.size(); ++i) {
            AbstractIndicator indicator = (AbstractIndicator) indicators.elementAt(i);
            chart.removeIndicator(indicator);
        }
        indicators.clear();
    }

    private void startTemplateLoad(String templateId) {
        // The template is read and applied later, on the event thread.
        loadTask = () -> applyTemplate(findTemplate(templateId));
        SwingUtils.invokeLater(loadTask);
    }

    /**
     * Works in two passes over the "default" template. The first returns after clearing the chart
     * when printing is disabled, and returns when no default exists; otherwise it applies the
     * default through applyTemplate. An error there is reported and the second pass still runs.
     */
    public void loadTemplate() {
        try {
            if (!ChartOptions.isPrintEnabled()) {
                clearManagerIndicators();
                indicatorPanel.refreshList();
                return;
            }
            XmlNode templateNode = findTemplate("default");
            if (templateNode != null) {
                applyTemplate(templateNode);
            } else {
                return;
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "load template");
        }
        // The second pass finds the default entry in the index again and rebuilds the chart's
        // indicators, but unlike applyTemplate it adds nothing to addedIndicators.
        try {
            if (!ChartOptions.isPrintEnabled()) {
                clearManagerIndicators();
                indicatorPanel.refreshList();
                return;
            }
            String defaultFileName = null;
            ServerAPI server = ServerAPI.getInstance();
            XmlNode templateIndex = server.getCachedSetting("templates.xml");
            if (templateIndex != null) {
                Vector children = templateIndex.getChildren();
                for (int i = 0; i < children.size(); ++i) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    String nodeId = child.getAttribute("id");
                    // Only the first index entry with id "default" is used.
                    if (nodeId != null && "default".equals(nodeId)) {
                        defaultFileName = child.getAttribute("fileName");
                        break;
                    }
                }
            }
            if (defaultFileName == null) {
                return;
            }
            XmlNode templateNode = server.getCachedSetting(defaultFileName);
            if (templateNode != null) {
                IndicatorRegistry registry = IndicatorRegistry.getInstance();
                clearManagerIndicators();
                Hashtable labelMap = new Hashtable();
                Vector createdIndicators = new Vector();
                Vector topChildren = templateNode.getChildren();
                for (int t = 0; t < topChildren.size(); ++t) {
                    XmlNode section = (XmlNode) topChildren.elementAt(t);
                    if (section.getCode().equals("indicators")) {
                        Vector indicatorNodes = section.getChildren();
                        for (int i = 0; i < indicatorNodes.size(); ++i) {
                            XmlNode indNode = (XmlNode) indicatorNodes.elementAt(i);
                            String indId = DoubleStrings.unescapePseudoAscii(indNode.getAttribute("id"));
                            AbstractIndicator indicator = registry.createIndicator(indId, indicatorType);
                            if (indicator == null) {
                                continue;
                            }
                            indicator.fromXml(indNode);
                            indicator.setColorScheme(context);
                            createdIndicators.addElement(indicator);
                            String savedLabel = DoubleStrings.unescapePseudoAscii(indNode.getAttribute("unique"));
                            if (savedLabel == null) {
                                savedLabel = indicator.getLabel();
                            }
                            // register under the saved label, the generated one is restored afterwards
                            labelMap.put(indicator, indicator.getLabel());
                            indicator.setLabel(savedLabel);
                            chart.addIndicator(indicator);
                        }
                    } else if (section.getAttribute("id").equals("manager")) {
                        chart.fromSettings(section);
                    }
                }
                // Restores each indicator's generated label once all of them are on the chart.
                for (int i = 0; i < createdIndicators.size(); ++i) {
                    AbstractIndicator indicator = (AbstractIndicator) createdIndicators.elementAt(i);
                    indicator.setLabel((String) labelMap.get(indicator));
                }
                labelMap.clear();
                createdIndicators.clear();
            }
            indicatorPanel.refreshList();
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "load template");
        }
    }

    /**
     * Synchronized with destroy(). The null chart check guards against a late task reaching a
     * dialog whose chart is already null.
     */
    final synchronized void saveTemplate(String templateName) {
        // Nothing is written when the print option is off.
        if (!ChartOptions.isPrintEnabled()) {
            return;
        }
        if (chart == null) {
            return;
        }
        try {
            XmlNode templateNode = new XmlNode("template");
            templateNode.setAttribute("id", templateName);
            XmlNode indicatorSection = new XmlNode("indicators");
            for (int g = 0; g < chart.groupCount(); ++g) {
                String groupName = chart.groupName(g);
                int count = chart.groupIndicatorCount(groupName);
                for (int i = 0; i < count; ++i) {
                    AbstractIndicator indicator = chart.indicatorAt(groupName, i);
                    // The saved label travels in the "unique" attribute, which applyTemplate and
                    // loadTemplate read back when rebuilding.
                    XmlNode indNode = indicator.toXml();
                    indNode.setAttribute("unique", DoubleStrings.escapePseudoAscii(indicator.getLabel()));
                    indicatorSection.addChild(indNode);
                }
            }
            templateNode.addChild(indicatorSection);
            XmlNode managerNode = chart.toSettings();
            managerNode.setAttribute("id", "manager");
            templateNode.addChild(managerNode);
            String fileName = null;
            // Every file name in the index is collected so that a new template never reuses one.
            Vector usedFiles = new Vector();
            boolean fileExists = false;
            ServerAPI server = ServerAPI.getInstance();
            XmlNode templateIndex = server.getCachedSetting("templates.xml");
            if (templateIndex != null) {
                Vector children = templateIndex.getChildren();
                for (int i = 0; i < children.size(); ++i) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    String nodeId = child.getAttribute("id");
                    String childFileName = child.getAttribute("fileName");
                    usedFiles.addElement(childFileName);
                    // There is no break, so if several entries share the id, the file of the last
                    // one is reused.
                    if (nodeId != null && nodeId.equals(templateName)) {
                        fileExists = true;
                        fileName = childFileName;
                    }
                }
            }
            // A new template gets the first unused numbered name: with template_0.xml and
            // template_1.xml taken, idx 0 and 1 are skipped and template_2.xml is chosen.
            if (fileName == null) {
                int idx = 0;
                do {
                    fileName = "template_" + String.valueOf(idx) + ".xml";
                    idx++;
                } while (usedFiles.indexOf(fileName) >= 0);
            }
            // The template file is always written; the index is written only when a new entry was
            // added, so overwriting an existing template leaves the index unchanged.
            server.writeSettings(fileName, true, templateNode);
            if (!fileExists) {
                // With no cached index yet, a fresh "templates" root is created and becomes the
                // first index.
                if (templateIndex == null) {
                    templateIndex = new XmlNode("templates");
                }
                XmlNode newEntry = new XmlNode("template");
                newEntry.setAttribute("fileName", fileName);
                newEntry.setAttribute("id", templateName);
                templateIndex.addChild(newEntry);
                server.writeSettings("templates.xml", true, templateIndex);
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "save template");
        }
    }

    /**
     * Only the index entry is removed and "templates.xml" rewritten; the entry's template file is
     * not touched here.
     */
    final void deleteTemplate(String templateName) {
        try {
            ServerAPI server = ServerAPI.getInstance();
            XmlNode templateIndex = server.getCachedSetting("templates.xml");
            if (templateIndex != null) {
                XmlNode toDelete = null;
                Vector children = templateIndex.getChildren();
                for (int i = 0; i < children.size(); ++i) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    String nodeId = child.getAttribute("id");
                    // Entries with id "default" are skipped, so the default template cannot be
                    // deleted this way; only the first other entry with a matching id is removed.
                    if (nodeId == null || nodeId.equals("default")
                            || !nodeId.equals(templateName)) {
                        continue;
                    }
                    toDelete = child;
                    break;
                }
                if (toDelete != null) {
                    templateIndex.removeChild(toDelete);
                    server.writeSettings("templates.xml", true, templateIndex);
                }
            }
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "delete template");
        }
    }

    public boolean isApplied() {
        return applied;
    }

    /**
     * Returns null when printing is disabled, when there is no index or no matching entry, or on
     * any error, so callers only need a null check.
     */
    private XmlNode findTemplate(String templateId) {
        try {
            if (!ChartOptions.isPrintEnabled()) {
                return null;
            }
            String fileName = null;
            ServerAPI server = ServerAPI.getInstance();
            XmlNode templateIndex = server.getCachedSetting("templates.xml");
            if (templateIndex != null) {
                Vector children = templateIndex.getChildren();
                for (int i = 0; i < children.size(); ++i) {
                    XmlNode child = (XmlNode) children.elementAt(i);
                    String nodeId = child.getAttribute("id");
                    // templateId is assumed non-null, since equals is called on it; the first
                    // matching entry wins.
                    if (nodeId != null && templateId.equals(nodeId)) {
                        fileName = child.getAttribute("fileName");
                        break;
                    }
                }
            }
            if (fileName == null) {
                return null;
            }
            return server.getCachedSetting(fileName);
        } catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "load template");
            return null;
        }
    }

    /**
     * Runs from the queued load task, possibly after destroy, so a null chart ends it at once.
     */
    private synchronized void applyTemplate(XmlNode templateNode) {
        if (chart == null) {
            return;
        }
        // With printing disabled or no template found, the chart is left as it is and only the
        // editor list is refreshed.
        if (ChartOptions.isPrintEnabled() && templateNode != null) {
            IndicatorRegistry registry = IndicatorRegistry.getInstance();
            // The chart's current indicators are removed before the template's are added, so a
            // load replaces them instead of adding to them.
            clearManagerIndicators();
            Hashtable labelMap = new Hashtable();
            Vector createdIndicators = new Vector();
            Vector topChildren = templateNode.getChildren();
            for (int t = 0; t < topChildren.size(); ++t) {
                XmlNode section = (XmlNode) topChildren.elementAt(t);
                if (section.getCode().equals("indicators")) {
                    Vector indicatorNodes = section.getChildren();
                    for (int i = 0; i < indicatorNodes.size(); ++i) {
                        XmlNode indNode = (XmlNode) indicatorNodes.elementAt(i);
                        String indId = DoubleStrings.unescapePseudoAscii(indNode.getAttribute("id"));
                        // Indicators whose id the registry cannot create with the dialog's type
                        // flags are skipped, and the rest of the template still loads.
                        AbstractIndicator indicator = registry.createIndicator(indId, indicatorType);
                        if (indicator == null) {
                            continue;
                        }
                        indicator.fromXml(indNode);
                        indicator.setColorScheme(context);
                        createdIndicators.addElement(indicator);
                        String savedLabel = DoubleStrings.unescapePseudoAscii(indNode.getAttribute("unique"));
                        // Without a saved label the current label is used, so the later restore
                        // changes nothing for that indicator.
                        if (savedLabel == null) {
                            savedLabel = indicator.getLabel();
                        }
                        // register under the saved label, the generated one is restored afterwards
                        labelMap.put(indicator, indicator.getLabel());
                        indicator.setLabel(savedLabel);
                        chart.addIndicator(indicator);
                    }
                } else if (section.getAttribute("id").equals("manager")) {
                    chart.fromSettings(section);
                }
            }
            for (int i = 0; i < createdIndicators.size(); ++i) {
                AbstractIndicator indicator = (AbstractIndicator) createdIndicators.elementAt(i);
                indicator.setLabel((String) labelMap.get(indicator));
            }
            labelMap.clear();
            createdIndicators.clear();
            indicatorPanel.refreshList();
            // The rebuilt indicators join addedIndicators, so Cancel after a Load or Reset
            // releases them in destroy.
            collectManagerIndicators();
        } else {
            indicatorPanel.refreshList();
        }
    }

    private void applyToAll() {
        // Runs an ApplyToAllTask for this dialog; this method does not change any charts directly.
        new ApplyToAllTask(this).execute();
    }

    /**
     * The XML of the indicators on the dialog's chart, in group order, as saveTemplate writes
     * them; null once destroyed.
     */
    final synchronized Vector indicatorNodes() {
        if (chart == null) {
            return null;
        }
        Vector nodes = new Vector();
        for (int g = 0; g < chart.groupCount(); ++g) {
            String groupName = chart.groupName(g);
            int count = chart.groupIndicatorCount(groupName);
            for (int i = 0; i < count; ++i) {
                nodes.addElement(chart.indicatorAt(groupName, i).toXml());
            }
        }
        return nodes;
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();
        // The size is adjusted just before the popup is shown, after the base class has prepared
        // it.
        fitToScreen();
    }
}
