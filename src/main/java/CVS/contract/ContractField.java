/*
 * Composite Swing input for choosing one trading contract or, in modes 1 and 2, several, built
 * from a text field, a history button, a search button and a hidden loading indicator. Typed text
 * is parsed lazily: getContract and getContracts re-read the text only while the text field
 * reports an update in progress, keeping contracts that are not duplicates and whose exchanges are
 * allowed. The "button" and "field" commands reach handleAction, which opens a picker dialog or
 * resolves the typed text, stores the result through setContract or setContracts, then notifies
 * string listeners with the field's label. The textUpdating flag keeps code from rewriting text
 * the user is typing, and a long bit mask records which product filters are on.
 */
package CVS.contract;

import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.IconLoader;
import CVS.OperatingSystem;
import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FieldPadding;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.listener.StartStopListener;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.lookup.ContractState;
import CVS.contract.lookup.ContractList;
import CVS.contract.lookup.ContractList2;
import CVS.contract.lookup.ContractPickerDialog;
import CVS.contract.lookup.SingleContractPickerDialog;
import CVS.i18n.Translations;
import CVS.order.entry3.ContractUtil;
import CVS.quotes.BidAskMode;
import CVS.quotes.QuoteSession;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.util.LinkedList;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class ContractField extends ComponentPanel implements PopupLoadListener {
  /**
   * Matches text that has at least one character, then a space, a capital D and one or more digits
   * at the very end, for example "ABC D12"; the whole string must match, so "ABC D12 X" does not.
   */
  public static final Pattern DATE_SUFFIX_PATTERN = Pattern.compile(".+ D\\d+$");

  /**
   * Set once by destroy so that a second call does nothing; canClose reports it, and the load
   * callbacks stop touching the buttons once it is set.
   */
  private boolean disposed;
  private String contractName;
  private IconButton searchButton;
  private ObjectList actionListeners;
  /**
   * Exchange codes a contract must belong to; null or empty means every exchange code is accepted,
   * as isAllowedExchange checks first.
   */
  private String[] allowedExchanges;
  private boolean active;
  /**
   * Set by moveCaretToEnd when the field had no focus, so the caret can be moved once focus
   * arrives.
   */
  boolean pendingCaretReset;
  private boolean strategiesEnabled;
  private boolean stocksEnabled;
  private boolean optionsEnabled;
  private boolean fxEnabled;
  private boolean trackingEnabled;
  /**
   * While true, updateText leaves the text untouched; setText sets it and handleAction clears it
   * right before storing a contract so the resolved name can replace the typed text.
   */
  boolean textUpdating;
  /**
   * True for modes 1 and 2; it makes the search button open the multi-contract picker and lets
   * setContracts keep more than one contract.
   */
  private boolean multiSelect;
  /**
   * Current selection; it is rebuilt inside a block synchronized on this list, and its view is
   * handed out by getContracts.
   */
  private ObjectList selectedContracts;
  HistoryPanel historyButton;
  private FieldPadding spacing;
  /**
   * When true the search button opens the single picker with the exchange list passed along, ahead
   * of the multi-select check.
   */
  private boolean useDialog;
  /**
   * Supplies the search button, its icon and row heights; initialize dereferences it, so every
   * constructor must pass a non-null one.
   */
  private Theme sizer;
  
  ContractTextField textField;
  private FieldActionHandler actionHandler;
  private ContractFieldFocusListener focusHandler;
  private PoolableFieldResourceAlt popupHandler;
  private PoolableFieldResourceAlt transferHandler;
  private ContractFieldMouseListener mouseHandler;
  boolean historyButtonVisible = false;
  private JLabel preloaderLabel;
  private QuoteSession bidAskState;
  
  private boolean eqtOutrightsEnabled;
  private boolean eqtDerivativesEnabled;
  // Whether the search button that opens the contract lookup may be used.
  private boolean lookupEnabled = true;

  /**
   * Delegates with left alignment; the second, third and fourth arguments become mode, the
   * text-field flag and the sort flag of initialize.
   */
  public ContractField(String label, int prkMode, boolean displayIcon, boolean byName) {
    this(label, prkMode, displayIcon, byName, Alignment2.LEFT);
  }

  public ContractField(String label, int mode, boolean compactMode, boolean showIcon, Alignment2 alignment) {
    initialize(label, new String[0], mode, compactMode, showIcon, alignment, false, new ArrowButtonFactory());
    pendingCaretReset = false;
  }

  /**
   * Always builds a single-select field (mode 0) with the formatted option switched on, whatever
   * the argument says.
   */
  public ContractField(String label, Alignment2 alignment, boolean formatted) {
    initialize(label, new String[0], 0, false, false, alignment, true, new ArrowButtonFactory());
    pendingCaretReset = false;
  }

  public ContractField(String label) {
    this(label, Alignment2.LEFT);
  }

  public ContractField(String label, Alignment2 alignment) {
    this(label, new String[0], alignment);
    pendingCaretReset = false;
  }

  /**
   * The exchange array is kept as given, so later changes to it by the caller affect which
   * contracts are allowed.
   */
  public ContractField(String label, String[] exchanges, Alignment2 alignment) {
    initialize(label, exchanges, 0, false, false, alignment, false, new ArrowButtonFactory());
  }

  public ContractField(ColumnDefinition column) {
    initialize(column.getName(), column.getLabels(), column.getWidth(), column.isVisible(), column.isSortable(), column.getAlignment(), false, column.getRenderer());
  }

  /**
   * useDialog is set after initialize returns, so it only matters from the first search-button
   * press onward.
   */
  public ContractField(String label, String[] exchanges, boolean compact) {
    this(label, exchanges, Alignment2.LEFT);
    this.useDialog = compact;
  }

  /**
   * Order matters here: the text field, history button and search button must all exist before
   * layoutComponents adds them, and the listeners hold this field, so destroy must later detach
   * them.
   */
  private void initialize(String label, String[] exchanges, int mode, boolean flag, boolean sorted, Alignment2 alignment, boolean formatted, Theme sizer) {
    this.disposed = false;
    this.contractName = label;
    this.allowedExchanges = exchanges;
    this.sizer = sizer;
    this.strategiesEnabled = true;
    // Each product family is switched on from the feature gates once, at build time; only
    // strategies can be changed afterwards through setStrategiesEnabled.
    this.stocksEnabled = FeatureGate.isStocksAvailable();
    this.optionsEnabled = FeatureGate.isNotBuildCode50();
    this.fxEnabled = FeatureGate.isFxAvailable();
    this.eqtOutrightsEnabled = FeatureGate.isEqtOutrightsAvailable();
    this.eqtDerivativesEnabled = FeatureGate.isEqtDerivativesAvailable();
    // Example: mode 1 or 2 gives true; mode 0, as used by most constructors, gives false.
    this.multiSelect = mode == 2 || mode == 1;
    this.selectedContracts = new ObjectList(1);
    
    this.textField = new ContractTextField(this, mode, flag, sorted, alignment);
    this.textField.addObserver(this);
    this.textUpdating = false;
    this.textField.setDragEnabled(true);
    // Lets contracts be dropped onto the text field; the drop handler is given this field to store
    // what it receives.
    this.textField.setDropTarget(new ContractFieldDropHandler(this));
    this.popupHandler = new PoolableFieldResourceAlt();
    this.transferHandler = new PoolableFieldResourceAlt();
    
    this.historyButton = new HistoryPanel("historyButton", this);
    this.historyButton.setFocusable(true);
    
    // The search button is made by the theme from the default plain font, and its fixed size is
    // set later in layoutComponents and setComponentHeight.
    this.searchButton = sizer.createFontStyle(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    this.searchButton.setFocusable(true);
    
    this.preloaderLabel = createPreloader();
    
    this.mouseHandler = new ContractFieldMouseListener(this);
    this.textField.addMouseListener(this.mouseHandler);
    this.historyButton.addMouseListener(this.mouseHandler);
    
    this.actionHandler = new FieldActionHandler(this);
    // Search-button commands go to FieldActionHandler, which forwards them to handleAction.
    this.searchButton.addCommandListener(this.actionHandler);
    
    layoutComponents();
    this.actionListeners = new ObjectList(1);
    this.focusHandler = new ContractFieldFocusListener(this);
    this.textField.addFocusListener(this.focusHandler);
    this.trackingEnabled = true;
    
    // Called after the children exist so the font and row height reach the text field and history
    // button too.
    setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    this.bidAskState = new QuoteSession(BidAskMode.NO_BID_ASK);
    // Runs last so the theme sees the fully built panel.
    sizer.apply(this);
  }

  /**
   * Picks one of three tooltips: a prompt when the text is blank or whitespace, an
   * invalid-contract message when the text resolves to no allowed contract, otherwise the HTML
   * summary; calling getContracts may first re-parse the text.
   */
  final void updateToolTip() {
    if (this.textField.getText().trim().length() < 1) {
      this.textField.setToolTipText(Translations.Messages.getMessage("OrderEntry", "Enter contract name"));
      return;
    } 
    if (getContracts().size() < 1) {
      this.textField.setToolTipText(Translations.Messages.getMessage("OrderEntry", "id_invalid_contract"));
    } else {
      this.textField.setToolTipText(buildToolTip());
    } 
  }

  /**
   * Builds an HTML tooltip on a coloured, bordered body. One formula or strategy is shown as its
   * legs, one per line; one plain contract as its description; several contracts as the first
   * contract's instrument name followed by one line each with pricing label, short year and, for
   * options, the settlement name. The text field's display text is appended last, and any
   * exception is reported while the closing body and html tags are still written.
   */
  private String buildToolTip() {
    ContractFactory contractFactory = ContractFactory.getInstance();
    ObjectListView contracts = getContracts();
    boolean headerAdded = false;
    StringBuilder sb = new StringBuilder();
    sb.append("<html>");
    if (contracts.size() > 0) {
      sb.append("<body style=\"border:1px solid rgb(0, 0, 0);background-color:rgb(255, 200, 0);color:rgb(0, 0, 0)\">");
      try {
        if (contracts.size() == 1) {
          Contract contract = (Contract)contracts.get(0);
          if (contractFactory.isFormula(contract)) {
            FormulaInstrument formulaInstrument = (FormulaInstrument)contract;
            ObjectListView objectList = formulaInstrument.getOrderedLegs();
            for (int i = 0; i < objectList.size(); i++) {
              // Line breaks go between legs only, so three legs produce two breaks.
              if (i > 0)
                sb.append("<br>"); 
              Contract child = (Contract)objectList.get(i);
              sb.append(ContractUtil.describeContract(child));
            } 
          } else if (contractFactory.isStrategy(contract)) {
            Strategy strategy = (Strategy)contract;
            ObjectListView objectList = strategy.getLegs();
            for (int i = 0; i < objectList.size(); i++) {
              if (i > 0)
                sb.append("<br>"); 
              Contract child = (Contract)objectList.get(i);
              sb.append(ContractUtil.describeContract(child));
            } 
          } else {
            sb.append(ContractUtil.describeContract(contract));
          } 
        } else {
          for (int i = 0; i < contracts.size(); i++) {
            Contract contract = (Contract)contracts.get(i);
            if (i > 0)
              sb.append("<br>"); 
            // The instrument name header is written once, from the first contract only, even if
            // later contracts differ.
            if (!headerAdded) {
              sb.append(contract.getInstrument().getName());
              sb.append("<br>");
              headerAdded = true;
            } 
            // Contracts lacking pricing or settings get no label, though option settlement is
            // still appended below.
            if (contract.getPricing() != null && contract.getSettings() != null) {
              sb.append(" &nbsp ");
              sb.append(" - ");
              sb.append(" &nbsp ");
              sb.append(contract.getPricing().getLabel(true));
              sb.append(" ");
              sb.append(contract.getSettings().getShortYear());
            } 
            if (contractFactory.isOption(contract)) {
              sb.append(" ");
              sb.append(contractFactory.asOption(contract).getSettlement().getName());
            } 
          } 
        } 
        String str = this.textField.getDisplayText();
        if (str != null) {
          sb.append("<br>");
          sb.append(str);
        } 
      } catch (Exception exception) {
        ErrorReporter.report(exception, getClass(), "create contract field tooltip");
      } 
      sb.append("</body>");
    } else {
      sb.append(this.textField.toString());
    } 
    sb.append("</html>");
    return sb.toString();
  }

  /**
   * Safe to call more than once thanks to the disposed flag; it unhooks every listener added in
   * initialize, disposes both buttons and releases the pooled lists, the text field and the quote
   * session, so the field must not be used afterwards.
   */
  @Override
  public void destroy() {
    if (this.disposed)
      return; 
    this.disposed = true;
    this.textField.removeFocusListener(this.focusHandler);
    this.focusHandler = null;
    this.actionListeners.release();
    this.searchButton.removeCommandListener(this.actionHandler);
    this.actionHandler = null;
    this.searchButton.dispose();
    this.historyButton.dispose();
    this.textField.removeMouseListener(this.mouseHandler);
    this.historyButton.removeMouseListener(this.mouseHandler);
    this.popupHandler.release();
    this.transferHandler.release();
    this.textField.removeObserver(this);
    this.textField.release();
    this.selectedContracts.release();
    this.bidAskState.release();
  }

  @Override
  public boolean canClose() {
    return this.disposed;
  }

  public String getContractName() {
    return this.contractName;
  }

  /**
   * Lays the text field and a button strip out left to right. The panel takes the text field's
   * border and the text field gets 2 pixels of side padding, so the whole strip looks like one
   * input. Height is the font height plus 6; e.g. a 14-pixel font gives 20.
   */
  private void layoutComponents() {
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    int size = FallbackFont.getMetrics(font).getHeight() + 6;
    // Without a theme the search button matches the 6-pixel-padded height; with one it uses the
    // theme's row height for the font.
    int styleSize = (this.sizer == null) ? size : this.sizer.getRowHeight(font);
    this.searchButton.setFixedSize(styleSize, styleSize);
    ComponentPanel buttonsPanel = null;
    // initialize creates the history button before calling this, so when called from there the
    // grouped strip is built and the search button sits inside it.
    if (this.historyButton != null) {
      this.historyButton.setFont(font);
      this.historyButton.setFixedSize(size, size);
      buttonsPanel = new TransparentPanel();
      buttonsPanel.setLayout(new BoxLayout(buttonsPanel, BoxLayout.X_AXIS));
      buttonsPanel.add(this.historyButton);
      // Glue pushes the search button and the loading indicator to the right end of the strip.
      buttonsPanel.add(Box.createHorizontalGlue());
      buttonsPanel.add(this.searchButton);
      buttonsPanel.add(this.preloaderLabel);
    } 
    this.textField.setFont(font);
    // Ten columns sets the text field's preferred width, not a limit on how much text it accepts.
    this.textField.setColumns(10);
    add(this.textField);
    if (buttonsPanel == null) {
      add(this.searchButton);
    } else {
      add(buttonsPanel);
    } 
    setBorder(this.textField.getBorder());
    this.textField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
    setBackground(this.textField.getBackground());
    if (this.historyButton != null)
      this.historyButton.setVisible(this.historyButtonVisible); 
    setFixedHeight(size);
    // On Linux the copied border is replaced by an empty one.
    if (OperatingSystem.detect() == OperatingSystem.LINUX)
      setBorder(BorderFactory.createEmptyBorder()); 
  }

  public void addActionListener(StringActionListener listener) {
    this.actionListeners.add(listener);
  }

  public void removeActionListener(StringActionListener listener) {
    // Removes by identity, so an equal but different listener object stays registered.
    this.actionListeners.removeIdentity(listener);
  }

  /**
   * Each listener receives the field's label string, not the contract; an exception from one
   * listener is reported and the loop goes on to the next.
   */
  public void fireActionListeners() {
    for (int i = 0; i < this.actionListeners.size(); i++) {
      StringActionListener stringActionListener = (StringActionListener)this.actionListeners.get(i);
      if (stringActionListener != null)
        try {
          stringActionListener.actionPerformed(this.contractName);
        } catch (Exception exception) {
          ErrorReporter.report(exception, getClass(), "Quotes / CVSContractField - actionPerformed");
        }  
    } 
  }

  /**
   * Handles "button" by opening a picker and "field" by resolving the typed text; any other
   * command is ignored. The dialog branches are modal, so each result is read only after the user
   * closes it, and each dialog is destroyed afterwards whether or not OK was chosen.
   */
  protected void handleAction(String command) {
    if (command.equals("button")) {
      Contract contract = getContract();
      if (this.useDialog) {
        // Chain lookups are offered only when options are allowed, the chains filter is on and the
        // options filter is off; e.g. mask 4095 has OPTIONS on, so chains are not offered. The
        // exchange list is passed through, and "any exchange" is true when it is null or empty.
        ContractState contractState = new ContractState(isFilterEnabled(ProductFilter.FUTURES), (this.optionsEnabled && isFilterEnabled(ProductFilter.CHAINS_TYPE) && !isFilterEnabled(ProductFilter.OPTIONS)), (this.optionsEnabled && isFilterEnabled(ProductFilter.OPTIONS)), (this.strategiesEnabled && isFilterEnabled(ProductFilter.STRATEGIES)), (this.stocksEnabled && isFilterEnabled(ProductFilter.STOCKS)), (this.fxEnabled && isFilterEnabled(ProductFilter.FX)), (this.eqtOutrightsEnabled && isFilterEnabled(ProductFilter.EQT_OUTRIGHTS)), (this.eqtDerivativesEnabled && isFilterEnabled(ProductFilter.EQT_DERIVATIVES)), this.textField.getFilter().isDefault(), true, (this.allowedExchanges == null || this.allowedExchanges.length == 0), this.allowedExchanges, null);
        SingleContractPickerDialog singleContractPickerDialog1 = new SingleContractPickerDialog(contract, contractState);
        singleContractPickerDialog1.show(CVSApplication.getInstance().getActiveWindow2(), true);
        if (singleContractPickerDialog1.isOk()) {
          Contract contract1 = singleContractPickerDialog1.getContract();
          if (contract1 != null) {
            // Cleared so setContract may rewrite the text with the picked contract's name.
            this.textUpdating = false;
            setContract(contract1);
            fireActionListeners();
          } 
        } 
        singleContractPickerDialog1.destroy();
      } else if (this.multiSelect) {
        ContractState contractState = new ContractState(isFilterEnabled(ProductFilter.FUTURES), (this.optionsEnabled && isFilterEnabled(ProductFilter.CHAINS_TYPE) && !isFilterEnabled(ProductFilter.OPTIONS)), (this.optionsEnabled && isFilterEnabled(ProductFilter.OPTIONS)), (this.strategiesEnabled && isFilterEnabled(ProductFilter.STRATEGIES)), (this.stocksEnabled && isFilterEnabled(ProductFilter.STOCKS)), (this.fxEnabled && isFilterEnabled(ProductFilter.FX)), (this.eqtOutrightsEnabled && isFilterEnabled(ProductFilter.EQT_OUTRIGHTS)), (this.eqtDerivativesEnabled && isFilterEnabled(ProductFilter.EQT_DERIVATIVES)), this.textField.getFilter().isDefault(), true, (this.allowedExchanges == null || this.allowedExchanges.length == 0), this.allowedExchanges, null);
        // The picker is seeded with the current selection; the wrapper is released once the dialog
        // is destroyed.
        ContractList2 initialSet = new ContractList2(this.selectedContracts.getView());
        ContractPickerDialog multiContractPickerDialog = new ContractPickerDialog(null, initialSet, contractState);
        multiContractPickerDialog.show(CVSApplication.getInstance().getActiveWindow2(), true);
        if (multiContractPickerDialog.isOk()) {
          ContractList chosen = multiContractPickerDialog.getContracts();
          // Copies the picker's result into a temporary list so setContracts can filter and
          // deduplicate it; the copy is released right after.
          ObjectList chosenList = new ObjectList(chosen.size());
          for (int i = 0; i < chosen.size(); i++)
            chosenList.add(chosen.getItem(i)); 
          setContracts(chosenList.getView());
          chosenList.release();
          fireActionListeners();
        } 
        multiContractPickerDialog.destroy();
        initialSet.release();
      } else {
        // Same filter flags as the dialog branch, but no exchange list is passed here.
        ContractState contractState = new ContractState(isFilterEnabled(ProductFilter.FUTURES), (this.optionsEnabled && isFilterEnabled(ProductFilter.CHAINS_TYPE) && !isFilterEnabled(ProductFilter.OPTIONS)), (this.optionsEnabled && isFilterEnabled(ProductFilter.OPTIONS)), (this.strategiesEnabled && isFilterEnabled(ProductFilter.STRATEGIES)), (this.stocksEnabled && isFilterEnabled(ProductFilter.STOCKS)), (this.fxEnabled && isFilterEnabled(ProductFilter.FX)), (this.eqtOutrightsEnabled && isFilterEnabled(ProductFilter.EQT_OUTRIGHTS)), (this.eqtDerivativesEnabled && isFilterEnabled(ProductFilter.EQT_DERIVATIVES)), this.textField.getFilter().isDefault(), true, true);
        SingleContractPickerDialog singleContractPickerDialog1 = new SingleContractPickerDialog(contract, contractState);
        singleContractPickerDialog1.show(CVSApplication.getInstance().getActiveWindow2(), true);
        if (singleContractPickerDialog1.isOk()) {
          Contract contract1 = singleContractPickerDialog1.getContract();
          if (contract1 != null) {
            this.textUpdating = false;
            setContract(contract1);
            fireActionListeners();
          } 
        } 
        singleContractPickerDialog1.destroy();
      } 
    } else if (command.equals("field")) {
      // An exact name lookup comes first; only when it finds nothing is the text parsed as a
      // possibly multi-contract expression, and an empty or failed parse clears the selection.
      Contract contract = findContract(this.textField.getText());
      if (contract != null) {
        // Exact matches are recorded in history here, and setContract may add them again when the
        // selection changes.
        if (this.historyButton != null) {
          this.historyButton.addHistory(contract);
          this.historyButton.setVisible(this.historyButtonVisible);
        } 
        this.textUpdating = false;
        setContract(contract);
      } else {
        ObjectList objectList = this.textField.parseContracts(this.textField.getText());
        this.textUpdating = false;
        if (objectList != null) {
          if (objectList.size() > 0) {
            setContracts(objectList.getView());
          } else {
            setContract(null);
          } 
          objectList.release();
        } else {
          setContract(null);
        } 
      } 
      // Listeners are notified even when the text resolved to nothing and the selection was
      // cleared.
      fireActionListeners();
    } 
  }

  /**
   * A formula is allowed only if every non-null leg's exchange is allowed; any other contract is
   * checked by its own instrument's exchange code.
   */
  private boolean isAllowedContract(Contract contract) {
    if (contract instanceof FormulaInstrument) {
      FormulaInstrument formulaInstrument = (FormulaInstrument)contract;
      ObjectListView objectList = formulaInstrument.getOrderedLegs();
      for (int i = 0; i < objectList.size(); i++) {
        Contract contract1 = (Contract)objectList.get(i);
        if (contract1 != null && !isAllowedExchange(contract1.getInstrument().getExchangeCode()))
          return false; 
      } 
      return true;
    } 
    return isAllowedExchange(contract.getInstrument().getExchangeCode());
  }

  /**
   * A null exchange code is always rejected, even when no exchange list is set; otherwise an empty
   * or null list accepts all codes and a non-empty one needs an exact, case-sensitive match.
   */
  private boolean isAllowedExchange(String exchangeCode) {
    if (exchangeCode == null)
      return false; 
    if (this.allowedExchanges == null || this.allowedExchanges.length == 0)
      return true; 
    for (int i = 0; i < this.allowedExchanges.length; i++) {
      if (this.allowedExchanges[i].equals(exchangeCode))
        return true; 
    } 
    return false;
  }

  /**
   * Re-parses the text only while the text field reports an update in progress, and ends that
   * update first so the next call reuses the stored selection. The parsed list is deduplicated by
   * equality and filtered by exchange; a null parse clears the selection, and exceptions are
   * reported with the selection left as it was at that point.
   */
  private void refreshSelection() {
    if (this.textField.isUpdatingText())
      try {
        this.textField.endTextUpdate();
        ObjectList objectList = this.textField.parseContracts(this.textField.getText());
        if (objectList != null) {
          synchronized (this.selectedContracts) {
            this.selectedContracts.clear();
            for (int i = 0; i < objectList.size(); i++) {
              Contract contract = (Contract)objectList.get(i);
              if (this.selectedContracts.indexOfEqual(contract) < 0 && 
                isAllowedContract(contract))
                this.selectedContracts.add(contract); 
            } 
          } 
          objectList.release();
        } else {
          this.selectedContracts.clear();
        } 
      } catch (Exception exception) {
        ErrorReporter.report(exception, getClass(), "Exception while Assure Contracts");
      }  
  }

  /**
   * Returns the first stored contract after any pending text has been parsed.
   */
  public Contract getContract() {
    refreshSelection();
    return (Contract)this.selectedContracts.first();
  }

  public ObjectListView getContracts() {
    refreshSelection();
    return this.selectedContracts.getView();
  }

  /**
   * Three cases: the same contract again only restarts tracking; an allowed new one replaces the
   * selection, enters history and rewrites the text with its name; a disallowed or null one clears
   * the selection and text, with a modal warning shown only for a non-null contract.
   */
  public void setContract(Contract contract) {
    Contract contract1 = getContract();
    if (contract != null && contract1 != null && contract1.equals(contract)) {
      // Tracking starts only when enabled and the factory can resolve the contract and does not
      // report zero quantity; the work runs through runLargeOperation.
      if (isTrackingEnabled() && 
        ContractFactory.getInstance().canResolve(contract) && 
        !ContractFactory.getInstance().isZeroQuantity(contract))
        SwingUtils.runLargeOperation(new ContractFieldTokenModel(this, this.selectedContracts.getView())); 
    } else if (contract != null && isAllowedContract(contract)) {
      synchronized (this.selectedContracts) {
        this.selectedContracts.clear();
        this.selectedContracts.add(contract);
      } 
      if (this.historyButton != null) {
        this.historyButton.addHistory(contract);
        this.historyButton.setVisible(this.historyButtonVisible);
      } 
      updateText(contract.getName());
      if (isTrackingEnabled() && 
        ContractFactory.getInstance().canResolve(contract) && 
        !ContractFactory.getInstance().isZeroQuantity(contract))
        SwingUtils.runLargeOperation(new ContractFieldTokenModel(this, this.selectedContracts.getView())); 
    } else {
      if (contract != null) {
        MessageWindow messageWindow = new MessageWindow(Translations.Messages.getMessage("OrderEntry", "id_incorrect_contract_for_exchange_warning"), MessageWindow.warningLevel);
        messageWindow.show(CVSApplication.getInstance().getActiveWindow2(), Translations.Messages.getMessage("OrderEntry", "Warning"), true);
      } 
      this.selectedContracts.clear();
      updateText("");
    } 
    // getContracts here also re-parses pending text before the text field's filter is applied.
    if (getContracts() != null)
      this.textField.applyTextFilter(); 
  }

  /**
   * An empty list clears everything; a multi-select field given several contracts keeps the
   * allowed, non-duplicate ones and shows them formatted; otherwise only the first contract is
   * stored through setContract and the text is then set to its toString.
   */
  public void setContracts(ObjectListView list) {
    if (list.size() == 0) {
      this.selectedContracts.clear();
      updateText("");
    } else if (this.multiSelect && list.size() != 1) {
      boolean needsTracking = false;
      synchronized (this.selectedContracts) {
        this.selectedContracts.clear();
        ContractFactory contractFactory = ContractFactory.getInstance();
        for (int i = 0; i < list.size(); i++) {
          Contract contract = (Contract)list.get(i);
          if (this.selectedContracts.indexOfEqual(contract) < 0 && 
            isAllowedContract(contract)) {
            this.selectedContracts.add(contract);
            // One resolvable, non-zero contract is enough to start tracking for the whole
            // selection; e.g. of three contracts, if only the second qualifies, tracking still
            // starts once.
            if (!needsTracking && 
              contractFactory.canResolve(contract) && 
              !contractFactory.isZeroQuantity(contract))
              needsTracking = true; 
          } 
        } 
      } 
      // Text shows what was kept, so contracts dropped for their exchange or as duplicates do not
      // appear.
      updateText(describeContracts(this.selectedContracts.getView()));
      if (isTrackingEnabled() && needsTracking)
        SwingUtils.runLargeOperation(new ContractFieldTokenModel(this, this.selectedContracts.getView())); 
    } else {
      setContract((Contract)list.first());
      updateText(describeContracts(list));
    } 
  }

  /**
   * Mirrors setContracts: empty gives "", several in a multi-select field are formatted by the
   * text field, otherwise the first contract's toString or "" when it is null.
   */
  final String describeContracts(ObjectListView list) {
    String str = "";
    if (list.size() == 0) {
      str = "";
    } else if (this.multiSelect && list.size() != 1) {
      str = this.textField.formatContracts(list);
    } else {
      Contract contract = (Contract)list.first();
      if (contract == null) {
        str = "";
      } else {
        str = contract.toString();
      } 
    } 
    return str;
  }

  /**
   * Null names return null without reaching the factory.
   */
  public static Contract findContract(String name) {
    if (name == null)
      return null; 
    return ContractFactory.getInstance().findContract(name);
  }

  /**
   * Registers the listener on both the panel and the text field; the null check covers calls made
   * before initialize has created the text field.
   */
  @Override
  public void addFocusListener(FocusListener focusListener) {
    super.addFocusListener(focusListener);
    if (this.textField != null)
      this.textField.addFocusListener(focusListener); 
  }

  @Override
  public void removeFocusListener(FocusListener focusListener) {
    super.removeFocusListener(focusListener);
    if (this.textField != null)
      this.textField.removeFocusListener(focusListener); 
  }

  /**
   * Direct children are enabled in a loop, but the history and search buttons sit inside the
   * nested strip, so they are set explicitly; the search button also needs lookup enabled, and the
   * history button's visibility is reset to its flag.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    Component[] components = getComponents();
    for (int i = 0; i < components.length; i++)
      components[i].setEnabled(enabled); 
    this.historyButton.setEnabled(enabled);
    this.historyButton.setVisible(this.historyButtonVisible);
    this.searchButton.setEnabled(enabled && this.lookupEnabled);
  }

  /**
   * Enables or disables the search button that opens the contract lookup; the text field stays as
   * it is.
   */
  public void setLookupEnabled(boolean enabled) {
    this.lookupEnabled = enabled;
    // Combined with the panel's own enabled state, so turning lookup on does not enable the button
    // on a disabled field.
    this.searchButton.setEnabled(enabled && isEnabled());
  }

  public void setStrategiesEnabled(boolean flag) {
    this.strategiesEnabled = flag;
  }

  @Override
  public void addKeyListener(KeyListener keyListener) {
    // Key listeners go only to the text field, never to the panel itself.
    this.textField.addKeyListener(keyListener);
  }

  @Override
  public void removeKeyListener(KeyListener keyListener) {
    this.textField.removeKeyListener(keyListener);
  }

  @Override
  public boolean isFocusable() {
    return this.textField.isFocusable();
  }

  @Override
  public boolean isFocusOwner() {
    return this.textField.isFocusOwner();
  }

  @Override
  public boolean hasFocus() {
    // Counts as focused when the text field or search button has focus, or when the text field has
    // a selected item.
    return (this.textField.hasFocus() || this.searchButton.hasFocus() || isEditing());
  }

  @Override
  public void requestFocus() {
    this.textField.requestFocus();
  }

  @Override
  public boolean requestFocusInWindow() {
    return this.textField.requestFocusInWindow();
  }

  @Override
  public boolean requestFocus(boolean temporary) {
    return this.textField.requestFocus(temporary);
  }

  /**
   * Does nothing unless the field is active and single-select; otherwise shows the contract's
   * description in place of its name.
   */
  final void refreshSymbol() {
    if (!this.active)
      return; 
    if (this.multiSelect)
      return; 
    Contract contract = getContract();
    if (contract != null)
      updateText(contract.getDescription()); 
  }

  final void refreshName() {
    if (!this.active)
      return; 
    if (this.multiSelect)
      return; 
    Contract contract = getContract();
    if (contract != null)
      updateText(contract.getName()); 
  }

  /**
   * Marks the text as user-owned before setting it, so later updateText calls leave it alone until
   * textUpdating is cleared.
   */
  public void setText(String name) {
    this.textUpdating = true;
    this.textField.setText(name);
    moveCaretToEnd();
  }

  public String getText() {
    return this.textField.getText();
  }

  /**
   * With focus, the caret goes to the end with an empty selection there; e.g. text "ESZ4" puts
   * caret, selection start and end at 4. Without focus only pendingCaretReset is set.
   */
  public void moveCaretToEnd() {
    if (hasFocus()) {
      String text = this.textField.getText();
      this.textField.setCaretPosition(text.length());
      this.textField.setSelectionEnd(this.textField.getCaretPosition());
      this.textField.setSelectionStart(this.textField.getCaretPosition());
    } else {
      this.pendingCaretReset = true;
    } 
  }

  public void setTrackingEnabled(boolean flag) {
    this.trackingEnabled = flag;
  }

  public boolean isTrackingEnabled() {
    return this.trackingEnabled;
  }

  /**
   * Skipped while textUpdating is true, so a programmatic name never overwrites text the user is
   * typing.
   */
  protected void updateText(String name) {
    if (this.textUpdating)
      return; 
    this.textField.setText(name);
  }

  public void addSelectionListener(StartStopListener startStopListener) {
    this.textField.addQuoteListener(startStopListener);
  }

  public void removeSelectionListener(StartStopListener startStopListener) {
    this.textField.removeQuoteListener(startStopListener);
  }

  public boolean isEditing() {
    return this.textField.hasSelectedItem();
  }

  public ContractTextField2 getTextField() {
    return this.textField;
  }

  /**
   * Sum of the current laid-out widths of the text field and history button, so it is 0 before
   * layout.
   */
  int getPreferredWidth() {
    if (this.historyButton != null)
      return this.textField.getWidth() + this.historyButton.getWidth(); 
    return this.textField.getWidth();
  }

  /**
   * Returns a new list holding the history in its stored order, or null when the history is empty.
   */
  public ObjectListView getHistory() {
    if (this.historyButton != null) {
      LinkedList linkedList = this.historyButton.getHistory();
      if (linkedList.size() > 0) {
        ObjectList objectList1 = new ObjectList();
        objectList1.addAll(linkedList.iterator());
        return objectList1.getView();
      } 
    } 
    return null;
  }

  /**
   * Visibility is re-applied only when the history button is currently shown.
   */
  public void setHistory(ObjectListView list) {
    if (this.historyButton != null) {
      this.historyButton.setHistory(list);
      if (this.historyButton.isVisible())
        this.historyButton.setVisible(this.historyButtonVisible); 
    } 
  }

  // Bit mask of the product filters currently enabled for this field.
  private long filterMask = ProductFilter.FUTURES.getBit() | ProductFilter.CHAINS_TYPE.getBit() | ProductFilter.OPTIONS.getBit() | ProductFilter.STOCKS.getBit() | ProductFilter.STRATEGIES.getBit() | ProductFilter.ERIS.getBit() | ProductFilter.FX.getBit() | ProductFilter.CFD.getBit() | ProductFilter.EQT_OUTRIGHTS.getBit() | ProductFilter.EQT_DERIVATIVES.getBit() | ProductFilter.PAR_YIELDS.getBit() | ProductFilter.XL.getBit();

  /**
   * Sets the filter's bit and enables its category, and always enables the SEARCH category too.
   */
  private void enableFilter(ProductFilter productFilter) {
    this.filterMask |= productFilter.getBit();
    ProductCategory productCategory = productFilter.getCategory();
    this.textField.enableCategory(productCategory);
    productCategory = ProductCategory.SEARCH;
    this.textField.enableCategory(productCategory);
  }

  private void disableFilter(ProductFilter productFilter) {
    // XOR with all ones inverts the bit, so the AND clears only that flag; e.g. 4095 with OPTIONS
    // (4) becomes 4091. SEARCH is not disabled here.
    this.filterMask &= productFilter.getBit() ^ 0xFFFFFFFFFFFFFFFFL;
    ProductCategory productCategory = productFilter.getCategory();
    this.textField.disableCategory(productCategory);
  }

  public boolean isFilterEnabled(ProductFilter productFilter) {
    return ((this.filterMask & productFilter.getBit()) != 0L);
  }

  /**
   * Every product filter is re-evaluated: those the filter matches are enabled, all others
   * disabled, and a null filter disables them all.
   */
  public void setFilter(ContractFieldFilter contractFieldFilter) {
    this.textField.setFilter(contractFieldFilter);
    ProductFilter[] productFilters = ProductFilter.values();
    for (int i = 0; i < productFilters.length; i++) {
      if (contractFieldFilter != null && contractFieldFilter.matches(productFilters[i])) {
        enableFilter(productFilters[i]);
      } else {
        disableFilter(productFilters[i]);
      } 
    } 
  }

  /**
   * Takes effect at the next setFont or setComponentHeight, where top plus bottom padding replaces
   * the default 6 pixels.
   */
  public void setSpacing(int dim) {
    this.spacing = new FieldPadding(dim);
  }

  @Override
  public void setFont(Font font) {
    try {
      super.setFont(font);
      if (this.textField != null)
        this.textField.setFont(font); 
      if (this.historyButton != null)
        this.historyButton.setFont(font); 
      int rowHeight = FallbackFont.getMetrics(font).getHeight();
      if (this.spacing != null) {
        rowHeight += this.spacing.getTop() + this.spacing.getBottom();
      } else {
        rowHeight += 6;
      } 
      setComponentHeight(rowHeight);
      int i = rowHeight * 6;
      moveBy(i, rowHeight);
      if (this.sizer != null) {
        ImageIcon imageIcon = this.sizer.createIcon(font);
        // The icon is swapped only when the theme returns a different object than the button
        // already holds.
        if (imageIcon != this.searchButton.getButtonIcon())
          this.searchButton.setIcon(imageIcon); 
      } 
    } catch (Throwable throwable) {
      ErrorReporter.report(throwable, getClass(), "CVSContractField - set font");
    } 
  }

  /**
   * The history button becomes a dim-by-dim square; the search button uses the theme's row height
   * when a theme exists, plus any top and bottom padding.
   */
  public void setComponentHeight(int dim) {
    if (this.historyButton != null)
      this.historyButton.setFixedSize(dim, dim); 
    if (this.searchButton != null) {
      int buttonSize = (this.sizer == null) ? dim : this.sizer.getRowHeight(getFont());
      if (this.spacing != null)
        buttonSize += this.spacing.getTop() + this.spacing.getBottom(); 
      this.searchButton.setFixedSize(buttonSize, buttonSize);
    } 
  }

  private boolean isFilteredOut(Contract contract) {
    if (contract == null)
      return true; 
    ContractFactory contractFactory = ContractFactory.getInstance();
    if (this.textField.getFilter() instanceof ContractFieldFilter) {
      ContractFieldFilter contractFieldFilter = (ContractFieldFilter)this.textField.getFilter();
      if (contractFactory.isFuture(contract)) {
        if (!contractFieldFilter.matches(ProductFilter.FUTURES))
          return true; 
      } else if (contractFactory.isOption(contract)) {
        if (!contractFieldFilter.matches(ProductFilter.OPTIONS))
          return true; 
      } else if (contractFactory.isStrategy(contract)) {
        if (!contractFieldFilter.matches(ProductFilter.STRATEGIES))
          return true; 
      } else if (contractFactory.isRate(contract)) {
        if (!contractFieldFilter.matches(ProductFilter.FX))
          return true; 
      } else if (contractFactory.isEquity(contract)) {
        if (!contractFieldFilter.matches(ProductFilter.STOCKS))
          return true; 
      } else if (contractFactory.isAccount(contract) && 
        !contractFieldFilter.matches(ProductFilter.ERIS)) {
        return true;
      } 
    } 
    return false;
  }

  /**
   * Loads the loading indicator icon, scales it to 20 by 20 pixels and starts it hidden;
   * onLoadStarted and onLoadFinished swap it with the search button.
   */
  private JLabel createPreloader() {
    ImageIcon imageIcon = IconLoader.loadIcon("Preloader");
    imageIcon.setImage(imageIcon.getImage().getScaledInstance(20, 20, Image.SCALE_REPLICATE));
    JLabel jLabel = new JLabel(imageIcon);
    jLabel.setVisible(false);
    return jLabel;
  }

  @Override
  public void onLoadStarted() {
    // Ignored after destroy, and when the search button does not exist yet.
    if (canClose() || this.searchButton == null)
      return; 
    this.searchButton.setVisible(false);
    this.preloaderLabel.setVisible(true);
  }

  @Override
  public void onLoadFinished() {
    if (canClose() || this.searchButton == null)
      return; 
    this.searchButton.setVisible(true);
    this.preloaderLabel.setVisible(false);
  }

  public void setInputEnabled(boolean enabled) {
    // Forwards the flag to the text field's icon display; the text field's editability is not
    // changed here.
    this.textField.setShowIcon(enabled);
  }
}
