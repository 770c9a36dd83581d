package CVS.chart.rollover;

import java.awt.Color;
import java.awt.Font;

/**
 * Contains style data for the Rollover box.
 * 
 */
class RolloverBoxStyle {

    int padding;
    Font labelFont, valueFont;
    Color headerBackground, headerText, background, text;
    Alignment labelAlign, valueAlign;

    /**
     * Rejects a null owner but keeps no reference to it. The RolloverBox constructor fills the
     * fields.
     */
    RolloverBoxStyle(final RolloverBox rolloverBox) {
        super();
        if (null == rolloverBox) {
            throw new NullPointerException();
        }
    } // constructor

} // class RolloverBoxStyle
