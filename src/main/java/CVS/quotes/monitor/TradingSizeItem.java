package CVS.quotes.monitor;

/**
 * Item in trading size setting (either parenthesis or cell separation).
 * 
 *
 */
class TradingSizeItem {
    
    /**
     * The type decides the stored rendering; the label is only what the combo shows.
     */
    private final TokenKind type;
    private final String label;
    
    public TradingSizeItem(TokenKind type, String label) {
        this.type = type;
        this.label = label;
    }
    
    public TokenKind getType(){
    	return type;
    }
    
    public String getLabel() {
        return label;
    }
}
