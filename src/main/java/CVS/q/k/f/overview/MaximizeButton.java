/*
 * Header button that shows a curved-arrow icon in three white-to-light-gray tints and turns its
 * background to the accent blue while its model reports rollover. The icons are built in the
 * constructor and rebuilt whenever setFont runs, which also sizes the button as a square derived
 * from the font size. applyTheme only sets the base background that getBackground falls back to
 * outside rollover.
 */
package CVS.q.k.f.overview;

import CVS.ComponentsV2.ComponentButton;
import CVS.IconLoader;
import CVS.look.settings.LookSettings;
import CVS.ui.format.LocalizedText;
import CVS.util.ImageTools;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

final class MaximizeButton extends ComponentButton {

    /**
     * Three tints of the same image; getIcon picks one from the button model's state each time it
     * is asked.
     */
    private Icon normalIcon,
            rolloverIcon,
            armedIcon;

    public MaximizeButton(String input) {
        super(input);
        // Fixed 25-unit scale until setFont replaces these icons with font-derived sizes.
        ImageIcon refImage = IconLoader.loadIconScaled("curved arrow up", 25.0f);
        this.normalIcon = ImageTools.colorizeIcon(refImage, Color.WHITE);
        this.rolloverIcon = ImageTools.colorizeIcon(refImage, new Color(240, 240, 240));
        this.armedIcon = ImageTools.colorizeIcon(refImage, new Color(230, 230, 230));
        this.setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    public boolean isBorderPainted() {
        return true;
    }

    /**
     * Opaque while the content area is not filled, so the background is painted as a plain fill
     * taken from getBackground, including its rollover colour.
     */
    @Override
    public boolean isOpaque() {
        return true;
    }

    @Override
    public boolean isContentAreaFilled() {
        return false;
    }

    @Override
    public boolean isFocusPainted() {
        return false;
    }

    @Override
    public String getToolTipText() {
        return LocalizedText.text("maximize");
    }

    /**
     * Armed wins over rollover, so a pressed button under the pointer shows the darkest tint;
     * otherwise rollover picks the middle tint and the plain state picks white.
     */
    @Override
    public Icon getIcon() {
        Icon output = null;
        if (this.model.isArmed()) {
            output = armedIcon;
        } else {
            if (this.model.isRollover()) {
                output = rolloverIcon;
            } else {
                output = normalIcon;
            }
        }
        return output;
    }

    public void applyTheme(LookSettings input) {
        this.setBackground(input.getColor("background header color"));
    }

    /**
     * Rebuilds all three icons at a size derived from the new font through linearScale, then makes
     * the preferred and minimum size a square of that same derived side, so icon and button grow
     * together.
     */
    @Override
    public void setFont(Font input) {
        super.setFont(input);
        ImageIcon refImage = IconLoader.loadIconScaled("curved arrow up"
                , (int) SwingUtils2.linearScale(20, 30, input.getSize()));
        this.normalIcon = ImageTools.colorizeIcon(refImage, Color.WHITE);
        this.rolloverIcon = ImageTools.colorizeIcon(refImage, new Color(240, 240, 240));
        this.armedIcon = ImageTools.colorizeIcon(refImage, new Color(230, 230, 230));
        int squareDim = (int) SwingUtils2.linearScale(20, 30, input.getSize());
        Dimension oD = new Dimension(squareDim, squareDim);
        this.setPreferredSize(oD);
        this.setMinimumSize(oD);
    }

    /**
     * Adds two pixels to the right inset so the right-aligned icon does not touch the edge; the
     * two-argument form below delegates unchanged and gets no extra padding.
     */
    @Override
    public Insets getInsets() {

        Insets i = super.getInsets();
        i.right += 2;
        return i;
    }

    @Override
    public Insets getInsets(Insets insets) {
        return super.getInsets(insets);
    }

    /**
     * The rollover flag is also set by the overview's shared mouse listener, so hovering the
     * neighbouring header labels turns this button blue too.
     */
    @Override
    public Color getBackground() {
        if (this.model.isRollover()) {
            return LookSettings.ACCENT_BLUE;
        }
        return super.getBackground();
    }

}
