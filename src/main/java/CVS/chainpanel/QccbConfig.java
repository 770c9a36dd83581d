package CVS.chainpanel;

import CVS.FeatureGate;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.OptionRoot;
import CVS.contract.StrategyType;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.StringSplitter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Lifecycle-managed settings model for the QCCB configuration.
 *
 * <p>Groups all QCCB display preferences (trading months filter, asset classes,
 * strategy types, selected option chains) and provides {@link #copyFrom} for
 * copying settings from another instance, plus XML serialization.
 */
class QccbConfig extends LifecycleObject {

    // ── User preferences (from settings) ──────────────────────────────

    /**
     * Number of upcoming contract months to show in the QCCB.
     */
    private int tradingMonths;

    /**
     * Whether futures contracts should be shown in the QCCB.
     */
    private boolean futures;

    /**
     * Whether options contract months should be shown in the QCCB.
     */
    private boolean options;

    /**
     * Whether strategy rows should be shown in the QCCB.
     */
    private boolean strategies;

    /**
     * Whether OTC contract months should be shown in the QCCB.
     */
    private boolean otc;

    /**
     * Ordered list of selected {@link OptionRoot} (option chains to
     * display).
     */
    private ObjectList chains;

    /**
     * Ordered list of enabled {@link StrategyType} codes.
     */
    private ObjectList strategyTypes;

    // ── Change tracking ──────────────────────────────────────────────

    /**
     * Timestamp of the most recent modification.
     */
    private long lastModified;

    /**
     * Constructs a new QCCB configuration using default system options.
     */
    public QccbConfig() {
        // Default number of contract months.
        tradingMonths = 10;

        // Default trading options (Futures only).
        futures = true;
        // Only futures are shown by default; options, strategies and OTC start off.
        options = false;
        strategies = false;
        otc = false;

        // Default strategy types.
        strategyTypes = new ObjectList(1);
        // The default strategy types are kept in this order, and saveTo writes them in list order.
        strategyTypes.add(StrategyType.SPREAD_CALENDAR);
        strategyTypes.add(StrategyType.EQUITY_CALENDAR);

        // Default option chains.
        chains = new ObjectList(1);
        // loadFrom builds chains through the same getOrCreate call, so default and loaded chains
        // are created the same way.
        chains.add(OptionRoot.getOrCreate("A", "American"));

        // Set the change timestamp.
        lastModified = System.nanoTime();
    }

    /**
     * Releases internal lists.
     */
    @Override
    public void release() {
        // A second release returns here, so the lists are never released twice.
        if (isReleased()) return;

        // The owned lists are released first, and the base release runs last.
        chains.release();
        strategyTypes.release();

        super.release();
    }

    /**
     * Copies all settings from {@code other}.
     *
     * @param other the QCCB settings to copy from.
     */
    public void copyFrom(QccbConfig other) {
        // Any failure is reported, not thrown, so a failure partway through can leave some fields
        // copied and others not.
        try {
            // Verify the input object.
            if (other == null || other == this) return;

            // Handle primitive settings.
            this.tradingMonths = other.tradingMonths;
            this.futures = other.futures;
            this.options = other.options;
            this.strategies = other.strategies;
            // This copies the stored OTC flag, not isOtc(), so the feature gate is not baked into
            // the copy.
            this.otc = other.otc;

            // Handle selected chains.
            synchronized (this.chains) {
                // The lock covers the clear and the refill together, so addChain or removeChain on
                // this list cannot interleave with the copy.
                this.chains.clear();
                // The order of the other list is kept.
                this.chains.addAll(other.getChains());
            }

            // Handle strategy types.
            synchronized (this.strategyTypes) {
                this.strategyTypes.clear();
                // The strategy types follow the same rule as the chains: cleared and refilled
                // under this list's lock, keeping the other list's order.
                this.strategyTypes.addAll(other.getStrategyTypes());
            }

            // Set the change timestamp.
            this.lastModified = System.nanoTime();
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "PL - update QCCB settings");
        }
    }

    /**
     * Returns the timestamp of the last modification (nanoseconds).
     *
     * @return last modified timestamp.
     */
    public long getLastModified() {
        // The value comes from System.nanoTime(), so only comparing two readings in the same JVM
        // is meaningful. A different value means something changed.
        return this.lastModified;
    }

    /**
     * Returns the number of upcoming trading months to show.
     *
     * @return trading months count.
     */
    public int getTradingMonths() {
        return this.tradingMonths;
    }

    /**
     * Sets the number of upcoming trading months to show.
     *
     * @param tradingMonths trading months count.
     */
    public void setTradingMonths(int tradingMonths) {
        // The timestamp moves only on a real change, so setting the current value again leaves
        // getLastModified() unchanged.
        if (this.tradingMonths != tradingMonths) {
            this.tradingMonths = tradingMonths;
            this.lastModified = System.nanoTime();
        }
    }

    /**
     * Returns whether futures contracts should be shown in the QCCB.
     *
     * @return {@code true} if futures should be displayed.
     */
    public boolean isFutures() {
        return this.futures;
    }

    /**
     * Sets whether futures contracts should be shown in the QCCB.
     *
     * @param futures {@code true} to display futures.
     */
    public void setFutures(boolean futures) {
        // Same rule as setTradingMonths: an unchanged value does not touch the timestamp.
        if (this.futures != futures) {
            this.futures = futures;
            this.lastModified = System.nanoTime();
        }
    }

    /**
     * Returns whether option expirations should be shown in the QCCB.
     *
     * @return {@code true} if options should be displayed.
     */
    public boolean isOptions() {
        return this.options;
    }

    /**
     * Sets whether option expirations should be shown in the QCCB.
     *
     * @param options {@code true} to display options.
     */
    public void setOptions(boolean options) {
        if (this.options != options) {
            this.options = options;
            this.lastModified = System.nanoTime();
        }
    }

    /**
     * Returns whether strategy contract months should be shown in the QCCB.
     *
     * @return {@code true} if strategies should be displayed.
     */
    public boolean isStrategies() {
        return this.strategies;
    }

    /**
     * Sets whether strategy contract months should be shown in the QCCB.
     *
     * @param strategies {@code true} to display strategies.
     */
    public void setStrategies(boolean strategies) {
        if (this.strategies != strategies) {
            this.strategies = strategies;
            this.lastModified = System.nanoTime();
        }
    }

    /**
     * Returns whether OTC contract months should be shown in the QCCB.
     *
     * @return {@code true} if OTC options should be displayed.
     */
    public boolean isOtc() {
        // This returns false for restricted users even when the stored flag is on. saveTo writes
        // the stored flag, so it is kept for a later unrestricted session.
        return this.otc && FeatureGate.isNotRestrictedUser();
    }

    /**
     * Sets whether OTC contract months should be shown in the QCCB.
     *
     * @param otc {@code true} to display OTC options.
     */
    public void setOtc(boolean otc) {
        if (this.otc != otc) {
            this.otc = otc;
            this.lastModified = System.nanoTime();
        }
    }

    /**
     * Returns a view of the ordered list of selected option chains.
     *
     * @return ordered option chain list view.
     */
    public ObjectListView getChains() {
        // Callers get a view, not the list itself; changes go through addChain and removeChain,
        // which update the timestamp.
        return this.chains.getView();
    }

    /**
     * Returns whether the given chain settings is present in the active
     * options chain collection.
     *
     * @param settings contract settings to query.
     * @return {@code true} if chain is active.
     */
    public boolean hasChain(OptionRoot settings) {
        // This reads without the lock that addChain and removeChain take.
        return this.chains.indexOf(settings) >= 0;
    }

    /**
     * Adds the specified chain to the active option chain list.
     *
     * @param settings contract settings to enable.
     */
    public void addChain(OptionRoot settings) {
        synchronized (this.chains) {
            // The check and the add share one lock, so two concurrent adds of the same chain
            // cannot both pass. Adding a chain that is already present leaves the timestamp
            // unchanged.
            if (this.chains.indexOf(settings) < 0) {
                this.chains.add(settings);
                this.lastModified = System.nanoTime();
            }
        }
    }

    /**
     * Removes the given chain from the active option chain list.
     *
     * @param settings contract settings to disable.
     */
    public void removeChain(OptionRoot settings) {
        synchronized (this.chains) {
            int index = this.chains.indexOf(settings);
            if (index >= 0) {
                // This removes only the entry at the first match; if the chain is absent, nothing
                // changes.
                this.chains.removeRange(index, 1);
                this.lastModified = System.nanoTime();
            }
        }
    }

    /**
     * Returns a view of the ordered list of enabled {@link StrategyType} codes.
     *
     * @return ordered strategy type code list view.
     */
    public ObjectListView getStrategyTypes() {
        return this.strategyTypes.getView();
    }

    /**
     * Returns whether the given strategy type is present in the active
     * strategy types collection.
     *
     * @param strategyType strategy type code to query.
     * @return {@code true} if strategy type is active.
     */
    public boolean hasStrategyType(StrategyType strategyType) {
        return this.strategyTypes.indexOf(strategyType) >= 0;
    }

    /**
     * Adds the specified strategy type to the active strategy types list.
     *
     * @param strategyType strategy type code to enable.
     */
    public void addStrategyType(StrategyType strategyType) {
        synchronized (this.strategyTypes) {
            // Same rule as addChain: the check and the add share one lock, and a duplicate is
            // ignored without touching the timestamp.
            if (this.strategyTypes.indexOf(strategyType) < 0) {
                this.strategyTypes.add(strategyType);
                this.lastModified = System.nanoTime();
            }
        }
    }

    /**
     * Removes the given strategy type from the active strategy types list.
     *
     * @param strategyType strategy type code to disable.
     */
    public void removeStrategyType(StrategyType strategyType) {
        synchronized (this.strategyTypes) {
            int index = this.strategyTypes.indexOf(strategyType);
            if (index >= 0) {
                // This removes only the first match; if the type is absent, nothing changes.
                this.strategyTypes.removeRange(index, 1);
                this.lastModified = System.nanoTime();
            }
        }
    }

    /**
     * Loads all QCCB settings from the specified XML node. Missing attributes
     * or child nodes keep their current values.
     *
     * @param node XML node containing serialized QCCB settings.
     */
    @SuppressWarnings("unchecked")
    public void loadFrom(XmlNode node) {
        try {
            // Load the trading months from settings.
            String value = node.getAttribute("trading_months");
            // A missing attribute keeps the current value.
            if (value != null) {
                // handle "ALL" keyword mapping
                if (value.equals("ALL")) {
                    // "ALL" maps to 0, and saveTo writes 0 back as "ALL", so the pair round-trips.
                    // Any other non-numeric text makes parseInt throw, which skips all the
                    // settings that follow.
                    this.tradingMonths = 0; // 0 signifies "all" in the logic
                } else {
                    // Negative numbers are accepted as they are.
                    this.tradingMonths = Integer.parseInt(value);
                }
            }

            // Load the futures trading option from settings.
            value = node.getAttribute("futures");
            // Only the exact text "ON" turns this on; "on", "OFF" or any other text turns it off.
            if (value != null) {
                // Set the futures trading option.
                this.futures = value.equals("ON");
            }

            // Load the options trading option.
            value = node.getAttribute("options");
            if (value != null) {
                // Set the options trading option.
                this.options = value.equals("ON");
            }

            // Load the strategies trading option.
            value = node.getAttribute("strategies");
            if (value != null) {
                // Set the strategies trading option.
                this.strategies = value.equals("ON");
            }

            // Load the OTC trading option from settings.
            value = node.getAttribute("otc");
            if (value != null) {
                // Set the OTC trading option.
                this.otc = value.equals("ON");
            }

            // Load the option chains from settings.
            XmlNode parent = node.getChild("option_chains");
            // An option_chains element that is present but empty clears every chain; an absent
            // element keeps the current ones.
            if (parent != null) {
                // Clear the active chains list.
                this.chains.clear();

                // Get the number of option chains.
                int count = parent.getChildCount();
                if (count > 0) {
                    // Pre-allocate the list.
                    this.chains.ensureCapacity(count);

                    // Read each chain from settings.
                    for (XmlNode n : (Vector<XmlNode>) parent.getChildren()) {
                        // Load the chain name from settings.
                        String name = n.getAttribute("id");

                        // Load the chain description from settings.
                        String desc = n.getAttribute("description");

                        // Verify the option chain settings.
                        if (name != null && desc != null) {
                            // Create the new chain settings instance.
                            OptionRoot settings = OptionRoot.getOrCreate(name, desc);
                            // Entries missing either id or description are skipped; duplicates are
                            // not filtered here.
                            this.chains.add(settings);
                        }
                    }
                }
            }

            // Load the strategy types from settings.
            XmlNode stStrategyTypes = node.getChild("strategy_types");
            // A strategy_types element that is present clears the list even when it has no value.
            if (stStrategyTypes != null) {
                this.strategyTypes.clear();

                // Get the comma-separated list value.
                String list = stStrategyTypes.getValue();
                if (list != null) {
                    // Create the string splitter.
                    StringSplitter st = new StringSplitter(list, ',');

                    // Split the strategy types.
                    while (st.hasMore()) {
                        // Resolve the strategy type from the code.
                        StrategyType value1 = StrategyType.forCode(st.nextToken().trim());
                        // Tokens are trimmed, so the ", " separator written by saveTo reads back
                        // cleanly. Order is kept and duplicates are not checked.
                        this.strategyTypes.add(value1);
                    }

                    // Release the string splitter.
                    st.release();
                }
            }
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "QCCB - load config");
        }

        // Set the change timestamp.
        this.lastModified = System.nanoTime();
    }

    /**
     * Writes all QCCB settings into the specified XML node. Plain settings are
     * added as attributes, option chains and strategy types as child nodes.
     *
     * @param node destination XML node.
     */
    public void saveTo(XmlNode node) {
        try {
            // Save the trading months to settings.
            if (tradingMonths == 0) {
                // Map 0 to "ALL"
                node.setAttribute("trading_months", "ALL");
            } else {
                // Any non-zero value, including a negative one, is written as a plain number.
                node.setAttribute("trading_months", String.valueOf(tradingMonths));
            }

            // Save the futures trading option to settings.
            node.setAttribute("futures", this.futures ? "ON" : "OFF");

            // Save the options trading option to settings.
            node.setAttribute("options", this.options ? "ON" : "OFF");

            // Save the strategies trading option.
            node.setAttribute("strategies", this.strategies ? "ON" : "OFF");

            // Save the OTC trading option to settings.
            node.setAttribute("otc", this.otc ? "ON" : "OFF");

            // Save the option chains to settings.
            XmlNode parent = new XmlNode("option_chains");
            // Chains are written in list order, which loadFrom restores. The id comes from
            // toString() and the description from getName(), and loadFrom passes them back to
            // getOrCreate in that order.
            for (int i = 0; i < this.chains.size(); i++) {
                // Get the chain from the active chains list.
                OptionRoot settings = (OptionRoot) this.chains.get(i);

                // Create the option chain settings node.
                XmlNode n = new XmlNode("chain");

                // Save the chain name to settings.
                n.setAttribute("id", settings.toString());

                // Save the chain description to settings.
                n.setAttribute("description", settings.getName());
                parent.addChild(n);
            }

            // Add the option chains settings node.
            node.addChild(parent);

            // Save strategy types to settings.
            XmlNode stStrategyTypes = new XmlNode("strategy_types");
            // The borrowed builder goes back to the pool once its text has been copied out.
            StringBuilder stValue = StringBuilderPool.borrow();

            for (int i = 0; i < strategyTypes.size(); i++) {
                // Get the enabled strategy type.
                StrategyType value = (StrategyType) strategyTypes.get(i);

                // The separator goes only between codes, so codes x, y and z give "x, y, z" with
                // no trailing comma.
                if (i > 0) {
                    stValue.append(", ");
                }

                stValue.append(value.getCode());
            }

            stStrategyTypes.setCdata(stValue.toString());

            // The builder is recycled only after toString() has taken its content.
            StringBuilderPool.recycle(stValue);

            // Add the strategy types node to settings.
            node.addChild(stStrategyTypes);
        }
        catch (Throwable cause) {
            // Report the exception.
            ErrorReporter.report(cause, this.getClass(), "QCCB - save config");
        }
    }
}
