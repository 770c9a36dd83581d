/*
 * Draws a two-pixel-high horizontal etched line that separates sections of the spread legger
 * panel.
 */
package CVS.quantity.spread;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Color;
import java.awt.Graphics;

class SeparatorBar extends ComponentPanel {
    private Color lighterColor;
    private Color darkerColor;
    final SpreadLeggerPanel panel;

    public SeparatorBar(SpreadLeggerPanel spreadLeggerPanel) {
        this.panel = spreadLeggerPanel;
        this.setHeight2(2);
        // The two shades are taken once from the background at construction, so a later background
        // change does not recolour the line.
        Color color = this.getBackground();
        this.lighterColor = color.brighter();
        this.darkerColor = color.darker();
    }

    @Override
	public void paintComponent(Graphics graphics) {
        // A dark line on row 0 and a light line on row 1, shifted one pixel right, give the sunken
        // etched look.
        graphics.setColor(this.darkerColor);
        graphics.drawLine(0, 0, this.getWidth() - 1, 0);
        graphics.setColor(this.lighterColor);
        graphics.drawLine(1, 1, this.getWidth(), 1);
    }
}
