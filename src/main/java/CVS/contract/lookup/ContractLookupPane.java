/*
 * Presents a contract picker with a group selector on the left, a filter field with three type
 * checkboxes over the symbol list in the center, and month and year lists on the right. Each list
 * change goes through onSymbolsChanged, onMonthsChanged or onYearsChanged. Each of these rebuilds
 * selectionModel from the current selections and then notifies listeners. Typing a complete
 * contract code into the filter can select its symbol, month and year at once. setInstruments and
 * restoreState work the other way: inside one beginUpdate/endUpdate pair they push contracts or
 * saved values back into the selector and lists, reusing the same change handlers.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.editors.EditorField;
import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.BookedContract;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.ContractConverter;
import CVS.contract.ContractFactory;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.Security;
import CVS.contract.YearCode;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

class ContractLookupPane extends BasePanel implements ContractLookupView, SymbolGroupListener {
    /**
     * Holds the symbols of the chosen group after filtering; its selection decides which months
     * the month list offers.
     */
    private TooltipList symbolList;
    private MonthList monthList;
    private YearList yearList;
    private EditorField filterField;
    private SymbolGroupPanel groupSelector;
    private FilterClearButton filterClearButton;
    /**
     * Backs getInstruments; every rebuild clears and refills this same object, and destroy
     * releases it.
     */
    private ObjectList selectionModel;
    private JScrollPane symbolScrollPane;
    /**
     * Set only when the filter text resolves to an option contract with a month, a year and two
     * trailing digits; nothing in this class clears it again.
     */
    private OptionContract selectedOption;
    /**
     * Set by clearFilter and never reset in this class, so after the first clear every later empty
     * filter text also drops all three selections.
     */
    boolean filterWasCleared;
    private CVSCheckBox pitTradedBox;
    private CVSCheckBox electronicBox;
    private CVSCheckBox compositeBox;
    private SelectionListener selectionListener;
    private FilterChangeListener filterListener;
    private FilterKeyListener filterKeyListener;
    private FilterCheckListener typeFilterListener;

    public ContractLookupPane(String panelId, SelectionMode mode, ContractState account) {
        super(panelId, mode);
        this.filterWasCleared = false;
        this.groupSelector = new SymbolGroupPanel(account);
        this.groupSelector.addGroupListener(this);
        this.symbolList = new TooltipList("symbol");
        this.filterField = new EditorField("filter");
        this.filterClearButton = new FilterClearButton(this);
        this.monthList = new MonthList("month");
        this.yearList = new YearList("year");
        // The mode picks resetRenderer or prepareRenderer per list: MULTIPLE resets all three,
        // MULTIPLE_SINGLE_SYMBOL prepares only the symbol list, and any other mode prepares all
        // three.
        if (mode == SelectionMode.MULTIPLE) {
            this.symbolList.resetRenderer();
            this.monthList.resetRenderer();
            this.yearList.resetRenderer();
        } else if (mode == SelectionMode.MULTIPLE_SINGLE_SYMBOL) {
            this.symbolList.prepareRenderer();
            this.monthList.resetRenderer();
            this.yearList.resetRenderer();
        } else {
            this.symbolList.prepareRenderer();
            this.monthList.prepareRenderer();
            this.yearList.prepareRenderer();
        }
        this.pitTradedBox = new CVSCheckBox("Pit-Traded", Messages.getMessage("Properties", "Pit-Traded"));
        this.compositeBox = new CVSCheckBox("Composite", Messages.getMessage("OrderEntry", "Composite"));
        this.electronicBox = new CVSCheckBox("Electronic", Messages.getMessage("Properties", "Electronic"));
        // All three type boxes start checked, and the flags set just below match them, so the
        // first filter pass excludes nothing by type.
        this.pitTradedBox.setSelected(true);
        this.compositeBox.setSelected(true);
        this.electronicBox.setSelected(true);
        this.symbolList.setFilterFlags(true, true, true);
        this.typeFilterListener = new FilterCheckListener(this);
        this.pitTradedBox.addCheckListener(this.typeFilterListener);
        this.compositeBox.addCheckListener(this.typeFilterListener);
        this.electronicBox.addCheckListener(this.typeFilterListener);
        this.buildContentPane();
        // selectionModel must exist before the list listeners are attached, because every list
        // change ends in rebuildSelectedContracts, which clears it.
        this.selectionModel = new ObjectList();
        this.selectionListener = new SelectionListener(this);
        this.symbolList.addListener(this.selectionListener);
        this.monthList.addListener(this.selectionListener);
        this.yearList.addListener(this.selectionListener);
        this.filterListener = new FilterChangeListener(this);
        this.filterField.addChangeListener(this.filterListener);
        this.filterField.addFocusListener(new FilterFocusListener(this));
        this.filterKeyListener = new FilterKeyListener(this);
        this.filterField.addKeyListener(this.filterKeyListener);
        // The first group load runs on a later event-loop turn through ContractLookupRefresher,
        // after construction has finished.
        SwingUtils.invokeLater(new ContractLookupRefresher(this));
    }

    @Override
    public void destroy() {
        // When canClose() returns true, the method returns before anything is detached or
        // released.
        if (this.canClose()) {
            return;
        }
        // Listeners are detached before the components they watch are released, and the group
        // listener is removed before the selector is destroyed; super.destroy runs last.
        this.filterField.removeKeyListener(this.filterKeyListener);
        this.filterKeyListener = null;
        this.filterField.removeChangeListener(this.filterListener);
        this.filterListener = null;
        this.symbolList.removeListener(this.selectionListener);
        this.monthList.removeListener(this.selectionListener);
        this.yearList.removeListener(this.selectionListener);
        this.selectionListener = null;
        this.selectionModel.release();
        this.yearList.release();
        this.monthList.release();
        this.pitTradedBox.removeCheckListener(this.typeFilterListener);
        this.compositeBox.removeCheckListener(this.typeFilterListener);
        this.electronicBox.removeCheckListener(this.typeFilterListener);
        this.typeFilterListener = null;
        this.pitTradedBox.dispose();
        this.compositeBox.dispose();
        this.electronicBox.dispose();
        this.filterClearButton.destroy();
        this.filterField.dispose();
        this.symbolList.release();
        this.groupSelector.removeGroupListener(this);
        this.groupSelector.destroy();
        super.destroy();
    }

    /**
     * Lays out the group selector on the west, the label, filter and symbol list in the center,
     * and the month and year lists as two grid rows on the east. Any Throwable is reported and not
     * rethrown, so a failure leaves the panel partly built.
     */
    private void buildContentPane() {
        try {
            Font defaultFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
            Font boldFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
            FontMetrics baseMetrics = this.getFontMetrics(defaultFont);
            FontMetrics labelMetrics = this.getFontMetrics(boldFont);
            // Labels get the bold font's line height plus 10 pixels; for example, a 16-pixel line
            // gives 26.
            int labelHeight = labelMetrics.getHeight() + 10;
            AutoSizeLabel monthLabel = new AutoSizeLabel(Messages.getMessage("General", "id_month"));
            monthLabel.setFixedHeight(labelHeight);
            monthLabel.setFont(boldFont);
            ComponentPanel monthHeader = new ComponentPanel();
            monthHeader.setLayout(new BorderLayout());
            monthHeader.add(monthLabel, "South");
            JScrollPane monthScroll = new JScrollPane(this.monthList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            ComponentPanel monthPanel = new ComponentPanel();
            monthPanel.setLayout(new BorderLayout());
            monthPanel.add(monthHeader, "North");
            monthPanel.add(monthScroll, "Center");
            AutoSizeLabel yearLabel = new AutoSizeLabel(Messages.getMessage("General", "id_year"));
            yearLabel.setFixedHeight(labelHeight);
            yearLabel.setFont(boldFont);
            ComponentPanel yearHeader = new ComponentPanel();
            yearHeader.setLayout(new BorderLayout());
            yearHeader.add(yearLabel, "South");
            JScrollPane yearScroll = new JScrollPane(this.yearList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
            ComponentPanel yearPanel = new ComponentPanel();
            yearPanel.setLayout(new BorderLayout());
            yearPanel.add(yearHeader, "North");
            yearPanel.add(yearScroll, "Center");
            ComponentPanel datePanel = new ComponentPanel();
            datePanel.setLayout(new GridLayout(2, 1));
            datePanel.add(monthPanel);
            datePanel.add(yearPanel);
            AutoSizeLabel symbolLabel = new AutoSizeLabel(Messages.getMessage("General", "id_symbol"));
            symbolLabel.setFont(boldFont);
            symbolLabel.setFixedHeight(labelHeight);
            symbolLabel.setVerticalAlignment(SwingConstants.CENTER);
            ComponentPanel symbolField = new ComponentPanel();
            symbolField.setLayout(new BorderLayout());
            symbolField.add(this.filterField, "Center");
            symbolField.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            ComponentPanel symbolHeader = new ComponentPanel();
            symbolHeader.setLayout(new BorderLayout(10, 10));
            symbolHeader.add(symbolLabel, "West");
            symbolHeader.add(symbolField, "Center");
            this.pitTradedBox.setFont(defaultFont);
            this.compositeBox.setFont(defaultFont);
            this.electronicBox.setFont(defaultFont);
            this.filterField.setFont(defaultFont);
            // Each checkbox is 15 widths of "X" wide and one plain line plus 6 tall, minus 20
            // pixels of width for fonts above 20 points. For example, an 8-pixel X in a 22-point
            // font gives 15*8-20 = 100.
            int sizeAdjust = defaultFont.getSize() > 20 ? 20 : 0;
            int adjustedHeight = baseMetrics.getHeight() + 6;
            int adjustedWidth = baseMetrics.stringWidth("X") * 15 - sizeAdjust;
            Dimension boxSize = new Dimension(adjustedWidth, adjustedHeight);
            this.pitTradedBox.setPreferredSize(boxSize);
            this.compositeBox.setPreferredSize(boxSize);
            this.electronicBox.setPreferredSize(boxSize);
            ComponentPanel filterPanel = new ComponentPanel();
            filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.X_AXIS));
            filterPanel.add(this.pitTradedBox);
            filterPanel.add(Box.createHorizontalGlue());
            filterPanel.add(this.compositeBox);
            filterPanel.add(Box.createHorizontalGlue());
            filterPanel.add(this.electronicBox);
            this.symbolScrollPane = new JScrollPane(this.symbolList, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            ComponentPanel symbolListPanel = new ComponentPanel();
            symbolListPanel.setLayout(new BorderLayout());
            symbolListPanel.add(filterPanel, "North");
            symbolListPanel.add(this.symbolScrollPane, "Center");
            ComponentPanel contentPanel = new ComponentPanel();
            contentPanel.setLayout(new BorderLayout());
            contentPanel.add(symbolHeader, "North");
            contentPanel.add(symbolListPanel, "Center");
            this.setLayout(new BorderLayout(5, 5));
            this.add(this.groupSelector, "West");
            this.add(contentPanel, "Center");
            this.add(datePanel, "East");
            this.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 5));
            // Height is 15 plain lines plus 200, capped at the screen height minus 300. For
            // example, 16-pixel lines on a 900-pixel screen give min(440, 600) = 440; the uncapped
            // value is used when no screen size is returned.
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            if (screenSize != null) {
                int preferredHeight = baseMetrics.getHeight() * 15 + 200;
                int maxHeight = screenSize.height - 300;
                this.setPanelHeight(Math.min(preferredHeight, maxHeight));
            } else {
                this.setPanelHeight(baseMetrics.getHeight() * 15 + 200);
            }
            this.updateLayout();
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Build content pane");
        }
    }

    @Override
    public void onGroupSelected() {
        // Items go in before the flags and filter text are applied, so both act on the new group.
        // The temporary list is released only after setItems has taken its view.
        ObjectList symbols = this.groupSelector.getSelectedSymbols();
        this.symbolList.setItems(symbols.getView());
        this.symbolList.setFilterFlags(this.pitTradedBox.isSelected(), this.compositeBox.isSelected(), this.electronicBox.isSelected());
        this.symbolList.notifyListeners();
        this.applyFilterText("filter");
        symbols.release();
    }

    final void onSymbolsChanged() {
        // The month list is refilled from the selected symbols before rebuilding, so the rebuild
        // reads months against the new symbol set.
        ObjectListView selectedSymbols = this.symbolList.getSelectedItems();
        this.monthList.setItems(selectedSymbols);
        this.groupSelector.updateFromContracts(selectedSymbols);
        this.rebuildSelectedContracts();
        this.notifySelectionChanged();
    }

    final void onMonthsChanged() {
        // Month and year changes leave the other lists alone and only rebuild the contracts and
        // notify.
        this.rebuildSelectedContracts();
        this.notifySelectionChanged();
    }

    final void onYearsChanged() {
        this.rebuildSelectedContracts();
        this.notifySelectionChanged();
    }

    /**
     * Only the id "filter" is handled; any other id does nothing. Each branch that runs calls
     * endUpdate to match the beginUpdate at the top.
     */
    final void applyFilterText(String filterId) {
        if (filterId.equals("filter")) {
            this.beginUpdate();
            String filterText = this.filterField.getText();
            // With the cleared flag set, empty text drops all three selections and rebuilds the
            // contracts before the lookup below runs.
            if (filterText.equals("") && this.filterWasCleared) {
                this.symbolList.clearSelection();
                this.yearList.clearSelection();
                this.monthList.clearSelection();
                this.onSymbolsChanged();
            }
            // The raw filter text is tried as a contract code first; only when nothing matches is
            // it used purely as a symbol filter.
            Contract contract = ContractFactory.getInstance().findContract(filterText);
            if (contract != null) {
                // A found contract is still used only as a plain filter unless it has both a month
                // and a year and the text ends in two digits. Text ending in a letter then a digit
                // is therefore filtered, not selected.
                if (contract.getPricing() == null || contract.getSettings() == null || !Character.isDigit(filterText.charAt(filterText.length() - 1)) || !Character.isDigit(filterText.charAt(filterText.length() - 2))) {
                    this.symbolList.setFilter(this.filterField.getText());
                    // Scrolls back to the top so the first matches are visible.
                    this.symbolScrollPane.getViewport().setViewPosition(new Point(0, 0));
                    this.endUpdate();
                } else if (contract instanceof OptionContract) {
                    // An option is only remembered here; no list selection changes, so
                    // onSymbolsChanged rebuilds from whatever is still selected.
                    this.selectedOption = (OptionContract) contract;
                    this.endUpdate();
                    this.onSymbolsChanged();
                } else {
                    // a complete contract code selects its symbol, month and year when both are listed
                    int yearIndex = -1;
                    // Linear scans find the contract's year and month in the lists' current models
                    // by equals; -1 means the value is not listed.
                    for (int i = 0; i < this.yearList.getModel().getSize(); ++i) {
                        if (((YearCode) this.yearList.getModel().getElementAt(i)).equals(contract.getSettings())) {
                            yearIndex = i;
                            break;
                        }
                    }
                    int monthIndex = -1;
                    for (int j = 0; j < this.monthList.getModel().getSize(); ++j) {
                        if (((FutureMonthCode) this.monthList.getModel().getElementAt(j)).equals(contract.getPricing())) {
                            monthIndex = j;
                            break;
                        }
                    }
                    // If either value is absent, the text is dropped: endUpdate runs with the
                    // filter and selections unchanged.
                    if (yearIndex > -1 && monthIndex > -1) {
                        this.symbolList.setFilter(contract.getInstrument().toString());
                        this.symbolScrollPane.getViewport().setViewPosition(new Point(0, 0));
                        this.symbolList.selectValue(contract.getInstrument());
                        this.yearList.selectYear(contract.getSettings());
                        this.monthList.selectMonth(contract.getPricing());
                        this.endUpdate();
                        this.onSymbolsChanged();
                    } else {
                        this.endUpdate();
                    }
                }
            } else {
                // No contract matched. The view scrolls to the top only for non-empty text, so
                // emptying the filter keeps the scroll position.
                this.symbolList.setFilter(this.filterField.getText());
                if (!this.filterField.getText().equals("")) {
                    this.symbolScrollPane.getViewport().setViewPosition(new Point(0, 0));
                }
                this.endUpdate();
            }
        }
    }

    final void handleFilterKey(KeyEvent ke) {
        // Down arrow in the filter selects the first symbol and moves focus to the list, but only
        // when the list has entries.
        if (ke.getKeyCode() == KeyEvent.VK_DOWN && this.symbolList.getModel().getSize() > 0) {
            this.symbolList.setSelectedIndex(0);
            this.symbolList.requestFocus();
        }
    }

    @Override
    public FilterSettings getFilterSettings() {
        String groupType = this.groupSelector.getSelectedType();
        // Only the group types "Exchanges" and "Categories" map to a setting; any other type
        // yields null.
        if (groupType.equals("Exchanges")) {
            return FilterSettings.EXCHANGE;
        }
        if (groupType.equals("Categories")) {
            return FilterSettings.CATEGORY;
        }
        return null;
    }

    @Override
    public String getGroupName() {
        return this.groupSelector.getSelectedValue();
    }

    @Override
    public Component getExtraComponent() {
        // Each call builds a new transparent panel around the same clear button; adding a Swing
        // component to a new parent removes it from the old one.
        ComponentPanel panel = new ComponentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.add(Box.createVerticalGlue());
        panel.add(this.filterClearButton);
        panel.add(Box.createVerticalGlue());
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        panel.setOpaque(false);
        return panel;
    }

    /**
     * Rebuilds the contracts in two passes. Month 13 adds an index contract per symbol whether or
     * not years are selected. With months and years both chosen, every other month adds one booked
     * contract per symbol and year. For example, 2 symbols, months {3, 13} and 2 years give 2
     * index plus 2*1*2 = 4 booked contracts. Without years or months, each symbol yields
     * contractFor unless month 13 is the only month selected.
     */
    private void rebuildSelectedContracts() {
        ObjectListView symbols = this.symbolList.getSelectedItems();
        ObjectListView months = this.monthList.getSelectedItems();
        ObjectListView years = this.yearList.getSelectedItems();
        this.selectionModel.clear();
        // month number 13 stands for the symbol's index contract, which has no year
        if (months.size() > 0) {
            for (int i = 0; i < symbols.size(); ++i) {
                Security security = (Security) symbols.get(i);
                if (security != null) {
                    for (int x = 0; x < months.size(); ++x) {
                        FutureMonthCode month = (FutureMonthCode) months.get(x);
                        if (month != null && month.getMonthNumber() == 13) {
                            ComContract contract = ContractConverter.toIndexContract(ContractConverter.fromGuiString(security.getSymbolName()));
                            this.selectionModel.ensureCapacity(symbols.size() * months.size() * years.size());
                            this.selectionModel.add(contract);
                        }
                    }
                }
            }
        }
        if (months.size() > 0 && years.size() > 0) {
            this.selectionModel.ensureCapacity(symbols.size() * months.size() * years.size());
            for (int k = 0; k < symbols.size(); ++k) {
                Security security2 = (Security) symbols.get(k);
                if (security2 != null) {
                    for (int i2 = 0; i2 < months.size(); ++i2) {
                        FutureMonthCode month2 = (FutureMonthCode) months.get(i2);
                        if (month2 != null) {
                            for (int m = 0; m < years.size(); ++m) {
                                YearCode year = (YearCode) years.get(m);
                                // Month 13 is skipped here because the first pass has already
                                // turned it into index contracts.
                                if (year != null && month2.getMonthNumber() != 13) {
                                    BookedContract contract2 = new BookedContract(security2, month2, year);
                                    this.selectionModel.add(contract2);
                                }
                            }
                        }
                    }
                }
            }
        } else {
            // Reached when no month or no year is selected. Month 13 plus other months still adds
            // one plain contract per symbol.
            for (int k = 0; k < symbols.size(); ++k) {
                Security security2 = (Security) symbols.get(k);
                if (security2 != null && !this.isOnlyMonth13Selected()) {
                    ComContract contract2 = ContractConverter.contractFor(security2);
                    this.selectionModel.add(contract2);
                }
            }
        }
    }

    private boolean isOnlyMonth13Selected() {
        // True exactly when a single month is selected and that month is 13.
        if (this.monthList.getSelectedItems().size() == 1 && this.containsMonth13()) {
            return true;
        }
        return false;
    }

    private boolean containsMonth13() {
        boolean containsMonth13 = false;
        for (FutureMonthCode month : (Iterable<FutureMonthCode>) this.monthList.getSelectedItems()) {
            if (month.getMonthNumber() == 13) {
                containsMonth13 = true;
                return containsMonth13;
            }
        }
        return containsMonth13;
    }

    @Override
    public ObjectListView getInstruments() {
        // The view is over selectionModel, which each rebuild clears and refills in place.
        return this.selectionModel.getView();
    }

    @Override
    public void setInstruments(ObjectListView contracts) {
        // Null input is ignored and leaves the current selection as it is.
        if (contracts == null) {
            return;
        }
        this.beginUpdate();
        // The given contracts are stored, but if any future is among them, the change handlers
        // called in syncSelectionSets rebuild selectionModel from the list selections that result.
        this.selectionModel.clear();
        this.selectionModel.addAll(contracts);
        this.syncSelectionSets();
        this.endUpdate();
    }

    /**
     * Reads the distinct symbols, months and years of the future contracts; other contracts are
     * skipped. It then picks a group and selects the collected items in symbol, month, year order.
     * Each selection step calls its handler before the next, because onSymbolsChanged fills the
     * month list that the month selection needs. Any Throwable is reported and the remaining steps
     * are skipped.
     */
    private void syncSelectionSets() {
        String findExch = null;
        String findProd = null;
        HashSet symbols = new HashSet(this.selectionModel.size());
        HashSet months = new HashSet(this.selectionModel.size());
        HashSet years = new HashSet(1);
        try {
            ContractFactory cf = ContractFactory.getInstance();
            ObjectList tmp = new ObjectList(this.selectionModel.size());
            tmp.addAll(this.selectionModel.getView());
            int x = 0;
            while (x < tmp.size()) {
                Contract contract = (Contract) tmp.get(x);
                if (cf.isFuture(contract)) {
                    Security security = contract.getInstrument();
                    symbols.add(security);
                    FutureMonthCode month = contract.getPricing();
                    if (month != null) {
                        months.add(month);
                    }
                    YearCode year = contract.getSettings();
                    if (year != null) {
                        years.add(year);
                    }
                    // Each code keeps the first value seen and becomes "All" once two futures
                    // disagree; for example, codes A, A, B give "All".
                    String exch = security.getExchangeCode();
                    if (findExch == null) {
                        findExch = exch;
                    } else if (findExch != "All" && !findExch.equals(exch)) {
                        findExch = "All";
                    }
                    String prod = security.getShortCode();
                    if (findProd == null) {
                        findProd = prod;
                    } else if (findProd != "All" && !findProd.equals(prod)) {
                        findProd = "All";
                    }
                }
                ++x;
            }
            tmp.release();
            // With the feature gate on, the product code is selected under group type "Exchanges";
            // otherwise the exchange code is selected under "Categories". When no futures were
            // found, either code falls back to "All".
            if (FeatureGate.isBuildCode51()) {
                if (findProd == null) {
                    findProd = "All";
                }
                this.groupSelector.selectGroup("Exchanges", findProd);
            } else {
                if (findExch == null) {
                    findExch = "All";
                }
                this.groupSelector.selectGroup("Categories", findExch);
            }
            // Reloads the symbol list for the chosen group so the symbols selected next are
            // present in it.
            this.onGroupSelected();
            if (symbols.size() > 0) {
                ObjectList itemsArray = new ObjectList(symbols.size());
                Iterator iterator = symbols.iterator();
                while (iterator.hasNext()) {
                    Security security2 = (Security) iterator.next();
                    itemsArray.add(security2);
                }
                this.symbolList.setSelectedItems(itemsArray.getView());
                itemsArray.release();
                this.onSymbolsChanged();
            }
            if (months.size() > 0) {
                ObjectList itemsArray = new ObjectList(months.size());
                Iterator iterator = months.iterator();
                while (iterator.hasNext()) {
                    FutureMonthCode month2 = (FutureMonthCode) iterator.next();
                    itemsArray.add(month2);
                }
                this.monthList.setSelectedItems(itemsArray.getView());
                itemsArray.release();
                this.onMonthsChanged();
            }
            if (years.size() > 0) {
                ObjectList itemsArray = new ObjectList(years.size());
                Iterator iterator = years.iterator();
                while (iterator.hasNext()) {
                    YearCode year2 = (YearCode) iterator.next();
                    itemsArray.add(year2);
                }
                this.yearList.setSelectedItems(itemsArray.getView());
                itemsArray.release();
                this.onYearsChanged();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "set selected contracts");
        }
        symbols.clear();
        months.clear();
        years.clear();
    }

    /**
     * Empties the filter; with the cleared flag set, the empty text also drops the selections.
     */
    final void clearFilter() {
        this.filterWasCleared = true;
        this.filterField.setText("");
        this.applyFilterText("filter");
    }

    public OptionContract getSelectedOption() {
        // Null until the filter text first resolves to an option contract; later filter text does
        // not clear it.
        return this.selectedOption;
    }

    final void refreshFilterState() {
        // Called on any checkbox toggle. It copies all three states into the symbol list and
        // reruns the filter text so the visible symbols match.
        this.symbolList.setFilterFlags(this.pitTradedBox.isSelected(), this.compositeBox.isSelected(), this.electronicBox.isSelected());
        this.applyFilterText("filter");
    }

    @Override
    public PanelState saveState() {
        // Keys written here are the ones restoreState reads back; the three selections are stored
        // as the lists' selected views.
        PanelState state = super.saveState();
        state.put("symbols_group_type", this.groupSelector.getSelectedType());
        state.put("symbols_group_name", this.groupSelector.getSelectedValue());
        state.put("symbols_filter", this.filterField.getText());
        state.put("symbols", this.symbolList.getSelectedItems());
        state.put("months", this.monthList.getSelectedItems());
        state.put("years", this.yearList.getSelectedItems());
        return state;
    }

    @Override
    public void restoreState(PanelState state) {
        // A null state leaves the panel unchanged.
        if (state == null) {
            return;
        }
        // Replays in the same order as syncSelectionSets: group, then symbols, months and years,
        // each followed by its handler. Any Throwable is reported and endUpdate still runs.
        this.beginUpdate();
        try {
            String type = (String) state.get("symbols_group_type");
            String name = (String) state.get("symbols_group_name");
            if (type != null && name != null) {
                this.groupSelector.selectGroup(type, name);
                this.onGroupSelected();
            }
            // An empty saved list leaves that list's current selection untouched.
            ObjectListView symbols = state.getList("symbols");
            if (symbols.size() > 0) {
                this.symbolList.setSelectedItems(symbols);
                this.onSymbolsChanged();
            }
            ObjectListView months = state.getList("months");
            if (months.size() > 0) {
                this.monthList.setSelectedItems(months);
                this.onMonthsChanged();
            }
            ObjectListView years = state.getList("years");
            if (years.size() > 0) {
                this.yearList.setSelectedItems(years);
                this.onYearsChanged();
            }
            // The saved filter is restored last and also applied directly with setFilter on the
            // symbol list, after the selections are in place.
            String filter = (String) state.get("symbols_filter");
            if (filter != null) {
                this.filterField.setText(filter);
                this.symbolList.setFilter(filter);
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "set selected content");
        }
        this.endUpdate();
    }

    @Override
    public void focusFilter() {
        this.filterField.requestFocus();
    }
}
