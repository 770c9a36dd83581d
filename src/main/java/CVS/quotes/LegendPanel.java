/*
 * A legend row with three colored items, for pit traded, electronic and composite, each with a
 * translated label. Items are separated by 10-pixel struts, and trailing glue keeps them at the
 * left. destroy tears down the three items before the panel itself, unless canClose returns true.
 */
package CVS.quotes;

import java.awt.Color;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

import CVS.ComponentsV2.ComponentPanel;
import CVS.i18n.Messages;

class LegendPanel extends ComponentPanel {

    final DataSourcePanel owner;
    private LegendItem pitTradedItem;
    private LegendItem electronicItem;
    private LegendItem compositeItem;

    public LegendPanel(DataSourcePanel owner, Color pitTraded, Color electronic, Color composite) {
        super();
        Objects.requireNonNull(owner);
        this.owner = owner;

        pitTradedItem = new LegendItem(this, pitTraded, Messages.getMessage("General", "Pit Traded"));
        electronicItem = new LegendItem(this, electronic, Messages.getMessage("General", "Electronic"));
        compositeItem = new LegendItem(this, composite, Messages.getMessage("General", "Composite"));

        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        add(pitTradedItem);
        add(Box.createHorizontalStrut(10));
        add(electronicItem);
        add(Box.createHorizontalStrut(10));
        add(compositeItem);
        add(Box.createHorizontalGlue());

        // No top inset; 5 pixels on the left, bottom and right.
        setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));
    }

    @Override
    public void destroy() {
        if (canClose()) return;
        pitTradedItem.destroy();
        electronicItem.destroy();
        compositeItem.destroy();
        super.destroy();
    }
}
