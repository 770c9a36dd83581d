/*
 * Maps display labels to integer style flags in which bold, italic and underline occupy separate
 * bits, so combined styles are sums; fromValue turns a stored integer back into its constant.
 */
package CVS.ComponentsV2;

import java.awt.Font;

/**
 * This enumeration contains some of known styles of fonts.
 */
public enum FontStyle{

    STYLE_PLAIN	("Plain"                , Font.PLAIN),
    STYLE_BOLD	("Bold"                 , Font.BOLD),
    STYLE_ITALIC	("Italic"               , Font.ITALIC),
    STYLE_BOLD_ITALIC   ("Bold + Italic"        , STYLE_BOLD.getValue() + STYLE_ITALIC.getValue()),
    /**
     * Underline takes the next free bit, 3 + 1 = 4, so every combination stays distinct: Bold +
     * Underline is 5 and all three together are 7.
     */
    STYLE_UNDERLINE     ("Underline"            , STYLE_BOLD_ITALIC.getValue() + 1),
    STYLE_BOLD_UNDERLINE("Bold + Underline"     , STYLE_BOLD.getValue() + STYLE_UNDERLINE.getValue()),


    STYLE_ITALIC_UNDERLINE("Italic + Underline", STYLE_ITALIC.getValue() + STYLE_UNDERLINE.getValue()),
    STYLE_BOLD_ITALIC_UNDERLINE("Bold + Italic + Underline", STYLE_BOLD.getValue() + STYLE_ITALIC.getValue() + STYLE_UNDERLINE.getValue());

    private String label;
    private int    value;

    public static FontStyle fromValue(int value){
        for(FontStyle style : values()){
            if(style.getValue() == value){
                return style;
            }
        }
        // Values matching no constant, such as 8 or -1, fall back to Plain rather than null.
        return STYLE_PLAIN;
    }

    FontStyle(String label, int value)
    {
        this.label = label;
        this.value = value;
    }


    @Override
    public String toString(){
        return this.label;
    }

    /** Returns the value of this <code>FontStyle</code>.
     * @return the font style value
     * */
    public int getValue(){
        return this.value;
    }

}
