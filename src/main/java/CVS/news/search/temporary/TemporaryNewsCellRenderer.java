/*
 * Search-result cell renderer whose image drawing is left empty, so cells draw no images.
 */
package CVS.news.search.temporary;

import CVS.news2.BaseTableCellRenderer;

import java.awt.Graphics2D;
import java.awt.Image;

class TemporaryNewsCellRenderer
  extends BaseTableCellRenderer
{
  @Override
  protected void drawImage(Image image, Graphics2D g2d, int x, int y) {}
}
