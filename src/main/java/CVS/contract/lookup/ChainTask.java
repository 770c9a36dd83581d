package CVS.contract.lookup;

import CVS.collections.ObjectListView;
import CVS.contract.OptionRoot;
import CVS.contract.Security;
import CVS.util.LargeOperation;
import CVS.util.SwingUtils;

import java.util.Objects;

/**
 * Look for available option chains on selected contract.
 */
class ChainTask extends LargeOperation {

    /** Underlying contract. */
    private Security underlying;

    /** List for loaded contracts. */
    private SelectableList view;

    /** Model for selectable contracts. */
    private ObjectListModel model;

    /** Cache obtained. */
    private ChainCache cache;

    /** Containing panel. */
    final OptionsPanel panel;

    /**
     * Create.
     *
     * @param panel owner
     * @param c underlying
     * @param view options to display
     * @param model model for options
     * @param cache previously obtained option positions
     */
    public ChainTask(OptionsPanel panel, Security c, SelectableList view,
        ObjectListModel model, ChainCache cache) {

        Objects.requireNonNull(panel);

        this.panel = panel;
        underlying = c;
        this.view = view;
        this.model = model;
        this.cache = cache;
    }

    /**
     * Reset model and data cache.
     */
    @Override
    public void prepare() {
        // Model, selection and cache are emptied before loading, so chains from an earlier
        // underlying never mix with new ones.
        model.removeAllElements();
        view.selectValue((Object) null);
        cache.clear();

        // Set even when null; doWork then loads nothing and complete adds no entries.
        cache.setUnderlying(underlying);
    }

    /**
     * Load chains for the underlying into the cache.
     */
    @Override
    public void doWork() {
        if (underlying != null) {
            cache.load(underlying);
        }
    }

    /**
     * Build model for view.
     */
    @Override
    public void complete() {
        if (underlying != null) {
            ObjectListView v = cache.getEntries();
            int n;

            for (n = 0; n < v.size(); n++) {
                ChainEntry le = new ChainEntry(panel,
                    (OptionRoot)v.get(n));
                model.addElement(le);
            }
        }

        // Called even with no chains, so pending chains are applied or the selection is rebuilt.
        panel.loadChains();

        // References are dropped once done. The task is single-use: prepare would dereference the
        // null model on reuse.
        underlying = null;
        view = null;
        model = null;
        cache = null;
    }

    /**
     * Run on a separate named thread.
     */
    public void runWorkOnThread() {
        SwingUtils.runLargeOperationNamed(this, "Lookup");
    }
}
