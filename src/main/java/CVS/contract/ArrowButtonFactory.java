/*
 * Supplies a Theme whose button carries the icon loaded for ">", whose row height is the font's
 * metric height plus six pixels, and whose apply step leaves the field untouched.
 */
package CVS.contract;

import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.buttons.IconButton;
import CVS.IconLoader;

import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.ImageIcon;

public class ArrowButtonFactory implements Theme {

    public ArrowButtonFactory() {
        super();
    }

    @Override
    public IconButton createFontStyle(Font paramFont) {
        IconButton button = new IconButton("button", this.createIcon(paramFont));
        return button;
    }

    @Override
    public ImageIcon createIcon(Font paramFont) {
        return IconLoader.loadIcon(">");
    }

    @Override
    public void apply(ContractField paramComponent) {
    }

    @Override
    public int getRowHeight(Font paramFont) {
        // Example: a font with metric height 14 gives rows of 20.
        FontMetrics fontMetrics = FallbackFont.getMetrics(paramFont);
        return fontMetrics.getHeight() + 6;
    }
}
