/*
 * Draws an undecorated button, such as a combo's arrow button. JButton's own border, fill and
 * focus ring are off, and MacButtonPainter draws a blue rounded shape instead. A white "Hide" icon
 * is centred on top. Setting the font sizes both the button width and the icon from the font size.
 * Disabling the button switches the painter to its grey palette.
 */
package swing.ComponentsV2.Skins.Mac;

import CVS.IconLoader;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JButton;

class MacButton extends JButton {

    private final MacButtonPainter painter;
    private ImageIcon hideIcon;

    public MacButton() {

        painter = new MacButtonPainter(OUTLINE_COLOR, HIGHLIGHT_COLOR, FILL_COLOR);

        // Clicking does not take focus, and nothing of the standard button look is drawn, so only
        // the painter's shape and the icon appear.
        setRequestFocusEnabled(false);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
        setBorder(null);
    }

    @Override
    protected void paintComponent(final Graphics g) {

        super.paintComponent(g);

        // The shape is painted over whatever the button UI drew, and the icon is drawn last so it
        // sits on top.
        painter.paint(getSize(), ((Graphics2D)g) );

        if (hideIcon != null) {
            // Centres the icon. For example, a 20-pixel-wide button and an 8-pixel icon give x =
            // (20 - 8) / 2 = 6.
            int x = (getSize().width - hideIcon.getIconWidth()) / 2;
            int y = (getSize().height - hideIcon.getIconHeight()) / 2;
            g.drawImage(hideIcon.getImage(), x, y, null);
        }
    }

    @Override
    public void setFont(Font font) {
            super.setFont(font);

            int fontSize = font.getSize();

            // Only the width follows the font, through linearScale between 10 and 25. The
            // preferred height is given as 0.
            int d = (int) SwingUtils2.linearScale(10.0, 25.0, fontSize);
            setPreferredSize(new Dimension(d, 0));

            hideIcon = ImageTools.colorizeIcon(
                    IconLoader.loadIconScaled("Hide", (float) SwingUtils2.linearScale(8.0, 20.0, fontSize)),
                    Color.WHITE);
    }

    @Override
    public void setMargin(Insets unused) {
        // The argument is ignored, so margins stay zero whatever a caller or look-and-feel passes.
        super.setMargin(NO_INSETS);
    }

    @Override
    public void setEnabled(boolean b) {
        super.setEnabled(b);
        // disabled buttons are painted with the grey palette
        painter.setPressed(!b);
    }

    @Override
    public Insets getInsets() {
        Insets i  = super.getInsets();
        // Horizontal padding is fixed at 3 pixels on each side. Top and bottom keep the superclass
        // values.
        i.left = 3;
        i.right = 3;
        return i;
    }

    private static final Insets NO_INSETS = new Insets(0, 0, 0, 0);

    public static final Color OUTLINE_COLOR = new Color(0x1964c5);
    private static final Color FILL_COLOR = new Color(0x107cf4);
    private static final Color HIGHLIGHT_COLOR = new Color(0x69b3ff);

}
