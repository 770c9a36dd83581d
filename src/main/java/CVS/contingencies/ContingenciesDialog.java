/*
 * Builds and drives a Swing dialog that runs test tasks grouped under contingencies and shows
 * their progress. The constructor places a contingency list, a scenario list and a details pane
 * side by side in a horizontal splitter, above an output log and run controls. It then registers
 * the dialog as list selection listener, so picking a contingency reloads its tasks and restores
 * the task selection kept for it. Button commands reach onCommand, which hands handler objects to
 * ThreadSupport.runLargeOperation. The package-level test methods run tasks, write to the shared
 * TestLogger, watch the volatile stop flag and finally ask on the event thread whether to export
 * results.
 */
package CVS.contingencies;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.LogTextPane;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ToolsBarSeparator;
import CVS.ComponentsV2.buttons.ColoredButton;
import CVS.ComponentsV2.dialogs.AcknowledgeDialog;
import CVS.ComponentsV2.dialogs.ConfirmDialog;
import CVS.ComponentsV2.dialogs.ConfirmationDialog;
import CVS.ComponentsV2.splitpane.ExpandTarget;
import CVS.ComponentsV2.splitpane.Orientation;
import CVS.ComponentsV2.splitpane.ResizePushMode;
import CVS.ComponentsV2.splitpane.ResizeScope;
import CVS.ComponentsV2.splitpane.Splitter;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ContractField;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.DefaultCaret;

/**Scenario Tester dialog.
*/
class ContingenciesDialog extends PopupContent implements ListSelectionListener
{
private ComponentPanel scenariosPanel;
private ComponentPanel contingenciesPanel;
/**
 * Source of every contingency shown on the left; the scenario list is first filled from its first
 * strategy.
 */
private StrategyCatalog contingencyCatalog;
private LogTextPane detailsPane;
/**
 * Wraps the results pane; every run method clears it and writes into it, and it is also registered
 * as a selected-test listener on runTracker.
 */
private TestLogger outputLog;
/**
 * Set by the stop command and cleared by beginRun and after each run, while test loops read it;
 * volatile makes the write visible to whichever thread is running the loop or polling in
 * waitForStop.
 */
private volatile boolean stopRequested = false;

private ComponentButton scenarioButton;
private ComponentButton contingencyButton;
private ComponentButton allContingenciesButton;
private ColoredButton stopButton;

private Splitter topSplitter;
private Splitter mainSplitter;

/**
 * Index of the contingency whose tasks the scenario list shows, so that when the selection moves,
 * the old task selection can still be saved under the old index.
 */
private int lastContingencyIndex;

private AutoSizeLabel noteLabel;
// Selected scenario indices, stored per contingency index.
private ObjectList selectionState;
/**
 * The names given to both lists ("contingencies list", "scenarios list") are what valueChanged
 * compares against to tell event sources apart, so they must stay in step.
 */
JList contingenciesList;
JList scenariosList;

/**
 * Receives each finished task with the log position where its output began; runControls observes
 * it and supplies the start and stop controls in the bottom bar.
 */
private TestOutcomeTracker runTracker;
private RunControls runControls;

private ContractField contractA;
private ContractField contractB;
private ContractField contractC;
private ContractField contractD;

/**
 * Starts selected and is toggled only by disableControls and enableControls in this class.
 */
JCheckBox allowInteraction;

/**
 * One handler shared by all four contract fields; destroy detaches it from each before dropping
 * it.
 */
private FocusLossValidator focusHandler;
private JLabel contingencyLabel;
private JLabel scenarioLabel;
private static final Color STOP_COLOR = new Color(175, 25, 25);

/**
 * Order matters here: detailsPane must exist before buildScenariosPanel, which selects the first
 * task and calls refreshDetails to fill the pane. runControls must exist before buildControlBar
 * takes its controls. Selection listeners are added only at the end, so the initial
 * setSelectedIndex(0) calls in the builders never reach valueChanged while some lists or labels
 * are still null. The results pane caret is set to always update, so appended output keeps it at
 * the end whichever thread writes.
 */
public ContingenciesDialog()						 
	{
	Font fontPlain0;
	//
	fontPlain0 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	//
	this.setTitle("Contingencies Scenarios Tester");
	this.setResizable(true);
	//
	this.focusHandler = new FocusLossValidator(this);
	this.contingencyCatalog = new StrategyCatalog();
	this.detailsPane = new LogTextPane();
	this.detailsPane.setEditable(false);
	//
	LogTextPane resultsPane = new LogTextPane();
	//
	(((DefaultCaret)resultsPane.getCaret())).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
	//
	resultsPane.setEditable(false);
	//
	this.outputLog = new TestLogger(resultsPane);
	//
	this.runTracker = new TestOutcomeTracker();
	this.runControls = new RunControls();
	//
	this.runControls.bindTracker(this.runTracker);
	//
	this.runTracker.addSelectedTestListener(this.outputLog);
	// The tracker is wired to both helpers: runControls binds to it and observes it, and outputLog
	// hears of selected tests; destroy undoes each link.
	this.runTracker.addObserver(this.runControls);
	//
	this.scenariosPanel = this.buildScenariosPanel((Scenario)this.contingencyCatalog.getStrategies().first());
	//
	ComponentPanel detailsPanel = this.buildDetailsPanel(this.detailsPane);
	ComponentPanel resultsPanel = this.buildOutputPanel(resultsPane);
	ComponentPanel controlsPanel = this.buildControlBar();
	//
	this.scenarioButton = new ComponentButton("selected");
	this.scenarioButton.setText("Test Scenario");
	// The command strings given to these buttons ("selected", "contingency", "all_contingenies")
	// are the exact strings onCommand tests, spelling included.
	this.scenarioButton.addFireListener(this.getActionListener());
	//
	this.contingencyButton = new ComponentButton("contingency");
	this.contingencyButton.setText("Test Contingency");
	this.contingencyButton.addFireListener(this.getActionListener());
	//
	this.allContingenciesButton = new ComponentButton("all_contingenies");
	this.allContingenciesButton.setText("Test All Contingencies");
	this.allContingenciesButton.addFireListener(this.getActionListener());
	//	
	this.stopButton = new ColoredButton("stop");
	this.stopButton.setCaption("Test Stop");
	this.stopButton.setFont(fontPlain0);
	this.stopButton.setColors(STOP_COLOR, Color.WHITE);
	this.stopButton.addActionListener(this.getActionListener());
	// Stays disabled until beginRun enables it for a run; handleClose reads its enabled state as
	// whether a run is active.
	this.stopButton.setEnabled(false);
	//
	ComponentPanel buttonsPanel0 = new ComponentPanel();
	//
	buttonsPanel0.setLayout(new GridLayout(1,2,5,0));
	// With a nonzero row count GridLayout ignores the column argument, so all four buttons share
	// one row in equal-width cells.
	buttonsPanel0.add(this.stopButton);
	buttonsPanel0.add(this.scenarioButton);
	buttonsPanel0.add(this.contingencyButton);
	buttonsPanel0.add(this.allContingenciesButton);
	buttonsPanel0.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	buttonsPanel0.setHeight2(35);
	//
	//**************************************
	ComponentPanel testTopPanel = new ComponentPanel();
	//**************************************
	//
	testTopPanel.setLayout(new BorderLayout());
	//
	testTopPanel.add(buttonsPanel0,BorderLayout.NORTH);
	testTopPanel.add(resultsPanel,BorderLayout.CENTER);
	//
	//****************************
	ObjectList topSplitterItems;
	//****************************
	//
	this.contingenciesPanel = this.buildContingenciesPanel(this.contingencyCatalog);
	//
	//*****************************************
	topSplitterItems = new ObjectList(3);
	//*****************************************
	//
	topSplitterItems.add(this.contingenciesPanel);
	topSplitterItems.add(this.scenariosPanel);
	topSplitterItems.add(detailsPanel);
	//
	this.topSplitter = new Splitter(topSplitterItems,Orientation.ALIGNEMENT_HORIZONTAL,ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,ResizeScope.RESIZE_ALL_COMPONENTS,ExpandTarget.EXPAND_TO_CONTAINER_EDGE,11,10,Splitter.DEFAULT_STYLE);
	//
	this.topSplitter.setDividerPosition(55);
	this.topSplitter.setSize(1200,200);
	this.topSplitter.setItems(topSplitterItems);
	//
	ComponentPanel topSplitterPanel = new ComponentPanel();
	//
	topSplitterPanel.setLayout(new BorderLayout());
	topSplitterPanel.add(this.topSplitter,BorderLayout.CENTER);
	//
	/***********************************/
	ComponentPanel bottomPanel = new ComponentPanel();
	/***********************************/
	//
	bottomPanel.setLayout(new BorderLayout());
	bottomPanel.add(testTopPanel,BorderLayout.CENTER);
	bottomPanel.add(controlsPanel,BorderLayout.SOUTH);
	//
	//***********************************
	new ObjectList(2);
	ObjectList mainSplitterItems;
	mainSplitterItems = new ObjectList(2);
	//***********************************
	//
	mainSplitterItems.add(topSplitterPanel);
	mainSplitterItems.add(bottomPanel);
	//
	this.mainSplitter = new Splitter(mainSplitterItems,Orientation.ALIGNEMENT_VERTICAL,ResizePushMode.RESIZE_NEXT_COMPONENT_AND_PUSH_THE_REST,ResizeScope.RESIZE_ALL_COMPONENTS,ExpandTarget.EXPAND_TO_CONTAINER_EDGE,11,10,Splitter.DEFAULT_STYLE);
	//
	this.mainSplitter.setDividerPosition(45);
	this.mainSplitter.setSize(1200,600);
	this.mainSplitter.setItems(mainSplitterItems);
	//
	/*****************************************************/
	AutoSizeLabel contractALabel = new AutoSizeLabel("Contract A");
	// All four contract fields send the same "contract" command, so an action on any one of them
	// rewrites the slots of all four.
	this.contractA = new ContractField("contract",Alignment2.RIGHT);
	this.contractA.addActionListener(this.getActionListener());
	this.contractA.addFocusListener(this.focusHandler);
	/*****************************************************/
	//
	/*****************************************************/////////////////
	AutoSizeLabel contractBLabel = new AutoSizeLabel("Contract B");
	this.contractB = new ContractField("contract",Alignment2.RIGHT);
	this.contractB.addActionListener(this.getActionListener());
	this.contractB.addFocusListener(this.focusHandler);
	/*****************************************************/
	//
	/***************************************************/////////////////
	AutoSizeLabel contractCLabel = new AutoSizeLabel("Contract C");
	this.contractC = new ContractField("contract",Alignment2.RIGHT);
	this.contractC.addActionListener(this.getActionListener());
	this.contractC.addFocusListener(this.focusHandler);
	/***************************************************/
	//
	/***************************************************/////////////////
	AutoSizeLabel contractDLabel = new AutoSizeLabel("Contract D");
	this.contractD = new ContractField("contract",Alignment2.RIGHT);
	this.contractD.addActionListener(this.getActionListener());
	this.contractD.addFocusListener(this.focusHandler);
	/*****************************************************/
	//
	/*****************************************************/
	this.allowInteraction = new JCheckBox("Allow Interaction");
	//
	this.allowInteraction.setSelected(true);
	this.allowInteraction.setFont(fontPlain0);
	/*****************************************************/
	//
	/*****************************************************/
	ToolsBarSeparator tobSep1 = new ToolsBarSeparator();
	/*****************************************************/
	//
	/*****************************************************/
	ComponentPanel topSelectionPanel = new ComponentPanel();
	/*****************************************************/
	//
	topSelectionPanel.setLayout(new BoxLayout(topSelectionPanel,BoxLayout.X_AXIS));
	topSelectionPanel.add(Box.createHorizontalStrut(2));
	topSelectionPanel.add(contractALabel);
	topSelectionPanel.add(Box.createHorizontalStrut(5));
	topSelectionPanel.add(this.contractA);
	topSelectionPanel.add(Box.createHorizontalStrut(10));
	topSelectionPanel.add(contractBLabel);
	topSelectionPanel.add(Box.createHorizontalStrut(5));
	topSelectionPanel.add(this.contractB);
	topSelectionPanel.add(Box.createHorizontalStrut(10));
	topSelectionPanel.add(contractCLabel);
	topSelectionPanel.add(Box.createHorizontalStrut(5));
	topSelectionPanel.add(this.contractC);
	topSelectionPanel.add(Box.createHorizontalStrut(10));
	topSelectionPanel.add(contractDLabel);
	topSelectionPanel.add(Box.createHorizontalStrut(5));
	topSelectionPanel.add(this.contractD);
	topSelectionPanel.add(Box.createHorizontalStrut(10));
	topSelectionPanel.add(this.allowInteraction);
	topSelectionPanel.add(Box.createHorizontalGlue());
	//
	/*************************************/
	ComponentPanel dialogNorthPanel;
	dialogNorthPanel = new ComponentPanel();
	/*************************************/
	//
	dialogNorthPanel.setLayout(new BoxLayout(dialogNorthPanel,BoxLayout.Y_AXIS));
	dialogNorthPanel.add(Box.createVerticalStrut(5));
	dialogNorthPanel.add(topSelectionPanel);
	dialogNorthPanel.add(Box.createVerticalStrut(5));
	dialogNorthPanel.add(tobSep1);
	dialogNorthPanel.add(Box.createVerticalStrut(5));
	//
	this.setLayout(new BorderLayout());
	this.add(dialogNorthPanel,BorderLayout.NORTH);
	this.add(this.mainSplitter,BorderLayout.CENTER);
	//
	this.addSelectionListeners();
	//
	this.lastContingencyIndex = this.contingenciesList.getSelectedIndex();
	//
	this.updateDetailLabels();
	}
	
/**
 * Tears down in roughly reverse order of construction. Listeners come off the lists, buttons and
 * contract fields before those parts are disposed. The order-slot registry instance is cleared,
 * and the tracker links are undone before the tracker and run controls are released.
 */
@Override
public void destroy()
	{
	if (this.canClose())
		return;
	
	// Listeners are removed first so that no selection event can reach valueChanged after the list
	// references are nulled further down.
	this.removeSelectionListeners();
	
	this.contingencyButton.removeFireListener(this.getActionListener());
	this.contingencyButton.dispose();
	//
	this.allContingenciesButton.removeFireListener(this.getActionListener());
	this.allContingenciesButton.dispose();
	//
	this.stopButton.removeActionListener(this.getActionListener());
	this.stopButton.destroy();
	//
	this.scenarioButton.removeFireListener(this.getActionListener());
	this.scenarioButton.dispose();
	//
	this.contractA.removeActionListener(this.getActionListener());
	this.contractA.removeFocusListener(this.focusHandler);
	//
	this.contractB.removeActionListener(this.getActionListener());
	this.contractB.removeFocusListener(this.focusHandler);
	//
	this.contractC.removeActionListener(this.getActionListener());
	this.contractC.removeFocusListener(this.focusHandler);
	//
	this.contractD.removeActionListener(this.getActionListener());
	this.contractD.removeFocusListener(this.focusHandler);
	//
	this.focusHandler = null;
	//
	OrderSlotRegistry.clearInstance();
	this.outputLog.release();
	//
	this.contingencyCatalog.release();
	
	this.topSplitter.destroy();
	this.mainSplitter.destroy();
	//
	this.scenariosPanel.destroy();
	this.contingenciesPanel.destroy();
	//
	this.detailsPane = null;
	this.contingenciesList = null;
	this.scenariosList = null;
	//
	this.selectionState.release();
	//
	this.runTracker.deleteObserver(this.runControls);
	// Mirrors the wiring in the constructor, and must happen before the tracker and controls are
	// released below.
	this.runTracker.removeSelectedTestListener(this.outputLog);
	//
	this.runControls.unbindTracker(this.runTracker);
	this.runControls.release();
	this.runTracker.release();
	//
	super.destroy();
	}
	
/**
 * Builds the middle pane: a header with the title and the contingency name label, over a scrolling
 * list of the given scenario's tasks. It also creates contingencyLabel, which updateDetailLabels
 * later fills.
 */
private ComponentPanel buildScenariosPanel(Scenario scenario)
	{
	ComponentPanel scenariosPanel0;
	Font fontPlain0;
	fontPlain0 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	AutoSizeLabel titleLabel0;
	titleLabel0 = new AutoSizeLabel("Scenarios");
	titleLabel0.setFixedHeight(25);
	//
	this.contingencyLabel = new JLabel(" ");
	this.contingencyLabel.setFont(fontPlain0);
	(this.contingencyLabel).setForeground(Color.GRAY);
	//
	JPanel headerPanel = new JPanel();
	//
	headerPanel.setLayout(new BoxLayout(headerPanel,BoxLayout.LINE_AXIS));
	headerPanel.add(titleLabel0);
	headerPanel.add(Box.createHorizontalGlue());
	headerPanel.add(this.contingencyLabel);
	headerPanel.add(Box.createHorizontalStrut(2));
	//
	scenariosPanel0 = new ComponentPanel();
	//
	//**************************************
	TestTask[] testArray = this.scenarioArrayOf(scenario);
	//**************************************
	//
	this.scenariosList = new JList(testArray);
	//
	this.scenariosList.setName("scenarios list");
	//
	//**********************************************************************************
	OrderRowRenderer renderer0 = new OrderRowRenderer();
	//**********************************************************************************
	//
	this.scenariosList.setCellRenderer(renderer0);
	this.scenariosList.setFont(fontPlain0);
	// On an empty list JList ignores an index at or past its size, so nothing is selected and
	// refreshDetails below leaves the details pane empty.
	this.scenariosList.setSelectedIndex(0);
	// Called directly because the selection listeners are not yet attached, so the selection above
	// raised no event here.
	this.refreshDetails();
	//
	//***************************************************
	JScrollPane scrollPane0 = new JScrollPane(this.scenariosList);
	//***************************************************
	//
	scenariosPanel0.setLayout(new BorderLayout());
	scenariosPanel0.add(headerPanel, BorderLayout.NORTH);
	scenariosPanel0.add(scrollPane0, BorderLayout.CENTER);
	scenariosPanel0.setPreferredSize(new Dimension(500, 200));
	scenariosPanel0.setFont(fontPlain0);
	
	return scenariosPanel0;
	}
	
/**
 * Builds the left pane listing every strategy of the catalog. It also sizes selectionState to one
 * slot per contingency, since saved task selections are stored and looked up by contingency list
 * position.
 */
private ComponentPanel buildContingenciesPanel(StrategyCatalog catalog)
	{
	ComponentPanel contingenciesPanel0;
	//
	AutoSizeLabel titleLabel0;
	titleLabel0 = new AutoSizeLabel("Contingencies");
	titleLabel0.setFixedHeight(25);
	//
	contingenciesPanel0 = new ComponentPanel();
	//
	/*************************/
	Font fontPlain0;
	/*************************/
	//
	fontPlain0 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	//**************************************
	Scenario[] contingencyArray = this.contingencyArrayOf(catalog);
	//**************************************
	//
	/*******************************************************////////////////
	this.selectionState = new ObjectList(contingencyArray.length);
	/*******************************************************////////////////
	//
	this.contingenciesList = new JList(contingencyArray);
	//
	this.contingenciesList.setName("contingencies list");
	// Several contingencies may be picked at once; relayedTestsFromContingencies runs the tasks of
	// all of them.
	this.contingenciesList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	this.contingenciesList.setSelectionForeground((Color.WHITE));
	//*******************************************
	ContractCellRenderer renderer0;
	renderer0 = new ContractCellRenderer();
	//*******************************************
	//
	/****************************************************************************/
	JScrollPane scrollPane0 = new JScrollPane(this.contingenciesList);
	/****************************************************************************/
	//
	this.contingenciesList.setCellRenderer(renderer0);
	this.contingenciesList.setFont(fontPlain0);
	// Selects the first contingency, so lastContingencyIndex starts at 0 for a non-empty list and
	// at -1 for an empty one.
	this.contingenciesList.setSelectedIndex(0);
	//
	contingenciesPanel0.setLayout(new BorderLayout());
	contingenciesPanel0.add(titleLabel0, BorderLayout.NORTH);
	contingenciesPanel0.add(scrollPane0, BorderLayout.CENTER);
	contingenciesPanel0.setPreferredSize(new Dimension(300, 200));
	contingenciesPanel0.setFont(fontPlain0);
	contingenciesPanel0.setBorder(BorderFactory.createEmptyBorder(0,2,0,0));
	//
	return contingenciesPanel0;
	}

/**
 * Copies the catalog's strategies, in order, into an array for the JList model; a null catalog
 * yields null, and every strategy is cast to Scenario.
 */
@SuppressWarnings("unchecked")
private Scenario[] contingencyArrayOf(StrategyCatalog catalog)
	{
	if (catalog == null)
	     return null;
	//
	ObjectListView strategies = catalog.getStrategies();
	//
	Scenario[] contingencyArray = new Scenario[strategies.size()];
	//
	for(int i = 0; i < strategies.size(); i++)
	   {
	   contingencyArray[i] = (Scenario)strategies.get(i);
	   }
	
	return contingencyArray;
	}
	
/*************************************************************/
private TestTask[] scenarioArrayOf(Scenario scenario)
/*************************************************************/
	{
	// Copies the scenario's items in order into a TestTask array; a null scenario yields null
	// rather than an empty array.
	if (scenario == null)
	     return null;
	//
	ObjectListView tests = scenario.getItems();
	//
	TestTask[] scenarioArray = new TestTask[tests.size()];
	//
	for(int i = 0; i < tests.size(); i++)
	   {
	   scenarioArray[i] = (TestTask)tests.get(i);
	   }
	//
	return scenarioArray;
	}
	
/**
 * Builds the right pane, with a header holding the title and scenarioLabel over the scrolling
 * details pane; scenarioLabel is created here and filled by updateDetailLabels.
 */
private ComponentPanel buildDetailsPanel(LogTextPane detailsPane)
	{
	ComponentPanel detailsPanel0;
	detailsPanel0 = new ComponentPanel();
	//
	AutoSizeLabel titleLabel0;
	Font fontPlain0;
	//
	titleLabel0 = new AutoSizeLabel("Details");
	titleLabel0.setFixedHeight(25);
	fontPlain0 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	titleLabel0.setFont(fontPlain0);
	detailsPane.setFont(fontPlain0);
	//
	this.scenarioLabel = new JLabel(" ");
	this.scenarioLabel.setFont(fontPlain0);
	(this.scenarioLabel).setForeground(Color.GRAY);
	//
	JPanel headerPanel = new JPanel();
	//
	headerPanel.setLayout(new BoxLayout(headerPanel,BoxLayout.LINE_AXIS));
	headerPanel.add(titleLabel0);
	headerPanel.add(Box.createHorizontalGlue());
	headerPanel.add(this.scenarioLabel);
	headerPanel.add(Box.createHorizontalStrut(2));
	//
	detailsPanel0.setLayout(new BorderLayout());
	//
	JScrollPane scrollPane0 = new JScrollPane(detailsPane);
	//
	detailsPanel0.add(headerPanel, BorderLayout.NORTH);
	detailsPanel0.add(scrollPane0, BorderLayout.CENTER);
	//
	detailsPanel0.setWidth2(400);
	detailsPanel0.setBorder(BorderFactory.createEmptyBorder(0,2,2,2));
	//
	return detailsPanel0;
	}
	
/**
 * Wraps the results pane in a scroll pane with side margins; the caret policy set in the
 * constructor makes it follow new output.
 */
private ComponentPanel buildOutputPanel(LogTextPane outputPane)
	{
	ComponentPanel outputPanel0;
	Font fontPlain0;
	//
	fontPlain0 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
	outputPane.setFont(fontPlain0);
	//
	outputPanel0 = new ComponentPanel();
	//
	outputPanel0.setLayout(new BorderLayout());
	outputPanel0.add(new JScrollPane(outputPane), BorderLayout.CENTER);
	outputPanel0.setHeight2(300);
	outputPanel0.setBorder(BorderFactory.createEmptyBorder(0,5,0,5));
	//
	return outputPanel0;
	}

/**
 * Lays out the bottom bar with the start control on the left and the stop control on the right of
 * runControls, and the note label centered between two glues.
 */
private ComponentPanel buildControlBar()
	{
	ComponentPanel bar;
	bar = new ComponentPanel();
	bar.setHeight2(50);
	bar.setLayout(new BoxLayout(bar,BoxLayout.X_AXIS));
	bar.add(Box.createHorizontalStrut(5));
	bar.add(this.runControls.getStartControl());
	bar.add(Box.createHorizontalGlue());
	// This text is also what runScenarios puts back after it has shown per-task progress in the
	// same label.
	this.noteLabel = new AutoSizeLabel("Note: this scenario tester is meant to work with the Paper Trading Editor as \"admin\"!");
	bar.add(this.noteLabel);
	bar.add(Box.createHorizontalGlue());
	bar.add(this.runControls.getStopControl());
	bar.add(Box.createHorizontalStrut(5));
	bar.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5),BorderFactory.createEtchedBorder()));
	//
	return bar;
	}

/**
 * Dispatches command strings from the buttons and contract fields. The three test commands each
 * pass a handler object to ThreadSupport.runLargeOperation. Stop only raises the flag and disables
 * its button, leaving running loops to notice it. Any other command goes to the superclass.
 */
@Override
protected void onCommand(String command)
	{
	if (command == "all_contingenies")
		ThreadSupport.runLargeOperation(new FullSelectionHandler(this));
	else if (command == "contingency")
		ThreadSupport.runLargeOperation(new PartialSelectionHandler(this));
	else if (command == "selected")
		ThreadSupport.runLargeOperation(new ConditionalSelectionHandler(this));
	else if (command == "stop")
		{
		// runScenarios checks this flag only between tasks, so the task in progress finishes;
		// waitForStop notices it within about 100 ms.
		this.stopRequested = true;
		this.stopButton.setEnabled(false);
		}
	else if (command == "contract")
		{
	    // Each field maps to a fixed slot index, A to 0 through D to 3, in the shared registry
	    // instance.
	    OrderSlotRegistry.getInstance().setSlot(this.contractA.getContract(), 0);
	    OrderSlotRegistry.getInstance().setSlot(this.contractB.getContract(), 1);
	    OrderSlotRegistry.getInstance().setSlot(this.contractC.getContract(), 2);
	    OrderSlotRegistry.getInstance().setSlot(this.contractD.getContract(), 3);
		}
	else
		super.onCommand(command);
	}

/**
 * Only the two lists are disabled here; buttons and contract fields have their own
 * disableControls.
 */
final void disableSelection()
	{
	//
	this.contingenciesList.setEnabled(false);
	this.scenariosList.setEnabled(false);
	}
	
final void enableSelection()
	{
	this.contingenciesList.setEnabled(true);
	this.scenariosList.setEnabled(true);
	}
	
/**
 * Tests the tasks highlighted in the scenario list. With none it only clears the log, and with
 * several it hands them to runScenarios. With exactly one it runs start, then finish, then blocks
 * in waitForStop until a stop is requested, then cleanup, and offers the CSV export. Any throwable
 * is reported rather than passed on.
 */
final void testSelectedScenarios()
	{
	ObjectList tests;
	tests = this.relayedTestsFromSelection();
	//
	try {
	    this.outputLog.clear();
	    //
	    if (tests.size() == 0)
	        return;
	    //
	    if (tests.size() == 1)
	    	{
	    	// Enables the stop button, since for a single task the only way out of waitForStop is
	    	// a stop request.
	    	this.beginRun();
	    	//
	    	TestTask test;
	    	ContingencyController run;
	    	test = (TestTask)tests.first();
	    	// The controller returned by start is what finish and cleanup both receive, so the
	    	// three calls must share it in this order.
	    	run = test.start(this.outputLog);
	    	test.finish(run,this.outputLog);
	    	// A single scenario keeps running until the user stops it.
	    	this.waitForStop();
	    	// Cleanup runs only after the stop request has ended the wait.
	    	test.cleanup(run,this.outputLog);
	    	//
	    	this.stopRequested = false;
	    	//
	    	if (this.askExportResults() == true)
	    	    this.exportResults(tests);
	    	//
	    	tests.release();
	    	}
	    else
	    	this.runScenarios(tests);
		}
		catch(Throwable t)
			{
			ErrorReporter.report(t,this.getClass(),"CONT - test selected - perform");
			}
	//
	tests.release();
	}

/**
 * Runs every task of every contingency selected on the left, in list order.
 */
final void testSelectedContingencies()
	{
	//
	this.runScenarios(this.relayedTestsFromContingencies());
	}

/**
 * Runs every task of every contingency in the catalog.
 */
final void testAllContingencies()
	{
	//
	this.runScenarios(this.relayedTestsFromAllContingencies());
	}

/**
 * Runs the given tasks one by one on the calling thread, counting successes and collecting errors,
 * then writes a summary and offers export. Example: with 5 tasks and a stop requested during the
 * third, three run and count as tested, and the last two are listed as canceled. The given list is
 * released at the end, so callers must not use it afterwards.
 */
private void runScenarios(ObjectList plates)
	{
	ObjectList completedScenarios;
	ObjectList failedScenarios;
	
	completedScenarios = new ObjectList();
	failedScenarios = new ObjectList();
	//
	try {
	    int succcess;
	    int tested;
	    //
	    succcess = 0;
	    tested = 0;
	    //
	    this.outputLog.clear();
	    this.runTracker.reset();
	    this.beginRun();
	    for(int i = 0; i < plates.size(); i++)
	       {
		   TestTask plate;
		   // Once the stop flag is seen, this task and every later one are not run but are put in
		   // completedScenarios, which is reported as the canceled list.
		   plate = (TestTask)plates.get(i);
		   
		   //************************************************************************************************************************
		   if (this.stopRequested)
		   //************************************************************************************************************************
		       completedScenarios.add(plate);
		   else
			   {
			   //************************************************
			   ThreadSupport.invokeLater(() -> this.autoSelectScenario(plate));
			   //************************************************
			   //
			   String scenarioDescription;
			   // The auto-select above is queued to the event thread, so the lists follow progress
			   // without this thread touching them; it may take effect after the task has started.
			   scenarioDescription = this.describeProgress(plate,i+1,plates.size());
			   //
			   this.noteLabel.setText(scenarioDescription);
	           int contentBeforeRun;
	           // The log length before the task runs marks where its output starts, and is handed
	           // to runTracker with the task.
	           contentBeforeRun = this.outputLog.getCaretPosition();
	           //
			   plate.run(this.outputLog);
			   //
			   if (plate.getState() == TestState.SUCCESS)
			       succcess++;
			   else if (plate.getState() == TestState.ERROR)
				   failedScenarios.add(plate);
			   //
			   tested++;
			   // States other than SUCCESS and ERROR count as tested but land in neither the
			   // success count nor the failed list.
			   this.runTracker.addScenarioTest(plate,contentBeforeRun);
			   }
	       }
	    //
		this.noteLabel.setText("Note: this scenario tester is meant to work with the Paper Trading Editor as \"admin\"!");
		//
		this.logContingenciesTested(plates);
		// Example: 9 tasks run with 7 in state SUCCESS logs "Successful 7 / 9"; canceled tasks are
		// not in the second number.
		this.outputLog.log("Successful " + succcess + " / " + tested);
		this.logFailedScenarios(failedScenarios);
		// Canceled tasks are logged after the failed ones, each list under its own separator line
		// and heading.
		this.logCanceledScenarios(completedScenarios);
		//
		this.stopRequested = false;
	    //
	    if (this.askExportResults() == true)
	       this.exportResults(plates);
		}
		catch(Throwable t)
			{
			ErrorReporter.report(t,this.getClass(),"CONT - test contingencies - perform");
			}
	//
	plates.release();
	//
	failedScenarios.release();
	//
	completedScenarios.release();
	}
	
/**
 * Writes the CSV on the calling thread, then queues a message dialog on the event thread that
 * reports success or failure from the exporter's boolean. A throwable from the exporter is only
 * reported, and no dialog is shown for it.
 */
private void exportResults(ObjectList plates)
	{
	try {
		boolean success = ScenarioCsvExporter.exportScenarios(this,plates);
		ThreadSupport.invokeLater(() -> 
			{
			String msg = success ? "The export action has successfully finished." : "The export action has failed.";
			String title = success ? "Export Complete" : "Export Failure";
			//
		    AcknowledgeDialog confirmationDialog = new AcknowledgeDialog(msg);
		    confirmationDialog.showPopupTitled(this,title,true);
		    confirmationDialog.destroy();
			});
		}
		catch(Throwable t)
			{
			ErrorReporter.report(t,this.getClass(),"ContingenciesDialog - writeCompletedScenariosToCSV() - " + plates);
			}
	}

/**
 * Shows a yes/no dialog on the event thread and makes the calling thread wait for the answer; it
 * returns true only if the user confirmed.
 */
private boolean askExportResults()
	{
	AtomicBoolean confirmed = new AtomicBoolean(false);
	//
	try {
	    // The latch makes this thread wait until the queued dialog closes. So this method must not
	    // run on the event thread itself, since the queued dialog could then never run while that
	    // thread waits.
	    CountDownLatch latch = new CountDownLatch(1);
	    ThreadSupport.invokeLater(() -> 
		    {
			try {
			    //
				ConfirmDialog confirmDialog = new ConfirmDialog("The tests are complete. Would you like to export the results to a .csv file?","Yes","No");
				confirmDialog.showPopupTitled(this,"Contingencies Scenarios Tests Complete",true);
				confirmed.set(confirmDialog.wasConfirmed());
				confirmDialog.destroy();
				}
				catch(Throwable t)
					{
					ErrorReporter.report(t,this.getClass(),"EVT - ContingenciesDialog - showExportToCSVDialog()");
					}
				finally
					{
					// Counting down in finally releases the waiting thread even when building or
					// showing the dialog throws, in which case the answer stays false.
					latch.countDown();
					}
			});
	    //
	    latch.await();
		}
		catch(Throwable t)
			{
			// An interrupted wait ends here and the method returns whatever answer was set, false
			// if none.
			ErrorReporter.report(t,this.getClass(),"LOW - ContingenciesDialog - showExportToCSVDialog()");
			}
	//
	return confirmed.get();
	}
	
/**
 * Example: the third of ten tasks gives "Test[3/10]: " followed by the task's getInstance() value,
 * " - " and its disposePanel() value; the result is shown in the note label.
 */
private String describeProgress(TestTask plate,int current,int max)
	{
	//
	/**************/
	String s0;
	String s1;
	String s2;
	/**************/
	//
	s0 = "Test" + "[" + current + "/" + max + "]: ";
	s1 = plate.getInstance() + " - " + plate.disposePanel();
	//
	s2 = s0 + s1;
	//
	return s2;
	}
	
@SuppressWarnings("unchecked")
private void logFailedScenarios(ObjectList failedScenarios)
	{
	// Nothing is logged, not even the separator, when there are no failures.
	if (failedScenarios == null || failedScenarios.size() == 0)
       return;
	//
	outputLog.log("-----------------------------------------------------");
	outputLog.log("Failed scenarios: ");
	outputLog.indentIn();
	for(TestTask t : (Iterable<TestTask>)failedScenarios)
	   {
	   // Failed tasks are written in error style, indented under the heading.
	   outputLog.logError(t.getInstance() + " - " + t.disposePanel());
	   }
	outputLog.indentOut();
	}
	
@SuppressWarnings("unchecked")
private void logCanceledScenarios(ObjectList canceledScenarios)
	{
	if (canceledScenarios == null || canceledScenarios.size() == 0)
       return;
	//
	outputLog.log("-----------------------------------------------------");
	outputLog.log("Canceled scenarios: ");
	outputLog.indentIn();
	for(TestTask t : (Iterable<TestTask>)canceledScenarios)
	   {
	   // Canceled tasks use header style rather than error style.
	   outputLog.logHeader(t.getInstance() + " - " + t.disposePanel());
	   }
	outputLog.indentOut();
	}

/********************************************/
private ObjectList relayedTestsFromSelection()
/********************************************/
	{
	// Collects the highlighted tasks in ascending list order; if reading the list throws, the
	// tasks gathered so far are still returned.
	ObjectList selectedObjects;
	int[] indices0;
	selectedObjects = new ObjectList(2);
	//
	try {
	    indices0 = this.scenariosList.getSelectedIndices();
	    //
	    for(int i = 0; i < indices0.length; i++)
	       {
		   int index0;
		   TestTask test;
		   index0 = indices0[i];
		   test = (TestTask)(this.scenariosList.getModel()).getElementAt(index0);
		   selectedObjects.add(test);
		   //
		   (test) = null;
	       }
		}
		catch(Throwable t)
			{
			ErrorReporter.report(t,this.getClass(),"CONT - test selected - determine");
			}
	return selectedObjects;
	}
	
@SuppressWarnings("unchecked")
/********************************************/
private ObjectList relayedTestsFromContingencies()
/********************************************/
	{
	// Flattens the tasks of each selected contingency, in contingency order and then task order; a
	// throwable is reported and the partial list returned.
	ObjectList selectedTests;
	//
	selectedTests = new ObjectList(2);
	//
	try {
		    /*********************************/
		    List<Scenario> scenarios;
		    /*********************************/
		    //
		    scenarios = (List<Scenario>)this.contingenciesList.getSelectedValuesList();
		    /*********************************/
		    //
		    for(Scenario contingency : scenarios)
		       selectedTests.addAll(this.scenarioArrayOf(contingency));
	        (scenarios) = null;
			}
			catch(Throwable t)
				{
				ErrorReporter.report(t,this.getClass(),"CONT - test contingency - determine");
				}
		
	return selectedTests;
	}

/********************************************/
private ObjectList relayedTestsFromAllContingencies()
/********************************************/
	{
	// Flattens the tasks of every catalog strategy, not just those shown or selected, in catalog
	// order.
	ObjectList allTests;
	allTests = new ObjectList(1);
	//
	try {
		    /*****************************/
	    	ObjectListView scenarios;
		    /*****************************/
		    //
		    scenarios = this.contingencyCatalog.getStrategies();
		    //
		    for(int i = 0; i < scenarios.size(); i++)
		       {
		    	//
			    /*********************************/
			    Scenario scenario;
			    TestTask[] tests;
			    /*********************************/
			    //
			 	scenario = (Scenario)scenarios.get(i);
			 	tests = this.scenarioArrayOf(scenario);
			 	//
			    for(TestTask t : tests)
			    	allTests.add(t);
			    //
			 	(scenario) = null;
			 	(tests) = null;
		       }
	        //
			}
			catch(Throwable t)
				{
				ErrorReporter.report(t,this.getClass(),"CONT - test all contingencies - determine");
				}
	
	return allTests;
	}
	
/**
 * Disables everything that could start a run or change contracts; the stop button is left as it
 * is.
 */
final void disableControls()
	{
	//
	this.contingencyButton.setEnabled(false);
	this.allContingenciesButton.setEnabled(false);
	this.scenarioButton.setEnabled(false);
	//
	this.contractA.setEnabled(false);
	this.contractB.setEnabled(false);
	this.contractC.setEnabled(false);
	this.contractD.setEnabled(false);
	//
	this.allowInteraction.setEnabled(false);
	}
	
final void enableControls()
	{
	//
	this.contingencyButton.setEnabled(true);
	this.allContingenciesButton.setEnabled(true);
	this.scenarioButton.setEnabled(true);
	//
	this.contractA.setEnabled(true);
	this.contractB.setEnabled(true);
	this.contractC.setEnabled(true);
	this.contractD.setEnabled(true);
	//
	this.allowInteraction.setEnabled(true);
	// Stop is disabled again here, so handleClose treats the dialog as idle.
	this.stopButton.setEnabled(false);
	}

/**
 * The dialog listens to both lists; valueChanged tells them apart by list name.
 */
private void addSelectionListeners()
	{
	try {
		this.scenariosList.addListSelectionListener(this);
		this.contingenciesList.addListSelectionListener(this);
		}
		catch(Throwable t)
			{
			ErrorReporter.report(t,this.getClass(),"CONT - register contingencies listener");
			}
	}

private void removeSelectionListeners()
	{
	try {
		this.scenariosList.removeListSelectionListener(this);
		this.contingenciesList.removeListSelectionListener(this);
		}
		catch(Throwable t)
			{
			ErrorReporter.report(t,this.getClass(),"CONT - register selection listener");
			}
	}

/*************************************************************************************************/
@Override
public void valueChanged(ListSelectionEvent selectingEvent)
/**************************************************************************************************/
	{
	//
	/********************************/
	String sourceName;
	/********************************/
	//
	/**********************************************************************************************/
	//
	if (selectingEvent.getSource() instanceof JList == false)
	    return;
	//
	if (selectingEvent.getValueIsAdjusting() == true)
		return;
	//
	if (this.contingenciesList.getSelectedIndex() == -1)
		return;
	//
	if (this.scenariosList.getSelectedIndex() == -1 && selectingEvent.getSource() == this.scenariosList)
		return;
	//
	try {
		// Past the guards above (non-list sources, mid-adjustment events, no contingency selected,
		// or a scenario-list event with nothing selected, as after setListData clears selection),
		// the source's name picks the branch. A contingency change saves the old task selection,
		// loads the new tasks and restores their saved selection; a task change redraws details
		// and saves the selection.
		sourceName = (((JList)selectingEvent.getSource())).getName();
		//
		if ("contingencies list".equals(sourceName))
			{
			// Must come before loadScenarios, because loading replaces the scenario list's
			// contents and drops the selection that is being saved.
			this.saveCurrentSelection();
			//
			Scenario contingency;
			//	
		    contingency = (Scenario)this.contingenciesList.getSelectedValue();
		    //
		    this.loadScenarios(contingency);
		    //
		    this.restoreSelection();
		    (contingency) = null;
			}
		else if ("scenarios list".equals(sourceName))
			{
			//
		    this.refreshDetails();
		    // Stores the new task selection under the contingency currently selected.
		    this.saveScenarioSelection();
			}
		//
		this.updateDetailLabels();
		//
		(sourceName) = null;
		}
		catch(Throwable t)
			{
			ErrorReporter.report(t,this.getClass(),"ContingenciesDialog.valueChanged() - ");
			}
	}

/**
 * Copies the selected contingency's name and the selected task's disposePanel() text into the two
 * header labels. The null checks cover calls made while labels or lists are not yet built or were
 * nulled by destroy; when nothing is selected, a label keeps its previous text.
 */
private void updateDetailLabels()
	{
	//
	Scenario contingency;
	contingency = null;
	//
	if (this.contingencyLabel != null && this.contingenciesList != null)
		{
		contingency = (Scenario)this.contingenciesList.getSelectedValue();
		//
		if (contingency != null)
		    this.contingencyLabel.setText(contingency.getName());
		}
	//
	TestTask test;
	test = null;
	//
	if (this.scenarioLabel != null && this.scenariosList != null)
		{
		test = (TestTask)this.scenariosList.getSelectedValue();
		//
		if (test != null)
		    this.scenarioLabel.setText(test.disposePanel());
		}
	//
	(contingency) = null;
	(test) = null;
	}
	
/**
 * Saves the scenario list's selected indices under the currently selected contingency's index in
 * selectionState.
 */
private void saveScenarioSelection()
	{
	int[] indices;
	int contingencyIndex;
	indices = this.scenariosList.getSelectedIndices();
	contingencyIndex = this.contingenciesList.getSelectedIndex();
	//
	this.selectionState.set(indices,contingencyIndex);
	}

/**
 * By the time this runs, contingenciesList already shows the new selection, so the old index comes
 * from the field. Example: moving from contingency 2 to 5 stores the scenario list's current
 * indices under 2, then sets the field to 5. An index of -1 stores nothing.
 */
private void saveCurrentSelection()
	{
	//
	int[] indices;
	int contingencyIndex;
	/****************************************************/////////////
	if (this.lastContingencyIndex >= 0)
	   {
	   indices = this.scenariosList.getSelectedIndices();
	   this.selectionState.set(indices,this.lastContingencyIndex);
	   }
	/***************************************************/////////////
	contingencyIndex = this.contingenciesList.getSelectedIndex();
	this.lastContingencyIndex = contingencyIndex;
	}
	
/**
 * Reapplies the saved task selection of the newly selected contingency, or selects the first task
 * when none was saved. Either call fires valueChanged for the scenario list, which redraws details
 * and saves the selection again.
 */
private void restoreSelection()
	{	
	int index;
	int[] indices;
	//
	index = this.contingenciesList.getSelectedIndex();
	//
	indices = (int[])this.selectionState.get(index);
	//
	if (indices != null)
	    this.scenariosList.setSelectedIndices(indices);
	else
		this.scenariosList.setSelectedIndex(0);
	}
	
/***************************************************************************************************/
private void loadScenarios(Scenario scenario)
/***************************************************************************************************/
	{
	// setListData installs a new model and JList clears its selection; a throwable, as from a null
	// array, is reported and the old contents stay.
	try {
		//
		TestTask[] scenarios;
		scenarios = this.scenarioArrayOf(scenario);
		//
		this.scenariosList.setListData(scenarios);
			}
			catch(Throwable t)
				{
				ErrorReporter.report(t,this.getClass(),"CONT - Update scenarios pane");
				}
	}
	
/***************************************************************************************************/
@SuppressWarnings("unchecked")
private void refreshDetails()
/***************************************************************************************************/
	{
	/***************************************************************************************************/
	TestTask test;
	// Redraws the details pane for the selected task. The pane is emptied first, so with no task
	// selected it stays blank; otherwise each line of the task's showPanel() result is appended in
	// order.
	test = null;
	/***************************************************************************************************/
	//
	try {
		test = (TestTask)this.scenariosList.getSelectedValue();
			}
			catch(Throwable t)
				{
				ErrorReporter.report(t,this.getClass(),"CONT - detail selected");
				}
	//
	try {
		//
		/*************************************/
		Iterable<String> lines;
		/*************************************/
		//
		this.detailsPane.setText("");
		//
		if (test == null)
		    return;
		//
		lines = (Iterable<String>)test.showPanel();
		//
		for(String line : lines)
		   this.appendDetailLine(line);
		//
		(lines) = null;
			}
			catch(Throwable t)
				{
				ErrorReporter.report(t,this.getClass(),"CONT - display detail");
				}
	//
	test = null;
	}
	
/**
 * Formats one details line on the text before the first ": ". Example: "Price: 10" becomes a
 * bullet, "Price" in black, then ": 10". A line holding "Verify" is indented with a triangle and
 * its label in gray. A line without ": " becomes a bullet plus the whole line in black.
 */
private void appendDetailLine(String line)
	{
	try {
	    //
		/**************/
		int breakIndex;
		/**************/
		//
		breakIndex = line.indexOf(": ");
		//
		if (breakIndex < 0)
			{
			// No separator, so the whole line is written as a black bullet item.
			this.detailsPane.appendText("\u2022 ");
			this.detailsPane.appendColoredText(line,Color.BLACK);
			this.detailsPane.appendText("\n");
			//
			return;
			}
		//
		if (line.contains("Verify"))
			{
			// "Verify" anywhere in the line, not only in the label, picks the indented gray form.
			this.detailsPane.appendText("  " + "\u25B8");
			this.detailsPane.appendColoredText(line.substring(0,breakIndex),Color.GRAY);
			}
		else
			{
			this.detailsPane.appendText("\u2022 ");
			this.detailsPane.appendColoredText(line.substring(0,breakIndex),Color.BLACK);
			}
		//
		this.detailsPane.appendText(line.substring(breakIndex,line.length()));
		// The remainder keeps the ": " separator and uses the default text color.
		this.detailsPane.appendText("\n");
	        }
			catch(Throwable t)
				{
				ErrorReporter.report(t,this.getClass(),"CONT - Highlight header");
				}
	}

/**
 * Arms a run. Off the event thread it only queues a ResetActionTask and returns, so the flag and
 * button are not changed by this call. On the event thread it enables stop and clears the flag.
 */
final void beginRun()
	{
	if (ThreadSupport.isOnEventThread() == false)
		{
		ThreadSupport.invokeLater(new ResetActionTask(this));
		//
		return;
		}

    // Clearing the flag here drops any stop request left from before this run started.
    this.stopButton.setEnabled(true);
    this.stopRequested = false;
	}

/**
 * Polls the stop flag every 100 ms on the calling thread; there is no timeout.
 */
private void waitForStop()
	{
    while (this.stopRequested == false)
    	{
        try
        	{
            Thread.sleep(100);
        	}
        catch (Throwable t)
        	{
			// An interrupt, or any throwable from sleep, ends the wait as if a stop had been
			// requested.
			break;
        	}
    	}
	}

/**
 * With the stop button disabled, treated as no run in progress, this returns without asking.
 * Otherwise it asks whether to stop the running contingencies, and on yes sends the same "stop"
 * command as the button.
 */
@Override
public void handleClose()
	{
	if (this.stopButton.isEnabled() == false)
		return;
	//
	ConfirmationDialog c0;
	c0 = new ConfirmationDialog("Would you like to stop the running contingencies?","YES","NO",IconLoader.loadIcon("ok"),IconLoader.loadIcon("Close Modern Large"));
	//
	c0.showPopupOnTop(this,true);
	//
	if (c0.wasConfirmed())
	    this.onCommand("stop");
	}

/**
 * Logs one line per contingency that had tasks leave the IDLE state, grouping those tasks by the
 * contingency containing them. Example: a contingency named "X" with 8 tasks, 3 of them run, logs
 * "X (tested 3 / 8)". The order of lines follows the grouping map, not the list.
 */
@SuppressWarnings("unchecked")
private void logContingenciesTested(ObjectList plates)
	{
	//
	/*******************************************/
	Map<Scenario,Long> contingenciesCounted;
	/*******************************************/
	//
	try {
		List<TestTask> completedTests;
		completedTests = new ArrayList<TestTask>();
		//
		((Iterator<TestTask>)plates.iterator()).forEachRemaining(completedTests::add);
		//
		//****************************************************************************
		contingenciesCounted = completedTests.stream()
	    		.filter(plate -> plate.getState() != TestState.IDLE)
	    		.collect(Collectors.groupingBy(this::findContingencyOf,Collectors.counting()));
		//****************************************************************************
		//
		contingenciesCounted.forEach((contingency,count) ->
			{
			//
			this.outputLog.log(contingency.getName() + " (tested " + count + " / " + contingency.getItems().size() + ")");
			});
		//
		(completedTests) = null;
			}
			catch(Throwable t)
				{
				ErrorReporter.report(t,this.getClass(),"ContingenciesDialog.logContingenciesTested() - ");
				}
	(contingenciesCounted) = null;
	}

/**
 * Scans the contingency list model in order and returns the first contingency whose items contain
 * the task; if none does, a new Scenario named "unknown" is returned on each call.
 */
@SuppressWarnings("unchecked")
private Scenario findContingencyOf(TestTask test)
    {
	//
	Scenario scenario;
	scenario = null;
	//
	///*****************************************************/////////////
	ListModel model = this.contingenciesList.getModel();
	//*****************************************************/////////////
	for (int i = 0; i < model.getSize(); i++)
		{
	    /**************************/
	    ObjectListView items;
	    /**************************/ 
		//
        scenario = (Scenario)model.getElementAt(i);
        //
        //**********************************************
         items = scenario.getItems();
     	//**********************************************
     	//
         if (items.indexOf(test) != -1)
            return scenario;
		}
	// Fallback when no listed contingency contains the test.
	return new Scenario("unknown");
    }
	
/**
 * Moves the lists to show the task being run. If the task is not in the current scenario list, its
 * contingency is looked up and selected, which through valueChanged saves, loads and restores
 * selections; the tasks are then loaded again and the task itself is selected and scrolled into
 * view.
 */
private void autoSelectScenario(TestTask plate)
	{
	try {
	    //
		this.scenariosList.clearSelection();
		//
		TestTask selectedTest;
		TestTask detectedTest;
	    // setSelectedValue leaves the selection empty when the task is not in the current list,
	    // which is what the null check below detects.
	    this.scenariosList.setSelectedValue(plate,true);
	    //
	    detectedTest = (TestTask)this.scenariosList.getSelectedValue();
	    //
	    if (detectedTest == null)
	    	{
	        // Changing the contingency selection here fires valueChanged synchronously, since this
	        // runs on the event thread through invokeLater.
	        Scenario selectedScenario;
	        //
		    selectedScenario = this.findContingencyOf(plate);
		    //
		    this.contingenciesList.setSelectedValue(selectedScenario,true);
		    //
		    this.loadScenarios(selectedScenario);
		    //
		    selectedTest = plate;
		    //
		    this.scenariosList.setSelectedValue(selectedTest,true);
		    //
		    (selectedScenario) = null;
		}
		//
	    (detectedTest) = null;
	    (selectedTest) = null;
	        }
	        catch(Throwable t)
	        	{
	        	ErrorReporter.report(t,this.getClass(),"ContingenciesDialog.autoSelectTestWhilePeforming() - ");
	        	}
	}

}// END OF CLASS
