/*
 * A panel that draws a light gray horizontal line across its width after normal painting. It keeps
 * its renderer owner, which is checked for null but not used in painting.
 */
package CVS.autocomplete;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JPanel;

class SeparatorPanel extends JPanel {

  final SuggestionCellRenderer owner;

  SeparatorPanel(SuggestionCellRenderer owner) {
    this.owner = Objects.<SuggestionCellRenderer>requireNonNull(owner);
  }

  // Draws a light gray line one pixel below the top edge.
  @Override
  public void paint(Graphics graphics) {
    super.paint(graphics);

    int x1 = 0;
    int x2 = getWidth() - 1;
    int y = 1;

    graphics.setColor(Color.LIGHT_GRAY);
    graphics.drawLine(x1, y, x2, y);
  }
}
