package CVS.q.k.summary;

import CVS.ComponentsV2.tabs.TabBorderPainter;
import CVS.look.settings.LookSettings;

import java.awt.Color;
import java.awt.Graphics;

/**
 * Paints tabs with no left, bottom or right edge and no highlight stroke. The selected tab is
 * filled with a solid colour, dark blue unless changed. Callers can set the text colours for the
 * selected and the other tabs. A null colour falls back to the superclass choice.
 */
class HighlightRenderer extends TabBorderPainter {

    private Color highlightColor;
    private Color textColor;
    private Color altTextColor;

    public HighlightRenderer() {
        highlightColor = LookSettings.DARK_BLUE;
    }

    @Override
    protected void paintTabLeftEdge(Graphics g, int tabIndex, int tabCount, int x, int y, int width, int height) {
    }

    @Override
    protected void paintTabBottomEdge(Graphics g, int tabIndex, int tabCount, int x, int y, int width, int height) {
    }

    @Override
    protected void paintTabRightEdge(Graphics g, int tabIndex, int tabCount, int x, int y, int width, int height) {
    }

    @Override
    protected void paintTabHighlight(Graphics g, int tabIndex, int tabCount, int sx, int y, int width, int height) {
    }

    @Override
    protected void paintTabBackground(Graphics g, int tabIndex, int tabCount, int x, int y, int width, int height, boolean isSelected) {
        if (isSelected) {
            // yd is zero, so the offsets reduce to a 2 px inset from the top-left. A tab at (10,
            // 0) sized 80x24 fills (12, 2) sized 78x22, reaching the tab's right and bottom edges.
            final int yd = 0;
            g.setColor(highlightColor);
            g.fillRect(x + 2, y + 2 - yd, width - 2, height - 2 + yd);
        } else {
            // Unselected tabs keep the superclass background.
            super.paintTabBackground(g, tabIndex, tabCount, x, y, width, height, isSelected);
        }
    }

    public void setHighlightColor(Color color) {
        highlightColor = color;
    }

    /** Text color of the selected tab, drawn on the highlight. */
    public void setTextColor(Color color) {
        textColor = color;
    }

    /** Text color of the other tabs. */
    public void setAltTextColor(Color color) {
        altTextColor = color;
    }

    @Override
    protected Color getActiveTextColor() {
        // The colour is null until setTextColor is called, and in that case the superclass colour
        // is used.
        return textColor != null ? textColor : super.getActiveTextColor();
    }

    @Override
    protected Color getOverrideColor() {
        // The colour is null until setAltTextColor is called, and in that case the superclass
        // override colour is used.
        return altTextColor != null ? altTextColor : super.getOverrideColor();
    }
}
