/*
 * A numeric cell whose formatted text gets a label for its quote type, so "12.5" with BID becomes
 * "12.5 BST BID". Changing the type invalidates the cached text, so the label is reformatted.
 */
package CVS.quotes;

import java.util.Objects;

public class TypedQuote extends NumericCell {
    private QuoteType type;
    
    protected TypedQuote(QuoteModel quote) { 
        super(quote);
        Objects.requireNonNull(quote);
        }

    public QuoteType getType() { return type; }

    public void setType(QuoteType type) {
        if ( this.type == type ) return;
        this.type = type;
        invalidateText();
        }

    @Override
    protected String formatValue() {
        String result = super.formatValue();
        // Empty text or no type means no label. A type with an empty code, as TRADE has, also gets
        // none.
        if ( (result.length() == 0) || (type == null) )
            return result;

        String code = type.getCode();
        if ( (code == null) || (code.length() == 0) )
            return result;

        if (code.equals(QuoteType.OPEN.getCode()))
            code = "IND OPN";
        else if (code.equals(QuoteType.ASK.getCode()))
            code = "BST ASK";
        else if (code.equals(QuoteType.BID.getCode()))
            code = "BST BID";
        else if (code.equals(QuoteType.TRADE.getCode()))
            code = "BST TRD";
        else if (code.equals(QuoteType.SETTLEMENT.getCode()))
            code = "BST STL";

        return result + " " + code;
        }
    }
