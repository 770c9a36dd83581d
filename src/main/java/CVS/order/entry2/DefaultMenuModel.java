/*
 * Holds the state a popup order menu is built from: the selected value, a title, an optional list
 * of extra command/text/icon items, and three label sets recording disabled commands, disabled
 * options and hidden commands. Commands and options are keyed by OrderAction labels, so the
 * per-action and per-group setters all reduce to adding or removing strings. setMode stores the
 * menu context and reruns resetRules, which switches whole action groups on or off for that mode
 * and applies feature and settings checks. The constructor runs resetRules once with no mode, so
 * every mode-specific group starts disabled.
 */
package CVS.order.entry2;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.order.Side;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderTypeSettings;
import CVS.orderentry2.AccountDescription;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.Icon;

public class DefaultMenuModel implements MenuModel {

    /**
     * Entries are MenuEntry objects added by addItem; the item getters read them back by index.
     */
    private Vector items;
    private Side marketInfo;
    private boolean active;
    private boolean enabled;
    private Object value;
    private MenuMode mode;
    private String title;
    /**
     * A label absent from these sets counts as enabled or visible; being HashSets, repeated adds
     * or removes of one label change nothing further.
     */
    private Set disabledCommands;
    private Set disabledOptions;
    private Set hiddenCommands;
    private boolean available;
    private boolean expanded;
    /**
     * When null, getSettings falls back to the controller's current account state.
     */
    private AccountDescription settings;

    public DefaultMenuModel(Object value, String title) {
        this.value = value;
        disabledCommands = new HashSet();
        disabledOptions = new HashSet();
        hiddenCommands = new HashSet();
        items = new Vector();
        enabled = true;
        active = true;
        marketInfo = null;
        available = true;
        expanded = false;
        this.title = title;
        resetRules();
    }


    public DefaultMenuModel(String title) {
        this(null, title);
    }


    @Override
    public void setValue(Object value) {
        this.value = value;
    }


    /**
     * Enabling removes the label from the disabled set and disabling adds it; e.g. disabling "X"
     * twice and then enabling it once leaves "X" enabled, since the set holds a single copy.
     */
    public void setCommandEnabled(String command, boolean enabled) {
        if (enabled)
            disabledCommands.remove(command);
        else
            disabledCommands.add(command);
    }


    public void setCommandEnabledFor(OrderAction action, boolean enabled) {
        setCommandEnabled(action.getLabel(), enabled);
    }


    public void setOptionEnabled(String command, boolean enabled) {
        if (enabled)
            disabledOptions.remove(command);
        else
            disabledOptions.add(command);
    }


    public void setOptionEnabledFor(OrderAction action, boolean enabled) {
        setOptionEnabled(action.getLabel(), enabled);
    }


    /**
     * Applies the same flag to every action of the group, one label at a time through
     * setCommandEnabledFor.
     */
    public void setCommandGroupEnabled(OrderActionGroup group, boolean enabled) {
        OrderAction[] list = group.getActions();
        for (OrderAction anAction : list) {
            setCommandEnabledFor(anAction, enabled);
        }
    }


    public void setOptionGroupEnabled(OrderActionGroup group, boolean enabled) {
        OrderAction[] list = group.getActions();
        for (OrderAction anAction : list) {
            setOptionEnabledFor(anAction, enabled);
        }
    }


    /**
     * true hides the command by adding its label; isHidden reports membership.
     */
    public void setHidden(String command, boolean value) {
        if (value)
            hiddenCommands.add(command);
        else
            hiddenCommands.remove(command);
    }


    public void setHiddenFor(OrderAction action, boolean value) {
        setHidden(action.getLabel(), value);
    }


    @Override
    public boolean isCommandEnabled(String command) {
        return !disabledCommands.contains(command);
    }


    @Override
    public boolean isOptionEnabled(String command) {
        return !disabledOptions.contains(command);
    }


    public void setActive(boolean active) {
        this.active = active;
    }


    @Override
    public boolean isActive() {
        return active;
    }


    @Override
    public boolean isEnabled() {
        return enabled;
    }


    /**
     * Returns false whenever the contingent orders feature gate is off, whatever the other state.
     */
    @Override
    public boolean isReady() {
        if (!FeatureGate.isContingentOrdersEnabled())
            return false;
        return true;
    }

    @Override
    public boolean isDisabled() {
        return false;
    }


    @Override
    public boolean isChartMode() {
        return mode == MenuMode.CHARTS || mode == MenuMode.MARKET_DEPTH;
    }


    @Override
    public boolean isSupported() {
        return true;
    }


    @Override
    public Object getValue() {
        return value;
    }


    /**
     * Only adds or removes labels for the actions named here and never clears the sets, so labels
     * set earlier through the public setters for other actions survive a reset. Each group is
     * switched on for its listed modes and off otherwise, so changing mode also turns off groups
     * the old mode had enabled.
     */
    public void resetRules() {
        // Reverse is disabled as both command and option when the order type settings turn it off;
        // nothing here re-enables it when the setting is on.
        if (!OrderTypeSettings.isReverseEnabled()) {
            setCommandEnabledFor(OrderAction.REVERSE, false);
            setOptionEnabledFor(OrderAction.REVERSE, false);
        }

        // For example, with mode QUOTES_MONITOR the individual-cancel and flat-and-reverse groups
        // end enabled while the broker-workstation group ends disabled.
        if (mode == MenuMode.MONITOR_ORDERS_AND_POSITIONS || mode == MenuMode.QUOTES_MONITOR ||
                mode == MenuMode.MONITOR_BROKER_WORKSTATION ||
                mode == MenuMode.CHARTS || mode == MenuMode.MARKET_DEPTH) {
            setCommandGroupEnabled(OrderActionGroup.INDIVIDUAL_CANCEL, true);
            setOptionGroupEnabled(OrderActionGroup.INDIVIDUAL_CANCEL, true);
        } else {
            setCommandGroupEnabled(OrderActionGroup.INDIVIDUAL_CANCEL, false);
            setOptionGroupEnabled(OrderActionGroup.INDIVIDUAL_CANCEL, false);
        }

        if (mode == MenuMode.MONITOR_BROKER_WORKSTATION) {
            setCommandGroupEnabled(OrderActionGroup.BROKER_WORKSTATION, true);
            setOptionGroupEnabled(OrderActionGroup.BROKER_WORKSTATION, true);
        } else {
            setCommandGroupEnabled(OrderActionGroup.BROKER_WORKSTATION, false);
            setOptionGroupEnabled(OrderActionGroup.BROKER_WORKSTATION, false);
        }


        if (mode == MenuMode.MONITOR_ORDERS_AND_POSITIONS || mode == MenuMode.QUOTES_MONITOR
                || mode == MenuMode.CHARTS || mode == MenuMode.MARKET_DEPTH) {
            setCommandGroupEnabled(OrderActionGroup.FLAT_AND_REVERSE, true);
            setOptionGroupEnabled(OrderActionGroup.FLAT_AND_REVERSE, true);
        } else {
            setCommandGroupEnabled(OrderActionGroup.FLAT_AND_REVERSE, false);
            setOptionGroupEnabled(OrderActionGroup.FLAT_AND_REVERSE, false);
        }

        // Both exercise actions are hidden on every reset, in every mode.
        setHiddenFor(OrderAction.EXERCISE_OPTION_AND_OFFSET, true);
        setHiddenFor(OrderAction.EXERCISE_OPTION, true);

        // The exercise option is disabled unless provisioning reports this feature; it is not
        // re-enabled here when the feature is present.
        if (!Provisioning.getInstance().hasFeature(-9223372036854775680L)) {
            setOptionEnabledFor(OrderAction.EXERCISE_OPTION, false);
        }
        // Runs after the group updates, so the reverse option ends disabled when the setting is
        // off even if a group enable above removed it from the disabled set.
        if (!OrderTypeSettings.isReverseEnabled()) {
            setOptionEnabledFor(OrderAction.REVERSE, false);
        }

    }


    /**
     * Changing mode immediately reapplies the rules for the new mode.
     */
    public void setMode(MenuMode mode) {
        this.mode = mode;
        resetRules();
    }


    @Override
    public boolean hasDisabledOption(OrderActionGroup group) {
        OrderAction[] list = group.getActions();
        for (OrderAction anAction : list) {
            if (isOptionEnabled(anAction.getLabel()))
                return true;
        }
        return false;
    }


    @Override
    public boolean isHidden(String command) {
        return hiddenCommands.contains(command);
    }


    @Override
    public AccountDescription getSettings() {
        // An explicit value from setSettings wins; passing null to setSettings restores the
        // fallback.
        if (settings == null) {
            return OrderEntryController.getInstance().getCurrentAccountState();
        } else {
            return settings;
        }
    }


    public void setSettings(AccountDescription settings) {
        this.settings = settings;
    }

    @Override
    public String getItemCommand(int index) {
        // Only indices at or past the end are answered with null; a negative index reaches
        // Vector.get, which throws. The text and icon getters follow the same pattern.
        if (items.size() > index) {
            MenuEntry entry = (MenuEntry) items.get(index);
            return entry != null ? entry.command : null;
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public String getItemText(int index) {
        if (items.size() > index) {
            MenuEntry entry = (MenuEntry) items.get(index);
            return entry != null ? entry.text : null;
        }
        return null;
    }

    @Override
    public Icon getItemIcon(int index) {
        if (items.size() > index) {
            MenuEntry entry = (MenuEntry) items.get(index);
            return entry != null ? entry.icon : null;
        }
        return null;
    }


    @Override
    public boolean isBrokerMode() {
        return (mode == MenuMode.MONITOR_BROKER_WORKSTATION);
    }


    public void setMarketInfo(Side info) {
        this.marketInfo = info;
    }


    @Override
    public Side getMarketInfo() {
        return marketInfo;
    }


    @Override
    public boolean isAvailable() {
        return available;
    }


    @Override
    public String getTitle() {
        return title;
    }

    public void addItem(String command, String text, Icon icon) {
        // Null or empty commands are ignored; a null text falls back to the command, so
        // addItem("BUY", null, null) shows BUY.
        if (command != null && command.length() > 0) {
            MenuEntry entry = new MenuEntry();
            entry.command = command;
            entry.text = text == null ? command : text;
            entry.icon = icon;
            items.add(entry);
        }
    }

    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }
}
