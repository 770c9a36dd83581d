/*
 * Filter that passes an order entry, or the entry behind a detail row, when its profit engine
 * reports an unoffset quantity above zero. Other types, errors, and any call after release are
 * rejected.
 */
package CVS.orderentry;

import CVS.LifecycleObject;
import CVS.orderentry3.DetailRow;
import CVS.orderentry2.ContractProfitEngine;
import CVS.dom.connection.OrderEntry;
import CVS.util.ObjectFilter;

class ProviderQuantityFilter extends LifecycleObject implements ObjectFilter {
    private OrderPluginProvider provider;

    ProviderQuantityFilter(OrderPluginProvider provider) {
        this.provider = provider;
    }

    @Override
    public void release() {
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
                // A quantity of zero or less is rejected. A missing engine passes a bare entry but
                // rejects a detail row below.
                return en == null ? true : en.getUnoffsetQuantity(oe) > 0;
            } else if (!(filterTestObject instanceof DetailRow)) {
                return false;
            } else {
                DetailRow r = (DetailRow) filterTestObject;
                OrderEntry oe2 = r.getDetail();
                ContractProfitEngine en2 = this.provider.getProfitEngine(oe2);
                return en2 == null ? false : en2.getUnoffsetQuantity(oe2) > 0;
            }
        } catch (Throwable th) {
            return false;
        }
    }
}
