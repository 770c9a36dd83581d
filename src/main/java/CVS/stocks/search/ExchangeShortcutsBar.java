/*
 * Shows exchanges as entries of an "Exchanges" category in a ShortcutsBar and passes the selected
 * key on to registered SymbolsGroupListener instances. The constructor configures the bar and
 * fills the category. It then registers a GroupShortcutListener that holds this bar. The current
 * selection is read back through getGroupType, which returns the selected category name, and
 * getGroupName, which returns the selected key. notifyIfValid forwards a key to the listeners only
 * when both a panel name and a key are present. release unregisters that listener before releasing
 * the bar, and does nothing once already released.
 */
package CVS.stocks.search;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ShortcutsBar;
import CVS.IconLoader;
import CVS.collections.ObjectList;
import CVS.contract.Exchange2;
import CVS.contract.SymbolRegistry;
import CVS.contract.lookup.ContractState;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.ImageIcon;

/**
 * Stocks Shortcuts bar.
 */
class ExchangeShortcutsBar extends ComponentPanel {
    // component
    private final ShortcutsBar shortcutsGroup;

    // listeners
    private final ObjectList shortcutListeners;
    /**
     * Kept as a field so release can remove the same instance that the constructor added.
     */
    private GroupShortcutListener groupListener;
    /**
     * Held by reference and returned unchanged by getExchangeNames; StocksLookupPanel uses it to
     * expand the "All" key into every exchange.
     */
    private final List symbols;

    /**
     * Constructor.
     *
     * @param context        the equity context.
     * @param groupSymbols   the exchanges and symbol groups.
     */
    public ExchangeShortcutsBar(ContractState context, List groupSymbols) {
        this.symbols = groupSymbols;
        // getFont is overridden below, so these metrics come from the factory's plain font
        // whenever the factory supplies one.
        FontMetrics metrics = getFontMetrics(getFont());
        shortcutListeners = new ObjectList(1);
        shortcutsGroup = new ShortcutsBar();
        // The bar is seven widths of "W" wide; for example, a 10 px "W" gives a 70 px bar.
        shortcutsGroup.getSettings().getProperty("Bar Width").setValue(Integer.valueOf(metrics.stringWidth("W") * 7));
        shortcutsGroup.getSettings().getProperty("Icons Style").setValue("Large Icons");
        shortcutsGroup.getSettings().getProperty("Bar Type").setValue("Expanded");
        shortcutsGroup.getSettings().getProperty("Show Shortcuts Text").setValue(Boolean.TRUE);
        shortcutsGroup.getSettings().getProperty("Show Categories Text").setValue(Boolean.TRUE);
        shortcutsGroup.getSettings().getProperty("Show Categories Icon").setValue(Boolean.FALSE);
        shortcutsGroup.setBarEnabled(false);

        this.setLayout(new BorderLayout());
        this.add(shortcutsGroup, BorderLayout.CENTER);

        // The categories must exist before the "Exchanges"/"All" entry is referenced on the next
        // line.
        initCategories(context, groupSymbols);
        shortcutsGroup.setCategoryLabel("Exchanges", "All");

        this.groupListener = new GroupShortcutListener(this);
        shortcutsGroup.addShortcutListener(groupListener);
    }

    /**
     * release all comps
     */
    @Override
    public void release() {
        if (isReleased()) {
            return;
        }


        // The listener is detached before the bar is released, so no selection reaches this bar
        // while it is being torn down.
        shortcutsGroup.removeShortcutListener(groupListener);
        groupListener = null;
        shortcutsGroup.release();
        shortcutListeners.release();
        super.release();
    }

    private void initCategories(ContractState context, List groupSymbols) {
        populateCategories(context, groupSymbols);
    }

    private void populateCategories(ContractState context, List groupSymbols) {
        // add the categories to the shortcuts bar.
        if (context == null || context.hasSymbolFilter()) {
            addAllCategory(context);
            addExchangeCategories(groupSymbols);
        }
    }

    private void addAllCategory(ContractState context) {
        String ex = Messages.getMessage("General", "id_exchanges");
        String showEx = Messages.getMessage("General", "id_show_exchanges");
        shortcutsGroup.addCategory("Exchanges", null, ex, showEx, true);
        // An "All" entry is created only when the context is null or has no exchange names; with
        // names present, the per-exchange entries are the only ones.
        String[] exchanges = context == null ? null : context.getExchangeNames();
        if (exchanges == null || exchanges.length == 0) {
            ImageIcon languageIcon = IconLoader.loadIcon("Languages");
            String tt = Messages.getMessage("General", "id_all");
            shortcutsGroup.updateCategory("All", "Exchanges", languageIcon, languageIcon, tt, tt);
        }
    }

    private void addExchangeCategories(List groupSymbols) {
        SymbolRegistry reg = SymbolRegistry.getInstance();
        // The cast treats every element as a String, so a non-String element throws
        // ClassCastException; the tooltip falls back to the raw name when the registry has no
        // Exchange2 for it.
        groupSymbols.forEach((Consumer<String>) exName -> {
            Exchange2 ex = reg.getExchange(exName);
            String tooltip = ex == null ? exName : ex.getDescription();
            ImageIcon exIcon = reg.getExchangeIcon(exName);
            shortcutsGroup.updateCategory(exName, "Exchanges", exIcon, exIcon, exName, tooltip);
        });
    }

    public String getGroupType() {
        return shortcutsGroup.getSelectedCategoryName();
    }

    public String getGroupName() {
        return shortcutsGroup.getSelectedCategoryKey();
    }

    /**
     * Adds the given stocks shortcut listener to the list of listeners.
     *
     * @param listener the <code>SymbolsGroupListener</code> to
     *                 be notified when a shortcut is selected.
     */
    public void addSymbolsGroupListener(final SymbolsGroupListener listener) {
        shortcutListeners.add(listener);
    }

    /**
     * Notifies the registered listeners when both the panel name and the group key are given.
     */
    void notifyIfValid(final String panelName, final String groupKey) {
        // If either value is null, no listener is called.
        if (panelName != null && groupKey != null) {
            notifyStockListeners(groupKey);
            return;
        }
    }

    /**
     * Notifies all registered listeners of the selected group, with the bar
     * disabled while they run.
     *
     * @see SymbolsGroupListener
     */
    private void notifyStockListeners(String groupKey) {
        // The bar is disabled while listeners run and enabled again afterwards, even after a
        // failure, because the catch absorbs it; a Throwable from one listener does stop the
        // listeners after it.
        shortcutsGroup.setEnabled(false);

        // Process the listeners first to last
        try {
            for (int i = 0; i < shortcutListeners.size(); i++) {
                ((SymbolsGroupListener) shortcutListeners.get(i)).onSymbolsGroupChanged(groupKey);
            }
        } catch (Throwable thr) {
            ErrorReporter.report(thr, getClass(), "StocksSymbolsGroupShortcutsBar - notifyStockListeners() - ");
        }

        shortcutsGroup.setEnabled(true);
    }

    @Override
    public Font getFont() {
        // Falls back to the inherited font when the factory has no plain default.
        Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        if (font == null) {
            return super.getFont();
        }
        return font;
    }

    public List getExchangeNames() {
        return symbols;
    }
}
