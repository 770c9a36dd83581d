/*
 * Shows a name on the left and a Money value right-aligned, each 5 pixels from the row edge and
 * centred vertically. A null value is shown as "-".
 */
package app.chart.pad;

import CVS.chart.InteractionMode;
import CVS.contract.Money;

import java.awt.Graphics;

/**
 * A row showing a label and a value.
 */
class ValueRow extends LayoutItem {

    private Money value;
    private TextItem nameLabel;
    private TextItem valueLabel;

    // ------------------------------------------------------------------------

    public ValueRow(String name) {
        nameLabel = new TextItem(name);
        valueLabel = new TextItem("-");
    }

    @Override
    public void release() {
        if(isReleased2())
            return;

        nameLabel.release();
        valueLabel.release();
        super.release();
    }

    public void setValue(Money value) {
        this.value = value;
        // Only the text changes here; the row's default size follows the new text once measure and
        // setSize run again.
        valueLabel.setText((value == null ? "-" : value.toString()));
    }

    public Money getValue() {
        return value;
    }

    // ------------------------------------------------------------------------
    // Measuring
    // ------------------------------------------------------------------------

    @Override
    public void measure(Graphics g) {
        nameLabel.measure(g);
        valueLabel.measure(g);

        // For example, a name 40 wide and a value 30 wide give 5+40+5+30+5 = 85; height is the
        // taller text plus 2.
        int width = 5 + nameLabel.getTextWidth() + 5 + valueLabel.getTextWidth() + 5;
        int height = Math.max(nameLabel.getTextHeight(), valueLabel.getTextHeight()) + 2;
        setDefaultSize(width, height);
    }

    @Override
    public void setLocation(int x, int y) {
        super.setLocation(x, y);
        layoutChildren();
    }

    @Override
    public void setSize(int width, int height) {
        super.setSize(width, height);
        // The labels are sized to their own text, so layoutChildren can align them within the row.
        nameLabel.setSize(nameLabel.getTextWidth(), nameLabel.getTextHeight());
        valueLabel.setSize(valueLabel.getTextWidth(), valueLabel.getTextHeight());
        layoutChildren();
    }

    private void layoutChildren() {
        int x = getX() + 5;
        int y = getY() + (getHeight() - nameLabel.getTextHeight()) / 2;
        nameLabel.setLocation(x, y);

        // Right-aligns the value: a row at x 0 that is 100 wide, with a value 30 wide, puts the
        // value at x 65.
        x = getX() + getWidth() - 5 - valueLabel.getTextWidth();
        y = getY() + (getHeight() - valueLabel.getTextHeight()) / 2;
        valueLabel.setLocation(x, y);
    }

    @Override
    public void translate(int dx, int dy) {
        // The labels are moved by the same delta without recomputing their layout.
        super.translate(dx, dy);
        nameLabel.translate(dx, dy);
        valueLabel.translate(dx, dy);
    }

    // ------------------------------------------------------------------------
    // Painting
    // ------------------------------------------------------------------------

    @Override
    public void paint(Graphics g, InteractionMode mode) {
        nameLabel.paint(g, mode);
        valueLabel.paint(g, mode);
    }

    // ------------------------------------------------------------------------
    // Styling
    // ------------------------------------------------------------------------

    @Override
    public void attachStyle(OapSettings style) {
        super.attachStyle(style);
        nameLabel.applyStyle(style);
        valueLabel.applyStyle(style);
    }
}
