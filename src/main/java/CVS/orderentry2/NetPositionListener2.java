package CVS.orderentry2;

import CVS.ComponentsV2.listener.SimpleListener;
import CVS.orderentry.OrderEntrySettings;

/**
 * Listener for the order entry settings used by the NetPositionRegistry.
 */
class NetPositionListener2 implements SimpleListener {

    final NetPositionRegistry owner;

    /**
     * Creates the NetPositionListener2.
     */
    public NetPositionListener2(NetPositionRegistry registry) {
        super();
        owner = registry;
        // Called once here so that the owner's flag is set at creation, not only after the first
        // settings change.
        onEvent();
    }

    /**
     * Callback called by Settings.
     */
    @Override
    public void onEvent() {
        // whether contracts are resolved to their position alias

        owner.useContractAlias = OrderEntrySettings.getInstance().isPitAndElectronicOffset();
    }
}
