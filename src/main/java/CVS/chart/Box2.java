/*
 * Lays out a strip of cells, one per entry of the given list, with a marker after them, and passes
 * painting and pointer input on to them. relayout rebuilds the cells, places them end to end from
 * the box origin along the orientation, puts the marker after the last one and lets computeSize
 * total the extents; setPosition later shifts everything by one offset. updateHover records a
 * hover in dirty, which dragAt requires and applyChanges clears. Cells call back into the box for
 * the orientation, the owner and the interval formatters.
 */
package CVS.chart;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.Graphics;
import java.awt.Rectangle;

class Box2 extends LifecycleObject {
    private Rectangle bounds;
    private ChartControlAdapter renderer;
    private ItemList contracts;
    private ObjectList cells;
    private ResizableHandle marker;
    private ChartHost3 owner;
    private Orientation orientation;
    private float scale;
    /**
     * ready and enabled gate painting and input; ready turns true only after the constructor has
     * laid out the cells.
     */
    private boolean ready;
    private boolean dirty;  // True while a cell or the marker is hovered
    private boolean enabled;
    private boolean visible;

    public Box2(ObjectListView entries,
                float scale,
                Orientation orientation,
                ChartHost3 owner) {
        this.scale = scale;
        this.owner = owner;
        this.orientation = orientation;
        // The renderer is built first because the marker and every cell take it.
        this.renderer = new ChartControlAdapter(this, owner);
        this.contracts = new ItemList(this, entries);
        this.cells = new ObjectList(contracts.size());
        this.marker = new ResizableHandle(this, renderer);
        this.bounds = new Rectangle();
        // relayout reads orientation, contracts, cells and marker, so it runs after all of them
        // are set.
        relayout();
        ready = true;
        enabled = true;
        visible = true;
    }

    @Override
    public void release() {
        // A repeated call returns here, so cells, marker and renderer are not released twice.
        if (isReleased2()) {
            return;
        }
        for (int i = 0; i < cells.size(); i++) {
            BoxCell cell = (BoxCell) cells.get(i);
            cell.release();
        }
        cells.release();
        marker.release();
        renderer.release();
        // Once the owner is cleared getController returns null, which buildRequest and
        // BoxCell.updateSelection check for.
        owner = null;
        super.release();
    }

    public int getX() {
        return bounds.x;
    }

    public int getY() {
        return bounds.y;
    }

    public int getWidth() {
        return bounds.width;
    }

    public int getHeight() {
        return bounds.height;
    }

    final void computeSize() {
        // Along the strip the cell extents add up and the marker's extent is appended; across it
        // the largest cell wins and the marker is ignored. Example: horizontal, three cells 22
        // wide and 20, 30, 20 tall, with a marker 8 wide, gives 74 by 30. The origin is left
        // unchanged.
        int width = 0;
        int height = 0;
        boolean horizontal = orientation == Orientation.LEFT_TO_RIGHT ||
                orientation == Orientation.RIGHT_TO_LEFT;
        for (int i = 0; i < cells.size(); i++) {
            BoxCell cell = (BoxCell) cells.get(i);
            if (horizontal) {
                width += cell.getWidth();
                height = Math.max(height, cell.getHeight());
            } else {
                width = Math.max(width, cell.getWidth());
                height += cell.getHeight();
            }
        }
        if (horizontal) {
            width += marker.getWidth();
        } else {
            height += marker.getHeight();
        }
        bounds.width = width;
        bounds.height = height;
    }

    public void setPosition(int x, int y) {
        // Shifting by the difference keeps every offset without a relayout: moving from (10,10) to
        // (15,8) moves each cell and the marker by 5 and -2.
        int dx = x - bounds.x;
        int dy = y - bounds.y;
        bounds.setLocation(x, y);
        for (int i = 0; i < cells.size(); i++) {
            BoxCell cell = (BoxCell) cells.get(i);
            cell.setPosition(cell.getX() + dx, cell.getY() + dy);
        }
        marker.setLocation(marker.getX() + dx, marker.getY() + dy);
    }

    public Orientation getOrientation() {
        return orientation;
    }

    public void paint(Graphics g, InteractionMode mode) {
        if (!ready || !enabled) {
            return;
        }
        // Each cell gets the scale before drawing its label, and the marker is drawn last, over
        // the cells.
        for (int i = 0; i < cells.size(); i++) {
            BoxCell cell = (BoxCell) cells.get(i);
            cell.paint(g, scale);
            cell.paintLabel(g, mode);
        }
        marker.paintScaled(g, scale);
        marker.paintWithState(g, mode);
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean updateHover(int x, int y) {
        if (!ready || !enabled) {
            return false;
        }
        // This local shadows the field. The short-circuit skips only isSelected, so every cell
        // still gets updateSelection and a cell the pointer just left can clear itself.
        boolean dirty = false;
        for (int i = 0; i < cells.size(); i++) {
            BoxCell cell = (BoxCell) cells.get(i);
            cell.updateSelection(x, y);
            dirty = dirty || cell.isSelected();
        }
        marker.updateHover(x, y);
        dirty = dirty || marker.isHovered();
        this.dirty = dirty;
        return dirty;
    }

    /**
     * Clears the hover state and notifies the cells and the marker.
     *
     * @return True if the box was hovered
     */
    public boolean applyChanges() {
        if (!ready) {
            return false;
        }
        // Cells and marker are notified only if the last updateHover found a hover; their return
        // values are not used.
        if (dirty) {
            dirty = false;
            for (int i = 0; i < cells.size(); i++) {
                BoxCell cell = (BoxCell) cells.get(i);
                cell.hasContent();
            }
            marker.isDragging();
            return true;
        }
        return false;
    }

    /**
     * Forwards the position to the cells and the marker while the box is hovered.
     *
     * @return True if the position was forwarded
     */
    public boolean dragAt(int x, int y) {
        // Points pass only between an updateHover that found a hover and the next applyChanges.
        if (ready && enabled && dirty) {
            for (int i = 0; i < cells.size(); i++) {
                BoxCell cell = (BoxCell) cells.get(i);
                cell.mouseDown(x, y);
            }
            marker.containsPoint(x, y);
            return true;
        }
        return false;
    }

    public boolean pressAt(int x, int y) {
        // Returns true whenever the box is ready and enabled, whether or not anything acted on the
        // point.
        if (ready && enabled) {
            for (int i = 0; i < cells.size(); i++) {
                BoxCell cell = (BoxCell) cells.get(i);
                cell.mouseUp(x, y);
            }
            marker.isDropTargetAt(x, y);
            return true;
        }
        return false;
    }

    public boolean handleClick(int x, int y) {
        if (ready && enabled) {
            // The first cell whose label accepts the click ends the search; the marker is asked
            // only if no cell did.
            for (int i = 0; i < cells.size(); i++) {
                BoxCell cell = (BoxCell) cells.get(i);
                if (cell.hitLabel(x, y)) {
                    return true;
                }
            }
            return marker.isPressedAt(x, y);
        } else {
            return false;
        }
    }

    public void relayout() {
        BoxCell cell;
        int x, y;

        // Replace the cells with one per entry
        for (int i = 0; i < cells.size(); i++) {
            cell = (BoxCell) cells.get(i);
            // Released before the list is cleared, so each old label is released too.
            cell.release();
        }
        cells.clear();
        for (int i = 0; i < contracts.size(); i++) {
            ItemEntry item = contracts.getItem(i);
            cell = new BoxCell(this, renderer, item);
            cells.add(cell);
        }

        // Position cells sequentially
        x = bounds.x;
        y = bounds.y;
        boolean horizontal = orientation == Orientation.LEFT_TO_RIGHT ||
                orientation == Orientation.RIGHT_TO_LEFT;
        // Cells share one coordinate across the strip; vertical from (0,0) with cells 14 and 16
        // tall puts them at y 0 and 14 and the marker at y 30.
        for (int i = 0; i < cells.size(); i++) {
            cell = (BoxCell) cells.get(i);
            cell.setPosition(x, y);
            if (horizontal) {
                x += cell.getWidth();
            } else {
                y += cell.getHeight();
            }
        }

        // Position marker
        marker.setLocation(x, y);
        computeSize();
    }

    final ChartHost3 getController() {
        return owner;
    }

    final String formatIntervalShort(NamedItem iw) {
        String text;
        // Null or an unknown name gives an empty string; the name must be non-null, since equals
        // is called on it. Calendar names drop a count of 1 (day 1 gives D, week 2 gives 2W),
        // intraday shows only the count (intraday 5 gives 5), and the rest always append a letter
        // (tick 100 gives 100T).
        if (iw == null) {
            text = "";
        } else {
            String name = iw.getName();
            int count = iw.getCount();
            if (name.equals("day")) {
                text = count == 1 ? "D" : String.valueOf(count) + "D";
            } else if (name.equals("week")) {
                text = count == 1 ? "W" : String.valueOf(count) + "W";
            } else if (name.equals("month")) {
                text = count == 1 ? "M" : String.valueOf(count) + "M";
            } else if (name.equals("quarterly")) {
                text = count == 1 ? "Q" : String.valueOf(count) + "Q";
            } else if (name.equals("yearly")) {
                text = count == 1 ? "Y" : String.valueOf(count) + "Y";
            } else if (name.equals("intraday")) {
                text = String.valueOf(count);
            } else if (name.equals("tick")) {
                text = String.valueOf(count) + "T";
            } else if (name.equals("volume")) {
                text = String.valueOf(count) + "V";
            } else if (name.equals("pchange")) {
                text = String.valueOf(count) + "P";
            } else if (name.equals("prange")) {
                text = String.valueOf(count) + "R";
            } else {
                text = "";
            }
        }
        return text;
    }

    final String formatIntervalLong(NamedItem iw) {
        String text;
        // Same cases as formatIntervalShort, spelled out: day 1 gives Daily, day 3 gives 3 Day,
        // intraday 15 gives 15 Minute.
        if (iw == null) {
            text = "";
        } else {
            String name = iw.getName();
            int count = iw.getCount();
            if (name.equals("day")) {
                text = count == 1 ? "Daily" : String.valueOf(count) + " Day";
            } else if (name.equals("week")) {
                text = count == 1 ? "Weekly" : String.valueOf(count) + " Week";
            } else if (name.equals("month")) {
                text = count == 1 ? "Monthly" : String.valueOf(count) + " Month";
            } else if (name.equals("quarterly")) {
                text = count == 1 ? "Quarterly" : String.valueOf(count) + " Quarter";
            } else if (name.equals("yearly")) {
                text = count == 1 ? "Yearly" : String.valueOf(count) + " Year";
            } else if (name.equals("intraday")) {
                text = String.valueOf(count) + " Minute";
            } else if (name.equals("tick")) {
                text = String.valueOf(count) + " Tick";
            } else if (name.equals("volume")) {
                text = String.valueOf(count) + " Volume";
            } else if (name.equals("pchange")) {
                text = String.valueOf(count) + " Price Change";
            } else if (name.equals("prange")) {
                text = String.valueOf(count) + " Price Range";
            } else {
                text = "";
            }
        }
        return text;
    }

    /**
     * Builds a chart entry like the selected one, with the given interval.
     *
     * @param iw Interval of created chart
     * @return Chart entry
     */
    final SeriesDescriptor buildRequest(NamedItem iw) {
        ChartDescriptor regular;
        SpreadDescriptor spread;

        // Null when the box is released, nothing is selected or the selection has neither
        // descriptor; iw is dereferenced only past the selection check.
        ChartHost3 controller = getController();
        if (controller == null) {
            return null;
        }
        SeriesDescriptor current = controller.getSelection();
        if (current == null) {
            return null;
        } else if ((regular = current.getChartDescriptor()) != null) {
            // Only the selection's symbol name carries over; interval, count and period come from
            // iw, and unlike CellLabel.buildChart no continuation settings are added.
            LookbackLimit period = ChartFactory.buildPeriod(iw.getName(), iw.getCount());
            ChartDescriptor descr = new ChartDescriptor(regular.getName(),
                    iw.getName(), iw.getCount(),
                    period);
            DataSource2 transients = new DataSource2();
            return new SeriesDescriptor(descr, transients);
        } else if ((spread = current.getSpreadDescriptor()) != null) {
            LookbackLimit period = ChartFactory.buildPeriod(iw.getName(), iw.getCount());
            // The spread keeps its resource type; only interval and period change.
            spread = spread.withResourceFormula(spread.getResType(),
                    iw.getName(), iw.getCount(),
                    period);
            DataSource2 transients = new DataSource2();
            return new SeriesDescriptor(spread, transients);
        } else {
            return null;
        }
    }

}
