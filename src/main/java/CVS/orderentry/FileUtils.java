/*
 * Paints the owner's paperAccount component in this panel's place. Each paint moves that component
 * to this panel's bounds and paints it, and does nothing while paperAccount is null.
 */
package CVS.orderentry;

import CVS.ComponentsV2.ComponentPanel;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

class FileUtils extends ComponentPanel
{
    final CancelReplaceSimilarOrdersPreview owner;
    FileUtils(CancelReplaceSimilarOrdersPreview owner)
    {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;
    }
    @Override
    public void paintComponent(Graphics g)
    {
        if (this.owner.paperAccount == null)
        {
            return;
        }

        Rectangle rect = getBounds();
        this.owner.paperAccount.setBounds(rect.x, rect.y, rect.width, rect.height);
        this.owner.paperAccount.paint(g);
    }
}
