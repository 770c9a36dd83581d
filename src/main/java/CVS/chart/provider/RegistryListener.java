/*
 * Forwards application byte events to the chart registry, which tears down all its registrations
 * on the one event handled here.
 */
package CVS.chart.provider;

import CVS.ByteEventListener;

import java.util.Objects;

class RegistryListener implements ByteEventListener {

    final ChartContractRegistry registry;

    RegistryListener(ChartContractRegistry contractRegistry) {
        Objects.requireNonNull(contractRegistry);
        this.registry = contractRegistry;
    }

    @Override
    public void onEvent(byte event) {
        // event 2 releases every registered contract
        if (event == 2) {
            registry.releaseAllContracts();
        }
    }
}
