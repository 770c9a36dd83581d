/*
 * Holds one bid/ask quote for a set of legs and renders it as a comma-separated key=value line.
 * The package-level setters fill the four fields, which otherwise stay zero.
 */
package CVS.A.p.report;

class BidAskRecord extends LegMessage {
    private float askPrice = 0.0f;
    private int   askSize = 0;
    private float bidPrice = 0.0f;
    private int   bidSize = 0;


    protected BidAskRecord() {
        super();
        this.subtype = '8';
    }


    protected void setAskPrice(float f) {
        this.askPrice = f;
    }

    protected void setAskSize(int i) {

        this.askSize = i;
    }

    protected void setBidPrice(float f) {

        this.bidPrice = f;
    }

    protected void setBidSize(int i) {

        this.bidSize = i;
    }

    public String toString() {
        String[] legs = getLegs();
        // The header is fixed to S8, matching the subtype set in the constructor. It is followed
        // by one LEGn entry per leg, in getLegs order.
        StringBuffer b = new StringBuffer("REC=S8");
        for (int i=0; i<legs.length; i++) {
            b.append(",LEG"+i+"="+legs[i]);
        }
        b.append(",ASK="+this.askPrice+",ASKSIZE="+this.askSize+",BID="+this.bidPrice+",BIDSIZE="+this.bidSize);
        return b.toString();
    }
}
