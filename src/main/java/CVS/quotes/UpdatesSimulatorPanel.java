/*
 * Pop-up control panel that drives simulated updates from user-set counts, with one tab each for
 * top of market, depth of market and trading. The Start/Stop button reaches onCommand, which picks
 * start or stop from the running flag. start reads the spinners into handler objects and attaches
 * them to the server quote provider, the server DomRegistry or the order entry API, and records
 * which parts it attached in tomActive, domActive and tradingActive. stop detaches by those flags
 * and resets them, and exit stops a running simulation before hiding the pop-up.
 */
package CVS.quotes;

import CVS.cache.InstrumentRights;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.ComponentsV2.editors.IntegerEditor;
import CVS.dom.DomRegistry;
import CVS.contract.ContractField;
import CVS.contract.ComContract;
import CVS.orderentry.OrderEntryAPI;
import CVS.i18n.Messages;

import java.awt.GridLayout;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;

/**
* Class: UpdatesSimulatorPanel.
*/

// ToM (Top of Market)
// DoM (Depth of Market)
// T (Trading)

public class UpdatesSimulatorPanel extends PopupContent {

  private ContractField contractSelector;
  private RadioButton contractRadio;
  private RadioButton allContractsRadio;

  private JCheckBox tomEnableBox;
  /**
   * These spinners and labels are package-private, unlike the enable boxes and the contract
   * fields, so other code in this package can reach them.
   */
  IntegerEditor tomBdSpinner;
  IntegerEditor tomAkSpinner;
  IntegerEditor tomLsSpinner;
  IntegerEditor tomChangesSpinner;
  JLabel tomBdLabel;
  JLabel tomAkLabel;
  JLabel tomLsLabel;
  JLabel tomWeightLabel;
  JLabel tomTicksLabel;
  JLabel tomChangesLabel;

  private JCheckBox domEnableBox;
  IntegerEditor domCyclesSpinner;
  IntegerEditor domSizesSpinner;
  IntegerEditor domTicksSpinner;
  IntegerEditor domImpliedWeightSpinner;
  IntegerEditor domOutrightWeightSpinner;
  JLabel domImpliedLabel;
  JLabel domOutrightLabel;
  JLabel domWeightLabel;
  JLabel domTicksLabel;
  JLabel domSizesLabel;
  JLabel domCyclesLabel;
  JLabel domChangesLabel;

  private JCheckBox tradingEnableBox;
  IntegerEditor tradingWeightSpinner;
  IntegerEditor tradingMaximumSpinner;
  JLabel tradingOrdersLabel;
  JLabel tradingWeightLabel;
  JLabel tradingMaximumLabel;

  private IntegerEditor waitSpinner;

  private BevelButton startStopButton;
  private BevelButton exitButton;

  /**
   * start sets each of these flags only for a part it actually attached, and stop clears them.
   * stop relies on these flags rather than on the check boxes, which may have been changed while
   * running.
   */
  private boolean tomActive;
  private boolean domActive;
  private boolean tradingActive;
  /**
   * True between start and stop. It sets the button text and decides which way startStop goes.
   */
  private boolean running;

  // build
  /**
  * Constructor.
  */
  public UpdatesSimulatorPanel() {
    super();
    setTitle(Messages.getMessage("General", "Updates Simulator"));

    createComponents();
    addListeners();
    buildLayout();
    // Sets the first text to "Start", since running is still false.
    updateStartStopLabel();
  }

  /**
  * Create all child components.
  */
  private void createComponents() {
    contractRadio = new RadioButton("", "Contract");
    contractSelector = new ContractField("");
    contractSelector.setFilter(new InstrumentRights());
    allContractsRadio = new RadioButton("", "AllContracts");

    tomEnableBox = new JCheckBox("Enable");
    // All three parts start enabled, so a first Start attaches every part whose service is
    // available.
    tomEnableBox.setSelected(true);
    tomBdSpinner = new IntegerEditor("BD", 0, 0, Integer.MAX_VALUE);
    tomAkSpinner = new IntegerEditor("AK", 0, 0, Integer.MAX_VALUE);
    tomLsSpinner = new IntegerEditor("LS", 1, 0, Integer.MAX_VALUE);
    tomChangesSpinner = new IntegerEditor("", 1, 0, Integer.MAX_VALUE);
    tomBdLabel = new JLabel("BD", JLabel.CENTER);
    tomAkLabel = new JLabel("AK", JLabel.CENTER);
    tomLsLabel = new JLabel("LS", JLabel.CENTER);
    tomWeightLabel = new JLabel("Weight:", JLabel.LEFT);
    tomTicksLabel = new JLabel("Ticks", JLabel.CENTER);
    tomChangesLabel = new JLabel("Changes:");

    domEnableBox = new JCheckBox("Enable");
    domEnableBox.setSelected(true);
    domCyclesSpinner = new IntegerEditor("", 3, 0, Integer.MAX_VALUE);
    domSizesSpinner = new IntegerEditor("", 5, 0, Integer.MAX_VALUE);
    domTicksSpinner = new IntegerEditor("", 1, 0, Integer.MAX_VALUE);
    domImpliedWeightSpinner = new IntegerEditor("", 1, 0, Integer.MAX_VALUE);
    domOutrightWeightSpinner = new IntegerEditor("", 1, 0, Integer.MAX_VALUE);
    domImpliedLabel = new JLabel("Implied", JLabel.CENTER);
    domOutrightLabel = new JLabel("Outright", JLabel.CENTER);
    domWeightLabel = new JLabel("Weight:", JLabel.LEFT);
    domTicksLabel = new JLabel("Ticks", JLabel.CENTER);
    domSizesLabel = new JLabel("Sizes", JLabel.CENTER);
    domCyclesLabel = new JLabel("Cycles", JLabel.CENTER);
    domChangesLabel = new JLabel("Changes:");

    tradingEnableBox = new JCheckBox("Enable");
    tradingEnableBox.setSelected(true);
    tradingWeightSpinner = new IntegerEditor("", 1, 0, Integer.MAX_VALUE);
    tradingMaximumSpinner = new IntegerEditor("", 1000, 0, Integer.MAX_VALUE);
    tradingOrdersLabel = new JLabel("Orders", JLabel.CENTER);
    tradingWeightLabel = new JLabel("Weight:", JLabel.LEFT);
    tradingMaximumLabel = new JLabel("Maximum:");

    waitSpinner = new IntegerEditor("", 10, 0, Integer.MAX_VALUE);
    // The names given here are the commands onCommand compares against. exitButton also gets
    // visible text here, while startStopButton gets its text from updateStartStopLabel.
    startStopButton = new BevelButton("startStop");
    exitButton = new BevelButton("exit");
    exitButton.setText("Exit");
  }

  private void addListeners() {
    tomEnableBox.addActionListener(new FirstGroupToggleListener(this));
    domEnableBox.addActionListener(new SecondGroupToggleListener(this));
    tradingEnableBox.addActionListener(new ThirdGroupToggleListener(this));
  }

  /** Release all references as a preparation for garbage collection. */
  @Override
  public void release() {
    // When canClose() is true nothing is released, including the superclass.
    if(canClose()) return;

    // remove references
    contractRadio.dispose();
    contractSelector.release();
    allContractsRadio.dispose();
    tomBdSpinner.release();
    tomAkSpinner.release();
    tomLsSpinner.release();
    tomChangesSpinner.release();
    domCyclesSpinner.release();
    domSizesSpinner.release();
    domTicksSpinner.release();
    domImpliedWeightSpinner.release();
    domOutrightWeightSpinner.release();
    tradingWeightSpinner.release();
    tradingMaximumSpinner.release();
    waitSpinner.release();
    // Removes the listener that buildLayout added, before each button is disposed.
    startStopButton.removeCommandListener(getActionListener());
    startStopButton.dispose();
    exitButton.removeCommandListener(getActionListener());
    exitButton.dispose();

    // The superclass release runs last, after every child here has been released.
    super.release();
  }

  /**
  * Create the ToM panel.
  *
  * @return a componentPabbel containin the ToM panel.
  */
  private ComponentPanel buildTomPanel() {
    ComponentPanel panel = new ComponentPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // A grid of 5 rows by 4 columns is filled in add order, row by row. Every row needs exactly
    // four adds, blank labels included, or each later cell shifts into the wrong column.
    panel.setLayout(new GridLayout(5, 4));

    // list per row
    // Enable ++, ++, ++
    // ++, BD , AK, LS
    // Weight: BD_s, AK_s, LS_s
    // ++, Ticks, ++, ++
    // Changes: Changes_s, ++, ++
    // row 1
    panel.add(tomEnableBox);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    // row 2
    panel.add(new JLabel()); //++
    panel.add(tomBdLabel);
    panel.add(tomAkLabel);
    panel.add(tomLsLabel);
    // row 3
    panel.add(tomWeightLabel);
    panel.add(tomBdSpinner);
    panel.add(tomAkSpinner);
    panel.add(tomLsSpinner);
    // row 4
    panel.add(new JLabel()); //++
    panel.add(tomTicksLabel);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    // row 5
    panel.add(tomChangesLabel);
    panel.add(tomChangesSpinner);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++

    return panel;
  }

  /**
  * Create the DoM panel.
  *
  * @return a componentPabbel containin the DoM panel.
  */
  private ComponentPanel buildDomPanel() {
    ComponentPanel panel = new ComponentPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The same 5 by 4 rule applies: four adds per row.
    panel.setLayout(new GridLayout(5, 4));

    // list per row
    // Enable ++, ++, ++
    // ++, implied , Outright, ++
    // Weight: imp_ws, out_ws, ++
    // ++, Ticks, Sizes, Cycles
    // Changes: Ticks_s, Sizes_s, Cycles_s
    // row 1
    panel.add(domEnableBox);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    // row 2
    panel.add(new JLabel()); //++
    panel.add(domImpliedLabel);
    panel.add(domOutrightLabel);
    panel.add(new JLabel()); //++
    // row 3
    panel.add(domWeightLabel);
    panel.add(domImpliedWeightSpinner);
    panel.add(domOutrightWeightSpinner);
    panel.add(new JLabel()); //++
    // row 4
    panel.add(new JLabel()); //++
    panel.add(domTicksLabel);
    panel.add(domSizesLabel);
    panel.add(domCyclesLabel);
    // row 5
    panel.add(domChangesLabel);
    panel.add(domTicksSpinner);
    panel.add(domSizesSpinner);
    panel.add(domCyclesSpinner);

    return panel;
  }

  /**
  * Create the Trading panel.
  *
  * @return a componentPabbel containin the Trading panel.
  */
  private ComponentPanel buildTradingPanel() {
    ComponentPanel panel = new ComponentPanel();
    panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    // The same 5 by 4 grid is used here, with row 4 left entirely blank so this tab has the same
    // shape as the other two.
    panel.setLayout(new GridLayout(5, 4));

    // list per row
    // Enable ++, ++, ++
    // ++, Orders, ++, ++
    // Weight: Orders_s, ++, ++
    // ++, ++, ++, ++
    // Maximum: Orders_orders, ++, ++
    // row 1
    panel.add(tradingEnableBox);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    // row 2
    panel.add(new JLabel()); //++
    panel.add(tradingOrdersLabel);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    // row 3
    panel.add(tradingWeightLabel);
    panel.add(tradingWeightSpinner);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    // row 4
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++
    // row 5
    panel.add(tradingMaximumLabel);
    panel.add(tradingMaximumSpinner);
    panel.add(new JLabel()); //++
    panel.add(new JLabel()); //++

    StyledTextPanel infoText = new StyledTextPanel();
    infoText.startBlock((byte) 1);
    infoText.appendText("Make sure the selected account is a paper trading or demo account", true);
    InfoPanel2 infoPanel = new InfoPanel2(infoText);
    infoPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    ComponentPanel container = new ComponentPanel();
    // Stacks the grid above the account note in one column, which becomes the Trading tab.
    container.setLayout(new BoxLayout(container, BoxLayout.Y_AXIS));
    container.add(panel);
    container.add(infoPanel);

    return container;
  }

  // build
  /**
  * Create this panel's layout.
  */
  private void buildLayout() {
    // create button group
    ButtonGroup group = new ButtonGroup();
    group.add(contractRadio);
    group.add(allContractsRadio);
    // The ButtonGroup makes the two radios exclusive. All Contracts starts selected, so start
    // passes a null contract to the ToM handler unless Contract is picked.
    allContractsRadio.setSelected(true); // default

    // create panel containing Contract/ All Contracts
    ComponentPanel radioPn = new ComponentPanel();
    // create panel containing Wait Cycles
    ComponentPanel waitPn = new ComponentPanel();
    // create Button panel
    ComponentPanel buttons = new ComponentPanel();

    // add children to radio panel
    radioPn.setLayout(new BoxLayout(radioPn, BoxLayout.X_AXIS));
    radioPn.add(contractRadio);
    radioPn.add(Box.createHorizontalStrut(10));
    radioPn.add(contractSelector);
    radioPn.add(Box.createHorizontalGlue());
    radioPn.add(allContractsRadio);
    radioPn.add(Box.createHorizontalGlue());
    // add children to wait panel
    waitPn.setLayout(new BoxLayout(waitPn, BoxLayout.X_AXIS));
    waitPn.add(new JLabel("Wait between cycles:", JLabel.LEFT));
    waitPn.add(Box.createHorizontalStrut(10));
    waitPn.add(waitSpinner);
    waitPn.add(Box.createHorizontalStrut(10));
    waitPn.add(new JLabel("ms", JLabel.LEFT));
    waitPn.add(Box.createHorizontalGlue());
    // build button panel
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.X_AXIS));
    buttons.add(Box.createHorizontalGlue());
    buttons.add(startStopButton);
    buttons.add(Box.createHorizontalGlue());
    buttons.add(exitButton);
    buttons.add(Box.createHorizontalGlue());

    // add listeners
    startStopButton.addCommandListener(getActionListener());
    exitButton.addCommandListener(getActionListener());

    // create tabbed pane and fill with extra panels
    JTabbedPane tabbedPane = new JTabbedPane();
    tabbedPane.addTab("ToM", buildTomPanel());
    tabbedPane.addTab("DoM", buildDomPanel());
    tabbedPane.addTab("Trading", buildTradingPanel());

    // add body
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));

    add(Box.createVerticalStrut(15));
    add(radioPn);
    add(Box.createVerticalStrut(15));
    add(tabbedPane);
    add(Box.createVerticalStrut(15));
    add(waitPn);
    add(Box.createVerticalStrut(15));
    add(buttons);
    add(Box.createVerticalStrut(15));

    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
  }

  // customise
  /**  Starts the simulation */
  private void start() {
    // Stays null when All Contracts is selected, and the ToM handler then receives that null.
    ComContract contract = null;
    if(contractRadio.isSelected())
      contract = (ComContract)contractSelector.getContract();

    // check which panels are enabled
    ServiceLocator sl = ServiceLocator.getInstance();
    // Each part runs only if its box is checked when Start is pressed. Changing a box later does
    // not attach or detach that part until the next start or stop.
    if(tomEnableBox.isSelected()) {
      tomActive = true;
      // The SERVER quote source is the provider of the quotes version (CommodityQuotesApi).
      ContractParams handler = new ContractParams (this, contract, tomBdSpinner.getValue(), tomAkSpinner.getValue(), tomLsSpinner.getValue(), tomChangesSpinner.getValue(), waitSpinner.getValue());
      // Any provider that is not a CommodityQuotesProvider is cast to CommodityQuoteProvider; both
      // kinds take the handler through setFeed.
      DataSetAccess provider = sl.getQuoteHandler().getContracts().getDataSourceProvider(DataSource2.SERVER);
      if(provider instanceof CommodityQuotesProvider)
        ((CommodityQuotesProvider)provider).setFeed(handler);
      else
        ((CommodityQuoteProvider)provider).setFeed(handler);
    }
    // Each enabled tab sets its flag before subscribing, so stop() knows what to undo.
    // Only the books of quotes version 1 (DomRegistry, see DomApi) run a simulator.
    if(domEnableBox.isSelected() && sl.getDomHandler().get(DataSource2.SERVER) instanceof DomRegistry) {
      // When the server depth handler is not a DomRegistry, domActive stays false even with the
      // box checked, and stop then leaves depth alone.
      domActive = true;
      ScanParams domHandler = new ScanParams (this, contractSelector.getContract(), domCyclesSpinner.getValue(), domSizesSpinner.getValue(), domTicksSpinner.getValue(), domImpliedWeightSpinner.getValue(), domOutrightWeightSpinner.getValue(), waitSpinner.getValue());
      ((DomRegistry)sl.getDomHandler()
                                             .get (DataSource2.SERVER)).subscribe(domHandler);
    }
    // The order entry API exists only for an account with order entry (null otherwise).
    if(tradingEnableBox.isSelected() && OrderEntryAPI.getInstance() != null) {
      tradingActive = true;
      // get data source and validate type
      DataSetAccess dba = sl.getQuoteHandler()
                            .getContracts()
                            .getDataSourceProvider(DataSource2.SERVER);
      // The two type checks run independently. If the provider is neither type, the iterator stays
      // null and RowSource receives null.
      Iterator symbolsIt = null;
      if(dba instanceof CommodityQuoteProvider) {
        CommodityQuoteProvider cqp = (CommodityQuoteProvider)dba;
        symbolsIt = cqp.getSymbols();
      }
      if(dba instanceof CommodityQuotesProvider) {
        CommodityQuotesProvider cqp = (CommodityQuotesProvider)dba;
        symbolsIt = cqp.getSymbols();
      }
      // All three handlers receive the same value from waitSpinner, which the panel labels as
      // milliseconds between cycles.
      RowSource orderObserver = new RowSource (this, symbolsIt,
                                               tradingWeightSpinner.getValue(),
                                               tradingMaximumSpinner.getValue(),
                                               waitSpinner.getValue());
      // add handler as observer to order entry api
      OrderEntryAPI.getInstance().subscribe(orderObserver);
    }

    // Set only after every enabled part is attached; the button then reads Stop.
    running = true;
    updateStartStopLabel();
  }

  /** Stops the simulation */
  private void stop() {
    // pass to ToM handler
    ServiceLocator sl = ServiceLocator.getInstance();
    // Uses the same provider lookup and type split as start, but calls clearFeed to detach the ToM
    // handler.
    if(tomActive) {
     DataSetAccess provider = sl.getQuoteHandler().getContracts().getDataSourceProvider(DataSource2.SERVER);
     if(provider instanceof CommodityQuotesProvider)
       ((CommodityQuotesProvider)provider).clearFeed();
     else
       ((CommodityQuoteProvider)provider).clearFeed();
    }
    // pass to DoM handler
    if(domActive) {
      ((DomRegistry)sl.getDomHandler()
                                  .get (DataSource2.SERVER)).close();
    }
    // pass to order entry
    if(tradingActive) {
      // The only step taken for trading is notifyObservers on the order entry API.
      OrderEntryAPI.getInstance().notifyObservers();
    }

    // reset cache values
    tomActive = false;
    domActive = false;
    tradingActive = false;
    running = false;

    updateStartStopLabel();

  }

  // internal
  /** Simulation is exiting, close everything */
  private void onExit() {
    // stop the simulator first
    if(running)
      stop();
    // stop runs first when a simulation is running, so feeds and subscriptions are detached before
    // the pop-up is hidden.
    hidePopup();
  }

  /** Updates the start stop label. */
  private void updateStartStopLabel() {
    if(running)
     startStopButton.setText("Stop");
    else
      startStopButton.setText("Start");
  }

  // listeners
  /**
  * This listener is used to react on start/stop and exit.
  * @param command String
  */
  @Override
  protected void onCommand(String command) {
    // "startStop" and "exit" are the names the buttons were created with; any other command is
    // ignored here.
    if(command.equals("startStop")) {
      if(running)
        stop();
      else
        start();
    } else if(command.equals("exit")) {
      onExit();
    }
  }

  /**
   * Public so that the main frame's window listener can call it when the frame is deactivated.
   */
  @Override
  public void beforeHide() {
    super.beforeHide();
  }
}
