/*
 * Transparent top layer that draws the owning pane's watermark overlay across its own bounds. It
 * draws nothing when no overlay is set, which beforeLayout arranges when paper trading is off.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class TicketEntryPaintPane extends ComponentPanel
{
  final TicketEntryContentPane ticketPane;

  TicketEntryPaintPane(TicketEntryContentPane contentPane)
  {
    Objects.requireNonNull(contentPane); this.ticketPane = contentPane;
  }

  @Override
  public void paintComponent(Graphics graphics)
  {
    if (ticketPane.overlayPainter == null)
      return;
    Rectangle bounds = getBounds();
    ticketPane.overlayPainter.setBounds(bounds.x, bounds.y, bounds.width, bounds.height);
    ticketPane.overlayPainter.paint(graphics);
  }
}
