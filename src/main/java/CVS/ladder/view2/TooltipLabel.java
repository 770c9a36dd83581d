package CVS.ladder.view2;

import java.awt.Font;

/**
 * The laid out box of a scroll tooltip: its bounds, where its text starts, the text and its font.
 * Built once per tooltip and reused while it is painted.
 */
class TooltipLabel {
    final ScrollTooltip owner;
    private final int x;
    private final int y;
    private final int width;
    private final int height;
    private final int textX;
    private final int textY;
    private final String text;
    private final Font font;

    TooltipLabel(ScrollTooltip owner, int x, int y, int width, int height, int textX, int textY,
            String text, Font font) {
        this.owner = owner;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textX = textX;
        this.textY = textY;
        this.text = text;
        this.font = font;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextX() {
        return textX;
    }

    public int getTextY() {
        return textY;
    }

    public String getText() {
        return text;
    }

    public Font getFont() {
        return font;
    }
}
