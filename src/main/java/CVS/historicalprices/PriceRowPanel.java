/*
 * Displays one period: a bold title across the top, a RangeBar on the left spanning two rows, and
 * two price labels stacked on the right. update feeds the bar from the PriceRange and the labels
 * from the PriceRow's preformatted strings. setFont and applyTheme pass styling down to the
 * children.
 */
package CVS.historicalprices;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.TransparentPanel;
import CVS.instrument.look.LookSettings;
import CVS.text.PipLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;

class PriceRowPanel extends TransparentPanel {
    private JLabel titleLabel;
    private PipLabel highValue, lowValue;
    private RangeBar chart;

    @Override
    public void dispose() {
        if (canClose()) return;

        chart.dispose();

        super.dispose();
    }

    public PriceRowPanel(String title) {
        super();
        build(title);
    }

    private void build(String title) {
        chart = new RangeBar();
        titleLabel = new JLabel(title);

        highValue = new PipLabel();
        highValue.setEmphasized(true);

        lowValue = new PipLabel();
        lowValue.setEmphasized(true);


        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        // The title spans both columns. The bar takes column 0 over the next two rows, and the
        // labels sit in those two rows of column 1, pinned to the top and bottom corners.
        c.gridwidth = 2;
        c.insets = new Insets(0, 0, 2, 0);
        add(titleLabel, c);
        c.gridwidth = 1;

        c.gridx = 0;
        c.gridheight = 2;
        c.fill = GridBagConstraints.VERTICAL;
        c.weighty = 1.0;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(0, 0, 0, 0);
        add(chart, c);

        c.gridx = 1;
        c.gridheight = 1;
        c.gridy = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.insets = new Insets(3, 0, 0, 0);
        add(lowValue, c);

        c.gridy = 2;
        c.anchor = GridBagConstraints.SOUTHEAST;
        c.insets = new Insets(0, 0, 3, 0);
        add(highValue, c);
    }

    public void update(PriceRange range, PriceRow row) {
        double low = range.getLow();
        double high = range.getHigh();
        double open = range.getOpen();
        double close = range.getClose();

        chart.setValues(close, high, low, open);
        // lowValue sits top right and receives the high string, while highValue sits bottom right
        // and receives the low string, which lines the labels up with RangeBar drawing high at the
        // top.
        highValue.setPipChar(row.getFormatChar());
        highValue.setText(row.getLow());

        lowValue.setPipChar(row.getFormatChar());
        lowValue.setText(row.getHigh());
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // Guards calls that arrive before build has created the children, since the constructor
        // runs super() first.
        if (titleLabel == null) return;
        Font titleFont = FontFactory.deriveFontByStyle(font, FontStyle.STYLE_BOLD);
        titleLabel.setFont(titleFont);

        highValue.setFont(font);
        lowValue.setFont(font);
    }

    public void applyTheme(LookSettings theme) {
        if (titleLabel == null) return;
        Color color = theme.getColor("foreground");
        titleLabel.setForeground(color);
        highValue.setForeground(color);
        lowValue.setForeground(color);
        chart.applyTheme(theme);
    }

}
