/*
 * A JList of order entries that wraps an OrderList in a ListItemModel and paints rows with an
 * OrderCellRenderer. When the list is interactive, an ItemMouseHandler toggles the entries'
 * selection boxes and shows a hover tip. getModel and getCellRenderer are overridden to return
 * this class's own fields, so Swing reads the model built by setItems or setEntries and the
 * renderer built in the constructor. dispose detaches the handler, clears the model entries,
 * releases the order list and the tip, and nulls those fields.
 */
package CVS.M.pages;

import CVS.orderentry2.OrderList;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;

/**
 * {@link JList} subclass that shows order list entries through its own
 * list model and cell renderer.
 */
public class ItemList extends JList {
    private OrderCellRenderer renderer;
    private ListItemModel model;
    private OrderList items;
    boolean interactive = false;
    private ItemMouseHandler mouseHandler;
    PopunderHoverTip tooltip;

    public ItemList(OrderList items, boolean interactive) {
        this.interactive = interactive;
        this.setItems(items, -1);
        // The renderer is built after setItems and before configure, because configure installs
        // this.renderer as the cell renderer.
        this.renderer = new OrderCellRenderer(this);
        this.configure();
        this.tooltip = new PopunderHoverTip();
    }

    public void dispose() {
        if (this.mouseHandler != null) {
            this.removeMouseListener(this.mouseHandler);
            this.removeMouseMotionListener(this.mouseHandler);
            this.mouseHandler = null;
        }

        if (this.model != null) {
            this.model.clearEntries();
        }

        this.model = null;
        this.renderer = null;
        // Releases the order list only when isReleased2 does not already report it as released.
        if (this.items != null && !this.items.isReleased2()) {
            this.items.release();
        }

        this.items = null;
        // dispose must run at most once, because tooltip is cleared here and is not checked for
        // null.
        this.tooltip.release();
        this.tooltip = null;
    }

    /**
     * A null list becomes an empty OrderList. Entry i gets the index baseIndex + i; the
     * constructor passes -1, so three orders are numbered -1, 0 and 1.
     */
    public void setItems(OrderList items, int baseIndex) {
        if (items == null) {
            this.items = new OrderList();
        } else {
            this.items = items;
        }

        this.model = new ListItemModel(this, this.items, baseIndex);
        this.setModel(this.model);
    }

    public void setEntries(ListItem[] entries) {
        // When a model exists, only its entries are swapped and items is left as it was.
        if (this.model != null) {
            this.model.setEntries(entries);
        } else {
            // Without a model, an empty one is built and items is rebuilt from the entries'
            // non-null files. Null or empty entries leave items as a new empty OrderList.
            this.model = new ListItemModel(this, (OrderList)null, -1);
            this.setModel(this.model);
            this.model.setEntries(entries);
            if (entries != null && entries.length > 0) {
                if (this.items == null) {
                    this.items = new OrderList();
                }

                for (ListItem entry : entries) {
                    if (entry != null && entry.getFile() != null) {
                        this.items.add(entry.getFile());
                    }
                }
            } else {
                this.items = new OrderList();
            }

            this.validate();
        }

    }

    public ListItem[] getEntries() {
        return this.model != null ? this.model.getEntries() : null;
    }

    private void configure() {
        this.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        this.setCellRenderer(this.renderer);
        if (this.mouseHandler == null) {
            this.mouseHandler = new ItemMouseHandler(this);
        }

        if (this.interactive) {
            this.addMouseListener(this.mouseHandler);
            this.addMouseMotionListener(this.mouseHandler);
        }

    }

    public ListItemModel getItemModel() {
        return this.model;
    }

    public OrderCellRenderer getItemRenderer() {
        return this.renderer;
    }

    @Override
    public void setFont(Font font) {
        super.setFont(font);
        // The renderer is still null while the JList superclass constructor runs, so this check
        // lets setFont be called during construction.
        if (this.renderer != null) {
            this.renderer.setFont(font);
        }

    }

    @Override
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        Rectangle bounds = new Rectangle();
        // Inside a scroll pane, the clip is the viewport's visible rectangle in list coordinates;
        // otherwise it is the whole component. setClip replaces any clip that was already set.
        if (this.getParent() instanceof JViewport) {
            bounds = ((JViewport)this.getParent()).getViewRect();
        } else {
            bounds = new Rectangle(0, 0, this.getWidth(), this.getHeight());
        }

        g2.setClip(bounds.x, bounds.y, bounds.width, bounds.height);
        super.paintComponent(g2);
    }

    @Override
    public ListModel getModel() {
        // Swing's reads of the model go through here, so they see the model field, which setItems
        // and setEntries keep in step with setModel.
        return this.getItemModel();
    }

    @Override
    public ListCellRenderer getCellRenderer() {
        return this.getItemRenderer();
    }
}
