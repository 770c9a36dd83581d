/*
 * Draws an editable chart of a trading test scenario on a fixed grid and keeps it in step with a
 * Scenario. The grid has 41 step columns and 31 price rows, with a price series stored one value
 * per column. Overlay elements for place orders, positions, entry and exit contingencies, tests
 * and user actions sit on top of it. loadOrders rebuilds the series and the overlays from each
 * scenario step, and saveOrders writes them back into the same steps. Context-menu commands reach
 * handleAction through ChartMenuListener and act on the element under clickPoint, while
 * updateMenuState decides which commands are enabled. All placement goes through the shared
 * GridDescriptor, whose origin paintComponent moves on every paint to centre the grid.
 */
package CVS.orderchart;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.chart.overlay.OverlayElement;
import CVS.chart.overlay.CompositeOverlay;
import CVS.chart.overlay.ContingencyGroup;
import CVS.chart.overlay.GroupOverlay;
import CVS.chart.overlay.Labelled;
import CVS.chart.overlay.LinkedGroupOverlay;
import CVS.chart.overlay.LinkedOverlay;
import CVS.chart.overlay.OrderItem;
import CVS.chart.overlay.Overlay;
import CVS.chart.overlay.OrderOverlay;
import CVS.chart.overlay.PositionItem;
import CVS.chart.overlay.SeriesOverlay;
import CVS.chart.overlay.TestItem;
import CVS.chart.overlay.UserAction;
import CVS.chart.ui.ChartFactory;
import CVS.chart.ui.GridDescriptor;
import CVS.chart.ui.GridMath;
import CVS.chart.ui.IntPair;
import CVS.chart.ui.TooltipWindow;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contingency.OrderType;
import CVS.i18n.Messages;
import CVS.scenario.test.Scenario;
import CVS.scenario.test.Step;
import CVS.sequence.player.SequenceControl;
import CVS.sequence.player.VariableStore;
import CVS.util.ColorUtil;
import app.trade.order.IdGenerator;
import app.trade.order.OrderLevel;
import app.trade.order.OrderSpec;
import app.trade.order.PositionOrder;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Implements PanelFactory on itself. Its three lookup methods search items by serial rather than
 * building anything, and the constructor sets host to this so that ChartFactory renderers built in
 * addOrderItem receive this panel.
 */
public class OrderChartPanel extends ComponentPanel implements PanelFactory
{
    // ---------- render -------------------------------------------

    private int strokeWidth = 1;

    // ---------- states -------------------------------------------

    private Color backgroundColor;
    /**
     * Colour for labels, the selected-column line and the centre marker.
     */
    private Color textColor;
    /**
     * Colour for the grid border and the cell lines.
     */
    private Color gridColor;
    /**
     * Colour of the price line, picked again from mode on every paint.
     */
    private Color accentColor;

    private int columnCount;         // steps
    private int rowCount;            // price rows, centred on the middle step

    /**
     * Holds one Integer price row per grid column, indexed by column. The constructor fills all 41
     * entries with a random walk, loadOrders overwrites them from each step's "ls" value, and
     * saveOrders writes them back.
     */
    ObjectList stepValues;

    /**
     * Column drawn as a highlighted vertical line by paintComponent. Any negative value, including
     * the initial -1, draws no highlight.
     */
    private int selectedColumn = -1;

    /**
     * Pixel size of one grid cell. With 41 columns and 31 rows this makes gridBounds 600 by 450
     * pixels, because the outermost grid lines lie on the border rather than bounding an extra
     * cell.
     */
    private int cellWidth;
    private int cellHeight;

    /**
     * Width and height are fixed in the constructor, but x and y are recomputed on each paint to
     * centre the grid. findItemAt and findItemsAt subtract x and y to turn panel clicks into
     * grid-relative coordinates.
     */
    Rectangle gridBounds;

    /**
     * Always this panel; it is passed to ChartFactory.createRenderer when contingencies are
     * rebuilt from a scenario.
     */
    private PanelFactory host;
    /**
     * Overlay elements kept in insertion order. paintComponent draws them first to last, and
     * findItemAt scans them last to first, so the element drawn on top is the one a click picks.
     */
    ObjectList items;

    int snapWidth;       // move orders, fill/positions, labels...
    int snapHeight;      // by snap...

    /**
     * Shared with every item and with the GridMath conversions. paintComponent updates its x and
     * y, so any conversion made before the first paint uses the initial origin of 5, 5.
     */
    GridDescriptor layout;

    JPopupMenu contextMenu;

    private JMenuItem newOrderItem, editOrderItem, deleteOrderItem,
                       newPositionItem, editPositionItem, deletePositionItem,
                       newEntryContingentItem, editEntryContingentItem, deleteEntryContingentItem,
                       attachExitContingentItem, editExitContingentItem, deleteExitContingentItem,
                       newTestItem, editTestItem, deleteTestItem,
                       newUserActionItem, editUserActionItem, deleteUserActionItem;


    /**
     * Panel coordinate of the click that opened the context menu. Every command in handleAction
     * reads it, so it must be set before a menu action fires.
     */
    Point clickPoint;

    /**
     * Hidden each time updateMenuState runs and closed in destroy.
     */
    TooltipWindow infoPanel;

    /**
     * PREVIEW and EDIT choose the price-line colour and the mode label. A null mode suppresses the
     * label entirely.
     */
    EditorMode mode;

    // ---------- painting states -----------------------------------

    OverlayElement pendingItem;
    OverlayElement selectedItem;

    // ---------- dragging parameters -------------------------------

    int lastX, lastY;
    int dragStartX, dragStartY;
    int pixelOffsetX, pixelOffsetY;

    int maxStep, minStep;


    /**
     * Built with this panel and registered on the menu items as their ActionListener.
     */
    private ChartMenuListener actionHandler;
    /**
     * A single object registered as mouse, motion and wheel listener in the constructor, and
     * removed again in destroy.
     */
    private ChartMouseHandler mouseHandler;


    // ---------- constructor -------------------------------------

    public OrderChartPanel(EditorMode mode) {

        this.mode = mode;
        mouseHandler = new ChartMouseHandler(this);
        // Both handlers must exist before the menu items below are built, because each item
        // registers actionHandler as it is created.
        actionHandler = new ChartMenuListener(this);

        backgroundColor = Color.WHITE;
        textColor = Color.BLACK;
        gridColor = ColorUtil.dim(Color.LIGHT_GRAY);
        // The same dark blue is assigned again for PREVIEW mode in paintComponent.
        accentColor = new Color(0, 64, 128);

        // 41 columns give step indices 0 to 40. 31 rows, centred on row 15, give price labels
        // running from 15 down to -15.
        columnCount = 41;
        rowCount = 31;

        // The walk below adds exactly one value per column, so the list ends with 41 entries.
        stepValues = new ObjectList(columnCount);

        cellWidth = 15;
        cellHeight = 15;

        // Passes (41 + 2) * 15 = 645 and (31 + 2) * 15 = 495, which is the grid size plus two
        // spare cells in each direction.
        moveBy((columnCount + 2)*cellWidth, (rowCount + 2)*cellHeight);

        // Lines are drawn at indices 0 through 40 and 0 through 30, so the grid spans (41 - 1) *
        // 15 = 600 by (31 - 1) * 15 = 450 pixels. The 5, 5 origin is replaced on the first paint.
        gridBounds = new Rectangle(5, 5, (columnCount - 1)*cellWidth,
                                         (rowCount - 1)*cellHeight);

        host = this;

        items = new ObjectList();

        // addItem shifts most new elements by one snap step, so making the snap equal to the cell
        // size moves them by exactly one cell.
        snapWidth = cellWidth;
        snapHeight = cellHeight;

        // ---------- layout descriptor ----------------------------

        layout = new GridDescriptor(gridBounds, columnCount, rowCount,

                            getMiddleStep(), cellWidth, cellHeight, snapWidth,
                            snapHeight);


        // ---------- initial random price walk ----------------------

        int previousValue = 0;

        // Column 0 starts the walk at value 0, which is the middle row.
        stepValues.add(0);

        for (int column = 1; column < columnCount; column++) {

            // Math.random() * 2 lies in [0, 2), and rounding it gives 0, 1 or 2 with odds 1/4, 1/2
            // and 1/4. After subtracting 1, each column therefore moves the price by -1, 0 or +1
            // row from the one before.
            int value = (int)Math.round(Math.random()*2) - 1 + previousValue;

            stepValues.add(value);

            previousValue = value;

        }

        // The same handler object receives all three kinds of mouse event registered here.
        addMouseListener(mouseHandler);

        addMouseMotionListener(mouseHandler);

        addMouseWheelListener(mouseHandler);

        // ---------- context menu ---------------------------------

        contextMenu = new JPopupMenu();

        // ---------- place order ----------

        newOrderItem = new JMenuItem("New Order");
        // The action command strings set on these items are the exact keys handleAction compares
        // against. Renaming one requires changing the matching branch there.
        newOrderItem.setActionCommand("new_place_order");
        newOrderItem.addActionListener(actionHandler);
        contextMenu.add(newOrderItem);

        editOrderItem = new JMenuItem("Edit Order");
        editOrderItem.setActionCommand("edit_place_order");
        editOrderItem.addActionListener(actionHandler);
        contextMenu.add(editOrderItem);

        deleteOrderItem = new JMenuItem("Delete Order");
        deleteOrderItem.setActionCommand("delete_place_order");
        deleteOrderItem.addActionListener(actionHandler);
        contextMenu.add(deleteOrderItem);

        contextMenu.addSeparator();

        // ---------- position ----------

        newPositionItem = new JMenuItem("New Position");
        newPositionItem.setActionCommand("new_position");
        newPositionItem.addActionListener(actionHandler);
        contextMenu.add(newPositionItem);

        editPositionItem = new JMenuItem("Edit Position");
        editPositionItem.setActionCommand("edit_position");
        editPositionItem.addActionListener(actionHandler);
        contextMenu.add(editPositionItem);

        deletePositionItem = new JMenuItem("Delete Position");
        deletePositionItem.setActionCommand("delete_position");
        deletePositionItem.addActionListener(actionHandler);
        contextMenu.add(deletePositionItem);

        contextMenu.addSeparator();

        // ---------- entry order ----------

        newEntryContingentItem = new JMenuItem("New Entry Contigent Order");
        newEntryContingentItem.setActionCommand("new_entry_contingent_order");
        newEntryContingentItem.addActionListener(actionHandler);
        contextMenu.add(newEntryContingentItem);

        editEntryContingentItem = new JMenuItem("Edit Entry Contigent Order");
        editEntryContingentItem.setActionCommand("edit_entry_contingent_order");
        editEntryContingentItem.addActionListener(actionHandler);
        contextMenu.add(editEntryContingentItem);

        deleteEntryContingentItem = new JMenuItem("Delete Entry Contigent Order");
        deleteEntryContingentItem.setActionCommand("delete_entry_contingent_order");
        deleteEntryContingentItem.addActionListener(actionHandler);
        contextMenu.add(deleteEntryContingentItem);

        contextMenu.addSeparator();

        // ---------- exit order ----------

        attachExitContingentItem = new JMenuItem("Attach Exit Contigent Order");
        attachExitContingentItem.setActionCommand("new_exit_contingent_order");
        attachExitContingentItem.addActionListener(actionHandler);
        contextMenu.add(attachExitContingentItem);

        editExitContingentItem = new JMenuItem("Edit Exit Contigent Order");
        editExitContingentItem.setActionCommand("edit_exit_contingent_order");
        editExitContingentItem.addActionListener(actionHandler);
        contextMenu.add(editExitContingentItem);

        deleteExitContingentItem = new JMenuItem("Delete Exit Contigent Order");
        deleteExitContingentItem.setActionCommand("delete_exit_contingent_order");
        deleteExitContingentItem.addActionListener(actionHandler);
        contextMenu.add(deleteExitContingentItem);

        contextMenu.addSeparator();

        // ---------- test ----------
        newTestItem = new JMenuItem("New Test");
        newTestItem.setActionCommand("new_test");
        newTestItem.addActionListener(actionHandler);
        contextMenu.add(newTestItem);

        editTestItem = new JMenuItem("Edit Test");
        editTestItem.setActionCommand("edit_test");
        editTestItem.addActionListener(actionHandler);
        contextMenu.add(editTestItem);

        deleteTestItem = new JMenuItem("Delete Test");
        deleteTestItem.setActionCommand("delete_test");
        deleteTestItem.addActionListener(actionHandler);
        contextMenu.add(deleteTestItem);

        contextMenu.addSeparator();

        // ---------- user action ----------
        newUserActionItem = new JMenuItem("New User Action");
        newUserActionItem.setActionCommand("new_user_action");
        newUserActionItem.addActionListener(actionHandler);
        contextMenu.add(newUserActionItem);

        editUserActionItem = new JMenuItem("Edit User Action");
        editUserActionItem.setActionCommand("edit_user_action");
        editUserActionItem.addActionListener(actionHandler);
        contextMenu.add(editUserActionItem);

        deleteUserActionItem = new JMenuItem("Delete User Action");
        deleteUserActionItem.setActionCommand("delete_user_action");
        deleteUserActionItem.addActionListener(actionHandler);
        contextMenu.add(deleteUserActionItem);

        // Labels are measured with the graphics font in paintComponent, and Swing sets a
        // component's painting graphics to its own font, so this 11-point Arial is what the labels
        // use.
        setFont(FontFactory.getFontByFamily(
                                        FontFamily.FAMILY_ARIAL, 11f,
                                        FontStyle.STYLE_PLAIN));

        infoPanel = new TooltipWindow();
    }

    @Override
    public void destroy() {

        // When canClose() reports true the method returns at once, and nothing below runs, not
        // even super.destroy().
        if(canClose()) return;

        // The list contents are released before the listeners are detached.
        stepValues.release();
        items.release();

        layout = null;

        newOrderItem.removeActionListener(actionHandler);
        editOrderItem.removeActionListener(actionHandler);
        deleteOrderItem.removeActionListener(actionHandler);
        newEntryContingentItem.removeActionListener(actionHandler);
        editEntryContingentItem.removeActionListener(actionHandler);
        deleteEntryContingentItem.removeActionListener(actionHandler);
        attachExitContingentItem.removeActionListener(actionHandler);
        editExitContingentItem.removeActionListener(actionHandler);
        deleteExitContingentItem.removeActionListener(actionHandler);
        newTestItem.removeActionListener(actionHandler);
        editTestItem.removeActionListener(actionHandler);
        deleteTestItem.removeActionListener(actionHandler);
        newUserActionItem.removeActionListener(actionHandler);
        editUserActionItem.removeActionListener(actionHandler);
        deleteUserActionItem.removeActionListener(actionHandler);

        // Detaches the mouse handler from all three listener kinds it was registered for in the
        // constructor.
        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);
        removeMouseWheelListener(mouseHandler);


        infoPanel.close();

        // The superclass is torn down last, after this panel's own resources.
        super.destroy();

    }
    // ---------- painting components ------------------------------

    @Override
    public void paintComponent(Graphics graphics)
    {
        // The superclass paints first; the full-panel background fill below then covers whatever
        // it drew.
        super.paintComponent(graphics);

        // The cast is needed for setStroke and for passing g2 to each item's paint2.
        Graphics2D g2 = (Graphics2D)graphics;

        // Font, colour and stroke are saved here. The stroke is restored before the items are
        // painted, and the font and colour are restored at the end.
        Font font = graphics.getFont();

        Color color = graphics.getColor();

        Stroke stroke = g2.getStroke();

        FontMetrics fontMetrics = graphics.getFontMetrics();

        // ---------- center grid -----------

        gridBounds.x = getWidth() - gridBounds.width >> 1;
        // Subtraction binds tighter than >>, so these two lines compute (panel size - grid size) /
        // 2. For example, an 800 by 600 panel gives x = (800 - 600) / 2 = 100 and y = (600 - 450)
        // / 2 = 75.
        gridBounds.y = getHeight() - gridBounds.height >> 1;

        // The layout must follow the new origin, because items and GridMath convert grid indices
        // to pixels through it.
        layout.setX(gridBounds.x);
        layout.setY(gridBounds.y);

        // ---------- background color -----------

        graphics.setColor(backgroundColor);

        // Fills the whole panel, erasing the previous frame before anything else is drawn.
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // ---------- grid border ----------------

        graphics.setColor(gridColor);

        // The width and height are reduced by one because drawRect covers size + 1 pixels. This
        // keeps the 600 by 450 border inside gridBounds.
        graphics.drawRect(gridBounds.x, gridBounds.y,
                            gridBounds.width - 1, gridBounds.height - 1);


        // ---------- vertical axes ----------------

        graphics.setColor(gridColor);

        // Draws 41 lines at x offsets 0, 15, up to 600. The first and last coincide with the
        // border, and each line stops one pixel inside the border at top and bottom.
        for (int column = 0; column < columnCount; column++) {

            int x = column*cellWidth + gridBounds.x;

            graphics.drawLine(    x, gridBounds.y + 1 ,
                                    x, gridBounds.y + gridBounds.height - 2);

        }

        // ---------- horizontal axes ----------------

        for (int row = 0; row < rowCount; row++) {

            // Same scheme vertically: 31 lines at y offsets 0 to 450, inset one pixel from the
            // left and right border.
            int y = row*cellHeight + gridBounds.y;

            graphics.drawLine(   gridBounds.x + 1, y,
                                    gridBounds.x + gridBounds.width - 2, y);

        }

        // ---------- vertical labels ----------------

        graphics.setColor(textColor);

        // Each row label is centred on its line. y starts half a font height above the line, and
        // the baseline then adds the ascent back.
        for (int row = 0; row < rowCount; row++) {

            // center text...

            int y = row*cellHeight + gridBounds.y - (fontMetrics.getHeight() >> 1);

            int xRight = gridBounds.x + gridBounds.width + 2;
            // The label is middle step minus row, so row 0 reads 15, row 15 reads 0 and row 30
            // reads -15. Higher rows on screen are higher prices.
            String label = String.valueOf(getMiddleStep() - row);

            graphics.drawString(   label, xRight,
                                    y + fontMetrics.getAscent());


            // The same label is drawn right-aligned, 2 pixels left of the grid.
            graphics.drawString(   label, gridBounds.x -
                                    fontMetrics.stringWidth(label) - 2,

                                    y + fontMetrics.getAscent());

        }

        // ---------- horizontal labels ----------------

        graphics.setColor(textColor);

        for (int column = 0; column < columnCount; column++) {

            int x = column*cellWidth + gridBounds.x;

            int yBottom = gridBounds.y + gridBounds.height;
            // The column index is the step number, centred under its vertical line by subtracting
            // half the text width.
            String label = String.valueOf(column);

            // center text ...

            graphics.drawString(   label,
                                    x - (fontMetrics.stringWidth(label) >> 1),

                                    yBottom + fontMetrics.getAscent());

        }

        // ---------- selected vertical axes ----------------

        graphics.setColor(textColor);

        // Any negative value skips the highlight.
        if (selectedColumn >= 0) {

            int x = selectedColumn*cellWidth + gridBounds.x;

            graphics.drawLine(    x, gridBounds.y + 1,
                                    x, gridBounds.y + gridBounds.height - 2);

        }

        // ---------- marker -----------------------------------

        int markerSize = 3;

        graphics.setColor(textColor);

        // Draws a 3-pixel square centred on the left edge of the middle row. markerSize >> 1 = 1,
        // so it covers x - 1 to x + 1 around y + 15 * 15 = y + 225.
        graphics.fillRect( gridBounds.x - (markerSize >> 1),

                            gridBounds.y + getMiddleStep()*cellHeight -
                                (markerSize >> 1),

                            markerSize, markerSize);


        // ---------- price series ----------------

        g2.setStroke(createStroke());

        // PREVIEW gets dark blue. Every other value, including EDIT and null, gets brightened
        // green.
        if(mode == EditorMode.PREVIEW) {

            accentColor = new Color(0, 64, 128);

        }
        else {

            accentColor = ColorUtil.brighten(Color.GREEN);

        }

        graphics.setColor(accentColor);

        // The first segment starts at stepValues.get(0).
        int previousY = (Integer)stepValues.get(0);

        // Each iteration draws the segment that ends at this column and starts from the previous
        // column's value. 41 values therefore give 40 segments.
        for (int column = 1; column < columnCount; column++) {

            int x = column*cellWidth + gridBounds.x;

            int value = (Integer)stepValues.get(column);

            // GridMath.indexToY turns a price row value into a panel y through layout, whose
            // origin was updated at the top of this method.
            int startY = GridMath.indexToY(previousY, layout);
            int endY = GridMath.indexToY(value, layout);

            graphics.drawLine(   x - cellWidth, startY, x, endY);

            previousY = value;

        }
        // ---------- paint items ----------------

        g2.setStroke(stroke);

        // The translation lets items paint in grid-relative coordinates. That is the same space
        // findItemAt uses when it calls contains, so drawing and hit-testing agree.
        graphics.translate(gridBounds.x, gridBounds.y);

        for(OverlayElement item : (Iterable<OverlayElement>)items) {

            // Null and disabled elements are not drawn. findItemAt does not check isEnabled, so a
            // disabled element can still be clicked.
            if((item != null) && item.isEnabled()) {

                item.paint2(g2);

            }

        }

        // The translation is undone so that the mode label below is placed in panel coordinates.
        graphics.translate(-gridBounds.x, -gridBounds.y);

        // ---------- mode display ----------------------

        String modeLabel = null;

        // accentColor is reassigned here too, but the price line has already been drawn with the
        // earlier value.
        if(mode == EditorMode.PREVIEW) {

            modeLabel = "Mode: View";

            accentColor = new Color(0, 64, 128);

        }

        if(mode == EditorMode.EDIT) {

            modeLabel = "Mode: Edit";

            accentColor = ColorUtil.brighten(Color.GREEN);

        }

        // Any non-null mode draws the label in a dark blue rounded box.
        if(mode != null) {

            graphics.setColor(new Color(0, 64, 128));

            // Again the subtraction happens before the shift. The label is vertically centred in
            // the one-cell band just above the grid; for example, a font height of 13 gives (15 -
            // 13) >> 1 = 1, so labelY = y - 14.
            int labelY = gridBounds.y - cellWidth +
                               (cellHeight - fontMetrics.getHeight() >> 1);


            // The box is 2 pixels wider than the text on each side and 1 pixel taller at top and
            // bottom.
            g2.fillRoundRect(   gridBounds.x, labelY - 1,
                                fontMetrics.stringWidth(modeLabel) + 4,
                                fontMetrics.getHeight() + 2, 5, 5);


            int baseline = labelY + fontMetrics.getAscent();

            graphics.setColor(Color.WHITE);

            graphics.drawString(   modeLabel,
                                    gridBounds.x + 2, baseline);

        }

        // ---------- restore g settings -------------

        graphics.setFont(font);

        // Only the font and colour are restored here; the stroke was reset before the items were
        // painted.
        graphics.setColor(color);
    }

    /**
     * Returns the OrderItem with the given serial. Serial 0 returns null without scanning. The
     * loop does not stop at a match, so if serials repeat the last one in items wins, and it
     * returns null when nothing matches.
     */
    @Override
    public OrderItem createFirstPanel(int serial) {

        OrderItem orderItem = null;

        if(serial != 0) {

            for(OverlayElement item : (Iterable<OverlayElement>)items) {

                if(isOrder(item) && (item.getSerial() == serial)) {

                    orderItem = (OrderItem)item;

                }

            }

        }

        return orderItem;

    }

    /**
     * Same lookup as createFirstPanel, but for PositionItem elements.
     */
    @Override
    public PositionItem createSecondPanel(int serial) {

        PositionItem positionItem = null;

        if(serial != 0) {

            for(OverlayElement item : (Iterable<OverlayElement>)items) {

                if(isPosition(item) && (item.getSerial() == serial)) {

                    positionItem = (PositionItem)item;

                }

            }

        }

        return positionItem;

    }

    /**
     * Same lookup, matching entry contingencies (OrderOverlay) and returning the match cast to
     * SeriesOverlay.
     */
    @Override
    public SeriesOverlay createPanel(int serial) {

        SeriesOverlay seriesOverlay = null;

        if(serial != 0) {

            for(OverlayElement item : (Iterable<OverlayElement>)items) {

                if(isEntryContingency(item) && (item.getSerial() == serial)) {

                    seriesOverlay = (SeriesOverlay)item;

                }

            }

        }

        return seriesOverlay;

    }

    // ---------- data methods -----------------------------------

    private int getMiddleStep() {

        // 31 >> 1 = 15. This is the row index of price value 0 and the row where tests and user
        // actions are placed.
        return rowCount >> 1;

    }

    private int getStepValue(int step) {

        // Unboxes the stored Integer; the step must lie within the list, 0 to 40 after
        // construction.
        return (Integer)stepValues.get(step);

    }

    public int getStepCount() {

        // Returns 41 after construction.
        return stepValues.size();

    }

    // ---------- load, save ----------------------------------------------

    public void loadOrders(Scenario scenario){

        // The line width is stored now and only takes effect at the next paint.
        setLineWidth(scenario.getStroke());

        // Clears items but not stepValues. Each step index overwrites its own entry, so columns
        // beyond the scenario's steps keep their old values.
        items.clear();

        // Scenario step i maps to grid column i.
        for (int index = 0; index < scenario.getStepCount(); index++) {

            Step step = scenario.getStep(index);

            addOrderItem(scenario, index, step);

        }

    }

    /**
     * Rebuilds every overlay for one step at column index, in this order: price value, place
     * order, position, contingency, test.
     */
    private void addOrderItem(Scenario scenario, int index,
            Step step) {

        // Reads the "ls" key, which is the same key saveOrders writes the column's price to.
        int stepValue = step.getDeltaState().getValue("ls");

        stepValues.set(Integer.valueOf(stepValue), index);

        // ---------- place order ----------------------

        OrderLevel orderLevel = step.getOrderStore().getLevel();

        if(orderLevel != null) {

            // The order is placed at (step, its delta premium) and then shifted one snap cell by
            // addItem.
            OrderItem orderItem = new OrderItem(layout, orderLevel);

            orderItem.setPosition(new IntPair(index,
                    orderLevel.getDeltaPremium()));

            addItem(orderItem);


        }

        // ---------- position ----------------------

        PositionOrder positionOrder = step.getPositionStore().getContingency();

        if(positionOrder != null) {

            PositionItem positionItem =
                    new PositionItem(layout, positionOrder);

            positionItem.setPosition(new IntPair(index,
                    positionOrder.getDeltaPremium()));

            addItem(positionItem);

        }

        // ---------- contingent order ----------------------

        OrderSpec spec = step.getContingencyStore().getOrder();

        if(spec != null) {

            // ChartFactory decides which overlay class to build from the spec. A null result is
            // simply not added.
            GroupOverlay groupOverlay =
                    ChartFactory.createRenderer(spec, host, layout);

            if(groupOverlay != null) {

                groupOverlay.setX(index);

                // An entry trigger is placed on the price line at this step, the same rule
                // resetEntryTrigger applies during validation.
                if(isEntryContingency(groupOverlay)) {

                    IntPair entryPoint = new IntPair(index, stepValue);

                    ((OrderOverlay)groupOverlay).moveTo(entryPoint);

                }

                // An exit contingency is moved onto its source's point, so its location follows
                // its owner rather than the step's price.
                if(isExitContingency(groupOverlay)) {

                    groupOverlay.moveTo(((ContingencyGroup)
                            groupOverlay).getSource().getPoint());

                }

                addItem(groupOverlay);

            }

        }

        // ---------- test ----------------------

        SequenceControl sequence = step.getVariableStore();

        // A step has a test only when its variable store holds a non-null step list.
        if(sequence.getSteps() != null) {

            // The delay is passed into the constructor here, and saveOrders reads it back through
            // getSerial.
            TestItem testItem = new TestItem(layout, sequence.getDelay());

            // Tests sit on middle row 15, the same row new_test uses.
            testItem.setPosition(new IntPair(index, rowCount >> 1));

            testItem.setConditions(sequence.getSteps());

            int headerWidth = layout.getWidth();

            int rows = layout.getRowCount();

            int rowHeight = layout.getRowHeight();

            // Shifts the test by a third of the layout width and by rows - 1 row heights. For
            // example, a width of 600 and 31 rows of 15 give moveBy(200, 450).
            testItem.moveBy(headerWidth/3, (rows - 1)*rowHeight);

            addItem(testItem);

        }

    }

    /**
     * Writes the grid back into the scenario's existing steps. Every step index is read from
     * stepValues, so the scenario must not have more steps than the list has entries.
     */
    public Scenario saveOrders(Scenario scenario) {

        for(int index = 0; index < scenario.getStepCount(); index++) {

            Step step = scenario.getStep(index);

            VariableStore variables = step.getDeltaState();

            // The same column price is written to all three keys, but only "ls" is read back by
            // loadOrders.
            variables.setValue("ls", (Integer)stepValues.get(index));
            variables.setValue("bd", (Integer)stepValues.get(index));
            variables.setValue("ak", (Integer)stepValues.get(index));

            for(OverlayElement item: (Iterable<OverlayElement>)items) {

                // Elements are matched to a step by their column, and those at other columns are
                // skipped. Each kind writes a single slot per step, so a second element of the
                // same kind would overwrite the first; validateItems reports that case.
                if(item.getPoint().getFirst() != index) continue;

                // ---------- save place order -------------------------------

                if(isOrder(item)) {

                    OrderItem orderItem = (OrderItem)item;

                    step.getOrderStore().setLevel(
                            orderItem.getOrder());

                }

                // ---------- save position -------------------------------

                if(isPosition(item)) {

                    PositionItem positionItem = (PositionItem)item;

                    step.getPositionStore().setContingency(
                            positionItem.getPosition());

                }

                // ---------- save contingency -------------------------------

                if(isContingency(item)) {

                    GroupOverlay groupOverlay =
                            (GroupOverlay)item;

                    step.getContingencyStore().setOrder(
                            ChartFactory.getModel(groupOverlay));

                }

                // ---------- save test -------------------------------

                if(isTest(item)) {

                    TestItem testItem = (TestItem)item;

                    SequenceControl sequence = step.getVariableStore();

                    // The test's serial is stored as the delay, mirroring loadOrders.
                    sequence.setDelay(testItem.getSerial());

                    // Records the column index together with the conditions.
                    sequence.setIndex(index);

                    sequence.setSteps(testItem.getConditions());

                }

            }

        }
        // Returns the same scenario object that was passed in, now updated.
        return scenario;

    }


    // ---------- editor methods -----------------------------------

    public void setSelectedColumn(int column) {

        // A negative column removes the highlight. The repaint shows the change at once.
        selectedColumn = column;

        repaint();

    }

    // ---------- handle context menu ---------------------------

    final void handleAction(String action) {

        // ---------- place order ----------

        if(action.equals("new_place_order")) {

            // Each branch that opens a dialog reads isAccepted right after showPopupTitled, so it
            // relies on that call returning only after the dialog closes. For a new order, both
            // the column and the row come from the click through layout.
            int column = GridMath.xToIndex(clickPoint.x, layout);

            int row = GridMath.yToIndex(clickPoint.y, layout);

            IntPair position = new IntPair(column, row);

            // Every new order takes a fresh id from IdGenerator, whether or not the dialog is
            // accepted.
            OrderLevel level = new OrderLevel(IdGenerator.nextId());

            OrderItem orderItem = new OrderItem(layout, level);

            orderItem.setPosition(position);

            // The flag is false when creating and true when editing an existing order.
            ListInputPanel panel = new ListInputPanel(orderItem, false);

            panel.showPopupTitled(this, "New Place Order Information", true);

            if(panel.isAccepted()) {

                // The accepted model is added through addItem, which shifts it by one snap cell.
                addItem((OverlayElement)panel.getModel());

                repaint();

            }


        }
        else if(action.equals("edit_place_order")) {

            // findItemAt returns null over empty space. isOrder(null) is false, so the branch then
            // does nothing.
            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isOrder(item)) {

                OrderItem orderItem = (OrderItem)item;

                ListInputPanel panel =
                        new ListInputPanel(orderItem, true);

                panel.showPopupTitled(this, "Edit Place Order Information", true);

                if(panel.isAccepted()) {

                    // An edited order is not re-added. Instead, any exit contingency linked to it
                    // is resynced with the edited model.
                    addExitContingentFor(
                            (Overlay)panel.getModel());

                    repaint();

                }

            }

        }
        else if(action.equals("delete_place_order")) {

            // ---------- remove order ----------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isOrder(item)) {

                OrderItem orderItem = (OrderItem)item;

                // The owner's linked exit contingency is removed along with the order, so no exit
                // is left pointing at a deleted source.
                removeItem(orderItem);

                if(hasExitContingentFor(orderItem)) {

                    removeItem(findExitContingentFor(orderItem));

                }

                repaint();

            }

        }
        else if(action.equals("new_position")) {

            int column = GridMath.xToIndex(clickPoint.x, layout);

            int row = GridMath.yToIndex(clickPoint.y, layout);

            IntPair position = new IntPair(column, row);

            PositionOrder order = new PositionOrder(IdGenerator.nextId());

            PositionItem positionItem = new PositionItem(layout, order);

            positionItem.setPosition(position);

            ValueInputPanel panel =
                    new ValueInputPanel(positionItem, false);

            panel.showPopupTitled(this, "New Fill/Position Information", true);

            if(panel.isAccepted()) {

                addItem((OverlayElement)panel.getModel());

                repaint();

            }

        }
        else if(action.equals("edit_position")) {

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isPosition(item)) {

                PositionItem positionItem = (PositionItem)item;

                ValueInputPanel panel =
                        new ValueInputPanel(positionItem, true);

                panel.showPopupTitled(this, "Edit Fill/Position Information", true);

                if(panel.isAccepted()) {

                    addExitContingentFor(
                            (Overlay)panel.getModel());

                    repaint();

                }

            }

        }
        else if(action.equals("delete_position")) {

            // ---------- remove position -------------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isPosition(item)) {

                PositionItem positionItem = (PositionItem)item;

                removeItem(positionItem);

                if(hasExitContingentFor(positionItem)) {

                    removeItem(findExitContingentFor(positionItem));

                }

                repaint();

            }

        }
        else if(action.equals("new_entry_contingent_order")) {

            // ---------- new entry contingent order ---------------

            int column = GridMath.xToIndex(clickPoint.x, layout);

            // The clicked row is ignored; the entry contingency starts on the price at the clicked
            // column.
            int stepValue = getStepValue(column);

            IntPair position = new IntPair(column, stepValue);

            // A null editor opens the dialog for a new contingency. The edit branch passes the
            // existing overlay instead.
            ContingencyPanel panel =
                    new ContingencyPanel(  layout, position, null);

            panel.showPopupTitled(this, "New Entry Contingent Order Information", true);

            if(panel.isAccepted()) {

                addItem((OverlayElement)panel.currentEditor());

                repaint();

            }

        }
        else if(action.equals("edit_entry_contingent_order")) {

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isEntryContingency(item)) {

                OrderOverlay orderOverlay = (OrderOverlay)item;

                // Editing re-anchors the dialog to the current price at the overlay's column, not
                // to its stored row.
                int column = orderOverlay.getPoint().getFirst();

                int stepValue = getStepValue(column);

                IntPair position = new IntPair(column, stepValue);

                ContingencyPanel panel =   new ContingencyPanel(
                                                layout, position, orderOverlay);

                panel.showPopupTitled(this, "Edit Entry Contingent Order Information", true);

                if(panel.isAccepted()) {

                    // Resyncs any exit contingency attached to the edited entry.
                    addExitContingentFor((Overlay)panel.currentEditor());

                    repaint();

                }

            }

        }
        else if(action.equals("delete_entry_contingent_order")) {

            // ---------- remove contingency -------------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isEntryContingency(item)) {

                SeriesOverlay seriesOverlay = (SeriesOverlay)item;

                removeItem(seriesOverlay);

                if(hasExitContingentFor(seriesOverlay)) {

                    removeItem(findExitContingentFor(seriesOverlay));

                }

                repaint();

            }

        }
        else if(action.equals("new_exit_contingent_order")) {

            // ---------- attach exit contingency ---------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            // Rejects any element that is not an Overlay, including null from an empty-space
            // click, by showing an error and returning.
            if(!isExitOwner(item)) {

                new MessageWindow("An Exit Contingent Order have to be attached \n"
                                            + "to an Order or an Entry Contingent Order.",
                                                        true, MessageWindow.errorLevel)
                                                                .showPopupTitled(this,
                                                        Messages.getMessage("General", "Error"),
                                                        true);

                return;

            }

            Overlay owner = (Overlay)item;

            int column = owner.getPoint().getFirst();

            // Row 0 is passed as the dialog's starting row for the exit; the column is the
            // owner's.
            IntPair position = new IntPair(column, 0);

            ExitContingencyPanel panel =
                    new ExitContingencyPanel(layout, position, owner, null);

            panel.showPopupTitled(this, "Attached Exit Contingent Order Information", true);

            if(panel.isAccepted()) {

                // The built exit is appended through addItem, so it is shifted by one snap cell
                // like other contingencies.
                addItem(panel.buildExit());

                repaint();

            }

        }
        else if(action.equals("edit_exit_contingent_order")) {

            // ---------- edit exit contingency ---------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isExitContingency(item)) {

                LinkedOverlay linked = (LinkedOverlay)item;

                Overlay owner = linked.getSource();

                int column = linked.getPoint().getFirst();

                IntPair position = new IntPair(column, 0);

                ExitContingencyPanel panel =
                        new ExitContingencyPanel(layout, position, owner, linked);

                panel.showPopupTitled(this, "Edit Exit Contingent Order Information", true);

                if(panel.isAccepted()) {

                    // The existing element is kept and overwritten through copyFrom, so it keeps
                    // its place in items and its link to the owner.
                    linked.copyFrom(panel.buildExit());

                    // Its enabled state is taken from the first child of the built exit, which is
                    // cast to OrderItem.
                    linked.setEnabled3(((OrderItem)panel.buildExit().getChildren().
                                                        first())
                                                            .isActive());

                    repaint();

                }

            }

        }
        else if(action.equals("delete_exit_contingent_order")) {

            // ---------- remove exit contingency --------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isExitContingency(item)) {

                // Only the exit is removed; its owner stays.
                removeItem((CompositeOverlay)item);

                repaint();

            }

        }
        else if(action.equals("new_test")) {

            // ---------- new test ---------------

            int column = GridMath.xToIndex(clickPoint.x, layout);

            // New tests always start on middle row 15, whatever row was clicked.
            int row = rowCount >> 1;

            IntPair position = new IntPair(column, row);

            ConditionEditorPanel panel = new ConditionEditorPanel(
                                                        layout, position, null);

            panel.showPopupTitled(this, "New Test Information", true);

            if(panel.isAccepted()) {

                addItem(panel.buildCondition());

                repaint();

            }

        }
        else if(action.equals("edit_test")) {

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isTest(item)) {

                TestItem testItem = (TestItem)item;

                IntPair position = testItem.getPoint();

                ConditionEditorPanel panel = new ConditionEditorPanel(layout,
                        position, testItem);

                panel.showPopupTitled(this, "Edit Test Information", true);

                if(panel.isAccepted()) {

                    // The test is updated in place with copyFrom, keeping its position in items.
                    testItem.copyFrom(panel.buildCondition());

                    repaint();

                }

            }

        }
        else if(action.equals("delete_test")) {

            // ---------- remove test --------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isTest(item)) {

                removeItem((TestItem)item);

                repaint();

            }

        }
        else if(action.equals("new_user_action")) {

            // ---------- new user action ---------------

            int column = GridMath.xToIndex(clickPoint.x, layout);

            // New user actions also start on middle row 15.
            int row = rowCount >> 1;

            IntPair position = new IntPair(column, row);

            ActionInfoPanel panel =
                    new ActionInfoPanel(layout, position, null);

            panel.showPopupTitled(this, "New User Action Information", true);

            if(panel.isAccepted()) {

                addItem(panel.buildAction());

                repaint();

            }

        }
        else if(action.equals("edit_user_action")) {

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isUserAction(item)) {

                UserAction userAction = (UserAction)item;

                IntPair position = userAction.getPoint();

                ActionInfoPanel panel =
                        new ActionInfoPanel(layout, position, userAction);

                panel.showPopupTitled(this, "Edit User Action Information", true);

                if(panel.isAccepted()) {

                    // The existing user action takes the built result through handle, rather than
                    // being replaced.
                    userAction.handle(panel.buildAction());

                    repaint();

                }


            }

        }
        else if(action.equals("delete_user_action")) {

            // ---------- remove user action --------------

            OverlayElement item = findItemAt(clickPoint.x, clickPoint.y);

            if(isUserAction(item)) {

                removeItem((UserAction)item);

                repaint();

            }

        }


    }

    // ---------- item methods -----------------------------------

    public void addItem(OverlayElement item) {

        // A null element is ignored.
        if(item == null) return;

        // Every element except tests and user actions is shifted by one snap cell, (15, 15).
        if(!isTest(item) && !isUserAction(item)) {

             item.moveBy(snapWidth, snapHeight);

         }

        if(isPosition(item)) {

            // Positions receive a second moveBy of (15, 18), so a position gets both calls.
            item.moveBy(snapWidth, snapHeight + 3);

        }

        // Appended last, so it is painted on top and picked first by findItemAt.
        items.add(item);

    }

    public void removeItem(OverlayElement item) {

        // Removal is by identity, so an equal but distinct element stays in the list.
        items.removeIdentity(item);

    }

    final OverlayElement findItemAt(int x, int y) {

        // Scans last to first, matching the paint order, so the topmost element wins.
        for(int index = items.size() - 1; index >= 0; index--) {

            OverlayElement item = (OverlayElement)items.get(index);

            // Panel coordinates are shifted by the grid origin to the grid-relative space items
            // use.
            if(item.contains(x - gridBounds.x, y - gridBounds.y)) {

                return item;

            }

        }

        // Returns null when no element contains the point.
        return null;

    }

    /**
     * Collects every element containing the point, first to last. It returns null rather than an
     * empty view when there are none.
     */
    final ObjectListView findItemsAt(int x, int y) {

        ObjectList found = null;

        for(OverlayElement item : (Iterable<OverlayElement>)items) {

            if(item.contains(x - gridBounds.x, y - gridBounds.y)) {

                // The list is created only on the first hit.
                if(found == null) found = new ObjectList();

                found.add(item);

            }

        }

        return found != null ? found.getView() : null;

    }

    // ---------- input methods ---------------------------

    final boolean isSelectClick(MouseEvent event) {

        // When the event reports no button, the held-button modifier mask decides instead.
        if(event.getButton() == MouseEvent.NOBUTTON) {

            return (event.getModifiers() & MouseEvent.BUTTON1_MASK) != 0;

        }

        return event.getButton() == MouseEvent.BUTTON1;

    }

    /**
     * Same rule as isSelectClick, but for the right button (BUTTON3).
     */
    final boolean isContextClick(MouseEvent event) {

        if(event.getButton() == MouseEvent.NOBUTTON) {

            return (event.getModifiers() & MouseEvent.BUTTON3_MASK) != 0;

        }

        return event.getButton() == MouseEvent.BUTTON3;

    }

    // ---------- exit contingent methods -----------------------------------

    private void resetEntryTrigger(OrderOverlay orderOverlay) {

        // Moves the entry trigger back onto the price line at its column. For example, column 12
        // with a price of 3 gives adjustTo(12, 3).
        int column = orderOverlay.getPoint().getFirst();

        int stepValue = getStepValue(column);

        orderOverlay.adjustTo(new IntPair(column, stepValue));

    }

    private void addExitContingentFor(Overlay owner) {

        // Only refreshes an exit contingency that already exists. It never creates one, and does
        // nothing when the owner has none.
        if(hasExitContingentFor(owner)) {

            LinkedOverlay linked = findExitContingentFor(owner);

            // The order is bind, copy data, set enabled from the owner's active flag, then move to
            // the owner's point.
            linked.bindTo(owner);

            linked.updateFrom(owner);

            linked.setEnabled3(owner.isActive());

            linked.adjustTo(owner.getPoint());

        }

    }

    private boolean hasOtherOrderAt(int step, OverlayElement item) {

        // Matches by column and skips the item itself by identity. Returns true as soon as a
        // different order shares the step.
        for(OverlayElement other : (Iterable<OverlayElement>)items) {

            if((other.getPoint().getFirst() == step) && isOrder(other)) {

                if(other != item) return true;

            }

        }

        return false;

    }

    private boolean hasOtherPositionAt(int step, OverlayElement item) {

        // Same check as hasOtherOrderAt, for positions.
        for(OverlayElement other : (Iterable<OverlayElement>)items) {

            if((other.getPoint().getFirst() == step) && isPosition(other)) {

                if(other != item) return true;

            }

        }

        return false;

    }

    private boolean hasOtherContingencyAt(int step, OverlayElement item) {

        // Same check, for any contingency overlay.
        for(OverlayElement other : (Iterable<OverlayElement>)items) {

            if((other.getPoint().getFirst() == step) && isContingency(other)) {

                if(other != item) return true;

            }

        }

        return false;

    }

    /**
     * Compares owners with equals, unlike the identity checks used elsewhere.
     */
    private boolean hasExitContingentFor(Overlay owner) {

        for(OverlayElement item : (Iterable<OverlayElement>)items) {

            if(isExitContingency(item)) {

                if(owner.equals(((LinkedOverlay)item).getSource())) {

                    return true;

                }

            }

        }

        return false;

    }

    /**
     * Returns the first exit whose source equals the owner, or null, which is why callers check
     * hasExitContingentFor first.
     */
    private LinkedOverlay findExitContingentFor(Overlay owner) {

        for(OverlayElement item : (Iterable<OverlayElement>)items) {

            if(isExitContingency(item)) {

                LinkedOverlay linked =  ((LinkedOverlay)item);

                if(owner.equals(linked.getSource())) {

                    return linked;

                }

            }

        }

        return null;

    }

    // ---------- item type methods -----------------------------------

    private boolean isOrder(OverlayElement item) {

        // instanceof is false for null, so every predicate below returns false for null.
        return item instanceof OrderItem;

    }

    private boolean isPosition(OverlayElement item) {

        return item instanceof PositionItem;

    }

    private boolean isContingency(OverlayElement item) {

        // Counts any GroupOverlay. addOrderItem tests a GroupOverlay against both the entry and
        // the exit predicates, so such an element may also satisfy those.
        return item instanceof GroupOverlay;

    }

    private boolean isEntryContingency(OverlayElement item) {

        return item instanceof OrderOverlay;

    }

    final boolean isExitContingency(OverlayElement item) {

        return item instanceof ContingencyGroup;

    }

    private boolean isGroupContingency(OverlayElement item) {

        return item instanceof LinkedGroupOverlay;

    }

    private boolean isTimedContingency(OverlayElement item) {

        // Labelled elements are treated as timed contingencies and carry an activation step in
        // getIndex.
        return item instanceof Labelled;

    }

    private boolean isTimedEntry(Labelled labelled) {

        return labelled.getStyle() == OrderType.TIMED_ENTRY;

    }

    private boolean isTimedExit(Labelled labelled) {

        return labelled.getStyle() == OrderType.TIMED_EXIT;

    }

    final boolean isExitOwner(OverlayElement item) {

        // Any Overlay may own an exit contingency.
        return item instanceof Overlay;

    }

    private boolean isTest(OverlayElement item) {

        return item instanceof TestItem;

    }

    private boolean isUserAction(OverlayElement item) {

        return item instanceof UserAction;

    }

    // ---------- update context menu items -----------------------------------

    final void updateMenuState(OverlayElement item) {

        // ---------- hide info panel ----------------

        infoPanel.setVisible(false);

        // ---------- menu items ----------------------

        boolean order = isOrder(item);
        // Each flag is false for null, so right-clicking empty space disables every edit, delete
        // and attach item. The New items are never changed here.
        boolean position = isPosition(item);
        boolean contingency = isEntryContingency(item);
        boolean exitContingency = isExitContingency(item);
        boolean test = isTest(item);
        boolean userAction = isUserAction(item);

        editOrderItem.setEnabled(order);
        deleteOrderItem.setEnabled(order);

        editPositionItem.setEnabled(position);
        deletePositionItem.setEnabled(position);

        editEntryContingentItem.setEnabled(contingency);
        deleteEntryContingentItem.setEnabled(contingency);

        attachExitContingentItem.setEnabled(order);
        // This call overrides the previous line, so attach follows the contingency flag alone; the
        // blocks below then recompute it for orders, positions and entries.
        attachExitContingentItem.setEnabled(contingency);

        if(order) {

            // Attach is allowed only while the owner has no exit yet, matching the
            // one-exit-per-owner check in validateItems.
            if(hasExitContingentFor((OrderItem)item)) {

                attachExitContingentItem.setEnabled(false);

            }
            else {

                attachExitContingentItem.setEnabled(true);

            }

        }

        if(position) {

            if(hasExitContingentFor((PositionItem)item)) {

                attachExitContingentItem.setEnabled(false);

            }
            else {

                attachExitContingentItem.setEnabled(true);

            }

        }

        if(contingency) {

            if(hasExitContingentFor((OrderOverlay)item)) {

                attachExitContingentItem.setEnabled(false);

            }
            else {

                attachExitContingentItem.setEnabled(true);

            }

        }

        // Exit contingencies can be edited and deleted, but attach stays disabled for them.
        editExitContingentItem.setEnabled(exitContingency);
        deleteExitContingentItem.setEnabled(exitContingency);

        editTestItem.setEnabled(test);
        deleteTestItem.setEnabled(test);

        editUserActionItem.setEnabled(userAction);
        deleteUserActionItem.setEnabled(userAction);

    }

    // ---------- validate items -----------------------------------

    public boolean validateItems() {

        // Walks items once. Each element is first normalised and then checked. The first violation
        // shows an error parented to this panel's parent and returns false, so later elements stay
        // unnormalised. True means every check passed.
        for(OverlayElement item : (Iterable<OverlayElement>)items) {

            if(isEntryContingency(item)) {

                // Keeps each entry trigger on the current price at its column.
                resetEntryTrigger((OrderOverlay)item);

            }

            if(isExitContingency(item)) {

                // Resyncs each exit with its source before the ordering checks read the source's
                // position.
                addExitContingentFor(((LinkedOverlay)item).getSource());

            }

            int step = item.getPoint().getFirst();

            // A 14-point font is built for each element and used only if an error window is shown.
            Font font = FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL,
                                            14f, FontStyle.STYLE_PLAIN);

            if(isOrder(item)) {

                // For example, two orders both at column 7 fail here, naming step 7.
                if(hasOtherOrderAt(step, item)) {

                    String message = "You can't place 2 orders at the same step.\n"

                             + "You have 2 orders at step " + step + ".\n"
                             + "Please change their position.";

                    new MessageWindow( message, true,
                                             MessageWindow.errorLevel, font)
                                             
                                        .showPopupTitled(this.getParent(),

                                                Messages.getMessage("General", "Error"),
                                                true);

                    return false;

                }

            }

            if(isPosition(item)) {

                if(hasOtherPositionAt(step, item)) {

                    String message = "You can't place 2 positions at the same step.\n"

                             + "You have 2 positions at step " + step + ".\n"
                             + "Please change their position.";

                    new MessageWindow( message, true,
                                             MessageWindow.errorLevel, font)

                                        .showPopupTitled(this.getParent(),

                                                Messages.getMessage("General", "Error"),
                                                true);

                    return false;

                }

            }

            // Any GroupOverlay counts, so two contingencies of any kind at one step fail.
            // saveOrders has only one contingency slot per step.
            if(isContingency(item)) {

                if(hasOtherContingencyAt(step, item)) {

                    String message = "You can't place 2 contingencies at the same step.\n"

                             + "You have 2 contingencies at step " + step + ".\n"
                             + "Please change their position.";

                    new MessageWindow( message, true,
                                             MessageWindow.errorLevel, font)

                                        .showPopupTitled(this.getParent(),

                                                Messages.getMessage("General", "Error"),
                                                true);

                    return false;

                }

            }

            // ---------- step order ----------

            if(isExitContingency(item)) {

                LinkedOverlay exitItem = (LinkedOverlay)item;

                int ownerStep = exitItem.getSource().getPoint().getFirst();

                int serial = exitItem.getSerial();

                // The exit must come strictly after its owner. An owner at 10 with an exit at 10
                // fails; an exit at 11 passes.
                if(ownerStep >= step) {

                    String message = "An exit contingent order have to be after it's owner.\n"

                                     + "#" + serial + " exit contingency is not after it's owner.\n"
                                     + "Please change their position.";


                    new MessageWindow( message, true,
                                             MessageWindow.errorLevel, font)

                                        .showPopupTitled(this.getParent(),

                                                Messages.getMessage("General", "Error"),
                                                true);

                    return false;

                }

            }

            // ---------- one exit contingency per owner ----------

            if(isExitContingency(item)) {

                Overlay owner = ((LinkedOverlay)item).getSource();

                // Each exit is compared with every other element, so a duplicate pair is reported
                // when the first of the two is reached.
                for(OverlayElement other : (Iterable<OverlayElement>)items) {

                    if(other != item) {

                        if(isExitContingency(other) && owner.equals(
                                    ((LinkedOverlay)other).getSource())) {

                            new MessageWindow("An order\\position\\entry contingency can't be owner\n"

                                                    + "for 2 or more exit contingencies at the same time.\n"
                                                    + "Please delete it\\them.",

                                                        true,
                                                        MessageWindow.errorLevel, font)

                                                        .showPopupTitled(this.getParent(),

                                                                Messages.getMessage("General", "Error"),
                                                                true);

                            return false;

                        }

                    }

                }

            }

            // ---------- timed activation step ----------

            if(isTimedContingency(item)) {

                Labelled labelled = (Labelled)item;

                // The activation step must be at least the element's own step. At step 12,
                // activation 11 fails and 12 passes.
                if(labelled.getIndex() < step) {

                    String prefix = "Activation step for ";

                    // The prefix grows only for the timed entry and timed exit styles; any other
                    // style keeps the plain prefix.
                    if(isTimedEntry(labelled)) {

                        prefix = prefix + "Timed Entry ";

                    }

                    if(isTimedExit(labelled)) {

                        prefix = prefix + "Timed Exit ";

                    }

                    String string =  prefix + "contingency has to be\n"

                                     + "bigger than or equal with it's step (" + step + ").\n"
                                     + "Please modify activation step's value or the contingency's position.";

                    new MessageWindow( string, true,
                                             MessageWindow.errorLevel, font)

                                        .showPopupTitled(this.getParent(),

                                                Messages.getMessage("General", "Error"),
                                                true);

                    return false;

                }

            }

            // ---------- timed legs of OCO exit ----------

            if(isGroupContingency(item)) {

                LinkedGroupOverlay groupOverlay =  (LinkedGroupOverlay)item;

                // Only enabled timed legs are checked, each against the group's own step.
                for(LinkedOverlay leg : (Iterable<LinkedOverlay>)
                                                    groupOverlay.getLegs()) {

                    if(leg.isEnabled() && isTimedContingency(leg)) {

                        int serial = leg.getSerial();

                        if( ((Labelled)leg).getIndex() < step ) {

                            String string =

                                "Activation step for Timed Exit contingency "

                                        + "from #" + serial + " OCO Exit contingency\n"
                                        + "has to be bigger than or equal with it's step (" + step + ").\n"
                                        + "Please modify activation step's value or the contingency's position.";


                            new MessageWindow( string, true,
                                                     MessageWindow.errorLevel, font)

                                                .showPopupTitled(this.getParent(),

                                                        Messages.getMessage("General", "Error"),
                                                        true);

                            return false;

                        }

                    }

                }

            }

        }

        // Reached only when every element passed every check.
        return true;

    }

    // ---------- render properties methods -----------------------------------

    public void setLineWidth(int width) {

        // Does not repaint; the new width shows at the next paint.
        strokeWidth = width;

    }

    public BasicStroke createStroke() {

        // Builds a new stroke on every call, with round caps and joins, for the price line.
        return new BasicStroke(strokeWidth, BasicStroke.CAP_ROUND,
                                            BasicStroke.JOIN_ROUND);

    }
    
}
