package CVS.orderentry2;

import CVS.LifecycleObject;
import CVS.collections.NullSafeHashtable;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderPluginProvider;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;

/**
 * Registry for NetPosition-instances on the order entry plugin.
 */
public class NetPositionRegistry extends LifecycleObject implements OrderPluginProvider {

    /**
     * Registry for (plain) NetPosition instances.
     */
    private NullSafeHashtable netPositions = new NullSafeHashtable();

    /**
     * Registry for filtered NetPostion instances.
     */
    private NullSafeHashtable filteredNetPositions = new NullSafeHashtable();

    /**
     * Registry for StaticNetPosition instances.
     */
    private NullSafeHashtable staticNetPositions = new NullSafeHashtable();

    /**
     * Registry for filtered NetPositionCopy instances.
     */
    private NullSafeHashtable netPositionCopies = new NullSafeHashtable();

    // whether contracts are resolved to their position alias before the lookup
    boolean useContractAlias;
    /**
     * Caches each contract's alias. Entries are cleared only on release and go unused while
     * useContractAlias is false.
     */
    private NullSafeHashtable contractAliases;

    // listener
    private NetPositionListener2 listener = new NetPositionListener2(this);

    /**
     * Creates the NetPositionRegistry.
     */
    public NetPositionRegistry() {

        // The listener's constructor already set useContractAlias from the settings during field
        // initialization, so the flag is valid before any settings change arrives.
        OrderEntrySettings.getInstance().addListener(listener);

        contractAliases = new NullSafeHashtable();
    }

    @Override
    public void release() {
        if (isReleased2()) return;

        clearAllPositions();

        contractAliases.clear();

        // The listener must be unregistered before the field is nulled, or it could no longer be
        // removed.
        OrderEntrySettings.getInstance().removeListener(listener);
        listener = null;

        super.release();
    }


    /**
     * Registers the passed NetPosition.
     * If this NetPosition already exists a replacement takes place.
     *
     * @param netPosition The new NetPosition.
     */
    public void registerNetPosition(NetPosition netPosition) {
        // A null position is reported, not thrown. An existing entry with the same key is
        // replaced.
        if (netPosition == null) {
            ErrorReporter.report(new Exception("netPosition was null in registerNetPosition()"), getClass());
            return;
        }

        netPositions.put(netPosition.getKey(), netPosition);
    }

    /**
     * Registers the passed StaticNetPosition.
     * If this StaticNetPosition already exists a replacement takes place.
     *
     * @param netPosition The new StaticNetPosition.
     */
    public void registerNetPosition(StaticNetPosition netPosition) {

        if (netPosition == null) {
            ErrorReporter.report(
                    new Exception("netPosition was null in registerNetPosition()"),
                    getClass());
            return;
        }

        staticNetPositions.put(netPosition.getKey(), netPosition);
    }


    /**
     * Removes all plain net-positions from this registry.
     */
    public void clearNetPositions() {
        netPositions.clear();
    }

    /**
     * Removes all filtered net-positions from this registry.
     */
    public void clearFilteredNetPositions() {
        filteredNetPositions.clear();
    }

    /**
     * Removes all static net-positions from this registry.
     */
    public void clearStaticNetPositions() {
        staticNetPositions.clear();
    }

    /**
     * Removes all net-position copies from this registry.
     */
    public  void clearNetPositionCopies() {

        netPositionCopies.clear();
    }

    /**
     * Removes all kinds of net-positions from this registry.
     */
    public void clearAllPositions() {

        clearNetPositions();
        clearFilteredNetPositions();
        clearStaticNetPositions();
        clearNetPositionCopies();
    }

    /**
     * Looks up the profit engine of the net-position which holds the passed order.
     *
     * @param order The order to look up.
     * @return The profit engine, or null if no registered net-position holds the order.
     */
    @Override
    public ContractProfitEngine getProfitEngine(OrderEntry order) {
        // Lookup order is plain, filtered, static, then copies. The first net-position whose
        // snapshot contains the order wins, so an order held by several returns the earlier one's
        // engine.
        if (order == null) return null;

        // The alias is applied only when useContractAlias is set and getPrice() is not a
        // ContractDetails; otherwise the contract itself is the key.
        Contract contract = useContractAlias && !(order.getPrice() instanceof ContractDetails)
                ? resolveContract(order.getPrice())
                : order.getPrice();

        NetPosition netPosition = (NetPosition) netPositions.get(contract);
        if (netPosition != null && netPosition.getPositionSnapshot().indexOf(order) >= 0) {
            return netPosition.getPosition();
        }

        FilteredNetPosition filteredPosition = (FilteredNetPosition) filteredNetPositions.get(contract);
        if (filteredPosition != null && filteredPosition.getPositionSnapshot().indexOf(order) >= 0) {
            return filteredPosition.getPosition();
        }

        StaticNetPosition staticPosition = (StaticNetPosition) staticNetPositions.get(contract);
        if (staticPosition != null && staticPosition.getPositionSnapshot().indexOf(order) >= 0) {
            return staticPosition.getPosition();
        }

         FilteredNetPositionCopy positionCopy = (FilteredNetPositionCopy) netPositionCopies.get(contract);
        if (positionCopy != null && positionCopy.getPositionSnapshot().indexOf(order) >= 0) {
            return positionCopy.getPosition();
        }

        return null;
    }

    /**
     * Resolves the alias of a Contract, caching the result.
     *
     * @param contract Contract
     * @return Contract
     */
    private Contract resolveContract(Contract contract) {
        // If the argument is a ContractDetail it can be used as key.
        if (contract instanceof ContractDetails) return contract;

        // If applyMode returns null, the contract maps to itself and that is cached too, so
        // applyMode runs only once per contract.
        Contract aliasIn = (Contract) contractAliases.get(contract);
        if (aliasIn == null) {
            aliasIn = ContractFactory.getInstance().applyMode(contract, (byte) 0);
            if (aliasIn == null) {
                aliasIn = contract;
            }

            contractAliases.put(contract, aliasIn);
        }

        return aliasIn;
    }
}
