/*
 * Keeps one Instrument per mnemonic in a static Hashtable shared by all callers. On the first
 * request for a key it creates the Instrument from the bound contract's time zone, security
 * settings and currency, falling back to defaults when there is no contract.
 */
package CVS.contract;

import java.util.Hashtable;

/**
 * Cache of instruments keyed by mnemonic
 */
public class InstrumentCache2 {

    private static Hashtable cache = new Hashtable();

    /**
     * On a miss it creates and stores the instrument. Later calls with the same key get that same
     * object, whatever dispString or bind they pass.
     */
    public static Instrument getOrCreate(String key, String dispString, Contract bind) {
        Instrument instrument = (Instrument) cache.get(key);
        if (instrument == null) {
            instrument = createInstrument(key, dispString, bind);
            cache.put(key, instrument);
        }

        return instrument;
    }

    /**
     * create an instrument with given mnemonic and underlying contract
     * that is bound to
     */
    private static Instrument createInstrument(String mnemonic, String dispString, Contract bind) {

        // constructing parameters
        String tz = null;
        byte scale = 0;
        char c = ' ';
        boolean active = false;
        boolean bbo = true;
        BookTypeSet source = BookTypeSet.DEFAULT_TYPES;
        long creationTime = 0;
        String marketSchedule = null;
        // Without a contract the defaults stay: no time zone, scale 0, rate code ' ', inactive,
        // the bbo flag true, default book types, creation time 0 and no note.
        if (bind != null) {
            tz = bind.getTimeZoneId();
            Security info = bind.getInstrument();
            scale = info.getPrecision();
            c = info.getRateCode();
            active = info.isActive();
            bbo = info.isHalted();
            source = info.getSource();
            creationTime = info.getUpdateTime();
            marketSchedule = info.getNote();
        }
        // The tick size is derived from the rate code, so when there is no contract it comes from
        // ' '.
        double tickSize = PriceCodec.getUnit(c);


        // Without a contract the currency is USD with value 1.0.
        Money curr =
                bind != null ? bind.getCurrency() :
                        new Money(CurrencyCode.USD, 1.0);


        // dispString is passed for two consecutive parameters, and both quote modes are REALTIME.
        return new Instrument(mnemonic, dispString, dispString,
                c, tickSize, QuoteMode.REALTIME, QuoteMode.REALTIME,
                0L, active, bbo, source,
                scale, tz, curr, creationTime,
                marketSchedule);
    }
}
