/*
 * Mutable holder for a text style: foreground and background colors, a font, and a font size kept
 * apart from the font. The constructor sets nothing, so the colors and font start as null and the
 * size starts at 0.
 */
package CVS.ui.options;

import java.awt.Color;
import java.awt.Font;

class TextStyle {

    private Color foreground;
    private Color background;
    private Font font;
    private int fontSize;

    public TextStyle() {
    }

    public Color getBackground() {
        return background;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public Font getFont() {
        return font;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public int getFontSize() {
        return fontSize;
    }

}
