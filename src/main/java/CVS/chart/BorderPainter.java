/*
 * Draws a rectangular outline whose top and bottom edges stop one pixel short of each corner,
 * either as two side lines or filled row by row, in the stored color or in the chart foreground
 * color during selection mode.
 */
package CVS.chart;

import app.chart.popup.ChartColors;

import java.awt.Color;
import java.awt.Graphics;

class BorderPainter {
	private Color color;
	private boolean filled;
	
	public BorderPainter(Color color, boolean filled) {
		this.color = color;
		this.filled = filled;
	}
	
	public void paint(Graphics g, InteractionMode mode, int x, int y, int w, int h) {
		if (mode == InteractionMode.SELECTION) {
			g.setColor(ChartColors.FOREGROUND);
		} else {
			g.setColor(color);
		}
		
		// top border
		g.drawLine(x + 1, y, x + w - 1, y);
		
		// right and left border
		if (filled) { // fill with color
			// Each inner row spans x through x + w, so the filled shape is w + 1 pixels wide,
			// while the top and bottom rows run only from x + 1 to x + w - 1.
			for (int i = y + 1; i < y + h; i++) {
				g.drawLine(x, i, x + w, i);
			}
			
		} else { // draw empty border
			g.drawLine(x, y + 1, x, y + h - 1);
			g.drawLine(x + w, y + 1, x + w, y + h - 1);
		}
		
		// bottom border
		g.drawLine(x + 1, y + h, x + w - 1, y + h);
	}


}
