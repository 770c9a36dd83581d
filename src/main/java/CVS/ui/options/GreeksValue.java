package CVS.ui.options;

import java.util.Objects;

/** object to a greeksvalue. this object must be used to get
 * information about the value, and its text.

 * <p>values are sent to the listeners: ValueChangeListener
 */
public class GreeksValue {
    
    /** numeric value, parsed from the text */
    private double value;

    /** lastly set text */
    private String text;
    
    /** identifying key
     */
    private String key;
    
    /** construct value object, with the passed initial text */
    GreeksValue(GreeksRegistry owner, String text, String key){
        // The owner is only checked for null; it is not stored.
        Objects.requireNonNull(owner);
        
        this.key = key;
        setText(text);
    }
    
    public double getValue(){ return value; }
    public String getText(){ return this.text; }
    
    /** sets the text and parses the numeric value from it. a
     * leading '~' is ignored; unparsable text results in NaN
     * and an empty text.
     */
    final void setText(String text){
        this.text = text;
        // Empty text yields NaN.
        if((text.length() != 0) && (!text.equals("")))
            try{
                // The leading '~' is stripped only for parsing, so "~0.45" gives value 0.45 while
                // the text stays "~0.45".
                if(text.charAt(0) == '~')
                    text = text.substring(1);
                value = Double.parseDouble(text);
            }catch(NumberFormatException exception){
                value = Double.NaN; this.text = "";
            }
        else
            value = Double.NaN;
    }
    
    /** returns the identifying key.
     */
    public String getKey(){ return this.key; }
    
    public String toString(){ return text; }
    
}
