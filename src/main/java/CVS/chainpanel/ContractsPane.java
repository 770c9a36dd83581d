/*
 * Keeps a scrollable list of SelectionItems in step with the selected contract. populate compares
 * the family root of the old and new contract: if they match, only a select task runs; otherwise a
 * reload task runs in the background, which queues a loading screen, rebuilds the items from a
 * ContractsModel and then queues a rebuild that in turn schedules the select. selectedContract is
 * the shared value every task checks to drop outdated work, and the items list is guarded by its
 * own lock.
 */
package CVS.chainpanel;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.scroll.ScrollableList;
import CVS.IconLoader;
import CVS.chainpanel.model.PadTheme;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Security;
import CVS.util.ContextRegistry;
import CVS.util.ErrorReporter;
import CVS.util.RunnableTask;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;

/**
 * Lists one SelectionItem per node for the selected contract's family. Models are built on
 * the "QCCB" context, and the visible list is then swapped on the Swing thread.
 */
class ContractsPane extends ComponentPanel implements ContractListener {

    // salient

    private QccbSettings host;

    /**
     * One theme shared by the list colours, the loading area and every SelectionItem made in
     * reloadContracts.
     */
    private PadTheme palette;

    /**
     * Built from this pane and the host's filters; released in destroy.
     */
    private ConfigWatcher dropdown;

    /**
     * The contract last passed to populate or onContractSelected; tasks compare against it by
     * identity to drop outdated work.
     */
    private Contract selectedContract;

    /**
     * Reload, search and destroy synchronize on this list itself, because reloads fill it from the
     * QCCB context.
     */
    private ObjectList items;

    private SelectionHolder selection;

    private ScrollableList list;

    private DropdownListener dropdownListener;

    /**
     * Receives contract-list changes and forwarded selections; cleared in destroy.
     */
    private ContractListener listener;

    public ContractsPane(final ContractListener listener, final QccbSettings host, final DropdownListener dropdownListener) {

        this.listener = listener;
        this.host = host;
        this.dropdownListener = dropdownListener;

        items = new ObjectList();

        // The theme is made before the list and before build, both of which read its colours.
        palette = createPalette();

        dropdown = new ConfigWatcher(this, host.getFilters());

        list = new ScrollableList();
        list.setBackground(palette.getBackground());
        list.setForeground(palette.getForeground());

        selection = new SelectionHolder();

        // build adds the already-created list, so it must come last.
        build();
    }

    /**
     * Restyles every item in the list: plain font for the normal, hover and check states, a bold
     * derivative for the selected state, then refreshes each item; items without a theme are only
     * refreshed.
     */
    public void applyFont(final Font font) {
        if (list != null) {
            list.setFont(font);

            for (final SelectionItem item : (Iterable<SelectionItem>) list.getContents()) {
                final PadTheme pal = item.getTheme();
                if (pal != null) {
                    pal.setNormalFont(font);
                    pal.setHoverFont(font);
                    final Font selFont = FallbackFont.deriveStyle(font, Font.BOLD);
                    pal.setSelectedFont(selFont);
                    pal.setCheckFont(font);
                }
                item.refresh();
            }
        }
    }

    @Override
    public void destroy() {
        // Nothing is torn down when canClose() reports true.
        if (canClose()) return;

        selection.release();

        list.destroy();

        dropdown.release();

        // Items are destroyed under the same lock a background reload uses, then the list itself
        // is released.
        synchronized (items) {
            for (SelectionItem e : (Iterable<SelectionItem>) items) {
                e.destroy();
            }
            items.release();
        }

        dropdownListener = null;
        host = null;
        listener = null;

        super.destroy();
    }

    /**
     * Builds the fixed theme from the default plain and bold fonts, each passed twice, and
     * constant colours.
     */
    private PadTheme createPalette() {
        final Font normalFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final Font plusFont = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        final Color backgroundColor = Color.BLACK;
        final Color borderColor = Color.WHITE;
        final Color normalTextColor = Color.WHITE;
        final Color hoverTextColor = Color.BLACK;
        final Color selectedTextColor = Color.BLACK;
        final Color normalBackgroundColor = new Color(228, 241, 253);
        final Color hoverBackgroundColor = Color.BLACK;
        final Color selectedBackgroundColor = new Color(241, 248, 254);
        return new PadTheme(
                hoverTextColor,
                normalTextColor, borderColor, backgroundColor,
                normalBackgroundColor, selectedTextColor, selectedBackgroundColor,
                hoverBackgroundColor,
                plusFont, normalFont,
                plusFont, normalFont);
    }

    public PadTheme getPalette() {
        return palette;
    }

    private void build() {

        // Failures are reported rather than thrown, so construction and rebuild carry on past a
        // layout error.
        try {
            setBackground(palette.getBackground());
            setLayout(new BorderLayout());

            add(list, BorderLayout.CENTER);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - build");
        }
    }

    /**
     * Replaces whatever is shown, normally the loading area, with the list again and tells the
     * listener the contents changed.
     */
    final void rebuild() { // swing only
        if (canClose()) return;

        try {

            removeAll();

            build();
            revalidate();
            repaint();

            final ContractListener list = this.listener;
            if (list != null) list.onContractsChanged();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - rebuild with contracts list");
        }
    }

    /**
     * Swaps the pane's contents for a preloader icon kept centred by glue on both sides, and
     * notifies the listener as a rebuild does.
     */
    final void showLoadingArea() { // swing only
        if (canClose()) return;

        try {

            final ComponentPanel loading = new ComponentPanel();
            loading.setBackground(palette.getBackground());
            loading.setLayout(new BoxLayout(loading, BoxLayout.X_AXIS));
            loading.add(Box.createHorizontalGlue());
            loading.add(new JLabel(IconLoader.loadIcon("Preloader 2")));
            loading.add(Box.createHorizontalGlue());

            removeAll();

            setLayout(new BorderLayout());

            add(loading, BorderLayout.CENTER);

            revalidate();
            repaint();

            final ContractListener list = this.listener;
            if (list != null) list.onContractsChanged();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - rebuild with loading area");
        }
    }

    @Override
    public void onContractsChanged() {
        // Reloads for whatever contract is currently selected, even when it is unchanged.
        scheduleReload(selectedContract);
    }

    @Override
    public void onContractSelected(Contract contract) {

        try {

            // A repeat of the current selection is neither re-applied nor forwarded.
            if (selectedContract != null && selectedContract.equals(contract)) return;

            selectedContract = contract;

            // update selection on all the contracts found in the pane

            updateSelection();

            // redirect

            final ContractListener list = this.listener;
            if (list != null) list.onContractSelected(contract);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - event: contract selected");
        }
    }

    /**
     * Finds the first item whose contract equals the selected one, marks it in the holder and
     * scrolls to it; with no match, null is passed to both.
     */
    private void updateSelection() {
        if (canClose()) return;

        try {

            final Contract cont = selectedContract;
            if (cont == null) return;

            SelectionItem item = null;
            synchronized (items) {
                for (int i = 0; i < items.size(); i++) {
                    final SelectionItem e = (SelectionItem) items.get(i);
                    final Contract contract = e.getContract();
                    // Relies on every item having a non-null contract.
                    if (contract.equals(cont)) {
                        item = e;
                        break;
                    }
                }
            }

            selection.setSelection(item);

            list.scrollToVisible(item);

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - update selected item");
        }
    }

    /**
     * Two contracts with the same family root, such as two options on one instrument, only move
     * the selection; a different root drops the selection and reloads the whole list.
     */
    public void populate(final Contract contract) {
        if (canClose()) return;

        try {

            final Security old = familyRoot(selectedContract);
            final Security cur = familyRoot(contract);
            if (old != null && cur != null && old.equals(cur)) {

                selectedContract = contract;

                scheduleSelect(contract); // select

            } else {

                // populate underlying

                selectedContract = contract;
                // The old selection is cleared now because its item is about to be destroyed by
                // the reload.
                selection.clearSelection();

                scheduleReload(contract);
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - populate");
        }
    }

    /**
     * The reload runs on the shared QCCB context, off the calling thread.
     */
    private void scheduleReload(final Contract contract) {
        if (canClose()) return;
        final RunnableTask reloadTask = new RefreshContractTask(this, contract);
        ContextRegistry.getOrCreateInstance().getContext("QCCB").submit(reloadTask);
    }

    /**
     * Runs on the QCCB context: queues the loading area, rebuilds the items on this thread, then
     * queues the rebuild of the visible pane, so the loading area is queued ahead of the final
     * rebuild.
     */
    final void finishReload(final Contract contract) {
        if (canClose()) return;

        // Identity check drops stale reloads: after populate(A) then populate(B), A's task returns
        // here and only B's reload goes on.
        if (contract != selectedContract) return;

        // show loading area

        SwingUtils.invokeLater(new ShowLoadingTask(this)); // show loading

        // reload

        reloadContracts(contract);

        // show what we got

        SwingUtils.invokeLater(new ReloadContractsTask(this, contract)); // refresh UI
    }

    /**
     * Replaces the items with one SelectionItem per ContractNode from a fresh ContractsModel of
     * the family root. It stops without change when the host is gone or not allowed, the dropdown
     * listener is cleared, or no root is found.
     */
    private void reloadContracts(final Contract contract) {
        if (canClose()) return;

        try {

            final QccbSettings host = this.host;
            if (host == null || !host.getAllowed()) return;

            final DropdownListener list = this.dropdownListener;
            if (list == null) return;

            final Security root = familyRoot(contract);
            if (root == null) return;

            final ContractsModel model = new ContractsModel(root, host.getFilters());
            final ObjectListView c = model.getItems();

            synchronized (items) {

                // Old items are destroyed before new ones are added, all under the lock that
                // updateSelection and destroy also take.
                for (int i = 0; i < items.size(); i++) {
                    final SelectionItem e = (SelectionItem) items.get(i);
                    e.destroy();
                }
                items.clear();

                items.ensureCapacity(c.size());
                for (int i = 0; i < c.size(); i++) {
                    final ContractNode contractNode = (ContractNode) c.get(i);
                    final SelectionItem item = new SelectionItem(this, contractNode, palette, list);
                    items.add(item);
                }
            }

            this.list.populate(items.getView());

            // The model is released only after its nodes have been wrapped into items.
            model.release();

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - reload the contracts");
        }
    }

    /**
     * Returns the instrument of the contract or, for a strategy, of its first leg; null for a null
     * contract or on any failure, which is reported.
     */
    private Security familyRoot(final Contract contract) {
        Security root = null;

        try {
            if (contract != null) {
                Contract cont = contract;

                final ContractFactory factory = ContractFactory.getInstance();
                if (factory.isStrategy(contract)) {
                    cont = (Contract) factory.asStrategy(contract).getLegs().get(0);
                }

                final Security instrument = cont.getInstrument();

                root = instrument;
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - determine the family root");
        }

        return root;
    }

    /**
     * Selection is also done on the QCCB context, like reloads.
     */
    final void scheduleSelect(final Contract contract) {
        if (canClose()) return;
        final RunnableTask selectTask = new SelectContractTask(this, contract);
        ContextRegistry.getOrCreateInstance().getContext("QCCB").submit(selectTask);
    }

    /**
     * Marks the item for the contract, letting an item adopt a non-future contract when no earlier
     * item matches, then brings the selection holder in line.
     */
    final void selectContract(final Contract contract) {
        if (canClose()) return;

        try {

            // A null or superseded contract ends the task.
            if (contract == null || contract != selectedContract) return;

            final ObjectListView p = list.getContents();
            if (p == null || p.size() == 0) return;

            SelectionItem item = null;

            // Futures are only selected by exact match, never adopted.
            final boolean adoptable = !ContractFactory.getInstance().isFuture(contract);
            // Each item is checked for equality before adoption, and the first item matching
            // either way wins: with items [X, Y], Y equal to the contract and X able to adopt it,
            // X adopts it and is selected.
            for (int j = 0; j < p.size(); j++) {
                final SelectionItem e = (SelectionItem) p.get(j);
                if (contract.equals(e.getContract())) {
                    item = e;
                    break;
                }
                if (adoptable && e.canAdopt(contract)) {
                    e.adopt(contract);
                    item = e;
                    break;
                }
            }

            if (item != null) {
                item.setSelected(true);

                // update the selection
                updateSelection();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - select contract");
        }
    }

    /**
     * Walks the items without taking their lock; a failure is reported and the remaining items are
     * skipped.
     */
    public void hideDropdowns() {
        try {

            for (final SelectionItem item : (Iterable<SelectionItem>) items) {
                item.hideDropdown();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "QCCB - contracts pane - request to hide dropdown");
        }

    }
}
