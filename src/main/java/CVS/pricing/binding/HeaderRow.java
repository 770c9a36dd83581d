/*
 * Builds a two-tier sample table header. The top row holds the "Sell Call" and "Buy Put" titles,
 * and the bottom row holds Quantity, Delta and Adj.Qty headings under each title. Fonts come from
 * the title and header keys of a LookSettings, and every label shares the header foreground colour
 * over the header background. The panel's height is the sum of the two rows' scaled heights, so it
 * tracks both font sizes.
 */
package CVS.pricing.binding;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TransparentPanel;
import CVS.util.SwingUtils2;
import CVS.look.settings2.ColorKey;
import CVS.look.settings2.FontKey;
import CVS.look.settings2.LookSettings;

import javax.swing.Box;
import javax.swing.BoxLayout;

class HeaderRow extends ComponentPanel {

    private AutoSizeLabel sellCallTitle = new AutoSizeLabel("Sell Call");
    private AutoSizeLabel quantityHeader = new AutoSizeLabel("Quantity");
    private AutoSizeLabel deltaHeader = new AutoSizeLabel("Delta");
    private AutoSizeLabel adjQtyHeader = new AutoSizeLabel("Adj.Qty");
    private AutoSizeLabel buyPutTitle = new AutoSizeLabel("Buy Put");
    private AutoSizeLabel buyQuantityHeader = new AutoSizeLabel("Quantity");
    private AutoSizeLabel buyDeltaHeader = new AutoSizeLabel("Delta");
    private AutoSizeLabel buyAdjQtyHeader = new AutoSizeLabel("Adj.Qty");

    public HeaderRow(LookSettings source) {
        buildLayout();
        styleLabels(source);
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        super.destroy();
    }

    private void buildLayout() {
        ComponentPanel topRow = new TransparentPanel();
        topRow.setLayout(new BoxLayout(topRow, BoxLayout.X_AXIS));

        // Each title sits between two glues, so each one centres in its half of the row.
        topRow.add(Box.createGlue());
        topRow.add(sellCallTitle);
        topRow.add(Box.createGlue());
        topRow.add(Box.createGlue());
        topRow.add(buyPutTitle);
        topRow.add(Box.createGlue());

        ComponentPanel bottomRow = new TransparentPanel();
        bottomRow.setLayout(new BoxLayout(bottomRow, BoxLayout.X_AXIS));

        // Each group of three headings is padded by a 20 strut on both sides, giving 40 between
        // the groups and keeping the outer headings off the edges; the glue between headings
        // spreads them across each half.
        bottomRow.add(Box.createHorizontalStrut(20));
        bottomRow.add(quantityHeader);
        bottomRow.add(Box.createHorizontalGlue());
        bottomRow.add(deltaHeader);
        bottomRow.add(Box.createHorizontalGlue());
        bottomRow.add(adjQtyHeader);
        bottomRow.add(Box.createHorizontalStrut(20));

        bottomRow.add(Box.createHorizontalStrut(20));
        bottomRow.add(buyQuantityHeader);
        bottomRow.add(Box.createHorizontalGlue());
        bottomRow.add(buyDeltaHeader);
        bottomRow.add(Box.createHorizontalGlue());
        bottomRow.add(buyAdjQtyHeader);
        bottomRow.add(Box.createHorizontalStrut(20));

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        add(topRow);
        add(bottomRow);
    }

    private void styleLabels(LookSettings source) {
        // Titles use TABLE_TITLE and the six column headings use TABLE_HEADER, the same two fonts
        // the height calculation below reads.
        sellCallTitle.setFont(source.getFont(FontKey.TABLE_TITLE));
        quantityHeader.setFont(source.getFont(FontKey.TABLE_HEADER));
        deltaHeader.setFont(source.getFont(FontKey.TABLE_HEADER));
        adjQtyHeader.setFont(source.getFont(FontKey.TABLE_HEADER));

        buyPutTitle.setFont(source.getFont(FontKey.TABLE_TITLE));
        buyQuantityHeader.setFont(source.getFont(FontKey.TABLE_HEADER));
        buyDeltaHeader.setFont(source.getFont(FontKey.TABLE_HEADER));
        buyAdjQtyHeader.setFont(source.getFont(FontKey.TABLE_HEADER));

        sellCallTitle.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));
        quantityHeader.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));
        deltaHeader.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));
        adjQtyHeader.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));

        buyPutTitle.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));
        buyQuantityHeader.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));
        buyDeltaHeader.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));
        buyAdjQtyHeader.setForeground(source.getColor(ColorKey.HEADER_FOREGROUND));

        setBackground(source.getColor(ColorKey.HEADER_BACKGROUND));
        // Each term uses its own font; for example, if scaleSize returns 30 for both fonts, the
        // header asks for 30 + 30 = 60.
        setHeight2(SwingUtils2.scaleSize(25, source.getFont(FontKey.TABLE_TITLE).getSize())
                + SwingUtils2.scaleSize(25, source.getFont(FontKey.TABLE_HEADER).getSize()));
    }
}
