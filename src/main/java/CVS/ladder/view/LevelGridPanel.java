package CVS.ladder.view;

import CVS.collections.ObjectListView;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.util.ErrorReporter;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.Spring;
import javax.swing.SpringLayout;

/**
 * Grid panel that shows one registered component list, or level, at a time using SpringLayout.
 * Levels are keyed by column count; key -1 holds a level that caps the column count.
 */
public class LevelGridPanel
        extends ComponentPanel {

    private PanelResizeListener resizeListener;
    private boolean spanRows = false;
    private SpringLayout springLayout;
    private Hashtable levels;

    // Layout of the panel
    private boolean autoResize;
    private boolean suspended;
    private int columns;
    private int cellWidth;
    private int maxColumns;

    // Padding
    private int gap;

    // Font to be used for screen metrics
    private Font font;



    /**
     * The first argument is stored as cellWidth, the minimum cell width in pixels, and the second
     * as gap, the spacing between cells.
     */
    public LevelGridPanel(int columns,
                          int congestion) {
        super();

        this.cellWidth = columns;
        // Integer.MAX_VALUE means no width is requested from the parent in relayout.
        this.maxColumns = Integer.MAX_VALUE;
        this.gap = congestion;
        this.suspended = false;
        this.autoResize = false;
        this.levels = new Hashtable();
        this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

        // Create a Spring-layout manager
        springLayout = new SpringLayout();
        setLayout(springLayout);

        // Add a refresher for this list
        resizeListener = new PanelResizeListener(this);
        addComponentListener(resizeListener);
    }

    @Override
    public void dispose() {
        if (canClose()) {
            return;
        }
        removeComponentListener(resizeListener);
        resizeListener = null;
        super.dispose();
    }

    public void setCellWidth(int width) {
        cellWidth = width;
    }

    public void setMaxColumns(int maxColumns) {
        this.maxColumns = maxColumns;
    }

    /**
     * Null is ignored, so an existing level for that column stays. A non-null list replaces any
     * level already stored under the key.
     */
    public void putLevel(int column,
                         ObjectListView components) {

        // Disallow adding nulls
        if (components == null) {
            return;
        }

        // Add a level to our collection
        levels.put(column, components);
    }

    public ObjectListView getLevel(int column) {
        return (ObjectListView) levels.get(column);
    }

    /**
     * Layout components in a grid by columns.
     */
    private void layoutFixedRows(int columns,
                                 int rows,
                                 int horizontalSpacing,
                                 int verticalSpacing,
                                 int horizontalMargin,
                                 int verticalMargin) {
        // Component i goes to column i % columns and row i / columns. rowStart becomes the last
        // component of the row above, so a new row hangs below that row's height. With 3 columns,
        // item 3 starts row 1 under item 2.
        SpringLayout.Constraints previous;
        SpringLayout.Constraints rowStart;
        SpringLayout.Constraints current;

        // Create springs for all spacing properties
        Spring spacingX = Spring.constant(horizontalSpacing);
        Spring spacingY = Spring.constant(verticalSpacing);
        Spring marginX = Spring.constant(horizontalMargin);
        Spring marginY = Spring.constant(verticalMargin);

        // Get the level that is shown
        ObjectListView currentLevel = getLevel(columns);

        if (currentLevel == null) {
            currentLevel = getLevel(-1);
        }

        // First row and first item in the row, both start a region
        previous = null;
        rowStart = null;

        // Create new constraints and use Spring objects to
        // change the size and the position of the component.
        for (int i = 0; i < getComponentCount(); i++) {
            current = springLayout.getConstraints(getComponent(i));

            // previous was set on an earlier pass, because index 0 takes the else branch.
            if (i % columns > 0) {

                // Not the first in a row
                current.setX(Spring.sum(spacingX,
                        previous.getConstraint(
                                SpringLayout.EAST)));

            } else {

                // The first component in a new region
                rowStart = previous;
                current.setX(marginX);
            }

            if ((i / columns) > 0) {

                // Not the first row
                current.setY(Spring.sum(spacingY,
                        rowStart.getConstraint(
                                SpringLayout.SOUTH)));

            } else {
                current.setY(marginY);
            }

            // Keep previous objects
            previous = current;
        }
    }

    /**
     * The first row holds columns - emptySlots items and every later row is full. Indexes from
     * secondGridWidth onward are shifted by emptySlots to find their column. This matches
     * fitLevel, which widens the first component over the empty slots.
     */
    private void layoutWrapped(int columns,
                               int rows,
                               int horizontalSpacing,
                               int verticalSpacing,
                               int horizontalMargin,
                               int verticalMargin) {
        SpringLayout.Constraints previous;
        SpringLayout.Constraints rowStart;
        SpringLayout.Constraints current;

        // Create springs for all spacing properties
        Spring spacingX = Spring.constant(horizontalSpacing);
        Spring spacingY = Spring.constant(verticalSpacing);
        Spring marginX = Spring.constant(horizontalMargin);
        Spring marginY = Spring.constant(verticalMargin);

        // Compute empty space in the last row of components
        int totalCount = columns * rows;
        ObjectListView currentLevel = getLevel(columns);

        if (currentLevel == null) {
            currentLevel = getLevel(-1);
        }

        // With 3 columns, 2 rows and 5 items, emptySlots is 1 and the first row holds 2. Rows =
        // ceil(size / columns) as relayout computes them keeps emptySlots below columns, so the
        // divisor stays positive.
        int emptySlots = totalCount - currentLevel.size();
        int secondGridWidth = columns - emptySlots;

        // First row and first item in the row, both start a region
        previous = null;
        rowStart = null;

        // Create new constraints and use Spring objects to
        // change the size and the position of the component.
        for (int i = 0; i < getComponentCount(); i++) {
            current = springLayout.getConstraints(getComponent(i));

            // The first row holds fewer components than the others
            if (i < secondGridWidth) {

                if (i % (columns - emptySlots) > 0) {

                    // Not the first in a row
                    current.setX(Spring.sum(spacingX,
                            previous.getConstraint(
                                    SpringLayout.EAST)));

                } else {

                    // The first component in a new region
                    rowStart = previous;
                    current.setX(marginX);
                }

            } else if ((i + emptySlots) % columns > 0) {

                // Not the first in a row
                current.setX(Spring.sum(spacingX,
                        previous.getConstraint(
                                SpringLayout.EAST)));

            } else {

                // The first component in a new region
                rowStart = previous;
                current.setX(marginX);
            }

            // The first row holds fewer components than the others
            if (i < secondGridWidth) {

                if ((i / (columns - emptySlots)) > 0) {

                    // Not the first row
                    current.setY(Spring.sum(spacingY,
                            rowStart.getConstraint(
                                    SpringLayout.SOUTH)));

                } else {
                    current.setY(marginY);
                }

            } else if (((i + emptySlots) / columns) > 0) {

                // Not the first row
                current.setY(Spring.sum(spacingY,
                        rowStart.getConstraint(
                                SpringLayout.SOUTH)));
            } else {
                current.setY(marginY);
            }

            // Keep previous objects
            previous = current;
        }
    }

    /**
     * Does nothing while suspended. Otherwise it picks a column count and a level, re-adds the
     * level's components and rebuilds the constraints. Errors are reported, not thrown.
     */
    protected void relayout() {

        // Layout is suspended
        if (suspended) {
            return;
        }

        try {
            // The column count is the width divided by cellWidth + gap, rounded down. For example
            // 500 px with cellWidth 90 and gap 10 gives 5.
            ObjectListView chosenLevel = null;
            int width, rows;

            // [Layout 1 Columns]
            // Use the width of the parent panel and the
            // gap to compute the number of columns on one row
            int columns = (int) (getBounds().getWidth() / (cellWidth + gap));

            // Check if a mandatory number of columns is requested
            if (getLevel(-1) != null) {
                // A -1 level caps the columns at its size and becomes the level shown.
                columns = Math.min(columns, getLevel(-1).size());
            } else {

                // No mandatory parameter for the number of columns
                while ((columns > 0) && ((chosenLevel = getLevel(columns)) == null)) {
                    // Steps down to the largest column count that has a level. If none has one,
                    // columns ends at 0 and is then raised to 1.
                    columns--;
                }
            }

            // At least one column
            columns = Math.max(1, columns);

            // Compute the "real" width that this panel requires: its cells, at least cellWidth
            // wide, and the margins of 2 they are laid out with.
            width = columns * (cellWidth + gap) - gap + 4;

            // Compute the height of the panel based on the number of rows
            if (chosenLevel == null) {
                chosenLevel = getLevel(-1);
            }

            // Start with zero rows
            rows = 0;

            // Try to find a valid number of rows
            if ((columns > 0) && (chosenLevel != null)) {

                if (chosenLevel.size() == 0) {
                    rows = 0;
                } else {
                    // Ceiling of size / columns; 7 items in 3 columns give 3 rows.
                    rows = ((chosenLevel.size() - 1) / columns) + 1;
                }
            }

            // Remove all components before layout
            removeAll();

            // Restore the spring layout
            setLayout(springLayout);

            // Null entries are skipped, so the component count can be below the level size.
            if (chosenLevel != null) {

                JComponent panel = this;

                for (int i = 0; i < chosenLevel.size(); i++) {
                    Component c = (Component) chosenLevel.get(i);

                    if (c != null) {
                        panel.add(c);
                    }
                }

                if ((rows > 0) || (columns > 0)) {

                    // Request a larger width from the parent
                    if ((maxColumns != Integer.MAX_VALUE) && (getBounds().width != width)) {
                        // width = columns * (cellWidth + gap) - gap + 4, so 3 columns with
                        // cellWidth 100 and gap 10 give 324. It is only requested once maxColumns
                        // has been set and differs from the current width.
                        setWidth2(width);
                    }
                    layoutLevel(chosenLevel, columns, rows);
                }
            }

            // Show result
            revalidate();
            repaint();

        } catch (Throwable t) {
            ErrorReporter.report(t, getClass());
        }
    }

    public void setAutoResize(boolean autoResize) {
        this.autoResize = autoResize;
        // Relays out at once.
        relayout();
    }

    /**
     * Clearing the flag does not relay out; the next resize or relayout call applies the pending
     * layout.
     */
    void setSuspended(boolean s) {
        suspended = s;
    }

    /**
     * The font is replaced only when size, family or style differ. It takes effect on row heights
     * at the next relayout.
     */
    void applyFont(Font font) {
        if ((this.font.getSize() != font.getSize()) || !FontFactory.isSameFamily(this.font, font) || (this.font.getStyle() != font.getStyle())) {
            this.font = font;
        }
    }

    Font currentFont() {
        return this.font;
    }

    /**
     * Every cell gets d1Space = (width - columns * gap) / columns, but at least cellWidth. 500 px,
     * 4 columns and gap 10 give 115. Row height is the font height + 10, or the first component's
     * height without a font.
     */
    private void fitLevel(ObjectListView level,
                          int columns,
                          int rows) {
        int totalToFit;

        // Ignore calls with zero component levels
        if (level.size() == 0) {
            return;
        }

        // Get the maximum width needed by any of the components
        int h, width = this.cellWidth;

        if (font != null) {
            h = FallbackFont.getMetrics(font).getHeight() + 10;
        } else {
            h = getComponent(0).getHeight();
        }

        for (int i = 1; i < getComponentCount(); i++) {
            width = Math.max(width, getComponent(i).getWidth());
        }

        // Width of one column
        int d1Space = (getBounds().width - columns * gap) / columns;
        d1Space = Math.max(d1Space, this.cellWidth);

        // The first component may span the empty slots of the grid
        Component first = (Component) level.first();

        // The first component covers the empty slots plus its own cell: 3 columns, 2 rows and 5
        // items give 2. With spanRows it is 2 * 115 + 10 = 240 wide.
        totalToFit = ((columns * rows) - level.size()) + 1;

        SpringLayout.Constraints fCons = springLayout.getConstraints(first);

        if (spanRows) {

            int d1Width = (d1Space * totalToFit) + (gap * (totalToFit - 1));

            fCons.setWidth(Spring.constant(d1Width));

        } else {

            // Update component width
            fCons.setWidth(Spring.constant(d1Space));
        }

        // Set the same width for all components
        for (int i = 1; i < getComponentCount(); i++) {
            SpringLayout.Constraints cons = springLayout.getConstraints(getComponent(i));

            // Update component width
            cons.setWidth(Spring.constant(d1Space));
            cons.setHeight(Spring.constant(h));
        }
    }

    /**
     * Used when the level fills exactly one row. The other cells get cellWidth. The first
     * component gets width - (columns - 1) * (cellWidth + gap) - 6; 500 px, 4 columns, cellWidth
     * 90 and gap 10 give 194.
     */
    private void layoutPartial(ObjectListView level,
                               int columns) {
        // Ignore calls with zero component levels
        if (level.size() == 0) {
            return;
        }

        // The first component takes the width left by the other columns
        Component first = (Component) level.first();

        int a = first.getWidth();
        int b = getBounds().width;
        int c = a + cellWidth * (columns - 1);
        int f = b - c - (columns - 1) * gap - 4;

        int w = f + first.getWidth() - 2;
        SpringLayout.Constraints fCons = springLayout.getConstraints(first);

        fCons.setWidth(Spring.constant(w));

        int h, width = cellWidth;

        if (font != null) {
            FontMetrics fm = FallbackFont.getMetrics(font);
            h = fm.getHeight() + 10;
        } else {
            h = getComponent(0).getHeight();
        }

        for (int i = 1; i < getComponentCount(); i++) {
            SpringLayout.Constraints cons = springLayout.getConstraints(getComponent(i));

            // Update component width
            cons.setWidth(Spring.constant(width));
            cons.setHeight(Spring.constant(h));
        }
    }

    /**
     * All cells get one width: the widest current component, at least cellWidth, plus an equal
     * share of the leftover space. Panel 500, all widths 100, 4 columns and gap 10 leave 64, so
     * the width is 116. The result depends on widths from the previous layout.
     */
    private void layoutEven(ObjectListView level,
                            int columns) {
        // Ignore calls with zero component levels
        if (level.size() == 0) {
            return;
        }

        // Get the maximum width needed by any of the components
        int h, width = this.cellWidth;

        if (font != null) {
            FontMetrics fm = FallbackFont.getMetrics(font);
            h = fm.getHeight() + 10;
        } else {
            h = getComponent(0).getHeight();
        }

        for (int i = 0; i < getComponentCount(); i++) {
            width = Math.max(width, getComponent(i).getWidth());
        }

        // Share the remaining width between the columns
        Component last = (Component) level.last();
        int a = last.getWidth();
        int b = getBounds().width;
        int c = a * columns;
        int d = gap * (columns - 1);
        int e = b - c - d - 6;
        int f = width + e / columns;

        width = Math.max(f, this.cellWidth);

        // Set the same width for all components
        for (int i = 0; i < getComponentCount(); i++) {
            SpringLayout.Constraints cons = springLayout.getConstraints(getComponent(i));

            // Update component width
            cons.setWidth(Spring.constant(width));
            cons.setHeight(Spring.constant(h));
        }
    }

    /**
     * Any first element other than a CaptionedTextPanel takes the text path. Its three cases are
     * one exact row, a partly filled grid with a spanning first cell, and a full grid.
     */
    private void layoutLevel(ObjectListView level,
                             int columns,
                             int rows) {

        int a = (columns * rows);
        int b = columns;
        int c = rows;
        boolean strings = !(level.first() instanceof CaptionedTextPanel);

        if (strings) {

            // [Strings]
            // All string components should be layed-out as
            // a filled grid, or as a grid where the first
            // component spans the empty slots of the grid.
            if (b == level.size()) {

                // Lay-out one line with spacing columns
                layoutPartial(level, b);
                layoutFixedRows(b, c, gap, gap, 2, 2);

            } else if (a > level.size()) {

                // Not filling the entire grid space
                spanRows = true;

                // Space wrapped components based on the empty space
                // in the last row.
                // No column can be allocated to less than [cellWidth]
                // pixels wide.
                fitLevel(level, b, c);
                layoutWrapped(b, c, gap, gap, 2, 2);

            } else {
                // The first component does not span
                spanRows = false;

                // Adjust each column to have the same size
                fitLevel(level, b, c);
                layoutFixedRows(b, c, gap, gap, 2, 2);
            }

            // Compute new height (repeated code)
            int fontHeight = FallbackFont.getMetrics(font).getHeight() + 10;

            // Row height is the font height + 10, at least 20. The panel height is rows *
            // (rowHeight + gap); height 14, 3 rows and gap 4 give 84.
            if (fontHeight < 20) {
                fontHeight = 20;
            }

            setHeight2((fontHeight * c) + (gap * c));

        } else {
            // [Components]
            // Layout components as a real fixed grid.

            int d = b;
            int e = c;

            // d steps down and e steps up until each divides the size. d stops at 1 at worst and e
            // at the size, so both loops end.
            if (level.size() != (d * e)) {

                // Find a column and row count
                // that divide the level size.
                while ((level.size() % d) != 0) {
                    d--;
                }
                while ((level.size() % e) != 0) {
                    e++;
                }
            }

            layoutEven(level, d);
            layoutFixedRows(d,
                    e,
                    gap,
                    gap,
                    2,
                    2);
            // Compute new height (repeated code)
            int fontHeight = FallbackFont.getMetrics(font).getHeight() + 10;
            if (fontHeight < 20) {
                fontHeight = 20;
            }

            setHeight2((fontHeight * e) + (gap * e));
        }
    }
}
