/*
 * Clears the target PriceRegistry whenever the received application event byte is 2.
 */
package CVS.deviation;

import CVS.ByteEventListener;

class EventForwarder implements ByteEventListener {
    final PriceRegistry target;

    EventForwarder(PriceRegistry target) {
        this.target = target;
    }

    @Override
    public void onEvent(byte b) {
        if (b == 2) target.clear();
    }
}
