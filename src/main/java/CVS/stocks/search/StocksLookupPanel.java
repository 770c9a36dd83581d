/*
 * Equity lookup panel with three parts: an exchange shortcuts bar on the west, a search field with
 * optional "all"/"shariah compliant" radio buttons on top, and a result list inside a card panel
 * that can also show a loading card. Text changes, Enter, debounced typing, the radio buttons and
 * bar selections all lead to search(). search() runs an InstrumentSearchTask as a named large
 * operation, passing the text, a SymbolMatches built from the group key, and filterMap. The task
 * reports through onSearchStarted and onSearchFinished. instrumentsList holds the selected
 * Contracts and is kept in step with the list selection in both directions; getInstruments and
 * saveState expose it. The types button opens a dialog whose confirmed choices filter the rows
 * currently in listModel.
 */
package CVS.stocks.search;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentButton;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.ComponentsV2.listener.StringActionListener;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDescriptor;
import CVS.contract.ContractFactory;
import CVS.contract.ExchangeDirectory;
import CVS.contract.SymbolRegistry;
import CVS.derivatives2.ProductType;
import CVS.derivatives2.ShcFilter;
import CVS.contract.lookup.BasePanel;
import CVS.contract.lookup.ContractState;
import CVS.contract.lookup.ObjectListModel;
import CVS.contract.lookup.PanelState;
import CVS.contract.lookup.SelectableList;
import CVS.contract.lookup.SelectionMode;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class StocksLookupPanel extends BasePanel implements StringActionListener, SymbolsGroupListener {
    /**
     * Built in the constructor after the listeners and radio buttons, because its exchange list
     * depends on context.
     */
    private final ExchangeShortcutsBar shortcutsBar;
    private JPanel cardPanel;
    private SearchTextField searchField;
    private SelectableList stocksList;
    private ObjectList instrumentsList;
    private ObjectListModel listModel;
    private SearchTextListener textListener;
    private SearchTextCommandListener textCommandListener;
    private InstrumentsChangeListener instrumentsListener;
    private ActionListener filterListener;
    private SearchKeyListener keyListener;
    /**
     * Package-private so SearchKeyListener can schedule a refresh on each typed key.
     */
    final DebouncedRefresh searchDebouncer;

    private ContractState context;
    private ComponentButton eqtTypesButton;
    private final RadioButton allButton;
    private final RadioButton shariahButton;
    /**
     * Read elsewhere here as ProductType keys with Boolean values; it is shared with the search
     * task and the type dialog's selector, and set to null on release.
     */
    private Map filterMap;

    public StocksLookupPanel(String panelTitle, SelectionMode selectionMode, ContractState context) {
        super(panelTitle, selectionMode);
        this.context = context;
        this.searchField = new SearchTextField(this, "text");
        // Field height is the plain font's line height plus 6 px of padding; for example, a 15 px
        // line height gives a 21 px field.
        int searchFieldHeight = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN)).getHeight() + 6;
        this.searchField.setFixedSize(200, searchFieldHeight);
        this.searchField.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
        this.listModel = new ObjectListModel();
        this.stocksList = new SelectableList("");
        this.stocksList.setModel(listModel);
        // Both multiple-selection modes use resetRenderer; every other mode uses prepareRenderer.
        if (selectionMode == SelectionMode.MULTIPLE
                || selectionMode == SelectionMode.MULTIPLE_SINGLE_SYMBOL) {
            this.stocksList.resetRenderer();
        } else {
            this.stocksList.prepareRenderer();
        }
        this.instrumentsList = new ObjectList();
        this.textListener = new SearchTextListener(this);
        this.searchField.addChangeListener(textListener);
        this.textCommandListener = new SearchTextCommandListener(this);
        this.searchField.addEnterListener(textCommandListener);

        this.searchDebouncer = new DebouncedRefresh(this);

        this.keyListener = new SearchKeyListener(this);
        this.searchField.addKeyListener(keyListener);

        this.instrumentsListener = new InstrumentsChangeListener(this);
        this.stocksList.addListener(instrumentsListener);

        String allText = Messages.getMessage("General", "id_all");
        String sharaiText = Messages.getMessage("General", "id_shariah_compliant");

        this.filterListener = new FilterButtonListener(this);
        allButton = new RadioButton("all", allText);
        allButton.setActionCommand("all");
        allButton.addActionListener(filterListener);

        shariahButton = new RadioButton("shariah compliant", sharaiText);
        shariahButton.setActionCommand("shariah compliant");
        shariahButton.addActionListener(filterListener);
        // collectExchanges reads context, so context must be assigned before this line.
        this.shortcutsBar = new ExchangeShortcutsBar(this.context, collectExchanges());
        shortcutsBar.addSymbolsGroupListener(this);

        // filterMap is created before the initial search because search passes it to the task;
        // buildLayout also runs first, since it creates eqtTypesButton and cardPanel, which the
        // search callbacks use.
        filterMap = new TreeMap();
        buildLayout();
        // The initial search uses the field's current text and whichever key the bar reports as
        // selected.
        search(searchField.getText(), shortcutsBar.getGroupName());
    }

    ;

    /**
     * This method releases all resources, comps.
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }


        // Each listener is detached before its component is released or disposed.
        this.stocksList.removeListener(instrumentsListener);
        this.instrumentsListener = null;

        this.searchField.removeChangeListener(textListener);
        this.textListener = null;

        this.searchField.removeEnterListener(textCommandListener);
        this.textCommandListener = null;

        this.searchField.removeKeyListener(keyListener);
        keyListener = null;

        searchDebouncer.release();
        this.instrumentsList.release();
        this.stocksList.release();
        this.listModel.release();
        this.searchField.dispose();
        this.allButton.removeActionListener(filterListener);
        this.allButton.dispose();
        this.shariahButton.removeActionListener(filterListener);
        this.shariahButton.dispose();
        this.filterListener = null;
        this.shortcutsBar.release();
        // eqtTypesButton is null-checked because only buildLayout creates it.
        if (eqtTypesButton != null) {
            this.eqtTypesButton.dispose();
        }

        this.filterMap = null;
        super.release();
    }

    ;

    // Builds the layout panel.
    private void buildLayout() {
        RadioGroup filterGroup = new RadioGroup();
        filterGroup.add(allButton);
        filterGroup.add(shariahButton);

        ComponentPanel filtersPanel = new ComponentPanel();
        FlowLayout flowLayout = new FlowLayout(FlowLayout.RIGHT, 0, 0);
        filtersPanel.setLayout(flowLayout);

        filtersPanel.add(allButton);
        filtersPanel.add(shariahButton);
        // "all" starts selected, so getShariahFilter initially returns null.
        allButton.setSelected(true);

        String lbl1 = Messages.getMessage("General", "id_stocks_lookup_lbl1");
        AutoSizeLabel label1 = new AutoSizeLabel(lbl1);

        // First row: search label, text field and filter
        ComponentPanel northLine1 = new ComponentPanel();
        BoxLayout boxLayout = new BoxLayout(northLine1, BoxLayout.X_AXIS);
        northLine1.setLayout(boxLayout);
        northLine1.add(label1);
        northLine1.add(Box.createHorizontalStrut(5));
        northLine1.add(searchField);
        northLine1.add(Box.createHorizontalGlue());
        // The radio buttons are placed in the layout only when Shariah filtering is supported;
        // they are created and wired either way.
        if (isShariahSupported()) {
            northLine1.add(filtersPanel);
        }

        String lbl2 = Messages.getMessage("General", "id_stocks_lookup_lbl2");
        AutoSizeLabel label2 = new AutoSizeLabel(lbl2);

        JScrollPane listScrollPane = new JScrollPane(
                stocksList,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        CardLayout cardLayout = new CardLayout();
        cardPanel = new JPanel(cardLayout);
        JPanel loadingPanel = new JPanel(new BorderLayout());
        loadingPanel.add(new JLabel(IconLoader.loadIcon("Preloader")), BorderLayout.CENTER);
        loadingPanel.setBackground(Color.WHITE);
        loadingPanel.setBorder(listScrollPane.getBorder());
        cardPanel.add(loadingPanel, "loading");
        cardPanel.add(listScrollPane, "list");
        // The list card is visible at first; showCard switches between "list" and "loading".
        cardLayout.show(cardPanel, "list");

        ComponentPanel headerPanel = new ComponentPanel();
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.LINE_AXIS));
        headerPanel.add(label2);
        headerPanel.add(Box.createHorizontalGlue());

        eqtTypesButton = new ComponentButton("id_eqt_types");
        eqtTypesButton.setText(Messages.getMessage("General", "id_eqt_types"));
        // Initial width is eight widths of "W"; updateEqtTypesLabel and updateEqtLabel later size
        // the button from its text instead.
        int minWidth = FallbackFont.getMetrics(eqtTypesButton.getFont()).charWidth('W') * 8;
        eqtTypesButton.setFixedWidth(minWidth);
        eqtTypesButton.addFireListener(this);

        headerPanel.add(eqtTypesButton);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        ComponentPanel listPanel = new ComponentPanel();
        listPanel.setLayout(new BorderLayout());
        listPanel.add(headerPanel, BorderLayout.NORTH);
        listPanel.add(cardPanel, BorderLayout.CENTER);

        this.setLayout(new BorderLayout(5, 5));
        this.add(shortcutsBar, BorderLayout.WEST);
        this.add(northLine1, BorderLayout.NORTH);
        this.add(listPanel, BorderLayout.CENTER);

        this.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        this.setDefaultSize(600, 400);
    }

    final void onApply(String cmd) {
        refreshListModel();
        updateEqtTypesLabel();
        // Every change command restores the model and label, but only "apply" triggers a search.
        if (cmd.equals("apply")) {
            searchIfExchanges(searchField.getText());
        }
    }

    private void refreshListModel() {
        if (stocksList != null) {
            stocksList.setModel(this.listModel);
        }
    }

    /**
     * updates the text of the EQTTypes button
     */
    private void updateEqtTypesLabel() {
        if (eqtTypesButton == null) {
            return;
        }

        String updatedText = Messages.getMessage("General", "id_eqt_types");
        eqtTypesButton.setText(updatedText);

        // Width is the label's pixel width plus 60; for example, 50 px of text gives 110 px.
        int minWidth = FallbackFont.getMetrics(eqtTypesButton.getFont()).stringWidth(updatedText) + 60;
        eqtTypesButton.setFixedWidth(minWidth);
    }

    final void onTextAction(String cmd) {
        // Only the "text" command is turned into an apply; any other Enter command is ignored.
        if (cmd.equals("text")) {
            onApply("apply");
        }
    }

    final void selectFirstItem() {
        // Does nothing on an empty list; otherwise selects row 0 and moves focus to the list.
        if (stocksList.getModel().getSize() > 0) {
            stocksList.setSelectedIndex(0);
            stocksList.requestFocus();
        }
    }

    /**
     * Both conditions are required: the context must support derivatives, and at least one
     * symbol must match ShcFilter.
     */
    private boolean isShariahSupported() {
        boolean isShariahSupported = false;
        // Both conditions must hold: derivatives support on the context, and a directory entry
        // matching ShcFilter.
        if (context.supportsDerivatives()) {
            ExchangeDirectory exchangeDir = ExchangeDirectory.getInstance();
            isShariahSupported = exchangeDir.containsEntry(new ShcFilter());
        }
        return isShariahSupported;
    }

    private void searchIfExchanges(String text) {
        // Searches only while the bar's selected category is "Exchanges"; in any other state, text
        // and filter changes do not search.
        if (Objects.equals(shortcutsBar.getGroupType(), "Exchanges")) {
            search(text, shortcutsBar.getGroupName());
        }
    }

    private void search(String text, String groupName) {
        search(text, toFilter(groupName));
    }

    /**
     * The task receives this panel so it can call onSearchStarted, onSearchFinished and showCard.
     */
    private void search(final String text, final SymbolMatches matches) {
        SwingUtils.runLargeOperationNamed(
                new InstrumentSearchTask(this, text, matches, filterMap),
                "Search Stocks Large Op Worker");
    }

    public ShcFilter getShariahFilter() {
        // null means no Shariah filtering; with "shariah compliant" selected, a new ShcFilter is
        // returned on each call.
        if (allButton.isSelected()) {
            return null;
        }
        return new ShcFilter();
    }

    public ObjectListModel getListModel() {
        return listModel;
    }

    public ContractState getContext() {
        return context;
    }

    /**
     * Rebuilds instrumentsList from the rows currently selected in the list;
     * InstrumentsChangeListener calls this before refreshView.
     */
    final void updateFilteredList() {
        instrumentsList.clear();
        ObjectListView selected = stocksList.getSelectedItems();
        instrumentsList.ensureCapacity(selected.size());
        for (int i = 0; i < selected.size(); i++) {
            InstrumentLabel label = (InstrumentLabel) selected.get(i);
            Contract contract = label.getInstrument();
            instrumentsList.add(contract);
        }
    }

    // impl for BasePanel#getInstruments.
    @Override
    public ObjectListView getInstruments() {
        return instrumentsList.getView();
    }

    // impl for BasePanel#setInstruments.
    @Override
    public void setInstruments(ObjectListView newIns) {
        // A null or empty list leaves the current selection unchanged.
        if (newIns == null || newIns.size() == 0) {
            return;
        }

        clearCachedText();
        this.instrumentsList.clear();
        ContractFactory contractFactory = ContractFactory.getInstance();
        for (int i = 0; i < newIns.size(); i++) {
            Contract contract = (Contract) newIns.get(i);
            // Only equity and bundle contracts are kept; every other kind is dropped.
            if (contractFactory.isEquity(contract)
                    || contractFactory.isBundle(contract)) {
                this.instrumentsList.add(contract);
            }
        }
        syncInstrumentsFromList();
        updateState();
    }

    private void syncInstrumentsFromList() {
        ContractFactory contractFactory = ContractFactory.getInstance();
        // This is a temporary list of rows, used to select matching list entries and then
        // released; the equity/bundle check is repeated because onSearchFinished also calls this
        // method.
        ObjectList candidate = new ObjectList(instrumentsList.size());
        for (int i = 0; i < instrumentsList.size(); i++) {
            Contract contract = (Contract) instrumentsList.get(i);
            if (contractFactory.isEquity(contract)
                    || contractFactory.isBundle(contract)) {
                InstrumentLabel label = toRow(contract);
                candidate.add(label);
            }
        }
        stocksList.setSelectedItems(candidate.getView());
        candidate.release();
        refreshView();
    }

    @Override
    public void onRefresh() {
        searchField.requestFocus();
    }

    final void onFilterCommand(String cmd) {
        if (cmd.equals("all") || cmd.equals("shariah compliant")) {
            refreshListModel();
            updateEqtTypesLabel();
            searchIfExchanges(searchField.getText());
        }
    }

    void onRefreshSearch() {
        if (searchField != null) {
            searchIfExchanges(searchField.getText());
        }
    }

    public void onSearchStarted() {
        // The selection is cleared before new results arrive, and the types button stays disabled
        // until onSearchFinished.
        stocksList.clearSelection();
        eqtTypesButton.setEnabled(false);
    }

    public void onSearchFinished() {
        // Order matters here: contracts missing from the new results must be dropped before the
        // survivors are reselected, or the selection would name rows that are no longer present.
        showCard("list");
        stocksList.clearSelection();
        removeUnavailable();
        syncInstrumentsFromList();
        updateVisibility();
        eqtTypesButton.setEnabled(true);
    }

    private void updateVisibility() {
        // The types button is hidden whenever filterMap has no entries.
        if (filterMap.size() == 0) {
            eqtTypesButton.setVisible(false);
            return;
        }

        eqtTypesButton.setVisible(true);
    }

    private void removeUnavailable() {
        Contract contract;
        InstrumentLabel label;
        // Iterates backwards so that removing an entry does not shift indices that have not been
        // visited yet.
        for (int i = instrumentsList.size() - 1; i >= 0; i--) {
            contract = (Contract) instrumentsList.get(i);
            label = toRow(contract);
            // A null result means the contract's row is not in the current model.
            if (listModel.resolveElement(label) == null) {
                instrumentsList.remove(contract);
            }
        }
    }

    InstrumentLabel toRow(Contract contract) {
        // Uses the display name first, then the market code, then the name; stays null when the
        // instrument is not a ContractDescriptor.
        String name = null;
        if (contract.getInstrument() instanceof ContractDescriptor) {
            ContractDescriptor descriptor = (ContractDescriptor) contract.getInstrument();
            if (descriptor.getDisplayName() != null) {
                name = descriptor.getDisplayName();
            } else if (descriptor.getMarketCode() != null) {
                name = descriptor.getMarketCode();
            } else {
                name = descriptor.getName();
            }
        }
        return new InstrumentLabel(contract, name);
    }

    @Override
    public void onSymbolsGroupChanged(String groupName) {
        refreshListModel();
        updateEqtTypesLabel();
        // Matches are computed once and used for both the button visibility and the search; unlike
        // searchIfExchanges, this path searches whatever the category type is.
        SymbolMatches matches = toFilter(groupName);
        updateButtonVisibility(matches);
        search(searchField.getText(), matches);
    }

    private SymbolMatches toFilter(String group) {
        // "All" expands to every exchange name the bar holds; any other key becomes a one-element
        // list, for example "XYZ" becomes [XYZ].
        List groupNames =
                Objects.equals(group, "All")
                        ? shortcutsBar.getExchangeNames()
                        : Collections.singletonList(group);
        return SymbolMatches.create(groupNames);
    }

    private List collectExchanges() {
        Enumeration registryExchanges = SymbolRegistry.getInstance().getExchangeKeys();
        Enumeration directoryExchanges = ExchangeDirectory.getInstance().exchangeKeys();
        // Registry keys come first, then directory keys, and a key present in both appears twice.
        // Collections.list returns an ArrayList, so addAll is supported.
        List candidate = Collections.list(registryExchanges);
        candidate.addAll(Collections.list(directoryExchanges));
        // When the context supplies exchange names, only those names are kept, in
        // registry-then-directory order; otherwise every collected key is kept.
        List contextExchanges = context == null || context.getExchangeNames() == null ? candidate : Arrays.asList(context.getExchangeNames());
        return (List) candidate.stream().filter(contextExchanges::contains).collect(Collectors.toList());
    }

    private void updateButtonVisibility(final SymbolMatches matches) {
        boolean containsExchange = matches.hasCaMatches();
        boolean containsSymbolGroup = matches.hasDpMatches();
        // Matching exchanges only hides the radio buttons. Matching symbol groups shows them only
        // if some group has a symbol passing ShcFilter. With neither kind of match, their
        // visibility is left unchanged.
        if (containsExchange && !containsSymbolGroup) {
            allButton.setVisible(false);
            shariahButton.setVisible(false);
        }
        if (containsSymbolGroup) {
            List symbolGroups = matches.getDpMatches();
            ExchangeDirectory directory = ExchangeDirectory.getInstance();
            boolean result = false;
            for (String s : (List<String>) symbolGroups) {
                if (directory.getFilteredSymbols(s, new ShcFilter()).size() > 0) {
                    result = true;
                    break;
                }
            }
            allButton.setVisible(result);
            shariahButton.setVisible(result);
        }

    }

    // save the selected values to the panel state
    @Override
    public PanelState saveState() {
        // The group type and name are saved, but restoreState reads back only "instruments".
        PanelState state = super.saveState();
        state.put("symbols_group_type", shortcutsBar.getGroupType());
        state.put("symbols_group_name", shortcutsBar.getGroupName());

        state.put("instruments", instrumentsList.getView());
        return state;
    }

    // restore the selected values from the panel state
    @Override
    public void restoreState(PanelState state) {
        super.restoreState(state);
        final ObjectListView instruments = state.getListView("instruments");
        // An empty list returns early, which is the same outcome setInstruments would give.
        if (instruments.size() == 0) {
            return;
        }

        setInstruments(instruments);
    }

    public void showCard(String name) {
        if (name == null || cardPanel == null) {
            return;
        }

        // Switching happens only when the card panel still uses a CardLayout.
        if (cardPanel.getLayout() instanceof CardLayout) {
            CardLayout layout = (CardLayout) cardPanel.getLayout();
            layout.show(cardPanel, name);
        }
    }

    /**
     * The types button registers this panel as its fire listener; any command opens the dialog.
     */
    @Override
    public void actionPerformed(String command) {
        openFilterDialog();
    }

    /**
     * opens the filter dialog
     */
    private void openFilterDialog() {
        InstrumentTypeSelector selector = new InstrumentTypeSelector();
        // The selector starts from the current filterMap, and isConfirmed is read after
        // showPopupOnTop returns.
        selector.refresh(filterMap);

        InstrumentTypeDialog dialog = new InstrumentTypeDialog(selector);
        dialog.resizeToFit();
        dialog.showPopupOnTop(this, true);

        if (dialog.isConfirmed()) {
            // Filtering starts from listModel, the unfiltered search results, so each confirmation
            // filters the full results again rather than the previous filtered view.
            applyFilter(filterMap);
            updateEqtLabel();
        }
        dialog.release();
    }

    /**
     * updates the name of the EQTTypes button to the selected instrument types
     */
    private void updateEqtLabel() {
        Set keys = filterMap.keySet();
        // For example, true entries for codes A and B give "EQTTypes: A, B". With no true entries,
        // the character before the end is ':', so the text stays "EQTTypes: ".
        String lblText = "EQTTypes: ";
        for (ProductType key : (Set<ProductType>) keys) {
            if ((boolean) filterMap.get(key)) {
                String types = key.getCode();
                lblText += types + ", ";
            }
        }

        //removes the ", " from the last type
        if (lblText.charAt(lblText.length() - 2) == ',') {
            lblText = lblText.substring(0, lblText.length() - 2);
        }
        eqtTypesButton.setText(lblText);

        // Width is the text's pixel width plus 40.
        int minWidth = FallbackFont.getMetrics(eqtTypesButton.getFont()).stringWidth(lblText) + 40;
        eqtTypesButton.setFixedWidth(minWidth);
    }

    /**
     * applies the Instrument Types filter on the list of instruments
     */
    private void applyFilter(Map filterTypes) {
        try {
            List source = getItems();
            // This local map shadows the field and is keyed by product code strings instead of
            // ProductType.
            Map filterMap = toNameMap(filterTypes);
            TypeResultFilter filter = new TypeResultFilter(filterMap);
            ObjectListView listView = filter.filter(source).getView();

            ObjectListModel model = new ObjectListModel();
            model.addElements(listView);
            // The filtered rows go into a new model for the list while listModel stays intact;
            // refreshListModel later switches back to it.
            stocksList.setModel(model);
        } catch (Exception e) {
            // On any exception, the list keeps its previous model.
            ErrorReporter.report(e, getClass());
        }
    }

    private List getItems() {
        List candidate = new ArrayList();
        for (int i = 0; i < listModel.getSize(); i++) {
            InstrumentLabel label = (InstrumentLabel) listModel.getElementAt(i);
            candidate.add(label);
        }
        return candidate;
    }

    private Map toNameMap(Map typeFilters) {
        Map filterMap = new TreeMap();
        for (ProductType key : (Set<ProductType>) typeFilters.keySet()) {
            // Because the map is keyed by code, if two types share a code, the later one in
            // iteration order wins.
            filterMap.put(key.getCode(), (Boolean) typeFilters.get(key));
        }

        return filterMap;
    }

}
