/*
 * Lets the user pick option contracts: the contract pane chooses an underlying, the put and call
 * radios choose the type, the strikes list is filled from quoteCache, and the chains list is
 * filled by a ChainTask that loads chainCache in the background. Every change reaches
 * onSourceChanged, which refreshes the caches as needed and calls rebuildSelection to turn the
 * selected strikes and chains into OptionContract objects before notifySelectionChanged.
 * setInstruments and restoreState cannot select list items that are not loaded yet, so they queue
 * them in pendingStrikes and pendingChains. loadStrikes and loadChains apply those queues on the
 * event thread once the lists fill.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioButton;
import CVS.ComponentsV2.RadioGroup;
import CVS.contract.BookedContract;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.OptionRoot;
import CVS.contract.FutureMonthCode;
import CVS.contract.OptionContract;
import CVS.contract.OptionType;
import CVS.contract.Security;
import CVS.contract.UnderlyingResolver;
import CVS.contract.YearCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * Contract lookup / selection.
 */
class OptionsPanel extends BasePanel {

    /** Contract lookup pane. */
    private ContractLookupPane contractPane;

    /** Put button. */
    private RadioButton putButton;

    /** Call button. */
    private RadioButton callButton;

    /** Group for put/call switches. */
    private RadioGroup typeGroup;

    /** Strikes list. */
    private SelectableList strikesList;

    /** Model for strikes. */
    private ObjectListModel strikesModel;

    /** Chains list. */
    private SelectableList chainsList;

    /** Model for chains. */
    private ObjectListModel chainsModel;

    /**
     * Options built upon latest selection of underlying, option type, strikes
     * and chains.
     */
    private ObjectList selectedOptions;

    /**
     * Strikes settings to be selected once strikes are loaded.
     */
    private ObjectList pendingStrikes;

    /**
     * Chains settings to be selected once chains are loaded.
     */
    private ObjectList pendingChains;

    /** Master list of quotes. */
    private EntryList quoteCache;

    /** Order code chain cache. */
    private ChainCache chainCache;

    /** Absorbs changes in contract selection. */
    private StrikesSourceHandler selectionHandler;

    /** Handles selection in strikes and chains lists. */
    private ListSelectionHandler chainsHandler;

    /**
     * Create panel.
     *
     * @param type panel title
     * @param selectionMode selection mode
     * @param state state passed to the contract lookup pane
     */
    public OptionsPanel(String type, SelectionMode selectionMode,
        ContractState state) {
        super(type, selectionMode);

        // The component names given here ("futures", "put", "call", and below "strikes" and
        // "chains") are the same strings onSourceChanged dispatches on.
        contractPane = new ContractLookupPane("futures", SelectionMode.SINGLE,
            state);

        putButton = new RadioButton("put", Messages.getMessage("General",
            "id_put"));

        callButton = new RadioButton("call", Messages.getMessage("General",
            "id_call"));

        typeGroup = new RadioGroup();
        typeGroup.addRadio(putButton);
        typeGroup.addRadio(callButton);
        // Put starts selected, so rebuildSelection finds an option type from the first call and
        // does not return early for a missing type.
        putButton.setSelected(true);

        strikesList = new SelectableList("strikes");
        strikesModel = new ObjectListModel();

        strikesList.setModel(strikesModel);

        // Both multiple-selection modes share one renderer setup for the strikes list, and every
        // other mode gets the other; the chains list below follows the same rule.
        if ((selectionMode == SelectionMode.MULTIPLE) ||
            (selectionMode == SelectionMode.MULTIPLE_SINGLE_SYMBOL)) {
            strikesList.resetRenderer();
        }
        else {
            strikesList.prepareRenderer();
        }

        chainsList = new SelectableList("chains");
        chainsModel = new ObjectListModel();

        chainsList.setModel(chainsModel);

        if ((selectionMode == SelectionMode.MULTIPLE) ||
            (selectionMode == SelectionMode.MULTIPLE_SINGLE_SYMBOL)) {
            chainsList.resetRenderer();
        }
        else {
            chainsList.prepareRenderer();
        }

        // The layout is built before the handlers are attached, so adding the lists and radios to
        // the panel raises no selection events.
        buildContent();

        selectedOptions = new ObjectList();

        // Both pending lists start empty with no capacity; they only grow when setInstruments or
        // restoreState queue a selection.
        pendingStrikes = new ObjectList(0);
        pendingChains = new ObjectList(0);

        selectionHandler = new StrikesSourceHandler(this);

        contractPane.addListener(selectionHandler);

        putButton.addActionListener(selectionHandler);
        callButton.addActionListener(selectionHandler);

        chainsHandler = new ListSelectionHandler(this);

        strikesList.addListener(chainsHandler);
        chainsList.addListener(chainsHandler);

        // The caches are created after the listeners are registered and are used by
        // onSourceChanged whenever a listener fires.
        quoteCache = new EntryList(this);
        chainCache = new ChainCache(this);
    }

    /**
     * Release resources owned by this panel.
     */
    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }

        // The caches are released first, then each listener is detached from its source before its
        // handler field is nulled, so no event reaches a half-released panel.
        quoteCache.release();
        chainCache.release();

        strikesList.removeListener(chainsHandler);
        chainsList.removeListener(chainsHandler);
        chainsHandler = null;

        putButton.removeActionListener(selectionHandler);
        callButton.removeActionListener(selectionHandler);

        contractPane.removeListener(selectionHandler);
        selectionHandler = null;

        pendingStrikes.release();
        selectedOptions.release();
        pendingChains.release();

        // Each model is released just before its list, after the list's listener has already been
        // removed.
        strikesModel.release();
        strikesList.release();
        chainsModel.release();
        chainsList.release();

        typeGroup.removeRadio(putButton);
        typeGroup.removeRadio(callButton);

        putButton.dispose();
        callButton.dispose();

        contractPane.dispose();

        super.dispose();
    }

    /**
     * Build UI.
     */
    private void buildContent() {
        try {
            Font headingFont = FontFactory.getDefaultFontByStyle(
                FontStyle.STYLE_BOLD);
            int fontHeight = getFontMetrics(headingFont).getHeight();
            // Headings get a fixed height of the bold font's line height plus 10 pixels; for
            // example, a 15-pixel line gives 25-pixel headings.
            int fixedH = fontHeight + 10;

            AutoSizeLabel lChains = new AutoSizeLabel(Messages.getMessage(
                "General", "id_chains"));
            lChains.setFont(headingFont);
            lChains.setFixedHeight(fixedH);

            final ComponentPanel chH = new ComponentPanel();
            chH.setLayout(new BorderLayout());
            chH.add(lChains, BorderLayout.SOUTH);

            AutoSizeLabel lStrikes = new AutoSizeLabel(Messages.getMessage(
                "General", "id_strikes"));
            lStrikes.setFont(headingFont);
            lStrikes.setFixedHeight(fixedH);

            final ComponentPanel stH = new ComponentPanel();
            // One row of three cells keeps the strikes heading and the two type radios side by
            // side above the strikes list.
            stH.setLayout(new GridLayout(1, 3, 5, 5));
            stH.add(lStrikes);
            stH.add(putButton);
            stH.add(callButton);

            // The strikes list never scrolls sideways, while the chains list below may, because
            // chain descriptions can be long.
            final JScrollPane stScroll = new JScrollPane(strikesList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

            final ComponentPanel st = new ComponentPanel();
            st.setLayout(new BorderLayout());
            st.add(stScroll, BorderLayout.CENTER);

            final JScrollPane chScroll = new JScrollPane(chainsList,
                ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
                ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

            final ComponentPanel ch = new ComponentPanel();
            ch.setLayout(new BorderLayout());
            ch.add(chH, BorderLayout.NORTH);
            ch.add(chScroll, BorderLayout.CENTER);

            final ComponentPanel stCol = new ComponentPanel();
            stCol.setLayout(new BorderLayout());
            stCol.add(stH, BorderLayout.NORTH);
            stCol.add(st, BorderLayout.CENTER);

            final ComponentPanel rightPane = new ComponentPanel();
            // GridLayout fills its two rows in the order the components are added, so the chains
            // column sits above the strikes column and each takes half the height.
            rightPane.setLayout(new GridLayout(2, 1));

            rightPane.add(ch, BorderLayout.NORTH);
            rightPane.add(stCol, BorderLayout.SOUTH);

            setLayout(new BorderLayout());
            add(contractPane, BorderLayout.CENTER);
            add(rightPane, BorderLayout.EAST);

            setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 5));
        }
        catch (Exception e) {
            // A failure while building is reported and not rethrown, so the panel can stay partly
            // laid out.
            ErrorReporter.report(e, getClass(),
                "Build content pane");
        }
    }

    /**
     * Provide additional contents to display.
     * @return component or null
     */
    @Override
    public Component getExtraComponent() {
        return contractPane.getExtraComponent();
    }

    /**
     * Do actions following selection change in a list.
     *
     * @param commandName name
     */
    final void onSourceChanged(String commandName) {
        // The underlying changed in the contract pane. The strikes and chains are refreshed only
        // if the selected quote differs from the one already cached.
        if (commandName.equals("futures")) {
            Contract cachedQ = quoteCache.getSource();
            Contract selectedQ = (Contract)contractPane.
                getInstruments().first();

            OptionContract previousBi = contractPane.getSelectedOption();

            Security selectedC = (selectedQ == null) ? null :
                selectedQ.getInstrument();
            Security chainC = chainCache.getUnderlying();

            /*
             * Select put or call if an option was selected previously
             */
            if (previousBi != null) {
                // When the contract pane held an option, its type is restored on the radios and
                // its strike is reselected if the strikes model still has a matching entry. The
                // probe entry has no series, so it only matches strikes without a series.
                if (previousBi.getOptionType().equals(OptionType.CALL)) {
                    callButton.setSelected(true);
                }
                else {
                    putButton.setSelected(true);
                }

                if (strikesModel.resolveElement(new StrikeEntry(this,
                    previousBi.getTimestamp())) instanceof StrikeEntry) {
                    StrikeEntry se = (StrikeEntry)strikesModel.
                        resolveElement(new StrikeEntry(this,previousBi.
                        getTimestamp()));
                    if (se != null) {
                        strikesList.selectValue(se);
                    }
                }
            }

            // The same quote as before, or no quote both before and now, needs no reload.
            if ((cachedQ != null) && (selectedQ != null) &&
                cachedQ.equals(selectedQ)) {
                return;
            }
            else if ((cachedQ == null) && (selectedQ == null)) {
                return;
            }

            // A previously cached quote is discarded with its strikes, and listeners are told the
            // selection is now empty before the new data arrives.
            if (cachedQ != null) {
                strikesModel.removeAllElements();
                strikesList.selectValue((Object)null);

                quoteCache.clear();

                rebuildSelection();

                notifySelectionChanged();
            }

            // Chains are reloaded only when the underlying security differs by identity from the
            // one chainCache was built for. Otherwise only the quote source is rebuilt, through
            // the "chains" branch.
            if (selectedC != chainC) {
                // A quote needs both pricing and settings to feed the strike cache; without them
                // the strikes list is left empty.
                boolean validQ = ((selectedQ != null) &&
                    (selectedQ.getPricing() != null) &&
                    (selectedQ.getSettings() != null));

                if (validQ) {
                    quoteCache.setSource(selectedQ);
                }
                else {
                    quoteCache.clear();
                    strikesModel.removeAllElements();
                    strikesList.selectValue((Object)null);
                }

                // ChainTask clears chainsModel and chainCache, loads the chains off the event
                // thread, refills the model, and finally calls loadChains.
                ChainTask cTask = new ChainTask(this, selectedC, chainsList,
                    chainsModel, chainCache);
                cTask.runWorkOnThread();
            }
            else {
                onSourceChanged("chains");
            }
        }
        else if (commandName.equals("put") ||
            commandName.equals("call")) {

            // Switching between put and call swaps the strikes model between the primary and
            // secondary quote items. A copy of the current selection is taken before the model is
            // emptied and reapplied afterwards, so strikes present in both lists stay selected.
            if (putButton.isSelected()) {
                ObjectListView sView = strikesList.getSelectedItems();
                ObjectList st = new ObjectList(sView.size());
                st.addAll(sView);

                strikesModel.removeAllElements();
                strikesModel.addElements(quoteCache.getPrimaryItems());

                strikesList.setSelectedItems(st.getView());
                st.release();

                rebuildSelection();

                notifySelectionChanged();
            }
            else if (callButton.isSelected()) {
                ObjectListView sView = strikesList.getSelectedItems();
                ObjectList st = new ObjectList(sView.size());
                st.addAll(sView);

                strikesModel.removeAllElements();
                strikesModel.addElements(quoteCache.getSecondaryItems());

                strikesList.setSelectedItems(st.getView());
                st.release();

                rebuildSelection();

                notifySelectionChanged();
            }
        }
        else if (commandName.equals("chains")) {
            // A chain selection changes which contract the strikes are priced from: the selected
            // chain entry, if any, turns the underlying into a derived position via
            // UnderlyingResolver, and otherwise the underlying itself is used.
            Contract basis = (Contract) contractPane.getInstruments().
                first();

            boolean validQ = ((basis != null) &&
                (basis.getPricing() != null) &&
                (basis.getSettings() != null));

            if (validQ) {
                Contract newSource = basis;

                ChainEntry ce = (ChainEntry) chainsList.getSelectedValue();

                // getSelectedValue yields a single entry, so with several chains selected only
                // that one sets the quote source. rebuildSelection still pairs every selected
                // chain.
                if (ce != null) {
                    newSource = (Contract) UnderlyingResolver.createPosition(
                            basis, ce.getOption(), null, null, 0L);
                }

                quoteCache.setSource(newSource);
            }

            // The selection is rebuilt and announced even when the basis is invalid. In that case
            // rebuildSelection may produce an empty list.
            rebuildSelection();

            notifySelectionChanged();
        }
        else if (commandName.equals("strikes")) {
            rebuildSelection();

            notifySelectionChanged();
        }
    }

    /**
     * Display available strikes.
     */
    final void loadStrikes() {
        // Model changes must happen on the event thread, so a call from another thread is
        // re-posted through StrikesCallback, which calls this method again there.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new StrikesCallback(this));
            return;
        }

        if (putButton.isSelected()) {
            strikesModel.removeAllElements();
            strikesModel.addElements(quoteCache.getPrimaryItems());
        }
        else if (callButton.isSelected()) {
            strikesModel.removeAllElements();
            strikesModel.addElements(quoteCache.getSecondaryItems());
        }

        // Queued strikes are applied only once the model has entries to match them, and the queue
        // is then cleared so they are applied a single time.
        if ((strikesModel.getSize() > 0) &&
            (pendingStrikes.size() > 0)) {
            strikesList.setSelectedItems(pendingStrikes.getView());
            pendingStrikes.clear();

            rebuildSelection();

            notifySelectionChanged();
        }
    }

    /**
     * Callback for available chains.
     */
    final void loadChains() {
        // Like loadStrikes, a call off the event thread is re-posted through ChainsCallback.
        // ChainTask.complete relies on this when it finishes.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new ChainsCallback(this));
            return;
        }

        // Queued chains are stored as OptionRoot objects. Each is wrapped in a ChainEntry, whose
        // equality compares the option by identity, so it can select the matching model entry. The
        // "chains" branch then updates the quote source, rebuilds and notifies.
        if (pendingChains.size() > 0) {
            ObjectList p;

            int n;

            p = new ObjectList(pendingChains.size());

            for (n = 0; n < pendingChains.size(); n++) {
                OptionRoot cs = (OptionRoot)pendingChains.get(n);
                ChainEntry e = new ChainEntry(this, cs);
                p.add(e);
            }

            chainsList.setSelectedItems(p.getView());
            p.release();
            pendingChains.clear();

            onSourceChanged("chains");
        }
        else {
            rebuildSelection();

            notifySelectionChanged();
        }
    }

    /**
     * Establish list of selectable options based on selection of strikes and
     * chains of expiry.
     */
    private void rebuildSelection() {
        // The selection is always emptied first, so any early return below leaves no options
        // selected.
        selectedOptions.clear();

        Contract u = (Contract) contractPane.getInstruments().
            first();

        if (u == null) {
            return;
        }

        // Only a BookedContract carries the series and year needed to build options on it.
        if (!(u instanceof BookedContract)) {
            return;
        }

        BookedContract qu = (BookedContract) u;

        BookedContract q;
        OptionContract bi;

        OptionType m = null;

        if (putButton.isSelected()) {
            m = OptionType.PUT;
        }
        else if (callButton.isSelected()) {
            m = OptionType.CALL;
        }

        if (m == null) {
            return;
        }

        StrikeEntry se;
        ChainEntry ce;
        OptionRoot cs;

        int s,
            c;

        ObjectListView strikeV = strikesList.getSelectedItems();
        ObjectListView chainV = chainsList.getSelectedItems();

        // With no chain selected but chains present in the model, the selection stays empty until
        // the user picks a chain. Only when no chains exist at all are options built from strikes
        // alone.
        if ((chainV == null) || (chainV.size() == 0)) {
            if (chainsList.getModel().getSize() > 0) {
                return;
            }

            /*
             * No chains in model yet >> rebuild based on strikes only
             */
            try {
                selectedOptions.ensureCapacity(strikeV.size());

                // dates maps each series to one BookedContract, so strikes sharing a series share
                // one underlying object; strikes without a series use the underlying itself.
                HashMap dates = new HashMap(1);

                for (s = 0; s < strikeV.size(); s++) {
                    se = (StrikeEntry) strikeV.get(s);

                    q = qu;
                    FutureMonthCode mc = se.getSeries();

                    if (mc != null) {
                        q = (BookedContract) dates.get(mc);

                        if (q == null) {
                            q = new BookedContract(qu.getInstrument(), mc,
                                qu.getSettings());

                            dates.put(mc, q);
                        }
                    }

                    bi = new OptionContract(q, m, se.getStrike());

                    selectedOptions.add(bi);
                }

                dates.clear();
            }
            catch (Throwable e) {
                ErrorReporter.report(e, getClass(),
                    "update selected based on strikes");
            }

            return;
        }

        try {
            // One option is built for each pair of selected strike and chain; for example, 3
            // strikes and 2 chains yield 6 options.
            selectedOptions.ensureCapacity(chainV.size() * strikeV.size());
            HashMap dates = new HashMap(1);

            for (s = 0; s < strikeV.size(); s++) {
                se = (StrikeEntry) strikeV.get(s);

                q = qu;
                FutureMonthCode mc = se.getSeries();

                if (mc != null) {
                    q = (BookedContract) dates.get(mc);

                    if (q == null) {
                        YearCode yr = qu.getSettings();

                        // A series month later than the underlying's pricing month is taken to
                        // belong to the previous year. For example, month 11 against pricing month
                        // 3 uses the settings year minus one. The strikes-only branch above does
                        // not make this adjustment.
                        if (mc.getMonthNumber() > qu.getPricing().getMonthNumber()) {
                            yr = new YearCode(yr.getYear() - 1);
                        }

                        q = new BookedContract(qu.getInstrument(), mc, yr);

                        dates.put(mc, q);
                    }
                }

                for (c = 0; c < chainV.size(); c++) {
                    ce = (ChainEntry) chainV.get(c);
                    cs = ce.getOption();

                    bi = new OptionContract(q, cs, m, se.getStrike());
                    selectedOptions.add(bi);
                }
            }

            dates.clear();
        }
        catch (Throwable e) {
            // Errors are reported, not rethrown, so selectedOptions may hold only the options
            // built before the failure.
            ErrorReporter.report(e, getClass(),
                "update selected based on strikes and chains");
        }
    }

    /**
     * Retrieve combination of selectable options.
     *
     * @return read-only view of contracts
     */
    @Override
    public ObjectListView getInstruments() {
        return selectedOptions.getView();
    }

    /**
     * Request panel content to reflect passed selection.
     *
     * @param p selection
     */
    @Override
    public void setInstruments(ObjectListView p) {
        if (p == null) {
            return;
        }

        // beginUpdate and endUpdate bracket the changes so they are treated as one update.
        beginUpdate();

        selectedOptions.clear();

        boolean noCalls = true;
        boolean noPuts = true;
        int i;

        Contract u;

        ContractDetails details;
        ContractFactory factory = ContractFactory.getInstance();

        ObjectList underlyings = new ObjectList(1);

        StrikeEntry se;
        OptionRoot cs;

        for (i = 0; i < p.size(); i++) {
            u = (Contract) p.get(i);

            // Contracts that the factory does not recognise as options, or cannot describe as one,
            // are skipped.
            if (!factory.isOption(u)) {
                continue;
            }

            details = factory.asOption(u);
            if (details == null) {
                continue;
            }

            selectedOptions.add(u);

            u = details.getUnderlying();
            // Underlyings are collected without duplicates by equality, so several options on one
            // underlying pass a single contract to the contract pane.
            if (underlyings.indexOfEqual(u) < 0) {
                underlyings.add(u);
            }

            if (details.getOptionType() == OptionType.CALL) {
                noCalls = false;
            }
            else {
                noPuts = false;
            }

            // A strike entry carries a series only when the option's contract differs from its
            // underlying; otherwise it matches the plain strike entries in the list.
            FutureMonthCode yr = null;
            if (!details.getContract2().equals(u)) {
                yr = details.getContract2().getMonthCode();
            }

            /* Create proper strikes list entry */
            se = new StrikeEntry(this, details.getTimestamp(), yr);
            // The strikes and chains are queued rather than selected directly, because the lists
            // are only filled later by loadStrikes and loadChains.
            pendingStrikes.add(se);

            cs = details.getSettlement();

            if (pendingChains.indexOf(cs) < 0) {
                pendingChains.add(cs);
            }
        }

        // A selection with only calls switches to call, and one with only puts switches to put; a
        // mixed selection leaves the radios alone. With no options at all both flags stay true,
        // and put wins because it is set last.
        if (noPuts) {
            callButton.setSelected(true);
        }

        if (noCalls) {
            putButton.setSelected(true);
        }

        // Setting the contract pane's underlyings starts the usual source-change path that loads
        // strikes and chains, which then consume the pending lists.
        contractPane.setInstruments(underlyings.getView());

        rebuildSelection();

        underlyings.release();

        endUpdate();
    }

    /**
     * Reflect contents of this panel in object.
     *
     * @return state
     */
    @Override
    public PanelState saveState() {
        PanelState contingency = super.saveState();

        PanelState selected;

        /* Add selection from contract pane */
        selected = contractPane.saveState();
        // The contract pane's state is nested as a child, while restoreState passes the whole tree
        // to the contract pane.
        contingency.addChild(selected);
        selected.release();

        /* Add option type selected */
        contingency.put("option_type",
            (putButton.isSelected() ? "put" : "call"));

        /* List strikes added */
        contingency.put("strikes", strikesList.getSelectedItems());

        /* List chains added */
        ObjectListView v = chainsList.getSelectedItems();
        // The chains are saved as their OptionRoot objects, not ChainEntry wrappers, matching what
        // loadChains expects in pendingChains. With no chain selected, null is stored.
        ObjectList pv = null;

        if ((v != null) && (v.size() > 0)) {
            pv = new ObjectList(v.size());

            for (int i = 0; i < v.size(); i++) {
                pv.add(((ChainEntry) v.get(i)).getOption());
            }
        }

        contingency.put("chains", pv);

        return contingency;
    }

    /**
     * Reset content as specified by state.
     *
     * @param cTree state
     */
    @Override
    public void restoreState(PanelState cTree) {
        if (cTree == null) {
            return;
        }

        beginUpdate();

        try {
            /* Recall which set of options was used */
            String type = (String) cTree.get("option_type");
            // A missing or unrecognised type leaves the radios as they are.
            if (type != null) {
                if (type.equals("put")) {
                    putButton.setSelected(true);
                }
                else if (type.equals("call")) {
                    callButton.setSelected(true);
                }
            }

            ObjectListView v;

            /* Recall strikes selected */
            v = cTree.getList("strikes");
            if ((v != null) && (v.size() > 0)) {
                // The restored strikes and chains are queued before the contract pane is restored,
                // so they are already pending when restoring the contract pane leads to the lists
                // loading.
                pendingStrikes.addAll(v);
            }

            /* Recall chains selected */
            ObjectList pv = (ObjectList) cTree.get("chains");
            if ((pv != null) && (pv.size() > 0)) {
                pendingChains.addAll(pv.getView());
            }

            /* Recall contracts */
            contractPane.restoreState(cTree);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                "set selected content");
        }

        endUpdate();
    }

    /**
     * Compare two strike list entries.
     *
     * @param u one
     * @param u1 other
     * @return true if the same
     */
    final boolean sameStrike(StrikeEntry u, StrikeEntry u1) {
        // Null-safe comparison: two nulls count as the same, and a single null never matches.
        if (u == u1) {
            return true;
        }
        else if ((u == null) || (u1 == null)) {
            return false;
        }

        return u.equals(u1);
    }

    /**
     * Focus the filter of the contract pane.
     */
    @Override
    public void focusFilter() {
        contractPane.focusFilter();
    }
}
