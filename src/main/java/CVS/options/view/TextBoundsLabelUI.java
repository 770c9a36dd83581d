/*
 * A label UI that remembers the text rectangle produced by the basic layout, so callers can learn
 * where the text was placed.
 */
package CVS.options.view;

import java.awt.FontMetrics;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.plaf.basic.BasicLabelUI;

public class TextBoundsLabelUI extends BasicLabelUI {
    private Rectangle textBounds;

    protected String layoutCL(JLabel label, FontMetrics fontMetrics, String text, Icon icon, Rectangle viewR, Rectangle iconR, Rectangle textR) {
        String s = super.layoutCL(label, fontMetrics, text, icon, viewR, iconR, textR);
        // Keeps the Rectangle object that was passed in, not a copy, so it shows whatever is later
        // written into that object.
        this.textBounds = textR;
        return s;
    }

    /**
     * Null until the first layout pass.
     */
    public Rectangle getTextBounds() {
        return this.textBounds;
    }
}
