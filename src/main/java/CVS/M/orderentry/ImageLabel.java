/*
 * Paints the owner's alarm glow image behind this label's icon, then lets the label paint itself
 * on top.
 */
package CVS.M.orderentry;

import java.awt.Graphics;
import java.awt.Image;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JLabel;

/**
 * A component that paints an image + label
 */
class ImageLabel extends JLabel {
    public ImageLabel(AlarmsStatusItem owner, Icon image) {
        super(image);
        Objects.requireNonNull(owner);
        this.owner = owner;

    }

    public void paintComponent(Graphics graphics) {
        Image image = owner.alarmIcon.getGlowImage();
        if (image != null) {
            final int w = 16 + 14, h = 16 + 14;
            int left = -3;
            // The glow is drawn at 30x30, shifted 3 px up and left of the vertically centred icon.
            // For example, a height of 24 and an icon 16 high give a top of (24-16)/2-3 = 1.
            int top = (getHeight() - getIcon().getIconHeight()) / 2 - 3;
            graphics.drawImage(image, left, top, w, h, null);
        }
        // Calling super last keeps the icon and text over the glow.
        super.paintComponent(graphics);

    }

    final AlarmsStatusItem owner;
}
