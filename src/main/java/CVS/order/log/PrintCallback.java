/*
 * Adapts the panel's view to the printer's page callbacks. The same selectedOnly flag goes to
 * counting and painting, so both cover the same rows. The view is read at each call, so the panel
 * must not be destroyed yet.
 */
package CVS.order.log;

import CVS.print.PageRenderer;

import java.awt.Graphics;
import java.util.Objects;

class PrintCallback implements PageRenderer
{
  final ActivityLogPanel panel;
  private boolean selectedOnly;

  public PrintCallback(ActivityLogPanel panel, boolean selectedOnly)
  {
    super();
    Objects.requireNonNull(panel);
    this.panel = panel;

    this.selectedOnly = selectedOnly;
  }

  @Override
  public int countPages(Graphics g, int pageWidth, int pageHeight)
  {
    return panel.view.countPages(g, pageWidth, pageHeight, selectedOnly);
  }

  @Override
  public void paintPage(Graphics g, int n, int pageWidth, int pageHeight)
  {
    panel.view.paintPage(g, n, pageWidth, pageHeight, selectedOnly);
  }
}
