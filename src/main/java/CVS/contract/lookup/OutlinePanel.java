/*
 * Radio button counterpart of OutlineLabel: showOutline and hideOutline only set the flag, and the
 * next paint draws a rectangle in the foreground colour on the border. Subtracting one from the
 * width and height keeps the right and bottom edges inside the component.
 */
package CVS.contract.lookup;

import CVS.ComponentsV2.RadioButton;

import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Objects;

class OutlinePanel extends RadioButton {
    private boolean outlined;
    final ItemRenderer owner;

    public OutlinePanel(ItemRenderer renderer) {
        super("", "");
        this.owner = Objects.requireNonNull(renderer);
    }

    public void showOutline() {
        outlined = true;
    }

    public void hideOutline() {
        outlined = false;
    }

    @Override
    public void paintComponent(Graphics g1) {
        super.paintComponent(g1);

        if (outlined) {
            Dimension size = getSize();

            g1.setColor(getForeground());
            g1.drawRect(0, 0, size.width - 1, size.height - 1);
        }
    }
}
