/*
 * Carries a full quote snapshot for a set of legs. fromSnapshot copies the identifying fields and
 * every numbered slot of a SurfaceReport into named price, size and count fields, and toString
 * prints them as a key=value line. Only prices reach the text; sizes and counts stay on the
 * object.
 */
package CVS.A.p.report;

class FullQuoteRecord extends LegMessage {

    /**
     * Prices default to zero and most sizes to one until fromSnapshot overwrites them. The trade,
     * volume and market counts default to zero.
     */
    private float askPrice = 0.0f;
    private int   askSize = 1;
    private float bidPrice = 0.0f;
    private int   bidSize = 1;
    private float closePrice = 0.0f;
    private int   closeSize = 1;
    private float previousClose = 0.0f;
    private int   previousCloseSize = 1;
    private int   tradeCount = 0;
    private int   highCount = 1;
    private float highPrice = 0.0f;
    private int   highSize = 1;
    private float lastPrice = 0.0f;
    private int   lastSize = 1;
    private float lowPrice = 0.0f;
    private int   lowSize = 1;
    private float openPrice = 0.0f;
    private int   openSize = 1;
    private float vwapPrice = 0.0f;
    private int   vwapSize = 1;
    private int   volumeCount = 0;
    private int   volumeSize = 1;
    private float bestPrice = 0.0f;
    private int   bestSize = 1;
    private int   marketCount = 0;
    private int   marketSize = 1;
    private float settlePrice = 0.0f;
    private int   settleSize = 1;

    public String toString() {
        String[] legs = getLegs();
        // Unlike the other record types, the header takes the letter from the inherited subtype
        // field, so it prints whatever subtype the object carries.
        StringBuffer b = new StringBuffer("REC=S"+this.subtype);
        for (int i=0; i<legs.length; i++) {
            b.append(",LEG"+i+"="+legs[i]);
        }
        // Output order is ASK, BID, OPEN, HIGH, LOW, LAST, CLOSE, SETTLE. Previous close, VWAP and
        // best price are held but not written.
        b.append(",ASK="+this.askPrice+",BID="+this.bidPrice+",OPEN="+this.openPrice+",HIGH="+this.highPrice+",LOW="+this.lowPrice+",LAST="+this.lastPrice+",CLOSE="+this.closePrice+",SETTLE="+this.settlePrice);
        return b.toString();
    }

    /**
     * Builds a new record rather than updating one. The snapshot is dereferenced at once, so it
     * must not be null.
     */
    protected static FullQuoteRecord fromSnapshot(SurfaceReport quotesnap) {
        FullQuoteRecord r = new FullQuoteRecord();

        r.qualifier = quotesnap.qualifier;
        r.kind = quotesnap.kind;
        r.hour = quotesnap.hour;

        // Slots 0 to 10 supply price/size pairs through their Value and Flag getters; for example,
        // slot 4 becomes the bid and slot 5 the ask.
        r.askPrice           = quotesnap.getSlot5Value();
        r.askSize            = quotesnap.getSlot5Flag();
        r.bidPrice           = quotesnap.getSlot4Value();
        r.bidSize            = quotesnap.getSlot4Flag();
        r.closePrice         = quotesnap.getSlot8Value();
        r.closeSize          = quotesnap.getSlot8Flag();
        r.previousClose      = quotesnap.getSlot9Value();
        r.previousCloseSize  = quotesnap.getSlot9Flag();
        // Slots 11 to 13 are read as integers for the market, volume and trade counts. Their flags
        // go to the matching size fields, with slot 13's flag stored in highCount.
        r.tradeCount         = quotesnap.getSlot13Int();
        r.highCount          = quotesnap.getSlot13Flag();
        r.highPrice          = quotesnap.getSlot1Value();
        r.highSize           = quotesnap.getSlot1Flag();
        r.lastPrice          = quotesnap.getSlot3Value();
        r.lastSize           = quotesnap.getSlot3Flag();
        r.lowPrice           = quotesnap.getSlot2Value();
        r.lowSize            = quotesnap.getSlot2Flag();
        r.openPrice          = quotesnap.getSlot0Value();
        r.openSize           = quotesnap.getSlot0Flag();
        r.vwapPrice          = quotesnap.getSlot6Value();
        r.vwapSize           = quotesnap.getSlot6Flag();
        r.volumeCount        = quotesnap.getSlot12Int();
        r.volumeSize         = quotesnap.getSlot12Flag();
        r.bestPrice          = quotesnap.getSlot7Value();
        r.bestSize           = quotesnap.getSlot7Flag();
        r.marketCount        = quotesnap.getSlot11Int();
        r.marketSize         = quotesnap.getSlot11Flag();
        r.settlePrice        = quotesnap.getSlot10Value();
        r.settleSize         = quotesnap.getSlot10Flag();

        return r;
    }
}
