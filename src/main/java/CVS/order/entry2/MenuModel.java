/*
 * Contract a popup menu builder reads from: per-label enablement and hiding of commands and
 * options, the selected value and account settings, indexed item command, text and icon lookups,
 * and mode flags. DefaultMenuModel implements it, and OrderEntryPopupMenu passes it to
 * OrderEntryMenu when building.
 */
package CVS.order.entry2;

import CVS.order.Side;
import CVS.orderentry2.AccountDescription;

import javax.swing.Icon;

public interface MenuModel {

    boolean isOptionEnabled(String item);

    boolean isCommandEnabled(String item);

    boolean hasDisabledOption(OrderActionGroup group);

    boolean isActive();

    boolean isEnabled();

    boolean isReady();

    boolean isBrokerMode();

    Side getMarketInfo();

    boolean isAvailable();

    Object getValue();

    void setValue(Object value);

    boolean isHidden(String command);

    AccountDescription getSettings();

    int getItemCount();

    String getItemCommand(int i);

    String getItemText(int i);

    Icon getItemIcon(int i);

    boolean isDisabled();

    boolean isChartMode();

    boolean isSupported();

    String getTitle();


}
