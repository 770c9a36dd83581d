/*
 * Summary record for a set of legs that combines last trade, volume and top bid/ask. The setters
 * fill the fields, which stay zero otherwise, and toString writes them as a REC=SA key=value line.
 */
package CVS.A.p.report;

class SummaryRecord extends LegMessage {
    private float askPrice = 0.0f;
    private int   askSize = 0;
    private float bidPrice = 0.0f;
    private int   bidSize = 0;
    private float tradePrice = 0.0f;
    private int   tradeSize = 0;
    private int   volume = 0;

    protected SummaryRecord() {
        super();
        this.subtype = 'A';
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

    protected void setTradePrice(float f) {
        this.tradePrice = f;
    }

    protected void setTradeSize(int i) {
        this.tradeSize = i;
    }

    protected void setVolume(int i) {
        this.volume = i;
    }

    public String toString() {
        String[] legs = getLegs();
        StringBuffer b = new StringBuffer("REC=SA");
        for (int i=0; i<legs.length; i++) {
            b.append(",LEG"+i+"="+legs[i]);
        }
        // Trade fields come first, then volume, then ask and bid with their sizes. For example, a
        // trade at 2.5 for 10 with nothing else set prints
        // TRADE=2.5,SIZE=10,VOL=0,ASK=0.0,ASKSIZE=0,BID=0.0,BIDSIZE=0.
        b.append(",TRADE="+this.tradePrice+",SIZE="+this.tradeSize+",VOL="+this.volume+",ASK="+this.askPrice+",ASKSIZE="+this.askSize+",BID="+this.bidPrice+",BIDSIZE="+this.bidSize);
        return b.toString();
    }
}
