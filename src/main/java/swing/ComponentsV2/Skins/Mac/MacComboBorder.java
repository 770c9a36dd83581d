package swing.ComponentsV2.Skins.Mac;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;

import javax.swing.border.Border;

/**
 * Rounded outline of the Mac combo box. Its area is also the clip of the value and background
 * painting; a focused combo gets a blue outline instead of the gray one.
 */
class MacComboBorder implements Border {

    private static final int ARC = 6;
    private static final Color LINE_COLOR = new Color(170, 170, 170);

    private final CustomMacComboBoxUI comboUI;
    private boolean focused;

    MacComboBorder(CustomMacComboBoxUI comboUI) {
        this.comboUI = comboUI;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /**
     * The rounded rectangle of the given size, at the origin.
     */
    public Shape getBorderArea(int width, int height) {
        return new RoundRectangle2D.Float(0, 0, width, height, ARC, ARC);
    }

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        final Graphics2D g2 = (Graphics2D) g.create();
        try {
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            final boolean enabled = comboUI == null || comboUI.getComboBox() == null || comboUI.getComboBox().isEnabled();
            g2.setColor(focused && enabled ? CustomMacComboBoxUI.HOVER_BACKGROUND : LINE_COLOR);
            g2.setStroke(new BasicStroke(1f));
            g2.draw(new RoundRectangle2D.Float(x, y, width - 1, height - 1, ARC, ARC));
        } finally {
            g2.dispose();
        }
    }

    @Override
    public Insets getBorderInsets(Component c) {
        return new Insets(1, 1, 1, 1);
    }

    @Override
    public boolean isBorderOpaque() {
        return false;
    }
}
