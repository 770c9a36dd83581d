package CVS.q.j.buysell;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ThemeColors;
import CVS.text.PipLabel;
import CVS.util.ErrorReporter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Rendering of a sell column in the order entry window.
 */
class SellCellRenderer extends ComponentPanel implements TableCellRenderer {

    /**
     * Label with the quoted price in it.
     */
    private PipLabel label;

    /**
     * Sell button.
     */
    private SideButton button;

    /**
     * Renderer for entire cell, used to get colors and fonts.
     */
    private TableCellRenderer delegate = null;

    /**
     * CTor.
     */
    public SellCellRenderer() {
        super();
        this.label = new PipLabel();
        // The button sits WEST and the price label fills the rest, with a 5 pixel gap between
        // them.
        this.button = new SideButton(ThemeColors.ON_SOFT_RED_TEXT, ThemeColors.SOFT_RED, "S");
        setLayout(new BorderLayout(5, 0));
        add(this.label, BorderLayout.CENTER);
        add(this.button, BorderLayout.WEST);

        // The 3 pixel left and 1 pixel top insets are the button's offset within the cell, used by
        // isInsideButton and getButtonBounds.
        setBorder(BorderFactory.createEmptyBorder(1, 3, 1, 1));
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        this.delegate = null;
        super.dispose();
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int column) {

        try {
            final TableCellRenderer delegate = this.delegate;
            // Without a delegate, colours and fonts keep their previous values and only the text
            // changes.
            if (delegate != null) {

                // Re-render with the delegate to get the right colors.
                final Component comp = delegate
                        .getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
                                column);

                setBackground(comp.getBackground());

                this.label.setForeground(comp.getForeground());
                this.label.setFont(comp.getFont());
                this.button.setFont(comp.getFont());
            }

            // A null value shows as empty text.
            if (value == null) {
                this.label.setText("");
            } else {

                this.label.setText(value.toString());
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "EQT - sell renderer - update");
        }

        // This panel is always returned, even after an error, so the table still has a component
        // to paint.
        return this;

    }

    /**
     * Sets renderer used to retrieve formatting info.
     *
     * @param delegate    Cell renderer to use for fonts and colors.
     */
    public void setDelegate(final TableCellRenderer delegate) {
        this.delegate = delegate;
    }

    /**
     * @param c    Character passed on to the price label.
     */
    public void typeCharacter(final char c) {
        if (this.label != null) {
            this.label.setPipChar(c);
        }
    }

    /**
     * @param s             Mouse event to check.
     * @param cellBounds    Bounds of the cell.
     * @return true if the event lies inside the sell button.
     */
    public boolean isInsideButton(final MouseEvent s, final Rectangle cellBounds) {
        boolean b = false;

        try {

            // The size comes from the last layout; before any layout it is 0x0, so no point counts
            // as inside.
            final Dimension sz = this.button.getSize();
            final Point pt = s.getPoint();

            final Insets in = getInsets();

            // The point is made relative to the cell. Example: cell x 200, left inset 3 and button
            // width 16 count event x 203 to 218 as inside.
            final int x = pt.x - cellBounds.x;
            final int y = pt.y - cellBounds.y;
            b = x >= in.left && x < (in.left + sz.width) && y >= in.top
                    && y < (in.top + sz.height);

        } catch (Throwable t) {

            ErrorReporter.report(t, getClass(), "EQT - sell renderer - check event location");

        }
        return b;
    }


    public Rectangle getButtonBounds(final Rectangle cellBounds) {
        // Returned relative to the cell, not the table: callers add the cell origin themselves. If
        // an error occurs, an empty rectangle at 0,0 is returned.
        final Rectangle r = new Rectangle();
        try {

            final Dimension sz = this.button.getSize();

            final Insets in = getInsets();

            r.setLocation(in.left, in.top);
            r.setSize(sz.width, sz.height);

        } catch (Throwable t) {

            ErrorReporter.report(t, getClass(), "EQT - sell renderer - button bounds");

        }

        return r;
    }

    public Font getTextFont() {
        // This font is the one last copied from the delegate during rendering.
        return this.label.getFont();
    }

}
