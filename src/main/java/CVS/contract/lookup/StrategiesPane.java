/*
 * Lets the user pick strategy contracts by typing a name filter, choosing a search mode and
 * ticking which strategy kinds (futures, options, packed, covered) to list. Widget events all
 * reach one StrategiesActionHandler, which calls performAction with the command string the widget
 * was created with, and Enter in the search field reaches onTextEvent through
 * StrategiesTextHandler. Each search is handed to SwingUtils.runLargeOperation as a
 * StrategiesSearchTask, which fills contractsPanel and reselects whatever selectedContracts holds.
 * lastFilter records the text of the last search, so the apply button is only enabled while the
 * typed text differs from it. selectedContracts is rebuilt from the selector on each selection
 * change and is what getInstruments and saveState expose.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.buttons.BevelButton;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.Security;
import CVS.contract.Strategy;
import CVS.contract.YearCode;
import CVS.contract.lookup2.SearchType;
import CVS.contract.lookup2.SearchTypePanel;
import CVS.contract.lookup2.StrategiesSelector;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

class StrategiesPane extends BasePanel
{
  CVSCheckBox futuresCheckBox;
  CVSCheckBox optionsCheckBox;
  CVSCheckBox coveredCheckBox;
  CVSCheckBox packedCheckBox;
  private BevelButton lookupButton, applyButton;
  StrategiesSelector contractsPanel;
  EditorField searchField;
  SearchTypePanel searchModeBox;
  /**
   * Text of the last search run. It starts empty, so any non-empty typed text enables apply.
   */
  private String lastFilter = "";
  /**
   * Strategies to show as selected. StrategiesSearchTask reapplies them to the selector after each
   * search, and refreshSelection rebuilds the list from the selector.
   */
  ObjectList selectedContracts;
  private StrategiesActionHandler actionListener;
  private StrategiesTextHandler textListener;
  private StrategiesPaneListener contractsListener;

  /**
   * Each widget gets the command string that performAction switches on: "search", "text",
   * "checkbox", "lookup" or "apply".
   */
  public StrategiesPane(String title, SelectionMode selMode, ContractState filter)
  {
    super(title, selMode);
    this.searchModeBox = new SearchTypePanel("search");
    this.searchField = new EditorField("text");
    this.futuresCheckBox = new CVSCheckBox("checkbox",
        Messages.getMessage("General", "id_futures_strategies"));
    // All four kinds start ticked, so a first search lists every kind of strategy.
    this.futuresCheckBox.setSelected(true);
    this.optionsCheckBox = new CVSCheckBox("checkbox", Messages
        .getMessage("General", "id_options_strategies"));
    this.optionsCheckBox.setSelected(true);
    this.packedCheckBox = new CVSCheckBox("checkbox", Messages.getMessage(
        "General", "id_packed_strategies"));
    this.packedCheckBox.setSelected(true);
    this.coveredCheckBox = new CVSCheckBox("checkbox", Messages.getMessage(
        "General", "id_covered_strategies"));
    this.coveredCheckBox.setSelected(true);
    this.lookupButton = new BevelButton("lookup");
    this.lookupButton.setText(Messages.getMessage("General", "id_lookup"));
    this.applyButton = new BevelButton("apply");
    this.applyButton.setText(Messages.getMessage("General",
        "id_get_strategies"));
    // Apply stays disabled until performAction sees new text or a change of search mode.
    this.applyButton.setEnabled(false);
    this.contractsPanel = new StrategiesSelector();
    // Both multiple modes allow several rows to be selected; every other mode allows one.
    if (selMode == SelectionMode.MULTIPLE
        || selMode == SelectionMode.MULTIPLE_SINGLE_SYMBOL)
      this.contractsPanel.enableMultipleSelection();
    else
      this.contractsPanel.disableMultipleSelection();
    this.selectedContracts = new ObjectList();
    this.actionListener = new StrategiesActionHandler(this);
    this.lookupButton.addCommandListener(this.actionListener);
    this.searchField.addChangeListener(this.actionListener);
    this.searchModeBox.addListener(this.actionListener);
    this.futuresCheckBox.addCheckListener(this.actionListener);
    this.optionsCheckBox.addCheckListener(this.actionListener);
    this.packedCheckBox.addCheckListener(this.actionListener);
    this.coveredCheckBox.addCheckListener(this.actionListener);
    this.applyButton.addCommandListener(this.actionListener);
    // Width is eight 'W' widths in the button's font, e.g. 80 pixels when 'W' is 10 wide, so the
    // width does not follow the translated label.
    this.applyButton.setFixedWidth(FallbackFont.getMetrics(
        this.applyButton.getFont()).charWidth('W') * 8);
    this.textListener = new StrategiesTextHandler(this);
    this.searchField.addEnterListener(this.textListener);
    this.contractsListener = new StrategiesPaneListener(this);
    this.contractsPanel.addSelectionListener(this.contractsListener);
    buildContent();
    this.searchField.requestFocus();
  }

  /**
   * Listeners are detached before any widget is disposed, so no handler runs against a disposed
   * component. The isDestroyed check makes a second call do nothing.
   */
  @Override
  public void destroy()
  {
    if (isDestroyed())
      return;
    this.contractsPanel.removeSelectionListener(this.contractsListener);
    this.contractsListener = null;
    this.searchField.removeEnterListener(this.textListener);
    this.textListener = null;
    this.applyButton.removeCommandListener(this.actionListener);
    this.futuresCheckBox.removeCheckListener(this.actionListener);
    this.optionsCheckBox.removeCheckListener(this.actionListener);
    this.packedCheckBox.removeCheckListener(this.actionListener);
    this.coveredCheckBox.removeCheckListener(this.actionListener);
    this.searchModeBox.removeListener(this.actionListener);
    this.searchField.removeChangeListener(this.actionListener);
    this.lookupButton.removeCommandListener(this.actionListener);
    this.actionListener = null;
    this.selectedContracts.release();
    this.searchField.dispose();
    this.futuresCheckBox.dispose();
    this.optionsCheckBox.dispose();
    this.packedCheckBox.dispose();
    this.coveredCheckBox.dispose();
    this.lookupButton.dispose();
    this.applyButton.dispose();
    this.contractsPanel.destroy();
    super.destroy();
  }

  /**
   * Stacks the search mode box, the text-and-apply row and the checkbox row in a three-row grid
   * above the selector. Width is the larger of the button panel's preferred width and 776 (a
   * 650-wide panel still gives 776), and height is fixed at 400.
   */
  private void buildContent()
  {
    try
    {
      ComponentPanel buttonsPanel = new ComponentPanel();
      ComponentPanel row1 = new ComponentPanel();
      row1.setLayout(new BorderLayout(5, 5));
      row1.add(this.searchField, "Center");
      row1.add(this.applyButton, "East");
      ComponentPanel row2 = new ComponentPanel();
      ComponentPanel panel2 = new ComponentPanel();
      AutoSizeLabel showLabel = new AutoSizeLabel(
          Messages.getMessage("General", "id_show"));
      panel2.setLayout(new BoxLayout(panel2, BoxLayout.X_AXIS));
      panel2.add(showLabel);
      panel2.add(this.futuresCheckBox);
      panel2.add(this.optionsCheckBox);
      panel2.add(this.packedCheckBox);
      panel2.add(this.coveredCheckBox);
      panel2.add(Box.createHorizontalGlue());
      row2.setLayout(new BorderLayout(5, 5));
      row2.add(panel2, "Center");
      buttonsPanel.setLayout(new GridLayout(3, 1, 5, 5));
      buttonsPanel.add(this.searchModeBox);
      buttonsPanel.add(row1);
      buttonsPanel.add(row2);
      setLayout(new BorderLayout(5, 5));
      add(this.contractsPanel, "Center");
      add(buttonsPanel, "North");
      setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
      int width = (int) Math.max(buttonsPanel.getPreferredSize().getWidth(),
          776.0D);
      setFixedSize(width, 400);
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
          "Contract Lookup - Strategies Pane - build content");
    }
  }

  /**
   * Errors from any branch are reported and not rethrown, so one failed command leaves the pane
   * usable.
   */
  final void performAction(String command)
  {
    try
    {
      if (command.equals("lookup"))
      {
        // The contract picker gets its own filter, independent of the one this pane was built
        // with.
        ContractState filter = new ContractState(true, false, true, false,
            false, false, false, false);
        SingleContractPickerDialog dialog = new SingleContractPickerDialog(null,
            filter);
        dialog.showPopupOnTop(this, true);
        // Once the picker returns OK, the chosen contract's name, or empty text when none was
        // chosen, becomes the search text.
        if (dialog.isOk())
        {
          Contract contract = dialog.getContract();
          if (contract != null)
            this.searchField.setText(contract.getName());
          else
            this.searchField.setText("");
          // Replays "text" so the apply button reflects the new text. The search itself still
          // waits for apply.
          performAction("text");
        }
        // The picker is destroyed whether or not the user confirmed.
        dialog.destroy();
      }
      else if (command.equals("search"))
        this.applyButton.setEnabled(true);
      else if (command.equals("text"))
      {
        String filter = this.searchField.getText();
        // Example: with lastFilter "ES", typing "ES" disables apply and typing "ESZ" enables it.
        if (this.lastFilter.equals(filter))
          this.applyButton.setEnabled(false);
        else
          this.applyButton.setEnabled(true);
      }
      else if (command.equals("apply"))
      {
        this.lastFilter = this.searchField.getText();
        this.applyButton.setEnabled(false);
        // Clears the remembered selection before searching, so old picks are not reapplied to the
        // new results.
        this.selectedContracts.clear();
        runSearch(this.searchModeBox.getSearchType(), this.lastFilter,
            this.futuresCheckBox.isSelected(),
            this.optionsCheckBox.isSelected(), this.packedCheckBox.isSelected(),
            this.coveredCheckBox.isSelected());
      }
      else if (command.equals("checkbox"))
      {
        // Unlike apply, this keeps selectedContracts, so strategies that still appear after a
        // checkbox change stay selected. It also adopts the current text as the filter.
        this.lastFilter = this.searchField.getText();
        this.applyButton.setEnabled(false);
        runSearch(this.searchModeBox.getSearchType(), this.lastFilter,
            this.futuresCheckBox.isSelected(),
            this.optionsCheckBox.isSelected(), this.packedCheckBox.isSelected(),
            this.coveredCheckBox.isSelected());
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
          "Contract Lookup - Strategies Pane - action performed");
    }
  }

  /**
   * Enter acts as apply even when the text equals lastFilter and the apply button is disabled.
   */
  final void onTextEvent(String command)
  {
    if (command.equals("text"))
      performAction("apply");
  }

  final void reloadContracts()
  {
    this.contractsPanel.selectFirst();
  }

  /**
   * The task disables the filter controls while it works, then restores them and loads the results
   * and the selection.
   */
  private void runSearch(SearchType mode, String filter,
      boolean showFutureStrategies, boolean showOptionStrategies,
      boolean showPackedStrategies, boolean showCoveredStrategies)
  {
    SwingUtils.runLargeOperation(new StrategiesSearchTask(this, mode, filter,
        showFutureStrategies, showOptionStrategies, showPackedStrategies,
        showCoveredStrategies));
  }

  final void refreshSelection()
  {
    // Holding the list's monitor makes the clear and the refill one step for any code that
    // synchronizes on the same list.
    synchronized (this.selectedContracts)
    {
      this.selectedContracts.clear();
      this.selectedContracts.addAll(this.contractsPanel
          .getSelectedStrategies());
    }
  }

  @Override
  public ObjectListView getInstruments()
  {
    return this.selectedContracts.getView();
  }

  @Override
  public void setInstruments(ObjectListView contracts)
  {
    // Null or empty input leaves the current selection and filter untouched.
    if ((contracts == null) || (contracts.size() == 0))
      return;
    // endUpdate runs after the catch, so it stays paired with beginUpdate even when an error is
    // reported.
    beginUpdate();
    try
    {
      this.selectedContracts.clear();
      ContractFactory factory = ContractFactory.getInstance();
      for (int i = 0; i < contracts.size(); i++)
      {
        Contract currentContract = (Contract) contracts.get(i);
        // Contracts that ContractFactory does not treat as strategies are dropped.
        if (factory.isStrategy(currentContract))
          this.selectedContracts.add(currentContract);
      }
      // Turns the kept strategies into a filter text and searches. The search task then reselects
      // them.
      updateCommonPrefix();
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(),
          "Contract Lookup - Strategies Pane - set selected contracts");
    }
    endUpdate();
  }

  // Uses the longest name prefix shared by the first legs of the selected strategies as the filter.
  private void updateCommonPrefix()
  {
    try
    {
      String searchString = null;
      for (int i = 0; i < this.selectedContracts.size(); i++)
      {
        // Each selected entry is cast to Strategy, and its first leg's name is compared.
        String currentName = ((Contract) ((Strategy) this.selectedContracts.get(i))
            .getLegs().first()).getName();
        if (searchString == null)
          searchString = currentName;
        else if (currentName.startsWith(searchString))
        {
          if (searchString.startsWith(currentName))
            searchString = currentName;
        }
        else
        {
          // Otherwise the two are compared character by character up to the shorter length, e.g.
          // "ESZ5" and "ESH6" give "ES".
          int len = Math.min(searchString.length(), currentName.length());
          StringBuffer buf = new StringBuffer(len);
          for (int c = 0; c < len; c++)
          {
            char lastChar = searchString.charAt(c);
            if (lastChar != currentName.charAt(c))
              break;
            buf.append(lastChar);
          }
          searchString = buf.toString();
        }
      }
      // No selection, or no shared first character (e.g. "ES..." and "NQ..."), means no search and
      // no text change.
      if ((searchString == null) || (searchString.length() == 0))
        return;
      this.searchField.setText(searchString);
      // Sets lastFilter to the text just written, so apply stays disabled until the user edits it.
      this.lastFilter = searchString;
      this.applyButton.setEnabled(false);
      runSearch(this.searchModeBox.getSearchType(), this.lastFilter,
          this.futuresCheckBox.isSelected(),
          this.optionsCheckBox.isSelected(), this.packedCheckBox.isSelected(),
          this.coveredCheckBox.isSelected());
    }
    catch (Throwable e)
    {
      ErrorReporter
          .report(e, getClass(),
              "Contract Lookup - Strategies Pane - update selected fields");
    }
  }

  /**
   * Saves lastFilter, the text of the last search, not any unapplied text still in the field.
   */
  @Override
  public PanelState saveState()
  {
    PanelState state = super.saveState();
    state.put("show_futures_strategies", this.futuresCheckBox.isSelected() ? Boolean.TRUE
        : Boolean.FALSE);
    state.put("show_options_strategies", this.optionsCheckBox.isSelected() ? Boolean.TRUE
        : Boolean.FALSE);
    state.put("show_packed_strategies", this.packedCheckBox.isSelected() ? Boolean.TRUE
        : Boolean.FALSE);
    state.put("show_covered_strategies", this.coveredCheckBox.isSelected() ? Boolean.TRUE
        : Boolean.FALSE);
    state.put("strategies_search", this.searchModeBox.getSearchType()
        .getLabel());
    state.put("strategies_filter", this.lastFilter);
    state.put("strategies", this.selectedContracts.getView());
    return state;
  }

  @Override
  public void restoreState(PanelState state)
  {
    // A null state changes nothing and skips beginUpdate and endUpdate.
    if (state == null)
      return;
    beginUpdate();
    try
    {
      Boolean value;
      value = (Boolean) state.get("show_futures_strategies");
      // Each missing flag defaults to true, matching the constructor's initial ticks.
      if (value == null)
        value = Boolean.TRUE;
      Boolean showFuturesStrategies = value;
      value = (Boolean) state.get("show_options_strategies");
      if (value == null)
        value = Boolean.TRUE;
      Boolean showOptionsStrategies = value;
      value = (Boolean) state.get("show_packed_strategies");
      if (value == null)
        value = Boolean.TRUE;
      Boolean showPackedStrategies = value;
      value = (Boolean) state.get("show_covered_strategies");
      if (value == null)
        value = Boolean.TRUE;
      Boolean showCoveredStrategies = value;
      String value1 = (String) state.get("strategies_search");
      SearchType searchType = null;
      if (value1 != null)
        searchType = SearchType.fromLabel(value1);
      // A missing or unrecognised label falls back to STRATEGIES_THAT_START_WITH.
      if (searchType == null)
        searchType = SearchType.STRATEGIES_THAT_START_WITH;
      this.searchModeBox.setSearchType(searchType);
      String strategiesFilter = (String) state.get("strategies_filter");
      // A saved non-empty filter restores the full saved search. Otherwise a filter is built from
      // the state's symbol, month and year lists.
      if ((strategiesFilter != null) && (!strategiesFilter.equals("")))
      {
        ObjectListView strategies = state.getList("strategies");
        this.selectedContracts.clear();
        this.selectedContracts.addAll(strategies);
        // The saved flags are only applied in this branch; the other branch ticks all four.
        this.futuresCheckBox.setSelected(showFuturesStrategies
            .booleanValue());
        this.optionsCheckBox.setSelected(showOptionsStrategies
            .booleanValue());
        this.packedCheckBox.setSelected(showPackedStrategies
            .booleanValue());
        this.coveredCheckBox
            .setSelected(showCoveredStrategies.booleanValue());
        this.searchField.setText(strategiesFilter);
        this.lastFilter = strategiesFilter;
        this.applyButton.setEnabled(false);
        runSearch(this.searchModeBox.getSearchType(), this.lastFilter,
            this.futuresCheckBox.isSelected(),
            this.optionsCheckBox.isSelected(),
            this.packedCheckBox.isSelected(),
            this.coveredCheckBox.isSelected());
      }
      else
      {
        // Only the first entry of each list is used, and an absent or empty list contributes
        // nothing.
        Security symbol = null;
        ObjectListView symbols = state.getList("symbols");
        if ((symbols != null) && (symbols.size() > 0))
          symbol = (Security) symbols.first();
        FutureMonthCode monthCode = null;
        ObjectListView months = state.getList("months");
        if ((months != null) && (months.size() > 0))
          monthCode = (FutureMonthCode) months.first();
        YearCode yearCode = null;
        ObjectListView years = state.getList("years");
        if ((years != null) && (years.size() > 0))
          yearCode = (YearCode) years.first();
        StringBuffer searchString = new StringBuffer();
        // Parts are appended in order, each only if the previous one was: a month without a symbol
        // is ignored. Example: symbol "ES" and month code "Z" give "ESZ", plus the year's short
        // form if one is present.
        if (symbol != null)
        {
          searchString.append(symbol.getSymbol());
          if (monthCode != null)
          {
            searchString.append(monthCode.getCode());
            if (yearCode != null)
              searchString.append(yearCode.getShortYear());
          }
        }
        String filter = searchString.toString();
        // An empty result leaves the pane as it was and starts no search.
        if (filter.length() > 0)
        {
          // Clears the selection and ticks every kind so the built filter matches as widely as
          // possible.
          this.selectedContracts.clear();
          this.futuresCheckBox.setSelected(true);
          this.optionsCheckBox.setSelected(true);
          this.packedCheckBox.setSelected(true);
          this.coveredCheckBox.setSelected(true);
          this.searchField.setText(filter);
          this.lastFilter = filter;
          this.applyButton.setEnabled(false);
          runSearch(this.searchModeBox.getSearchType(), this.lastFilter,
              this.futuresCheckBox.isSelected(),
              this.optionsCheckBox.isSelected(),
              this.packedCheckBox.isSelected(),
              this.coveredCheckBox.isSelected());
        }
      }
    }
    catch (Throwable e)
    {
      ErrorReporter.report(e, getClass(), "set selected content");
    }
    // Called after the catch, so every beginUpdate above is paired even on a reported error.
    endUpdate();
  }

  @Override
  public void focusFilter()
  {
    this.searchField.requestFocus();
  }
}
