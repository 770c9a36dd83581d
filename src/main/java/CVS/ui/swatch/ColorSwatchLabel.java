/*
 * A JLabel that paints a small colored square, framed in LookSettings.LIGHT_GRAY, just left of its
 * text. getInsets reserves the swatch width plus a 6-pixel gap on the left. paintComponent places
 * the square from the text bounds reported by its fixed TextBoundsLabelUI, and setFont rescales
 * the square with the font size.
 */
package CVS.ui.swatch;

import CVS.look.settings.LookSettings;
import CVS.options.view.TextBoundsLabelUI;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class ColorSwatchLabel extends JLabel {

    private int swatchWidth = 20;
    private int swatchHeight = 15;
    private Color color;
    private final TextBoundsLabelUI swatchUI;

    public ColorSwatchLabel(String text, int alignment, Color color) {
        super(text, null, alignment);
        this.color = color;
        this.swatchUI = new TextBoundsLabelUI();

        // Set UI AFTER all fields are initialized
        setUI(swatchUI);
    }

    public ColorSwatchLabel() {
        this("", SwingConstants.LEADING, Color.GRAY);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);

        int y = (this.getSize().height - this.swatchHeight) / 2;
        // The swatch's right edge sits 6 pixels before the text, matching the gap getInsets
        // reserves; text at x=26 with width 20 puts the swatch at x=0.
        int x = this.getUI().getTextBounds().x - 6 - this.swatchWidth;

        int width = swatchWidth;
        int height = swatchHeight;

        // Draw swatch border
        g.setColor(LookSettings.LIGHT_GRAY);
        g.drawRect(x, y, width, height);

        int y1 = y + 1;
        int x1 = x + 1;
        // drawRect covers width+1 by height+1 pixels, so the interior starting at x+1 is exactly
        // width-1 by height-1.
        int width1 = width - 1;
        int height1 = height - 1;

        // Fill swatch color
        g.setColor(color);
        g.fillRect(x1, y1, width1, height1);
    }


    @Override
    public Insets getInsets(Insets insets) {
        Insets insets1 = super.getInsets(insets);
        // Replaces, rather than adds to, the left inset any border gives.
        insets1.left = swatchWidth + 6;
        return insets1;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Skips rescaling for any call made before the constructor assigns color, and for labels
        // created with a null color.
        if (color == null) return;

        int newSwatchWidth = (int) SwingUtils2.linearScale(20.0, 40.0, font.getSize());
        int newSwatchHeight = (int) SwingUtils2.linearScale(15.0, 25.0, font.getSize());

        this.swatchWidth = newSwatchWidth;
        this.swatchHeight = newSwatchHeight;
        this.repaint();
    }

    /**
     * Left empty so JLabel's constructor and look-and-feel refreshes never replace the
     * TextBoundsLabelUI set in this constructor.
     */
    @Override
    public void updateUI() {
        // Do NOT call setUI() or reset UI
    }
    @Override
    public TextBoundsLabelUI getUI() {
        return this.swatchUI;
    }

    @Override
    public void setIcon(Icon icon) {
        // Prevent setting any icon
    }

    @Override
    public Icon getIcon() {
        return null;
    }

}
