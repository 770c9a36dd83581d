/*
 * Paints the filtered items of one shortcut category in a bordered panel and lets the user scroll,
 * select and open help for them. Layout is lazy: scheduleLayout only raises a flag, and the next
 * paintComponent calls layoutItems with its Graphics, because items measure themselves while being
 * laid out. When the stacked items are taller than the panel, two scroll buttons are put in use at
 * the top and bottom, and scrollOffset shifts the items between them. The package-level handle and
 * update methods take mouse events and hit-test the in-use buttons before the items. They then
 * change the selection, start update tasks, notify listeners or show the popup menu.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.ComponentBevelBorder;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.toolbar.TextAcceptor;
import CVS.ComponentsV2.listener.TextListener;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class ItemListView extends ComponentPanel {

    /**
     * Null until setCategory is first called. After that it is never null, because a null argument
     * is replaced by emptyModel. Most handlers still return early while it is null.
     */
    ShortcutCategory category;
    
    private ObjectList actionListeners;
    private ObjectList itemListeners;
    private boolean doubleClickEnabled;

    private GripHandle upButton;
    private ArrowButton downButton;    
    
    /**
     * Pixel shift of the first item below the up button; 0 means scrolled to the top, and negative
     * values move items up. layoutItems clamps it between 0 and (innerHeight - contentHeight - up
     * and down button heights).
     */
    private int scrollOffset;
    /**
     * One-shot request, cleared only by a layout in which the content overflows.
     */
    private boolean scrollToSelection;
    /**
     * Set by scheduleLayout and cleared by layoutItems, so a layout runs at most once per pending
     * request, inside the next paint.
     */
    private boolean layoutPending;

    /**
     * True only when the last press carried both the Shift and left-button modifier bits.
     */
    boolean multiSelectMode;
    
    private Cursor defaultCursor;
    private Cursor moveCursor;
    
    /**
     * Reused on every paint to hold the clip area, so no new Rectangle is made each time.
     */
    private Rectangle contentBounds;
    
    //create popup menu
    private JPopupMenu popupMenu;    
        
    //create help menuItem
    private JMenuItem helpMenuItem;
    
    /**
     * Key of the item that last received a help menu item on mouse release.
     */
    String helpItemKey = "";
    
    //custom mouse listener and motion listener
    private MouseHandler mouseHandler;
    
    /**
     * Non-null exactly while a drag is in progress; it holds the last pointer position.
     */
    private DragTracker dragTracker;

    private ScrollButtonListener scrollButtonListener;      

    private GradientBackground backgroundPainter;

    //-----------------------------------------------------------------------
   
    public ItemListView()
    {
       
        moveCursor = new Cursor(Cursor.MOVE_CURSOR);
        defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);
        setForeground(Color.WHITE);
        
        category = null;
        scrollToSelection = false;
        layoutPending = false;
        
        actionListeners = new ObjectList(1);
        itemListeners = new ObjectList(1);
        doubleClickEnabled = false;
        ComponentBevelBorder bb = new ComponentBevelBorder();
        bb.setColors(bb.getHighlightColor(), bb.getShadowColor());
        setBorder(bb);
        
        // The scroll buttons are kept invisible and are never added as children here.
        // paintComponent draws them by hand, and the mouse handlers forward presses and releases
        // to them.
        upButton = new GripHandle("Up");
        downButton = new ArrowButton("Down"); 

        scrollOffset = 0;
        
        upButton.setVisible(false);
        downButton.setVisible(false);
        
        backgroundPainter = new GradientBackground(this);
        
        mouseHandler = new MouseHandler(this);
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addMouseWheelListener(mouseHandler);
        addMouseListener(new ClickListener(this));
        scrollButtonListener = new ScrollButtonListener(this);
        upButton.addListener(scrollButtonListener);
        downButton.addListener(scrollButtonListener);
    }

    //-----------------------------------------------------------------------
    
    @Override
    public void dispose()
    {
        // When canClose() reports true, nothing is detached or released.
        if (canClose()) {
            return;
        }
        super.dispose();
        upButton.removeListener(scrollButtonListener);
        downButton.removeListener(scrollButtonListener);
        upButton.dispose();
        downButton.dispose();
        removeMouseListener(mouseHandler);
        removeMouseMotionListener(mouseHandler);
        removeMouseWheelListener(mouseHandler);
        actionListeners.release();
        itemListeners.release();
    }    

    //-----------------------------------------------------------------------
    
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        
        // The gradient background is painted even when there is no category, so an empty view
        // still shows it.
        backgroundPainter.paint(g);

        if (category == null) {
            return;
        }

        // layout
        if (layoutPending) {
            // The layout must run before the clip is computed, because it decides whether the
            // scroll buttons are in use and sets their bounds.
            layoutItems(g);
        }
        
        Rectangle oldClip = g.getClipBounds();

        // make sure scroll buttons (and their areas) are not overpainted
        // by list elements

        if (contentBounds == null) {
            contentBounds = new Rectangle();
        }
        // The clip leaves out the strips of in-use buttons. For example, a panel 200 high with
        // 10-pixel buttons clips items to y 10 through 189, a height of 180.
        contentBounds.setBounds(0,0,getWidth(), getHeight());

        Rectangle r = contentBounds;
        if (upButton.isPressed()) {
            int upButtonHeight = upButton.getBounds().height;
            r.setLocation(r.x, r.y+upButtonHeight);
            r.setSize(r.width, r.height-upButtonHeight);
        }
        if (downButton.isPressed()) {
            int downButtonHeight = downButton.getBounds().height;
            r.setSize(r.width, r.height-downButtonHeight);
        }

        g.setClip(r.x, r.y, r.width, r.height);

        // paint items inside the clip
        
        ObjectListView list = category.getFilteredView();

        for (int i = 0; i < list.size(); i++) {
            ListItem item = (ListItem)list.get(i);
            if (item != null) {
                
                Color itemBackground;
                // Compact-style items get alternating stripes: even indexes use DARK_COLOR and odd
                // indexes use BLUE_COLOR. Other styles take the panel background.
                if (item.getStyle() == 2) {
                    itemBackground = 
                            ((i%2) == 0) ? CategoryLabel.DARK_COLOR : CategoryLabel.BLUE_COLOR;
                } else {
                    itemBackground = getBackground();
                }
                item.setBackground(itemBackground);
                item.setForeground(getForeground());
             
                item.paintContent(g);
            }
        }    

        // restore clip        
        g.setClip(oldClip.x, oldClip.y, oldClip.width, oldClip.height);
        
        // paint buttons
        if (upButton.isPressed()) {
            // The buttons are painted after the full clip is restored, so they sit on top of any
            // item that reaches into their strips.
            upButton.setBackgroundColor(getBackground());
            upButton.paint(g);
        }
        if (downButton.isPressed()) {
            downButton.setBackgroundColor(getBackground());
            downButton.paint(g);
        }
        
    }
    
    //-----------------------------------------------------------------------
    
    private ShortcutCategory emptyModel
             = new ShortcutCategory("", null, "", "", false);

    /**
     * Swapping in emptyModel for null keeps later paints and handlers off a null model. Listeners
     * are told the new name, or null, whenever the argument differs by identity from the previous
     * model. A new layout is always scheduled.
     */
    public void setCategory(ShortcutCategory category)
    {
        ShortcutCategory old = this.category;
        this.category = (category != null) ? category : emptyModel;
        scheduleLayout();
        if (old != category) {
            fireAction((category==null) ? null : category.getName());
        }
        repaint();
    }

    public ShortcutCategory getCategory()
    {
        return category;
    }
    
    //-----------------------------------------------------------------------
    
    public void addItemListener(TextAcceptor listener)
    {
        itemListeners.add(listener);
    }
    
    public void removeItemListener(TextAcceptor listener)
    {
        itemListeners.removeIdentity(listener);
    }    
    
    public void addActionListener(TextListener listener)
    {
        actionListeners.add(listener);
    }

    public void removeActionListener(TextListener listener)
    {
        actionListeners.removeIdentity(listener);
    }   

    /**
     * Sends the category name to each action listener through onText. Each listener has its own
     * try block.
     */
    private void fireAction(String category)
    {
        for (int i = 0; i < actionListeners.size(); i++) {
            TextListener listener = 
                (TextListener)actionListeners.get(i);
            try {
                listener.onText(category);
            } catch (Throwable x) {
                // one listener must not block the others
                ErrorReporter.report(x, getClass());
            }    
        }        
    }
    
    final void fireItemAction(String key, String category, boolean doSelect)
    {
        for (int i = 0; i < actionListeners.size(); i++) {
            TextListener listener = 
                (TextListener)actionListeners.get(i);
            try {
                listener.onPair(key, category, doSelect);
            } catch (Throwable x) {
                // one listener must not block the others
                ErrorReporter.report(x, getClass());
            }    
        }                
    }
    
    //-----------------------------------------------------------------------
    
    private void startDrag()
    {
        // The first drag event only creates the tracker and switches to the move cursor. Scrolling
        // starts with the next event, which has a previous Y to compare against.
        setCursor(moveCursor);
        if (dragTracker == null) {
            dragTracker = new DragTracker(this);
        }
    }
            
    private void endDrag()
    {
        setCursor(defaultCursor);
        dragTracker = null;
    }
            
    private boolean isDragging()
    {
        return (dragTracker != null);
    }
           
    /**
     * Dragging the pointer from y=100 to y=110 gives scrollBy(100-110) = scrollBy(-10). That
     * raises scrollOffset by 10, so the items follow the pointer down.
     */
    void handleDrag(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        
        if (isDragging()) {
            scrollBy(dragTracker.getLastY()-y);
        } else {
            startDrag();
        }
        
        dragTracker.update(x, y);
    }
            
    /**
     * Each wheel unit scrolls 10 pixels. For example, 3 units downward call scrollBy(30), which
     * lowers scrollOffset by 30 and moves the items up.
     */
    void handleWheel(MouseWheelEvent e)
    {
        scrollBy(10*e.getUnitsToScroll());
    }
    
    /**
     * Keeps the panel tooltip in step with the item under the pointer. While the pointer is over
     * an in-use scroll button, the tooltip is left alone and the items are laid out again.
     */
    void updateTooltip(MouseEvent me)
    {
        int x = me.getX();
        int y = me.getY();
        
        if (category == null) {
            return;
        }
                
        boolean needRepaint = false;
                
        boolean someWasHit = false;

        if (upButton.isPressed()) {
            boolean isHit = upButton.hover(x, y);
            if (isHit) {
                someWasHit = true;
            }
        }
        
        if (downButton.isPressed()) {
            boolean isHit = downButton.hover(x, y);
            if (isHit) {
                someWasHit = true;
            }
        }   
        
        // A hit on a scroll button skips item hit testing entirely.
        if (someWasHit) {
            ObjectListView list = category.getFilteredView();
            for (int i = 0; i < list.size(); i++) {
                ListItem item = (ListItem)list.get(i);
                item.layout();
            }
        } else {        
            ListItem lastHit = null;
            ObjectListView list = category.getFilteredView();
            for (int i = 0; i < list.size(); i++) {	
                ListItem item = (ListItem)list.get(i);
                // isHit also updates the item's hover state, so every item is visited, not just
                // until the first hit. When hits overlap, the last active item wins.
                boolean isHit = item.isHit(x,y);
                if (isHit) {
                    someWasHit = true;
                    if (item.isActive()) {
                        lastHit = item;
                    }
                }
            }
            // setToolTipText is called only when the text actually changes. An inactive hit, or no
            // hit at all, clears the tooltip.
            if (lastHit != null) {
                boolean showTooltip = false;
                if (getToolTipText()!= null) {
                    if (!getToolTipText().equals(lastHit.getTooltip())) {
                        showTooltip = true;
                    }
                } else {
                    showTooltip = true;
                }
                if (showTooltip) {
                    setToolTipText(lastHit.getTooltip());
                }
            } else {
                setToolTipText(null);
            }
        }
        if (!someWasHit && (getToolTipText() != null)) {
            setToolTipText(null);
            needRepaint = true;
        }
        if (needRepaint) {
            repaint();
        }
    
    }    
    
    /**
     * Only repaints when the pointer is inside an in-use scroll button, so those buttons are
     * redrawn.
     */
    final void updateHover(MouseEvent me)
    {
        int x = me.getX();
        int y = me.getY();
        boolean someWasHit = false;
        if (upButton.isPressed()) {
            if (upButton.getBounds().contains(x,y)) {
                someWasHit = true;
            }
        }
        
        if (downButton.isPressed()) {
            if (downButton.getBounds().contains(x, y)) {
                someWasHit = true;
            }
        }
        if (someWasHit) {
            repaint();
        }     
    }
        
    //for support shift
    final void handlePress(MouseEvent e)
    {
        // multiSelectMode is recorded for every press, before the checks below decide whether this
        // press is handled at all.
        int modifier = 
                InputEvent.SHIFT_MASK | InputEvent.BUTTON1_MASK;
        
        if ((e.getModifiers() & modifier) == modifier) {
            multiSelectMode = true;
        } else {
            multiSelectMode = false;
        }
        
        // Only two kinds of press are handled: a left press without Shift, or a single Shift+left
        // click. Other buttons, such as a right press, fall through untouched and are dealt with
        // on release.
        if ((e.getButton() == MouseEvent.BUTTON1 && ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0))
            || 
            (((e.getModifiers() & modifier) == modifier) && e.getClickCount() == 1)) {
            
            int x = e.getX();
            int y = e.getY();
            
            boolean needRepaint = false;

            if (category == null) {
                return;
            }
                
            // see if some button was hit
            boolean buttonWasHit = false;
            // The buttons get the press first. If one takes it, the items ignore it, so a click on
            // a scroll strip never selects the item underneath.
            if (upButton.isPressed()) {
                boolean isHit = upButton.press(x, y);
                if (isHit) {
                    buttonWasHit = true;
                }    
            }        
            if (downButton.isPressed()) {
                boolean isHit = downButton.press(x, y);
                if (isHit) {
                    buttonWasHit = true;
                }    
            }
            
            // With double-click enabled, a press with a click count above 1 sends the item's key
            // to every item listener. The press still goes on to the selection step below.
            if (doubleClickEnabled && !buttonWasHit) {
                ObjectListView list = category.getFilteredView();
                for (int i = 0; i < list.size(); i++) {
                    ListItem item = (ListItem)list.get(i);
                    boolean isHit = item.contains(x,y);
                    if (isHit) {
                        if (e.getClickCount() > 1) {
                            for (TextAcceptor listener : (Iterable<TextAcceptor>) itemListeners) {
                                listener.accept(item.getKey());
                            }
                        }
                    }
                }    
            }
                       
            if (!buttonWasHit) {
                
                
                ObjectListView list = category.getFilteredView();
                for (int i = 0; i < list.size(); i++) {
                    ListItem item = (ListItem)list.get(i);
                    boolean isHit = item.contains(x,y);
                    if (isHit) {
                        
                        // With a SelectionHolder, an update task starts only when the press
                        // changes the selection. Without one, every press on an item starts a
                        // ShortcutUpdateTask.
                        SelectionHolder popup = category.getPopup();
                        
                        if (popup != null) {
                            if (popup.getSelected() != item) {
                            
                                popup.setSelected(item);
                                
                                new ShortcutUpdateTask(this,
                                                       category.getName(),
                                                       item.getKey()).start();
                            }
                        } else {
                            new ShortcutUpdateTask(this,
                                                   category.getName(),
                                                   item.getKey()).start();
                        }
                        buttonWasHit = true;
                    }
                }

             }
            
            if (buttonWasHit) {
                needRepaint = true;
            }
            
            if (needRepaint) {
                repaint();
            }
            
        }
    }            
    
    //for support ctrl, shift - already done
    final void handleRelease(MouseEvent e)
    {
        int x = e.getX();
        int y = e.getY();
        
        // Any release ends a drag and restores the default cursor, even when no category is set.
        endDrag();
        
        boolean needRepaint = false;
                
        if (category == null) {
            return;
        }

        // see if some button was hit
        boolean buttonWasHit = false;
        if (upButton.isPressed()) {
            boolean isHit = upButton.release(x, y);
            if (isHit) {
                buttonWasHit = true;
            }    
        }
        if (downButton.isPressed()) {
            boolean isHit = downButton.release(x, y);
            if (isHit) {
                buttonWasHit = true;
            }    
        }

        //Show Help
        if (popupMenu != null && helpMenuItem != null) {
            // The previous help item is always removed first, so the popup never holds more than
            // one from this view.
            popupMenu.remove(helpMenuItem);
        }
        
        if (!buttonWasHit) {
            
            
            ObjectListView list = category.getFilteredView();
            for (int i = 0; i < list.size(); i++) {
                ListItem item = (ListItem)list.get(i);
                boolean isHit = item.contains(x,y);
                if (isHit) {
                    // A right press is not handled in handlePress, so a right release over an
                    // unselected item selects it here. A release over the already selected item
                    // adds no help item, and the popup then shows without one.
                    SelectionHolder popup = category.getPopup();
                    if (popup != null) {
                        if (popup.getSelected() != item) {
                        
                            popup.setSelected(item);
                            
                            // show help menu item
                            helpItemKey = item.getKey();
                            // A new menu item and listener are made for each qualifying release.
                            // The listener can read the target item through helpItemKey.
                            helpMenuItem = new JMenuItem(Messages.getMessage("MenuItems","Show help"));
                            helpMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
                            helpMenuItem.addActionListener(new ShortcutListener(this));
                            if (popupMenu != null) {
                                popupMenu.add(helpMenuItem);
                            }
                        }
                    } else {
                        
                        // show help menu item
                        helpItemKey = item.getKey();
                        // Without a SelectionHolder, every release over an item adds a help item,
                        // and it uses SecondaryShortcutListener instead.
                        helpMenuItem = new JMenuItem(Messages.getMessage("MenuItems","Show help"));
                        helpMenuItem.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
                        helpMenuItem.addActionListener(new SecondaryShortcutListener(this));
                        if (popupMenu != null) {
                            popupMenu.add(helpMenuItem);
                        }
                    }
                }
            }

         }
        
        //Show Help
        if (!buttonWasHit && e.getButton() == MouseEvent.BUTTON3 && popupMenu != null) {
            // The popup opens only for a right-button release without Shift that did not land on a
            // scroll button, and only if a menu was supplied through setPopupMenu.
            if ((e.getModifiers() & InputEvent.SHIFT_MASK) == 0) {
                //show popup menu
                popupMenu.show(this, x, y);   
            }
        }
            
        if (buttonWasHit) {
            needRepaint = true;
        }

        if (needRepaint) {
            repaint();
        }

    }            
    
    final void handleExit(MouseEvent e)
    {
        // Leaving the panel resets both in-use buttons and lays out every item again, then
        // repaints.
        if (category == null) {
            return;
        }
        // reset buttons
        if (upButton.isPressed()) {
            upButton.reset();
        }

        if (downButton.isPressed()) {
            downButton.reset();
        }
        
        //reset items
        ObjectListView list = category.getFilteredView();
        for (int i = 0; i < list.size(); i++) {
            ListItem item = (ListItem)list.get(i);
            item.layout();
        }
        
        repaint();
    }
            
    //-----------------------------------------------------------------------
   
            
    void scrollByButton(String which)
    {
        // The label picks the direction. "Up" calls scrollBy(-10), which adds 10 to scrollOffset
        // and moves the items down toward the start. "Down" does the opposite. Any other label is
        // ignored.
        if (which.equals(upButton.getLabel())) {
            scrollBy(-10);
        } else if (which.equals(downButton.getLabel())) {
            scrollBy(10);
        }
    }    

    public void requestScrollToSelection()
    {
        // The scroll happens during the next layout, and only if the content overflows then.
        // Otherwise the request waits for a later overflowing layout.
        this.scrollToSelection = true;
        scheduleLayout();
    }
    
    public void scheduleLayout()
    {
        layoutPending = true;
    }
     
    private void layoutItems(Graphics g)
    {
        // An early return here leaves layoutPending set, so the layout is tried again on the next
        // paint.
        if (canClose()) {
            return;
        }

        // Cleared before the work starts, so a scheduleLayout made during this layout is not lost.
        layoutPending = false;

        Insets insets = getInsets();

        int height = getHeight()-insets.bottom-insets.top;
        int width = getWidth()-insets.left-insets.right;
       
        int style = 0;

        byte catStyle = category.getState();
        
        // Category state 1 selects the small-icon style, state 2 the compact style, and any other
        // value the default large-icon style.
        if (catStyle == 1) {
            style = 1;
        } else if (catStyle == 2) {
            style = 2;
        }
        
        int spacing = 0;
        
        ObjectListView list = category.getFilteredView();
        int n = list.size();
        
        //require height
        for (int i = 0; i < n; i++) {
            ListItem item = (ListItem)list.get(i);
            if (item != null) {
                item.setStyle((byte)style);
                // Setting the style and then calling paint(g, width) makes each item measure
                // itself. Its height is only valid after this call.
                item.paint(g, width);
                spacing += item.getBounds().height;
            }
        }
        
        // add some space in between
        if (catStyle != 2) {
            // Except in the compact style, items are 5 pixels apart. For example, four items 40
            // pixels high need 4*40 + 3*5 = 175.
            spacing += 5*(n-1);
        }
        
        // start the elements below the scroll button
        if (spacing > height) {
    
            // Both buttons take the full inner width and keep their own heights, one pinned to the
            // top inset and one to the bottom inset.
            upButton.setBounds(insets.left, insets.top, width, upButton.getBounds().height);
       
            downButton.setBounds(insets.left, insets.top+height-downButton.getBounds().height, 
                                 width, downButton.getBounds().height);
                                 
            int x0 = insets.left;
           
                
            // Example with top inset 2, inner height 150, button heights 12, content 175 and
            // scrollOffset -100. max(2+12-100, 2+150-175-12) = max(-86, -35) = -35, and min(-35,
            // 14) = -35. The last item's bottom then lands at 140, right on top of the down
            // button, and scrollOffset becomes -35-2-12 = -49.
            int y0 = Math.min(Math.max(insets.top+upButton.getBounds().height+scrollOffset,
                                       insets.top+height-spacing-downButton.getBounds().height), 
                              insets.top+upButton.getBounds().height);
            
            scrollOffset = y0-insets.top-upButton.getBounds().height;
            for (int i = 0; i < n; i++) {
                ListItem item = (ListItem)list.get(i);
                if (item != null) {
                    item.setPosition(x0, y0);
                    y0 += item.getBounds().height;
                    if (catStyle != 2) {
                        y0 += 5;
                    }   
                }
            }
            
            // The selected item is found by comparing each item's key with the category's selected
            // name; the first match is used.
            if (scrollToSelection) {
                scrollToSelection = false;
                ListItem selected = null;
                String selectedKey = this.category.getSelectedName();
                
                if (selectedKey != null) {
                    for (int i = 0; i < n; i++) {
                        ListItem item = (ListItem)list.get(i);
                        if (item != null) {
                            if (item.getKey().equals(selectedKey)) {
                                selected = item;
                                break;
                            }
                        }
                    }
                }
                if (selected != null) {
                    int delta = 0;
                    // The shift puts the selected item's top just under the up button, or its
                    // bottom just above the down button. For example, with the up button's bottom
                    // at 14 and the item at y=0, delta is 14. This shift is not clamped again.
                    if (selected.getBounds().y < upButton.getBounds().y+upButton.getBounds().height) {
                        delta = upButton.getBounds().y+upButton.getBounds().height-selected.getBounds().y;
                    } else if (selected.getBounds().y+selected.getBounds().height > downButton. getBounds().y) {
                        delta = downButton.getBounds().y-selected.getBounds().y-selected.getBounds().height;
                    }
                    scrollOffset = scrollOffset+delta;
                    for (int i = 0; i < n; i++) {
                        ListItem item = (ListItem)list.get(i);
                        if (item != null) {
                            item.setPosition(item.getBounds().x, 
                                             item.getBounds().y+delta);
                        }
                    }
                }
            }

            // The pressed flag marks both buttons as in use; painting and every mouse handler test
            // it.
            upButton.setPressed(true);
            downButton.setPressed(true);
           
            // enable/disable scroll buttons according to the first
            // and last elements' position
            
            ListItem firstItem = (ListItem)list.first();
            boolean upEnabled = true;
            if (firstItem != null) {
                // Up is disabled only when the first item sits exactly under the up button, that
                // is, when the list is scrolled fully to the top. Down is disabled the same way
                // for the last item's bottom.
                if (firstItem.getBounds().y == insets.top+upButton.getBounds().height) {
                    upEnabled = false;
                }
            }
            upButton.setEnabled(upEnabled);

            ListItem lastItem = (ListItem)list.last();
            boolean downEnabled = true;        
            if (lastItem != null) {
                if (lastItem.getBounds().y+lastItem.getBounds().height
                    ==
                    insets.top+height-downButton.getBounds().height) {
                    downEnabled = false;
                }    
            }
            downButton.setEnabled(downEnabled);
              
        } else {                                                
        
            // When the content fits, the items are stacked from the top inset. scrollOffset is
            // kept as it is and is clamped again once the content next overflows.
            upButton.setPressed(false);
            downButton.setPressed(false);
            
            int x0 = insets.left;
            int y0 = insets.top;
                    
            for (int i = 0; i < n; i++) {
                ListItem item = (ListItem)list.get(i);
                if (item != null) {
                    item.setPosition(x0, y0);
                    y0 += item.getBounds().height;
                    if (catStyle != 2) {
                        y0 += 5;
                    } 
                }  
            }  
        }
        
    }

    @Override
    protected void onFirstPaint()
    {
        scheduleLayout();
    }

    @Override
    protected void onRightClick()
    {
        scheduleLayout();
    }
    
    //-----------------------------------------------------------------------
    
    private void scrollBy(int offset)
    {
        if (offset == 0) {
            return;
        }
        // Subtracting means a positive offset moves the content up. The new value is only clamped
        // at the next layout, which this call schedules.
        scrollOffset = scrollOffset-offset;
        scheduleLayout();
        repaint();
    }      

    public void setPopupMenu(JPopupMenu popupMenu)
    {
        this.popupMenu = popupMenu;
    }

    //-----------------------------------------------------------------------
    
    @Override
    public void setEnabled(boolean flag)
    {
        if (category != null) {
            // The category receives the flag before the panel does, so the repaint sees both
            // updated.
            category.setEnabled(flag);
        }
        super.setEnabled(flag);
        repaint();
    }
    
    //-----------------------------------------------------------------------
    
    public void enableDoubleClick()
    {
        // This only gates the item-listener notification on multi-click presses in handlePress.
        doubleClickEnabled = true;
    }
    
    public void disableDoubleClick()
    {
        doubleClickEnabled = false;
    }
            
    //-----------------------------------------------------------------------
    
}
