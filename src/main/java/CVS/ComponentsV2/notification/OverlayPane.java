package CVS.ComponentsV2.notification;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

/**
 * A <code>JLayeredPane</code> that keeps the content component at its own size
 * and the message body at the bounds given by the content. Used by {@link NotificationPanel}.
 *
 */
class OverlayPane extends JLayeredPane {

    ////////////////////// Object (de-)construction  ///////////////////////////////////////////////
    public OverlayPane(NotificationPanel aOwner) {
        super();
        Objects.requireNonNull(aOwner);
        owner = aOwner;
    }

    /////////////////////////// Display layout ////////////////////////////////////////////////////

    @Override
    public void paint(Graphics g) {
        // Paints first, then brings sizes in line with the content. Any change triggers another
        // layout and repaint.
        super.paint(g);
        if (owner.content == null) return;

        JComponent content = owner.content.getContent();

        // Both rectangles are reused on every paint, so no new Rectangle is created per frame.
        lastBounds    = owner.content.getBounds2(lastBounds);
        contentBounds = owner.messageBody.getBounds(contentBounds);
        // When the sizes already match, nothing is re-laid out, which stops this paint from
        // scheduling itself again.
        if (!content.getSize().equals(getSize()) || !contentBounds.equals(lastBounds)) {
            content.setSize(getSize());

            owner.messageBody.setBounds(lastBounds);
            owner.overlay.revalidate();
            owner.overlay.updateUI();
            owner.overlay.repaint();
        }
    }

    ////////////////////  Instance fields //////////////////////////////////////////////////////
    final NotificationPanel owner;
    private Rectangle lastBounds    = new Rectangle();
    private Rectangle contentBounds = new Rectangle();
}
