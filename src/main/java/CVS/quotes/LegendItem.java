/*
 * One legend entry: an etched swatch in the given color, a 5-pixel gap and a label, laid out
 * horizontally.
 */
package CVS.quotes;

import java.awt.Color;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.AutoSizeLabel;

class LegendItem extends ComponentPanel {

    final LegendPanel owner;

    public LegendItem(LegendPanel owner, Color color, String text) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;

        ComponentPanel example = new ComponentPanel();
        example.moveBy(15, 15);
        example.setBackground(color);
        example.setBorder(BorderFactory.createEtchedBorder());

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(example);
        add(Box.createHorizontalStrut(5));
        add(new AutoSizeLabel(text));
    }

    @Override
    public void destroy() {
        // When canClose returns true, the item is left intact.
        if (canClose()) return;
        super.destroy();
    }
}
