/*
 * Runs the indicator builder workspace. On the left are custom and sample indicators with their
 * components and properties; on the right are custom, sample and built-in functions; in the centre
 * is a tab pane of formula editors above a message list. Toolbar and menu commands arrive as
 * action ids in handleAction, which edits the shared IndicatorBuilderManager data, reloads the
 * sorted lists and opens or selects editor tabs. Editor tabs are found by tab title plus editor
 * mode, so the add and indexOf helpers must agree on both. Layout, open editors and colour
 * settings go to and from XmlNode through buildSettings and loadSettings.
 */
package CVS.indicator.builder;

import CVS.CVSApplication;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CollapsiblePanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ProgressBanner;
import CVS.ComponentsV2.ToolsBar;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.chart.IndicatorFactory;
import CVS.chart.SeriesDescriptor2;
import CVS.chart.ChartFrame;
import CVS.chart.candle.ChartConditionFactory;
import CVS.chart.candle.IndicatorStyle;
import CVS.chart.candle.IndicatorStyle2;
import CVS.indicator.builder2.IndicatorBuilderDialog;
import CVS.indicator.builder2.Parameter;
import CVS.formula.validation.Diagnostic;
import CVS.formula.validation.IssueDetail;
import CVS.formula.validation.ScopeKind;
import CVS.formula.validation.Severity;
import CVS.chart.indicatorbuilder.FunctionWizard;
import CVS.chart.indicatorbuilder.IndicatorWizard;
import CVS.i18n.Messages;
import CVS.quotes.ServiceLocator;
import CVS.util.ColorUtil;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.util.SwingUtils;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.WorkspaceFrame;
import CVS.properties.PropertyContainer;
import CVS.xml.XmlNode;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Serves as the ChartView that the host calls for commands, settings, font changes and chart
 * updates. One instance owns every list, toolbar, popup and editor created in buildUi, and
 * releases them in destroy.
 */
class IndicatorBuilderPanel
extends ComponentPanel
implements ChartView {

    /**
     * Folder read by addBuiltInFunctionEditor. It is the working folder string followed directly
     * by settings/indicator_builder/built_in/ with the platform separator, so a function named X
     * is read from X.tex inside it. It is computed once, when the class loads.
     */
    private static final String BUILT_IN_DIR = CVSApplication.getWorkingFolder() + "settings" + File.separator + "indicator_builder" + File.separator + "built_in" + File.separator;
    /**
     * Base tab colours: blue for indicator editors, green for function editors and gray for
     * built-in function viewers. Each tab gets the colour darkened twice and lightened twice as
     * its colour pair.
     */
    private static final Color BLUE_COLOR = new Color(78, 108, 164);
    private static final Color GREEN_COLOR = new Color(0, 187, 47);
    private static final Color GRAY_COLOR = new Color(187, 187, 187);
    /**
     * Centre tab pane holding IndicatorEditor instances. Tab titles act as editor keys for the
     * indexOf helpers, for closeEditorById and for the saved activeEditor attribute.
     */
    CloseAndMaxTabbedPane editorTabs;
    /**
     * The indicator, component, property and function lists are single-selection JLists that share
     * selectionListener. Indicator and function entries also share indicatorCellRenderer, so one
     * applyFont call restyles all of them.
     */
    JList indicatorList;
    private IconToolBar indicatorToolbar;
    JList sampleIndicatorList;
    private IconToolBar sampleToolbar;
    JList componentList;
    private IconToolBar componentToolbar;
    JList propertyList;
    private IconToolBar propertyToolbar;
    JList customFunctionList;
    private IconToolBar functionToolbar;
    JList defaultFunctionList;
    private IconToolBar defaultFunctionToolbar;
    private JList builtInFunctionList;
    private IconToolBar builtInFunctionToolbar;
    /**
     * Both renderers get the editor font in updateComponentFonts, so list rows change size
     * together with the lists themselves.
     */
    private ListEntryRenderer indicatorCellRenderer;
    private ComponentListRenderer componentCellRenderer;
    /**
     * The component and property panels start hidden in buildUi. Their borders are kept in fields
     * so that updateComponentFonts can change the title fonts later.
     */
    ComponentPanel componentPanel;
    ComponentPanel propertyPanel;
    MessageListPanel messagePane;
    TitledBorder componentBorder;
    TitledBorder propertyBorder;
    private TitledBorder messageBorder;
    private Font editorFont;
    private EditorColorSettings settings;
    /**
     * Assistant hint popups for indicators and functions. refreshEditors switches them on or off
     * from the Show Indicator Assistant and Show Function Assistant settings.
     */
    IndicatorPopups indicatorPopupMenu;
    FunctionPopups functionPopupMenu;
    CollapsiblePanel leftExpandablePanel;
    CollapsiblePanel rightExpandablePanel;
    private JSplitPane splitPane;
    private CloseAndMaxTabbedPane indicatorTabs;
    private CloseAndMaxTabbedPane functionTabs;
    /**
     * Container that supplies the shared button listener, the toolbar model that holds Build All,
     * and the frame key used in the Preferences title.
     */
    private IndicatorBuilderPane host;
    /**
     * Listener objects are kept in fields so that destroy can remove the same instances that were
     * added.
     */
    private RemoveTabListener editorTabsListener;
	private LoadOnAncestorListener ancestorListener;
	private MessageSelectionListener selectionListener;
	private PropertyChangeListenerAdapter settingsListener;
	private FormulaRebuildListener editorPaneListener;
	private MessageTransferHandler transferHandler;
    /**
     * Drag handles on each side of the editor area. Their positions shift the side panel widths in
     * updateExpandablePanelWidths and are saved as leftSplitterOffset and rightSplitterOffset.
     */
    ResizeHandle leftSplitter;
    ResizeHandle rightSplitter;
    /**
     * Model behind messagePane. It is released in destroy before the editors are destroyed.
     */
    private MessageActionDispatcher messageModel;

    /**
     * Collaborators are created before buildUi because it wires them into the lists and tabs.
     * Fonts are applied only after buildUi, since applyFontFromSettings touches every list,
     * toolbar and border that buildUi creates.
     */
    public IndicatorBuilderPanel(IndicatorBuilderPane hostContainer) {
        host = hostContainer;
        settings = new EditorColorSettings();
        editorTabsListener = new RemoveTabListener(this);
        ancestorListener = new LoadOnAncestorListener(this);
        selectionListener = new MessageSelectionListener(this);
        settingsListener = new PropertyChangeListenerAdapter(this);
        indicatorPopupMenu = new IndicatorPopups();
        functionPopupMenu = new FunctionPopups();
        editorPaneListener = new FormulaRebuildListener(this);
        indicatorCellRenderer = new ListEntryRenderer();
        componentCellRenderer = new ComponentListRenderer();
        // Both resize handles get the same size of 7.
        int splitterSize = 7;
        leftSplitter = new ResizeHandle(this, splitterSize);
        rightSplitter = new ResizeHandle(this, splitterSize);
        messageModel = new MessageActionDispatcher(this);
        // Each popup gets a TicketPanel built from the matching assistant property in the colour
        // settings.
        indicatorPopupMenu.addListener(new TicketPanel(this, settings.getSettings().getProperty("Show Indicator Assistant")));
        functionPopupMenu.addListener(new TicketPanel(this, settings.getSettings().getProperty("Show Function Assistant")));
        buildUi();
        // Passing true lets this first font pass also place the message divider.
        // updateDividerLocation skips that step while the panel height is still 0.
        applyFontFromSettings(true);
        editorTabs.addAncestorListener(ancestorListener);
        settings.getSettings().addChangeListener(settingsListener);
        // Sets the first enabled states. When no editor is found, the editable flag is false, so
        // every button that depends on an editor starts disabled.
        updateButtonStates();
        refreshEditors();
        // Build All comes from the host's default toolbar group and serves as the anchor for both
        // rebuild hints below.
        java.awt.Component buildAllItem = getHostContainer().getButton("default", "Build All");
        // Hints anchor to a toolbar's first button, the editor tabs, Build All or the indicator
        // list. The last argument is passed through as given.
        indicatorPopupMenu.showPopup("id_popup_click_here_to_create_new_indicator", indicatorToolbar.getComponent(0), 1);
        indicatorPopupMenu.showPopup("id_popup_create_component", componentToolbar.getComponent(0), 1);
        indicatorPopupMenu.showPopup("id_popup_write_new_component_formula", editorTabs, 1);
        indicatorPopupMenu.showPopup("id_popup_rebuild_custom_indicator", buildAllItem, 3);
        indicatorPopupMenu.showPopup("id_popup_drag_drop_indicator_on_chart", indicatorList, 4);
        functionPopupMenu.addFunctionTo("id_popup_click_here_to_create_new_function", functionToolbar.getComponent(0), 1);
        functionPopupMenu.addFunctionTo("id_popup_write_new_function_formula", editorTabs, 1);
        functionPopupMenu.addFunctionTo("id_popup_rebuild_custom_function", buildAllItem, 1);
    }

    /**
     * The isReleased guard makes a second call return at once. Listeners are detached first, then
     * editors, toolbars, popups and splitters are released, and super.destroy runs last.
     */
    @Override
	public void destroy() {
        if (isReleased()) {
            return;
        }
        settings.getSettings().removeChangeListener(settingsListener);
        indicatorList.removeListSelectionListener(selectionListener);
        sampleIndicatorList.removeListSelectionListener(selectionListener);
        componentList.removeListSelectionListener(selectionListener);
        propertyList.removeListSelectionListener(selectionListener);
        customFunctionList.removeListSelectionListener(selectionListener);
        builtInFunctionList.removeListSelectionListener(selectionListener);
        editorTabs.removeAncestorListener(ancestorListener);
        editorTabs.removeDoubleClickListener(editorTabsListener);
        messageModel.release();
        // Each editor is destroyed where it sits; tabs are not removed here.
        for (int i = 0; i < editorTabs.getTabCount(); ++i) {
            editorAt(i).destroy();
        }
        indicatorToolbar.destroy();
        sampleToolbar.destroy();
        componentToolbar.destroy();
        propertyToolbar.destroy();
        indicatorPopupMenu.release();
        functionPopupMenu.release();
        leftSplitter.destroy();
        rightSplitter.destroy();
        super.destroy();
    }

    /**
     * Builds the whole component tree in one pass. The left column holds a banner, the indicator
     * tabs and the component and property panels; the right column holds a banner and the function
     * tabs; the centre holds the editor and message split with a resize handle on each side. Every
     * toolbar reports to the host's button listener, and the button ids below come back to
     * handleAction as action ids.
     */
    private void buildUi() {
        indicatorToolbar = new IconToolBar();
        indicatorToolbar.addListener(host.getButtonListener());
        indicatorToolbar.addButton("id_new_indicator", IconLoader.loadIcon("plus_small"), Messages.getMessage("IndicatorBuilder", "id_new_indicator"));
        indicatorToolbar.addButton("id_edit_indicator", IconLoader.loadIcon("ib edit"), Messages.getMessage("IndicatorBuilder", "id_edit_indicator"));
        indicatorToolbar.addButton("id_delete_indicator", IconLoader.loadIcon("minus_small"), Messages.getMessage("IndicatorBuilder", "id_delete_indicator"));
        indicatorList = new JList();
        indicatorList.setCellRenderer(indicatorCellRenderer);
        indicatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        indicatorList.addListSelectionListener(selectionListener);
        indicatorList.addMouseListener(new EditIndicatorClickListener(this));
        // Indicator rows can be dragged, and drops land on a row through MessageTransferHandler.
        indicatorList.setDragEnabled(true);
        indicatorList.setDropMode(DropMode.ON);
        transferHandler = new MessageTransferHandler(this);
        indicatorList.setTransferHandler(transferHandler);
        // The list is filled from the manager straight away, sorted by name.
        this.loadIndicators(indicatorList, IndicatorBuilderManager.getInstance().getIndicators());
        JScrollPane listPane = new JScrollPane(indicatorList);
        ComponentPanel customIndicatorsPanel = new ComponentPanel();
        customIndicatorsPanel.setLayout(new BorderLayout());
        customIndicatorsPanel.add(indicatorToolbar, "North");
        customIndicatorsPanel.add(listPane, "Center");
        customIndicatorsPanel.setBorder(BorderFactory.createTitledBorder(""));
        this.sampleToolbar = new IconToolBar();
        this.sampleToolbar.addListener(this.host.getButtonListener());
        this.sampleToolbar.addButton("id_clone_indicator", IconLoader.loadIcon("Copy to clipboard"), Messages.getMessage("IndicatorBuilder", "id_clone_indicator"));
        this.sampleIndicatorList = new JList();
        this.sampleIndicatorList.setCellRenderer(this.indicatorCellRenderer);
        this.sampleIndicatorList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.sampleIndicatorList.addListSelectionListener(this.selectionListener);
        this.sampleIndicatorList.addMouseListener(new SamplesIndicatorMouseListener(this));
        this.sampleIndicatorList.setDragEnabled(true);
        this.sampleIndicatorList.setDropMode(DropMode.ON);
        this.transferHandler = new MessageTransferHandler(this);
        this.sampleIndicatorList.setTransferHandler(this.transferHandler);
        this.loadIndicators(this.sampleIndicatorList, IndicatorBuilderManager.getInstance().getSampleIndicators());
        JScrollPane sampleListPane = new JScrollPane(this.sampleIndicatorList);
        ComponentPanel samplesPanel = new ComponentPanel();
        samplesPanel.setLayout(new BorderLayout());
        samplesPanel.add(this.sampleToolbar, "North");
        samplesPanel.add(sampleListPane, "Center");
        samplesPanel.setBorder(BorderFactory.createTitledBorder(""));
        // Tab index 0 is Custom and 1 is Samples. The clone action selects index 0 so that the new
        // copy is visible.
        indicatorTabs = new CloseAndMaxTabbedPane(false, 1);
        indicatorTabs.addTab(Messages.getMessage("IndicatorBuilder", "id_custom"), customIndicatorsPanel);
        indicatorTabs.addTab(Messages.getMessage("IndicatorBuilder", "id_samples"), samplesPanel);
        indicatorTabs.setScrollButtonsVisible(false);
        // Six new-component buttons, one per chart style. In handleAction a single branch maps
        // each id to an IndicatorStyle2.
        componentToolbar = new IconToolBar();
        componentToolbar.addListener(host.getButtonListener());
        componentToolbar.addButton("id_new_line_component", IconLoader.loadIcon("ib line component"), Messages.getMessage("IndicatorBuilder", "id_new_line_component"));
        componentToolbar.addButton("id_new_stick_component", IconLoader.loadIcon("ib stick component"), Messages.getMessage("IndicatorBuilder", "id_new_stick_component"));
        componentToolbar.addButton("id_new_point_component", IconLoader.loadIcon("ib point component"), Messages.getMessage("IndicatorBuilder", "id_new_point_component"));
        componentToolbar.addButton("id_new_candles_component", IconLoader.loadIcon("ib candles component"), Messages.getMessage("IndicatorBuilder", "id_new_candles_component"));
        componentToolbar.addButton("id_new_color_chart_component", IconLoader.loadIcon("ib chart dataview component"), Messages.getMessage("IndicatorBuilder", "id_new_color_chart_component"));
        componentToolbar.addButton("id_new_trade_signal_component", IconLoader.loadIcon("oe legend small"), Messages.getMessage("IndicatorBuilder", "id_new_trade_signal_component"));
        componentToolbar.addButton("id_edit_component", IconLoader.loadIcon("ib edit"), Messages.getMessage("IndicatorBuilder", "id_edit_component"));
        componentToolbar.addButton("id_delete_component", IconLoader.loadIcon("minus_small"), Messages.getMessage("IndicatorBuilder", "id_delete_component"));
        componentList = new JList();
        componentList.setCellRenderer(componentCellRenderer);
        componentList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        componentList.addListSelectionListener(selectionListener);
        componentList.addMouseListener(new EditComponentClickListener(this));
        JScrollPane componentLiPane = new JScrollPane(componentList);
        componentPanel = new ComponentPanel();
        componentPanel.setLayout(new BorderLayout());
        componentPanel.add(componentToolbar, "North");
        componentPanel.add(componentLiPane, "Center");
        this.componentBorder = BorderFactory.createTitledBorder(Messages.getMessage("Charts", "Indicator Components"));
        componentPanel.setBorder(this.componentBorder);
        // The panel stays hidden until the component list has something to show.
        componentPanel.setVisible(false);
        propertyToolbar = new IconToolBar();
        propertyToolbar.addListener(host.getButtonListener());
        propertyToolbar.addButton("id_new_property", IconLoader.loadIcon("plus_small"), Messages.getMessage("IndicatorBuilder", "id_new_property"));
        propertyToolbar.addButton("id_edit_property", IconLoader.loadIcon("ib edit"), Messages.getMessage("IndicatorBuilder", "id_edit_property"));
        propertyToolbar.addButton("id_delete_property", IconLoader.loadIcon("minus_small"), Messages.getMessage("IndicatorBuilder", "id_delete_property"));
        propertyList = new JList();
        propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        propertyList.addListSelectionListener(selectionListener);
        propertyList.addMouseListener(new EditPropertyClickListener(this));
        JScrollPane propertySlPane = new JScrollPane(propertyList);
        propertyPanel = new ComponentPanel();
        propertyPanel.setLayout(new BorderLayout());
        propertyPanel.add(propertyToolbar, "North");
        propertyPanel.add(propertySlPane, "Center");
        this.propertyBorder = new TitledBorder(Messages.getMessage("MenuItems", "Indicator Properties"));
        propertyPanel.setBorder(this.propertyBorder);
        propertyPanel.setVisible(false);
        ComponentPanel leftPanel = new ComponentPanel();
        // The left column stacks top to bottom in the order the pieces are added below.
        leftPanel.setLayout(new BoxLayout(leftPanel, BoxLayout.Y_AXIS));
        leftPanel.add(new ProgressBanner(Messages.getMessage("IndicatorBuilder", "id_indicators"), 22, 0.8));
        leftPanel.add(this.indicatorTabs);
        leftPanel.add(this.componentPanel);
        leftPanel.add(this.propertyPanel);
        this.functionToolbar = new IconToolBar();
        this.functionToolbar.addListener(this.host.getButtonListener());
        this.functionToolbar.addButton("id_new_function", IconLoader.loadIcon("plus_small"), Messages.getMessage("IndicatorBuilder", "id_new_function"));
        this.functionToolbar.addButton("id_edit_function", IconLoader.loadIcon("ib edit"), Messages.getMessage("IndicatorBuilder", "id_edit_function"));
        this.functionToolbar.addButton("id_delete_function", IconLoader.loadIcon("minus_small"), Messages.getMessage("IndicatorBuilder", "id_delete_function"));
        this.functionToolbar.addButton("id_insert_function", IconLoader.loadIcon("<<"), Messages.getMessage("IndicatorBuilder", "id_insert_function"));
        this.customFunctionList = new JList();
        this.customFunctionList.setCellRenderer(this.indicatorCellRenderer);
        this.customFunctionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.customFunctionList.addListSelectionListener(this.selectionListener);
        this.customFunctionList.addMouseListener(new EditFunctionClickListener(this));
        loadFunctions(this.customFunctionList, IndicatorBuilderManager.getInstance().getFunctions());
        JScrollPane customFunctionSlPane = new JScrollPane(this.customFunctionList);
        ComponentPanel customFunctionPanel = new ComponentPanel();
        customFunctionPanel.setLayout(new BoxLayout(customFunctionPanel, BoxLayout.Y_AXIS));
        customFunctionPanel.add(this.functionToolbar);
        customFunctionPanel.add(customFunctionSlPane);
        customFunctionPanel.setBorder(BorderFactory.createTitledBorder(""));
        this.defaultFunctionToolbar = new IconToolBar();
        this.defaultFunctionToolbar.addListener(this.host.getButtonListener());
        this.defaultFunctionToolbar.addButton("id_clone_function", IconLoader.loadIcon("Copy to clipboard"), Messages.getMessage("IndicatorBuilder", "id_clone_function"));
        this.defaultFunctionToolbar.addButton("id_insert_default_function", IconLoader.loadIcon("<<"), Messages.getMessage("IndicatorBuilder", "id_insert_default_function"));
        this.defaultFunctionList = new JList();
        this.defaultFunctionList.setCellRenderer(this.indicatorCellRenderer);
        this.defaultFunctionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.defaultFunctionList.addListSelectionListener(this.selectionListener);
        this.defaultFunctionList.addMouseListener(new SampleFunctionMouseListener(this));
        loadFunctions(this.defaultFunctionList, IndicatorBuilderManager.getInstance().getSampleFunctions());
        JScrollPane defaultFunctionSlPane = new JScrollPane(this.defaultFunctionList);
        ComponentPanel defaultFunctionPanel = new ComponentPanel();
        defaultFunctionPanel.setLayout(new BoxLayout(defaultFunctionPanel, BoxLayout.Y_AXIS));
        defaultFunctionPanel.add(this.defaultFunctionToolbar);
        defaultFunctionPanel.add(defaultFunctionSlPane);
        defaultFunctionPanel.setBorder(BorderFactory.createTitledBorder(""));
        this.builtInFunctionToolbar = new IconToolBar();
        this.builtInFunctionToolbar.addListener(this.host.getButtonListener());
        this.builtInFunctionToolbar.addButton("id_view_built_in_function", IconLoader.loadIcon("ib view function"), Messages.getMessage("IndicatorBuilder", "id_view_built_in_function"));
        this.builtInFunctionToolbar.addButton("id_insert_built_in_function", IconLoader.loadIcon("<<"), Messages.getMessage("IndicatorBuilder", "id_insert_built_in_function"));
        this.builtInFunctionList = new JList();
        this.builtInFunctionList.setCellRenderer(this.indicatorCellRenderer);
        this.builtInFunctionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.builtInFunctionList.addListSelectionListener(this.selectionListener);
        this.builtInFunctionList.addMouseListener(new ViewBuiltInFunctionClickListener(this));
        loadBuiltInFunctions(this.builtInFunctionList);
        JScrollPane builtInFunctionSlPane = new JScrollPane(this.builtInFunctionList);
        ComponentPanel builtInFunctionPanel = new ComponentPanel();
        builtInFunctionPanel.setLayout(new BoxLayout(builtInFunctionPanel, BoxLayout.Y_AXIS));
        builtInFunctionPanel.add(this.builtInFunctionToolbar);
        builtInFunctionPanel.add(builtInFunctionSlPane);
        builtInFunctionPanel.setBorder(BorderFactory.createTitledBorder(""));
        // Tab index 0 is Custom, 1 is Samples and 2 is Built-in. Cloning a function selects index
        // 0.
        this.functionTabs = new CloseAndMaxTabbedPane(false, 1);
        this.functionTabs.addTab(Messages.getMessage("IndicatorBuilder", "id_custom"), customFunctionPanel);
        this.functionTabs.addTab(Messages.getMessage("IndicatorBuilder", "id_samples"), defaultFunctionPanel);
        this.functionTabs.addTab(Messages.getMessage("IndicatorBuilder", "id_built_in"), builtInFunctionPanel);
        this.functionTabs.setScrollButtonsVisible(false);
        ComponentPanel rightPanel = new ComponentPanel();
        rightPanel.setLayout(new BoxLayout(rightPanel, BoxLayout.Y_AXIS));
        rightPanel.add(new ProgressBanner(Messages.getMessage("IndicatorBuilder", "id_functions"), 22, 0.8));
        rightPanel.add(this.functionTabs);
        // Side columns can collapse. The tooltip reads as the hide text while expanded and as the
        // section title while collapsed. The byte arguments are passed through as given.
        this.leftExpandablePanel = new CollapsiblePanel(leftPanel, (byte)3);
        this.leftExpandablePanel.setExpanded(true);
        this.leftExpandablePanel.setExpandedTooltip(Messages.getMessage("IndicatorBuilder", "id_hide"));
        this.leftExpandablePanel.setCollapsedTooltip(Messages.getMessage("IndicatorBuilder", "id_indicators"));
        this.leftExpandablePanel.addActionListener(new ToggleFunctionPanelListener(this));
        this.rightExpandablePanel = new CollapsiblePanel(rightPanel, (byte)2);
        this.rightExpandablePanel.setExpanded(true);
        this.rightExpandablePanel.setExpandedTooltip(Messages.getMessage("IndicatorBuilder", "id_hide"));
        this.rightExpandablePanel.setCollapsedTooltip(Messages.getMessage("IndicatorBuilder", "id_functions"));
        this.rightExpandablePanel.addActionListener(new ToggleBuiltInPanelListener(this));
        // Editor tabs sit along the top with the tab layout control hidden. Double-click and close
        // each use their own RemoveTabListener.
        this.editorTabs = new CloseAndMaxTabbedPane(true, 1);
        this.editorTabs.setTabPlacement(1);
        this.editorTabs.setTabLayoutVisible(false);
        this.editorTabs.addDoubleClickListener(this.editorTabsListener);
        this.editorTabs.addCloseListener(new RemoveTabListener(this));
        // The component and property lists, shown for an indicator's editor, follow the selected tab.
        this.editorTabs.addChangeListener(e -> { this.updateComponentLater(null); this.updatePropertyLater(null); });
        this.messagePane = new MessageListPanel(this.messageModel);
        this.messageBorder = new TitledBorder(Messages.getMessage("Charts", "Messages"));
        this.messagePane.setBorder(this.messageBorder);
        ComponentPanel editorPanel = new ComponentPanel();
        editorPanel.setLayout(new BorderLayout());
        // Editors sit above messages. The divider is set by updateDividerLocation and onResize and
        // is saved as divider.
        this.splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, this.editorTabs, this.messagePane);
        editorPanel.add((Component)this.splitPane, "Center");
        editorPanel.add((Component)this.leftSplitter, "West");
        editorPanel.add((Component)this.rightSplitter, "East");
        // Side columns go West and East and the editor area fills the Center, so resizing the
        // frame gives all extra space to the editors.
        this.setLayout(new BorderLayout());
        this.add((Component)this.leftExpandablePanel, "West");
        this.add((Component)this.rightExpandablePanel, "East");
        this.add((Component)editorPanel, "Center");
    }

    /**
     * Copies the manager's view into a Vector, sorts it with NameComparator and replaces the list
     * data, so an empty view clears the list. Every element must be an Indicator or the cast
     * throws. Replacing the data drops the selection, which is why callers reselect the new item
     * afterwards.
     */
    final void loadIndicators(JList list, ObjectListView descriptors) {
        Vector<Indicator> tmpList = new Vector<Indicator>(descriptors.size());
        for (int i = 0; i < descriptors.size(); ++i) {
            tmpList.addElement((Indicator)descriptors.get(i));
        }
        Sorter.sort(tmpList, new NameComparator());
        list.setListData(tmpList);
        // updateUI makes the list re-create its UI delegate for the new data.
        list.updateUI();
    }

    /**
     * Same steps as loadIndicators, for IndicatorFormula entries. Every element of the view must
     * be an IndicatorFormula.
     */
    final void loadFunctions(JList list, ObjectListView descriptors) {
        Vector<IndicatorFormula> tmpList = new Vector<IndicatorFormula>(descriptors.size());
        for (int i = 0; i < descriptors.size(); ++i) {
            tmpList.addElement((IndicatorFormula)descriptors.get(i));
        }
        Sorter.sort(tmpList, new NameComparator());
        list.setListData(tmpList);
        list.updateUI();
    }

    /**
     * Turns each name from IndicatorFactory into its descriptor with findIndicator, then sorts by
     * name.
     */
    private void loadBuiltInFunctions(JList list) {
        Vector<SeriesDescriptor2> tmpList = new Vector<SeriesDescriptor2>();
        for (String name : (Iterable<String>) IndicatorFactory.getIndicatorNames()) {
            tmpList.addElement(IndicatorFactory.findIndicator(name));
        }
        Sorter.sort(tmpList, new NameComparator());
        list.setListData(tmpList);
        list.updateUI();
    }

    /**
     * Adds Build, Preferences and Help items to the editor's action menu when the editor has a
     * formula or an indicator; otherwise only the font and the listener are set. With no action
     * menu the method does nothing.
     */
    private void setupEditorPane(IndicatorEditor editorPane) {
        ActionPopupMenu bar = editorPane.getActions();
        if (bar == null) {
            return;
        }
        IndicatorFormula formula = editorPane.getSource();
        Indicator indicator = editorPane.getIndicator();
        if (formula != null || indicator != null) {
            // A formula uses its display text and an indicator its name. A formula Avg yields the
            // build message text followed by a space and "Avg" in quotes.
            String label = formula != null ? formula.getDisplayText() : indicator.getName();
            bar.addSeparator();
            bar.addItem("id_build", Messages.getMessage("IndicatorBuilder", "id_build") + " \"" + label + "\"", IconLoader.loadIcon("Rebuild Small"));
            bar.addSeparator();
            bar.addItem("Preferences", IconLoader.loadIcon("Preferences"));
            bar.addItem("Help", IconLoader.loadIcon("Help"));
            // Build is disabled in modes 3, 4 and 5, which are the modes set by the built-in,
            // default indicator and default function add methods.
            if (editorPane.getMode() == 3 || editorPane.getMode() == 5 || editorPane.getMode() == 4) {
                bar.setItemEnabled("id_build", false);
            }
        }
        // ForwardActionListener sends the chosen menu items back into the panel's action handling.
        bar.setItemFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        bar.addListener(new ForwardActionListener(this));
    }

    /**
     * Does nothing if an editor for this indicator is already open. Otherwise the new tab goes at
     * the end, so callers select getTabCount() - 1. The stored editor font is applied before the
     * tab is added.
     */
    private void addIndicatorEditor(Indicator indicator) {
        if (this.indexOfIndicatorEditor(indicator) >= 0) {
            return;
        }
        IndicatorEditor editor = new IndicatorEditor(indicator);
        if (this.editorFont != null) {
            editor.setEditorFont(this.editorFont);
        }
        this.setupEditorPane(editor);
        this.editorTabs.addTab(indicator.getName(), null, editor);
        // Indicator tabs use the blue pair.
        this.editorTabs.setTabColors(this.editorTabs.getTabCount() - 1, ColorUtil.darken(ColorUtil.darken(BLUE_COLOR)), ColorUtil.lighten(ColorUtil.lighten(BLUE_COLOR)));
        this.refreshEditors();
        // An indicator with no components gets a warning, and editing is disabled until the first
        // component is added.
        if (indicator.getComponents().size() == 0) {
            this.reportComponentWarning(editor);
        }
        // The rebuild listener is attached only after the tab exists and the warning check has
        // run.
        editor.setListener(this.editorPaneListener);
    }

    /**
     * setCustom(true) runs before the duplicate check, so the flag is set even when the tab is
     * already open. Unlike addIndicatorEditor, this path applies no stored editor font and sets no
     * listener.
     */
    private void addIndicatorEditorDefault(Indicator indicator) {
        indicator.setCustom(true);
        if (this.indexOfIndicatorEditor(indicator) >= 0) {
            return;
        }
        IndicatorEditor editor = new IndicatorEditor(indicator);
        // Mode 4, which indexOfIndicatorEditor treats as an indicator editor and buildSettings
        // saves as type indicator.
        editor.setMode((byte)4);
        this.setupEditorPane(editor);
        this.editorTabs.addTab(indicator.getName(), null, editor);
        this.editorTabs.setTabColors(this.editorTabs.getTabCount() - 1, ColorUtil.darken(ColorUtil.darken(BLUE_COLOR)), ColorUtil.lighten(ColorUtil.lighten(BLUE_COLOR)));
        this.refreshEditors();
        if (indicator.getComponents().size() == 0) {
            this.reportComponentWarning(editor);
        }
    }

    /**
     * Opens a green function tab titled with the formula's display text, unless
     * indexOfFunctionEditor already finds one.
     */
    private void addFunctionEditor(IndicatorFormula formula) {
        if (this.indexOfFunctionEditor(formula) >= 0) {
            return;
        }
        IndicatorEditor editor = new IndicatorEditor(formula);
        this.setupEditorPane(editor);
        this.editorTabs.addTab(formula.getDisplayText(), null, editor);
        this.editorTabs.setTabColors(this.editorTabs.getTabCount() - 1, ColorUtil.darken(ColorUtil.darken(GREEN_COLOR)), ColorUtil.lighten(ColorUtil.lighten(GREEN_COLOR)));
        this.refreshEditors();
        editor.setListener(this.editorPaneListener);
    }

    /**
     * setVisible(true) runs before the duplicate check, so it applies even when the tab is already
     * open.
     */
    private void addFunctionEditorDefault(IndicatorFormula formula) {
        formula.setVisible(true);
        if (this.indexOfFunctionEditor(formula) >= 0) {
            return;
        }
        IndicatorEditor editor = new IndicatorEditor(formula);
        // Mode 5, which indexOfFunctionEditor treats as a function editor and buildSettings saves
        // as type function.
        editor.setMode((byte)5);
        this.setupEditorPane(editor);
        this.editorTabs.addTab(formula.getDisplayText(), null, editor);
        this.editorTabs.setTabColors(this.editorTabs.getTabCount() - 1, ColorUtil.darken(ColorUtil.darken(GREEN_COLOR)), ColorUtil.lighten(ColorUtil.lighten(GREEN_COLOR)));
        this.refreshEditors();
    }

    /**
     * Opens a gray read-only viewer for a built-in function, unless a tab with the same title and
     * a function mode is already open.
     */
    private void addBuiltInFunctionEditor(SeriesDescriptor2 indicator) {
        if (this.indexOfBuiltInFunctionEditor(indicator) >= 0) {
            return;
        }
        IndicatorEditor editor = new IndicatorEditor(indicator);
        String sName = indicator.getName();
        // A function named X is read from BUILT_IN_DIR + "X.tex". When the reader returns null,
        // the editor keeps the text it built from the descriptor.
        String text = TextFileReader.readTextFile(BUILT_IN_DIR + sName + ".tex");
        if (text != null) {
            editor.setText(text);
        }
        // Mode 3, which disables Build in setupEditorPane and which buildSettings saves as
        // builtInFunction.
        editor.setMode((byte)3);
        this.setupEditorPane(editor);
        this.editorTabs.addTab(indicator.getName(), null, editor);
        this.editorTabs.setTabColors(this.editorTabs.getTabCount() - 1, ColorUtil.darken(ColorUtil.darken(GRAY_COLOR)), ColorUtil.lighten(ColorUtil.lighten(GRAY_COLOR)));
        this.refreshEditors();
    }

    /**
     * Linear scan that needs both the tab title to equal the indicator name and the mode to be 1
     * or 4. A mode 2 tab titled like the indicator is skipped. Returns -1 when there is no match.
     */
    final int indexOfIndicatorEditor(Indicator indicator) {
        for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
            if (!indicator.getName().equals(this.editorTabs.getTabTitle(i)) || this.editorAt(i).getMode() != 1 && this.editorAt(i).getMode() != 4) continue;
            return i;
        }
        return -1;
    }

    /**
     * Matches tabs in mode 2, 3 or 5 whose title equals the formula's display text. Returns -1
     * when there is no match.
     */
    final int indexOfFunctionEditor(IndicatorFormula expression) {
        for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
            byte mode = this.editorAt(i).getMode();
            if ((mode != 2 && mode != 3 && mode != 5 || !expression.getDisplayText().equals(this.editorTabs.getTabTitle(i)))) continue;
            return i;
        }
        return -1;
    }

    /**
     * Uses the same mode set as indexOfFunctionEditor, so a custom or sample function tab with the
     * descriptor's name also counts as a match.
     */
    private int indexOfBuiltInFunctionEditor(SeriesDescriptor2 descriptor) {
        for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
            byte mode = this.editorAt(i).getMode();
            if ((mode != 2 && mode != 3 && mode != 5 || !descriptor.getName().equals(this.editorTabs.getTabTitle(i)))) continue;
            return i;
        }
        return -1;
    }

    /**
     * Catching Throwable turns an index out of range, or a tab component that is not an
     * IndicatorEditor, into null. Callers must check for null before using the result.
     */
    final IndicatorEditor editorAt(int index) {
        try {
            return (IndicatorEditor)this.editorTabs.getTabComponent(index);
        }
        catch (Throwable editorAt_1) {
            return null;
        }
    }

    /**
     * Runs the rebuild task later on the event thread. Build All and Build instead queue the same
     * task type on the IB context.
     */
    final void rebuildAllIndicators() {
        SwingUtils.invokeLater(new RebuildCustomPopupTask(this));
    }

    /**
     * JList returns null when nothing is selected, so callers check for null before editing or
     * deleting.
     */
    final FieldLabels getSelectedComponent() {
        return (FieldLabels)this.componentList.getSelectedValue();
    }

    final Parameter getSelectedProperty() {
        return (Parameter)this.propertyList.getSelectedValue();
    }

    /**
     * The update is deferred with invokeLater so it runs after the current event. A null argument
     * means no component is chosen, as after a tab change or a deletion.
     */
    private void updateComponentLater(FieldLabels component) {
        SwingUtils.invokeLater(new ComponentSelectionTask(this, component));
    }

    private void updatePropertyLater(Parameter property) {
        SwingUtils.invokeLater(new PropertySelectionTask(this, property));
    }

    /**
     * Pushes the current colour settings to every open editor, skipping null entries, then turns
     * the assistant popups on or off from the settings.
     */
    final void refreshEditors() {
        for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
            IndicatorEditor editor = this.editorAt(i);
            if (editor == null) continue;
            editor.setOptions(this.settings);
        }
        this.indicatorPopupMenu.setActive(this.settings.getBoolean("Show Indicator Assistant"));
        this.functionPopupMenu.setActive(this.settings.getBoolean("Show Function Assistant"));
    }

    private int getDividerPosition() {
        return this.splitPane.getDividerLocation();
    }

    /**
     * revalidate makes the new divider location take effect in the layout.
     */
    private void setDividerPosition(int pos) {
        this.splitPane.setDividerLocation(pos);
        this.splitPane.revalidate();
    }

    /**
     * Selects the first tab whose title equals editorID; no tab is removed. A null id, or one that
     * matches no tab, leaves the selection unchanged.
     */
    private void closeEditorById(String editorID) {
        if (editorID == null) {
            return;
        }
        for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
            if (!editorID.equals(this.editorTabs.getTabTitle(i))) continue;
            this.editorTabs.setSelectedIndex(i);
            break;
        }
    }

    /**
     * Runs only while editing is disabled, which happens when the indicator had no components. It
     * re-enables editing and replaces all messages with one INFO entry naming the component's
     * VALUE label.
     */
    private void reportComponentAdded(IndicatorEditor editorPane, FieldLabels component) {
        if (editorPane.isEditingEnabled()) {
            return;
        }
        editorPane.enableEditing();
        Indicator indicator = editorPane.getIndicator();
        IssueDetail issue = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel());
        HashMap<String, String> f1 = new HashMap<String, String>();
        f1.put("compID", component.getLabel(ComponentField.VALUE));
        Diagnostic diagnostic = new Diagnostic(Severity.INFO, issue, Messages.getMessage("IndicatorBuilder", "id_component_added", f1));
        this.messagePane.clearMessages();
        this.messagePane.addMessage(diagnostic);
    }

    /**
     * The reverse of reportComponentAdded. While editing is enabled, it disables editing and
     * replaces all messages with one WARNING asking for a component.
     */
    private void reportComponentWarning(IndicatorEditor editorPane) {
        if (!editorPane.isEditingEnabled()) {
            return;
        }
        editorPane.disableEditing();
        Indicator indicator = editorPane.getIndicator();
        IssueDetail issue = new IssueDetail(ScopeKind.INDICATOR, indicator.getName(), indicator.getLabel());
        Diagnostic diagnostic = new Diagnostic(Severity.WARNING, issue, Messages.getMessage("IndicatorBuilder", "id_warning_add_component"));
        this.messagePane.clearMessages();
        this.messagePane.addMessage(diagnostic);
    }

    final ToolsBar getHostContainer() {
        return host.getToolBarModel();
    }

    /**
     * Shows a modal warning popup over this panel with the given text.
     */
    private void showError(String message) {
        new MessageWindow(message, MessageWindow.warningLevel).showPopupTitled(this, Messages.getMessage("General", "Warning"), true);
    }

    /**
     * Saves the editor before removing its tab, then destroys it. The index must name an
     * IndicatorEditor tab, because a null from editorAt would fail on save.
     */
    final void closeEditorAt(int index) {
        IndicatorEditor editor = this.editorAt(index);
        editor.save();
        this.editorTabs.removeTabAt(index);
        editor.destroy();
    }

    /**
     * The flag named readOnly is true when the selected editor's isEditable returns true. It
     * enables the component, property and insert controls that write into that editor. Any
     * exception is reported instead of thrown.
     */
    final void updateButtonStates() {
        try {
            IndicatorEditor editorPane = this.editorAt(this.editorTabs.getSelectedIndex());
            boolean readOnly = editorPane != null ? editorPane.isEditable() : false;
            this.indicatorToolbar.setButtonEnabled("id_new_indicator", true);
            // Edit needs exactly one selected row and delete needs at least one. Because the lists
            // allow single selection only, both amount to one selected row.
            this.indicatorToolbar.setButtonEnabled("id_edit_indicator", this.indicatorList.getSelectedValuesList().size() == 1);
            this.indicatorToolbar.setButtonEnabled("id_delete_indicator", this.indicatorList.getSelectedValuesList().size() > 0);
            this.sampleToolbar.setButtonEnabled("id_clone_indicator", this.sampleIndicatorList.getSelectedValuesList().size() == 1);
            // With no editable editor selected, the component and property lists are disabled
            // along with their buttons.
            this.componentList.setEnabled(readOnly);
            this.componentToolbar.setButtonEnabled("id_new_candles_component", readOnly);
            this.componentToolbar.setButtonEnabled("id_new_color_chart_component", readOnly);
            this.componentToolbar.setButtonEnabled("id_new_trade_signal_component", readOnly);
            this.componentToolbar.setButtonEnabled("id_new_line_component", readOnly);
            this.componentToolbar.setButtonEnabled("id_new_point_component", readOnly);
            this.componentToolbar.setButtonEnabled("id_new_stick_component", readOnly);
            this.componentToolbar.setButtonEnabled("id_edit_component", this.componentList.getSelectedValuesList().size() == 1 && readOnly);
            this.componentToolbar.setButtonEnabled("id_delete_component", this.componentList.getSelectedValuesList().size() > 0 && readOnly);
            this.propertyList.setEnabled(readOnly);
            this.propertyToolbar.setButtonEnabled("id_new_property", readOnly);
            this.propertyToolbar.setButtonEnabled("id_edit_property", this.propertyList.getSelectedValuesList().size() == 1 && readOnly);
            this.propertyToolbar.setButtonEnabled("id_delete_property", this.propertyList.getSelectedValuesList().size() > 0 && readOnly);
            this.functionToolbar.setButtonEnabled("id_new_function", true);
            this.functionToolbar.setButtonEnabled("id_edit_function", this.customFunctionList.getSelectedValuesList().size() == 1);
            this.functionToolbar.setButtonEnabled("id_delete_function", this.customFunctionList.getSelectedValuesList().size() > 0);
            // Insert buttons also need the editable flag, because they add text to the selected
            // editor.
            this.functionToolbar.setButtonEnabled("id_insert_function", this.customFunctionList.getSelectedValuesList().size() == 1 && readOnly);
            this.defaultFunctionToolbar.setButtonEnabled("id_clone_function", this.defaultFunctionList.getSelectedValuesList().size() == 1);
            this.defaultFunctionToolbar.setButtonEnabled("id_insert_default_function", this.defaultFunctionList.getSelectedValuesList().size() == 1 && readOnly);
            this.builtInFunctionToolbar.setButtonEnabled("id_view_built_in_function", this.builtInFunctionList.getSelectedValuesList().size() == 1);
            this.builtInFunctionToolbar.setButtonEnabled("id_insert_built_in_function", this.builtInFunctionList.getSelectedValuesList().size() == 1 && readOnly);
        }
        catch (Throwable throwable) {
            ErrorReporter.report(throwable, this.getClass());
        }
    }

    @Override
	public XmlNode toXmlSettings() {
        // Saves the panel's current colour settings along with the layout.
        return this.buildSettings(this.settings);
    }

    /**
     * Produces a settings node with an editors child (one editor node per tab, holding id and
     * type), a Properties child from the colours, and attributes for panel state and split
     * positions. For example, a selected indicator tab X in mode 1 gives activeEditor="X" and an
     * editor node with id X and type indicator.
     */
    private XmlNode buildSettings(EditorColorSettings colors) {
        XmlNode settingsNode;
        XmlNode root = new XmlNode("editors");
        int selectedIndex = this.editorTabs.getSelectedIndex();
        for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
            // The selected index is -1 when no tab is selected, and then no activeEditor attribute
            // is written.
            if (i == selectedIndex) {
                root.setAttribute("activeEditor", this.editorTabs.getTabTitle(i));
            }
            IndicatorEditor editor = this.editorAt(i);
            settingsNode = new XmlNode("editor");
            settingsNode.setAttribute("id", this.editorTabs.getTabTitle(i));
            // Modes 2 and 5 both save as function and modes 1 and 4 as indicator, so loadSettings
            // tries both the custom and the default lookups for those types.
            if (editor.getMode() == 3) {
                settingsNode.setAttribute("type", "builtInFunction");
            } else if (editor.getMode() == 2) {
                settingsNode.setAttribute("type", "function");
            } else if (editor.getMode() == 1) {
                settingsNode.setAttribute("type", "indicator");
            } else if (editor.getMode() == 5) {
                settingsNode.setAttribute("type", "function");
            } else if (editor.getMode() == 4) {
                settingsNode.setAttribute("type", "indicator");
            } else {
                settingsNode.setAttribute("type", "unknown");
            }
            root.addChild(settingsNode);
        }
        settingsNode = new XmlNode("settings");
        settingsNode.addChild(root);
        settingsNode.addChild(colors.createSettingsNode("Properties"));
        // Booleans and ints are stored as strings, and loadSettings parses them back.
        settingsNode.setAttribute("expandedLeft", String.valueOf(this.leftExpandablePanel.isExpanded()));
        settingsNode.setAttribute("expandedRight", String.valueOf(this.rightExpandablePanel.isExpanded()));
        settingsNode.setAttribute("divider", String.valueOf(this.getDividerPosition()));
        settingsNode.setAttribute("leftSplitterOffset", String.valueOf(this.leftSplitter.getPosition()));
        settingsNode.setAttribute("rightSplitterOffset", String.valueOf(this.rightSplitter.getPosition()));
        return settingsNode;
    }

    /**
     * On the event thread the work is handed to a RefreshIndicatorTask on the default context and
     * the method returns. Off that thread it builds the settings and sends them as
     * IndicatorBuilder_default.xml, and a failure is reported rather than thrown.
     */
    final void saveDefaultSettings(EditorColorSettings colors) {
        if (SwingUtils.isOnEventThread()) {
            ContextRegistry.getOrCreateInstance().getDefaultContext().enqueue(new RefreshIndicatorTask(this, colors));
            return;
        }
        ServiceLocator api = ServiceLocator.getInstance();
        XmlNode settingsNode = this.buildSettings(colors);
        try {
            if (settingsNode != null) {
                api.sendCachedRequest("IndicatorBuilder_default.xml", settingsNode);
            }
        }
        catch (Throwable saveDefaultSettings_1) {
            ErrorReporter.report(saveDefaultSettings_1, this.getClass(), "Save default settings in XML");
        }
    }

    /**
     * A null root changes nothing. Otherwise the saved editor list fully replaces the open tabs,
     * colour settings and fonts are reapplied without moving the divider, and panel state and
     * split positions are restored.
     */
    @Override
	public void loadSettings(XmlNode root) {
        if (root == null) {
            return;
        }
        // Tabs are removed from index 0 until none remain, so the restored list starts empty.
        while (this.editorTabs.getTabCount() > 0) {
            this.editorTabs.removeTabAt(0);
        }
        IndicatorBuilderManager cache = IndicatorBuilderManager.getInstance();
        XmlNode node = root.getChild("Properties");
        if (node != null) {
            // Properties load before the editors, so the editors added below pick up these
            // settings through refreshEditors.
            this.settings.loadSettings(node);
            this.applyFontFromSettings(false);
        }
        if ((node = root.getChild("editors")) != null) {
            Vector<XmlNode> children = node.getChildren();
            for (int i = 0; i < children.size(); ++i) {
                XmlNode xmlNode = children.elementAt(i);
                String editorID = xmlNode.getAttribute("id");
                String editorType = xmlNode.getAttribute("type");
                // Entries with no id or no type are skipped without a message.
                if (editorID == null || editorType == null) continue;
                if (editorType.equals("builtInFunction")) {
                    SeriesDescriptor2 indicatorDesc = IndicatorFactory.findIndicator(editorID);
                    if (indicatorDesc != null) {
                        this.addBuiltInFunctionEditor(indicatorDesc);
                    }
                } else if (editorType.equals("function")) {
                    // The saved id is looked up both as a custom function id and as a sample
                    // title. Each hit opens its own tab.
                    IndicatorFormula ind = cache.findFunction(editorID);
                    IndicatorFormula ind_def = cache.getFunctionByTitle(editorID);
                    if (ind != null) {
                        this.addFunctionEditor(ind);
                    }
                    if (ind_def != null) {
                        this.addFunctionEditorDefault(ind_def);
                    }
                } else if (editorType.equals("indicator")) {
                    // Indicators also get both lookups, by id for custom entries and by title for
                    // defaults.
                    Indicator indicatorDesc2 = cache.findIndicatorById(editorID);
                    Indicator ind_def2 = cache.findIndicatorByTitle(editorID);
                    if (indicatorDesc2 != null) {
                        this.addIndicatorEditor(indicatorDesc2);
                    }
                    if (ind_def2 != null) {
                        this.addIndicatorEditorDefault(ind_def2);
                    }
                }
            }
            // Reselects the tab that was active, matched by title.
            this.closeEditorById(node.getAttribute("activeEditor"));
        }
        // Both panels default to expanded. Boolean.valueOf gives true only for "true", ignoring
        // case, so any other saved text collapses the panel.
        boolean expandedLeft = true;
        boolean expandedRight = true;
        if (root.getAttribute("expandedLeft") != null) {
            expandedLeft = Boolean.valueOf(root.getAttribute("expandedLeft"));
        }
        if (root.getAttribute("expandedRight") != null) {
            expandedRight = Boolean.valueOf(root.getAttribute("expandedRight"));
        }
        this.leftExpandablePanel.setExpanded(expandedLeft);
        // Each splitter is shown only while its panel is expanded.
        this.leftSplitter.setVisible(expandedLeft);
        this.rightExpandablePanel.setExpanded(expandedRight);
        this.rightSplitter.setVisible(expandedRight);
        // Integer.parseInt throws NumberFormatException for a value that is not a number, and
        // nothing here catches it.
        if (root.getAttribute("divider") != null) {
            this.setDividerPosition(Integer.parseInt(root.getAttribute("divider")));
        }
        String leftOffset = root.getAttribute("leftSplitterOffset");
        if (leftOffset != null) {
            this.leftSplitter.setPosition(Integer.parseInt(leftOffset));
        }
        String rightOffset = root.getAttribute("rightSplitterOffset");
        if (rightOffset != null) {
            this.rightSplitter.setPosition(Integer.parseInt(rightOffset));
        }
        // Widths are recomputed after the splitter offsets are restored, because they include
        // those offsets.
        this.updateExpandablePanelWidths();
    }

    /**
     * Saves the content of every editor tab. Each tab must hold an IndicatorEditor, or the null
     * from editorAt fails.
     */
    @Override
	public void repaintEditors() {
        for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
            this.editorAt(i).save();
        }
    }

    /**
     * The message area gets a fixed 120 pixels at the bottom: a frame 700 pixels high puts the
     * divider at 580.
     */
    @Override
	public void onResize(WorkspaceFrame frame) {
        this.splitPane.setDividerLocation(frame.getSize().height - 120);
    }

    /**
     * Dispatches one action id to its branch. Returns true for every id it knows, including
     * branches that exit early, and false for anything else so the caller can handle it.
     */
    @Override
	public boolean handleAction(String action) {
        if (action.equals("id_new_indicator")) {
            // The dialog is modal, so isOk is read only after the user closes it.
            IndicatorDialog pop = new IndicatorDialog(this.indicatorPopupMenu);
            pop.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_new_indicator"), true);
            if (pop.isOk()) {
                // The new indicator gets its label, id and location from the dialog before being added.
                // The list is then reloaded and the new entry reselected, because reloading clears
                // the selection.
                Indicator indicator = new Indicator(pop.getIndicatorName());
                indicator.setLabel(pop.getIndicatorName());
                indicator.setName(pop.getId());
                indicator.setActive(pop.isChartSelected());
                IndicatorBuilderManager.getInstance().addIndicator(indicator);
                this.loadIndicators(this.indicatorList, IndicatorBuilderManager.getInstance().getIndicators());
                this.indicatorList.setSelectedValue(indicator, true);
                this.addIndicatorEditor(indicator);
                // The new tab was appended, so the last index selects it. The hint about creating
                // a component is then hidden.
                this.editorTabs.selectTab(this.editorTabs.getTabCount() - 1);
                this.indicatorPopupMenu.hidePopup("id_popup_create_component");
            }
        } else if (action.equals("id_edit_indicator")) {
            // Makes sure the indicator's editor is open and selected before the edit dialog
            // appears. The dialog runs through EditIndicatorTask after the current event, so the
            // tab switch happens first.
            Indicator oldIndicator = (Indicator)this.indicatorList.getSelectedValue();
            if (oldIndicator != null) {
                int editorIndex = this.indexOfIndicatorEditor(oldIndicator);
                if (editorIndex < 0) {
                    this.addIndicatorEditor(oldIndicator);
                    editorIndex = this.editorTabs.getTabCount() - 1;
                }
                this.editorTabs.selectTab(editorIndex);
                IndicatorDialog pop = new IndicatorDialog(this.indicatorPopupMenu, oldIndicator);
                SwingUtils.invokeLater(new EditIndicatorTask(this, pop, oldIndicator));
            } else {
                this.showError("You have to select an indicator.");
            }
        } else if (action.equals("id_delete_indicator")) {
            // After confirmation, the indicator is removed from the manager, the list is reloaded,
            // any open tab for it is removed by name and mode, and the hints are reset. Cancelling
            // destroys the dialog and still reports the action as handled.
            Indicator ind = (Indicator)this.indicatorList.getSelectedValue();
            if (ind != null) {
                HashMap<String, String> f1 = new HashMap<String, String>(1);
                f1.put("indicator", ind.getLabel());
                ConfirmationDialog pop = new ConfirmationDialog(Messages.getMessage("Indicators", "id_delete_indicator_param", f1), "Yes", "No", null, IconLoader.loadIcon("Close Modern Large"));
                pop.showPopupTitled(this, Messages.getMessage("General", "dialog_confirmation"), true);
                if (!pop.wasConfirmed()) {
                    pop.destroy();
                    return true;
                }
                IndicatorBuilderManager.getInstance().removeIndicator(ind);
                this.loadIndicators(this.indicatorList, IndicatorBuilderManager.getInstance().getIndicators());
                int test = this.indexOfIndicatorEditor(ind);
                if (test >= 0) {
                    this.editorTabs.removeTabAt(test);
                }
                this.indicatorPopupMenu.reset();
                pop.destroy();
            } else {
                this.showError("You have to select an indicator.");
            }
        } else if (action.equals("id_clone_indicator")) {
            // The copy is made by writing the sample to XML and parsing it back. It then gets the
            // new label and id from the dialog and is added to the custom list, with the Custom
            // tab selected.
            Indicator oldIndicator = (Indicator)this.sampleIndicatorList.getSelectedValue();
            if (oldIndicator != null) {
                IndicatorSettingsPanel pop = new IndicatorSettingsPanel(true);
                pop.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_clone_indicator"), true);
                if (pop.isAccepted()) {
                    XmlNode root = ComputationXml.writeIndicator(oldIndicator);
                    Indicator indicator = ComputationXml.parseIndicator(root);
                    indicator.setLabel(pop.getName());
                    indicator.setName(pop.getIdText());
                    this.indicatorTabs.setSelectedIndex(0);
                    IndicatorBuilderManager.getInstance().addIndicator(indicator);
                    this.loadIndicators(this.indicatorList, IndicatorBuilderManager.getInstance().getIndicators());
                    this.indicatorList.setSelectedValue(indicator, true);
                    this.addIndicatorEditor(indicator);
                    this.editorTabs.selectTab(this.editorTabs.getTabCount() - 1);
                }
            } else {
                this.showError("You have to select an indicator.");
            }
        } else if (action.equals("id_new_line_component") || action.equals("id_new_stick_component") || action.equals("id_new_point_component") || action.equals("id_new_candles_component") || action.equals("id_new_color_chart_component") || action.equals("id_new_trade_signal_component")) {
            // A new component needs a selected editor that holds an indicator; otherwise the
            // action ends quietly.
            IndicatorEditor editorPane = this.editorAt(this.editorTabs.getSelectedIndex());
            if (editorPane == null) {
                return true;
            }
            Indicator indicator = editorPane.getIndicator();
            if (indicator == null) {
                return true;
            }
            // LINE is the default, so id_new_line_component needs no branch of its own.
            IndicatorStyle2 style = IndicatorStyle2.LINE;
            if (action.equals("id_new_stick_component")) {
                style = IndicatorStyle2.STICK;
            } else if (action.equals("id_new_point_component")) {
                style = IndicatorStyle2.POINT;
            } else if (action.equals("id_new_candles_component")) {
                style = IndicatorStyle2.CANDLE;
            } else if (action.equals("id_new_color_chart_component")) {
                style = IndicatorStyle2.COLOR_CHART;
            } else if (action.equals("id_new_trade_signal_component")) {
                style = IndicatorStyle2.TRADE_SIGNAL;
            }
            // The renderer comes from ChartConditionFactory for the chosen style. The component is
            // created before the dialog but is added to the indicator only when the dialog returns
            // OK.
            IndicatorStyle condition = ChartConditionFactory.create(style);
            FieldLabels component = new FieldLabels();
            component.setRenderer(condition);
            IndicatorComponentDialog pop = new IndicatorComponentDialog(this.indicatorPopupMenu, indicator, condition);
            pop.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_new_component"), true);
            if (pop.isOk()) {
                // Candles store the component name as VALUE plus the four price field texts, and
                // pass those four to the editor as parameters.
                if (style == IndicatorStyle2.CANDLE) {
                    component.setLabel(ComponentField.VALUE, pop.getComponentName());
                    component.setTitle(pop.getComponentName());
                    component.setLabel(ComponentField.OPEN, pop.getFieldText(ComponentField.OPEN));
                    component.setLabel(ComponentField.CLOSE, pop.getFieldText(ComponentField.CLOSE));
                    component.setLabel(ComponentField.HIGH, pop.getFieldText(ComponentField.HIGH));
                    component.setLabel(ComponentField.LOW, pop.getFieldText(ComponentField.LOW));
                    component.getRenderer().loadFrom(pop.getSpec());
                    // If the selected editor had editing disabled because its indicator had no
                    // components, reportComponentAdded turns editing back on and posts an INFO
                    // message.
                    IndicatorEditor ie = (IndicatorEditor)this.editorTabs.getSelectedComponent();
                    if (!ie.isEditingEnabled()) {
                        this.reportComponentAdded(ie, component);
                    }
                    editorPane.setParameters(component.getLabel(ComponentField.OPEN), component.getLabel(ComponentField.CLOSE), component.getLabel(ComponentField.HIGH), component.getLabel(ComponentField.LOW));
                } else if (style == IndicatorStyle2.TRADE_SIGNAL) {
                    component.setLabel(ComponentField.VALUE, pop.getComponentName());
                    component.setTitle(pop.getComponentName());
                    component.setLabel(ComponentField.BUY, pop.getFieldText(ComponentField.BUY));
                    component.setLabel(ComponentField.SELL, pop.getFieldText(ComponentField.SELL));
                    component.getRenderer().loadFrom(pop.getSpec());
                    IndicatorEditor ie = (IndicatorEditor)this.editorTabs.getSelectedComponent();
                    if (!ie.isEditingEnabled()) {
                        this.reportComponentAdded(ie, component);
                    }
                    editorPane.setParameters(new String[]{component.getLabel(ComponentField.BUY), component.getLabel(ComponentField.SELL)});
                } else if (style == IndicatorStyle2.COLOR_CHART) {
                    component.setLabel(ComponentField.VALUE, pop.getValue());
                    component.setTitle(pop.getComponentName());
                    component.getRenderer().loadFrom(pop.getSpec());
                    IndicatorEditor ie = (IndicatorEditor)this.editorTabs.getSelectedComponent();
                    if (!ie.isEditingEnabled()) {
                        this.reportComponentAdded(ie, component);
                    }
                } else {
                    component.setLabel(ComponentField.VALUE, pop.getValue());
                    component.setTitle(pop.getComponentName());
                    component.getRenderer().loadFrom(pop.getSpec());
                    IndicatorEditor ie = (IndicatorEditor)this.editorTabs.getSelectedComponent();
                    if (!ie.isEditingEnabled()) {
                        this.reportComponentAdded(ie, component);
                    }
                    editorPane.setParameters(new String[]{component.getLabel(ComponentField.VALUE)});
                }
                // The component is added only after all of its fields are set. The list update is
                // deferred and the formula hint is hidden.
                indicator.addComponent(component);
                this.updateComponentLater(component);
                this.indicatorPopupMenu.hidePopup("id_popup_write_new_component_formula");
            }
            // The dialog is destroyed whether or not the user accepted it.
            pop.destroy();
        } else if (action.equals("id_edit_component")) {
            // In mode 4, having no selected component ends the action silently; in other modes an
            // error is shown.
            IndicatorEditor editorPane = this.editorAt(this.editorTabs.getSelectedIndex());
            if (editorPane == null) {
                return true;
            }
            Indicator indicator = editorPane.getIndicator();
            if (indicator == null) {
                return true;
            }
            FieldLabels component = this.getSelectedComponent();
            if (component == null && editorPane.getMode() == 4) {
                return true;
            }
            if (component == null && editorPane.getMode() != 4) {
                this.showError("You have to select a component.");
                return true;
            }
            IndicatorComponentDialog pop = new IndicatorComponentDialog(this.indicatorPopupMenu, indicator, component);
            pop.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_edit_component"), true);
            if (pop.isOk()) {
                // Which fields are rewritten depends on the stored renderer type. The spec is
                // reloaded for every type after the branch.
                if (component.getRenderer().getIndicator() == IndicatorStyle2.CANDLE) {
                    component.setLabel(ComponentField.VALUE, pop.getComponentName());
                    component.setTitle(pop.getComponentName());
                    component.setLabel(ComponentField.OPEN, pop.getFieldText(ComponentField.OPEN));
                    component.setLabel(ComponentField.CLOSE, pop.getFieldText(ComponentField.CLOSE));
                    component.setLabel(ComponentField.HIGH, pop.getFieldText(ComponentField.HIGH));
                    component.setLabel(ComponentField.LOW, pop.getFieldText(ComponentField.LOW));
                } else if (component.getRenderer().getIndicator() == IndicatorStyle2.TRADE_SIGNAL) {
                    component.setLabel(ComponentField.VALUE, pop.getComponentName());
                    component.setTitle(pop.getComponentName());
                    component.setLabel(ComponentField.BUY, pop.getFieldText(ComponentField.BUY));
                    component.setLabel(ComponentField.SELL, pop.getFieldText(ComponentField.SELL));
                } else {
                    component.setLabel(ComponentField.VALUE, pop.getValue());
                    component.setTitle(pop.getComponentName());
                }
                component.getRenderer().loadFrom(pop.getSpec());
                this.updateComponentLater(component);
            }
            pop.destroy();
        } else if (action.equals("id_delete_component")) {
            // Removing the last component triggers reportComponentWarning, which disables editing
            // again.
            IndicatorEditor editorPane = this.editorAt(this.editorTabs.getSelectedIndex());
            if (editorPane == null) {
                return true;
            }
            Indicator indicator = editorPane.getIndicator();
            if (indicator == null) {
                return true;
            }
            FieldLabels component = this.getSelectedComponent();
            if (component == null) {
                this.showError("You have to select a component.");
                return true;
            }
            HashMap<String, String> f1 = new HashMap<String, String>(1);
            f1.put("component", component.getTitle());
            ConfirmationDialog pop = new ConfirmationDialog(Messages.getMessage("Indicators", "id_delete_component_param", f1), "Yes", "No", null, IconLoader.loadIcon("Close Modern Large"));
            pop.showPopupTitled(this, Messages.getMessage("General", "dialog_confirmation"), true);
            if (!pop.wasConfirmed()) {
                pop.destroy();
                return true;
            }
            pop.destroy();
            indicator.removeComponent(component);
            this.updateComponentLater(null);
            if (indicator.getComponents().size() == 0) {
                this.reportComponentWarning(editorPane);
            }
        } else if (action.equals("id_new_property")) {
            // Adds a property built by the dialog. A null parameter ends the action without adding
            // anything.
            IndicatorEditor editorPane = this.editorAt(this.editorTabs.getSelectedIndex());
            if (editorPane == null) {
                return true;
            }
            Indicator indicator = editorPane.getIndicator();
            if (indicator == null) {
                return true;
            }
            IndicatorBuilderDialog pop = new IndicatorBuilderDialog(indicator);
            pop.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_new_property"), true);
            if (pop.isConfirmed()) {
                if (pop.buildParameter() == null) {
                    return true;
                }
                Parameter property = pop.buildParameter();
                indicator.addFunction(property);
                this.updateButtonStates();
                this.updatePropertyLater(property);
                // refreshItems updates the editor after the property set changes.
                editorPane.refreshItems();
            }
            pop.destroy();
        } else if (action.equals("id_edit_property")) {
            IndicatorEditor editorPane = this.editorAt(this.editorTabs.getSelectedIndex());
            if (editorPane == null) {
                return true;
            }
            Indicator indicator = editorPane.getIndicator();
            if (indicator == null) {
                return true;
            }
            // In mode 4, having no selected property ends the action silently; in other modes an
            // error is shown.
            Parameter oldProperty = this.getSelectedProperty();
            if (oldProperty == null && editorPane.getMode() == 4) {
                return true;
            }
            if (oldProperty == null && editorPane.getMode() != 4) {
                this.showError("You have to select a property.");
                return true;
            }
            IndicatorBuilderDialog pop = new IndicatorBuilderDialog(indicator, oldProperty);
            pop.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_edit_property"), true);
            if (pop.isConfirmed()) {
                if (pop.buildParameter() == null) {
                    return true;
                }
                Parameter property = pop.buildParameter();
                // copyFrom updates the existing Parameter in place, so the indicator keeps the
                // same object.
                oldProperty.copyFrom(property);
                this.updatePropertyLater(oldProperty);
            }
            pop.destroy();
        } else if (action.equals("id_delete_property")) {
            IndicatorEditor editorPane = this.editorAt(this.editorTabs.getSelectedIndex());
            if (editorPane == null) {
                return true;
            }
            Indicator indicator = editorPane.getIndicator();
            if (indicator == null) {
                return true;
            }
            // After confirmation, the property is removed from the indicator, the property list is
            // cleared of its selection and the editor is refreshed.
            Parameter property = this.getSelectedProperty();
            if (property == null) {
                this.showError("You have to select a property.");
                return true;
            }
            HashMap<String, String> f1 = new HashMap<String, String>(1);
            f1.put("property", property.getName());
            ConfirmationDialog pop = new ConfirmationDialog(Messages.getMessage("Indicators", "id_delete_property_param", f1), "Yes", "No", null, IconLoader.loadIcon("Close Modern Large"));
            pop.showPopupTitled(this, Messages.getMessage("General", "dialog_confirmation"), true);
            if (!pop.wasConfirmed()) {
                pop.destroy();
                return true;
            }
            pop.destroy();
            indicator.removeFunction(property);
            this.updatePropertyLater(null);
            editorPane.refreshItems();
        } else if (action.equals("id_new_function")) {
            // The dialog's id becomes the formula key and its function name becomes the label. The
            // formula joins the custom list and opens in a new green tab.
            FunctionNameDialog pop = new FunctionNameDialog(this.functionPopupMenu);
            pop.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_new_function"), true);
            if (pop.isConfirmed()) {
                IndicatorFormula formula = new IndicatorFormula(pop.getId());
                formula.setLabel(pop.getFunctionName());
                // The starter formula is "\[" + id + " = 0\]"; a function with id Avg starts as
                // "\[Avg = 0\]".
                if (pop.allowsNameEdit()) {
                    formula.setFormulaText("\\[" + pop.getId() + " = 0\\]");
                }
                IndicatorBuilderManager.getInstance().addFunction(formula);
                this.loadFunctions(this.customFunctionList, IndicatorBuilderManager.getInstance().getFunctions());
                // The selected editor is refreshed first, before the new function's tab is added.
                IndicatorEditor selectedEditor = this.editorAt(this.editorTabs.getSelectedIndex());
                if (selectedEditor != null) {
                    selectedEditor.refreshItems();
                }
                this.customFunctionList.setSelectedValue(formula, true);
                this.addFunctionEditor(formula);
                this.editorTabs.selectTab(this.editorTabs.getTabCount() - 1);
                this.functionPopupMenu.hideFunction("id_popup_write_new_function_formula");
            }
        } else if (action.equals("id_edit_function")) {
            // Opens or selects the function's tab, then shows the name dialog through
            // EditFunctionTask after the current event.
            IndicatorFormula formula = (IndicatorFormula)this.customFunctionList.getSelectedValue();
            if (formula != null) {
                int editorIndex = this.indexOfFunctionEditor(formula);
                if (editorIndex < 0) {
                    this.addFunctionEditor(formula);
                    editorIndex = this.editorTabs.getTabCount() - 1;
                }
                this.editorTabs.selectTab(editorIndex);
                FunctionNameDialog pop = new FunctionNameDialog(this.functionPopupMenu, formula);
                SwingUtils.invokeLater(new EditFunctionTask(this, pop, formula));
            } else {
                this.showError("You have to select a custom function.");
            }
        } else if (action.equals("id_delete_function")) {
            // After confirmation, the function is removed, the list is reloaded, any open tab for
            // it is removed, the hints are reset and the editor that remains selected is
            // refreshed. The confirmation text names the function by its tooltip.
            IndicatorFormula formula = (IndicatorFormula)this.customFunctionList.getSelectedValue();
            if (formula != null) {
                HashMap<String, String> f1 = new HashMap<String, String>(1);
                f1.put("function", formula.getTooltip());
                ConfirmationDialog pop = new ConfirmationDialog(Messages.getMessage("Indicators", "id_delete_function_param", f1), "Yes", "No", null, IconLoader.loadIcon("Close Modern Large"));
                pop.showPopupTitled(this, Messages.getMessage("General", "dialog_confirmation"), true);
                if (!pop.wasConfirmed()) {
                    pop.destroy();
                    return true;
                }
                IndicatorBuilderManager.getInstance().removeFunction(formula);
                this.loadFunctions(this.customFunctionList, IndicatorBuilderManager.getInstance().getFunctions());
                int test = this.indexOfFunctionEditor(formula);
                if (test >= 0) {
                    this.editorTabs.removeTabAt(test);
                }
                this.functionPopupMenu.reset();
                IndicatorEditor selectedEditor = this.editorAt(this.editorTabs.getSelectedIndex());
                if (selectedEditor != null) {
                    selectedEditor.refreshItems();
                }
                pop.destroy();
            } else {
                this.showError("You have to select a custom function.");
            }
        } else if (action.equals("id_insert_function")) {
            // Adds the selected custom function to the selected editor. With no editor tab
            // selected, the action ends quietly.
            IndicatorFormula formula = (IndicatorFormula)this.customFunctionList.getSelectedValue();
            if (formula == null) {
                this.showError("You have to select a custom function.");
                return true;
            }
            int ti = this.editorTabs.getSelectedIndex();
            if (ti < 0) {
                return true;
            }
            IndicatorEditor editor = this.editorAt(ti);
            editor.addFormula(formula);
        } else if (action.equals("id_clone_function")) {
            // A sample function is cloned by copying only its formula text into a new
            // IndicatorFormula with the id and label from the dialog. The Custom function tab is
            // then selected.
            IndicatorFormula formula = (IndicatorFormula)this.defaultFunctionList.getSelectedValue();
            if (formula != null) {
                IndicatorSettingsPanel clone = new IndicatorSettingsPanel(false);
                clone.showPopupTitled(this, Messages.getMessage("IndicatorBuilder", "id_clone_function"), true);
                if (clone.isAccepted()) {
                    IndicatorFormula formula2 = new IndicatorFormula(clone.getIdText());
                    formula2.setLabel(clone.getName());
                    formula2.setFormulaText(formula.getFormulaText());
                    this.functionTabs.setSelectedIndex(0);
                    IndicatorBuilderManager.getInstance().addFunction(formula2);
                    this.loadFunctions(this.customFunctionList, IndicatorBuilderManager.getInstance().getFunctions());
                    this.customFunctionList.setSelectedValue(formula2, true);
                    this.addFunctionEditor(formula2);
                    this.editorTabs.selectTab(this.editorTabs.getTabCount() - 1);
                }
            } else {
                this.showError("You have to select a custom function.");
            }
        } else if (action.equals("id_insert_default_function")) {
            // Same as id_insert_function, but takes the selected sample function.
            IndicatorFormula formula = (IndicatorFormula)this.defaultFunctionList.getSelectedValue();
            if (formula == null) {
                this.showError("You have to select a default function.");
                return true;
            }
            int ti = this.editorTabs.getSelectedIndex();
            if (ti < 0) {
                return true;
            }
            IndicatorEditor editor = this.editorAt(ti);
            editor.addFormula(formula);
        } else if (action.equals("id_view_built_in_function")) {
            // Opens the read-only viewer for the selected built-in function, or selects it if it
            // is already open.
            SeriesDescriptor2 indicator = (SeriesDescriptor2)this.builtInFunctionList.getSelectedValue();
            if (indicator != null) {
                int editorIndex = this.indexOfBuiltInFunctionEditor(indicator);
                if (editorIndex < 0) {
                    this.addBuiltInFunctionEditor(indicator);
                    editorIndex = this.editorTabs.getTabCount() - 1;
                }
                this.editorTabs.selectTab(editorIndex);
            } else {
                this.showError("You have to select a built-in function.");
            }
        } else if (action.equals("id_insert_built_in_function")) {
            // Adds the selected built-in descriptor to the selected editor.
            SeriesDescriptor2 indicator = (SeriesDescriptor2)this.builtInFunctionList.getSelectedValue();
            if (indicator == null) {
                this.showError("You have to select a built-in function.");
                return true;
            }
            int ti = this.editorTabs.getSelectedIndex();
            if (ti < 0) {
                return true;
            }
            IndicatorEditor editor = this.editorAt(ti);
            editor.addFormula(indicator);
        } else if (action.equals("Build All")) {
            for (int i = 0; i < this.editorTabs.getTabCount(); ++i) {
                this.editorAt(i).save();
            }
            this.messagePane.clearMessages();
            this.messagePane.addMessage(new Diagnostic(Severity.INFO, null, Messages.getMessage("Charts", "id_rebuilding")));
            RebuildCustomPopupTask task2 = new RebuildCustomPopupTask(this);
            ContextRegistry.getOrCreateInstance().getContext("IB").enqueue(task2);
        } else if (action.equals("id_build")) {
            this.editorAt(this.editorTabs.getSelectedIndex()).save();
            this.messagePane.clearMessages();
            this.messagePane.addMessage(new Diagnostic(Severity.INFO, null, Messages.getMessage("Charts", "id_rebuilding")));
            RebuildCustomPopupTask task = new RebuildCustomPopupTask(this);
            ContextRegistry.getOrCreateInstance().getContext("IB").enqueue(task);
        } else if (action.equals("Preferences")) {
            ColorSettingsPanel pop = new ColorSettingsPanel(this.settings);
            HashMap<String, String> f1 = new HashMap<String, String>(1);
            f1.put("frame", this.host.getFrameKey());
            pop.setTitle(Messages.getMessage("Properties", "id_frame_properties", f1));
            pop.showPopupOnTop(this, true);
            if (pop.isAccepted()) {
                this.settings.setSettings(pop.getSettings());
                this.applyFontFromSettings(true);
            }
            PropertyContainer saved = pop.getSavedSettings();
            if (saved != null) {
                EditorColorSettings cfg = new EditorColorSettings();
                cfg.setSettings(saved);
                this.saveDefaultSettings(cfg);
            }
        } else if (action.equals("id_new_indicator_wizard")) {
            // A finished wizard returns a complete indicator, which is added, listed, selected and
            // opened in a new tab.
            IndicatorWizard pop = new IndicatorWizard(this.settings);
            pop.showPopupOnTop(this, true);
            if (pop.isFinished()) {
                Indicator indicator = pop.getConfig();
                IndicatorBuilderManager.getInstance().addIndicator(indicator);
                this.loadIndicators(this.indicatorList, IndicatorBuilderManager.getInstance().getIndicators());
                this.indicatorList.setSelectedValue(indicator, true);
                this.addIndicatorEditor(indicator);
                this.editorTabs.selectTab(this.editorTabs.getTabCount() - 1);
            }
        } else if (action.equals("id_new_function_wizard")) {
            // A finished function wizard's formula is added, listed, selected and opened in a new
            // tab.
            FunctionWizard pop = new FunctionWizard(this.settings);
            pop.showPopupOnTop(this, true);
            if (pop.isFinished()) {
                IndicatorFormula formula = pop.getFunction();
                IndicatorBuilderManager.getInstance().addFunction(formula);
                this.loadFunctions(this.customFunctionList, IndicatorBuilderManager.getInstance().getFunctions());
                this.customFunctionList.setSelectedValue(formula, true);
                this.addFunctionEditor(formula);
                this.editorTabs.selectTab(this.editorTabs.getTabCount() - 1);
            }
        } else {
            return false;
        }
        return true;
    }

    @Override
	public JComponent asComponent() {
        return this;
    }

	/**
	 * Pushes the indicator to every open frame of type "Charts", "Spread Charts" or "P&F Charts".
	 * Each such frame is a ChartFrame, which gets the indicator as a CustomIndicator.
	 */
	public void updateCharts(Indicator indicator, String id) {
        // Each matching frame receives its own new CustomIndicator wrapping the same indicator.
        ObjectListView frames = CVSModulesFactory.getInstance().getWorkspaceInfo();
        for (int f = 0; f < frames.size(); ++f) {
            AbstractContentPane frame = (AbstractContentPane) frames.get(f);
            if (frame.getFrameType().equals("Charts") || frame.getFrameType().equals("Spread Charts") || frame.getFrameType().equals("P&F Charts")) {
                ((ChartFrame) frame).applyIndicator(new CustomIndicator(indicator), id);
            }
        }
    }

    /**
     * Parses an indicator from XML, renames its id when it is already taken, then adds it, reloads
     * and selects it in the list and opens it in a new tab. Any exception is reported rather than
     * thrown.
     */
    @Override
	public void loadIndicatorFromXml(XmlNode xmlRoot) {
        try {
            IndicatorBuilderManager cache = IndicatorBuilderManager.getInstance();
            Indicator indicator = ComputationXml.parseIndicator(xmlRoot);
            if (indicator != null) {
                IdentifierPanel idn = new IdentifierPanel();
                String id = indicator.getName();
                // Only a taken id is changed, and assureUniqueIndicatorId supplies the
                // replacement.
                if (idn.indicatorExists(id)) {
                    indicator.setName(idn.assureUniqueIndicatorId(id));
                }
                IndicatorBuilderManager.getInstance().addIndicator(indicator);
                this.loadIndicators(this.indicatorList, cache.getIndicators());
                this.indicatorList.setSelectedValue(indicator, true);
                this.addIndicatorEditor(indicator);
                this.editorTabs.selectTab(this.editorTabs.getTabCount() - 1);
            }
        }
        catch (Throwable loadIndFromXml) {
            ErrorReporter.report(loadIndFromXml, this.getClass(), "Load indicator from XML");
        }
    }

    /**
     * Opens, or reuses, the editor for a function or an indicator by id and selects its tab.
     * Returns that editor, or null when the scope is neither kind, the id is not found or an error
     * is reported.
     */
    @Override
	public IndicatorEditor showEditorFor(String indicatorId, ScopeKind scope) {
        IndicatorEditor selectedEditor = null;
        IndicatorBuilderManager cache2 = IndicatorBuilderManager.getInstance();
        try {
            IndicatorFormula expression;
            Indicator indicator;
            if (scope == ScopeKind.FUNCTION && (expression = cache2.findFunction(indicatorId)) != null) {
                this.addFunctionEditor(expression);
                this.editorTabs.selectTab(this.indexOfFunctionEditor(expression));
                selectedEditor = this.editorAt(this.editorTabs.getSelectedIndex());
            }
            if (scope == ScopeKind.INDICATOR && (indicator = cache2.findIndicatorById(indicatorId)) != null) {
                this.addIndicatorEditor(indicator);
                this.editorTabs.selectTab(this.indexOfIndicatorEditor(indicator));
                selectedEditor = this.editorAt(this.editorTabs.getSelectedIndex());
            }
        }
        catch (Throwable getSelectedEditor_1) {
            ErrorReporter.report(getSelectedEditor_1, this.getClass(), "IB - OldContentPane - Get selected editor pane");
        }
        return selectedEditor;
    }

    /**
     * Font size follows the change in the global font: with a stored size of 12, old 10 and new
     * 12, the stored size becomes 14 before clamping. The method does nothing when the size is
     * unchanged and the family matches.
     */
    @Override
	public void onFontChanged(int oldSize, int newSize, Font newFont) {
        if (oldSize == newSize && FontFactory.isSameFamily(this.editorFont, newFont)) {
            return;
        }
        try {
            int size = this.settings.getInteger("font size");
            size += newSize - oldSize;
            size = FontFactory.clampFontSize(size);
            this.settings.getSettings().getProperty("font size").setValue(Integer.valueOf(size));
            this.updatePopupFonts();
            this.applyFontFromSettings(true);
        }
        catch (Throwable onFontChanged) {
            ErrorReporter.report(onFontChanged, this.getClass(), "Update font size");
        }
    }

    /**
     * Derives the editor font from the default plain font and the font size setting. Panels, lists
     * and, if asked, the divider are updated only when that size or family changed.
     */
    private void applyFontFromSettings(boolean adjustDivider) {
        if (this.settings == null) {
            return;
        }
        try {
            int fontSize = this.settings.getInteger("font size");
            Font def = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            // Rebuilding only on a real change avoids resetting layout each time the settings are
            // applied again.
            if (this.editorFont == null || this.editorFont.getSize() != fontSize || !this.editorFont.getFamily().equals(def.getFamily())) {
                this.editorFont = FontFactory.deriveFontBySize(def, fontSize);
                this.updateExpandablePanelWidths();
                this.updateComponentFonts();
                if (adjustDivider) {
                    this.updateDividerLocation();
                }
            }
        }
        catch (Throwable applyFontFromSettings) {
            ErrorReporter.report(applyFontFromSettings, this.getClass(), "Update font size from properties");
        }
    }

    /**
     * Popups and editor action menus use the default plain font, not the sized editor font.
     */
    private void updatePopupFonts() {
        Font def = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        try {
            this.indicatorPopupMenu.setFont(def);
            this.functionPopupMenu.setFont(def);
            for (int i = 0; i < this.editorTabs.getComponentCount(); ++i) {
                IndicatorEditor ep = this.editorAt(i);
                if (ep == null) continue;
                ep.setActionFont(def);
                ep.repaint();
            }
        }
        catch (Throwable updatePopupFonts) {
            ErrorReporter.report(updatePopupFonts, this.getClass(), "Update pop-up's font");
        }
    }

    /**
     * Both side panels take ten widths of W plus 30, with 240 as the minimum. A W 12 pixels wide
     * gives 150, raised to 240. The left panel subtracts its splitter position and the right panel
     * adds its own.
     */
    final void updateExpandablePanelWidths() {
        FontMetrics metrics = FallbackFont.getMetrics(this.editorFont);
        int width = metrics.stringWidth("W") * 10 + 30;
        width = Math.max(width, 240);
        try {
            this.leftExpandablePanel.setSize(width - this.leftSplitter.getPosition(), this.rightExpandablePanel.getPreferredSize().height);
            if (this.leftExpandablePanel.isExpanded()) {
                this.leftExpandablePanel.revalidate();
            }
            this.rightExpandablePanel.setSize(width + this.rightSplitter.getPosition(), this.rightExpandablePanel.getPreferredSize().height);
            if (this.rightExpandablePanel.isExpanded()) {
                this.rightExpandablePanel.revalidate();
            }
        }
        catch (Throwable updateExpandablePanelWidths_1) {
            ErrorReporter.report(updateExpandablePanelWidths_1, this.getClass(), "Update lateral expandable panels width");
        }
    }

    /**
     * Keeps the editor area at least twenty widths of W plus 60, with 500 as the minimum. With a
     * 1200-pixel panel and 240-pixel side panels, the left minimum is 240 - 1200 + 500 = -460 and
     * the right maximum is 1200 - 240 - 500 = 460.
     */
    final void updateSplitterOffsets() {
        int width;
        if (this.editorFont == null) {
            return;
        }
        FontMetrics fontMetrics = FallbackFont.getMetrics(this.editorFont);
        width = fontMetrics.stringWidth("W") * 20 + 60;
        width = Math.max(width, 500);
        this.leftSplitter.setMinPosition(this.rightExpandablePanel.getWidth() - this.getWidth() + width);
        this.rightSplitter.setMaxPosition(this.getWidth() - this.leftExpandablePanel.getWidth() - width);
    }

    /**
     * Makes the message area five text lines plus 30 pixels high, with at least 120. With a line
     * height of 15 that gives 105, raised to 120. In a 600-pixel panel the divider goes to 1 -
     * 120/600 = 0.8.
     */
    private void updateDividerLocation() {
        if (this.messagePane == null || this.editorFont == null) {
            return;
        }
        int height = this.getSize().height;
        if (height == 0) {
            return;
        }
        FontMetrics fontMetrics = FallbackFont.getMetrics(this.editorFont);
        try {
            int size = fontMetrics.getHeight() * 5 + 30;
            size = Math.max(size, 120);
            this.splitPane.setDividerLocation(1.0 - 1.0 * (double)size / (double)(size + (height - size)));
        }
        catch (Throwable updateDividerLocation_1) {
            ErrorReporter.report(updateDividerLocation_1, this.getClass(), "Update divider location");
        }
    }

    /**
     * Applies the one editor font to renderers, toolbars, lists, border titles, tab panes, the
     * message list and every open editor, then revalidates so sizes are recalculated.
     */
    final void updateComponentFonts() {
        if (this.editorFont == null) {
            return;
        }
        try {
            this.indicatorCellRenderer.applyFont(this.editorFont);
            this.componentCellRenderer.applyFont(this.editorFont);
            this.indicatorToolbar.setFont(this.editorFont);
            this.sampleToolbar.setFont(this.editorFont);
            this.componentToolbar.setFont(this.editorFont);
            this.propertyToolbar.setFont(this.editorFont);
            this.functionToolbar.setFont(this.editorFont);
            this.defaultFunctionToolbar.setFont(this.editorFont);
            this.builtInFunctionToolbar.setFont(this.editorFont);
            this.indicatorList.setFont(this.editorFont);
            this.sampleIndicatorList.setFont(this.editorFont);
            this.componentList.setFont(this.editorFont);
            this.propertyList.setFont(this.editorFont);
            this.customFunctionList.setFont(this.editorFont);
            this.defaultFunctionList.setFont(this.editorFont);
            this.builtInFunctionList.setFont(this.editorFont);
            this.componentBorder.setTitleFont(this.editorFont);
            this.propertyBorder.setTitleFont(this.editorFont);
            this.messageBorder.setTitleFont(this.editorFont);
            this.editorTabs.setTabFont(this.editorFont);
            this.editorTabs.setFont(this.editorFont);
            this.functionTabs.setTabFont(this.editorFont);
            this.functionTabs.setFont(this.editorFont);
            this.indicatorTabs.setTabFont(this.editorFont);
            this.indicatorTabs.setFont(this.editorFont);
            this.messagePane.setListFont(this.editorFont);
            this.messagePane.repaint();
            this.messagePane.revalidate();
            for (int i = 0; i < this.editorTabs.getComponentCount(); ++i) {
                IndicatorEditor ep = this.editorAt(i);
                if (ep == null) continue;
                ep.setEditorFont(this.editorFont);
                ep.repaint();
            }
            this.revalidate();
        }
        catch (Throwable updateComponentFonts_1) {
            ErrorReporter.report(updateComponentFonts_1, this.getClass(), "Update components font");
        }
    }

    /**
     * Re-applies the font without moving the message divider, and reports any failure.
     */
    @Override
	public void applySettings() {
        try {
            this.applyFontFromSettings(false);
        }
        catch (Throwable applySettings_1) {
            ErrorReporter.report(applySettings_1, this.getClass(), "Apply settings");
        }
    }

}
