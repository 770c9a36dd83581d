/*
 * Shows a CustomTable through a viewport with a separate vertical scroll bar that counts rows, not
 * pixels. Above it sit a one-row header table sharing the body's column model and a spacer as wide
 * as the scroll bar. Moving the scroll bar fires ScrollStateListener, which calls
 * syncViewFromScroll; row inserts and deletes reach refreshScrollRange through
 * TableChangeListener. A ScrollWheelListener is kept on the table only while scrolling is enabled,
 * and destroy detaches every listener added here.
 */
package CVS.contractview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseWheelEvent;

import javax.swing.BoxLayout;
import javax.swing.JScrollBar;
import javax.swing.JViewport;

import CVS.ComponentsV2.ComponentPanel;

class StripScrollPane extends ComponentPanel {
    private ScrollStateListener scrollListener;
    private TableChangeListener tableListener;
    private ScrollWheelListener wheelListener;
    private StripHeaderModel headerModel;
    private StripHeaderTable headerTable;
    private ScrollSpacer scrollSpacer;
    private CustomTable table;
    private JScrollBar scrollBar;
    private JViewport viewport;
    /**
     * Number of body rows the strip is sized for. Only updateRowCount changes it after
     * construction, and only upward.
     */
    private int visibleRows;

    public StripScrollPane(CustomTable tbl, LookSettings settings) {
        this(tbl, settings, 10);
    }

    public StripScrollPane(CustomTable tbl, LookSettings settings, int numVisibleRows) {
        table = tbl;
        visibleRows = numVisibleRows;
        // ui setup
        scrollBar = new JScrollBar(JScrollBar.VERTICAL);
        // The grid color is read once here; refreshAppearance installs a new border to pick up a
        // changed color.
        scrollBar.setBorder(new GridLineBorder(this, tbl.getGridColor()));
        viewport = new JViewport();
        viewport.setView(table);
        table.setRowStyle(GridStyle.EXTERNAL);
        headerModel = new StripHeaderModel(this, table);
        headerTable = new StripHeaderTable(this, headerModel, settings);
        // spacer        
        scrollSpacer = new ScrollSpacer(this, scrollBar.getPreferredSize().width, table.getRowHeight());
        // placement
        ComponentPanel headerPanel = new ComponentPanel();
        headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
        headerPanel.add(headerTable);
        headerPanel.add(scrollSpacer.getComponent());
        headerPanel.setOpaque(false);
        ComponentPanel tablePanel = new ComponentPanel();
        tablePanel.setLayout(new BorderLayout());
        tablePanel.add(viewport, BorderLayout.CENTER);
        tablePanel.add(scrollBar, BorderLayout.EAST);
        tablePanel.setOpaque(false);
        // appearance
        setLayout(new BorderLayout());
        add(headerPanel, BorderLayout.NORTH);
        add(tablePanel, BorderLayout.CENTER);
        setOpaque(false);
        // size
        setHeight2((visibleRows + 1) * table.getRowHeight()); // +1 for headers
        // listeners
        tableListener = new TableChangeListener(this);
        table.getModel().addTableModelListener(tableListener);
        scrollListener = new ScrollStateListener(this);
        scrollBar.getModel().addChangeListener(scrollListener);
        // Sets value 0, extent visibleRows, and a range from 0 to the row count. With 25 rows and
        // 10 visible, the value can reach 15.
        scrollBar.setValues(0, visibleRows, 0, table.getRowCount());
        // When every row fits there is nothing to scroll, so no wheel listener is attached.
        if (visibleRows >= table.getRowCount()) {
            scrollBar.setEnabled(false);
        }
        else {
          wheelListener = new ScrollWheelListener(this);
          table.addMouseWheelListener(wheelListener);
        }
    }

    @Override
    public void destroy() {
        if (canClose()) {
            return;
        }
        // first mark objects as no longer valid
        headerTable.dispose();
        // The header model drops its table reference only after the header table has been
        // disposed.
        headerModel.markDirty();
        // remove listeners        
        if (wheelListener != null) {
            table.removeMouseWheelListener(wheelListener);
            wheelListener = null;
        }
        scrollBar.getModel().removeChangeListener(scrollListener);
        scrollListener = null;
        table.getModel().removeTableModelListener(tableListener);
        tableListener = null;
        super.destroy();
    }

    final void syncViewFromScroll() {
        // get view level
        int scrollVal = scrollBar.getValue(); 
        // translate from logical to pixel scale and move view
        int moveTo = scrollVal * table.getRowHeight();
        viewport.setViewPosition(new Point(0, moveTo));
    }

    final void refreshScrollRange() {
        // Integer division drops partial rows: a 215-pixel extent with 20-pixel rows gives 10.
        int visible = viewport.getExtentSize().height / table.getRowHeight();
        scrollBar.setValues(scrollBar.getValue(), visible, 0, table.getRowCount());
        
        // don't enable the scroll bar unless actually needed
        if (visibleRows >= table.getRowCount()) {
          scrollBar.setEnabled(false);
          if (wheelListener != null) {
              table.removeMouseWheelListener(wheelListener);
              wheelListener = null;
          }
        }
        else {
          scrollBar.setEnabled(true);
          if (wheelListener == null) {    
            wheelListener = new ScrollWheelListener(this);
            table.addMouseWheelListener(wheelListener);
          }
        }
    }

    void scrollByWheel(MouseWheelEvent event) {
        if (!scrollBar.isEnabled()) {
            return;
        }
        // vertical scrolling is using row height, not pixel unit
        int offset = event.getUnitsToScroll();
        // The scroll bar model clamps the new value to its range, so scrolling past either end
        // stops there.
        scrollBar.setValue(scrollBar.getValue() + offset);
    }

    public int getVisibleRowCount() {
        return viewport.getExtentSize().height / table.getRowHeight();
    }

    public void scrollToRow(int row) {
        // The scroll bar model clamps this value too, and the viewport follows through the change
        // listener.
        scrollBar.setValue(row);
    }

    public void updateRowCount() {
        int newCount = table.getRowCount();
        // if we are referencing more rows than exist, leave it
        if (newCount < visibleRows) {
            return;
        }
        // otherwise show all rows and disable scroll bar
        visibleRows = newCount;
        // reset height
        int expectedHeight = (visibleRows + 1) * table.getRowHeight();
        setHeight2(expectedHeight);
        setSize(getWidth(), expectedHeight);
        // move scroll bar to correct position
        scrollBar.setValues(0, visibleRows, 0, visibleRows);
        scrollBar.setEnabled(false);
        if (wheelListener != null) {
            table.removeMouseWheelListener(wheelListener);
            wheelListener = null;
        }
    }

    public void setScrollVisible(boolean visible) {
        scrollBar.setVisible(visible);
        scrollSpacer.setSpacerVisible(visible);
    }

    public void refreshAppearance() {
        headerTable.refreshTheme();
        table.refreshTheme();
        // make sure the border is rendered with correct color
        scrollBar.setBorder(new GridLineBorder(this, table.getGridColor()));
        // make sure the height is adjusted if row heights are changed
        setHeight2((visibleRows + 1) * table.getRowHeight());
        scrollSpacer.setSpacerHeight(table.getRowHeight());
    }

    public void setGridColor(Color color) {
        headerTable.setGridColor(color);
        table.setGridColor(color);
    }

    public void setRowHeight(int height) {
        int stripHeight = (visibleRows + 1) * table.getRowHeight(); // retrieve old strip height for headers
        headerTable.setRowHeight(height);
        table.setRowHeight(height);
        // Keeping the old height means taller rows show fewer of them. For example, 220 pixels at
        // 25-pixel rows holds the header and 7 full body rows.
        setHeight2(stripHeight); // reset strip height for headers
        scrollSpacer.setSpacerHeight(table.getRowHeight());
    }
}
