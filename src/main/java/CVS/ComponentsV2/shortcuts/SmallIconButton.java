/*
 * Icon button with a 35 by 35 icon area and 2-pixel margins on every side; all behaviour,
 * including refreshLines, comes from AbstractIconButton.
 */
package CVS.ComponentsV2.shortcuts;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.ImageIcon;

class SmallIconButton extends AbstractIconButton {

    public SmallIconButton(ImageIcon icon, String text, Component owner) {
        super(icon, text, owner);
    }

    @Override
    public void refreshLines() {
        super.refreshLines();
    }

    @Override
    protected Insets createMargin() {
        return new Insets(2, 2, 2, 2);
    }

    /**
     * Called from the superclass constructor before this class's fields exist, so it returns a
     * constant.
     */
    @Override
    protected Dimension createIconSize() {
        return new Dimension(35, 35);
    }

}
