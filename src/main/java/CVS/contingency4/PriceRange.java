/*
 * Tracks the last, highest and lowest price seen for one value stream: update widens the range,
 * reset collapses it onto the last price, and copyFrom copies all three values.
 */
package CVS.contingency4;

import CVS.util.StringBuilderPool;

/*
 * keep track of highest/lowest prices for an instrument
 */
final class PriceRange {
    public double high;
    public double low;
    public double last;
    
    public PriceRange(){
        // NaN marks an empty range, and the first update replaces it because every comparison with
        // NaN is false.
        last = high = low = Double.NaN;
    }
    
    public void update(double price){
        last = price;
        // For example, update(5), update(3), update(7) leaves low 3, high 7 and last 7, and reset
        // then sets all three to 7.
        high = high >= price ? high : price;
        low = low <= price ? low : price;
    }
    
    public void copyFrom(PriceRange another){
        last = another.last;
        high = another.high;
        low = another.low;
    }
    
    // set high and low to the current prices
    public void reset(){
        high = low = last;
    }
    
    @Override
    public String toString(){
        StringBuilder sb = StringBuilderPool.borrow();
        sb.append('(');
        sb.append(last);
        sb.append(' ');
        sb.append(low);
        sb.append('-');
        sb.append(high);
        sb.append(')');
        String retVal = sb.toString();
        StringBuilderPool.recycle(sb);
        return retVal;
    }
    
}
