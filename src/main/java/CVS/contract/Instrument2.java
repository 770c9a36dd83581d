/*
 * A Contract built from a Security alone, whose asset class is always EQT and which always reports
 * itself special. Its underlying and legs come from casting the held instrument to SecurityRecord.
 * Its time is the offset of the exchange named by its time-zone id.
 */
package CVS.contract;

import CVS.derivatives2.ProductType;

public class Instrument2 extends Contract {

    protected Instrument2(Security security) {
        super(security, null, null);
    }

    public SecurityRecord getUnderlying() {
        return (SecurityRecord) this.getInstrument();
    }

    @Override
    public AssetClass getExchange() {
        return AssetClass.EQT;
    }

    @Override
    protected long computeTime() {
        long result = 0;
        String tz = this.getTimeZoneId();
        if (tz == null) {
            return 0;
        }
        // A missing time-zone id, or an id naming no exchange, gives offset 0.
        ExchangeDirectory localTimes = ExchangeDirectory.getInstance();
        Exchange3 tz2 = localTimes.getExchange(tz);
        result = tz2 == null ? 0 : tz2.getTimeOffset();
        return result;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }

    public ProductType getLegs() {
        return ((SecurityRecord) this.getInstrument()).getExchange();
    }
}
