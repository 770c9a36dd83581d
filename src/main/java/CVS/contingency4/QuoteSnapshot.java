/*
 * Holds bid, ask and last-trade price ranges for one quote model. load feeds each range from the
 * model and remembers it as the source, while copyFrom and reset act on all three ranges together.
 */
package CVS.contingency4;

import CVS.quotes.QuoteModel;
import CVS.util.StringBuilderPool;

final class QuoteSnapshot {
    public PriceRange bid;
    public PriceRange ask;
    public PriceRange last;
    public QuoteModel source;
    
    public QuoteSnapshot(){
        bid = new PriceRange();
        ask = new PriceRange();
        last = new PriceRange();
    }
    
    public void load(QuoteModel quoteModel){
        source = quoteModel;
        bid.update(quoteModel.getValueFor("bd"));
        ask.update(quoteModel.getValueFor("ak"));
        double lastValue;
        // The last price falls back to the "st" field and then to the "ps" field while the value
        // read is NaN, so the range only receives NaN when all three fields are NaN.
        lastValue = quoteModel.getValueFor("ls");
        if (Double.isNaN(lastValue))
            lastValue = quoteModel.getValueFor("st");
        if (Double.isNaN(lastValue))
            lastValue = quoteModel.getValueFor("ps");
        last.update(lastValue);
    }
    
    public void copyFrom(QuoteSnapshot another){
        bid.copyFrom(another.bid);
        ask.copyFrom(another.ask);
        last.copyFrom(another.last);
        source = another.source;
    }
    
    // set high and low to the current prices
    public void reset(){
        bid.reset();
        ask.reset();
        last.reset();
    }
    
    @Override
    public String toString(){
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append("[MKT");        
        sb.append(last);
        sb.append(", BID");
        sb.append(bid);
        sb.append(", ASK");
        sb.append(ask);
        sb.append("]");
        String retVal = sb.toString();
        StringBuilderPool.recycle(sb);
        return retVal;
    }
}
