package CVS.priceselector;

import java.awt.Color;
import java.awt.Font;

/**
 * Font, colours and price alignment of one selector window, built from a SelectorStyle.
 */
class SelectorConfig {
    private Font font;
    private Color foreground;
    private Color background;
    private LadderAlignment alignment;

    SelectorConfig(Font font, Color foreground, Color background) {
        this(font, foreground, background, null);
    }

    SelectorConfig(Font font, Color foreground, Color background, LadderAlignment alignment) {
        this.font = font;
        this.foreground = foreground;
        this.background = background;
        this.alignment = alignment;
    }

    Font getFont() {
        return this.font;
    }

    /**
     * The foreground colour, used for the price text and the scroll arrows.
     */
    Color getColor() {
        return this.foreground;
    }

    Color getBackground() {
        return this.background;
    }

    /**
     * Null when the prices are centred.
     */
    LadderAlignment getAlignment() {
        return this.alignment;
    }
}
