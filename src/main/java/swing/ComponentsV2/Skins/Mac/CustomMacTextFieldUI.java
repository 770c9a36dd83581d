/*
 * Text field UI that turns off the component's opacity and border and paints its own 1-pixel light
 * gray outline, then draws the normal text content shifted one pixel to the right under a clip.
 * update calls paintSafely directly.
 */
package swing.ComponentsV2.Skins.Mac;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTextFieldUI;

public class CustomMacTextFieldUI extends BasicTextFieldUI {
    /**
     * Creates a UI for the given component.
     */
    public static ComponentUI createUI(JComponent comp) {
        return new CustomMacTextFieldUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        // Runs after super.installDefaults so that the Basic defaults for opacity and border are
        // overridden.
        final JTextField tf = (JTextField) getComponent();
        tf.setOpaque(false);
        tf.setBorder(null);
    }

    @Override
    protected void paintSafely(final Graphics g) {
        final JTextField tf = (JTextField) getComponent();

        final int w  = tf.getWidth();
        final int h = tf.getHeight();

        // Hints, translation and clip are set on a copy, which is disposed in finally, so the
        // caller's Graphics is never changed.
        final Graphics2D g2 = (Graphics2D)g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setColor(new java.awt.Color(224, 224, 224));
            g2.setStroke(new BasicStroke(1.0f));
            // With width and height reduced by one, a 100x20 field gets an outline from (0,0) to
            // (99,19), which stays inside its bounds.
            g2.drawRect(0, 0, w - 1, h - 1);
            g2.translate(1, 0); // offset
            // In the shifted coordinates this clip spans the original columns 1 through w-1, so on
            // a 100-pixel field the content is drawn in columns 1 to 99.
            g2.clipRect(0, 0, w - 1, h);
            super.paintSafely(g2);
        } finally {
            g2.dispose();
        }
    }

    @Override
    public void update(final Graphics g, final JComponent c) {
        // Always do the full thing because it's never opaque
        paintSafely(g);
    }
}
