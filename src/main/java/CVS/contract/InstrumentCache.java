/*
 * Shares one Instrument per key: get returns the cached instance, or builds one from the
 * contract's security data and stores it under the key. Nothing here removes entries, so a stored
 * instrument stays for as long as the class is loaded.
 */
package CVS.contract;

import java.util.Hashtable;

class InstrumentCache {

    private static Hashtable cache = new Hashtable();

    public static Instrument get(String key, String title, Contract contract) {
        Instrument result = (Instrument) cache.get(key);
        if (result == null) {
            result = create(key, title, contract);
            cache.put(key, result);
        }
        return result;
    }

    /**
     * With a null contract the defaults apply: no time zone, zero precision, price symbol ' ', not
     * open, close-only, default book types, time 0 and a contract value of 1.0 USD. The title is
     * passed as both display names of the Instrument.
     */
    private static Instrument create(String key, String title, Contract contract) {
        String tz = null;
        byte digit = 0;
        char priceSymbol = ' ';
        boolean isOpen = false;
        boolean isCloseOnly = true;
        BookTypeSet bookTypes = BookTypeSet.DEFAULT_TYPES;
        long time = 0;
        String marketHours = null;
        if (contract != null) {
            tz = contract.getTimeZoneId();
            Security symbol = contract.getInstrument();
            digit = symbol.getPrecision();
            priceSymbol = symbol.getRateCode();
            isOpen = symbol.isActive();
            isCloseOnly = symbol.isHalted();
            bookTypes = symbol.getSource();
            time = symbol.getUpdateTime();
            marketHours = symbol.getNote();
        }
        double tick = PriceCodec.getUnit(priceSymbol);
        Money contractValue = null;
        if (contract != null) {
            contractValue = contract.getCurrency();
        } else {
            contractValue = new Money(CurrencyCode.USD, 1.0);
        }
        return new Instrument(key, title, title, priceSymbol, tick, QuoteMode.REALTIME, QuoteMode.REALTIME, 0, isOpen, isCloseOnly, bookTypes, digit, tz, contractValue, time, marketHours);
    }
}
