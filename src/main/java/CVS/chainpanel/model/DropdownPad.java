package CVS.chainpanel.model;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ThemeColors;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;

/**
 * Consumes a DropdownModel to configure a pad that displays
 * the models items.
 * <p>
 * The pad shows a title and a scrollable list between
 * scroll-up and scroll-down buttons, and rebuilds its view
 * when the model or the list is updated.
 *
 * @see DropdownModel
 */
public class DropdownPad extends PopupContent
    implements ChangeListener2, ScrollListener, DropdownModelListener
{
    // members
    //---------

    // data model
    private DropdownModel model;

    // view -- theme colors
    private PadTheme colors;

    // view -- scroll buttons
    private ScrollUpButton upButton;

    private ScrollDownButton downButton;

    // view -- the item list
    private PadList list;

    // view -- panel shown while the model updates
    private PreloaderPanel scrollPane;

    // pad listeners
    private ObjectList listeners;

    // event redirection
    //-------------------

    private PadMouseHandler2 hoverTracker;

    // ctors & init & disposal
    //-------------------------

    public DropdownPad(DropdownModel model, PadTheme colors)
    {
        this.model = model;
        this.colors = colors;

        // create controls
        this.upButton = new ScrollUpButton(colors);
        this.downButton = new ScrollDownButton(colors);

        // This pad is passed to the list. It implements ChangeListener2, whose onListUpdated()
        // rebuilds the pad.
        this.list = new PadList(this, colors, this.model.getSelectionList());
        this.scrollPane = new PreloaderPanel(colors);

        // create listeners
        this.listeners = new ObjectList(1);

        // Items are loaded before buildPad(), so the list's preferred size includes them when the
        // pad is sized. A failed load is reported, and construction still finishes.
        try {
            this.list.populate(model.getItems());
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown pad - populate the list");
        }

        // build pad
        buildPad();

        // hook up model events
        this.model.addListener(this);

        // handle scroll events
        this.upButton.addScrollListener(this);
        this.downButton.addScrollListener(this);

        // mouse tracker
        this.hoverTracker = new PadMouseHandler2(this, this);
    }

    public void setListFont(Font font)
    {
        if (this.list != null) {
            this.list.applyFont(font);
        }
    }

    @Override
    public void dispose()
    {
        // Pad listeners and the hover tracker go first, so no events are forwarded while the
        // children are torn down. Unhooking from the model stops its callbacks from reaching a
        // disposed pad.
        if (canClose()) {
            return;
        }
        // dispose any stored lists & resources
        this.listeners.release();

        // release the mouse tracker
        this.hoverTracker.release();

        // unhook listeners (whether registered or not)
        this.model.removeListener(this);
        this.upButton.removeScrollListener(this);
        this.downButton.removeScrollListener(this);

        // dispose child controls
        this.scrollPane.dispose();
        this.list.dispose();
        this.upButton.dispose();
        this.downButton.dispose();

        // drop the model reference
        this.model = null;

        // base class
        super.dispose();
    }

    // dropdown model
    //----------------

    public DropdownModel getModel()
    {
        return this.model;
    }

    // private helpers (builds the popup)
    //------------------------------------

    private void buildTopPad()
    {
        // Loading layout: the title above the preloader panel, with no list or scroll buttons. It
        // is sized the same way as buildPad().
        try {
            final DropdownModel model = this.model; // atomic load
            // The model is null after dispose(), and nothing is built then.
            if (model == null) {
                return;
            }

            // title panel (drawn on upper panel)
            ComponentPanel titlePane = createTitle(model.getTitle());

            // set popup layout
            setLayout(new BorderLayout());
            add(titlePane, BorderLayout.NORTH);
            add(this.scrollPane, BorderLayout.CENTER);

            // pad border
            setBorder(
                BorderFactory.createLineBorder(
                    ThemeColors.computeGridColor(
                        colors.getBackground())));

            // calculate pad size
            int width = Math.max(
                titlePane.getPreferredSize().width,
                this.scrollPane.getPreferredSize().width);

            int height = titlePane.getPreferredSize().height
                + this.scrollPane.getPreferredSize().height;

            // add insets for the border
            Insets bi = getInsets();
            // getInsets() includes the line border just set, 1 px per side. Example: a 19 px title
            // over a 60 px preloader gives a height of 19 + 60 + 2 = 81.
            width += bi.left + bi.right;
            height += bi.top + bi.bottom;

            // update bounds
            this.moveBy(width, height);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - build dropdown pad");
        }
    }

    /**
     * Adds children without removing old ones. On a pad that is already built, call removeAll()
     * first, as rebuild() does.
     */
    private void buildPad()
    {
        try {
            final DropdownModel model = this.model; // atomic load
            if (model == null) {
                return;
            }

            // title panel (drawn on upper panel)
            ComponentPanel titlePane = createTitle(model.getTitle());

            // selection panel (drawn on lower panel)
            ComponentPanel selectionPane = createSelectionPane();

            // set popup layout
            setLayout(new BorderLayout());
            add(titlePane, BorderLayout.NORTH);
            add(selectionPane, BorderLayout.CENTER);

            // pad border
            setBorder(
               BorderFactory.createLineBorder(
                    ThemeColors.computeGridColor(
                        colors.getBackground())));

            // calculate pad size
            int width = Math.max(
                titlePane.getPreferredSize().width,
                selectionPane.getPreferredSize().width);

            int height = titlePane.getPreferredSize().height
                + selectionPane.getPreferredSize().height;

            // add insets for the border
            Insets bi = getInsets();
            width += bi.left + bi.right;
            height += bi.top + bi.bottom;

            // update bounds
            this.moveBy(width, height);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - build dropdown pad");
        }
    }

    private ComponentPanel createTitle(String title)
    {
        ComponentPanel titlePane = new ComponentPanel();

        try {
            int buttonHeight;
            // Glue on both sides centres the title, and the 10 px struts keep it off the edges.
            AutoSizeLabel titleCtrl = new AutoSizeLabel(title);

            // customize text display
            titleCtrl.setFont(colors.getCheckFont());
            titleCtrl.setForeground(colors.getShadowColor());

            // customize pad layout
            titlePane.setBackground(colors.getHighlightColor());
            titlePane.setLayout(new BoxLayout(titlePane, BoxLayout.X_AXIS));
            titlePane.add(Box.createHorizontalGlue());
            titlePane.add(Box.createHorizontalStrut(4 + 6));
            titlePane.add(titleCtrl);
            titlePane.add(Box.createHorizontalStrut(4 + 6));
            titlePane.add(Box.createHorizontalGlue());

            // calculate title bar height
            buttonHeight = FallbackFont.getMetrics(colors.getCheckFont()).getHeight();
            // Example: a font line height of 15 gives a 20 px title bar.
            buttonHeight += 4 + 1;

            // set title bar height
            titlePane.setHeight2(buttonHeight);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - create dropdown title pane");
        }
        // If setup fails, the partly built panel is still returned, so the layout goes on.
        return titlePane;
    }

    private ComponentPanel createSelectionPane()
    {
        ComponentPanel selectionPane = new ComponentPanel();

        try {
            selectionPane.setBackground(this.colors.getBackground());
            selectionPane.setLayout(new BorderLayout());

            selectionPane.add(this.upButton, BorderLayout.NORTH);
            selectionPane.add(this.downButton, BorderLayout.SOUTH);
            selectionPane.add(this.list, BorderLayout.CENTER);

            // width = widest of the up button and the list
            int width = Math.max(Math.max(Math.max(0,
                this.upButton.getPreferredSize().width),
                this.list.getPreferredSize().width),
                this.upButton.getPreferredSize().width);

            // height = list height plus twice the up button height
            int height = 0
                + this.upButton.getPreferredSize().height
                + this.list.getPreferredSize().height
                + this.upButton.getPreferredSize().height;

            // Example: 12 px buttons around a 100 px list give a pane 124 px high.
            selectionPane.moveBy(width, height);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - create dropdown selection pane");
        }
        return selectionPane;
    }

    final void rebuild()
    {
        // Swing changes must happen on the event thread. Off that thread the rebuild is queued and
        // this call returns at once.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new RebuildPadTask(this));  // rebuild on event thread
        }
        else {
            try {
                // Old children are removed first, or buildPad() would add the title and panes a
                // second time.
                removeAll();
                buildPad();
                revalidate();

                onAction();
            }
            catch (Throwable error) {
                ErrorReporter.report(error, getClass(), "QCCB dropdown pad - rebuild");
            }
            // The hover recheck and the notification run even if the rebuild failed.
            if (this.hoverTracker != null) {
                // recheck the mouse position after the resize
                this.hoverTracker.reset();
            }
            // Reaches DropdownButton.refreshPad() through PadStateTracker, so the popup refreshes
            // after every rebuild.
            notifyUpdated();
        }
    }

    // DropdownModelListener (model events)
    //--------------------------------------

    @Override
    public void onUpdateStarted()
    {
        // This can arrive on the thread that started a load. The loading layout is then built
        // later on the event thread.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new UpdatePadTask(this));
            return;
        }
        try {
            removeAll();    // clear all components
            buildTopPad();  // rebuild for loading state
            revalidate();

            if (this.hoverTracker != null) {
                // recheck the mouse position after the resize
                this.hoverTracker.reset();
            }
            notifyUpdated();
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown pad - model updated");
        }
    }

    @Override
    public void onUpdateCompleted()
    {
        // When items come through loadItems(), this arrives on the "PL" context, so filling the
        // list is moved to the event thread.
        if (!SwingUtils.isOnEventThread()) {
            SwingUtils.invokeLater(new LoadItemsTask(this));
            return;
        }

        // model no longer valid
        DropdownModel model = this.model;  // atomic load
        // The pad may have been disposed before the queued task ran.
        if (model == null) {
            return;
        }
        try {
            this.list.populate(model.getItems());
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown pad - model updated");
        }
    }

    @Override
    public void onItemChanged(DropdownItem2 item)
    {
        try {
            // No thread change here: this runs on whichever thread changed the item's selection.
            this.list.onItemSelectionChanged(item);
            this.list.scheduleRebuild();
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB - dropdown pad - selection changed");
        }
    }

    // ScrollListener (view events)
    //------------------------------

    @Override
    public void onScroll(String scrollDirection)
    {
        if (scrollDirection == "up") {
            // scrollTo() takes a row offset from the current top row, as in scrollToVisible(). Any
            // direction other than these two is ignored.
            this.list.scrollTo(-1);  // scroll up one row
        }
        else if (scrollDirection == "down") {
            this.list.scrollTo(+1);  // scroll down one row
        }
    }

    // ChangeListener2 (view events)
    //-------------------------------

    @Override
    public void onChange()
    {
        try {
            this.upButton.setEnabled(!this.list.hasSelection());
            this.downButton.setEnabled(!this.list.hasChecked());

            // redraw the full pad
            rebuild();
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB dropdown pad - list updated");
        }
    }

    // event listener notification
    //-----------------------------

    public void addListener(DropdownPadListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(DropdownPadListener listener)
    {
        this.listeners.removeIdentity(listener);
    }

    private void notifyUpdated()
    {
        try {
            for (int i = 0; i < this.listeners.size(); i++) {

                // get the listener
                DropdownPadListener l =
                    (DropdownPadListener) this.listeners.get(i);

                // notify the listener
                l.onPadUpdated();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB dropdown pad - notify updated");
        }
    }

    final void notifyMouseEntered()
    {
        try {
            for (int i = 0; i < this.listeners.size(); i++) {

                // get the listener
                DropdownPadListener l =
                    (DropdownPadListener) this.listeners.get(i);

                // notify the listener
                l.onPadMouseEntered();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB dropdown pad - notify mouse entered");
        }
    }

    final void notifyMouseExited()
    {
        try {
            for (int i = 0; i < this.listeners.size(); i++) {

                // get the listener
                DropdownPadListener l =
                    (DropdownPadListener) this.listeners.get(i);

                // notify the listener
                l.onPadMouseExited();
            }
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB dropdown pad - notify mouse exited");
        }
    }

    // instance methods (selection utilities)
    //----------------------------------------

    /**
     * Scrolls the view so that the given {@code value}
     * from the model is viewable in the list.
     *
     * @param value the internal object value of the item
     *            that should be viewed on page
     *
     * @see DropdownItem2
     */
    public void scrollToVisible(Object value)
    {
        try {
            final DropdownModel model = this.model;  // atomic load
            if (model == null) {
                return;
            }

            // find the selection in the model
            int selected = -1;

            // iterate non-concurrently so we can get index
            ObjectListView modelItems = model.getItems();

            // The underlying list is locked while scanning, so the index found matches the list as
            // it was scanned.
            synchronized (modelItems.getList()) {

                for (int i = 0; i < modelItems.size(); i++) {

                    DropdownItem2 item = (DropdownItem2) modelItems.get(i);
                    // Values are matched by identity, not equals(), so an equal but distinct
                    // object is not found.
                    if ((item != null) && (item.getValue() == value)) {

                        selected = i;
                        break;
                    }
                }
            }
            // A value that is not in the model leaves the view unchanged.
            if (selected < 0) {
                return;
            }

            // current page information
            ObjectListView pageItems = this.list.getModel().getPage();

            int itemCount = modelItems.size(); // total items
            int topIndex = modelItems.indexOf((DropdownItem2) pageItems.first());  // first item on current page
            int pageSize = pageItems.size();  // number of items per page

            if (pageSize == 0) {
                return;  // cannot position selection if view is empty
            }

            // if selection is visible, don't scroll
            if ((selected >= topIndex) && (selected < (topIndex + pageSize))) {
                return;  // selection is visible
            }
            // center the selection by starting
            // half a page above it

            int listIndex = selected - (pageSize >> 1);

            // Example: 20 items, a page of 5, item 18 selected. 18 - 2 = 16, but 16 + 5 > 20, so
            // the top becomes 15 and the page shows 15 to 19.
            if (listIndex + pageSize > itemCount) {
                listIndex = itemCount - pageSize;
            }
            // This clamp runs last, so with fewer items than one page the top is 0.
            if (listIndex < 0) {
                listIndex = 0;
            }

            // scroll to center the selection
            // in the page (if possible)
            this.list.scrollTo(listIndex-topIndex);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, getClass(), "QCCB dropdown pad - scroll to visible");
        }
    }

}
