/*
 * Lays contracts out in a grid of rows of cells, keeps their market-data subscriptions in step
 * with the grid, and renders the grid on screen and on printed pages. The grid data lives in rows,
 * a list of ItemList rows of OptionCell. Every structural or contract change ends in
 * refreshLayout, which sizes the component, positions each cell, queues a repaint region and
 * notifies registered listeners. Mouse, key, focus and drag handlers built in the constructor call
 * back into the package-private handle methods; these move selectedRow and selectedColumn, and
 * updateSelection then clamps the indices and scrolls the cell into view. Contract changes go
 * through applyContracts, which registers new contracts with the ContractsController and
 * unregisters the ones they replace, and row and column edits are recorded for undo as
 * before-and-after page snapshots. Printing relies on countPages running before paintPage, because
 * pagesNeeded caches the per-page cell counts that paintPage reads.
 */
package CVS.quoteboard;

import CVS.quotes.QuoteModel;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.ServiceLocator;
import CVS.CVSApplication;
import CVS.FeatureGate;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.display.KeyActionDescriptor;
import CVS.ComponentsV2.display.KeyboardManager;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.font.FontUtils;
import CVS.ComponentsV2.listener.SimpleListener;
import CVS.util.ContextRegistry;
import CVS.util.QuoteStatus;
import CVS.util.RepaintThrottle;
import CVS.util.TimerRegistry;
import CVS.util.SwingUtils;
import CVS.util.SwingUtils2;
import CVS.util.ColorUtil;
import CVS.util.ConsoleLogger;
import CVS.util.ErrorReporter;
import CVS.action.Action2;
import CVS.workspace.ModuleTrigger;
import CVS.workspace.UndoManager;
import CVS.workspace.KeyStrokes;
import load.descriptors.ContractLoadDescriptor;
import CVS.alarms.AlarmManager;
import CVS.uds.ui.UdsBuilder;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry.OrderEntryAPI;
import CVS.orderentry.OrderEntryFactory;
import CVS.orderentry.OrderEntrySettings;
import CVS.orderentry.OrderEvent;
import CVS.orderentry2.AccountDescription;
import CVS.order.entry3.ContractUtil;
import CVS.order.action.OrderActionFactory;
import CVS.order.StopTrigger;
import CVS.order.text.OrderEntryUtilities;
import CVS.r.order.OrderRequest;
import CVS.r.order.MultiLegOrder;
import CVS.contextmenu.MenuHost;
import CVS.contextmenu.MenuTarget;
import CVS.contextmenu.ContractPopupMenu;
import CVS.contextmenu.PermissionMask;
import CVS.print.PageRenderer;
import CVS.properties.PropertyContainer;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.lookup.ContractList;
import CVS.contract.lookup.ContractPickerDialog;
import CVS.quoteboard.undo.StatefulPageAction;
import CVS.xml.XmlNode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;

/**
 * <p>Quote board page: a grid of quote cells with keyboard and mouse navigation, drag reordering of rows and columns,
 * in-place symbol editing, bid/ask tooltips, context menus and order placement from cells.</p>
 * <p>Printed through {@link #countPages(Graphics, int, int)} and {@link #paintPage(Graphics, int, int, int)}.</p>
 **/
public class QuoteBoard extends ComponentPanel implements MenuHost, PageRenderer

{
    /**
     * Set once by destroy. canClose reports it, and hover and tooltip updates stop once it is
     * true.
     */
    private boolean disposed;


    /**
     * Pane hosting this board. It supplies the frame name and title for undo snapshots, the font
     * settings, the popup menu content and the refresh hook. Cleared by destroy.
     */
    QuoteBoardPane owner;

    /**
     * Shared font metrics. headerHeight derives from its line height, so it must stay non-null
     * while the board is laid out or painted.
     */
    private FontMetricsCache metrics;

    private PropertyContainer settings;

    private final KeyboardManager keyActions;

    /**
     * Each element is an ItemList holding one row of OptionCell. columnCount reads only the first
     * row, so the insert and remove methods keep every row at the same length.
     */
    final ObjectList rows;

    /**
     * Row index of the selected cell, -1 before any selection. updateSelection clamps it into the
     * grid.
     */
    int selectedRow;

    int selectedColumn;




    private ContractsController subscriptions;

    /**
     * Repaint region collector built with a 100 ms interval. Cells and updateBounds add rectangles
     * to it instead of repainting directly.
     */
    final RepaintThrottle scrollRegion;

    /**
     * Draws the row and column header strips. Its scaled width is the row-header width, and its
     * scaled height is the row height used by every row computation.
     */
    private final QuoteBoardRenderer gridLayout;

    /**
     * One instance serves as preferred, minimum and maximum size, so the board keeps exactly its
     * grid size.
     */
    private final Dimension preferredSize;

    private Color backgroundColor;

    private Color foregroundColor;

    /**
     * Shared with every cell and with the renderer. It holds the highlight colours set by
     * applySettings and is released in destroy.
     */
    private final ExpiringStateCache highlighter;

    /**
     * Cell last tracked by handleHover. Its quote is the one whose bid/ask display subscribe
     * follows.
     */
    private OptionCell hoveredCell;

    /**
     * Created on the first hover over a cell with a contract. Its tooltip text holds the
     * underlying contract name and serves as the key that updateQuoteTooltip matches.
     */
    private PopupContent tooltipPanel;

    /**
     * Bid and ask lines of the tooltip. They are recreated for each newly hovered cell and updated
     * in place by updateQuoteTooltip.
     */
    private JLabel bidLabel;




    private JLabel askLabel;
    private final ObjectList componentListeners;

    /**
     * Receives the selected column and row at the end of every updateSelection.
     */
    private final SizeTracker selectionListener;

    private final BoardMouseHandler mouseHandler;

    /**
     * Drag bookkeeping: active while the button is down, and dirty when a column header rather
     * than a row header was pressed. firstRow is the index being dragged, firstColumn and rowCount
     * are the x and y anchors, scrollX and scrollY are the latest pointer position, and
     * columnCount is the index under the pointer.
     */
    private final ViewState dragState;

    /**
     * Listens to the ContractsController and also runs every 500 ms on the QB timer group. destroy
     * removes and cancels it.
     */
    private final ContractResultTask resultTask;

    private final BoardFocusHandler focusHandler;


    private final RefreshOnAncestorListener ancestorHandler;

    /**
     * Text field for in-place symbol entry, created lazily by showEditor or editCell.
     * dropPasteRows reads and writes its text, so it must exist before a drop.
     */
    QuoteBoardTextField cellEditor = null;

    /**
     * Popup holding cellEditor. It is created on the first edit and reused, and refreshEditorPopup
     * hides it when the selection moves.
     */
    private PopupHost popupEditor = null;

    private final BoardKeyHandler keyHandler;

    private UdsBuilder actionHandler;

    /**
     * Supplies the actions and handler for the contract popup menu. Released in destroy.
     */
    private final QuoteActions dropHandler;

    private final ContractPopupMenu mouseDragSource;

    CellPosition cellPosition;

    private ContractDropTarget dropTarget;
    private BoardTransferHandler transferHandler;
    private CellClickHandler mouseRecognizer;

    /**
     * Passes selected.x as the row and selected.y as the column of selectCell, which empties that
     * cell. It then puts the contract found for symbol at column p.y, row p.x without moving the
     * selection.
     */
    public void dropContract(final Point p, Point selected, String symbol)
    {
        selectCell(selected.x, selected.y);
        putContract(p.y, p.x, ContractFactory.getInstance().findContract(symbol), false);
    }

    /**
     * Fields needed by later steps come first: the renderer needs metrics and the highlighter,
     * while initCells and applySettings need settings, metrics and owner.
     */
    public QuoteBoard(QuoteBoardPane owner, PropertyContainer settings, FontMetricsCache metrics, ContractsController subscriptions, UdsBuilder actionHandler)
    {
        super();

        disposed = false;

        this.selectionListener = new SizeTracker(this);
        this.owner = owner;

        this.settings = settings;

        this.metrics = metrics;

        this.actionHandler = actionHandler;

        setBackground(ThemeColors.ON_DARK_TEXT);

        // -1 marks no selection until updateSelection clamps it into the grid.
        this.selectedColumn = -1;

        this.selectedRow = -1;

        this.dragState = new ViewState();


        this.backgroundColor = Color.WHITE;

        this.foregroundColor = Color.BLACK;
        this.rows = new ObjectList();


        this.subscriptions = subscriptions;
        // The highlighter repaints through this throttle, so the throttle is created before the
        // highlighter.
        this.scrollRegion = new RepaintThrottle(this, 100L);

        this.highlighter = new ExpiringStateCache(this.scrollRegion);
        this.keyActions = new KeyboardManager(this);

        this.mouseHandler = new BoardMouseHandler(this);

        this.componentListeners = new ObjectList(1);

        this.focusHandler = new BoardFocusHandler(this);
        this.ancestorHandler = new RefreshOnAncestorListener(this);
        this.keyHandler = new BoardKeyHandler(this);

        this.preferredSize = new Dimension();

        this.gridLayout = new QuoteBoardRenderer(metrics, this.highlighter);


        // Applied at once so header sizes are known before initCells and the first refreshLayout.
        this.gridLayout.applySettings(settings);

        // Installs a plain Verdana font at the default size. The overridden setFont also pushes it
        // into metrics.
        setFont(FontFactory.getFontByFamily(FontFamily.FAMILY_VERDANA, FontFactory.getInstance().resolveDefaultSize(), FontStyle.STYLE_PLAIN));

        this.resultTask = new ContractResultTask(this);
        this.subscriptions.addListener(this.resultTask);
        // Runs first after 500 ms and then every 500 ms, and stays scheduled until destroy cancels
        // it.
        TimerRegistry.getInstance().getGroup("QB").schedule(this.resultTask, 500L, 500L);

        // Placeholder hovered cell with no contract, so the first hover compares against a
        // non-null cell.
        this.hoveredCell = new OptionCell(metrics, this.highlighter);

        // Arrow keys move the selection, and the Ctrl+arrow strokes from KeyStrokes place buy and
        // sell orders. handleAction matches each of these action names.
        this.keyActions.registerAction(new KeyActionDescriptor("Left", KeyEvent.VK_LEFT, 0), 0);
        this.keyActions.registerAction(new KeyActionDescriptor("Right", KeyEvent.VK_RIGHT, 0), 0);
        this.keyActions.registerAction(new KeyActionDescriptor("Up", KeyEvent.VK_UP, 0), 0);
        this.keyActions.registerAction(new KeyActionDescriptor("Down", KeyEvent.VK_DOWN, 0), 0);
        this.keyActions.registerAction(new KeyActionDescriptor("Place Buy Order", KeyStrokes.ctrlLeft.getKeyCode(), KeyStrokes.ctrlLeft.getModifiers()), 0);
        this.keyActions.registerAction(new KeyActionDescriptor("Place Sell Order", KeyStrokes.ctrlRight.getKeyCode(), KeyStrokes.ctrlRight.getModifiers()), 0);


        // The listener routes each triggered action name to handleAction.
        this.keyActions.addActionListener(new KeyActionHandler(this));

        addMouseListener(this.mouseHandler);

        addMouseMotionListener(this.mouseHandler);

        addFocusListener(this.focusHandler);

        addAncestorListener(this.ancestorHandler);

        addKeyListener(this.keyHandler);

        // Builds the default four rows of eight empty cells. The applySettings call right after
        // lays them out.
        initCells();

        applySettings(settings);


        this.dropHandler = new QuoteActions(this);

        // A fresh mask with its default permissions is handed to the popup menu.
        PermissionMask mask = new PermissionMask();

        // The popup menu is fed the action list and the handler of QuoteActions.
        this.mouseDragSource = new ContractPopupMenu(this, mask, this.dropHandler.actionIterator(), this.dropHandler);
        this.dropTarget = new ContractDropTarget(this);
        // Installed as both drop target and transfer handler so contracts can be dropped or pasted
        // onto cells.
        setDropTarget(this.dropTarget);
        this.transferHandler = new BoardTransferHandler(this);
        setTransferHandler(this.transferHandler);

        // A second mouse and motion listener, added after the board's own handler.
        this.mouseRecognizer = new CellClickHandler(this);
        addMouseListener(this.mouseRecognizer);
        addMouseMotionListener(this.mouseRecognizer);
    }

    /**
     * Reports true only after destroy has run. Hover and tooltip code also use it as the disposed
     * check.
     */
    @Override
    public boolean canClose()
    {
        return this.disposed;
    }

    @Override
    public void destroy()
    {
        // Repeated calls return here, so resources are released only once.
        if (this.disposed)
        {
            return;
        }
        this.disposed = true;

        this.hoveredCell = null;

        // Helpers are released before references are nulled. After this, methods that use metrics,
        // settings, owner or subscriptions must not be called.
        this.mouseDragSource.release();
        this.dropHandler.release();

        // Listening stops first and the timer schedule is cancelled next, so no further results
        // reach a disposed board.
        this.subscriptions.removeListener(this.resultTask);
        this.resultTask.cancel();

        removeKeyListener(this.keyHandler);
        removeAncestorListener(this.ancestorHandler);
        removeFocusListener(this.focusHandler);

        removeMouseListener(this.mouseHandler);
        removeMouseMotionListener(this.mouseHandler);

        this.keyActions.release();

        this.componentListeners.release();

        // The row list is released, but the field itself stays set because it is final.
        this.rows.release();



        this.metrics = null;

        this.settings = null;

        this.owner = null;

        this.subscriptions = null;

        this.actionHandler = null;
        this.highlighter.release();


        this.dropTarget = null;

        this.transferHandler = null;

        this.mouseRecognizer = null;
    }


    /**
     * Paints in two passes, static content first and then the dragged row or column, so the moving
     * strip is drawn over its neighbours. The Graphics colour and font are restored afterwards.
     */
    @Override
    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);


        Color c = g.getColor();

        Font f = g.getFont();

        paintCells(g, false);

        paintCells(g, true);

        g.setColor(c);

        g.setFont(f);
    }


    /**
     * Reused clip rectangle, so no rectangle is allocated per header cell.
     */
    private final Rectangle clipRect = new Rectangle();

    /**
     * Paints either the static part of the grid or, when {@code dragged} is set, only the row or column being dragged.
     */
    public void paintCells(Graphics g, boolean dragged)
    {
        // Corner box above the row headers, drawn only in the static pass and only when there are
        // rows.
        if ((!dragged) && (this.rows.size() > 0))
        {
            g.setColor(this.backgroundColor);

            g.fillRect(0, 0, this.gridLayout.getScaledSize().width - 1, headerHeight() - 1);

            g.setColor(this.foregroundColor);

            g.drawRect(0, 0, this.gridLayout.getScaledSize().width - 1, headerHeight() - 1);
        }

        // Column header boxes use the first cell's width, and x starts after the row-header strip.
        // Example: header width 100 and cell width 120 put column 2 at x 340.
        OptionCell cell = firstCell();
        if (cell != null)
        {
            ItemList row = (ItemList) this.rows.first();

            for (int i = 0; i < row.size(); i++)
            {
                int x = this.gridLayout.getScaledSize().width + i * cell.getBounds().width;

                int y = 0;
                int w = cell.getBounds().width - 1;
                int h = headerHeight() - 1;


                // dirty means a column drag. The dragged column's header is shifted by the pointer
                // distance from its anchor and painted only in the dragged pass.
                if ((this.dragState.active) && (this.dragState.dirty) && (this.dragState.firstRow == i))
                {
                    int delta = this.dragState.scrollX - this.dragState.firstColumn;
                    x += delta;


                    if (dragged)
                    {
                        g.setColor(i == this.selectedColumn ? ColorUtil.darken(this.backgroundColor) : this.backgroundColor);
                        g.fillRect(x, y, w, h);

                        g.setColor(this.foregroundColor);
                        g.drawRect(x, y, w, h);
                    }

                }
                else if (!dragged)
                {
                    // Static headers are drawn one pixel further left and one pixel wider, so
                    // adjacent boxes share a border line.
                    this.clipRect.x = x;
                    this.clipRect.y = y;
                    this.clipRect.width = (w + 1);
                    this.clipRect.height = (h + 1);

                    Rectangle clip = g.getClipBounds();
                    // In read-only mode the fill is clipped to this header's box, and the original
                    // clip is restored afterwards.
                    if (isReadOnly())
                    {
                        g.setClip(this.clipRect.intersection(clip));
                    }

                    g.setColor(i == this.selectedColumn ? ColorUtil.darken(this.backgroundColor) : this.backgroundColor);
                    g.fillRect(x - 1, y, w + 1, h);

                    g.setColor(this.foregroundColor);
                    g.drawRect(x - 1, y, w + 1, h);

                    if (isReadOnly())
                    {
                        g.setClip(clip);
                    }
                }

            }

        }



        // Row headers: the renderer is reshaped to row i in base and scaled coordinates, then
        // painted. During a row drag (not dirty), the dragged row's header is offset vertically by
        // scrollY minus the rowCount anchor and painted only in the dragged pass.
        for (int i = 0; i < this.rows.size(); i++)
        {

            boolean selected = i == this.selectedRow;
            if ((this.dragState.active) && (!this.dragState.dirty) && (this.dragState.firstRow == i))
            {
                if (dragged)
                {
                    g.setColor(this.foregroundColor);

                    int x = 0;

                    int delta = this.dragState.scrollY - this.dragState.rowCount;
                    int y = i * this.gridLayout.getScaledSize().height + delta;

                    this.gridLayout.onReshape(0, i * this.gridLayout.getBaseSize().height, x, y + headerHeight());




                    this.gridLayout.paintCell(g, selected, true, true);
                }
            }
            else if (!dragged)
            {

                this.gridLayout.onReshape(0, i * this.gridLayout.getBaseSize().height, 0, i * this.gridLayout.getScaledSize().height + headerHeight());



                this.gridLayout.paintCell(g, selected, false, true);
            }
        }

        // Cells get a translation dx inside a dragged column or dy inside a dragged row. A cell
        // goes to the dragged pass exactly when its offset is non-zero, so a strip still at its
        // anchor is painted in the static pass.
        for (int i = 0; i < this.rows.size(); i++)
        {
            ItemList row = (ItemList) this.rows.get(i);
            for (int j = 0; j < row.size(); j++)
            {

                int dx = 0;
                int dy = 0;


                if (this.dragState.active)
                {
                    if (this.dragState.dirty)
                    {
                        if (this.dragState.firstRow == j)
                        {
                            dx += this.dragState.scrollX - this.dragState.firstColumn;
                        }
                    }
                    else if (this.dragState.firstRow == i)
                    {
                        dy += this.dragState.scrollY - this.dragState.rowCount;
                    }
                }


                if (dragged == ((dx != 0) || (dy != 0)))
                {

                    g.translate(dx, dy);


                    // The selection highlight shows only while the board has focus.
                    boolean selected = ((this.selectedColumn == j) && (this.selectedRow == i)) && hasFocus();

                    // The last two flags tell the cell whether it is being moved vertically or
                    // horizontally.
                    row.getItem(j).paintCell(g, selected, dy != 0, dx != 0);


                    // Undoes the translation so later cells use the original origin.
                    g.translate(-dx, -dy);
                }
            }
        }
    }

    /**
     * Computes the grid size in pixels and pins preferred, minimum and maximum size to it.
     * Example: header width 100, header height 7, eight columns 120 wide and four rows 20 high
     * give 100 + 960 + 1 = 1061 by 7 + 80 + 1 = 88.
     */
    private void updateSize()
    {
        // Paddings are set before the sizes below are read.
        this.gridLayout.setPadding(2, 6, 0, 4);

        for (ItemList row : (Iterable<ItemList>) this.rows)
        {

            for (int j = 0; j < row.size(); j++)
            {
                row.getItem(j).setPadding(8, 6, 20, 4);
            }

        }


        int width;
        width = this.rows.size() > 0 ? this.gridLayout.getScaledSize().width : 0;
        int height = 0;
        height = this.rows.size() > 0 ? headerHeight() : 0;

        OptionCell cell = firstCell();
        if (cell != null)
        {
            width += ((ItemList) this.rows.first()).size() * cell.getBounds().width + 1;
        }

        // Row height comes from the renderer, not from the cells, so every row has the same
        // height.
        height += this.rows.size() * this.gridLayout.getScaledSize().height + 1;

        this.preferredSize.setSize(width, height);

        setPreferredSize(this.preferredSize);

        setMinimumSize(this.preferredSize);

        setMaximumSize(this.preferredSize);

        // Ends with updateUI so the UI delegate is refreshed after the size change.
        updateUI();
    }

    /**
     * Places every cell at its grid position in base and scaled coordinates. Cell (i, j) is offset
     * by the row-header width plus j cell widths, and by the header height plus i cell heights.
     * With no cells, all offsets stay 0.
     */
    private void layoutCells()
    {
        int tx = 0;
        int tw = 0;


        int ty = 0;
        int th = 0;


        int x = 0;
        int y = 0;
        OptionCell cell = firstCell();
        if (cell != null)
        {
            tx = this.gridLayout.getBaseSize().width;
            tw = this.gridLayout.getScaledSize().width;

            ty = 0;

            th = headerHeight();

            // Base step sizes come from the first cell, while scaled steps come from each cell
            // itself.
            x = cell.getBaseSize().width;
            y = cell.getBaseSize().height;
        }

        for (int i = 0; i < this.rows.size(); i++)
        {

            ItemList row = (ItemList) this.rows.get(i);
            for (int j = 0; j < row.size(); j++)
            {

                OptionCell item = row.getItem(j);
                item.onReshape(tx + j * x, ty + i * y, tw + j * item.getScaledSize().width, th + i * item.getScaledSize().height);
            }
        }
    }

    /**
     * Rebuilds the grid from a saved page node whose children are rows and whose grandchildren are
     * cells with an optional contract attribute. The selection attributes go through
     * Integer.parseInt, so a non-numeric value throws NumberFormatException before any row is
     * touched. With data null, only the selection clamp and layout run.
     */
    public void loadPage(XmlNode data, boolean force)
    {
        if (data != null)
        {

            this.selectedColumn = -1;
            this.selectedRow = -1;

            if (data.getAttribute("selectedColumn") != null)
            {
                this.selectedColumn = Integer.parseInt(data.getAttribute("selectedColumn"));
            }

            if (data.getAttribute("selectedRow") != null)
            {
                this.selectedRow = Integer.parseInt(data.getAttribute("selectedRow"));
            }



            // Contracts of the current cells are collected before the rows are released, so they
            // can be unregistered after the new page is subscribed.
            Vector old = new Vector();
            for (ItemList row : (Iterable<ItemList>) this.rows)
            {

                for (int i = 0; i < row.size(); i++)
                {
                    OptionCell item = row.getItem(i);
                    if (item.getInstrument() != null)
                    {
                        old.addElement(item.getInstrument());
                    }
                }
                row.release();
            }

            this.rows.clear();

            ContractFactory contractFactory = ContractFactory.getInstance();

            // The first pass collects only contracts the factory can resolve and passes them to
            // the contracts handler. The returned map is only logged.
            ObjectList symbols = null;
            Vector rows = data.getChildren();
            for (int i = 0; i < rows.size(); i++)
            {

                Vector cells = ((XmlNode) rows.elementAt(i)).getChildren();
                for (int j = 0; j < cells.size(); j++)
                {
                    XmlNode item = (XmlNode) cells.elementAt(j);
                    String contractName = item.getAttribute("contract");
                    Contract contract = ContractFactory.getInstance().findContract(contractName);
                    if ((contract != null) && (contractFactory.canResolve(contract)))
                    {
                        if (symbols == null)
                        {
                            symbols = new ObjectList();
                        }
                        symbols.add(contract);
                    }
                }
            }
            if (symbols != null)
            {
                for (Map.Entry entry : (Set<Map.Entry>) ServiceLocator.getInstance().getContractsHandler().buildContractMap(symbols.getView()).entrySet())
                {
                    ConsoleLogger.println("QB: " + entry.getKey() + " -> " + entry.getValue());
                }
                symbols.release();
            }

            // The second pass builds a cell for every saved cell, so unknown contracts become
            // empty cells and the grid shape is kept.
            Vector loaded = new Vector();
            for (int i = 0; i < rows.size(); i++)
            {
                XmlNode element = (XmlNode) rows.elementAt(i);

                ItemList row = new ItemList(this.settings, this.metrics);
                Vector columns = element.getChildren();
                for (int j = 0; j < columns.size(); j++)
                {
                    XmlNode item = (XmlNode) columns.elementAt(j);

                    Contract contract = contractFactory.findContract(item.getAttribute("contract"));

                    if (contract != null)
                    {
                        loaded.addElement(contract);
                    }

                    OptionCell cell = new OptionCell(this.metrics, contract, this.highlighter);

                    cell.applySettings(this.settings);
                    row.addItem(cell);
                }

                this.rows.add(row);
            }



            // New contracts are registered and sent updates before the old ones are unregistered.
            this.subscriptions.register(loaded, force);
            this.subscriptions.fireUpdates(loaded);
            this.subscriptions.unregister(old);
        }


        // The selection is clamped to the new grid, which may be smaller than the saved indices.
        updateSelection();


        refreshLayout();
    }

    /**
     * Writes the selection indices and one cell node per cell, omitting the contract attribute for
     * empty cells, so every row keeps its length in the saved node.
     */
    public XmlNode savePage()
    {
        XmlNode page = new XmlNode("page");
        page.setAttribute("selectedRow", String.valueOf(this.selectedRow));
        page.setAttribute("selectedColumn", String.valueOf(this.selectedColumn));






        for (ItemList row : (Iterable<ItemList>) this.rows)
        {
            XmlNode rowNode = new XmlNode("row");


            for (int j = 0; j < row.size(); j++)
            {
                OptionCell item = row.getItem(j);
                XmlNode cellNode = new XmlNode("cell");
                if (item.getInstrument() != null)
                {
                    cellNode.setAttribute("contract", item.getInstrument().toString());
                }
                rowNode.addChild(cellNode);
            }

            page.addChild(rowNode);
        }

        return page;
    }

    @Override
    public boolean isFocusable()
    {
        return true;
    }

    /**
     * Applies a batch of (column, row, contract) triples. Cells outside the grid are skipped, and
     * a cell whose contract is unchanged under null-safe equality keeps its quote. Changed cells
     * get the controller's quote for the new contract. After the loop, new contracts are
     * registered, replaced ones are unregistered, and listeners are notified.
     */
    private void applyContracts(ObjectListView cells, boolean navigate)
    {
        Vector newContracts = new Vector();
        Vector oldContracts = new Vector();




        for (Cell2 cell : (Iterable<Cell2>) cells)
        {
            OptionCell source = cellAt(cell.getRow(), cell.getColumn());
            if (source == null)
            {
                continue;
            }

            Contract contract = cell.getItem();

            if (!SwingUtils2.equalsNullSafe(source.getInstrument(), contract))
            {
                // The replaced contract may be null for an empty cell, and the new one is null
                // when clearing. Both lists receive them as they are.
                oldContracts.addElement(source.getInstrument());
                source.setInstrument(contract);
                newContracts.addElement(contract);
                source.setQuote(this.subscriptions.getContract(contract), 0L);
            }


            // The owner is refreshed for every triple, changed or not.
            notifySelection();
            if (navigate)
            {
                // With navigate, the selection moves one cell right and wraps to column 0 of the
                // next row at a row's end. Example: in 8 columns, column 7 of row 1 moves to
                // column 0 of row 2.
                if (this.selectedColumn == columnCount() - 1)
                {
                    this.selectedColumn = 0;
                    this.selectedRow += 1;
                    if (this.selectedRow == rowCount())
                    {
                        this.selectedRow -= 1;
                        this.selectedRow += 1;
                    }
                }
                else
                {
                    this.selectedColumn += 1;
                }
                updateSelection();
            }

            // Queues a repaint of this cell's area.
            this.scrollRegion.addRegion(source.getBounds());
        }

        if (newContracts.size() > 0)
        {
            this.subscriptions.register(newContracts, false);
        }

        if (oldContracts.size() > 0)
        {
            this.subscriptions.unregister(oldContracts);
        }

        repaintListeners();
    }

    /**
     * Public entry point that also advances the selection past the cell.
     */
    public void setContractAt(int column, int row, Contract c)
    {
        putContract(column, row, c, true);
    }

    /**
     * Wraps a single triple so single-cell changes share the batch path.
     */
    private void putContract(int column, int row, Contract c, boolean navigate)
    {
        ObjectList cells = new ObjectList();
        cells.add(new Cell2(column, row, c));
        applyContracts(cells.getView(), navigate);
    }

    public void lookupCurrentCell()
    {
        showLookupForSelected();
    }

    /**
     * Inserts an empty row below the selection as one undoable step. Page snapshots taken before
     * and after, with UndoManager blocked while the row is added, are registered as a pair.
     */
    public void insertRow()
    {
        StatefulPageAction before = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().block();
        insertRowBelow();
        UndoManager.getInstance().unblock();

        StatefulPageAction after = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().addUndoable(before, after);
    }

    /**
     * New rows match the current column count, or get 8 columns on an empty board. Inserting at
     * selectedRow + 1 puts the row under the selection; with selectedRow -1 it goes first.
     */
    private void insertRowBelow()
    {
        int count = 8;
        if (this.rows.size() > 0)
        {
            count = columnCount();
        }

        ItemList row = new ItemList(this.settings, this.metrics);

        for (int i = 0; i < count; i++)
        {
            OptionCell cell = new OptionCell(this.metrics, this.highlighter);

            cell.applySettings(this.settings);

            row.addItem(cell);
        }


        this.rows.insert(row, this.selectedRow + 1);


        updateSelection();


        refreshLayout();
    }

    /**
     * Adds an empty row at the end without recording undo. ensureCapacity uses it to grow the
     * grid.
     */
    public void appendRow()
    {
        int count = 8;
        if (this.rows.size() > 0)
        {
            count = columnCount();
        }

        ItemList row = new ItemList(this.settings, this.metrics);

        for (int i = 0; i < count; i++)
        {
            OptionCell cell = new OptionCell(this.metrics, this.highlighter);

            cell.applySettings(this.settings);

            row.addItem(cell);
        }


        this.rows.insert(row, rowCount());


        updateSelection();


        refreshLayout();
    }

    /**
     * True when the selection points at a cell inside the grid, whether or not that cell holds a
     * contract.
     */
    public boolean isSelectedCellFilled()
    {
        return cellAt(this.selectedColumn, this.selectedRow) != null;
    }

    /**
     * Does nothing without a valid selection, since removeRowAt indexes rows by selectedRow.
     */
    public void deleteRow()
    {
        if (!isSelectedCellFilled())
        {
            return;
        }

        StatefulPageAction before = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().block();
        removeRowAt();
        UndoManager.getInstance().unblock();

        StatefulPageAction after = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().addUndoable(before, after);
    }

    /**
     * Unregisters the row's contracts before removing it, then releases the row and clamps the
     * selection, which may now point past the last row.
     */
    private void removeRowAt()
    {
        ItemList row = (ItemList) this.rows.get(this.selectedRow);


        this.subscriptions.unregister(row.getEntries());

        this.rows.removeRange(this.selectedRow, 1);

        row.release();


        updateSelection();


        refreshLayout();
    }

    /**
     * Inserts after the selected column as one undo step. ensureCapacity calls this repeatedly, so
     * each column it adds is its own undo entry.
     */
    public void insertColumn()
    {
        StatefulPageAction before = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().block();
        insertColumnAt(this.selectedColumn + 1);
        UndoManager.getInstance().unblock();

        StatefulPageAction after = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().addUndoable(before, after);
    }




    /**
     * Default layout of four rows of eight empty cells, each given the current settings.
     */
    private void initCells()
    {
        int row = 0;

        for (; row < 4; row++)
        {
            ItemList itemList = new ItemList(this.settings, this.metrics);

            for (int col = 0; col < 8; col++)
            {
                OptionCell cell = new OptionCell(this.metrics, this.highlighter);

                cell.applySettings(this.settings);

                itemList.addItem(cell);
            }

            this.rows.add(itemList);
        }

    }


    /**
     * On an empty board this creates four single-cell rows. Otherwise one empty cell is inserted
     * at the index in every row, so all rows keep equal length.
     */
    private void insertColumnAt(int column)
    {
        if (this.rows.size() == 0)
        {
            for (int row = 0; row < 4; row++)
            {
                ItemList itemList = new ItemList(this.settings, this.metrics);
                OptionCell optionCell = new OptionCell(this.metrics, this.highlighter);
                optionCell.applySettings(this.settings);
                itemList.addItem(optionCell);

                this.rows.add(itemList);
            }
        }
        else
        {
            for (ItemList row : (Iterable<ItemList>) this.rows)
            {
                for (int j = 0; j < 1; j++)
                {
                    OptionCell cell = new OptionCell(this.metrics, this.highlighter);
                    cell.applySettings(this.settings);

                    row.insertItem(cell, column);
                }
            }

        }



        updateSelection();


        refreshLayout();
    }

    /**
     * Same check as isSelectedCellFilled: a valid selection, with or without a contract.
     */
    public boolean isSelectedCellOccupied()
    {
        return cellAt(this.selectedColumn, this.selectedRow) != null;
    }

    /**
     * Guarded by a valid selection because removeColumnAt reads that column from every row.
     */
    public void deleteColumn()
    {
        if (!isSelectedCellOccupied())
        {
            return;
        }

        StatefulPageAction before = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().block();
        removeColumnAt();
        UndoManager.getInstance().unblock();

        StatefulPageAction after = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

        UndoManager.getInstance().addUndoable(before, after);
    }

    /**
     * Removes the selected column from each row, releasing its cells, and unregisters every
     * non-null contract that was in it.
     */
    private void removeColumnAt()
    {
        Vector contracts = new Vector();

        for (ItemList row : (Iterable<ItemList>) this.rows)
        {
            OptionCell cell = row.getItem(this.selectedColumn);
            if (cell.getInstrument() != null)
            {
                contracts.addElement(cell.getInstrument());
            }

            row.removeItem(this.selectedColumn);
            cell.release();
        }


        this.subscriptions.unregister(contracts);


        updateSelection();


        refreshLayout();
    }

    /**
     * Returns without effect when there is no active account, cell, contract or quote. type is the
     * order side code: handleAction passes 1 for buy and 3 for sell. Click orders pass the mouse
     * button number, 1 for left and 3 for right, so the same codes apply.
     */
    private void placeOrder(OptionCell cell, int type, OrderEvent orderEvent)
    {
        if (!FeatureGate.hasActiveAccount())
        {
            return;
        }

        if ((cell == null) || (cell.getInstrument() == null) || (cell.getQuote() == null))
        {
            return;
        }

        Contract instrument = cell.getInstrument();
        QuoteModel quote = cell.getQuote();


        // When the factory simplifies the contract to a different one, the order uses the
        // simplified contract and looks up its quote without bid/ask.
        Contract quality = ContractFactory.getInstance().simplifyFormula(instrument);


        if (!quality.equals(instrument))
        {
            instrument = quality;


            quote = ServiceLocator.getInstance().getQuoteHandler().findQuote(instrument, BidAskMode.NO_BID_ASK);
        }


        if (quote == null)
        {
            return;
        }

        // Price falls back from last to settlement to previous settlement
        double lastPrice = quote.getValueFor("ls");
        if (!quote.isNumber(lastPrice))
        {
            lastPrice = quote.getValueFor("st");
        }
        if (!quote.isNumber(lastPrice))
        {
            lastPrice = quote.getValueFor("ps");
        }

        OrderEntryAPI entryAPI = OrderEntryAPI.getInstance();
        // The default account is resolved for a stop-on-last request on this contract, and the
        // order is built with the same trigger. A null order submits nothing.
        AccountDescription account = OrderEntrySettings.getInstance().resolveDefaultAccount(new OrderRequest(instrument, StopTrigger.ON_LAST));
        MultiLegOrder order = OrderEntryFactory.buildOrder(account, StopTrigger.ON_LAST, type, instrument, lastPrice);
        if (order != null)
        {
            Action2 action = OrderActionFactory.createAction(account, order, orderEvent);
            // Submitted through the order entry session with no callback.
            entryAPI.getSession().submit(action, null);
        }
    }

    /**
     * Dispatches key action names. Arrow actions move the selection by one and rely on
     * updateSelection to clamp it, so Left at column 0 gives -1, which is clamped back to 0.
     */
    final void handleAction(String accelerator)
    {
        OptionCell cell = cellAt(this.selectedColumn, this.selectedRow);

        switch (accelerator)
        {
            case "Place Buy Order":
                // The event carries the current account, a source text built from the action name,
                // and the label Quote Board.
                placeOrder(cell, 1, new OrderEvent(OrderEntryController.getInstance().getCurrentAccount(), "QB -> " + accelerator, "user action", "Quote Board"));
                break;
            case "Place Sell Order":
                placeOrder(cell, 3, new OrderEvent(OrderEntryController.getInstance().getCurrentAccount(), "QB -> " + accelerator, "user action", "Quote Board"));
                break;
            case "Insert Row":
                insertRow();
                break;
            case "Delete Row":
                deleteRow();
                break;
            case "Insert Column":
                insertColumn();
                break;
            case "Delete Column":
                deleteColumn();
                break;
            case "Left":
            case "Right":
            case "Up":
            case "Down":
                switch (accelerator)
                {
                    case "Left":
                        this.selectedColumn -= 1;
                        break;
                    case "Right":
                        this.selectedColumn += 1;
                        break;
                    case "Up":
                        this.selectedRow -= 1;
                        break;
                    case "Down":
                        this.selectedRow += 1;
                        break;
                }
                updateSelection();
                updateBounds();
                break;
        }
    }

    /**
     * Focus state is read before the font changes. If the board or its editor had focus, the
     * selection is scrolled into view again after the resize. metrics is null after destroy and
     * cellEditor is null until the first edit, hence the checks. Any open editor popup is then
     * hidden.
     */
    @Override
    public void setFont(Font font)
    {
        boolean focused = hasFocus();
        boolean editorFocused = (this.cellEditor != null) && (this.cellEditor.hasFocus());

        super.setFont(font);
        if (this.metrics != null)
        {
            this.metrics.setFont(font);
        }
        if (this.cellEditor != null)
        {
            this.cellEditor.setFont(font);
        }

        if ((focused) || (editorFocused))
        {
            scrollToSelected();
        }

        refreshEditorPopup();
    }

    /**
     * Pushes settings to every row and to the header renderer, and reads the text and highlight
     * colours. It adopts the owner's font when FontUtils reports that font differs, and finishes
     * with refreshLayout. The colour properties are cast directly to Color.
     */
    public void applySettings(PropertyContainer settings)
    {
        this.settings = settings;

        for (ItemList row : (Iterable<ItemList>) this.rows)
        {
            row.applySettings(settings);
        }

        this.gridLayout.applySettings(settings);

        this.backgroundColor = ((Color) settings.getProperty("textBackground").getValue());

        this.foregroundColor = ((Color) settings.getProperty("textForeground").getValue());

        Color hiBack = (Color) settings.getProperty("highlightBackground").getValue();
        Color hiFore = (Color) settings.getProperty("highlightForeground").getValue();

        this.highlighter.setColors(hiBack, hiFore);

        // Needs owner, so this must not run after destroy.
        FontSettings fontSettings = this.owner.getFontSettings();
        if (FontUtils.isFontModified(fontSettings, getFont()))
        {
            setFont(FontUtils.getEffectiveFont(fontSettings));
        }


        refreshLayout();
    }

    /**
     * Order matters. updateSize sets paddings and sizes, layoutCells positions cells using those
     * sizes, updateBounds queues a repaint of the whole board, and listeners are told last.
     */
    public void refreshLayout()
    {
        updateSize();

        layoutCells();

        updateBounds();

        repaintListeners();
    }

    /**
     * Reads the print setting as a Boolean. When it is set, printing draws the whole grid scaled
     * onto one page.
     */
    private boolean isRescaleToFit()
    {
        return ((Boolean) this.settings.getProperty("Rescale to Fit Page").getValue()).booleanValue();
    }

    /**
     * Filled by pagesNeeded and read by paintPage: cells per page across and down, and the number
     * of pages across and down.
     */
    private final Dimension cellsPerPage = new Dimension();
    private final Dimension pageGridSize = new Dimension();

    /**
     * With rescaling the grid always fits one page. Otherwise pagesNeeded computes the count and,
     * as a side effect, fills the caches paintPage uses.
     */
    @Override
    public int countPages(Graphics graphics, int width, int height)
    {
        if (isRescaleToFit())
        {
            return 1;
        }

        return pagesNeeded(width, height);
    }

    /**
     * Full grid size without the one-pixel margin that updateSize adds. Used as the off-screen
     * image size when rescaling.
     */
    private Dimension computeScaledSize()
    {
        int rowCount = this.rows.size();

        int columnCount = 0;
        if (rowCount > 0)
        {
            columnCount = ((ItemList) this.rows.first()).size();
        }


        int cellWidth = 0;
        int cellHeight = 0;
        OptionCell cell = firstCell();
        if (cell != null)
        {
            cellWidth = cell.getBounds().width;
            cellHeight = cell.getBounds().height;
        }

        int w = this.gridLayout.getScaledSize().width + cellWidth * columnCount;
        int h = headerHeight() + cellHeight * rowCount;

        return new Dimension(w, h);
    }

    /**
     * Tiles the grid over pages. Example: page 800 by 600, header width 100 and height 10, cells
     * 120 wide, row height 20. That gives 5 columns and 29 rows per page. With 8 columns and 4 rows
     * this is 2 pages across by 1 down, so 2 pages.
     */
    public int pagesNeeded(int width, int height)
    {

        // Page width left for cells after the row-header strip.
        width -= this.gridLayout.getScaledSize().width;


        OptionCell cell = firstCell();
        if (cell != null)
        {
            int x = cell.getBounds().width;
            this.cellsPerPage.width = (width / x);
            // At least one column per page, even when a cell is wider than the remaining width.
            if (this.cellsPerPage.width == 0)
            {
                this.cellsPerPage.width = 1;
            }

        }
        else
        {
            this.cellsPerPage.width = 0;
        }


        // Rows per page divide the page height less the column header by the renderer's
        // header-size height, the same row height used by updateSize and rowAt.
        int y = this.gridLayout.getScaledSize().height;
        this.cellsPerPage.height = ((height - headerHeight()) / y);
        if (this.cellsPerPage.height == 0)
        {
            this.cellsPerPage.height = 1;
        }

        int rowCount = this.rows.size();

        int columnCount = 0;
        if (this.rows.size() > 0)
        {
            columnCount = ((ItemList) this.rows.first()).size();
        }

        // Pages across round up: 10 columns at 4 per page give 2 with remainder 2, so 3 pages
        // across.
        int xPages = columnCount / this.cellsPerPage.width;
        if (columnCount % this.cellsPerPage.width != 0)
        {
            xPages++;
        }

        int yPages = rowCount / this.cellsPerPage.height;
        if (rowCount % this.cellsPerPage.height != 0)
        {
            yPages++;
        }

        // Stored so paintPage can map a page number to its page column and page row.
        this.pageGridSize.width = xPages;
        this.pageGridSize.height = yPages;

        return xPages * yPages;
    }

    /**
     * Paints a window of cols columns and rows rows, starting at column x and row y, at the page
     * origin. Corner and header outlines come first, then row headers, then the cells translated
     * so that cell (x, y) sits just past the headers.
     */
    private void paintPage(Graphics g, int x, int cols, int y, int rows)
    {
        g.setColor(this.foregroundColor);
        g.drawRect(0, 0, this.gridLayout.getScaledSize().width - 1, headerHeight());

        OptionCell cell = cellAt(x, y);

        if (cell != null)
        {
            ItemList firstRow = (ItemList) this.rows.first();

            // Header outlines stop at the last real column even if the page has room for more.
            for (int i = 0; (i < cols) && (x + i < firstRow.size()); i++)
            {
                g.drawRect(this.gridLayout.getScaledSize().width + i * cell.getBounds().width - 1, 0, cell.getBounds().width, headerHeight());
            }

        }


        // Row headers are drawn from page row 0 onwards, and the renderer is told whether a row is
        // the page's first.
        for (int i = 0; (i < rows) && (y + i < this.rows.size()); i++)
        {
            this.gridLayout.onReshape(0, i * this.gridLayout.getBaseSize().height, 0, i * this.gridLayout.getScaledSize().height + headerHeight());

            this.gridLayout.paintCell(g, false, i == 0, true);
        }



        if (cell != null)
        {
            int dx = 0;
            if (x != 0)
            {
                // For x 0 the cells are already offset by the header width, so no horizontal shift
                // is needed. Otherwise cell x is shifted back to the header edge. Example: header
                // width 100, cell width 120, x 5 places cell 5 at 700, so dx is -700 + 100 = -600.
                dx = -cell.getBounds().x + this.gridLayout.getScaledSize().width;
            }

            // Always moves row y up to just under the header strip.
            int dy = -cell.getBounds().y + headerHeight();

            g.translate(dx, dy);

            for (int i = 0; i < rows; i++)
            {
                for (int j = 0; j < cols; j++)
                {
                    // Cells past the grid edge come back null and are skipped.
                    cell = cellAt(x + j, y + i);
                    if (cell != null)
                    {
                        cell.paintCell(g, false, i == 0, false);
                    }
                }
            }

            g.translate(-dx, -dy);
        }
    }

    /**
     * Fills the page background and paints with the board's font, restoring the caller's font
     * afterwards. This relies on countPages having run for this page size, since the non-scaled
     * branch reads the cached page grid.
     */
    @Override
    public void paintPage(Graphics g, int pageWidth, int pageHeight, int pageNumber)
    {
        g.setColor(this.backgroundColor);
        g.fillRect(0, 0, pageWidth, pageHeight);


        Font f = g.getFont();

        g.setFont(getFont());

        // Rescaling applies only when the grid would need more than one page. Otherwise the normal
        // path prints page 0 unscaled.
        if ((isRescaleToFit()) && (pagesNeeded(pageWidth, pageHeight) > 1))
        {

            Dimension scaledSize = computeScaledSize();

            GraphicsConfiguration gc = ((Graphics2D) g).getDeviceConfiguration();

            // Renders the whole grid into a device-compatible image at its natural size.
            Image image = gc.createCompatibleImage(scaledSize.width, scaledSize.height);

            Graphics ig = image.getGraphics();

            ig.setClip(0, 0, scaledSize.width, scaledSize.height);

            int cols = columnCount();
            int rows = rowCount();

            paintPage(ig, 0, cols, 0, rows);
            try
            {

                // The image is scaled to twice the page size with smooth filtering, and drawImage
                // then shrinks it to the page. If scaling throws, the error is reported and the
                // unscaled image is drawn.
                image = image.getScaledInstance(pageWidth << 1, pageHeight << 1, Image.SCALE_SMOOTH);
            }
            catch (Throwable t)
            {
                ErrorReporter.report(t, getClass());
            }


            g.drawImage(image, 0, 0, pageWidth, pageHeight, null);
        }
        else
        {
            // Pages run across first. Example: with 2 pages across and 5 columns per page, page 3
            // is page column 1 and page row 1, starting at column 5 and at row 1 times the rows
            // per page.
            int col = pageNumber % this.pageGridSize.width;

            int row = pageNumber / this.pageGridSize.width;

            int x = col * this.cellsPerPage.width;

            int y = row * this.cellsPerPage.height;

            paintPage(g, x, this.cellsPerPage.width, y, this.cellsPerPage.height);
        }
        g.setFont(f);
    }

    /**
     * Returns the cell at column, row, or null when either index is outside the grid. Many callers
     * use this as the validity check for the selection.
     */
    final OptionCell cellAt(int column, int row)
    {
        if ((column >= 0) && (row >= 0) && (column < columnCount()) && (row < rowCount()) && (this.rows != null))
        {
            ItemList cells = (ItemList) this.rows.get(row);
            return cells.getItem(column);
        }
        return null;
    }

    private OptionCell firstCell()
    {
        return cellAt(0, 0);
    }

    private int rowCount()
    {
        return this.rows != null ? this.rows.size() : 0;
    }

    public ObjectList getRows()
    {
        return this.rows;
    }

    /**
     * Taken from the first row; 0 on an empty board.
     */
    final int columnCount()
    {
        return (this.rows != null) && (this.rows.size() > 0) ? ((ItemList) this.rows.first()).size() : 0;
    }

    /**
     * Clamps the selection into the grid, scrolls the selected cell into view later on the event
     * thread, and informs the selection listener. On an empty board both indices end at -1.
     */
    final void updateSelection()
    {
        if (this.selectedColumn < 0)
        {
            this.selectedColumn = 0;
        }

        if (this.selectedRow < 0)
        {
            this.selectedRow = 0;
        }

        if (this.selectedColumn > columnCount() - 1)
        {
            this.selectedColumn = (columnCount() - 1);
        }

        if (this.selectedRow > rowCount() - 1)
        {
            this.selectedRow = (rowCount() - 1);
        }



        OptionCell cell = cellAt(this.selectedColumn, this.selectedRow);
        if (cell != null)
        {
            Rectangle bounds = cell.getBounds();
            // For an edge cell, a copy of its bounds is widened to include the headers. getBounds
            // on a Rectangle returns a new one, so the cell's own rectangle stays unchanged.
            if ((this.selectedColumn == 0) || (this.selectedRow == 0))
            {
                // Include the headers so they scroll into view too
                bounds = bounds.getBounds();
                if (this.selectedColumn == 0)
                {
                    bounds.x -= this.gridLayout.getScaledSize().width;
                    bounds.width += this.gridLayout.getScaledSize().width;
                }

                if (this.selectedRow == 0)
                {
                    bounds.y -= headerHeight();
                    bounds.height += headerHeight();
                }
            }



            // Scrolling is posted to run later on the event thread.
            SwingUtils.invokeLater(new ScrollToRectTask(this, bounds));
        }

        if (this.selectionListener != null)
        {
            this.selectionListener.setCell(this.selectedColumn, this.selectedRow);
        }
    }

    /**
     * Maps a point to grid indices, storing the row index (from y) in pair.column and the column
     * index (from x) in pair.row. Callers pass pair.row as the column argument of cellAt. Example:
     * row-header width 100, header height 7, row height 20 and cell width 120 map point (350, 47)
     * to pair.column 40 / 20 = 2 and pair.row 250 / 120 = 2. Points on the headers or past the
     * grid give -1.
     */
    final CellPosition cellAtPoint(Point p)
    {
        CellPosition pair = new CellPosition();

        int x = p.x;
        int y = p.y;

        int xZero = x - this.gridLayout.getScaledSize().width;
        int yZero = y - headerHeight();

        // A point on the header's bottom edge (yZero 0) counts as outside, while xZero 0 is column
        // 0.
        pair.column = (yZero <= 0 ? -1 : yZero / this.gridLayout.getScaledSize().height);

        OptionCell cell = firstCell();
        if (cell != null)
        {
            pair.row = (xZero < 0 ? -1 : xZero / cell.getBounds().width);
        }

        if ((pair.column < 0) || (pair.column >= rowCount()))
        {
            pair.column = -1;
        }

        if ((pair.row < 0) || (pair.row >= columnCount()))
        {
            pair.row = -1;
        }

        return pair;
    }

    /**
     * With clipped set, only points inside the column header strip map to a column, and anything
     * else gives -1; handlePress uses this to detect a column drag. Unclipped, x is clamped to the
     * first or last column, so a drag past the edge stays on a real column. Returns -1 when there
     * are no cells.
     */
    private int columnAt(int x, int y, boolean clipped)
    {
        if (clipped)
        {

            if (y < 0)
            {
                return -1;
            }

            if (y > headerHeight())
            {
                return -1;
            }

        }


        int xZero = x - this.gridLayout.getScaledSize().width;

        OptionCell cell = firstCell();
        if (cell != null)
        {
            int column = xZero / cell.getBounds().width;


            if (clipped)
            {
                if (xZero < 0)
                {
                    column = -1;
                }

                if (column >= columnCount())
                {
                    column = -1;
                }

            }
            else
            {
                if (xZero < 0)
                {
                    column = 0;
                }

                if (column >= columnCount())
                {
                    column = columnCount() - 1;
                }

            }


            return column;
        }
        return -1;
    }

    /**
     * Mirrors columnAt for rows. Clipped accepts only points within the row-header strip width;
     * unclipped clamps to the first or last row. Example: header height 7 and row height 20 map y
     * 90 to (90 - 7) / 20 = 4, which is clamped to 3 on a four-row board.
     */
    final int rowAt(int x, int y, boolean clipped)
    {
        if (clipped)
        {

            if (x < 0)
            {
                return -1;
            }

            if (x > this.gridLayout.getScaledSize().width)
            {
                return -1;
            }

        }



        int yZero = y - headerHeight();

        // Integer division truncates toward zero, so a y just above the header still gives 0
        // before the yZero checks apply.
        int row = yZero / this.gridLayout.getScaledSize().height;


        if (clipped)
        {
            if (yZero < 0)
            {
                row = -1;
            }

            if (row >= rowCount())
            {
                row = -1;
            }

        }
        else
        {
            if (yZero < 0)
            {
                row = 0;
            }

            if (row >= rowCount())
            {
                row = rowCount() - 1;
            }

        }


        return row;
    }


    /**
     * Swaps two columns in every row and keeps the selection on the column that moved. Returns
     * false when nothing moves, so handleDrag leaves its anchor alone.
     */
    private boolean swapColumns(int columnFrom, int columnTo)
    {
        if (columnFrom == columnTo)
        {
            return false;
        }


        if (this.selectedColumn == columnFrom)
        {
            this.selectedColumn = columnTo;
        }
        else if (this.selectedColumn == columnTo)
        {
            this.selectedColumn = columnFrom;
        }



        for (ItemList row : (Iterable<ItemList>) this.rows)
        {
            row.swapItems(columnFrom, columnTo);
        }


        refreshLayout();

        return true;
    }

    /**
     * Swaps two rows and keeps the selection with its row. The return value tells handleDrag
     * whether to move its anchor.
     */
    private boolean swapRows(int rowFrom, int rowTo)
    {
        if (rowFrom == rowTo)
        {
            return false;
        }


        if (this.selectedRow == rowFrom)
        {
            this.selectedRow = rowTo;
        }
        else if (this.selectedRow == rowTo)
        {
            this.selectedRow = rowFrom;
        }


        ItemList first = (ItemList) this.rows.get(rowFrom);

        // ObjectList.set takes the element first and the index second.
        this.rows.set((ItemList) this.rows.get(rowTo), rowFrom);
        this.rows.set(first, rowTo);


        refreshLayout();

        return true;
    }

    /**
     * Moves the contracts from the given cell onwards further along the grid to make room for {@code count} new ones.
     */
    private void shiftContracts(int row, int column, int count)
    {
        // Counts the cells from the start cell plus count up to the grid end, which are the cells
        // whose contracts move. Example: 4 columns, 3 rows, start at row 0 column 1, count 2 gives
        // 12 - 1 - 2 = 9.
        int cellsFromEnd = columnCount() * rowCount() - (row * columnCount() + column) - count;

        // Distance moved: count minus one less than the empty cells after the selection. With one
        // empty cell, this is 2 - 0 = 2.
        int offset = count - (countEmptyCellsBelow() - 1);

        // Runs from the last cell backwards, so no contract is overwritten before it has been
        // copied. Continuing the example, i 8 reads column 1, row 2 and writes column 3, row 2.
        for (int i = cellsFromEnd - 1; i >= 0; i--)
        {
            int columnFrom = (column + i) % columnCount();
            int rowFrom = row + (column + i) / columnCount();

            int columnTo = (column + i + offset) % columnCount();
            int rowTo = row + (column + i + offset) / columnCount();

            OptionCell cell = cellAt(columnFrom, rowFrom);
            Contract contract = cell != null ? cell.getInstrument() : null;

            if (contract != null)
            {
                // Only non-null contracts are copied, and sources are not cleared here.
                // setContractAt also moves the selection with each copy.
                setContractAt(columnTo, rowTo, contract);
            }
        }
    }

    /**
     * Queues a repaint of the board. A negative location, as when the board is scrolled within its
     * parent, is made positive, so x -200 becomes 200. The region keeps the board's full width and
     * height.
     */
    final void updateBounds()
    {
        Rectangle bounds = getBounds();

        bounds.x = (bounds.x < 0 ? -bounds.x : bounds.x);
        bounds.y = (bounds.y < 0 ? -bounds.y : bounds.y);

        this.scrollRegion.addRegion(bounds);
    }

    /**
     * Selects the cell under a point with clamping, so a press on a header or beyond the grid
     * selects the nearest cell. An open editor popup is hidden only when the selection actually
     * moved.
     */
    private void selectCellAt(int x, int y)
    {
        int oldRow = this.selectedRow;
        int oldColumn = this.selectedColumn;

        this.selectedRow = rowAt(x, y, false);

        this.selectedColumn = columnAt(x, y, false);

        if ((oldRow != this.selectedRow) || (oldColumn != this.selectedColumn))
        {
            refreshEditorPopup();
        }

        updateSelection();
        updateBounds();
    }

    final void notifySelection()
    {
        if (this.owner == null)
        {
            return;
        }
        // The pane reads the selected contract back through getCurrentContract.
        this.owner.refresh();
    }

    /**
     * Null when the selection is outside the grid or the cell is empty.
     */
    public Contract getSelectedContract()
    {
        OptionCell cell = cellAt(this.selectedColumn, this.selectedRow);
        if (cell == null)
        {
            return null;
        }

        return cell.getInstrument();
    }

    /**
     * Opens the in-place editor over the selected cell with the given text, where null means
     * empty. The text field and its border are created once; the popup is made on first use and
     * reused later through attachContent. Height is the line height plus 20 percent, so 15 gives
     * 15 + 300 / 100 = 18.
     */
    final void showEditor(String text)
    {
        if (text == null)
        {
            text = "";
        }

        if (this.popupEditor == null)
        {
            this.cellEditor = new QuoteBoardTextField(this);



            ComponentPanel panel = new ComponentPanel();
            panel.setLayout(new BorderLayout());
            panel.add(this.cellEditor, "Center");

            this.cellEditor.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            this.cellEditor.setFont(this.metrics.getFont());
        }

        // Nothing is shown when the selection is outside the grid, but the editor stays created
        // for later use.
        OptionCell cell = cellAt(this.selectedColumn, this.selectedRow);
        if (cell == null)
        {
            return;
        }

        int x = cell.getBounds().x;
        int y = cell.getBounds().y;
        int width = cell.getBounds().width;
        int baseHeight = this.metrics.getLineHeight();
        int height = baseHeight + 20 * baseHeight / 100;

        this.cellEditor.setFixedDimensions(width, height);

        if (this.popupEditor == null)
        {
            this.popupEditor = PopupHost.create(this, this.cellEditor, getLocationOnScreen().x + x, getLocationOnScreen().y + y);
        }
        else
        {
            this.popupEditor.attachContent(this, this.cellEditor, getLocationOnScreen().x + x, getLocationOnScreen().y + y);
        }

        // PopupHost.create may return null, in which case no editor appears.
        if (this.popupEditor == null)
        {
            return;
        }

        this.popupEditor.show();

        this.cellEditor.setText(text);

        // Focus moves later on the event thread, after the popup is shown.
        SwingUtils.invokeLater(new FocusTableTask(this));

    }

    /**
     * Column-header height is half the metrics line height, computed with a shift, so 15 >> 1
     * gives 7.
     */
    private int headerHeight()
    {
        int scale = 1;
        return scale * this.metrics.getLineHeight() >> 1;
    }

    /**
     * Captures the current indices now and posts a SelectCellTask carrying them, so a selection
     * change before it runs does not alter its target.
     */
    final void scrollToSelected()
    {
        int oldRow = this.selectedRow;
        int oldColumn = this.selectedColumn;

        SwingUtils.invokeLater(new SelectCellTask(this, oldRow, oldColumn));
    }

    /**
     * Hides the editor popup on the event thread; from another thread it posts RefreshTask
     * instead. Does nothing before the first edit.
     */
    final void refreshEditorPopup()
    {
        if (this.popupEditor == null)
        {
            return;
        }

        if (!SwingUtils.isOnEventThread())
        {
            SwingUtils.invokeLater(new RefreshTask(this));
        }
        else
        {
            this.popupEditor.hide();
        }
    }

    /**
     * Replaces every cell whose contract has the same string form as oldContract with newContract.
     * Each replacement goes through setContractAt, so it also advances the selection. Errors are
     * reported and swallowed, and earlier replacements stay in place.
     */
    public void subscribeAll(Contract oldContract, Contract newContract)
    {
        if ((oldContract == null) || (newContract == null))
        {
            return;
        }


        try
        {
            for (int row = 0; row < rowCount(); row++)
            {

                for (int column = 0; column < columnCount(); column++)
                {

                    OptionCell cell = cellAt(column, row);
                    if ((cell != null) && (cell.getInstrument() != null) && (cell.getInstrument().toString().equals(oldContract.toString())))
                    {
                        setContractAt(column, row, newContract);
                    }
                }
            }
        }
        catch (Throwable throwable)
        {
            ErrorReporter.report(throwable, getClass());
        }
    }

    /**
     * Refreshes the bid and ask lines of a visible tooltip when the quote's underlying matches the
     * name stored as the tooltip text. Other quotes and a disposed board are ignored, and a bid or
     * ask that reads as NaN shows N/A.
     */
    private void updateQuoteTooltip(QuoteModel quote)
    {
        if ((this.tooltipPanel == null) || (!this.tooltipPanel.isVisible()) || (this.tooltipPanel.getToolTipText() == null))
        {
            return;
        }
        if (canClose())
        {
            return;
        }

        if (this.tooltipPanel.getToolTipText().equals(quote.getUnderlying().toString()))
        {
            StringBuilder builder = new StringBuilder();
            if (!Double.isNaN(quote.getValueFor("bd")))
            {
                long bdSize = quote.getRoundedLong("bdsz");
                builder.append("BID : ");
                builder.append(PriceConverter.formatQuotePrice("bd", quote));
                builder.append("(");
                builder.append(bdSize);
                builder.append(")");
            }
            else
            {
                builder.append("BID : N/A");
            }

            this.bidLabel.setText(builder.toString());

            StringBuilder askTextBuilder = new StringBuilder();
            if (!Double.isNaN(quote.getValueFor("ak")))
            {
                askTextBuilder.append("ASK : ");
                askTextBuilder.append(PriceConverter.formatQuotePrice("ak", quote));
                askTextBuilder.append("(");
                askTextBuilder.append(quote.getRoundedLong("aksz"));
                askTextBuilder.append(")");
            }
            else
            {
                askTextBuilder.append("ASK : N/A");
            }

            this.askLabel.setText(askTextBuilder.toString());

            // Notifies the popup after the label texts change.
            this.tooltipPanel.onAction();
        }
    }

    /**
     * Row and column are captured before the modal dialog, so the result goes to the cell selected
     * when it opened. The picked contracts are applied by a separate LookupApplyTask, and the
     * dialog is destroyed either way.
     */
    private void showLookupForSelected()
    {
        int column = this.selectedColumn;
        int row = this.selectedRow;

        OptionCell cell = cellAt(column, row);
        // An empty cell or invalid selection opens the picker with no initial contract.
        Contract contract = cell != null ? cell.getInstrument() : null;

        ContractPickerDialog contractPicker = new ContractPickerDialog(contract, null, null);

        contractPicker.showDialog(CVSApplication.getInstance().getActiveWindow2(), true);

        if (contractPicker.isOk())
        {
            ContractList result = contractPicker.getContracts();


            new LookupApplyTask(this, row, column, result).start();
        }

        contractPicker.destroy();
    }

    /**
     * Listeners are kept until destroy and are told after every refreshLayout and applyContracts.
     */
    public void addListener(SimpleListener listener)
    {
        this.componentListeners.add(listener);
    }

    private void repaintListeners()
    {
        for (SimpleListener listener : (Iterable<SimpleListener>) this.componentListeners)
        {
            listener.onEvent();
        }
    }

    /**
     * Places the given contracts into consecutive cells starting at the given cell, shifting existing contracts
     * when there are not enough empty cells.
     */
    final void dropPasteRows(int row, int column, ObjectListView contracts)
    {
        ObjectList cells = new ObjectList();


        // Grows the grid first, so enough trailing empty cells follow the selection for all
        // contracts.
        ensureCapacity(contracts.size());


        int emptyCells = 0;
        int testColumn = column;
        int testRow = row;



        // Counts consecutive empty cells from the start cell in reading order, stopping at the
        // first filled cell or at the grid end.
        for (int i = 0; i < contracts.size(); i++)
        {
            OptionCell option = cellAt(testColumn, testRow);

            if ((option == null) || (option.getInstrument() != null))
            {
                break;
            }

            emptyCells++;
            testColumn++;
            if (testColumn == columnCount())
            {
                testColumn = 0;
                testRow++;
            }
        }


        if (emptyCells < contracts.size())
        {
            // Existing contracts are pushed along to make room for all contracts but the first.
            // The shift starts after the start cell, or at the next row when the start cell is in
            // the last column.
            if (columnCount() == column + 1)
            {
                shiftContracts(row + 1, 0, contracts.size() - 1);
            }
            else
            {
                shiftContracts(row, column + 1, contracts.size() - 1);
            }

            updateSelection();
        }


        int targetColumn = column;
        int targetRow = row;
        // The editor's current text is kept as the fallback for when no contracts are given.
        String text = this.cellEditor.getText();

        if (contracts.size() > 0)
        {
            for (int i = 0; i < contracts.size(); i++)
            {
                Contract contract = (Contract) contracts.get(i);

                if (i == 0)
                {
                    // The editor shows the first dropped symbol.
                    this.cellEditor.setText(contract.toString());
                }

                // Targets run in reading order. With 8 columns, 3 contracts dropped at row 0
                // column 6 go to columns 6 and 7 of row 0 and column 0 of row 1.
                cells.add(new Cell2(targetColumn, targetRow, contract));

                targetColumn++;
                if (targetColumn == columnCount())
                {
                    targetColumn = 0;
                    targetRow++;
                }
            }
        }
        else
        {
            // With an empty list, the editor's text is resolved as a symbol and put in the start
            // cell.
            cells.add(new Cell2(targetColumn, targetRow, ContractFactory.getInstance().findContract(text)));
        }

        // Applied with navigate, so the selection moves once per contract.
        applyContracts(cells.getView(), true);

        cells.release();
    }

    /**
     * Quote whose top bid/ask is currently shown. It is read and written only under contractLock.
     */
    private QuoteModel lastContract = null;

    private final Object contractLock = new Object();

    /**
     * Switches the bid/ask display to a quote: a different previous quote is hidden first, then a
     * show task is posted to the default context. Posting again for the same quote is allowed, and
     * null is ignored.
     */
    private void subscribe(QuoteModel contract)
    {
        synchronized (this.contractLock)
        {
            if (contract == null)
            {
                return;
            }

            if (contract != this.lastContract)
            {
                unsubscribe(this.lastContract);
            }

            this.lastContract = contract;

            ShowTopBidAskTask eventTask = new ShowTopBidAskTask(this, contract);

            ContextRegistry.getOrCreateInstance().getDefaultContext().post(eventTask);
        }
    }

    /**
     * Hides only the quote currently shown; null or any other quote is ignored. Repeated calls
     * therefore post at most one hide task.
     */
    private void unsubscribe(QuoteModel contract)
    {
        synchronized (this.contractLock)
        {
            if ((contract == null) || (contract != this.lastContract))
            {
                return;
            }

            this.lastContract = null;

            HideTopBidAskTask eventTask = new HideTopBidAskTask(this, contract);

            ContextRegistry.getOrCreateInstance().getDefaultContext().post(eventTask);
        }
    }

    /**
     * Returns false for every board.
     */
    public static boolean isReadOnly()
    {
        return false;
    }

    /**
     * Counts empty cells backwards from the last cell of the grid towards the selected cell,
     * stopping at the first cell with a contract. Example: in a 2-by-8 grid with the selection at
     * row 1 column 5, and row 1 columns 5 to 7 empty, it returns 3.
     */
    private int countEmptyCellsAbove()
    {
        int count = 0;
        int maxRows = rowCount();
        int maxColumns = columnCount();

        for (int i = maxRows - 1; i >= this.selectedRow; i--)
        {
            int minColumn = i != this.selectedRow ? 0 : this.selectedColumn;

            for (int j = maxColumns - 1; j >= minColumn; j--)
            {
                OptionCell cell = cellAt(j, i);
                if ((cell == null) || (cell.getInstrument() != null))
                {
                    return count;
                }
                count++;
            }

        }

        return count;
    }

    /**
     * Counts empty cells forward from the selected cell in reading order, up to the first cell
     * with a contract or the grid end. A filled selected cell gives 0.
     */
    final int countEmptyCellsBelow()
    {
        int count = 0;
        int maxRows = rowCount();
        int maxColumns = columnCount();

        int start = this.selectedRow;
        for (int i = start; i < maxRows; i++)
        {
            int j = i != start ? 0 : this.selectedColumn;
            for (; j < maxColumns; j++)
            {
                OptionCell cell = cellAt(j, i);
                if ((cell == null) || (cell.getInstrument() != null))
                {
                    return count;
                }
                count++;
            }

        }

        return count;
    }

    /**
     * Grows the grid until at least needed empty cells trail the selection. While there are fewer
     * than 8 columns, columns are added first, each as its own undo step; after that, rows are
     * appended.
     */
    private void ensureCapacity(int needed)
    {

        while ((columnCount() < 8) && (countEmptyCellsAbove() < needed))
        {
            insertColumn();
        }


        while (countEmptyCellsAbove() < needed)
        {
            appendRow();
        }
    }

    /**
     * Builds a menu target for the cell under a point. An off-grid point gives a reference holding
     * -1 indices and a null cell.
     */
    @Override
    public MenuTarget findTargetAt(Point pointZero)
    {
        CellPosition cell = cellAtPoint(pointZero);

        OptionCell optionCell = cellAt(cell.row, cell.column);

        return new QuoteCellRef(cell.column, cell.row, optionCell);
    }

    /**
     * Quote of the cell under the point, or null off the grid.
     */
    @Override
    public QuoteModel findContractAt(Point pointZero)
    {
        CellPosition cell = cellAtPoint(pointZero);

        OptionCell optionCell = cellAt(cell.row, cell.column);

        return optionCell == null ? null : optionCell.getQuote();
    }

    @Override
    public Component getComponent()
    {
        return this;
    }

    @Override
    public void populateMenu(JPopupMenu menu)
    {
        // The menu content comes from the owning pane.
        this.owner.contributePopupMenu(menu);
    }

    @Override
    public AlarmManager getChartAlarms()
    {
        return AlarmManager.getInstance();
    }

    @Override
    public UdsBuilder getQuoteSource()
    {
        return this.actionHandler;
    }

    /**
     * Any click first hides the tooltip and drops its bid/ask subscription. Only the left and
     * right buttons go further, and a right-click off the grid opens the context menu.
     */
    final void handleClick(MouseEvent event)
    {
        if (this.tooltipPanel != null)
        {
            this.tooltipPanel.setVisible(false);

            unsubscribe(this.hoveredCell == null ? null : this.hoveredCell.getQuote());

            this.hoveredCell = null;
        }

        if ((event.getButton() != MouseEvent.BUTTON1) && (event.getButton() != MouseEvent.BUTTON3))
        {
            return;
        }

        CellPosition cell = cellAtPoint(event.getPoint());

        OptionCell optionCell = cellAt(cell.row, cell.column);

        if (optionCell == null)
        {
            if (event.getButton() == MouseEvent.BUTTON3)
            {
                this.mouseDragSource.showPopup(event);
            }
            return;
        }

        // For a filled cell, isPointInCell splits the cell in two: inside, clicks act on the
        // symbol; outside, they may place orders. Empty cells always count as inside.
        boolean inCell;
        if (optionCell.getInstrument() != null)
        {
            inCell = optionCell.isPointInCell(event.getX(), event.getY());
        }
        else
        {
            inCell = true;
        }

        if (inCell)
        {
            // While the action handler is active, a left click on a filled cell buys its contract,
            // a right click sells it, and nothing else happens.
            if (this.actionHandler.isActive())
            {
                Contract contract = optionCell.getInstrument();

                if (contract != null)
                {
                    if (event.getButton() == MouseEvent.BUTTON1)
                    {
                        this.actionHandler.buy(contract);
                    }
                    else if (event.getButton() == MouseEvent.BUTTON3)
                    {
                        this.actionHandler.sell(contract);
                    }
                    return;
                }
            }

            if ((event.getButton() == MouseEvent.BUTTON1) && (event.getClickCount() == 2))
            {
                // Empty cells always open the editor
                String action = optionCell.getInstrument() != null ? null : "Edit";

                // Filled cells use the Double Click On Symbol setting: Edit opens the editor,
                // while Chart and Options open those modules. Other values do nothing.
                if (action == null)
                {
                    action = (String) this.settings.getProperty("Double Click On Symbol").getValue();
                }


                switch (action)
                {


                    case "Edit":
                        showEditor(optionCell.getInstrumentName());
                        break;
                    case "Chart":
                        openChart("Daily Chart", optionCell.getInstrument());
                        break;
                    case "Options":
                        openChart("Options", optionCell.getInstrument());
                }

            }
            else if (event.getButton() == MouseEvent.BUTTON3)
            {
                this.mouseDragSource.showPopup(event);
            }
        }

        else if (optionCell.getInstrument() != null)
        {
            if (!FeatureGate.hasActiveAccount())
            {
                return;
            }
            // Placing an order needs the single-click or double-click option matching the click
            // count, plus the paper trading plus feature; without the feature, the upgrade dialog
            // is shown.
            PropertyContainer props = OrderEntrySettings.getInstance().getSettings();
            boolean singleClick = ((Boolean) props.getProperty("Place order by single-clicking").getValue()).booleanValue();
            boolean doubleClick = ((Boolean) props.getProperty("Place order by double-clicking").getValue()).booleanValue();

            int clickCount = event.getClickCount();
            boolean singleClickAllowed = (singleClick) && (clickCount == 1);
            boolean doubleClickAllowed = (doubleClick) && (clickCount == 2);
            if ((singleClickAllowed) || (doubleClickAllowed))
            {
                if (FeatureGate.isPaperTradingPlus())
                {
                    // The button name goes into the order event text, and the raw button number is
                    // passed as the order type.
                    String buttonTxt = event.getButton() == MouseEvent.BUTTON1 ? "leftClick" : event.getButton() == MouseEvent.BUTTON3 ? "rightClick" : String.valueOf(event.getButton());
                    placeOrder(optionCell, event.getButton(), new OrderEvent(OrderEntryController.getInstance().getCurrentAccount(), "QB -> contract: " + OrderEntryUtilities.getPreferredContract(optionCell.getInstrument()) + ", mouse: " + buttonTxt, "user action", "Quote Board"));
                }
                else
                {
                    FeatureGate.showUpgradeDialog();
                }
            }
        }
    }

    /**
     * Tracks the index under the pointer with clamped lookups, so dragging past an edge targets
     * the edge row or column, and swaps the dragged strip into each new slot. After a swap, the
     * anchor moves by the swapped distance so the painted offset stays small. Example: cell width
     * 120, header width 100, press at x 300 on column 1, drag to x 430. The target is (430 - 100)
     * / 120 = 2, so columns 1 and 2 swap, firstRow becomes 2 and the anchor 420, and the header is
     * drawn 10 pixels right.
     */
    final void handleDrag(MouseEvent event)
    {
        updateSelection();

        if (this.dragState.active)
        {
            int xColumn = columnAt(event.getX(), event.getY(), false);
            int xRow = rowAt(event.getX(), event.getY(), false);
            if (this.dragState.dirty)
            {
                this.dragState.columnCount = xColumn;
            }
            else
            {
                this.dragState.columnCount = xRow;
            }

            this.dragState.scrollX = event.getX();
            this.dragState.scrollY = event.getY();


            // firstRow -1 means the press was on neither header, so only the selection follows the
            // pointer.
            if (this.dragState.firstRow >= 0)
            {
                if (this.dragState.dirty)
                {
                    int rowFrom = this.dragState.firstRow;
                    int rowTo = this.dragState.columnCount;
                    if (swapColumns(rowFrom, rowTo))
                    {
                        this.dragState.firstRow = rowTo;
                        this.dragState.firstColumn += (rowTo - rowFrom) * firstCell().getBounds().width;
                    }

                }
                else
                {
                    int columnFrom = this.dragState.firstRow;
                    int columnTo = this.dragState.columnCount;
                    if (swapRows(columnFrom, columnTo))
                    {
                        this.dragState.firstRow = columnTo;
                        // Row moves use the first cell's height for the anchor shift.
                        this.dragState.rowCount += (columnTo - columnFrom) * firstCell().getBounds().height;
                    }
                }
            }

        }


        updateBounds();
    }

    /**
     * Hides the tooltip, ends the bid/ask display for the hovered quote and forgets the hovered
     * cell. Does nothing if no tooltip was ever made.
     */
    final void hideTooltip()
    {
        if (this.tooltipPanel == null)
        {
            return;
        }

        this.tooltipPanel.setVisible(false);


        unsubscribe(this.hoveredCell == null ? null : this.hoveredCell.getQuote());

        this.hoveredCell = null;
    }

    /**
     * Starts a drag. A press in the column header strip makes a column drag; otherwise the
     * row-header lookup decides, and -1 means no strip. Anchors and current positions all start at
     * the press point, the board takes focus, and the cell under the point is selected.
     */
    final void handlePress(MouseEvent event)
    {
        int xColumn = columnAt(event.getX(), event.getY(), true);
        int xRow = rowAt(event.getX(), event.getY(), true);

        this.dragState.dirty = (xColumn >= 0);
        if (this.dragState.dirty)
        {
            this.dragState.firstRow = xColumn;
        }
        else
        {
            this.dragState.firstRow = xRow;
        }

        this.dragState.firstColumn = (this.dragState.scrollX = event.getX());

        this.dragState.rowCount = (this.dragState.scrollY = event.getY());

        this.dragState.active = true;

        if (!hasFocus())
        {
            requestFocus();
        }

        selectCellAt(event.getX(), event.getY());
    }

    /**
     * Ends any drag and selects the cell under the release point.
     */
    final void handleRelease(MouseEvent event)
    {
        this.dragState.active = false;

        selectCellAt(event.getX(), event.getY());
    }

    /**
     * Maintains the bid/ask tooltip for the hovered cell. Off-grid and empty cells hide it and end
     * the subscription, while cells without a tooltip or icon hide it without starting one.
     * Staying on the same cell keeps the current tooltip. A new filled cell rebuilds the content,
     * shows it beside the cell and subscribes to its quote.
     */
    final void handleHover(MouseEvent event)
    {
        if (canClose())
        {
            return;
        }
        CellPosition cell = cellAtPoint(event.getPoint());

        OptionCell optionCell = cellAt(cell.row, cell.column);

        if (optionCell == null)
        {
            if (this.tooltipPanel != null)
            {
                this.tooltipPanel.setVisible(false);

                unsubscribe(this.hoveredCell == null ? null : this.hoveredCell.getQuote());

                this.hoveredCell = null;
            }

            return;
        }

        if ((!optionCell.isShowTooltip()) && (!optionCell.hasIcon()))
        {
            if (!optionCell.equals(this.hoveredCell))
            {
                if ((this.tooltipPanel != null) && (this.tooltipPanel.isVisible()))
                {
                    this.tooltipPanel.setVisible(false);
                }
                this.hoveredCell = optionCell;
            }
            return;
        }

        if (optionCell.getInstrument() == null)
        {
            if (this.tooltipPanel != null)
            {
                this.tooltipPanel.setVisible(false);

                unsubscribe(this.hoveredCell == null ? null : this.hoveredCell.getQuote());

                this.hoveredCell = null;
            }

            return;
        }

        if (this.tooltipPanel == null)
        {
            this.tooltipPanel = new PopupContent();


            this.tooltipPanel.setLayout(new BoxLayout(this.tooltipPanel, BoxLayout.Y_AXIS));
            this.tooltipPanel.setBackground(Color.ORANGE);
            this.tooltipPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.BLACK), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        }


        // Returning here avoids rebuilding and resubscribing on every mouse move within one cell.
        if (optionCell.equals(this.hoveredCell))
        {
            return;
        }


        if (this.tooltipPanel != null)
        {
            this.tooltipPanel.removeAll();
        }

        unsubscribe(this.hoveredCell == null ? null : this.hoveredCell.getQuote());

        this.hoveredCell = optionCell;

        QuoteModel quote = optionCell.getQuote();
        if (optionCell.isShowTooltip())
        {
            StringBuilder builder = new StringBuilder();
            if ((quote != null) && (!Double.isNaN(quote.getValueFor("bd"))))
            {
                long bdSize = quote.getRoundedLong("bdsz");
                builder.append("BID : ");
                builder.append(PriceConverter.formatQuotePrice("bd", quote));
                builder.append("(");
                builder.append(bdSize);
                builder.append(")");
            }
            else
            {
                builder.append("BID : N/A");
            }

            this.bidLabel = new JLabel(builder.toString());

            StringBuilder askTextBuilder = new StringBuilder();
            if ((quote != null) && (!Double.isNaN(quote.getValueFor("ak"))))
            {
                askTextBuilder.append("ASK : ");
                askTextBuilder.append(PriceConverter.formatQuotePrice("ak", quote));
                askTextBuilder.append("(");
                askTextBuilder.append(quote.getRoundedLong("aksz"));
                askTextBuilder.append(")");
            }
            else
            {
                askTextBuilder.append("ASK : N/A");
            }

            this.askLabel = new JLabel(askTextBuilder.toString());

            if ((quote != null) && (quote.getUnderlying() != null))
            {
                // The underlying's name becomes the tooltip text, which updateQuoteTooltip uses to
                // match later quotes.
                this.tooltipPanel.setToolTipText(quote.getUnderlying().toString());
            }

            this.askLabel.setFont(this.metrics.getFont());
            this.bidLabel.setFont(this.metrics.getFont());

            this.tooltipPanel.add(this.bidLabel);
            this.tooltipPanel.add(this.askLabel);
        }



        if (quote != null)
        {
            String description = ContractUtil.describeContract(quote.getUnderlying());
            JLabel nameLabel = new JLabel(description);
            nameLabel.setFont(this.metrics.getFont());
            this.tooltipPanel.add(nameLabel);
        }

        String status = QuoteStatus.getQuoteText(quote);
        if (status != null)
        {
            JLabel statusLabel = new JLabel(status);
            statusLabel.setFont(this.metrics.getFont());
            this.tooltipPanel.add(statusLabel);
        }

        try
        {
            if (event.getComponent().isShowing())
            {
                Point p = event.getComponent().getLocationOnScreen();

                // The tooltip x lies near the hovered cell's right edge, offset by the cell's base
                // width; y is the hovered row's bottom minus half a row. Example: width 120,
                // height 20, column 2, row 1 give an x offset of base width + 360 and a y offset
                // of 40 - 10 = 30.
                int xColumn = optionCell.getBaseSize().width + optionCell.getBounds().width * (cell.row + 1);

                int yColumn = optionCell.getBounds().height;
                this.tooltipPanel.showAtXY(this.owner, p.x + xColumn + 0, p.y + yColumn * (cell.column + 1) - (yColumn >> 1));
            }
        }
        catch (Throwable th)
        {
            // Failures while positioning are reported, and the subscription below still happens.
            ErrorReporter.report(th, getClass(), "show tooltip in QB");
        }

        subscribe(quote);
    }

    /**
     * Selects the given cell and opens the editor over it with the cell's current symbol. Unlike
     * showEditor, it uses a fixed 20-pixel height and leaves the editor's font alone. Errors are
     * reported, not thrown.
     */
    public void editCell(int row, int column, OptionCell cell)
    {
        try
        {
            this.selectedColumn = column;
            this.selectedRow = row;



            if (this.popupEditor == null)
            {
                this.cellEditor = new QuoteBoardTextField(this);



                ComponentPanel panel = new ComponentPanel();
                panel.setLayout(new BorderLayout());
                panel.add(this.cellEditor, "Center");

                this.cellEditor.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            }

            int x = cell.getBounds().x;
            int y = cell.getBounds().y;
            int width = cell.getBounds().width;
            int height = 20;

            this.cellEditor.setFixedDimensions(width, height);

            if (this.popupEditor == null)
            {
                this.popupEditor = PopupHost.create(this, this.cellEditor, getLocationOnScreen().x + x, getLocationOnScreen().y + y);
            }
            else
            {
                this.popupEditor.attachContent(this, this.cellEditor, getLocationOnScreen().x + x, getLocationOnScreen().y + y);
            }

            if (this.popupEditor == null)
            {
                return;
            }

            this.popupEditor.show();

            String text = cell.getInstrumentName();

            this.cellEditor.setText(text == null ? "" : text);

            SwingUtils.invokeLater(new ShowEditorTask(this));
        }
        catch (Throwable th)
        {
            ErrorReporter.report(th, getClass(), "QB - edit cell");
        }
    }

    /**
     * Clears the cell's contract as one undo step; selectCell both selects the cell and empties
     * it.
     */
    public void removeCell(int row, int column)
    {
        try
        {
            StatefulPageAction before = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

            UndoManager.getInstance().block();
            selectCell(row, column);
            UndoManager.getInstance().unblock();

            StatefulPageAction after = new StatefulPageAction(this.owner.getFrameName(), this.owner.getSelectedTitle());

            UndoManager.getInstance().addUndoable(before, after);
        }
        catch (Throwable th)
        {
            ErrorReporter.report(th, getClass(), "QB - remove cell");
        }
    }

    /**
     * Selects the cell and clears its contract.
     */
    final void selectCell(int row, int column)
    {
        this.selectedColumn = column;
        this.selectedRow = row;

        putContract(column, row, null, false);
    }

    /**
     * Opens the named module loaded with the contract. A null name or contract does nothing.
     */
    private void openChart(String moduleName, Contract contract)
    {
        if ((moduleName == null) || (contract == null))
        {
            return;
        }

        ContractLoadDescriptor ev = new ContractLoadDescriptor(contract);

        ModuleTrigger.getInstance().triggerWithModule(moduleName, ev);
    }

    /**
     * Selects the cell, then runs the lookup dialog flow for it. Errors are reported.
     */
    public void showLookupForCell(int row, int column)
    {
        try
        {
            this.selectedColumn = column;
            this.selectedRow = row;

            showLookupForSelected();
        }
        catch (Throwable th)
        {
            ErrorReporter.report(th, getClass(), "QB - show lookup for cell");
        }
    }
}
