package CVS.ui.options;

import java.awt.Color;

import javax.swing.event.TableModelEvent;

import CVS.LifecycleObject;
import CVS.ComponentsV2.model.ExtendedTableModel;
import CVS.collections.ObjectList;
import CVS.util.TimerRegistry;

/**
 * Used to control the highlighting of row cells in a table.
 */
class HighlightController extends LifecycleObject
{
    /** The parent table model */
    private ExtendedTableModel model;

    /** The current highlight colors */
    private ObjectList highlightColors;
    private ObjectList lastHighlightColors;
    private ObjectList askBidColors;

    private ObjectList cellColors;

    /** Collection of all records that changed */
    private ObjectList changedCells;

    /** The Color source */
    private HighlightColors colorSource;

    /** Synchronized lock */
    private Object lock;

    /** Time of the last cell request */
    private long lastRefreshMillis;

    /** The grid of cell data */
    private HighlightGrid cellGrid;
    private RefreshTask refreshTask;

    /**
     * Creates a highlight manager for the specified table.
     *
     * @param model table model whose cells are highlighted.
     * @param colorSource The source colors for highlighting.
     */
    public HighlightController(ExtendedTableModel model, HighlightColors colorSource)
    {
        this.model = model;
        this.colorSource = colorSource;

        // Each list is indexed by cell state. Slots 0 to 2 are filled by refreshColors and the
        // update methods.
        highlightColors = new ObjectList(4);
        lastHighlightColors = new ObjectList(4);
        askBidColors = new ObjectList(4);
        cellColors = new ObjectList(4);

        changedCells = new ObjectList();

        this.refreshTask = new RefreshTask(this);
        this.lock = new Object();
        // refreshCells first runs after one second, then once per second, until release cancels
        // the task.
        TimerRegistry.getInstance().getGroup("OPT").attachRepeating(this.refreshTask, 1000L, 1000L);
    }

    @Override
    public void release()
    {
        if (isReleased2())
            return;

        if(cellGrid != null)
        {
            cellGrid.release();
            cellGrid = null;
        }

        // Cancelling here stops further timer runs against a released controller.
        refreshTask.cancelSafely();
        highlightColors.release();
        lastHighlightColors.release();
        askBidColors.release();
        changedCells.release();

        model = null;

        super.release();
    }

    /**
     * Request that the colors for the specified cell become active.
     *
     * @param rowIndex The model row index of the requested cell.
     * @param columnIndex The table column index of the requested cell.
     */
    public void requestCell(int rowIndex, int columnIndex)
    {
        // update request timestamp
        lastRefreshMillis = System.currentTimeMillis();

        // get the cell
        HighlightCell hc = findCell(rowIndex, columnIndex);

        // nothing in that column or off the grid
        if (hc == null) {
            // no cell here yet. create one now.
            hc = new HighlightCell(this, rowIndex, columnIndex);

            // Once the model is released there is no grid, and the new cell is dropped.
            // HighlightUpdater holds the controller lock while it calls this method.
            HighlightGrid g = cellGrid;
            if(g != null)

                g.setCell(rowIndex,columnIndex,hc);
        }
        else {
            // found cell. activate it.
            hc.reset();
        }
    }

    /**
     * Returns the {@link HighlightCell cell state} for a specific row and column.
     *
     * @param rowIndex The model row index of the specific cell.
     * @param columnIndex The table column index of the specific cell.
     * @return The cell's state.
     */
    public byte getCellState(int rowIndex, int columnIndex)
    {
        HighlightCell hc = findCell(rowIndex, columnIndex);

        if (hc == null) {
            // An absent cell reports 3, the same value as a fully aged cell, so callers cannot
            // tell the two apart.
            return 3;
        }
        return hc.state;
    }

    /**
     * Returns the {@link HighlightCell HighlightCell} for a row and column
     * in the table.
     *
     * @param rowIndex The model row index of the specific cell.
     * @param columnIndex The table column index of the specific cell.
     * @return The matching {@link HighlightCell}, or null.
     */
    private HighlightCell findCell(int rowIndex, int columnIndex)
    {
        // This may rebuild the grid first, which discards every cell if the model's size has
        // changed.
        ensureGrid();
        HighlightGrid g = cellGrid;

        if(g == null) return null;

        return g.getCell(rowIndex, columnIndex);
    }


    /**
     * Refresh the highlighted cells. Task works by reviewing cells
     * that have been posted with their current state. Using a time-based
     * approach, the state is increased as the cell ages. At the highest
     * state level, the cell is then removed from the grid.
     */
    final void refreshCells()
    {
        // if requests stopped more than ten seconds ago, skip the refresh
        if (System.currentTimeMillis() - this.lastRefreshMillis > 10000L) {
            return;
        }

        // nothing to process
        ExtendedTableModel tm = model;
        if (tm == null) {
            return;
        }

        // make sure grid is updated
        ensureGrid();
        HighlightGrid g = cellGrid;
        if(g == null) return;

        // convert current timestamp to seconds
        long nowSeconds = (System.currentTimeMillis() / 1000);
        // Above this many changed cells in a column, a single event covers the column's occupied
        // span. For example, 30 rows allow 15 changes, and any table of 40 or more rows caps the
        // limit at 20.
        int fireEventLimit = Math.min(g.getRowCount() >> 1, 20);
        //Set indexes for tracking begin/end rows that changed. These are used
        //in order to pass the change region
        int beginRowChanged;
        int endRowChanged;

        // loop over every column.
        for (int column=0; column < g.getColumnCount(); column++) {
            // Reset for each column. They bound the first and last occupied cell, not only the
            // cells that changed.
            beginRowChanged = -1;
            endRowChanged = -1;

            // synchronize this loop.
            synchronized (lock) {
                // loop through each respective cell
                for (int row = 0; row < g.getRowCount(); row++) {

                    // get the cell at the row and column index.
                    HighlightCell hc = g.getCell(row,column);
                    if (hc == null) continue;
                    if (beginRowChanged < 0) beginRowChanged = row;
                    endRowChanged = row;
                    // lastTick is 0 for a cell no refresh has seen yet, so deltaSeconds then
                    // equals nowSeconds.
                    long deltaSeconds = nowSeconds - hc.lastTick ;

                    // switch on cell highlight state.
                    switch (hc.state) {
                        case 0:
                            // first pass.
                            if(deltaSeconds == nowSeconds)
                            {
                                // Stamps the first sighting one second ahead. escalate never
                                // touches lastTick, so every later threshold counts from this
                                // stamp. A cell first seen at 100 gets lastTick 101, reaches state
                                // 1 from 104, state 2 from 106 and state 3 from 108, and is
                                // removed on the following pass.
                                hc.lastTick = 1+nowSeconds;
                                changedCells.add(hc);
                                continue;
                            }
                            // second pass.
                            if (deltaSeconds > 2) {
                                // promote cell to next state, and updated highlight colors.
                                hc.escalate();
                                changedCells.add(hc);
                            }
                            break;

                        case 1:
                            if (deltaSeconds > 4) {
                                // promote cell to next state, and updated highlight colors.
                                hc.escalate();
                                changedCells.add(hc);
                            }
                            break;

                        case 2:
                            if (deltaSeconds > 6) {
                                // promote cell to the final state.
                                hc.escalate();
                                changedCells.add(hc);
                            }
                            break;
                        case 3:
                            // Removal comes one pass after the cell reaches state 3. The cell is
                            // still added to changedCells so an event fires for its row.
                            g.setCell(row,column,null);
                            changedCells.add(hc);
                            break;
                    }

                }
            }

            // !!!
            // fire the model updates. must do this outside of the synchronized block
            // !!!
            if(changedCells.size() > fireEventLimit)
            {//Lots of cells changed, fire just one event.
                if(beginRowChanged < 0) beginRowChanged = 0;
                if(endRowChanged < 0) endRowChanged = g.getRowCount()-1;
                //Fire ONLY ONE event, if it's too many cells, it will automatically
                //send a general one
                tm.fireTableChanged(
                new TableModelEvent(
                    tm,
                    beginRowChanged,endRowChanged,
                    column
                )
            );
            }
            else
            {
                if(changedCells.size() > 0)
                {
                    HighlightCell iniHc;
                    HighlightCell endHc;
                    int endIdx = 0;
                    int startIdx = 0;
                    // changedCells holds only this column's cells, in ascending row order, as the
                    // row loop added them.
                    while (endIdx < changedCells.size())
                      {
                        // fetch the cell.
                        iniHc = (HighlightCell) changedCells.get(startIdx);
                        endHc = (HighlightCell) changedCells.get(endIdx);
                        int aux = endIdx +1;
                        // joins the next cell if it lies one to three rows below; aux is not advanced
                        while(aux < changedCells.size())
                        {
                            HighlightCell nextHc = (HighlightCell) changedCells.get(aux);
                            if (nextHc.row != endHc.row + 1 && nextHc.row != endHc.row + 2 && nextHc.row != endHc.row + 3) break;
                            endIdx = aux;
                            endHc = nextHc;
                        }
                        // fire the event for the matching cells.
                        tm.fireTableChanged(
                            new TableModelEvent(
                                tm,
                                iniHc.row,
                                endHc.row,
                                column
                            )
                        );
                        // Each event covers at most two joined cells. Rows 4, 5, 6, 9 fire 4-5 and
                        // 6-9; rows 4 and 8 fire two single-row events.
                        startIdx = endIdx + 1;
                        endIdx++;
                    }
                }
            }

            // Cleared after each column so every column's events cover only its own cells.
            changedCells.clear();
        }
    }

    /**
     * Clears all cells of the grid.
     */
    public void clearCells()
    {
        // Uses the same lock as the refreshCells column pass and the updater's requests, so a
        // clear cannot land in the middle of either.
        synchronized (this.lock) {
            // make sure grid is updated
            ensureGrid();
            HighlightGrid g = cellGrid;
            if(g == null) return;

            g.clearCells();
        }
    }

    /**
     * Determines the color of a cell based on its state.
     *
     * @param state The cell state.
     * @return The cell color.
     */
    public Color getCellColor(byte state)
    {
        // The index is the cell state. refreshColors must have filled slots 0-2 before this is
        // called.
        return (Color)cellColors.get(state);
    }


    /**
     * Refresh the color matrix.
     */
    public void refreshColors()
    {
        // The slot order matches cell states 0, 1 and 2.
        cellColors.set(colorSource.getCellColor0(),0);
        cellColors.set(colorSource.getCellColor1(),1);
        cellColors.set(colorSource.getCellColor2(),2);
    }

    public Color getHighlightColor(byte state)
    {
        return (Color)highlightColors.get(state);
    }

    public void updateHighlightColors(Color colorsAK, Color colorsBD)
    {
        applyColors(colorsAK, colorsBD, highlightColors);
    }

    private void applyColors(Color colorsAK, Color colorsBD, ObjectList hColors)
    {
        Color curColorAK;
        curColorAK = ((Color)hColors.get(0));
        // Skips reloading while slot 0 already equals colorsAK.
        if(curColorAK!=null && curColorAK.equals(colorsAK))
        {
            return;
        }

        // Loads the 25, 50 and 75 blends for states 0, 1 and 2.
        hColors.set(colorSource.getHighlightBlend25(),0);
        hColors.set(colorSource.getHighlightBlend50(),1);
        hColors.set(colorSource.getHighlightBlend75(),2);
    }

    public Color getLastHighlightColor(byte state)
    {
        return (Color)lastHighlightColors.get(state);
    }

    public Color getAskBidColor(byte state)
    {
        return (Color)askBidColors.get(state);
    }

    public void updateLastHighlightColors(Color colorsAK, Color colorsBD)
    {
        applyColors(colorsAK, colorsBD, lastHighlightColors);
    }

    public void updateAskBidColors(Color colorsAK, Color colorsBD)
    {
        Color curColorAK;
        curColorAK = ((Color)askBidColors.get(0));
        if(curColorAK!=null && curColorAK.equals(colorsAK))
        {
            return;
        }

        // The ask/bid blends go into slots 0-2, for states 0-2.
        askBidColors.set(colorSource.getAskBidBlend25(),0);
        askBidColors.set(colorSource.getAskBidBlend50(),1);
        askBidColors.set(colorSource.getAskBidBlend75(),2);
    }

    /**
     * This lock guards cell state. HighlightUpdater holds it while requesting cells, and
     * refreshCells holds it for each column pass.
     */
    public Object getLock()
    {
        return lock;
    }

    /**
     * Make sure current cell grid is updated to the current row
     * and column properties found in the table.
     */
    private void ensureGrid()
    {
        // nothing to process
        ExtendedTableModel tm = model;
        if (tm == null) {
            return;
        }
        if(isReleased2())return;

        // Any change in the row or column count replaces the grid, so every running highlight is
        // dropped.
        HighlightGrid g = cellGrid;

        // if no grid or the dimensions have changed, then reset.
        if(!isReleased2() && ((g == null)
                || (g.getRowCount() != tm.getRowCount())
                || (g.getColumnCount() != tm.getColumnCount()))) {

            if(g != null)
                g.release();

            // create a new grid.
            g = new HighlightGrid(this, tm.getRowCount(), tm.getColumnCount());

            // map grid to table properties.
            cellGrid = g;
        }
        // Sized for one column pass, which adds at most one entry per row.
        changedCells.ensureCapacity(g.getRowCount());
    }
}
