/*
 * Layered pane holding the ticket panel and its overlay. A layered pane has no layout manager by
 * default, so each paint checks the overlay's size and, on a mismatch, resizes both children to
 * the pane's size, then lays out and repaints again.
 */
package CVS.orderentry5;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.JLayeredPane;

class TicketEntryLayeredPane extends JLayeredPane
{
  final TicketEntryContentPane ticketPane;

  TicketEntryLayeredPane(TicketEntryContentPane contentPane)
  {
    Objects.requireNonNull(contentPane); this.ticketPane = contentPane;
  }

  @Override
  public void paint(Graphics graphics)
  {
    super.paint(graphics);
    if (!ticketPane.overlayPane.getSize().equals(getSize()))
    {
      Dimension size = getSize();
      ticketPane.overlayPane.setSize(size.width, size.height);
      ticketPane.ticketPanel.setSize(size.width, size.height);
      revalidate();
      updateUI();
      repaint();
    }
  }
}
