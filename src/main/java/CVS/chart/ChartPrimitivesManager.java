/*
 * Keeps one ChartRefresher holder per chart panel, each wrapped in an ItemRef named "chart_area"
 * at index 0 and "study_area_N" otherwise, and passes layout, painting, mouse, locking and
 * settings calls to the holders in list order. Layout values live in one shared LayoutCell
 * (viewState); setters update it first and then push it to holders through applyLayout. For mouse
 * input, the first holder that consumes an event wins, but while activeKey names a holder, press
 * and release go only to that holder, clamped to its bounds. A drawing session starts with
 * setChartTitle and ends with commitRenames, which reports pending names to the build listeners
 * and switches the container page back. savePrimitives and loadPrimitives read and write the same
 * XML layout, with the groupStore coordinates stored in the same root, and alt-shift-P cycles the
 * selection through the holders with the SlotAssignment cursor.
 */
package CVS.chart;

import CVS.workspace.KeyStrokes;
import CVS.workspace.UndoManager;
import CVS.util.ErrorReporter;
import CVS.contract.Money;
import CVS.chart.currency.CurrencyListener;
import CVS.chart.currency.CurrencyProvider;
import CVS.q.c.hotkeys.BindingMap;
import CVS.q.c.hotkeys.KeyBinding;
import CVS.charts.primitives.ChartRefresher;
import CVS.charts.primitives.CoordinatesOffset;
import CVS.charts.primitives.GlyphDescriptor;
import CVS.charts.primitives.MessageSink;
import CVS.charts.primitives.NodePair;
import CVS.charts.primitives.PrimitivesPad;
import CVS.chart.gann.AbstractPrimitive;
import CVS.q.c.j.widget.ToolbarManager;
import CVS.q.c.timezone.TimeZoneListener;
import CVS.q.c.timezone.ZoneProvider;
import chart.undo.RemoveAllPrimitivesUndo;
import chart.undo.AddPrimitivesUndo;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Set;
import java.util.Vector;

/**
 * ChartPrimitivesManager — Owns the drawing primitives of a chart.
 *
 * Creates and releases the primitives of every chart panel, forwards mouse
 * events and the "selectPrimitive" keyboard shortcut to them, saves and
 * restores them as XML, and works together with the primitives pad,
 * the toolbar and the undo manager.
 *
 * Primitive data is stored in {@code primitives} (an ObjectList of ItemRef wrappers).
 * Index 0 is the chart area; indices 1+ are study areas (indicator panels).
 */
public class ChartPrimitivesManager extends BindingMap implements CurrencyListener, TimeZoneListener {

    /**
     * Passed to every GlyphDescriptor built in addPrimitive and setPrimitives. setSettings pushes
     * new settings to existing holders but does not change this field, so holders created later
     * still get the constructor's settings.
     */
    private ChartSettings2 settings;

    // The chart panel model
    ChartPanelModel pad;

    // Reference to the container component hosting the primitive panels
    ComponentHost container;

    // The pad that lists the primitives
    PrimitivesPad primitivesView;

    // The primitives toolbar
    ToolbarManager stateManager;

    // Coordinates store shared by all primitives
    private CoordinatesOffset groupStore;

    // The name/key of the currently active (being drawn) primitive, null if none
    String activeKey;

    // Observers notified when primitives are started or stopped being drawn
    ObjectList buildListeners;

    // Observers notified when a primitive value changes
    private ObjectList changeListeners;

    // Current color scheme provider
    private CurrencyProvider colorScheme;

    // Listener that receives rename events
    private PrimitiveNameListener nameListener;

    // Cursor for keyboard-based primitive selection
    private SlotAssignment selectionCursor;

    // The indexed collection of ItemRef wrappers — the core data structure
    ObjectList primitives;

    // Current layout/spacing settings for the multi-panel display
    private LayoutCell viewState;
    
    // Listener added to every primitive
    private PrimitivesGroupForwarder repaintListener = new PrimitivesGroupForwarder(this);


    /**
     * groupStore and nameListener are created before any holder or the PrimitivesPad, because both
     * are handed to them. The holder list starts empty; addPrimitive or setPrimitives must fill it
     * before any index-0 method such as loadPrimitives or savePrimitives runs.
     */
    ChartPrimitivesManager(ComponentHost container, ChartPanelModel pad, ChartSettings2 settings) {
        super();
        this.container = container;
        this.pad = pad;
        this.settings = settings;
        groupStore = new CoordinatesOffset(pad);
        primitives = new ObjectList(1);
        buildListeners = new ObjectList(1);
        changeListeners = new ObjectList();
        nameListener = new PrimitiveNameListener(this);
        // Seeds viewState with null geometry, an empty rectangle, zero insets, symbol '\0' and
        // scale 0.0001, the same values setUnitScale(null) restores. This gives applyLayout
        // margins and bounds to read before any setter has run.
        setViewState(null, new Rectangle(0,0,0,0), new Insets(0, 0, 0, 0), (char)0, 0.0001, new Money(), 0, 0, 0);
        selectionCursor = new SlotAssignment(this);
        
        // Create the overlay panel and its accompanying toolbar
        primitivesView = new PrimitivesPad(settings, container, nameListener);
        stateManager = new ToolbarManager(pad, container, new PrimitiveLookup(this));
        // The toolbar joins the build listeners, so it receives the onGroupStarted and
        // onPrimitiveStarted calls fired during a drawing session. release removes it again before
        // releasing it.
        addBuildListener(stateManager);
        // Alt-shift-P is bound to the "selectPrimitive" action key, which invoke below handles by
        // advancing the keyboard selection.
        bind(new KeyBinding(KeyStrokes.altShiftP.getKeyCode(), KeyStrokes.altShiftP.getModifiers()), "selectPrimitive");
    }

    /**
     * Replaces viewState with a new LayoutCell. Only the constructor calls it; later setters
     * change fields of the existing cell instead.
     */
    private void setViewState(RangeSelector na, Rectangle rectangle, Insets insets, char sym, double p, Money money, int a, int b, int c) {
        viewState = new LayoutCell(this, na, rectangle, insets, sym, p, money, a, b, c);
    }

    /**
     * releases the resources occupied by this instance
     */
    @Override
    public void release() {
        // A second call returns here, so releasing twice does nothing further.
        if (isReleased()) {
            return;
        }
        // The toolbar is detached from the build listeners before it is released, then the
        // listener lists, then the holders. groupStore is released after the holders that were
        // built with it.
        removeBuildListener(stateManager);
        stateManager.release();
        buildListeners.release();
        changeListeners.release();
        releasePrimitives();
        groupStore.release();
        super.release();
    }

    /**
     * creates the primitives holder for the next chart panel and adds it,<Br>
     * replacing a holder with the same name if there is one
     */
    public void addPrimitive() {
        // The name comes from the current list size: the first call gives "chart_area", the second
        // "study_area_1". After removePrimitive, names no longer match positions. For example,
        // with holders chart_area and study_area_2 left, index 2 yields "study_area_2" again, and
        // the existing holder is replaced in place below.
        int index = primitives.size();
        Object scaler = null;
        String name = getPrimitiveName(index);
        Component component = container == null ? null : container.getComponent();
        // With no hosting component, nothing is added and the size stays the same, so the next
        // call retries the same index and name.
        if (component == null) {
            return;
        }
        
        // Here the component is cast to ChartArea without a check, unlike in setPrimitives. When
        // getPanelAt returns null, viewState keeps the unit symbol and scale left by the previous
        // panel.
        DrawGroup panel = ((ChartArea) component).getPanelAt(index);
        if (panel != null) {
            // The panel's right-axis unit is written into the shared viewState, so it also becomes
            // the starting value for holders created later and for setUnitScale to overwrite.
            double rightUnitSize = panel.getRightUnitSize();
            viewState.scale = rightUnitSize;
            viewState.symbol = panel.getRightUnit();
        }

        // Only ChartPanel panels supply a symbol map; other panels, or a null panel, leave it
        // null.
        CharMapper charMapper = null;
        if (panel instanceof ChartPanel) {
            charMapper = ((ChartPanel) panel).getSymbolMap();
        }
        // The last argument is true only for index 0, the chart area holder.
        ChartRefresher wrapper = new ChartRefresher(new GlyphDescriptor(component, pad, name, settings, groupStore, nameListener, charMapper, index == 0));
        // The unit is set before applyLayout, so the refresh at the end of applyLayout already
        // uses it.
        wrapper.setUnit(viewState.symbol, viewState.scale, viewState.style);
        applyLayout(wrapper);

        // The same PrimitivesGroupForwarder instance is added to every holder, while each holder
        // gets its own selection forwarder.
        wrapper.addModule(repaintListener);
        wrapper.setResultListener(new PrimitiveSelectionForwarder(this));
        ItemRef item = new ItemRef(this, name, wrapper);
        // A holder with the same name keeps its list position: the old entry is removed by
        // identity and the new one is inserted at that index. Otherwise the new holder is
        // appended.
        ItemRef origin = findPrimitive(name);
        if (origin != null) {
            int position = primitives.indexOf(origin);
            primitives.removeIdentity(origin);
            primitives.insert(item, position);
        }
        else {
            primitives.add(item);
        }
    }

    /**
     * adjusts the primitives holders to the panels of the given layout:
     * removes the surplus ones or adds the missing ones
     * @param layout
     */
    public void setPrimitives(PanelLayout layout) {
        // Only the count is compared. A layout with the same number of panels but different names
        // leaves the existing holders and their names untouched.
        if (primitives.size() == layout.getPanelCount()) {
            return;
        }
        // Surplus holders are cut from the tail. For example, 5 holders and a 3-panel layout
        // remove 2 entries starting at index 3.
        if (primitives.size() > layout.getPanelCount()) {
            int count = primitives.size() - layout.getPanelCount();
            primitives.removeRange(layout.getPanelCount(), count);
        } else {
            // Unlike addPrimitive, holders are created even when the component is null or not a
            // ChartArea; the panel then stays null and the shared unit values carry over. Names
            // come from the layout, not from getPrimitiveName.
            Component component = container == null ? null : container.getComponent();
            for (int index = primitives.size(); index < layout.getPanelCount(); index++) {
                DrawGroup panel = null;
                if (component instanceof ChartArea) {
                    panel = ((ChartArea) component).getPanelAt(index);
                }
                if (panel != null) {
                    double rightUnitSize = panel.getRightUnitSize();
                    viewState.scale = rightUnitSize;
                    viewState.symbol = panel.getRightUnit();
                }
                CharMapper charMapper = null;
                if (panel instanceof ChartPanel) {
                    charMapper = ((ChartPanel) panel).getSymbolMap();
                }
                String name = layout.getPanelName(index);
                ChartRefresher wrapper = new ChartRefresher(new GlyphDescriptor(component, pad, name, settings, groupStore, nameListener, charMapper, index == 0));
                wrapper.setUnit(viewState.symbol, viewState.scale, viewState.style);
                applyLayout(wrapper);
                wrapper.addModule(repaintListener);
                wrapper.setResultListener(new PrimitiveSelectionForwarder(this));
                ItemRef item = new ItemRef(this, name, wrapper);
                primitives.add(item);
            }
        }
    }

    /**
     * sets the margins of all primitives
     * @param insets
     */
    public void setMargins(Insets insets) {
        // This is an identity comparison: a new Insets with equal values still triggers a full
        // reapply, while the same instance changed in place is skipped.
        if (viewState.margins == insets) {
            return;
        }
        viewState.margins = insets;
        applyLayoutAll();
    }

    /**
     * sets the unit scale of the chart area primitives
     * @param unitScale
     */
    public void setUnitScale(UnitScale unitScale) {
        // A null scale restores the constructor defaults: scale 0.0001, symbol '\0', no geometry.
        if (unitScale == null) {
            viewState.scale = 0.0001;
            viewState.symbol = '\0';
            viewState.geometry = null;
        } else {
            viewState.scale = unitScale.getScale();
            viewState.symbol = unitScale.getSymbol();
            viewState.geometry = unitScale.getGeometry();
        }
        // Only the chart area holder at index 0 receives the unit and range directly. Study
        // holders get the new geometry only through setRange inside applyLayoutAll.
        ItemRef wrapper = getPrimitive(0);
        if (wrapper != null) {
            wrapper.primitive.setRange(viewState.geometry);
            wrapper.primitive.setUnit(viewState.symbol, viewState.scale, viewState.style);
        }
        // The pad's style list is rebuilt from all holders before the layout is reapplied.
        updateStyles();
        applyLayoutAll();
    }

    /**
     * sets the row count, column count and the gap between the glyphs
     * @param rows
     * @param columns
     * @param gap
     */
    public void setLayoutSpacing(int rows, int columns, int gap) {
        // Returns early only when all three values match. Any change installs a new LayoutSpacing
        // rather than changing the old one.
        if (this.viewState.spacing.rowCount == rows && this.viewState.spacing.columnCount == columns && this.viewState.spacing.gap == gap) {
            return;
        }
        LayoutSpacing spacing = new LayoutSpacing(viewState, rows, columns, gap);
        this.viewState.spacing = spacing;
        applyLayoutAll();
    }

    /**
     * sets the glyph fill pattern to the given fill pattern and geometry
     * @param result
     */
    public void setFillStyle(RangeSelector result) {
        // Returns early only when both old and new are null. Setting the same non-null selector
        // again still reapplies the layout to every holder.
        if (viewState.geometry == null && result == null) {
            return;
        }
        viewState.geometry = result;
        applyLayoutAll();
    }

    /**
     * Pushes the shared viewState to each non-null holder in list order; each holder refreshes
     * once inside applyLayout.
     */
    private void applyLayoutAll() {
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                applyLayout(wrapper.primitive);
            }
        }
    }

    /**
     * sets the scale of the primitive at the given index
     * @param index
     * @param x
     * @param y
     */
    public void setPrimitiveScale(int index, double x, double y) {
        // A null holder is ignored. Otherwise the x and y values go straight to the holder's value
        // range without touching viewState.
        ItemRef wrapper = getPrimitive(index);
        if (wrapper == null) {
            return;
        }
        wrapper.primitive.setValueRange(x, y);
    }

    /**
     * sets the primitive bounds<Br>
     * only the horizontal position and the width are kept for the layout
     * @param index
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setPrimitiveBounds(int index, int x, int y, int width, int height) {
        // Only x and width go into the shared bounds, so applyLayoutAll afterwards gives every
        // holder that x and width while keeping each holder's own y and height. Example:
        // setPrimitiveBounds(1, 10, 200, 500, 120) leaves all holders at x=10, width=500, and only
        // holder 1 at y=200, height=120.
        viewState.bounds.x = x;
        viewState.bounds.width = width;
        ItemRef wrapper = getPrimitive(index);
        if (wrapper != null) {
            wrapper.primitive.setBounds(x, y, width, height);
        }
        applyLayoutAll();
    }

    /**
     * The last area handed to the primitives pad. It is separate from viewState.bounds and starts
     * at zero, so setViewBounds(0, 0, 0, 0) does nothing on a fresh instance.
     */
    Rectangle bounds = new Rectangle(0, 0, 0, 0);

    /**
     * sets the available space surrounding primitives objects
     * @param x
     * @param y
     * @param width
     * @param height
     */
    public void setViewBounds(int x, int y, int width, int height) {
        // fitWithin is called only when at least one of the four values differs from the stored
        // bounds.
        if (bounds.x != x || bounds.y != y || bounds.width != width || bounds.height != height) {
            bounds.setBounds(x, y, width, height);
            primitivesView.fitWithin(bounds.x, bounds.y, bounds.width, bounds.height);
        }
    }

    /**
     * draws all primitives with antialiasing
     */
    public void paintPrimitives(Graphics g, InteractionMode mode, Color color) {
        // The outer try covers the Graphics2D cast. The inner try covers the holders' paint calls,
        // so a failing holder is reported and the saved antialiasing hint is still restored.
        // Holders after the failing one are not painted in that pass.
        try {
            Graphics2D g2D = (Graphics2D) g;
            // The previous hint is saved so that turning antialiasing on here does not leak into
            // other painting on the same Graphics.
            Object oldAntialiasing = g2D.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            try {
                for (int i = 0; i < primitives.size(); i++) {
                    ItemRef wrapper = (ItemRef) primitives.get(i);
                    if (wrapper != null) {
                        wrapper.primitive.paint(g, mode, color);
                    }
                }
            } catch (Throwable e) {
                ErrorReporter.report(e, getClass(), "Charts - paint each drawing primitive");
            }
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialiasing);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "Charts - paint drawing primitives");
        }
    }
    
    
    /**
     * removes the primitive from the primitives list
     */
    public void removePrimitive(int primitiveNo) {
        // Out-of-range numbers are ignored. After a removal, later holders move down one position
        // but keep their names.
        if (primitiveNo >= 0 && primitiveNo < primitives.size()) {
            ItemRef wrapper = getPrimitive(primitiveNo);
            primitives.removeIdentity(wrapper);
        }
    }
    /**
     * passes the title to all chart drawing primitives and notifies the build listeners
     * @param title
     */
    public void setChartTitle(String title) {
        // The container switches to page 1 before each holder starts drawing with the title. Only
        // after that are the build listeners told the group started; commitRenames switches back
        // to page 0.
        setCurrentPage(1);
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.startDrawing(title);
            }
        }
        fireBuildStarted(title);
    }

    /**
     * collects the pending names of the primitives, clears them and
     * notifies the build listeners
     */
    public void commitRenames() {
        // Maps holder name to pending name. Each holder's name is read before stopDrawing is
        // called on it. If two holders share a name, the later one's entry wins.
        HashMap<String, String> changes = new HashMap<>(1);

        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                if (wrapper.primitive.getDrawingName() != null) {
                    String p = wrapper.primitive.getDrawingName();
                    changes.put(wrapper.name, p);
                }
                wrapper.primitive.stopDrawing();
            }
        }

        // HashMap order is unspecified, so with several pending names the build listeners may hear
        // about the holders in any order.
        Set<String> keys = changes.keySet();
        for (String key : keys) {
            String pName = changes.get(key);
            if (pName == null) {
                continue;
            }
            // Each pending name goes to the listeners as (holder name, pending name), and the pad
            // is shown; the pad stays shown after the loop.
            fireBuildStopped(key, pName);
            setPadShown(true);
        }

        // Clearing activeKey sends later mouse presses and releases to all holders again.
        activeKey = null;
        setCurrentPage(0);
    }

    /**
     * fetches the first pending name
     */
    public String getFirstName() {
        // Returns the first non-null pending name in list order, so the chart area holder wins
        // over study holders; returns null when nothing is pending.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);

            if (wrapper != null) {
                final String p = wrapper.primitive.getDrawingName();
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
    /**
     * updates the primitives pad with the first primitive name found
     * and shows the pad if any primitive has points
     */
    public void refreshDisplay() {
        // Only the first pending name found is sent to the pad. Pad visibility is the OR of all
        // holders having at least one primitive.
        ItemRef selectedWrapper = null;
        String revertedName = null;
        boolean visible = false;

        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                ChartRefresher primitive = wrapper.primitive;
                String pName = primitive.getDrawingName();

                if (revertedName == null && pName != null) {
                    revertedName = pName;
                    selectedWrapper = wrapper;
                }

                visible = visible || primitive.getPrimitiveCount() > 0;
                // The selection cursor is reset once per non-null holder; repeated resets have the
                // same effect as one.
                selectionCursor.reset();
            }
        }

        if (revertedName != null) {
            primitivesView.removePrimitive(selectedWrapper.name, revertedName);
        }
        // The pad is hidden when no holder has a primitive, even if a pending name was found.
        setPadShown(visible);
    } 
    
    /**
     * renames the primitive to the given name <Br>
     * notifies the style panel components
     * @param oldName
     * @param newName
     */
    public void renamePrimitive(String oldName, String newName) {
        // oldName is matched against holder names through findPrimitive. A null argument, or no
        // holder with that name, changes nothing.
        if (oldName == null || newName == null) {
            return;
        }
        ItemRef wrapper = findPrimitive(oldName);
        if (wrapper != null) {
            // The pad entry is updated and the keyboard cursor reset only when the holder reports
            // an actual rename. Pad visibility is recomputed from all holders either way.
            boolean changed = wrapper.getPrimitive().rename(newName);
            if (changed) {
                primitivesView.removePrimitive(oldName, newName);
                selectionCursor.reset();
            }
            setPadShown(hasAnyItems());
        }
    }
    /**
     * sets an attribute of the primitive
     * @param name, attributeName, attributeValue, newNode
     */    
    public void setPrimitiveAttribute(String name, String attributeName, String attributeValue, XmlNode newNode) {
        // All four arguments must be non-null. When a matching holder is found, the pad is shown
        // even if setting the attribute changed nothing.
        if (name == null || attributeName == null || attributeValue == null || newNode == null) {
            return;
        }

        ItemRef wrapper = findPrimitive(name);
        if (wrapper != null && wrapper.getPrimitive() != null) {
            wrapper.getPrimitive().setAttribute(attributeName, attributeValue, newNode);
            setPadShown(true);
        }
    }
    
    /**
     * notifies the style panel components
     * @param oldName
     * @param newName
     */
    public void notifyPrimitiveChange(String oldName, String newName) {
        if (nameListener != null) {
            nameListener.onRename(oldName, newName, true);
        }
    }

    /**
     * returns true if any of the primitive contains any points
     * @return
     */
    private boolean hasAnyItems() {
        // Stops at the first holder with a primitive count above zero; an empty list gives false.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                ChartRefresher primitiveDi = wrapper.primitive;
                if (primitiveDi != null && primitiveDi.getPrimitiveCount() > 0) {
                    return true;
                }
            }
        }
        return false;
    }
    
    
    /**
     * registers the undo step, commits all primitives
     * and clears the primitives pad
     */
    public void persistPrimitives() {
        // The undo pair is registered before the holders finish their primitives, and only when
        // there is at least one holder. AddPrimitivesUndo gets the current holder list, and
        // RemoveAllPrimitivesUndo is its counterpart, both keyed by the panel model's name.
        final boolean hasPrimitives = primitives.size() > 0;

        if (hasPrimitives && primitives != null) {
            final AddPrimitivesUndo edit = new AddPrimitivesUndo(pad.getName(),
                                                 primitives);
            final RemoveAllPrimitivesUndo undoEdit = new RemoveAllPrimitivesUndo (pad.getName());
            UndoManager.ensureInstance().addUndoable(edit, undoEdit);
        }

        // commit all primitives and clear the selection cursor
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.finishAllPrimitives();
                selectionCursor.reset();
            }
        }

        // clear primitives view and hide the pad
        primitivesView.clearPrimitives();
        setPadShown(false);
    }
    /**
     * notifies the primitives pad with the group ids of the primitives
     */
    public void applyPrimitiveNames() {
        // Collects each holder's chart instrument, skipping nulls but keeping duplicates, and
        // hands the list to the pad as its filter.
        ObjectList names = new ObjectList();
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                String chartDraw = wrapper.primitive.getChartInstrument();
                if (chartDraw != null) {
                    names.add(chartDraw);
                }
            }
        }
        if (names != null) {
            primitivesView.filterPrimitives(names);
        }
    }

    /**
     * restores the primitives of the chart area and the study areas from XML
     * @param node
     */
    public void loadPrimitives(XmlNode node) {
        // The coordinate store reads the node first. If it then reports reassigning, only its
        // references are reassigned and no holder is loaded.
        groupStore.loadFromXML(node);
        if (groupStore.isReassigning()) {
            groupStore.reassignReferences();
            return;
        }

        ObjectList nameList = new ObjectList();

        int index = 0;
        // Index 0 must already hold the chart area holder; its settings come from the root node
        // itself, and the "all_resolutions" child is optional.
        ItemRef wrapper = getPrimitive(index);
        wrapper.primitive.loadSettings(node);
        XmlNode support = node.getChild("all_resolutions");
        if (support != null) {
            wrapper.primitive.setAllResolutionsPrimitives(support);
        }

        // Starts from the chart area's count; each study holder that matches a child then ORs in
        // its own count, even when that child has no "primitives" element.
        boolean visible = wrapper.primitive.getPrimitiveCount() > 0;
        nameList.addAll(buildStyleSet(wrapper.primitive));
        XmlNode subNode = node.getChild("study_areas_primitives");
        if (subNode != null) {
            Vector children = subNode.getChildren();
            for (int i = 0; i < children.size(); i++) {
                XmlNode current = (XmlNode) children.elementAt(i);
                // Child codes pass through normalizeName: "chart_studies" becomes "chart_area",
                // "study_area_N" stays, anything else becomes null. A null name matches no holder,
                // so that child is skipped.
                String name = normalizeName(current.getCode());
                ItemRef chartSettings = findPrimitive(name);
                if (chartSettings != null) {
                    XmlNode cur = current.getChild("primitives");
                    if (cur != null) {
                        chartSettings.primitive.loadSettings(cur);
                        nameList.addAll(buildStyleSet(chartSettings.primitive));
                    }
                    visible = visible || chartSettings.primitive.getPrimitiveCount() > 0;
                }
            }
        }
        setPadShown(visible);
        // The pad gets the style entries of the chart area and every study holder that loaded
        // settings.
        primitivesView.loadPrimitives(nameList.getView());
        // When every holder is empty after loading, the coordinate store still reassigns its
        // references.
        if (!hasVisiblePrimitives()) {
            groupStore.reassignReferences();
        }
    }

    /**
     * saves the primitives of the chart area and the study areas to XML
     * @return the node, or null if it has no children
     */
    public XmlNode savePrimitives() {
        // The root is the main holder's first node, or a new "primitives" node if that is null. A
        // non-empty second node is wrapped in "all_resolutions", the child loadPrimitives looks
        // for.
        XmlNode resolutionNodes = null;
        ChartRefresher mainPrimitive = getPrimitive(0).primitive;
        NodePair pair = mainPrimitive.buildPrimitivePair(mainPrimitive.getChartInstrument());
        if (pair != null) {
            if (pair.getFirst() == null) {
                resolutionNodes = new XmlNode("primitives");
            }
            else {
                resolutionNodes = pair.getFirst();
            }

            if (pair.getSecond() != null) {
                XmlNode resolutionNode = pair.getSecond();
                if (resolutionNode != null && resolutionNode.getChildCount() > 0) {
                    XmlNode node = new XmlNode("all_resolutions");
                    node.addChild(resolutionNode);
                    resolutionNodes.addChild(node);
                }
            }
        }

        // The shared coordinates are written into the same root that loadPrimitives later passes
        // to loadFromXML.
        groupStore.saveToXML(resolutionNodes);

        // The study container is added to the root even when no study holder contributes a node.
        XmlNode studyNode = new XmlNode("study_areas_primitives");
        resolutionNodes.addChild(studyNode);

        // Study holders start at index 1, and each builds its node with the main holder's
        // instrument rather than its own. Its node is wrapped in an element named by getStudyName,
        // e.g. "study_area_2", and added only when the holder produced a drawing node.
        for (int i = 1; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);

            XmlNode primitiveNode = new XmlNode(getStudyName(i));
            String name = mainPrimitive.getChartInstrument();

            NodePair pItemPair = wrapper.primitive.buildPrimitivePair(name);
            if (pItemPair != null) {
                XmlNode drawingNode = pItemPair.getFirst();
                if (drawingNode != null) {
                    primitiveNode.addChild(drawingNode);
                    studyNode.addChild(primitiveNode);
                }
            }
        }

        if (resolutionNodes.getChildren().isEmpty()) {
            return null;
        }

        return resolutionNodes;
    }

    /**
     * Listeners are kept in insertion order; removal below goes by identity, so an equal but
     * different object is not removed.
     */
    public void addBuildListener(MessageSink newBuildingListener) {
        buildListeners.add(newBuildingListener);
    }

    public void removeBuildListener(MessageSink listener) {
        buildListeners.removeIdentity(listener);
    }

    /**
     * Each listener call is guarded, so one failing listener is reported and the rest are still
     * notified.
     */
    private void fireBuildStarted(String title) {
        for (int i = 0; i < buildListeners.size(); i++) {
            MessageSink listener = (MessageSink) buildListeners.get(i);
            try {
                listener.onGroupStarted(title);
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(),
                        "Modules/Charts/PrimitivesgroupsManager - primitiveBuildingStarted " + title);
            }
        }
    }

    /**
     * Delivers (holder name, pending name) through onPrimitiveStarted, with the same per-listener
     * error guard as fireBuildStarted.
     */
    private void fireBuildStopped(String oldName, String name) {
        for (int i = 0; i < buildListeners.size(); i++) {
            MessageSink listener = (MessageSink) buildListeners.get(i);
            try {
                listener.onPrimitiveStarted(oldName, name);
            } catch (Exception ex) {
                ErrorReporter.report(ex, getClass(),
                        "Modules/Charts/PrimitivesGroupsManager - primitiveBuildingStoped " + name);
            }
        }
    }

    /**
     * ends the drawing in progress on every panel; an unfinished primitive is dropped
     */
    public void deletePaintingPrimitive() {
        // Every holder stops drawing, activeKey is cleared so mouse routing returns to all
        // holders, and the container is repainted once.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.stopDrawing();
            }
        }
        activeKey = null;
        repaintContainer();
    }

    /**
     * deletes the selected primitive of every panel
     */
    public void deleteSelectedPrimitive() {
        // Each holder deletes only its own active primitive; a single repaint follows the loop.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.deleteActivePrimitive();
            }
        }
        repaintContainer();
    }

    /**
     * deletes all primitives of all panels
     */
    public void eraseAll() {
        // Clears every holder's primitives without registering an undo step, then repaints once.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.clearPrimitives();
            }
        }
        repaintContainer();
    }

    /**
     * Repaints only when a container and its component exist.
     */
    private void repaintContainer() {
        Component component = container == null ? null : container.getComponent();
        if (component != null) {
            component.repaint();
        }
    }

    /**
     * locks all primitives
     */
    public void lockPrimitives() {
        // Lock and unlock are forwarded to each non-null holder with no other bookkeeping here.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.lock();
            }
        }
    }

    public void unlockPrimitives() {
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.unlock();
            }
        }
    }

    /**
     * passes the general settings to all primitives
     * @param newSettings
     */
    public void setSettings(ChartSettings2 newSettings) {
        // Only existing holders receive the new settings.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.applyChartSettings(newSettings);
            }
        }
    }

    /**
     * Callers use page 1 while a drawing session runs and page 0 once it ends; with no container
     * this does nothing.
     */
    protected void setCurrentPage(int page) {
        if (container != null) {
            container.setPage(page);
        }
    }

    /**
     * return true while a drawing tool is picked on a panel
     */
    public boolean isDrawing() {
        // True as soon as any holder reports drawing; an empty list gives false.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null && wrapper.primitive.isDrawing()) {
                return true;
            }
        }
        return false;
    }

    /**
     * return true if the location of the mouse is over the primitive
     * @param x
     * @param y
     * @return
     */
    public boolean isOverPrimitive(int x, int y) {
        // Hit tests stop at the first holder that reports a hit, in list order.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                if (wrapper.primitive.isOver(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isOverHandle(int x, int y) {
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                if (wrapper.primitive.isOverHandle(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * propagates mouse event
     * @param x
     * @param y
     */
    public boolean handleMouseClick(int x, int y) {
        // Holders are tried in order. If a holder does not consume the click but is drawing, the
        // whole session is committed through commitRenames and the click counts as consumed.
        // Holders after it are not visited.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper == null) {
                continue;
            }
            if (wrapper.primitive.onMouseClicked(x, y)) {
                return true;
            }
            if (wrapper.primitive.isDrawing()) {
                commitRenames();
                return true;
            }
        }
        return false;
    }

    /**
     * propagates mouse event<Br>
     * also creates primitive and attaches it if none is selected<Br>
     * @param x
     * @param y
     */
    public boolean handleMousePress(int x, int y) {
        boolean result = false;
        // While a holder is active, the press goes only to it, with coordinates clamped into its
        // bounds. Example: bounds x=100, width=400 turn x=650 into 500 and x=20 into 100; y is
        // clamped the same way.
        if (activeKey != null) {
            ItemRef wrapper = findPrimitive(activeKey);
            Rectangle bounds = wrapper.primitive.getBounds();
            
            if (x > bounds.x + bounds.width) {
                x = bounds.x + bounds.width;
            }
            if (x < bounds.x) {
                x = bounds.x;
            }
            if (y > bounds.y + bounds.height) {
                y = bounds.y + bounds.height;
            }
            if (y < bounds.y) {
                y = bounds.y;
            }
        
            result = wrapper.primitive.onMouseDragStart(x, y);
            return result;
        }

        // With no active holder, the first holder that consumes the press wins. If it is drawing
        // and has no active primitive, a new one with the default name is created and attached. If
        // it already has one, its name becomes activeKey so the following release is routed to it
        // alone.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);

            if (wrapper != null) {
                boolean consumed = wrapper.primitive.onMouseDragStart(x, y);
                if (consumed) {
                    if (wrapper.primitive.isDrawing()) {
                        if (wrapper.primitive.getActivePrimitive() == null) {
                            String newName = wrapper.primitive.getDefaultName();
                            AbstractPrimitive newPrimitive = wrapper.primitive.createPrimitive(newName);
                            wrapper.primitive.attach(newPrimitive);
                        } else {
                            activeKey = wrapper.name;
                        }
                    }
                    return true;
                }
            }
        }   
        return result;
    }
    /**
     * propagates mouse event<Br>
     * commits the renames when an edit has finished
     * @param x
     * @param y
     * @return
     */
    public boolean handleMouseRelease(int x, int y) {
        // Same clamping as in handleMousePress. If the active holder does not consume the release,
        // this returns false without resetting the page.
        if (activeKey != null) {
            ItemRef wrapper = findPrimitive(activeKey);
            Rectangle bounds = wrapper.primitive.getBounds();
            
            if (x > bounds.x + bounds.width) {
                x = bounds.x + bounds.width;
            }
            if (x < bounds.x) {
                x = bounds.x;
            }
            if (y > bounds.y + bounds.height) {
                y = bounds.y + bounds.height;
            }
            if (y < bounds.y) {
                y = bounds.y;
            }
            // Whether the holder is drawing is read before the drag ends, so a change from drawing
            // to not drawing can be detected. That change means a primitive was just finished, and
            // the session is committed.
            boolean pending = wrapper.primitive.isDrawing();
            
            boolean consumed = wrapper.primitive.onMouseDragEnd(x, y);
            if (consumed) {
                if (!wrapper.primitive.isDrawing() && pending) {
                    setCurrentPage(0);
                    commitRenames();
                }
                return true;
            }
            return false;
        }

        // Same rule for the first holder that consumes the release; commitRenames also clears
        // activeKey.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                boolean pending = wrapper.primitive.isDrawing();
                boolean consumed = wrapper.primitive.onMouseDragEnd(x, y);

                if (consumed) {
                    if (!wrapper.primitive.isDrawing() && pending) {
                        setCurrentPage(0);
                        commitRenames();
                    }
                    return true;
                }
            }
        }
        // When no holder consumes the release, the container still returns to page 0.
        setCurrentPage(0);
        return false;
    }

    /**
     * propagates mouse event
     * @param x
     * @param y
     */
    public boolean handleMouseDrag(int x, int y) {
        // Drags are not clamped or routed through activeKey; the first holder that consumes the
        // move wins.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {   
                if (wrapper.primitive.onMouseDragMove(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * propagates mouse event - can be used to identify object is over primitive
     * @param x
     * @param y
     */
    public boolean handleMouseMove(int x, int y) {
        // The first holder that consumes the move stops the loop, so later holders get no hover
        // update for this move.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                if (wrapper.primitive.onMouseMoved(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * always returns false
     * @return
     */
    public boolean isSelectionLocked() {
        for (int i = 0; i < primitives.size(); i++) {
            if ((ItemRef) primitives.get(i) == null) {
            }
        }
        return false;
    }

    /**
     * finds the primitive with the given name
     * @param name
     * @return
     */
    public ItemRef findPrimitive(String name) {
        // Linear search by holder name that returns the first match. A null name matches nothing,
        // since equals(null) is false.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null && wrapper.name.equals(name)) {
                return wrapper;
            }
        }
        return null;
    }

    /**
     * returns the primitive at the given index
     * @param index
     * @return
     */
    private ItemRef getPrimitive(int index) {
        // No range check here; callers either check the index themselves or rely on what
        // ObjectList.get does.
        return (ItemRef) primitives.get(index);
    }

    /**
     * releases all primitives
     */
    private void releasePrimitives() {
        // Each holder is released, but the list itself keeps its entries.
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.release();
            }
        }
    }

    /**
     * returns the key of the primitive at the given index<br>
     * @return key
     */
    private String getPrimitiveName(int index) {
        // Example: 0 gives "chart_area", 3 gives "study_area_3".
        return index == 0 ? "chart_area" : "study_area_" + index;
    }

    /**
     * XML element names for saved study holders: 0 gives "chart_studies" and 2 gives
     * "study_area_2". savePrimitives only calls it with indexes from 1 up.
     */
    private String getStudyName(int i) {
        if (i == 0) {
            return "chart_studies";
        }
        return "study_area_" + String.valueOf(i);
    }

    /**
     * Reverses getStudyName after trimming: " study_area_2 " gives "study_area_2", "chart_studies"
     * gives "chart_area", and null, empty or any other text gives null.
     */
    private String normalizeName(String studyName) {
        if (studyName == null || studyName.length() == 0) {
            return null;
        }
        String name = studyName.trim();
        if (name.equals("chart_studies")) {
            return "chart_area";
        } else if (name.startsWith("study_area_")) {
            return name;
        }
        return null;
    }

    /**
     * Pushes padding, range and insets, then takes x and width from the shared bounds while
     * keeping the holder's own y and height. refresh comes last, so one refresh covers all
     * changes.
     */
    private void applyLayout(ChartRefresher primitive) {
        LayoutSpacing spacing = viewState.spacing;
        primitive.setPadding(spacing.rowCount, spacing.columnCount, spacing.gap);
        primitive.setRange(viewState.geometry);
        Insets insets = viewState.margins;
        primitive.setInsets(insets.top, insets.left, insets.bottom, insets.right);

        Rectangle bounds = viewState.bounds;
        Rectangle target = primitive.getBounds();
        primitive.setBounds(bounds.x, target.y, bounds.width, target.height);
        primitive.refresh();
    }

    @Override
    protected void invoke(String actionKey) {
        // Nothing happens when there are no holders or every holder is empty, so the cursor code
        // below always finds a non-empty holder.
        if (primitives.size() == 0 || !hasVisiblePrimitives()) {
            return;
        }

        // Only the "selectPrimitive" key is handled; any other key is ignored.
        if (actionKey.equals("selectPrimitive")) {
            int selectedPointIndex = -1;
            ItemRef selectedWrapper = null;
            selectedWrapper = getSelectedPrimitive();

            // First press with nothing selected: findNextPrimitive(-1) returns the first non-empty
            // holder, and its primitive 0 is highlighted.
            if (selectedWrapper == null && !selectionCursor.isAssigned()) {
                selectionCursor.target = findNextPrimitive(-1);
                selectionCursor.index = 0;
                selectionCursor.target.primitive.setPrimitiveMode(selectionCursor.index, true);
                return;
            }
            
            // With no cursor yet but an outside selection present, the cursor is seeded here and
            // is replaced just below when it differs from that selection.
            if (!selectionCursor.isAssigned()) {
                selectionCursor.target = findNextPrimitive(0);
                selectionCursor.index = 0;
            }

            // Save current selection before advancing
            ItemRef previousWrapper = selectionCursor.target;
            int previousIndex = selectionCursor.index;

            // Sync cursor with external selection if different
            boolean externalChanged = selectedWrapper != null
                    && (!selectedWrapper.name.equals(selectionCursor.target.name)
                            || selectedWrapper.primitive.getActiveIndex() != selectionCursor.index);

            // When the user has selected a different holder or index, for instance with the mouse,
            // the cursor jumps there first. The step below then starts from the user's selection,
            // and that selection is what gets deselected.
            if (externalChanged) {
                selectionCursor.target = selectedWrapper;
                selectionCursor.index = selectedWrapper.primitive.getActiveIndex();
                previousWrapper = selectionCursor.target;
                previousIndex = selectionCursor.index;
            }

            // Calculate next position
            int newIndex = selectionCursor.index + 1;
            ItemRef newWrapper = selectionCursor.target;
            // Past the last primitive of a holder, the cursor moves to the next non-empty holder
            // at index 0, wrapping to the first. Example: holder 0 has 3 primitives, holder 1 is
            // empty, holder 2 has 1. Then (0,2) goes to (2,0), and (2,0) wraps to (0,0).
            if (newIndex >= selectionCursor.target.primitive.getPrimitiveCount()) {
                newWrapper = findNextPrimitive(primitives.indexOf(selectionCursor.target));
                newIndex = 0;
            }

            // Update cursor
            selectionCursor.target = newWrapper;
            selectionCursor.index = newIndex;

            // Update visual states: deselect old, select new
            if (previousWrapper != null) {
                // Deselect runs before select, so when the cursor wraps back to the same single
                // primitive, it ends up selected.
                previousWrapper.primitive.setPrimitiveMode(previousIndex, false);
            }
            selectionCursor.target.primitive.setPrimitiveMode(selectionCursor.index, true);
        }
    }

    /**
     * finds the next primitive<Br>
     * this is used when looping through primitives
     * @param current
     * @return
     */
    private ItemRef findNextPrimitive(int current) {
        // Skips empty holders. Returns the first non-empty holder after current, or else the first
        // non-empty holder at or before current, or null when all are empty.
        ItemRef first = null, next = null;
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper.isEmpty()) {
                continue;
            }
            if (i <= current && first == null) {
                first = wrapper;
            }
            else if (i > current && next == null) {
                next = wrapper;
                break;
            }
        }
        return next == null ? first : next;
    }

    /**
     * returns a reference to the selected primitive instance, if any
     *
     * @return selected primitive
     */
    final ItemRef getSelectedPrimitive() {
        // Returns the first holder in list order whose active index is not -1, or null.
        for (ItemRef pItem : (Iterable<ItemRef>) primitives) {
            int ptIndex = pItem.primitive.getActiveIndex();
            if (ptIndex == -1) {
                continue;
            }
            return pItem;
        }
       return null;
    }

    /**
     * True when at least one holder is not empty.
     */
    private boolean hasVisiblePrimitives() {
        for (ItemRef wrapper : (Iterable<ItemRef>) primitives) {
            if (!wrapper.isEmpty()) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * sets the style of the primitive at the given index
     *
     * @param primitiveNo
     * @param symbol
     * @param scale
     * @param newInstrStyleId
     */
    public void setPrimitiveStyle(int primitiveNo, char symbol, double scale, Money newInstrStyleId) {
        // A null holder is ignored; otherwise the unit goes to that holder only, without changing
        // the shared viewState.
        ItemRef wrapper = (ItemRef) primitives.get(primitiveNo);
        if (wrapper == null) {
            return;
        }
        wrapper.primitive.setUnit(symbol, scale, newInstrStyleId);
    }

    /**
     * shows / hides the primitives pad
     * @param isVisible
     */
    public void setPrimitivesVisible(boolean isVisible) {
        primitivesView.setReleased(isVisible);
    }

    /**
     * Every pad show or hide in this class goes through this one flag on the panel model.
     */
    private void setPadShown(boolean shown) {
        pad.setFlag("Show/Hide Primitives Pad", shown);
    }

    public BaseChartBox getPrimitivesView() {
        return primitivesView;
    }

    /**
     * Exposes the toolbar's panel as the outline view.
     */
    public BaseChartBox getPrimitivesOutline() {
        return stateManager.getPanel();
    }

    /**
     * Makes one PrimitiveInfo per primitive whose id and type are both non-null, tagged with the
     * holder's key. Example: a count of 3 with a null type at index 1 gives 2 entries; an empty
     * holder gives an empty view.
     */
    private ObjectListView buildStyleSet(ChartRefresher study) {
        ObjectList result = new ObjectList();
        if (study.getPrimitiveCount() == 0) {
            return result.getView();
        }
        String key = study.getKey();
        int usedObjects = study.getPrimitiveCount();
        for (int i = 0; i < usedObjects; i++) {
            String name = study.getPrimitiveId(i);
            String id = study.getPrimitiveType(i);
            if (name != null && id != null) {
                result.add(new PrimitiveInfo(this, name, id, key));
            }
        }
        return result.getView();
    }
    
    /**
     * Rebuilds the pad's full style list from all holders in list order.
     */
    private void updateStyles() {
        final ObjectList nameList = new ObjectList();
        for (ItemRef wrapper: (Iterable<ItemRef>) primitives) {
            nameList.addAll(buildStyleSet(wrapper.primitive));
        }
        primitivesView.loadPrimitives(nameList.getView());
    }

    /**
     * Applies to every holder, including the chart area at index 0.
     */
    public void setStudiesVisible(boolean isVisible) {
        for (int i = 0; i < primitives.size(); i++) {
            ItemRef wrapper = (ItemRef) primitives.get(i);
            if (wrapper != null) {
                wrapper.primitive.setVisible(isVisible);
            }
        }
    }

    /**
     * This check and the three after it ask only the selected holder, the first with an active
     * index, and return false when no holder has a selection.
     */
    public boolean canUndo() {
        ItemRef wrapper = getSelectedPrimitive();
        if (wrapper == null) {
            return false;
        }
        return wrapper.primitive.isReleased();
    }

    public boolean canRedo() {
        ItemRef wrapper = getSelectedPrimitive();
        if (wrapper == null) {
            return false;
        }
        return wrapper.primitive.hasRedo();
    }

    public boolean canRevert() {
        ItemRef wrapper = getSelectedPrimitive();
        if (wrapper == null) {
            return false;
        }
        return wrapper.primitive.hasRevert();
    }

    public boolean isDirty() {
        ItemRef wrapper = getSelectedPrimitive();
        if (wrapper == null) {
            return false;
        }
        return wrapper.primitive.isModified();
    }

    /**
     * Undo and redo go through the toolbar and work only while it has an active tool; the panel
     * model is then refreshed and true returned.
     */
    public boolean undo() {
        boolean result = false;
        if (stateManager.hasActiveTool()) {
            stateManager.undoLast();
            pad.refresh();
            result = true;
        }
        return result;
    }
    public boolean redo() {
        boolean result = false;
        if (stateManager.hasActiveTool()) {
            stateManager.redoLast();
            pad.refresh();
            result = true;
        }
        return result;
    }

    /**
     * The coordinate store shared by all holders, kept package-private.
     */
    CoordinatesOffset getGroupStore() {
        return groupStore;
    }

    /**
     * A null holder is ignored; otherwise only that holder's state is reset.
     */
    public void resetPrimitive(int primitiveNo) {
        if (primitiveNo < 0 || primitiveNo > primitives.size()) {
            return;
        }
        ItemRef wrapper = getPrimitive(primitiveNo);
        if (wrapper != null) {
            wrapper.primitive.resetState();
        }
    }

    /**
     * sets the time zone of all primitives and updates their layout
     */
    @Override
    public void onStateChanged(ZoneProvider timeZoneEvent) {
        // Each holder gets the new zone before it refreshes, so the redraw uses it.
        for (int i = 0; i < primitives.size(); i++) {
            ChartRefresher primitive = ((ItemRef) primitives.get(i)).primitive;
            primitive.setTimeZone(timeZoneEvent);
            primitive.refresh();
        }
    }

    /**
     * stores the color scheme
     *
     * @param colors
     */
    @Override
    public void onProviderChanged(CurrencyProvider colors) {
        // Only stored here; holders receive it when onChanged2 runs.
        this.colorScheme = colors;
    }

    @Override
    public void onChanged2() {
        // Pushes the stored scheme to each holder and refreshes it. Before onProviderChanged has
        // been called, the stored scheme is null.
        for (int i = 0; i < primitives.size(); i++) {
            ChartRefresher primitive = ((ItemRef) primitives.get(i)).primitive;
            primitive.setCurrencyProvider(colorScheme);
            primitive.refresh();
        }
    }
    
    /**
     * adds a listener for value changes
     *
     * @param newListener
     */
    public void addChangeListener(ValueListener newListener) {
        // Removal below is by identity, matching addBuildListener.
        changeListeners.add(newListener);
    }

    public void removeChangeListener(ValueListener listener) {
        changeListeners.removeIdentity(listener);
    }

    /**
     * Unlike the build listeners, these calls are not guarded, so an exception from one listener
     * stops the loop and propagates to the caller.
     */
    void fireChange(String objectId, String groupId, boolean isValue) {
        for (ValueListener listener: (Iterable<ValueListener>) changeListeners) {
            listener.onValueChanged(objectId, groupId, isValue);
        }
    }
    
    /**
     * Finds the primitives holder with the given name and creates a primitive with the given value
     * @param objectId
     * @param value
     * @return
     */
    public AbstractPrimitive findPrimitiveEntry(String objectId, String value) {
        // Matches by holder name and returns a primitive newly created by that holder, without
        // attaching it; null when no holder has that name.
        for (ItemRef item : (Iterable<ItemRef>) primitives) {
            if (item.getName().equals(objectId)) {
                AbstractPrimitive entry =  item.getPrimitive().createPrimitive(value);
                return entry;
            }
        }
        return null;
    }
}
