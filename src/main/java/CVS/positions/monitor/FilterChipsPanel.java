package CVS.positions.monitor;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.labelswitch.LabeledSwitch;
import CVS.ComponentsV2.labelswitch.SwitchPanel;
import CVS.ComponentsV2.listener.CheckListener;
import CVS.colors.OrdersAndPositionsMonitorSettings;
import CVS.i18n.Messages;
import CVS.properties.Property;
import CVS.util.ErrorReporter;
import CVS.util.ThreadSupport;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.Map;

/**
 * a panel with chips to filter the contents of the opm table
 * between different scenarios as FILLS AND POSITIONS / OPEN CLOSED TRADES
 *
 */
public
class FilterChipsPanel
        extends TransparentPanel {

    /**
     * a map of filters for fills and positions
     */
    private final Map<String, String> fillsFilters;

    /**
     * a map of filters for trades
     */
    private final Map<String, String> tradeFilters;

    /**
     * a map of filters for order information
     */
    private final Map<String, String> orderFilters;

    /**
     * holds order, fills and trades filters
     */
    private final Map<String, String> allFilters;

    /**
     * the listener for the filter properties
     */
    private final ChipPropertyListener propertyListener;

    /**
     * the listener for the chips toggles
     */
    private final CheckListener checkListener;

    /**
     * the settings
     */
    final OrdersAndPositionsMonitorSettings config;

    /**
     * a chips panel
     */
    private final SwitchPanel chipsHolder;

    /**
     * the grid bag constraints for adding variavle number of chips
     */
    private final GridBagConstraints chipConstraints;

    /**
     * the constructor
     *
     * @param c the settings
     */
    public FilterChipsPanel(OrdersAndPositionsMonitorSettings c) {
        this.config = c;
        this.checkListener = new ChipListener(this);
        // One listener instance is registered on every filter property and on FP_OC_FILTERS.
        // dispose removes that same instance.
        this.propertyListener = new ChipPropertyListener(this);

        // load all orders filter maps
        this.fillsFilters = new HashMap<>();
        // Keys are settings property names and also the chip keys used by hasChip, getChip and
        // removeChip. Values are the localized captions.
        this.fillsFilters.put("Show Fills Today", Messages.getMessage("OrderEntry", "id_fills_today"));
        this.fillsFilters.put("Show Start-Of-Day Positions", Messages.getMessage("OrderEntry", "id_start_of_day_position"));
        this.tradeFilters = new HashMap<>();
        this.tradeFilters.put("Show Open Trades", Messages.getMessage("OrderEntry", "id_open_trades"));
        this.tradeFilters.put("Show Closed Trades", Messages.getMessage("OrderEntry", "id_closed_trades"));

        this.orderFilters = new HashMap<>();
        this.orderFilters.put("Show Working Orders", Messages.getMessage("OrderEntry", "id_working_orders"));
        this.orderFilters.put("Show Rejected Orders", Messages.getMessage("OrderEntry", "id_rejected_orders"));
        this.orderFilters.put("Show Canceled Orders", Messages.getMessage("OrderEntry", "id_canceled_orders"));
        this.orderFilters.put("Show Cancel/Replaced Orders", Messages.getMessage("OrderEntry", "id_cxlr_orders"));
        this.orderFilters.put("Show Suspended Orders", Messages.getMessage("OrderEntry", "id_suspended_orders"));
        this.orderFilters.put("Show Expired Orders", Messages.getMessage("OrderEntry", "id_expired_orders"));

        // the all filters map
        this.allFilters = new HashMap<>(this.orderFilters);
        // The three maps use distinct keys, so the union overwrites nothing. It holds all nine
        // keys.
        this.allFilters.putAll(this.fillsFilters);
        this.allFilters.putAll(this.tradeFilters);

        // register property change listeners for all filters
        registerListeners();

        // register property change listener
        c.settings.getProperty("FP_OC_FILTERS").addChangeListener(this.propertyListener);

        // a holder for all chips
        this.chipsHolder = new SwitchPanel();
        // Chips are added to and removed from this holder only, never directly to this panel.
        this.chipsHolder.setLayout(new GridBagLayout());

        // chips constraints: left adjusted, right inset and equal weight
        this.chipConstraints = new GridBagConstraints();
        // Equal weight on every chip spreads spare width evenly among them.
        this.chipConstraints.weightx = 1;
        this.chipConstraints.anchor = GridBagConstraints.WEST;
        this.chipConstraints.insets.right = 2;

        // layout chips
        layoutChips();
    }

    @Override
    public void dispose() {
        if (canClose())
            return;
        // Mirrors registerListeners. It relies on getProperty returning the same Property objects
        // the listener was added to.
        this.allFilters.keySet().forEach(key -> this.config.settings
                .getProperty(key)
                .removeChangeListener(this.propertyListener));

        // unregister property listener
        config.settings.getProperty("FP_OC_FILTERS").removeChangeListener(this.propertyListener);

        // dispose chips
        chipsHolder.dispose();
        super.dispose();
    }

    /**
     * layout chips to the holder panel
     */
    private void layoutChips() {
        this.setLayout(new GridBagLayout());

        // add holder to panel
        GridBagConstraints g = new GridBagConstraints();
        g.weightx = 1;
        g.fill = GridBagConstraints.HORIZONTAL;
        add(this.chipsHolder, g);
        // Only the exact value "fillsPositions" selects the fills chips. Any other value,
        // including null, selects the trade chips.
        String fillsPositions = (String) config.settings.getProperty("FP_OC_FILTERS").getValue();
        // Order chips are always shown and added first. HashMap iteration order is unspecified, so
        // chip order within a group is not the insertion order.
        this.orderFilters.forEach((key, caption) -> addChip(key, caption));

        // add the item requested
        // either fills and positions, or open and close trades
        ("fillsPositions".equals(fillsPositions) ? this.fillsFilters : this.tradeFilters)
                .forEach((key, caption) -> addChip(key, caption));
    }

    /**
     * rebuilds the chips from the current filter settings
     */
    public void refresh() {
        this.chipsHolder.removeAll();
        String fillsPositions = (String) config.settings.getProperty("FP_OC_FILTERS").getValue();
        this.orderFilters.forEach((key, caption) -> addChip(key, caption));
        ("fillsPositions".equals(fillsPositions) ? this.fillsFilters : this.tradeFilters)
                .forEach((key, caption) -> addChip(key, caption));
        this.chipsHolder.revalidate();
        this.chipsHolder.repaint();
    }

    /**
     * register the property change listener in this class
     */
    private void registerListeners() {
        // A failure for one key is reported and the loop goes on. That property then never updates
        // its chip. A null property also lands in the catch.
        this.allFilters.keySet().forEach(k -> {
            // get the property
            Property temp = config.settings.getProperty(k);

            // attempt to register
            try {
                temp.addChangeListener(this.propertyListener);
            } catch (Throwable t) {
                ErrorReporter.report(t, this.getClass(),
                        "FilterChipsPanel - addPropertyListener() - " + temp + " " + k);
            }
        });
    }

    /**
     * add a chip of a certain type to the panel
     *
     * @param key     the key
     * @param caption a user displayed caption
     */
    private void addChip(String key, String caption) {
        // checked
        boolean checked = (Boolean) config.settings.getProperty(key).getValue();

        // The cast above throws if the property value is null or not a Boolean, so every key must
        // map to a Boolean setting.
        LabeledSwitch newChip = new LabeledSwitch(key, caption);
        newChip.setSelected(checked);
        newChip.addSwitchListener(this.checkListener);
        // Takes the panel font current at creation; later font changes reach chips through setFont
        // on the holder.
        newChip.setFont(getFont());
        newChip.setBackground(Color.WHITE);
        chipsHolder.add(newChip, chipConstraints);
    }

    /**
     * the method to react to filter changes
     *
     * @param p the new filter
     */
    void onFilterChanged(Property p) {
        // Property changes may arrive on any thread. Chips are Swing components, so the call is
        // re-posted to the event thread and re-run there.
        if (!ThreadSupport.isOnEventThread()) {
            ThreadSupport.invokeLater(() -> onFilterChanged(p));
            return;
        }

        // ok, so changed in chip group filter? update them with new items
        if (p.getName().equals("FP_OC_FILTERS")) {
            // Here a null or non-String value throws, whereas layoutChips treats anything other
            // than "fillsPositions" as trades.
            boolean showFillsAndPositions = ((String) p.getValue()).equals("fillsPositions");
            Map<String, String> toAdd = showFillsAndPositions ? fillsFilters : tradeFilters;
            Map<String, String> toRemove = showFillsAndPositions ? tradeFilters : fillsFilters;

            // add chips if they are not found
            toAdd.forEach((k, caption) -> {
                // The check keeps chips from being duplicated when the same mode is set again.
                if (!chipsHolder.hasChip(k))
                    addChip(k, caption);
            });

            // remove old chips
            toRemove.forEach((k, caption) -> chipsHolder.removeChip(k));

            // now revalidate
            revalidate();
        } else {
            // a change in one single chip?
            // in ordere to trigger and action a chip has to have a value with type bloolean
            if (!(p.getValue() instanceof Boolean)) {
                // Only Boolean values map to chip states; anything else is ignored.
                return;
            }

            // get the value
            boolean checked = (Boolean) p.getValue();

            // get the name of this filter
            String name = p.getName();

            // check whether to process this property, if it's  not part of the filter quit
            if (!allFilters.containsKey(name))
                return;

            // determine the map in which the chip name must be
            Map target;

            // Order chips are always present. Fills and trade chips are only matched against the
            // current mode, so changes to a hidden chip's property are ignored.
            if (orderFilters.containsKey(name))
                target = orderFilters;
            else {
                // depending on the selection
                // determine which type of fields to show
                Object selected = config.settings.getProperty("FP_OC_FILTERS").getValue();
                target = "fillsPositions".equals(selected) ? fillsFilters : tradeFilters;
            }

            // ok is the chip in the target set? act!
            if (target.containsKey(name)) {
                chipsHolder.getChip(name).setSelected(checked);

                revalidate();
            }
        }
    }

    @Override
    public void setFont(Font f) {
        // Also called from the superclass constructor, before chipsHolder is assigned.
        super.setFont(f);

        // do nothing if not up and running
        if (chipsHolder == null)
            return;
        chipsHolder.setFont(f);
    }
}
