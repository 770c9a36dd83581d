/*
 * Holds one strike row's raw strike, its parsed numeric value and its display label; the label is
 * also its hash, while equality stays Object identity.
 */
package CVS.contractview;

import CVS.contract.PriceCodec;
import CVS.util.StringBuilderPool;

class StrikeKey
{

    // strike price
    private long strike;

    // value of strike
    private double strikeValue;

    // strike label
    private String label;

    public StrikeKey(OptionChainPanel owner, char code, long strike){
        this.strike = strike;

        // build strike label
        StringBuilder builder = StringBuilderPool.borrow();
        try {
            // The label text is the absolute strike padded with leading zeros to 7 digits, cut to
            // its first 7 digits, prefixed by the code and a space, and suffixed with the sign, so
            // code c and strike 1250 give "c 0001250+".
            builder.append(Math.abs(strike));
            while (builder.length() < 7)
                builder.insert(0, '0');
            if (builder.length() > 7)
                builder.delete(7, builder.length());
            builder.insert(0, ' ');
            builder.insert(0, code);
            if (strike < 0) builder.append('-');
            else builder.append('+');

            strikeValue = PriceCodec.parsePrice(builder.toString());
            label = PriceCodec.formatValue(code, strikeValue);
        }
        catch (Throwable ex){
            // On any parse or format failure the label is the plain strike number and strikeValue
            // stays 0.
            label = String.valueOf(strike);
        }
        StringBuilderPool.recycle(builder);
    }    

    @Override
    public String toString(){
        return label;
    }

    @Override
    public int hashCode(){
        return label.hashCode();
    }

    public long getStrike(){
        return strike;
    }

    public double getStrikeValue(){
        return strikeValue;
    }
    
}
