/*
 * Destroys the CurrencyConverter singleton, clearing its cache, whenever the received event byte
 * is 2.
 */
package CVS.deviation;

import CVS.ByteEventListener;

class ConverterListener implements ByteEventListener {
    ConverterListener(CurrencyConverter target) {
    }

    @Override
    public void onEvent(byte b) {
        if (b == 2) CurrencyConverter.destroyInstance();
    }
}
