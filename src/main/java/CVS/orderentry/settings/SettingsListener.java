/*
 * Callbacks that OrderEntrySettings fires after general setting changes and after account changes
 * per trading mode.
 */
package CVS.orderentry.settings;

import CVS.order.TradingMode;
import CVS.r.order.MessageView;

public interface SettingsListener {

    public void onSettingsUpdated();

    public void onAccountUpdated(TradingMode mode, MessageView account);

}
