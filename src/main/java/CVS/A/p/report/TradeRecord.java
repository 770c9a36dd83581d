/*
 * Single-trade record for a set of legs with subtype '7'. It prints price and size after the leg
 * list as a REC=S7 line.
 */
package CVS.A.p.report;

class TradeRecord extends LegMessage {

    private float tradePrice = 0.0f;
    private int   tradeSize = 0;

    protected TradeRecord() {
        super();
        this.subtype = '7';
    }

    protected void setTradePrice(float f) {
        this.tradePrice = f;
    }

    protected void setTradeSize(int i) {
        this.tradeSize = i;
    }

    public String toString() {

        String[] legs = getLegs();
        StringBuffer b = new StringBuffer("REC=S7");
        for (int i=0; i<legs.length; i++) {
            b.append(",LEG"+i+"="+legs[i]);
        }
        // Floats print through Float.toString, so a price of 3 appears as 3.0 and an unset trade
        // as TRADE=0.0,SIZE=0.
        b.append(",TRADE="+this.tradePrice+",SIZE="+this.tradeSize);

        return b.toString();
    }
}
