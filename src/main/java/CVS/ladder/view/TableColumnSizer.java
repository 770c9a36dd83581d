/*
 * Controls the width of one depth table column through a ChartInteraction state object or, in
 * indicator mode, a single clickable PixelShape. setPosition and adjustColumnWidth route mouse
 * positions and clicks to whichever of the two is active, and clicks write a new width into a
 * column of FamilyMapping's depthTable. paint draws the active one vertically centered in the
 * table height. enableIndicator and disableIndicator switch between the modes, and the state
 * getters, setters and change listeners all delegate to the ChartInteraction.
 */
package CVS.ladder.view;

import CVS.LifecycleObject;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;

import javax.swing.table.TableColumn;

class TableColumnSizer extends LifecycleObject {

    final FamilyMapping table;

    /** Column state object. */
    private ChartInteraction columnState;

    /** A graphical object. */
    private PixelShape indicator;

    /** Indicates if this object is in the indicator mode. */
    private boolean indicatorMode;

    private int indicatorWidth;

    /**
     * Creates a new <code>TableColumnSizer</code> instance.
     * @param o the table associated with this object.
     */
    public TableColumnSizer(FamilyMapping o) {
        super();
        this.columnState = new ChartInteraction();

        Objects.requireNonNull(o);
        table = o;

        byte[][] pattern = {
            {1, 0, 0, 0, 0},
            {1, 1, 0, 0, 0},
            {1, 1, 1, 0, 0},
            {1, 1, 1, 1, 0},
            {1, 1, 1, 1, 1},
            {1, 1, 1, 1, 0},
            {1, 1, 1, 0, 0},
            {1, 1, 0, 0, 0},
            {1, 0, 0, 0, 0},
        };
        indicator = new PixelShape((byte) 0x80, pattern);
        indicatorMode = false;

        // Only the constructor and the private setter assign this value, and paint never uses less
        // than 16 pixels.
        indicatorWidth = 16;

    }

    public byte getState() {
        return columnState.getState();
    }

    public void setState(byte state) {
        columnState.setState(state);
    }

    void setStateValue(int value) {
        columnState.setStateValue(value);
    }

    public void setStateAt(byte bit, int pos) {
        columnState.setStateAt(bit, pos);
    }

    public byte getStateValue() {
        return columnState.getStateValue();
    }

    public int getStateCount() {
        return columnState.getStateCount();
    }

    private void setIndicatorWidth(int w) {
        indicatorWidth = w;
    }

    public void setPosition(int x, int y) {
        if(!indicatorMode) {
            columnState.updateHover(x, y);
        } else {
            indicator.updateHover(x, y);
        }
    }

    public void adjustColumnWidth(int x, int y, int columnIndex) {

        if(!indicatorMode) {
            // The click updates the state first, so the width below comes from
            // table.getColumnWidth for the new state, with 16 pixels as the minimum.
            columnState.handleClick(x, y);

            // Update the column width.
            TableColumn tc = table.depthTable.getColumnModel().getColumn(columnIndex);
            int width = table.getColumnWidth(columnState.getState());
            tc.setMinWidth(16);
            tc.setPreferredWidth(width);
            tc.setWidth(width);
        } else {
            // Clicks outside the indicator shape are ignored; a hit resets the state and restores
            // a width of at least 100 pixels.
            if(indicator.contains(x, y)) {
                columnState.resetState();

                // Update the column width.
                TableColumn tc = table.depthTable.getColumnModel().getColumn(columnIndex);

                String columnName = table.depthTable.getColumnName(columnIndex);
                int width = 100;
                // The bidOrders and askOrders columns take the larger of 100 and the preferred
                // width of the table's bidOrdersColumn or askOrdersColumn, so 140 stays 140 while
                // 80 becomes 100.
                if(columnName.equals("bidOrders")) {
                    width = Math.max(table.bidOrdersColumn.getPreferredWidth(), width);
                } else if(columnName.equals("askOrders")) {
                    width = Math.max(table.askOrdersColumn.getPreferredWidth(), width);
                }

                tc.setPreferredWidth(width);
                tc.setWidth(width);
            }
        }
    }

    public void paint(Graphics g) {
        if(!indicatorMode) {
            int x = 3;
            // Halving with a shift centers the control vertically; for example, a table height of
            // 40 and a control height of 10 give y 15.
            int y = ((table.getHeight() - columnState.getSize().height) >> 1);
            columnState.setLocation(x, y);
            columnState.paint(g);
        } else {
            int width = Math.max(indicatorWidth, 16);
            Color color = indicator.isHovered() ? Color.BLUE : Color.BLACK;
            // The indicator is centered in a strip at least 16 pixels wide and is drawn blue while
            // hovered, black otherwise.
            int x = (width - indicator.getBounds().width) >> 1;
            int y = (table.getHeight() - indicator.getBounds().height) >> 1;
            indicator.setLocation(x, y);
            indicator.paint(g, color, Color.GRAY);
        }
    }

    public void enableIndicator() {
        indicatorMode = true;
    }

    public void disableIndicator() {
        indicatorMode = false;
    }

    public void addChangeListener(StateChangeListener l) {
        columnState.addChangeListener(l);
    }

    public void removeChangeListener(StateChangeListener l) {
        columnState.removeChangeListener(l);
    }
}
