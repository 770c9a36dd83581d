/*
 * Builds a popup that drives a SequencePlayer through a trading scenario: the user picks paper or
 * live mode, a contract, an account group and account and a step delay, then plays, pauses, stops,
 * steps or loops the sequence. Button and editor commands reach onCommand, which checks the
 * contract and account choice and starts a worker; the worker calls back onPlay, onPause, onStop,
 * onAdvance or onLoop, each of which sets the buttons with updateButtons and then calls the
 * player. showProgress, showScenario and onSequenceEnded are the entry points for updating the
 * gauge, preview and buttons from outside, and the player's messages reach the log area through a
 * writer set as its message sink. The listeners the constructor registers on the player, the order
 * entry controller and the account service are removed again in destroy.
 */
package CVS.orderchart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.buttons.ToggleButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.ComponentsV2.tabs.CloseAndMaxTabbedPane;
import CVS.IconLoader;
import CVS.ProductConfig;
import CVS.cache.InstrumentRights;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.r.api.AdminSession;
import CVS.order.TradingMode;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.AccountGroup2;
import CVS.remote.client.TradingClient;
import CVS.E.error.OrderException;
import CVS.sequence.player.PlayerSettings;
import CVS.sequence.player.SequencePlayer;
import CVS.scenario.test.ContingencyQuote;
import CVS.scenario.test.OrderFieldRegistry;
import CVS.scenario.test.Scenario;
import CVS.chart.ui.GaugePanel;
import CVS.chart.ui.TextAreaWriter;
import CVS.quotes.QuotesApi;
import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.ServiceLocator;
import CVS.tabs.ListenableComboBox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

class TradingPanel extends PopupContent {

    private IconButton playButton;
    private IconButton pauseButton;
    private IconButton stopButton;
    private IconButton advanceButton;
    private IconButton loopButton;
    /**
     * Pins the enclosing dialog or frame on top; its icon shows "Unpin" while toggled and "Pin"
     * otherwise.
     */
    private ToggleButton pinToggle;
    ComponentButton clearLogButton;

    GaugePanel progressPanel;
    GaugePanel accountProgressPanel;
    JTextArea logArea;
    private TextAreaWriter logListener;
    /**
     * Scratch buffer reused by appendLog to join the current log text with new text.
     */
    private StringBuffer logBuffer;
    private JScrollPane logScrollPane;
    CloseAndMaxTabbedPane tabPane;

    ScenarioEditor previewPanel;
    SequencePlayer controller;

    CVS.contract.ContractField contractField;

    private OrderEntryAPI accountService;
    private QuotesApi marketDataService;
    /**
     * Subscription built from the chosen contract's quote; subscribeContract stops and replaces
     * it, and destroy stops the last one.
     */
    private ContingencyQuote contractSubscription;

    /**
     * The last PlayerSettings handed to the player by submitSettings.
     */
    private PlayerSettings orderRequest;

    ListenableComboBox accountCombo, groupCombo;

    private ToggleButton paperModeToggle;

    private IntegerEditor stepDelaySpinner;

    private String baseTitle;

    /**
     * Read once in the constructor from the order entry controller's trading mode; the mode
     * command in onCommand goes by paperModeToggle instead.
     */
    boolean paperMode;

    CVSCheckBox ptsToggle;
    JTextField ptsHostField;
    IntegerField2 ptsPortField;

    CVSCheckBox ctsToggle;
    JTextField ctsHostField;
    IntegerField2 ctsPortField;

    /**
     * When set, onStop turns off its injector for the current contract.
     */
    TradingClient progressTracker;
    TradingClient accountProgressTracker;

    /**
     * Listener instances kept as fields so that destroy can remove modeListener, clearLogListener,
     * tabListener and controllerListener by the same reference they were added with.
     */
    private GroupComboListener comboListener;
    private IgnoredActionListener contractListener;
    private ContractWrapper modeListener;
    private PlayerProgressListener controllerListener;
    private DetailsCheckListener detailsListener;
    private ClearTextListener clearLogListener;
    private ProgressLogListener tabListener;

    /**
     * The order matters: buildLayout creates logArea and the preview tab, so the scenario is
     * loaded and the log writer is built only after it runs.
     */
    public TradingPanel(SequencePlayer controller, final String baseTitle) {
        super();

        setWindowType(2);
        this.baseTitle = baseTitle;
        this.controller = controller;
        setTitle(baseTitle);
        controllerListener = new PlayerProgressListener(this);
        controller.addListener(controllerListener);
        clearLogListener = new ClearTextListener(this);
        tabListener = new ProgressLogListener(this);
        detailsListener = new DetailsCheckListener(this);
        modeListener = new ContractWrapper(this);
        // The account service can be null; every use in this class, here, in buildLayout, destroy
        // and onCommand, checks for that first.
        marketDataService = ServiceLocator.getInstance().getQuoteHandler();
        accountService = OrderEntryAPI.getInstance();
        if (accountService != null) {
            accountService.addAccountListener(modeListener);
        }
        final OrderEntryController orderController = OrderEntryController.getInstance();
        orderController.addListener(modeListener);
        paperMode = orderController.getTradingMode() == TradingMode.PAPER;
        progressPanel = new GaugePanel();
        accountProgressPanel = new GaugePanel();

        logBuffer = new StringBuffer();
        previewPanel = new ScenarioEditor(EditorMode.PREVIEW);
        // Pads the preview by 5 pixels each way, so a preferred 300 by 200 becomes 305 by 200 plus
        // 5, that is 305 by 205.
        previewPanel.setSize2(new Dimension(previewPanel.getPreferredSize().width + 5, previewPanel.getPreferredSize().height + 5));
        tabPane = new CloseAndMaxTabbedPane(true, 1);
        tabPane.setScrollButtonsVisible(false);
        contractListener = new IgnoredActionListener(this);
        comboListener = new GroupComboListener(this);

        // Builds every widget, including logArea, which the TextAreaWriter below needs to exist.
        buildLayout(this);

        Scenario scenario = controller.getCurrentScenario();
        previewPanel.load(scenario);

        logListener = new TextAreaWriter(logArea);
        controller.addMessageSink(logListener);
    }

    @Override
    public void destroy() {
        // When canClose() is true the method returns here and nothing below is released.
        if (canClose()) {
            return;
        }
        // Undoes the two modeListener registrations made in the constructor, with the same null
        // check on the account service.
        if (accountService != null) {
            accountService.removeAccountListener(modeListener);
        }
        OrderEntryController.getInstance().removeListener(modeListener);
        playButton.dispose();
        pauseButton.dispose();
        stopButton.dispose();
        advanceButton.dispose();
        loopButton.dispose();
        pinToggle.dispose();
        clearLogButton.removeActionListener(clearLogListener);
        clearLogButton.dispose();
        progressPanel.destroy();
        accountProgressPanel.destroy();
        // Each step keeps the last sink given; an empty one takes the writer's place, so the steps
        // no longer hold this panel.
        controller.addMessageSink(message -> { });
        // Closed only after the empty sink has replaced it, so the steps no longer write through
        // it.
        logListener.close();
        tabPane.removeTabListener(tabListener);
        previewPanel.destroy();
        // Stops the player from calling back into this panel once it is torn down.
        controller.removeListener(controllerListener);
        if (contractSubscription != null) {
            contractSubscription.stop();
        }
        // The superclass cleanup runs last, after all of this panel's own listeners and widgets
        // are released.
        super.destroy();
    }

    /**
     * Lays the panel out top to bottom: a row of three columns (mode and contract, group and step
     * delay, account and transport buttons), then the optional price forwarding box, the two
     * gauges, the details, clear and pin row, and finally the Progress and Log tabs.
     */
    private void buildLayout(ComponentPanel panel) {
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        JLabel label = new JLabel("Trading Mode:");
        label.setFont(font);
        paperModeToggle = new ToggleButton("Toggle on/off the paper trading");
        paperModeToggle.setIcon(IconLoader.loadIcon("Paper Trading"));
        // The title starts on paper trading, matching the paper icon above and the PAPER book used
        // below for the groups.
        setTitle(baseTitle + " - Paper Trading");
        paperModeToggle.setToolTipText("Toggle on/off the paper trading");
        paperModeToggle.setFixedSize(70, 25);
        // onCommand has a branch for this same tooltip text, which switches the title, icon and
        // account lists.
        paperModeToggle.addListener(getActionListener());

        ComponentPanel panel1 = new ComponentPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(label);
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(paperModeToggle);
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(Box.createHorizontalGlue());

        label = new JLabel("Contract: ");
        label.setFont(font);
        contractField = new CVS.contract.ContractField("");
        // Limits the contracts the field offers through an InstrumentRights filter.
        contractField.setFilter(new InstrumentRights());
        contractField.addActionListener(contractListener);

        ComponentPanel panel2 = new ComponentPanel();
        panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(label);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(contractField);
        panel2.add(Box.createHorizontalStrut(5));
        panel2.add(Box.createHorizontalGlue());

        ComponentPanel panel3 = new ComponentPanel();
        panel3.setLayout(new BoxLayout(panel3, BoxLayout.Y_AXIS));
        panel3.add(panel1);
        panel3.add(Box.createHorizontalStrut(5));
        panel3.add(panel2);

        final ComponentPanel panel4 = new ComponentPanel();
        panel4.setLayout(new BoxLayout(panel4, BoxLayout.X_AXIS));
        groupCombo = new ListenableComboBox();
        groupCombo.setFixedSize(170, 23);
        groupCombo.setFont(font);
        groupCombo.setToolTipText("Account Groups");
        if (accountService != null) {
            // Groups first come from the PAPER book, in line with the paper trading title; with no
            // account service both combos stay empty.
            setGroups(accountService.getBookForMode(TradingMode.PAPER).getGroupManager().getAccountGroups().getView());
        }
        groupCombo.addSelectionListener(comboListener);

        label = new JLabel("Group:");
        label.setFont(font);

        panel4.add(Box.createHorizontalStrut(5));
        panel4.add(label);
        panel4.add(Box.createHorizontalStrut(5));
        panel4.add(groupCombo);
        panel4.add(Box.createHorizontalStrut(5));
        panel4.add(Box.createHorizontalGlue());

        label = new JLabel("Step Delay:");
        label.setFont(font);

        final JLabel label2 = new JLabel("(ms)");
        label2.setFont(font);

        // The editor's name "Step Delay" is the command onCommand matches to send a new delay; the
        // player gets the starting value right away so both agree before the first change.
        stepDelaySpinner = new IntegerEditor("Step Delay", 10, 1, 1000, 10);
        controller.setDelay(stepDelaySpinner.getValue());
        stepDelaySpinner.setToolTipText("Step Delay");
        stepDelaySpinner.setFont(font);
        stepDelaySpinner.addListener(getActionListener());

        panel1 = new ComponentPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(label);
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(stepDelaySpinner);
        panel1.add(label2);
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(Box.createHorizontalGlue());
        
        final ComponentPanel panel5 = new ComponentPanel();
        panel5.setLayout(new BoxLayout(panel5, BoxLayout.Y_AXIS));
        panel5.add(panel4);
        panel5.add(Box.createHorizontalStrut(5));
        panel5.add(panel1);

        panel1 = new ComponentPanel();
        panel1.setLayout(new BoxLayout(panel1, BoxLayout.X_AXIS));
        accountCombo = new ListenableComboBox();
        accountCombo.setFixedSize(170, 23);
        accountCombo.setFont(font);
        accountCombo.setToolTipText("Accounts");
        // Fills the accounts from whichever group the combo holds after the group fill; no group
        // leaves the account combo empty.
        if (groupCombo.getSelectedItem() != null) {
            setAccounts(((AccountGroup2) groupCombo.getSelectedItem()).getAccountList());
        }
        accountCombo.addSelectionListener(comboListener);

        label = new JLabel("Account:");
        label.setFont(font);

        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(label);
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(accountCombo);
        panel1.add(Box.createHorizontalStrut(5));
        panel1.add(Box.createHorizontalGlue());

        // The first argument equals the onCommand branch name; "advance" and "loop" below work the
        // same way.
        playButton = new IconButton("play", "Play", IconLoader.loadIcon("Play"));
        playButton.setFixedSize(40, 23);
        playButton.addListener(getActionListener());

        pauseButton = new IconButton("pause", "Pause", IconLoader.loadIcon("Pause"));
        pauseButton.setFixedSize(40, 23);
        // Pause and stop start disabled, which is the same state updateButtons sets for STOP.
        pauseButton.setEnabled(false);
        pauseButton.addListener(getActionListener());

        stopButton = new IconButton("stop", "Stop", IconLoader.loadIcon("Stop"));
        stopButton.setFixedSize(40, 23);
        stopButton.setEnabled(false);
        stopButton.addListener(getActionListener());

        advanceButton = new IconButton("advance", "Next Step", IconLoader.loadIcon("Next"));
        advanceButton.setFixedSize(40, 23);
        advanceButton.addListener(getActionListener());

        loopButton = new IconButton("loop", "Loop", IconLoader.loadIcon("Repeat"));
        loopButton.setFixedSize(40, 23);
        loopButton.addListener(getActionListener());

        final ComponentPanel panel6 = new ComponentPanel();
        panel6.setLayout(new BoxLayout(panel6, BoxLayout.X_AXIS));
        panel6.setBorder(BorderFactory.createCompoundBorder(new LineBorder(Color.LIGHT_GRAY, 3, true), (EmptyBorder) BorderFactory.createEmptyBorder(3, 3, 3, 3)));
        panel6.add(Box.createHorizontalStrut(3));
        panel6.add(playButton);
        panel6.add(Box.createHorizontalStrut(3));
        panel6.add(pauseButton);
        panel6.add(Box.createHorizontalStrut(3));
        panel6.add(stopButton);
        panel6.add(Box.createHorizontalStrut(3));
        panel6.add(advanceButton);
        panel6.add(Box.createHorizontalStrut(3));
        panel6.add(loopButton);

        final ComponentPanel panel7 = new ComponentPanel();
        panel7.setLayout(new BoxLayout(panel7, BoxLayout.Y_AXIS));
        panel7.add(panel1);
        panel7.add(Box.createVerticalStrut(5));
        panel7.add(panel6);

        final ComponentPanel panel8 = new ComponentPanel();
        panel8.setLayout(new BoxLayout(panel8, BoxLayout.X_AXIS));
        panel8.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        panel8.add(panel3);
        panel8.add(Box.createHorizontalGlue());
        panel8.add(panel5);
        panel8.add(Box.createHorizontalGlue());
        panel8.add(panel7);

        final ComponentPanel panel9 = new ComponentPanel();
        panel9.setLayout(new BoxLayout(panel9, BoxLayout.X_AXIS));
        CVSCheckBox detailsToggle = new CVSCheckBox("details", "Details");
        detailsToggle.addCheckListener(detailsListener);

        clearLogButton = new ComponentButton("Clear log");
        clearLogButton.setText("Clear Log");
        clearLogButton.setFixedSize(90, 25);
        
        // The clear log button starts hidden; clicks go to clearLogListener, which destroy
        // removes.
        clearLogButton.setVisible(false);
        clearLogButton.addActionListener(clearLogListener);

        pinToggle = new ToggleButton("Always on top");
        pinToggle.setToolTipText("Always on top");
        pinToggle.setIcon(IconLoader.loadIcon("Pin"));
        pinToggle.setFixedSize(26, 25);
        pinToggle.addListener(getActionListener());

        panel9.add(detailsToggle);
        panel9.add(Box.createHorizontalStrut(5));
        panel9.add(Box.createHorizontalGlue());
        panel9.add(Box.createHorizontalStrut(5));
        panel9.add(clearLogButton);
        panel9.add(Box.createHorizontalStrut(5));
        panel9.add(pinToggle);
        panel9.add(Box.createHorizontalStrut(5));
        panel9.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        logArea = new JTextArea();
        appendLog("");
        logArea.setEditable(false);
        logArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        final Dimension pnlDim = new Dimension(logArea.getWidth(), logArea.getHeight());
        logScrollPane = new JScrollPane(logArea);
        logScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        logScrollPane.setMinimumSize(pnlDim);
        logScrollPane.setMaximumSize(pnlDim);
        logScrollPane.setPreferredSize(pnlDim);

        tabPane.addTab("Progress", previewPanel);
        tabPane.addTab("Log", logScrollPane);

        tabPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // The tab pane starts shown or hidden to match the details checkbox's starting state.
        tabPane.setVisible(detailsToggle.isSelected());
        tabPane.addTabListener(tabListener);

        final ComponentPanel panel10 = new ComponentPanel();
        panel10.setLayout(new BoxLayout(panel10, BoxLayout.Y_AXIS));

        // Both gauges take the tab pane's preferred width so the columns line up.
        int width = tabPane.getPreferredSize().width;
        progressPanel.setWidth2(width);
        accountProgressPanel.setWidth2(width);
        Border border = LineBorder.createGrayLineBorder();
        progressPanel.setBorder(border);
        accountProgressPanel.setBorder(border);
        // The title is baseTitle plus " - Paper Trading" at this point, so the account gauge shows
        // only when baseTitle itself contains "Debug All".
        accountProgressPanel.setVisible(isDebugMode());

        panel10.add(progressPanel);
        panel10.add(Box.createVerticalStrut(5));
        panel10.add(accountProgressPanel);
        panel10.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // Rows are added in order: the control row, the forwarding box if offered, the gauges, the
        // details row and the tabs.
        panel.add(panel8);
        // Price forwarding targets (host and port) are only offered for product type 4.
        if (ProductConfig.getProductType() == 4) {
            ComponentPanel panel11 = new ComponentPanel();
            ptsToggle = new CVSCheckBox("", "PTS");
            ptsHostField = new JTextField("192.168.200.32");
            ptsPortField = new IntegerField2("");
            ptsPortField.setValue(8765);

            ctsToggle = new CVSCheckBox("", "CTS");
            ctsHostField = new JTextField("192.168.200.32");
            ctsPortField = new IntegerField2("");
            ctsPortField.setValue(8766);

            final ComponentPanel ptsPanel = new ComponentPanel();
            ptsPanel.setLayout(new BorderLayout(5, 5));
            ptsPanel.add(ptsToggle, BorderLayout.WEST);
            ptsPanel.add(ptsHostField, BorderLayout.CENTER);
            ptsPanel.add(ptsPortField, BorderLayout.EAST);
            ptsPanel.setHeight2(20);
            ptsPortField.setFixedSize(new Dimension(50, 20));

            final ComponentPanel ctsPanel = new ComponentPanel();
            ctsPanel.setLayout(new BorderLayout(5, 5));
            ctsPanel.add(ctsToggle, BorderLayout.WEST);
            ctsPanel.add(ctsHostField, BorderLayout.CENTER);
            ctsPanel.add(ctsPortField, BorderLayout.EAST);
            ctsPanel.setHeight2(20);
            ctsPortField.setFixedSize(new Dimension(50, 20));
            
            panel11.setLayout(new BoxLayout(panel11, BoxLayout.Y_AXIS));
            panel11.add(ptsPanel);
            panel11.add(Box.createVerticalStrut(5));
            panel11.add(ctsPanel);
            panel11.add(Box.createVerticalGlue());
            panel11.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createTitledBorder("Forward prices to: ")));
            panel.add(panel11);
        }
        panel.add(panel10);
        panel.add(panel9);
        panel.add(tabPane);
    }

    /**
     * A null list leaves the current accounts in place; otherwise the combo is emptied and
     * refilled, and any item that is not an AccountDescription throws ClassCastException.
     */
    private void setAccounts(ObjectListView list) {
        if (list == null) {
            return;
        }
        accountCombo.removeAllItems();
        for (Object obj : list) {
            accountCombo.addItem((AccountDescription) obj);
        }
    }

    final void showScenario(Scenario scenario) {
        previewPanel.load(scenario);
    }

    /**
     * The gauge shows the share of steps done, labelled only in debug mode, as onStop does.
     */
    final void showProgress(int step, int totalSteps) {
        // For example, step 3 of 12 gives 0.25; a total of 0 gives 0.0 instead of the Infinity or
        // NaN a double division by zero would make.
        double done = (totalSteps > 0) ? (double) step / totalSteps : 0.0;
        progressPanel.addEntry(done, isDebugMode() ? "Overall Progress" : null);
        // Highlights the same step in the preview tab.
        previewPanel.setSelectedStep(step);
    }

    /**
     * At the end of the sequence the buttons go back to their stopped state.
     */
    final void onSequenceEnded() {
        updateButtons(PlaybackAction.STOP);
    }

    /**
     * A group chosen in the group combo brings its accounts into the account combo.
     */
    final void onComboSelection(ListenableComboBox source, Object selection) {
        // Selections from the account combo, or any value that is not an AccountGroup2, change
        // nothing.
        if (source == groupCombo && selection instanceof AccountGroup2) {
            setAccounts(((AccountGroup2) selection).getAccountList());
        }
    }

    /**
     * Same rules as setAccounts: null keeps the current groups, and items must be AccountGroup2.
     */
    private void setGroups(ObjectListView list) {
        if (list == null) {
            return;
        }
        groupCombo.removeAllItems();
        for (Object obj : list) {
            groupCombo.addItem((AccountGroup2) obj);
        }
    }

    /**
     * Stops any previous subscription, then builds a new one from a snapshot of the selected
     * contract. If the snapshot is null, the OrderException is caught here and the field is left
     * null, which is what gets returned.
     */
    private ContingencyQuote subscribeContract() {
        try {
            // Stopping the old subscription before building a new one means at most one is live;
            // it is cleared first so a failed snapshot leaves nothing behind.
            if (contractSubscription != null) {
                contractSubscription.stop();
                contractSubscription = null;
            }
            // Takes a single quote snapshot for the contract, without bid and ask.
            QuoteModel quote = marketDataService.snapshotQuote(contractField.getContract(), BidAskMode.NO_BID_ASK);
            if (quote == null) {
                throw new OrderException("Contract is expired.");
            }
            OrderFieldRegistry adapter = OrderFieldRegistry.getInstance(true);
            // The subscription is built from the registry's message form of that snapshot.
            contractSubscription = new ContingencyQuote(adapter.toMessage(quote));
        } catch (OrderException e) {
            e.printStackTrace();
        }
        return contractSubscription;
    }

    /**
     * Collects the chosen account, group, mode and a fresh subscription into one PlayerSettings
     * for the player; the account, group and quote may each be null if nothing is chosen or the
     * snapshot failed.
     */
    final void submitSettings() {
        AccountDescription account = (AccountDescription) accountCombo.getSelectedItem();
        AccountGroup2 group = (AccountGroup2) groupCombo.getSelectedItem();
        // The toggle is on for live trading, so this flag is true while the toggle is off and the
        // title reads paper trading.
        boolean mode = !paperModeToggle.isToggled();
        ContingencyQuote quote = subscribeContract();
        orderRequest = new PlayerSettings(mode, quote, account, group);
        controller.setSettings(orderRequest);
    }

    /**
     * Checks the contract first and then the account, showing a modal info message for the first
     * one missing; the group is not checked.
     */
    private boolean validateSelection() {
        if (this.selectedContractName() == null) {
            new MessageWindow("Please select a contract.", true, MessageWindow.infoLevel).showPopupTitled(this, "Info", true);
            return false;
        }

        if (accountCombo.getSelectedItem() == null) {
            new MessageWindow("Please select an account.", true, MessageWindow.infoLevel).showPopupTitled(this, "Info", true);
            return false;
        }
        return true;
    }

    @Override
    protected void onCommand(String action) {
        // Play, advance and loop check the selection first, and advance and loop also need steps
        // left in the player; pause and stop always go ahead. Each action runs through its own
        // worker, which calls back the matching on... method here.
        if (action.equals("play")) {
            if (!validateSelection()) {
                return;
            }
            new PlayThread(this, "play").start();
        } else if (action.equals("pause")) {
            new PauseThread(this, "pause").start();
        } else if (action.equals("stop")) {
            new StopThread(this, "stop").start();
        } else if (action.equals("advance")) {
            // With no steps left, advance does nothing and shows no message.
            if (controller.hasMoreSteps()) {
                if (!validateSelection()) {
                    return;
                }
                new AdvanceThread(this, "next").start();
            }
        } else if (action.equals("loop")) {
            if (controller.hasMoreSteps()) {
                if (!validateSelection()) {
                    return;
                }
                new LoopThread(this, "loop").start();
            }
        } else if (action.equals("Always on top")) {
            // The parent chain is searched for a dialog and for a frame separately, and each one
            // found gets pinned to match the toggle.
            JDialog dlg = findFrame(this);
            if (dlg != null) {
                if (pinToggle.isToggled()) {
                    pinToggle.setIcon(IconLoader.loadIcon("Unpin"));
                } else {
                    pinToggle.setIcon(IconLoader.loadIcon("Pin"));
                }
                dlg.setAlwaysOnTop(pinToggle.isToggled());
            }
            JFrame frm = findFrame2(this);
            if (frm != null) {
                if (pinToggle.isToggled()) {
                    pinToggle.setIcon(IconLoader.loadIcon("Unpin"));
                } else {
                    pinToggle.setIcon(IconLoader.loadIcon("Pin"));
                }
                frm.setAlwaysOnTop(pinToggle.isToggled());
            }
        } else if (action.equals("Toggle on/off the paper trading")) {
            // Toggled means live: the icon and title switch, both combos are emptied, and they are
            // refilled from the LIVE or PAPER book; with no order entry instance they stay empty.
            if (paperModeToggle.isToggled()) {
                paperModeToggle.setIcon(IconLoader.loadIcon("Live Trading"));
                setTitle(baseTitle + " - Live Trading");
            } else {
                paperModeToggle.setIcon(IconLoader.loadIcon("Paper Trading"));
                setTitle(baseTitle + " - Paper Trading");
            }
            groupCombo.removeAllItems();
            accountCombo.removeAllItems();
            if (OrderEntryAPI.getInstance() == null) {
                return;
            }
            if (paperModeToggle.isToggled()) {
                // Toggled means live, so groups come from the LIVE book. getInstance() is called
                // again here after the null check above.
                setGroups(OrderEntryAPI.getInstance().getBookForMode(TradingMode.LIVE).getGroupManager().getAccountGroups().getView());
                final AccountGroup2 selectedGroup = (AccountGroup2) groupCombo.getSelectedItem();
                if (selectedGroup != null) {
                    setAccounts(selectedGroup.getAccountList());
                }
            } else {
                setGroups(OrderEntryAPI.getInstance().getBookForMode(TradingMode.PAPER).getGroupManager().getAccountGroups().getView());
                if (((AccountGroup2) groupCombo.getSelectedItem()) != null) {
                    setAccounts(((AccountGroup2) groupCombo.getSelectedItem()).getAccountList());
                }
            }

        } else if (action.equals("Step Delay")) {
            // Sends the editor's current value to the player each time the editor fires.
            if (controller != null) {
                controller.setDelay(stepDelaySpinner.getValue());
            }
        }

    }

    /**
     * Buttons are set before the player starts, so pause and stop are already usable while play
     * runs.
     */
    final void onPlay() {
        updateButtons(PlaybackAction.PLAY);
        controller.play();
    }

    final void onPause() {
        // Each PAUSE flips play, loop and advance: after PLAY all three are off, one pause turns
        // them on and a second turns them off again.
        updateButtons(PlaybackAction.PAUSE);
        controller.resume();
    }

    /**
     * Sets the stopped button state, turns off both trackers' injectors for the current contract,
     * resets the player, empties the gauge (labelled only in debug mode), clears the preview's
     * step selection with -1 and releases the admin session.
     */
    final void onStop() {
        updateButtons(PlaybackAction.STOP);
        if (progressTracker != null) {
            progressTracker.enableInjector(contractField.getContract(), false);
        }
        if (accountProgressTracker != null) {
            accountProgressTracker.enableInjector(contractField.getContract(), false);
        }
        controller.reset();
        if (isDebugMode()) {
            progressPanel.addEntry(0.0, "Overall Progress");
        } else {
            progressPanel.addEntry(0.0, null);
        }
        previewPanel.setSelectedStep(-1);
        AdminSession.release();
    }

    final void onAdvance() {
        // ADVANCE only makes sure stop is enabled and leaves the other buttons as they are.
        updateButtons(PlaybackAction.ADVANCE);
        controller.step();
    }

    /**
     * LOOP sets the same button state as PLAY.
     */
    final void onLoop() {
        updateButtons(PlaybackAction.LOOP);
        controller.runLoop();
    }

    /**
     * PLAY and LOOP enable only pause and stop; STOP is the reverse, enabling play, advance and
     * loop and disabling pause and stop.
     */
    private void updateButtons(PlaybackAction source) {
        final boolean isPlay = source.equals(PlaybackAction.PLAY);
        final boolean isPause = source.equals(PlaybackAction.PAUSE);
        final boolean isStop = source.equals(PlaybackAction.STOP);
        final boolean isAdvance = source.equals(PlaybackAction.ADVANCE);
        final boolean isLoop = source.equals(PlaybackAction.LOOP);
        if (isPlay) {
            playButton.setEnabled(false);
            pauseButton.setEnabled(true);
            stopButton.setEnabled(true);
            advanceButton.setEnabled(false);
            loopButton.setEnabled(false);
        } else if (isPause) {
            playButton.setEnabled(!playButton.isEnabled());
            loopButton.setEnabled(!loopButton.isEnabled());
            stopButton.setEnabled(stopButton.isEnabled());
            advanceButton.setEnabled(!advanceButton.isEnabled());
        } else if (isAdvance) {
            if (!stopButton.isEnabled()) {
                stopButton.setEnabled(true);
            }
        } else if (isLoop) {
            playButton.setEnabled(false);
            pauseButton.setEnabled(true);
            stopButton.setEnabled(true);
            advanceButton.setEnabled(false);
            loopButton.setEnabled(false);
        } else if (isStop) {
            playButton.setEnabled(true);
            pauseButton.setEnabled(false);
            stopButton.setEnabled(false);
            advanceButton.setEnabled(true);
            loopButton.setEnabled(true);
        }
    }

    /**
     * Rebuilds the text as the current text plus arg in the shared buffer; synchronized so two
     * callers never share the buffer at the same time.
     */
    synchronized private void appendLog(String arg) {
        logBuffer.delete(0, logBuffer.length());
        logBuffer.append(logArea.getText());
        logBuffer.append(arg);
        logArea.setText(logBuffer.toString());
    }

    /**
     * Walks up getParent() recursively and returns the first JDialog, or null once the top of the
     * chain is reached.
     */
    private JDialog findFrame(Component start) {
        if (start instanceof JDialog) {
            return (JDialog) start;
        }
        if (start == null) {
            return null;
        }
        return findFrame(start.getParent());
    }

    /**
     * Same walk as findFrame, but looks for a JFrame.
     */
    private JFrame findFrame2(Component start) {
        if (start instanceof JFrame) {
            return (JFrame) start;
        }
        if (start == null) {
            return null;
        }
        return findFrame2(start.getParent());
    }

    /**
     * Null when no contract is chosen; validateSelection uses only that null test.
     */
    private String selectedContractName() {
        final Contract contract = contractField.getContract();
        return contract != null ? contract.toString() : null;
    }

    /**
     * Depends only on the title, which is always baseTitle plus a mode suffix, so for example a
     * baseTitle of "Debug All Scenarios" makes this true.
     */
    final boolean isDebugMode() {
        if (this.getTitle().contains("Debug All")) {
            return true;
        }
        return false;
    }

    /**
     * Hiding the popup sends the "stop" command, which starts a StopThread that resets the player
     * and the buttons.
     */
    @Override
    protected void afterHide() {
        super.afterHide();
        onCommand("stop");
    }
}
