/*
 * A white button that drops the default fill and focus ring and draws a rounded outline in its
 * foreground color. Because it reports itself opaque, the UI paints getBackground(), which turns
 * light gray while the model reports rollover.
 */
package CVS.options.view;

import CVS.ComponentsV2.ComponentButton;
import CVS.look.settings.LookSettings;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;

public final class RoundedButton extends ComponentButton {
    private Color hoverColor;

    public RoundedButton(String text) {
        super(text);
        setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
        setBackground(Color.WHITE);
        // Returned only by getBackground(), and only during rollover; no setter changes it.
        hoverColor = new Color(241,241,241);
        setForeground(LookSettings.DARK_BLUE);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D gg = (Graphics2D) g;
        gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gg.setColor(getForeground());
        // The outline follows the current size. The minus 1 keeps the
        // right and bottom strokes inside the bounds.
        gg.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 6, 6);
        // Switches antialiasing off so that the border and children, painted afterwards with this
        // Graphics, are drawn without it.
        gg.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    public Color getBackground()
    {
        // The model can still be null before the superclass has assigned it, so the stored
        // background is used then.
        if(model==null) {
            return super.getBackground();
        } else if(model.isRollover()) {
            return hoverColor;
        } else {
            return super.getBackground();
        }
    }

    public boolean isFocusPainted() {
        return false;
    }

    public boolean isContentAreaFilled() {
        return false;
    }

    /**
     * Opaque while the content area is not filled: Swing then fills the bounds with
     * getBackground(), which is how the hover gray appears.
     */
    public boolean isOpaque() {
        return true;
    }
}
