package CVS.contract.lookup;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ShortcutsBar;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Security;
import CVS.contract.ElectronicExchange;
import CVS.contract.ExchangeRegistry;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.IconLoader;

import java.awt.BorderLayout;
import java.awt.FontMetrics;
import java.util.Enumeration;

/**
 * Panel with a shortcuts bar that lists an "All" entry when the account has no exchange filter,
 * plus one entry per listed exchange. It remembers the chosen exchange and refreshes the
 * registered groups when the selection changes.
 */
class ExchangeFilterPanel extends ComponentPanel {

    private ShortcutsBar settings;

    private String selectedExchange;

    private ObjectList groups;

    private ExchangeBarListener listener;

    public ExchangeFilterPanel(ContractState account) {

        super();

        // Metrics of the default plain font, used only to size the bar from the width of "W".
        FontMetrics metrix = this.getFontMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        groups = new ObjectList(1);

        // Create the shortcut bar control
        settings = new ShortcutsBar();
        // The bar is seven "W" widths wide; e.g. 10 px per W gives a 70 px bar.
        settings.getSettings().getProperty("Bar Width").setValue(Integer.valueOf(metrix.stringWidth("W") * 7));
        settings.getSettings().getProperty("Icons Style").setValue("Large Icons");
        settings.getSettings().getProperty("Bar Type").setValue("Expanded");
        settings.getSettings().getProperty("Show Shortcuts Text").setValue(Boolean.TRUE);
        settings.getSettings().getProperty("Show Categories Text").setValue(Boolean.TRUE);
        settings.getSettings().getProperty("Show Categories Icon").setValue(Boolean.FALSE);
        settings.setBarEnabled(false);

        // Add the exchange filter bar
        this.setLayout(new BorderLayout());
        this.add(settings, BorderLayout.CENTER);

        // Populate the drawer with the exchanges
        populateExchanges(account);

        // Select the "All" exchange as the default
        selectedExchange = "All";

        // Update category label
        settings.setCategoryLabel("Exchanges", selectedExchange);

        // Register events to be listened to
        listener = new ExchangeBarListener(this);
        // Registered after the bar is filled and the default is set, so building the bar sends no
        // selection events to the controller.
        settings.addSelectionListener(listener);
    }

    @Override
    public void destroy() {

        if (canClose()) {
            return;
        }

        // The listener is removed before the bar is destroyed, so the bar no longer refers to the
        // controller.
        settings.removeSelectionListener(listener);
        listener = null;

        settings.destroy();

        groups.release();

        super.destroy();
    }

    /**
     * Populate the exchanges drawer with all the exchanges.
     */
    private void populateExchanges(ContractState account) {

        ExchangeRegistry registry = ExchangeRegistry.getInstance();

        // An account that hides exchanges gets no Exchanges category at all. A null account still
        // shows every exchange.
        if (account != null && !account.showsExchanges()) {
            return;
        }

        // Populate the categories
        settings.addCategory("Exchanges", null, Messages.getMessage("General", "id_exchanges"),
                Messages.getMessage("General", "id_show_exchanges"), true);

        // Populate exchange filters
        String[] mark = null;

        // Without an account there is no filter, so every registered exchange is listed.
        if (account != null) {
            mark = account.getExchanges();
        }

        // The "All" entry appears only when nothing is filtered. An empty filter array counts as
        // no filter.
        if (mark == null || mark.length == 0) {
            settings.updateCategory("All", "Exchanges", IconLoader.loadIcon("Languages"),
                    IconLoader.loadIcon("Languages"), Messages.getMessage("General", "id_all"),
                    Messages.getMessage("General", "id_all"));
        }

        Enumeration exchanges = registry.getExchangeKeys();

        // A null enumeration leaves the category with at most the "All" entry.
        if (exchanges != null) {

            while (exchanges.hasMoreElements()) {

                String shortCode = (String) exchanges.nextElement();

                // With a filter, only codes found in it are listed. Null filter entries never
                // match.
                if (mark != null && mark.length > 0) {

                    boolean is = false;

                    for (int i = 0; i < mark.length; i++) {

                        if (mark[i] != null && shortCode.equals(mark[i])) {
                            is = true;
                            break;
                        }
                    }

                    if (!is) {
                        continue;
                    }
                }

                // Get the exchange object
                ElectronicExchange exchange = registry.getExchange(shortCode);

                // Populate the exchange filters with selected exchanges
                String label = (exchange == null) ? shortCode : exchange.getDescription();

                // The short code is both the key and the short text. The label falls back to the
                // code when the registry has no exchange object for it.
                settings.updateCategory(shortCode, "Exchanges", registry.getIcon(shortCode),
                        registry.getIcon(shortCode), shortCode, label);
            }
        }
    }

    public String getSelection() {
        return settings.getSelectedCategoryName();
    }

    public String getSelectionLabel() {
        return settings.getSelectedCategoryKey();
    }

    /**
     * Get the symbols of the selected exchange, or of all exchanges.
     *
     * @return the symbols.
     */
    public ObjectList getSelectedSymbols() {
        // Prepare Symbols
        String caption = settings.getSelectedCategoryName();

        ObjectList symbols = new ObjectList(0);

        // Only the Exchanges category yields symbols. Any other selection, or none, returns an
        // empty list and never null.
        if (caption == null || !caption.equals("Exchanges")) {
            return symbols;
        }

        ExchangeRegistry registry = ExchangeRegistry.getInstance();

        if (selectedExchange != null && selectedExchange.equals("All")) {

            // For "All", symbols are gathered across every exchange and come back sorted.
            ObjectList trade = collectAllSymbols();

            if (trade != null) {

                symbols.ensureCapacity(trade.size());
                symbols.addRange(trade.asRange());
            }
            return symbols;
        }

        // Retreive contracts for the exchange
        ObjectList contracts = registry.getContractsFor(selectedExchange);

        // A null contract list for the exchange gives an empty result.
        if (contracts != null) {

            symbols.ensureCapacity(contracts.size());
            symbols.addRange(contracts.asRange());
        }

        return symbols;

    }

    public void updateFilter(ObjectListView element) {

        // Null or empty input leaves the selection unchanged.
        if (element == null || element.size() == 0) {
            return;
        }

        if (selectedExchange == "All") {
            return;
        }

        // Determine the common exchange of the given contracts
        String shortCode = null;
        String oldShortCode = null;

        // Null contracts are skipped. shortCode ends as the one short code shared by all the
        // others, or "All" once two differ.
        for (int i = 0; i < element.size(); i++) {

            Security contract = (Security) element.get(i);

            if (contract != null) {

                if (shortCode == null) {
                    shortCode = contract.getShortCode();

                } else if (shortCode != "All" && !shortCode.equals(contract.getShortCode())) {
                    shortCode = "All";

                }

                if (oldShortCode == null) {
                    oldShortCode = contract.getExchangeCode();

                } else if (oldShortCode != "All" && !oldShortCode.equals(contract.getExchangeCode())) {
                    oldShortCode = "All";
                }
            }
        }

        if (selectedExchange != "All") {
            selectedExchange = shortCode;
        }

        refreshSelection();
    }

    /**
     * Shows the given category and selects the given exchange.
     *
     * @param caption The category caption.
     * @param key The exchange key.
     */
    public void setSelection(String caption, String key) {

        // caption must not be null. The exchange is stored only for the Exchanges category, but
        // the label refresh runs either way.
        settings.showCategory(caption);

        if (caption.equals("Exchanges")) {
            this.selectedExchange = key;
        }

        refreshSelection();
    }

    /**
     * Update the category label.
     */
    private void refreshSelection() {

        String category = settings.getSelectedCategoryName();

        // With no selected category there is nothing to relabel.
        if (category == null) {
            return;
        }

        if (category.equals("Exchanges") && selectedExchange != null) {
            settings.setCategoryLabel("Exchanges", selectedExchange);
        }

    }

    /**
     * Collect the symbols of all exchanges, sorted.
     *
     * @return the symbols.
     */
    private ObjectList collectAllSymbols() {

        ObjectList result = new ObjectList();

        // Any failure while collecting is reported, and the symbols gathered so far are still
        // returned.
        try {

            // Get the Symbol Registry
            ExchangeRegistry registry = ExchangeRegistry.getInstance();

            // Get all exchanges that are currently in the Registry.
            Enumeration exchanges = registry.getExchangeKeys();

            // Go through all of the known Symbol exchanges
            while (exchanges.hasMoreElements()) {

                // Each per-exchange list is copied into the result and then released.
                ObjectList contracts = registry.getContractsFor((String) exchanges.nextElement());
                result.addAll(contracts.getView());
                contracts.release();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "create a vector with all symbols");
        }

        // Sorting is outside the try, so a partial list is sorted too.
        Sorter.sort(result);

        return result;
    }

    /**
     * Register a group to be refreshed when the selection changes.
     *
     * @param refreshable The group.
     */
    public void addGroup(Refreshable refreshable) {
        groups.add(refreshable);
    }

    /**
     * Unregister a group.
     *
     * @param refreshable The group.
     */
    public void removeGroup(Refreshable refreshable) {
        // Removal matches by identity, so the same instance given to addGroup must be passed.
        groups.removeIdentity(refreshable);
    }

    /**
     * Refresh each registered group.
     */
    private void notifyGroups() {

        // disable the controll bar
        settings.setEnabled(false);

        // The bar stays disabled while groups refresh. A throwing group is reported and stops the
        // remaining groups, and the bar is re-enabled in every case.
        try {

            for (int i = 0; i < groups.size(); i++) {
                // Refresh the group
                ((Refreshable) groups.get(i)).refresh();
            }

        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "symbols group selected");
        }

        // enable the controll bar
        settings.setEnabled(true);
    }

    /**
     * A category selection was made.
     *
     * @param key Action key.
     */
    final void onSelectionChanged(String key) {
        // The label is refreshed before the groups are notified.
        refreshSelection();
        notifyGroups();
    }

    /**
     * The exchange filter changed.
     *
     * @param caption Action caption.
     * @param key Action key.
     */
    private void onExchangeChanged(String caption, String key) {
        // A null caption or key, or a caption other than Exchanges, keeps the previous exchange.
        // The groups are still refreshed.
        if (caption != null && key != null && caption.equals("Exchanges")) {
            this.selectedExchange = key;
        }
        notifyGroups();
    }
}
