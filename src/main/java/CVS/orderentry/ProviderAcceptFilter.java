/*
 * Filter that asks the provider's profit engine whether an order entry, or the entry behind a
 * detail row, has positions. Any other object type, and any thrown error, is rejected. After
 * release the provider is dropped and every object is rejected.
 */
package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.orderentry3.DetailRow;
import CVS.orderentry2.ContractProfitEngine;
import CVS.dom.connection.OrderEntry;
import CVS.util.ErrorReporter;
import CVS.util.ObjectFilter;

class ProviderAcceptFilter extends LifecycleObject implements ObjectFilter {
    private OrderPluginProvider provider;

    ProviderAcceptFilter(OrderPluginProvider provider) {
        this.provider = provider;
    }

    @Override
    public void release() {
        // Calling release again does nothing.
        if (isReleased()) {
            return;
        }
        this.provider = null;
        super.release();
    }

    @Override // CVS.util.ObjectFilter
    public boolean accept(Object filterTestObject) {
        try {
            if (this.provider == null) {
                return false;
            }
            if (filterTestObject instanceof OrderEntry) {
                OrderEntry oe = (OrderEntry) filterTestObject;
                ContractProfitEngine en = this.provider.getProfitEngine(oe);
                // A missing engine is reported only for entries that have a status, but the entry
                // is still accepted below.
                if (en == null && oe.getStatus() != null) {
                    ErrorReporter.report(new Exception("CVSPLEngineProvider returned null for " + oe), OrderFilters.class);
                }
                // A bare entry with no engine passes. A detail row with no engine is rejected
                // below.
                return en == null ? true : en.hasPositions(oe);
            } else if (!(filterTestObject instanceof DetailRow)) {
                return false;
            } else {
                DetailRow r = (DetailRow) filterTestObject;
                OrderEntry oe2 = r.getDetail();
                ContractProfitEngine en2 = this.provider.getProfitEngine(oe2);
                return en2 == null ? false : en2.hasPositions(oe2);
            }
        } catch (Throwable th) {
            return false;
        }
    }
}
