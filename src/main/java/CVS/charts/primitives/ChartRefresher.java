/*
 * Keeps the drawing primitives of one chart pane: it turns mouse events into selecting, building,
 * dragging and deleting them, paints them, records the changes with the UndoManager, and stores
 * them in PrimitivesHistory. The primitives vector holds them in paint order and is the lock most
 * loops take. Hit tests walk it from the last element down. A primitive's mode drives the flow: 0
 * idle, 1 selected, 2 still being built while drawingName is set. A build ends in
 * completeBuilding, which records an undo pair and tells the MessageSink modules. setChart and
 * release write the pane's primitives into PrimitivesHistory before they are cleared.
 */
package CVS.charts.primitives;

import CVS.IconLoader;
import CVS.LifecycleObject;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.NullSafeHashtable;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.Money;
import CVS.i18n.Messages;
import CVS.chart.AbstractChart;
import CVS.chart.CharMapper;
import CVS.chart.ChartPanelModel;
import CVS.chart.ChartSettings2;
import CVS.chart.InteractionMode;
import CVS.chart.RangeSelector;
import CVS.chart.SeriesDescriptor;
import CVS.chart.currency.CurrencyProvider;
import CVS.chart.currency.ValueFormatter;
import CVS.chart.drawing.HandledPoint;
import CVS.chart.drawing.SensitivePoint;
import CVS.chart.gann.AbstractPrimitive;
import CVS.chart.gann.MultiPointTool;
import CVS.chart.gann.PenTool;
import CVS.chart.gann.PointerTool2;
import chart.undo.PrimitiveDragUndo;
import chart.undo.RemovePrimitiveUndo;
import chart.undo.RestorePrimitiveUndo;
import chart.undo.SelectPrimitiveUndo;
import chart.undo.SnapPrimitiveUndo;
import CVS.q.c.timezone.ZoneConverter;
import CVS.q.c.timezone.ZoneProvider;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.DoubleSpinnerProperty;
import CVS.properties.PriceConstraints;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.quotes.BidAskMode;
import CVS.quotes.PriceConverter;
import CVS.quotes.QuotesApi;
import CVS.quotes.ServerAPI;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.workspace.UndoManager;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Optional;
import java.util.Vector;
import java.util.function.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * release and refreshSettings check isReleased2 and return at once once the object has been
 * released. The mouse handlers instead return false while rangeSelector is null or lock is in
 * force.
 */
public class ChartRefresher extends LifecycleObject implements Refreshable, ChartContainer {
    /**
     * Null until setRange gives one. While it is null every mouse handler returns false at its
     * first check, so a pane without a range ignores all input.
     */
    private RangeSelector rangeSelector;
    /**
     * Pane rectangle in component pixels. It is final and changed in place by setBounds, which is
     * why getBounds hands out a fresh copy instead of this instance.
     */
    final Rectangle bounds;
    /**
     * Insets inside bounds. Only updateCoordinates reads them, to shrink the area handed to
     * coords.
     */
    private final Insets padding;
    /**
     * Converter between pixels and chart values, shared with the dragger and returned by
     * getCoordinates; setRange, setPadding, setUnit and the time-zone and currency setters all
     * configure it.
     */
    private final ChartCoordinates coords;
    private CoordinatesOffset offset;
    /**
     * Primitives in paint order: index 0 is painted first and the last element last, so the last
     * lies on top. Mouse hit tests therefore walk from the end down, and grabbing a primitive
     * moves it to the end. The vector is also the monitor that most loops here synchronize on.
     */
    final Vector primitives;
    /**
     * Registry name of the type being drawn. Non-null means drawing mode, where a drag start that
     * no build in progress takes creates a new primitive of this type.
     */
    String drawingName;
    /**
     * Name of the primitive being built, handed to completeBuilding when the build ends.
     * createFromXml also sets it to the name of every primitive it loads.
     */
    String currentPrimitiveId;

    private Component component;
    private ChartPanelModel model;
    /**
     * Set by requestRepaint. The next paint then recomputes every primitive's bounds through
     * updatePrimitiveBounds, which clears it again.
     */
    private boolean needsRepaint;

    /**
     * MessageSink listeners added by addModule, told when a build starts, stops and completes.
     * Each call is wrapped on its own, so one failing module is reported and the others are still
     * called.
     */
    private final ObjectList modules;

    /**
     * Per-type property store, keyed by the registry's drawing name. New primitives take their
     * properties from it, attach writes a primitive's properties back, and refreshSettings and
     * refreshColors rebuild entries for the background colour.
     */
    private final DrawingPrimitives drawingPrimitives;
    private final SelectionDragger dragger;
    /**
     * Fixed at construction. When false the dragger is never asked to drop, move, resize or paint,
     * and isEditing reports false.
     */
    private final boolean draggingEnabled;
    /**
     * When true, mouse moves carry PointerTool2 primitives along to the pointer's x; when false
     * they only have their hover reset.
     */
    private boolean autoRefresh;
    /**
     * Becomes true on the first setChart; from then on each setChart restores the new chart's
     * primitives from history.
     */
    private boolean chartLoaded = false;
    /**
     * Read from the chart appearance at construction and package-visible. While false,
     * moveInteractive and refreshLayouts return at once.
     */
    boolean showPriceTooltip;

    /**
     * Identifies this pane in undo records, view callbacks and module notifications, and is
     * checked by acceptsName before a new primitive may be drawn here.
     */
    final String key;
    /**
     * Built on the first click that needs a popup, and dropped by disposePopupMenu at each drag
     * end the dragger does not claim, so a later click rebuilds it.
     */
    private JPopupMenu popupMenu;
    /**
     * Items of popupMenu, kept as fields so onMouseClicked can show or hide editItem and
     * disposePopupMenu can detach the listener. All four are null before the menu is first built
     * and after it is disposed.
     */
    JMenuItem eraseItem;
    JMenuItem eraseAllItem;
    JMenuItem preferencesItem;
    JMenuItem editItem;
    ChartView view;
    private final CharMapper charMapper;
    /**
     * Action listener shared by all four popup items.
     */
    private AdvancedPanel actionHandler;
    /**
     * Registered in the constructor on the appearance properties and on the PriceConverter state,
     * and removed from both at the start of release.
     */
    private final ChartMode modeListener;

    /**
     * Receives the results passed to report; while it is null, report does nothing.
     */
    private ResultListener resultListener;
    /**
     * While set, lock() keeps the mouse handlers from selecting, moving or drawing primitives.
     */
    private boolean locked;
    /** Nothing in this build sets it. */
    private boolean modified;

    /**
     * Chart shown in this pane, set by setChart. While null, getChartInstrument returns null,
     * restoreFromHistory and setAllResolutionsPrimitives do nothing, and release skips the history
     * save.
     */
    private AbstractChart chart;
    private ChartSettings2 chartSettings;

    /**
     * Takes every collaborator from the descriptor. data.getOffset() is read once for the kept
     * offset and once more for the new ChartCoordinates. The pane starts with no range, no
     * primitives, auto refresh on and a pending repaint.
     */
    public ChartRefresher(GlyphDescriptor data) {
        this.component = data.getComponent();
        this.model = data.getModel();
        this.key = data.getKey();
        this.chartSettings = data.getChartSettings();
        this.charMapper = data.getCharMapper();
        this.draggingEnabled = data.isDraggingEnabled();
        this.autoRefresh = true;
        this.view = data.getView();

        // listen for price representation changes
        modeListener = new ChartMode(this);
        // Paired with the two removeListener calls at the start of release.
        chartSettings.getAppearance().getProperties().addChangeListener(modeListener);
        PriceConverter.getState().addListener(modeListener);
        // Read once here; since the field is package-visible, other classes of this package can
        // change it afterwards.
        showPriceTooltip = (Boolean) chartSettings.getAppearance().getProperties().getProperty("Show Price Tooltip On Tools At Scroll").getValue();

        // range selector of the model
        rangeSelector = null;

        // coordinates offset
        this.offset = data.getOffset();
        // Registers this pane with the offset; release removes it again before dropping the
        // reference.
        offset.addModule(this);

        // coordinates converter
        this.coords = new ChartCoordinates(data.getOffset());

        // initial bounds and padding...
        this.bounds = new Rectangle();
        this.padding = new Insets(0, 0, 0, 0);

        // initially there are no primitives
        primitives = new Vector(3);

        drawingName = null;
        currentPrimitiveId = null;
        // Makes the first paint compute the primitives' bounds before drawing.
        requestRepaint();

        this.modules = new ObjectList(1);
        // Paired with DrawingPrimitives.release in release.
        this.drawingPrimitives = DrawingPrimitives.acquire();
        // The dragger works on the same coords instance, so range, padding and unit changes reach
        // it without further calls.
        this.dragger = new SelectionDragger(data.getModel(), data.getChartSettings(), coords);

        actionHandler = new AdvancedPanel(this);
    }

    @Override
    public synchronized void release() {
        // Second and later calls return at once, so listener removal and the history save run a
        // single time.
        if (isReleased2()) {
            return;
        }
        try {
            needsRepaint = false;
            PriceConverter.getState().removeListener(modeListener);
            chartSettings.getAppearance().getProperties().removeChangeListener(modeListener);
            // Captured now, because model is set to null further down, before the history save
            // that needs the name.
            String chartName = model.getName();
            // Built before clearPrimitives empties the vector; either node of the pair may be
            // null, and the pair itself may be null.
            NodePair chartPrimitives = buildPrimitivePair(getChartInstrument());
            if (chartPrimitives != null) {
                XmlNode controlled = chartPrimitives.getFirst();
                XmlNode others = chartPrimitives.getSecond();
                if (controlled != null) {
                    // The offset state is written into each node that exists, so it travels with
                    // the stored primitives.
                    offset.saveToXML(controlled);
                }
                if (others != null) {
                    offset.saveToXML(others);
                }
            }
            // Returns the store taken by DrawingPrimitives.acquire in the constructor.
            DrawingPrimitives.release(drawingPrimitives);
            rangeSelector = null;
            modules.clear();
            clearPrimitives();
            showPriceTooltip = false;
            coords.release();
            offset.removeModule(this);
            offset = null;
            component = null;
            model = null;
            chartSettings = null;
            if (chart != null) {
                // A null pair stores null nodes under the chart name and the chart's symbol info.
                XmlNode resume = chartPrimitives == null ? null : chartPrimitives.getFirst();
                XmlNode others = chartPrimitives == null ? null : chartPrimitives.getSecond();
                PrimitivesHistory.getInstance().savePrimitives(chartName, chart.getSymbolInfo(), resume, others);
                chart = null;
            }            
            clearPrimitives();
            dragger.release();
            view = null;
        } catch(Exception e) {
            ErrorReporter.report(e, getClass());
        }
        super.release();
    }

    /**
     * First the dragger may drop a held handle, with a snap undo pair recorded around the drop. If
     * it declines, visible primitives are offered the press from the top down, and a build that
     * the press finished is then completed.
     */
    public boolean onMousePressed(int x, int y) {
        // A null range selector, or lock(), switches off all mouse handling. So does a pane
        // shorter than 10 pixels.
        if (rangeSelector == null || locked) {
            return false;
        }

        if (!isInsideBounds(x, y)) {
            return false;
        }
        if (bounds.height < 10) {
            return false;
        }

        //capture the antecedent handler last point
        HandledPoint point = null;
        if (this.dragger != null) {
            point = this.dragger.getTargetSeries();
        }
        // Before-drop snapshot of the target's points. It is kept only when the drop succeeds, as
        // the first half of the undo pair; otherwise it is released.
        SnapPrimitiveUndo undoSnapBefore = null;
        AbstractPrimitive primitive = null;
        if (point != null) {
            primitive = point.getParentPoint();
            if (primitive != null) {
                undoSnapBefore = new SnapPrimitiveUndo(model.getName(), primitive.getName(), key,
                                                       snapshotPoints(primitive), point.getIdStr(), false);
            }
        }
        
        // A successful drop ends the press here, so no primitive sees it.
        if (draggingEnabled && dragger.drop(x, y)) {
            //snap primitive undo after message
            if (undoSnapBefore != null && primitive != null) {
                // After-drop snapshot of the same primitive and handle, registered with the
                // earlier one as one undoable step.
                SnapPrimitiveUndo undoSnapPrimitive = new SnapPrimitiveUndo(model.getName(), primitive.getName(), key,
                                                                            snapshotPoints(primitive), point.getIdStr(), true);
                UndoManager.getInstance().addUndoable(undoSnapBefore, undoSnapPrimitive);
            } else {
                if (undoSnapBefore  != null) {
                    undoSnapBefore.release();
                }
            }
            return true;
        }

        //abort the incoming snap Drop event
        if (undoSnapBefore != null) {
            undoSnapBefore.release();
        }

        boolean handled = false;
        synchronized (primitives) {
            // Topmost first, and the first visible primitive that accepts the press stops the
            // search. E.g. with [A, B, C], C is asked first; if C declines and B accepts, A is
            // never asked.
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive temp = (AbstractPrimitive) primitives.elementAt(i);
                if (temp.isVisible()) {
                    if (temp.handleMousePressed(x, y)) {
                        handled = true;
                        break;
                    }
                }
            }
        }

        // Drawing mode with no primitive left in mode 2 means the press finished the build, so it
        // is recorded and drawing mode ends.
        if (drawingName != null && getEditingPrimitive() == null) {
            //finish editing and notify about success
            completeBuilding(key, currentPrimitiveId, drawingName);
            drawingName = null;
            currentPrimitiveId = null;
        }
        return handled;
    }

    /**
     * Offers the release to visible primitives from the top down. The first that accepts it is
     * reported to the view under this pane's key, and the others are not asked.
     */
    public boolean onMouseReleased(int x, int y) {
        if (rangeSelector == null || locked) {
            return false;
        }

        if (!isInsideBounds(x, y)) {
            return false;
        }
        if (bounds.height < 10) {
            return false;
        }

        synchronized (primitives) {
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                if (primitive.isVisible()) {
                    if (primitive.handleMouseReleased(x, y)) {
                        String id = primitive.getName();
                        view.primitiveReleased(key, id);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The first visible primitive from the top that accepts the click is reported to the view.
     * Unless that primitive is in mode 2, the popup menu opens at the click point.
     */
    public boolean onMouseClicked(int x, int y) {
        if (rangeSelector == null || locked) {
            return false;
        }

        if (!isInsideBounds(x, y)) {
            return false;
        }
        if (bounds.height < 10) {
            return false;
        }

        synchronized (primitives) {
            // Recomputed for each primitive in turn, so when a click is accepted it reflects the
            // primitive that took it.
            boolean forward = true;
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                // no popup for a primitive that is still being edited
                forward = primitive.getMode() != 2;
                if (primitive.isVisible()) {
                    if (primitive.handleMouseClicked(x, y)) {
                        view.primitiveClicked(key, primitive.getName(), false);
                        if (forward) {
                            // Created lazily; a drag end that the dragger does not claim drops it,
                            // so it may be rebuilt here many times.
                            if (popupMenu == null) {
                                popupMenu = createPopupMenu();
                            }
                            // The edit entry is shown only for PenTool primitives.
                            if (primitive instanceof PenTool) {
                                editItem.setVisible(true);
                            } else {
                                editItem.setVisible(false);
                            }

                            popupMenu.show(component, x, y);
                        }
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Three cases. A build in progress, where the last primitive is in mode 2, takes the drag. In
     * drawing mode a new primitive is created, appended and given the drag. Otherwise the dragger,
     * then the selected primitive, then any primitive from the top may take it, and a select undo
     * pair is recorded when the selection moves.
     */
    public boolean onMouseDragStart(int x, int y) {
        if (rangeSelector == null || locked) {
            return false;
        }

        if (!isInsideBounds(x, y)) {
            // A drag that starts outside the pane closes any unfinished build and deselects every
            // primitive.
            finishPendingEdits();
            return false;
        }
        if (bounds.height < 10) {
            return false;
        }

        synchronized (primitives) {
            if (primitives.size() > 0) {
                // Only the last element can be mid-build, because new builds are appended at the
                // end.
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.lastElement();
                if (primitive.isVisible() && primitive.getMode() == 2) {
                    return primitive.handleMouseDragStart(x, y);
                }
            }
        }
        // drawing new primitive
        if (drawingName != null) {
            DrawingRegistry factory = DrawingRegistry.getInstance();
            // New primitives get the first free name from getDefaultName, e.g. *0* on an empty
            // pane.
            AbstractPrimitive primitive = factory.createDrawing(getDefaultName(), drawingName, this);
            if (primitive == null) {
                return false;
            }
            if (!primitive.isVisible()) {
                return false;
            }
            // When the primitive rejects this pane's key, drawing mode ends, the primitive is
            // released without being added, and a message tells the user it is unavailable.
            if (!primitive.acceptsName(key)) {
                //finish editing and notify about success
                completeBuilding(key, currentPrimitiveId, drawingName);
                drawingName = null;
                currentPrimitiveId = null;
                primitive.release();
                MessageWindow mw = new MessageWindow(Messages.getMessage("Charts", "primitive_unavailable"));
                mw.show(component, "Info", true);
                return false;
            }
            currentPrimitiveId = primitive.getName();
            primitive.loadGeneralSettings(chartSettings);
            // Stored properties for this drawing type, the ones attach last saved from a primitive
            // of that type.
            PropertyContainer props = findProperties(drawingName);
            primitive.setProperties(props);
            // Must run before addElement: it sets every primitive in the vector to mode 0 and
            // looks at the last element, so running it afterwards would reach the new primitive
            // too.
            finishPendingEdits();
            primitives.addElement(primitive);
            // Lets every PointerTool2 in the pane, the new one included, render with the current
            // tooltip settings.
            renderInteractive();
            //notify modules that a new primitive was created
            notifyModulesBuildingComplete(key, drawingName, currentPrimitiveId);
            return primitive.handleMouseDragStart(x, y);
        } else {
            AbstractPrimitive activePrimitive = getActivePrimitive();
            // The dragger may claim a move of the selected primitive before the primitive itself
            // sees the drag.
            if (draggingEnabled && dragger.canMove(x, y, getActivePrimitive())) {
                return true;
            }
            // First half of a select undo pair, naming the currently selected primitive. It is
            // released unless a primitive found by the search below takes the drag.
            SelectPrimitiveUndo undoSelect = null;
            if (activePrimitive != null) {
                //undo select
                undoSelect = new SelectPrimitiveUndo(getChartName(), key, activePrimitive.getName());
            }
            // drag drawn primitive
            if (activePrimitive != null) {
                // The selected primitive keeps the drag, so the selection does not change and the
                // undo record is dropped.
                if (activePrimitive.isVisible() && activePrimitive.handleMouseDragStart(x, y)) {
                    resetHover();
                    undoSelect.release();
                    return true;
                }
                // The drag missed the selected primitive, so it is deselected before the search.
                activePrimitive.setMode((byte) 0);
            }

            boolean handled = false;
            synchronized (primitives) {
                for (int i = primitives.size() - 1; i >= 0; i--) {
                    AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);

                    if (primitive.isVisible()) {
                        if (primitive.handleMouseDragStart(x, y)) {
                            // Moving the grabbed primitive to the end makes it paint on top and
                            // win later hit tests; the break right after keeps the loop from
                            // running on over the reordered vector.
                            primitives.removeElement(primitive);
                            primitives.addElement(primitive);
                    	    if (draggingEnabled) {
                        	    // Called only for its effect on the dragger with the newly grabbed
                        	    // primitive; the result is ignored.
                        	    dragger.canMove(x, y, primitive);
	                        }
                            handled = true;
                            if (undoSelect != null) {
                                SelectPrimitiveUndo undoSelectSuccsess = new SelectPrimitiveUndo(getChartName(), key, primitive.getName());
                                UndoManager.getInstance().addUndoable(undoSelect, undoSelectSuccsess);
                            }
                            break;
                        }
                    }
                }
            }
            if (handled == false && undoSelect != null) {
                undoSelect.release();
            }

            if (handled) {
                resetHover();
            } else {
                // Nothing took the drag, so PointerTool2 primitives follow x across the current
                // value range instead.
                moveInteractive(x, this.coords.getMinValue(), this.coords.getMaxValue());
            }


            return handled;
        }
    }

    /**
     * Tells each module that a primitive of this drawing type was created; a module that throws is
     * reported and the loop goes on.
     */
    private void notifyModulesBuildingComplete(String key, String drawingName, String primitiveId) {
        for (int i = 0; i < modules.size(); i++) {
            MessageSink module = (MessageSink) modules.get(i);
            try {
                module.onPrimitiveBuildingComplete(key, primitiveId, drawingName);
            } 
            catch(Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/Charts/DrawingPrimitives/CVSPrimitivesContainer - primitiveBuildingComplete");
            }
        }
    }

    /**
     * Adds a ready primitive, such as one built from XML: it is appended, made the only selected
     * one, recorded as a completed build, then laid out and given bounds. It has to be in the
     * vector before completeBuilding, which finds it by name; otherwise no undo record or module
     * call would happen.
     */
    void addPrimitive(AbstractPrimitive primitive, String drawingName) {
        if (primitives != null) {
            primitives.addElement(primitive);
            selectPrimitive(primitive.getName());
            completeBuilding(key, primitive.getName(), drawingName);
            primitive.updatePointLayout();
            primitive.updatePrimitiveLayout();
            primitive.loadGeneralSettings(chartSettings);
            primitive.invalidateBounds();
            // The component's Graphics is used to measure the primitive, so this needs a component
            // that has not been released.
            primitive.updateBounds(component.getGraphics());
            primitive.repaint();
            updatePrimitiveBounds(component.getGraphics());
        }
    }

    /**
     * Does nothing unless id, drawing type and node are all given; a type the registry cannot
     * create is dropped without notice.
     */
    public void createPrimitive(String id, String drawing, XmlNode node) {
        if (id != null && drawing != null && node != null) {
            DrawingRegistry registry = DrawingRegistry.getInstance();
            AbstractPrimitive primitive = registry.createDrawing(id, drawing, this);
            if (primitive != null) {
                primitive.loadXml(node);
                addPrimitive(primitive, drawing);
            }
        }
    }

    /**
     * Unlike the other handlers it skips the height check, and it offers the end to every visible
     * primitive instead of stopping at the first; handled is true when any of them accepted.
     */
    public boolean onMouseDragEnd(int x, int y) {
        if (rangeSelector == null || locked) {
            return false;
        }

        if (!isInsideBounds(x, y)) {
            return false;
        }

        // The dragger may claim the drag end first; then nothing else runs, the popup disposal
        // included.
        if (draggingEnabled && dragger.canResize(x, y, getActivePrimitive())) {
            return true;
        }
        // The popup is discarded at each unclaimed drag end, and onMouseClicked rebuilds it on
        // demand.
        if (popupMenu != null) {
            disposePopupMenu();
        }
        resetHover();
        boolean handled = false;
        synchronized (primitives) {
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                if (primitive.isVisible()) {
                    if (primitive.handleMouseDragEnd(x, y)) {
                        handled = true;
                    }
                }
            }
        }

        if (drawingName != null && getEditingPrimitive() == null) {
            //finish editing and notify about success
            completeBuilding(key, currentPrimitiveId, drawingName);
            drawingName = null;
            currentPrimitiveId = null;
            // A drag end that completes a build counts as handled even when no primitive accepted
            // it.
            handled = true;
            if (draggingEnabled) {
                // Lets the dragger see the primitive that is selected now; the result is ignored.
                dragger.canMove(x, y, getActivePrimitive());
            }
        }
        return handled;
    }

    /**
     * Has no bounds or height check, so a drag keeps working when the pointer leaves the pane.
     * Each primitive tried gets a before snapshot; the first that accepts gets an after snapshot,
     * and both become one undoable step.
     */
    public boolean onMouseDragMove(int x, int y) {
        if (rangeSelector == null || locked) {
            return false;
        }
        boolean handled = false;
        synchronized (primitives) {
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                //dont register drag undo for pentool building
                if (primitive instanceof PenTool && primitive.getMode() == 2) {
                    if (primitive.isVisible() && primitive.handleMouseDragMove(x, y)) {
                        handled = true;
                        break;
                    }
                    continue;
                }
                // Taken before the move, so the undo step can put the points back where they were.
                PrimitiveDragUndo undoDrag = new PrimitiveDragUndo(model.getName(), key, primitive.getName(), snapshotPoints(primitive));
                if (primitive.isVisible() && primitive.handleMouseDragMove(x, y)) {
                    handled = true;
                    PrimitiveDragUndo undoDragEndDrawn = new PrimitiveDragUndo(model.getName(), key, primitive.getName(), snapshotPoints(primitive));
                    UndoManager.getInstance().addUndoable(undoDrag, undoDragEndDrawn);
                    break;
                }
                // The primitive declined, so its unused snapshot is released before the next one
                // is tried.
                undoDrag.release();
            }
        }

        if (handled) {
            resetHover();
        } else {
            moveInteractive(x, this.coords.getMinValue(), this.coords.getMaxValue());
        }
        return handled;
    }

    /**
     * Sets every point of the named primitive from userData, which maps a point id to [x, y] as
     * Doubles, the shape snapshotPoints builds, then lays the primitive out again. An unknown id
     * does nothing. Each non-null point needs an entry; a missing one leaves userPoint null and
     * the casts throw.
     */
    public void applyPointValues(String id, NullSafeHashtable userData) {
        if (id == null) {
            return;
        }
        AbstractPrimitive primitive = findPrimitive(id);
        if (primitive != null) {
            Iterator iterator = primitive.pointIterator();
            while (iterator.hasNext()) {
                SensitivePoint point = (SensitivePoint) iterator.next();
                if (point == null) {
                    continue;
                }
                ObjectList userPoint = (ObjectList) userData.get(point.getIdStr());
                // Index 0 holds x and index 1 holds y, the order snapshotPoints uses.
                point.setX(((Double) userPoint.get(0)).doubleValue());
                point.setY(((Double) userPoint.get(1)).doubleValue());
            }
            primitive.updatePointLayout();
            primitive.updatePrimitiveLayout();
            primitive.invalidateBounds();
            primitive.updateBounds(component.getGraphics());
            primitive.repaint();
            updatePrimitiveBounds(component.getGraphics());
        }
    }

    /**
     * Apply changed drawing for available points of editing primitive
     *
     * @param id of the primitive
     * @param userData key = point id, value = { x, y }
     * @param controlPointID - master control for drawing update
     * @param dragging - notify dragging modifications only at drop control point
     */
    public void applyPointValues(String id, NullSafeHashtable userData, String controlPointID, boolean dragging) {
        if (id == null) {
            return;
        }
        AbstractPrimitive primitive = findPrimitive(id);
        if (primitive != null) {
            Iterator iterator = primitive.pointIterator();
            while (iterator.hasNext()) {
                SensitivePoint point = (SensitivePoint) iterator.next();
                if (point == null) {
                    continue;
                }
                ObjectList userPoint = (ObjectList) userData.get(point.getIdStr());
                // Only the named control point is treated specially, and only when it is a
                // HandledPoint; all other points are set directly.
                if (point.getIdStr().equals(controlPointID) && point instanceof HandledPoint) {
                    HandledPoint handlerPoint = (HandledPoint) point;
                    if (dragging) {
                        // While dragging, the dragger decides whether the new value is taken;
                        // otherwise the handles are switched off and the point set directly.
                        dragger.setValueIfValid(handlerPoint, ((Double) userPoint.get(0)).doubleValue(), ((Double) userPoint.get(1)).doubleValue());
                    } else {
                        handlerPoint.deactivateHandles();
                        point.setX(((Double) userPoint.get(0)).doubleValue());
                        point.setY(((Double) userPoint.get(1)).doubleValue());
                    }
                } else {
                    point.setX(((Double) userPoint.get(0)).doubleValue());
                    point.setY(((Double) userPoint.get(1)).doubleValue());
                }
            }
            primitive.updatePointLayout();
            primitive.updatePrimitiveLayout();
            primitive.invalidateBounds();
            primitive.updateBounds(component.getGraphics());
            primitive.repaint();
            updatePrimitiveBounds(component.getGraphics());
        }
    }

    /**
     * Only the height check applies, not the bounds check. The dragger gets the first chance; then
     * PointerTool2 primitives follow x or reset hover according to autoRefresh; then the first
     * visible primitive from the top that accepts the move ends the search.
     */
    public boolean onMouseMoved(int x, int y) {
        if (rangeSelector == null || locked) {
            return false;
        }
        if (bounds.height < 10) {
            return false;
        }

        if (draggingEnabled && dragger.press(x, y)) {
            return true;
        }

        if (this.autoRefresh) {
            moveInteractive(x, this.coords.getMinValue(), this.coords.getMaxValue());
        } else {
            resetHover();
        }

        synchronized (primitives) {
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                if (primitive.isVisible()) {
                    if (primitive.handleMouseMoved(x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Builds a map from point id to a two-entry ObjectList [x, y]. Null points are skipped and a
     * null primitive gives null. E.g. points p1 at (3.0, 10.5) and p2 at (7.0, 12.0) give
     * {p1=[3.0, 10.5], p2=[7.0, 12.0]}.
     */
    private NullSafeHashtable snapshotPoints(AbstractPrimitive primitive) {
        if (primitive != null) {
            NullSafeHashtable snap = new NullSafeHashtable(2);
            SensitivePoint sp;
            ObjectList point;
            Iterator iterator = primitive.pointIterator();
            while (iterator.hasNext()) {
                sp = (SensitivePoint) iterator.next();
                if (sp != null) {
                    point = new ObjectList(2);
                    point.add(sp.getX());
                    point.add(sp.getY());
                    snap.put(sp.getIdStr(), point);
                }
            }
            return snap;
        }
        return null;
    }

    /**
     * Only in drawing mode. Returns the topmost primitive in mode 2, or null once the build has
     * ended.
     */
    public AbstractPrimitive getEditingPrimitive() {
        if (drawingName == null) {
            return null;
        }
        synchronized (primitives) {
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                if (primitive.getMode() == 2) {
                    return primitive;
                }
            }
        }
        return null;
    }

    /**
     * Recomputes bounds first when requestRepaint asked for it, even if nothing is drawn
     * afterwards. Primitives paint from index 0 up, clipped to the overlap of the current clip and
     * the pane. A Graphics whose getClipBounds is null paints nothing here. The old clip is
     * restored before the dragger paints, so the dragger is not limited to the pane.
     */
    public void paint(Graphics g, InteractionMode mode, Color color) {
        if (needsRepaint) {
            updatePrimitiveBounds(g);
        }
        if (bounds.height < 10) {
            return;
        }
        Rectangle old = g.getClipBounds();
        Rectangle mine = this.bounds;

        boolean intersected = (old != null && old.intersects(mine));
        if (intersected == false) {
            return;
        }

        // E.g. clip (0, 0, 500, 400) and pane (100, 50, 300, 200) give (100, 50, 300, 200), while
        // pane (450, 0, 100, 100) gives (450, 0, 50, 100).
        Rectangle intersect = old.intersection(mine);
        g.setClip(intersect.x, intersect.y, intersect.width, intersect.height);
        synchronized (primitives) {
            for (int i = 0; i < primitives.size(); i++) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                if (primitive.isVisible()) {
                    primitive.paint(g, mode, color);
                }
            }
        }
        g.setClip(old.x, old.y, old.width, old.height);
        if (draggingEnabled) {
            dragger.paint(g, mode);
        }
    }

    /**
     * A null selector switches off mouse handling; a non-null one also sets the coordinates'
     * absolute range from its min and max.
     */
    public void setRange(RangeSelector rangeSelector) {
        this.rangeSelector = rangeSelector;
        if (this.rangeSelector != null) {
            this.coords.setAbsoluteRange(rangeSelector.getMin(), rangeSelector.getMax());
        }
    }

    /**
     * Changes the horizontal layout of the coordinates, so bounds are recomputed on the next
     * paint.
     */
    public void setPadding(int left, int right, int bars) {
        coords.setPadding(left, right, bars);
        requestRepaint();
    }

    public void setValueRange(double minValue, double maxValue) {
        coords.setRange(minValue, maxValue);
    }

    /**
     * Updates the price unit, then pushes the resulting format into every primitive's spinner
     * properties.
     */
    public void setUnit(char fractionalChar, double minPriceVariation, Money minimalPriceQuant) {
        coords.setUnit(fractionalChar, minPriceVariation, minimalPriceQuant);
        syncPriceFormat();
    }

    /**
     * Each DoubleSpinnerProperty of each primitive gets its own new PriceConstraints carrying the
     * fraction char and the unit size. In decimal mode the fraction char is first mapped through
     * getDecimalPfi.
     */
    private void syncPriceFormat() {
        if (primitives == null) {
            return;
        }
        char pfi = coords.getUnit();
        double unit = coords.getUnitSize();
        if (PriceConverter.isDecimal()) {
            char decimal = PriceConverter.getDecimalPfi(pfi, unit);
            if (pfi != decimal) {
                pfi = decimal;
            }
        }
        PriceConstraints priceAttributes;
        synchronized (primitives) {
            for (Iterator iterator = primitives.iterator(); iterator.hasNext();) {
                AbstractPrimitive item = (AbstractPrimitive) iterator.next();
                PropertyContainer container = item.getProperties();
                for (Property property : (Iterable<Property>) container.getModel()) {
                    if (property instanceof DoubleSpinnerProperty) {
                        priceAttributes = new PriceConstraints();
                        priceAttributes.fractionChar = pfi;
                        priceAttributes.minPriceVariation = unit;
                        property.setAttributes(priceAttributes);
                    }
                }
            }
        }
    }

    /**
     * Acts only when some field changes, so repeated layout calls with the same rectangle neither
     * recompute the coordinates nor request a repaint.
     */
    public void setBounds(int x, int y, int width, int height) {
        if (x != this.bounds.x || y != this.bounds.y || width != this.bounds.width || height != this.bounds.height) {
            this.bounds.x = x;
            this.bounds.y = y;
            this.bounds.width = width;
            this.bounds.height = height;
            updateCoordinates();
            requestRepaint();
        }
    }

    /**
     * Returns a copy; changing it does not move the pane.
     */
    public Rectangle getBounds() {
        Rectangle r = new Rectangle();
        r.setBounds(this.bounds.x, this.bounds.y, this.bounds.width, this.bounds.height);
        return r;
    }

    /**
     * Unlike setBounds, this does not request a repaint.
     */
    public void setInsets(int top, int left, int bottom, int right) {
        padding.top = top;
        padding.bottom = bottom;
        padding.left = left;
        padding.right = right;
        updateCoordinates();
    }

    /**
     * E.g. bounds (10, 20, 300, 200) with top 5, left 8, bottom 5 and right 2 give coords (18, 25,
     * 290, 190).
     */
    private void updateCoordinates() {
        this.coords.setBounds(bounds.x + padding.left, bounds.y + padding.top,
                bounds.width - padding.left - padding.right,
                bounds.height - padding.top - padding.bottom);
    }

    /**
     * Edges count as inside: with x 10 and width 100, every x from 10 to 110 passes, 101 columns.
     */
    private boolean isInsideBounds(int x, int y) {
        return x >= bounds.x && x <= bounds.x + bounds.width && y >= bounds.y && y <= bounds.y + bounds.height;
    }

    /**
     * Returns the lowest-index primitive in mode 1, or null when none is.
     */
    public AbstractPrimitive getActivePrimitive() {
        synchronized (primitives) {
            for (int i = 0; i < primitives.size(); i++) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                if (primitive.getMode() == 1) {
                    return primitive;
                }
            }
            return null;
        }
    }

    /**
     * Closes an unfinished build and deselects every primitive. Only the last element can be
     * mid-build; it is kept and completed when it is a finished PenTool, otherwise removed.
     */
    public void finishPendingEdits() {
        if (primitives.size() > 0) {
            AbstractPrimitive primitive = (AbstractPrimitive) primitives.lastElement();
            if (primitive.getMode() == 2) {
                if (primitive instanceof PenTool) {
                    PenTool tool = (PenTool) primitive;
                    boolean fintished = true;
                    // An empty PenTool counts as finished; one with content and an invalid canvas
                    // does not, and is removed.
                    if (!tool.isEmpty() && tool.isCanvasInvalid()) {
                        fintished = false;
                    }
                    if (fintished) {
                        tool.resetHover();
                        completeBuilding(key, currentPrimitiveId, drawingName);
                    } else {
                        primitives.removeElement(primitive);
                    }
                } else {
                    // Any other type still in mode 2 is an unfinished build and is dropped from
                    // the vector.
                    primitives.removeElement(primitive);
                }
            }
        }
        synchronized (primitives) {
            for (int i = 0; i < primitives.size(); i++) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                // The dragger is reset once for each MultiPointTool in the vector.
                if (draggingEnabled && primitive instanceof MultiPointTool) {
                    dragger.resetState();
                }
                primitive.setMode((byte) 0);
            }
        }
    }

    public boolean isDrawing() {
        return drawingName != null;
    }

    /**
     * Enters drawing mode: pending builds are closed and every primitive deselected, then the
     * modules hear onGroupStarted with the type name.
     */
    public void startDrawing(String drawingName) {
        this.drawingName = drawingName;
        finishPendingEdits();
        notifyBuildingStarted(drawingName);
    }

    /**
     * The modules hear the stop first. An unfinished PenTool is kept and completed; any other
     * unfinished primitive is removed and released. Both fields are cleared even when drawing mode
     * was not on.
     */
    public void stopDrawing() {
        if (this.drawingName != null) {
            notifyBuildingStopped(key, this.drawingName);
            AbstractPrimitive editingPrimitive = getEditingPrimitive();
            if (editingPrimitive != null) {
                if (editingPrimitive instanceof PenTool) {
                    PenTool pentool = (PenTool) editingPrimitive;
                    pentool.resetHover();
                    completeBuilding(key, pentool.getName(), this.drawingName);
                } else {
                    primitives.remove(editingPrimitive);
                    editingPrimitive.release();
                }
            }
        }
        drawingName = null;
        currentPrimitiveId = null;
    }

    public String getDrawingName() {
        return drawingName;
    }

    public String getCurrentPrimitiveId() {
        return currentPrimitiveId;
    }

    /**
     * An index outside the vector yields null instead of an exception.
     */
    public AbstractPrimitive getPrimitive(int index) {
        if (primitives.isEmpty()) {
            return null;
        }
        try {
            return (AbstractPrimitive) primitives.elementAt(index);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Registry name of the primitive's type, or null for an index that holds none.
     */
    public String getPrimitiveType(int index) {
        AbstractPrimitive primitive = getPrimitive(index);
        if (primitive != null) {
            return DrawingRegistry.getInstance().getDrawingName(primitive);
        } else {
            return null;
        }
    }

    public String getPrimitiveId(int index) {
        AbstractPrimitive primitive = getPrimitive(index);
        if (primitive != null) {
            return primitive.getName();
        } else {
            return null;
        }
    }

    public String getKey() {
        return key;
    }

    public String getChartName() {
        if (model != null) {
            return model.getName();
        }
        return null;
    }

    /**
     * Linear search by name from index 0; a null id gives null.
     */
    public AbstractPrimitive findPrimitive(String id) {
        synchronized (primitives) {
            if (id == null) {
                return null;
            }
            for (int i = 0; i < primitives.size(); i++) {
                AbstractPrimitive temp = (AbstractPrimitive) primitives.get(i);
                if (id.equals(temp.getName())) {
                    return temp;
                }
            }
            return null;
        }
    }

    public int getPrimitiveCount() {
        int count = primitives.size();
        return count;
    }

    public boolean removePrimitive(String id) {
        AbstractPrimitive primitive = findPrimitive(id);
        if (primitive != null) {
            deletePrimitive(primitive);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The dragger is told first, then the primitive is removed, a restore/remove undo pair is
     * recorded and the primitive is released. Any error is reported instead of thrown, and a null
     * primitive does nothing.
     */
    private void deletePrimitive(AbstractPrimitive primitive) {
        try {
            if (primitive == null) {
                return;
            }
    	    if (draggingEnabled) {
        	    dragger.onMouseEvent(primitive);
	        }
            primitives.removeElement(primitive);
            RestorePrimitiveUndo undoRestorePrimitive = new RestorePrimitiveUndo(model.getName(), key, DrawingRegistry.getInstance().getDrawingName(primitive), primitive);
            RemovePrimitiveUndo undoRemovePrimitive = new RemovePrimitiveUndo(model.getName(), key, primitive.getName());
            UndoManager.getInstance().addUndoable(undoRestorePrimitive, undoRemovePrimitive);
            // Released only after the undo records are built, because the restore record is given
            // this primitive.
            primitive.release();
            if (popupMenu != null && popupMenu.isVisible()) {
                popupMenu.setVisible(false);
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Delete primitive");
        }
    }

    @Override
    public void removePrimitive(AbstractPrimitive primitive) {
        deletePrimitive(primitive);
    }

    /**
     * Returns the name of the deleted primitive, or null when none is selected; deletePrimitive
     * ignores the null.
     */
    public String deleteActivePrimitive() {
        AbstractPrimitive activePrimitive = getActivePrimitive();
        String retval = activePrimitive == null ? null : activePrimitive.getName();
        deletePrimitive(activePrimitive);
        return retval;
    }

    /**
     * Empties the vector first, then gives the dragger the removed list through onDataChanged, and
     * only then releases each one. Unlike deletePrimitive, this records no undo step.
     */
    public void clearPrimitives() {
        java.util.Vector helper = new java.util.Vector(primitives);
        primitives.removeAllElements();
        if (draggingEnabled) {
            dragger.onDataChanged(helper);
        }
        Iterator iterator = helper.iterator();
        while(iterator.hasNext()) {
            ((AbstractPrimitive) iterator.next()).release();
        }
        helper.removeAllElements();
    }

    private void storeProperties(String key, PropertyContainer properties) {
        drawingPrimitives.setDrawing(key, properties);
    }

    private PropertyContainer findProperties(String primitiveID) {
        return drawingPrimitives.getDrawing(primitiveID);
    }

    /**
     * Store lookup for a drawing type adjusted to a background colour, used by refreshSettings and
     * refreshColors.
     */
    private PropertyContainer findPropertiesWithColor(String primitiveID, Color color) {
        return drawingPrimitives.getDrawingForColor(primitiveID, color);
    }

    /**
     * Replaces the primitives with those under the instances node, then merges the children of the
     * default node into the per-type store by id. Nodes whose type the registry cannot create are
     * skipped, and errors in the defaults part are reported rather than thrown.
     */
    public void loadSettings(XmlNode node) {
        clearPrimitives();
        XmlNode instances = node.getChild("instances");
        if (instances != null) {
            java.util.Vector children = instances.getChildren();
            // A local vector that shadows the field; this.primitives is the pane's list. New
            // primitives are gathered here and added to the pane in one addAll.
            java.util.Vector primitives = new java.util.Vector();
            for (int i = 0; i < children.size(); i++) {
                XmlNode current = (XmlNode) children.elementAt(i);
                Optional retval = createFromXml(current);
                if (retval.isPresent()) {
                    primitives.add(retval.get());
                }
            }
            this.primitives.addAll(primitives);
        }
        try {
            XmlNode settings = node.getChild("default");
            if (settings != null) {
                java.util.Vector children = settings.getChildren();
                if (children == null) {
                    // A default node without a child list ends the load early.
                    return;
                }
                for (int i = 0; i < children.size(); i++) {
                    XmlNode current = (XmlNode) children.elementAt(i);
                    String primitiveID = current.getAttribute("id");

                    if (primitiveID != null) {
                        PropertyContainer props = findProperties(primitiveID);
                        if (props != null) {
                            // The stored container is updated from the node, then written back
                            // under the same id.
                            props.setPropertyKind(current);
                            storeProperties(primitiveID, props);
                        }
                    }
                }
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "load default settings");
        }
    }

    /**
     * Builds one primitive from its node, named by the id attribute or by getDefaultName, of the
     * type named by the type attribute. It also sets currentPrimitiveId to that name. An unknown
     * type gives an empty Optional, and the primitive is never added here.
     */
    Optional createFromXml(XmlNode current) {
        DrawingRegistry registry = DrawingRegistry.getInstance();
        String toolID = current.getAttribute("id");
        if (toolID == null) {
            toolID = getDefaultName();
        }
        AbstractPrimitive primitive = registry.createDrawing(toolID,
                current.getAttribute("type"), this);
        if (primitive == null) {
            return Optional.empty();
        } 
        currentPrimitiveId = primitive.getName();
        primitive.loadGeneralSettings(chartSettings);
        primitive.loadXml(current);
        return Optional.of(primitive);

    }

    /**
     * Copies the vector under its lock and builds the pair from the copy outside it, so building
     * does not hold the lock.
     */
    public NodePair buildPrimitivePair(String instrument) {
        Vector copy;
        synchronized (primitives) {
            copy = new Vector(primitives);
        }
        return PrimitivesHistory.buildResult(copy, instrument);
    }

    /**
     * Measures every primitive with the given Graphics and clears the pending-repaint flag.
     */
    private void updatePrimitiveBounds(Graphics g) {
        synchronized(primitives) {
            for(int i = 0; i < primitives.size(); i++) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                primitive.updateBounds(g);
            }
        }
        needsRepaint = false;
    }

    @Override
    public Component getComponent() {
        return component;
    }

    @Override
    public ChartCoordinates getCoordinates() {
        return coords;
    }

    /**
     * The primitive's properties become the stored default for its type, so the next new primitive
     * of that type starts with them; its bounds are invalidated and the component repainted.
     */
    @Override
    public void attach(AbstractPrimitive primitive) {
        DrawingRegistry registry = DrawingRegistry.getInstance();
        String primitiveID = registry.getDrawingName(primitive);
        if (primitiveID != null) {
            PropertyContainer props = primitive.getProperties();
            storeProperties(primitiveID, props);
        }
        primitive.invalidateBounds();
        component.repaint();
    }

    public void addModule(MessageSink module) {
        modules.add(module);
    }

    /**
     * Records a finished build as a remove/restore undo pair and calls
     * onPrimitiveBuildingCompleteWithGroup on each module. A name not in the vector does nothing,
     * so the primitive must already be added. The view parameter carries the pane key, not the
     * ChartView field.
     */
    private void completeBuilding(String view, String primitiveId, String drawingName) {

        try {            
            final AbstractPrimitive primitive = findPrimitive(primitiveId);
            if (primitive != null) {
                RemovePrimitiveUndo undoRemovePrimitive = new RemovePrimitiveUndo(model.getName(), view, primitive.getName());
                RestorePrimitiveUndo undoRestorePrimitive = new RestorePrimitiveUndo(model.getName(), view, drawingName, primitive);
                UndoManager.getInstance().addUndoable(undoRemovePrimitive, undoRestorePrimitive);
                for (int i = 0; i < modules.size(); i++) {
                    MessageSink module = (MessageSink) modules.get(i);
                    try {
                        module.onPrimitiveBuildingCompleteWithGroup(view, primitiveId, drawingName);
                    } 
                    catch(Exception e) {
                        ErrorReporter.report(e, getClass(), "Modules/Charts/DrawingPrimitives/CVSPrimitivesContainer - primitiveBuildingComplete");
                    }
                }
            }
        } catch(Throwable ex) {
            ErrorReporter.report(ex, getClass(), "Notify building completed");
        }
    }

    /**
     * Calls onGroupStarted on each module with the type name; failures are reported per module.
     */
    private void notifyBuildingStarted(String drawingName) {
        for (int i = 0; i < modules.size(); i++) {
            MessageSink module = (MessageSink) modules.get(i);
            try {
                module.onGroupStarted(drawingName);
            } catch(Exception e) {
                ErrorReporter.report(e, getClass(), "Modules/Charts/DrawingPrimitives/CVSPrimitivesContainer - primitiveBuildingStarted"+drawingName);
            }            
        }
    }

    /**
     * Calls onPrimitiveStarted on each module with the pane key and type name; failures are
     * reported per module.
     */
    private void notifyBuildingStopped(String key, String drawingName) {
        for (int i = 0; i < modules.size(); i++) {
            MessageSink module = (MessageSink) modules.get(i);
            try {
                module.onPrimitiveStarted(key, drawingName);
            } 
            catch(Exception e) {
                 ErrorReporter.report(e, getClass(), "Modules/Charts/DrawingPrimitives/CVSPrimitivesContainer - primitiveBuildingStoped"+drawingName);
            }
        }
    }

    /**
     * Recomputes the stored properties of each type already in the store against the current
     * background colour. Unlike refreshColors, existing primitives are left untouched.
     */
    public synchronized void refreshSettings() {
        if(isReleased2()) {
            return;
        }
        Color background = chartSettings.getAppearance().getColor("Background");
        ObjectListView storeView = drawingPrimitives.getSettingsStore();
        for (int i = 0; i < storeView.size(); i++) {
            String primitiveID = (String) storeView.get(i);
            if (primitiveID == null) {
                continue;
            }
            PropertyContainer properties = findPropertiesWithColor(primitiveID, background);
            if (properties == null) {
                continue;
            }
            storeProperties(primitiveID, properties);
        }
    }

    /**
     * Refreshes the store for every type the registry knows, then hands each existing primitive
     * the stored properties of its type.
     */
    public void refreshColors() {
        Color background = chartSettings.getAppearance().getColor("Background");
        DrawingRegistry registry = DrawingRegistry.getInstance();
        Enumeration keys = registry.getNames();
        while (keys.hasMoreElements()) {

            String primitiveID = (String) keys.nextElement();
            PropertyContainer properties = findPropertiesWithColor(primitiveID, background);
            if (properties == null) {
                continue;
            }
            storeProperties(primitiveID, properties);
        }

        synchronized (primitives) {
            for (int i = 0; i < primitives.size(); i++) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                String primitiveID = registry.getDrawingName(primitive);
                PropertyContainer properties = findProperties(primitiveID);
                primitive.setProperties(properties);
            }
        }
    }

    /**
     * Pushes the given settings to the dragger and to every existing primitive; the chartSettings
     * field is left as it is.
     */
    public void applyChartSettings(ChartSettings2 chartSettings) {
        if(draggingEnabled) {
            dragger.setConfig(chartSettings);
        }        
        synchronized (primitives) {
            for(AbstractPrimitive primitive: (Vector<AbstractPrimitive>) this.primitives) {
                primitive.loadGeneralSettings(chartSettings);
            }
        }
    }

    /**
     * Does nothing after release, when model is null. Otherwise it stores the outgoing chart's
     * primitives, switches the chart and, from the second call on, restores the new chart's
     * primitives.
     */
    public void setChart(AbstractChart chart) {
        if (model == null) {
            return;
        }
        String name = this.model.getName();
        // Stores and clears the outgoing chart's primitives; skipped when there was no chart.
        saveToHistory(name, this.chart);
        this.chart = chart;
        // The offset follows the new chart before the history restore, which reads offset state.
        this.offset.setChart(this.chart);
        // the first chart has nothing stored in the history yet
        if (chartLoaded) {
            restoreFromHistory(name);
        } else {
            chartLoaded = true;
        }
	    if(this.draggingEnabled) {
    	    this.dragger.setDataModel(this.chart);
	    }
    }

    /**
     * Looks up the stored pair by chart name and the symbol's formatted name. The first node
     * restores the offset and the primitives; the second adds the set for this chart's instrument.
     */
    private void restoreFromHistory(String name) {
        if (chart == null) {
            return;
        }
        String id = chart.getSymbolInfo().getFormattedName(false, 0, false);
        Optional optional = PrimitivesHistory.getInstance().loadPrimitives(name, id);
        if(optional.isPresent()) {
            NodePair childs = (NodePair) optional.get();
            XmlNode resume = childs.getFirst();
            this.offset.loadFromXML(resume);
            // When the offset is not reassigning, loadSettings replaces the vector with the first
            // node's primitives. Otherwise references are reassigned and no primitives are loaded
            // from that node.
            if (offset.isReassigning() == false) {
                if (resume != null) {
                    this.loadSettings(resume);
                }
            } else {
                this.offset.reassignReferences();
            }
            // Primitives from the matching set of the second node are appended after those.
            setAllResolutionsPrimitives(childs.getSecond());
        }
    }

    /**
     * Writes the offset state into each node that exists, saves the pair under the name and the
     * chart's symbol info, then clears the pane. Nothing happens when either argument is null.
     */
    private void saveToHistory(String name, AbstractChart chart) {
        if (name != null && chart != null) {
            NodePair pair = buildPrimitivePair(getChartInstrument());
            XmlNode primitiveControlledNode = pair.getFirst();
            XmlNode primitiveTriggeredNode = pair.getSecond();
            if (primitiveControlledNode != null) {
                this.offset.saveToXML(primitiveControlledNode);
            }
            if (primitiveTriggeredNode != null) {
                this.offset.saveToXML(primitiveTriggeredNode);
            }
            PrimitivesHistory.getInstance().savePrimitives(name, chart.getSymbolInfo(), primitiveControlledNode, primitiveTriggeredNode);
            clearPrimitives();
        }
    }

    /**
     * Each child of all is a set tagged with an ID attribute. The first set whose resolved ID
     * equals the chart's resolved instrument is loaded and appended, and later sets are ignored.
     * Errors are reported, not thrown.
     */
    public void setAllResolutionsPrimitives(XmlNode all) {
        if(all == null || chart == null) {
            return;
        }
        java.util.Vector primitiveFermentSetsByResolution = all.getChildren();
        if(primitiveFermentSetsByResolution == null || primitiveFermentSetsByResolution.isEmpty()) {
            return;
        }
        try {
            String insr = getInstrumentFor(chart);
            if(insr == null) {
                return;
            }
            Iterator iterator = primitiveFermentSetsByResolution.iterator();
            while(iterator.hasNext()) {
                XmlNode primSet = (XmlNode) iterator.next();
                String id = primSet.getAttribute("ID");
                // Both sides are resolved the same way before comparing; an unknown ID becomes
                // null and never matches.
                id = resolveInstrument(id);

                if(id != null && id.equals(insr)) {
                    Vector childs = primSet.getChildren();
                    childs.forEach(node ->  {
                        Optional optional = createFromXml((XmlNode) node);
                        if(optional.isPresent()) {
                            primitives.add(optional.get());
                        }
                    });
                    break;
                }
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSPrimitivesContainer - setAllResolutionsPrimitives() - "+all);
        }
    }

    /**
     * Reapplies the current range to the coordinates and asks for bounds to be recomputed on the
     * next paint.
     */
    @Override
    public void refresh() {
        this.setRange(rangeSelector);
        requestRepaint();
    }

    /**
     * Reports whether dragging is enabled for this pane.
     */
    @Override
    public boolean isEditing() {
        return draggingEnabled;
    }

    /**
     * Hands the point to the dragger to start a move.
     */
    @Override
    public void addHandledPoint(HandledPoint handler) {
        dragger.beginMove(handler);
    }

    /**
     * Records a snap undo pair from two snapshots taken now, then starts a resize in the dragger.
     * A null handler does nothing, and a handler without a parent primitive skips the undo pair.
     */
    @Override
    public void removeHandledPoint(HandledPoint handler) {
        if(handler != null) {
            AbstractPrimitive primitive = handler.getParentPoint();
            if(primitive != null) {
                 SnapPrimitiveUndo undoSnapAfter = new SnapPrimitiveUndo(model.getName(), primitive.getName(), key, 
                                                        snapshotPoints(primitive), handler.getIdStr(), true);
                 SnapPrimitiveUndo undoSnapBefore = new SnapPrimitiveUndo(model.getName(), primitive.getName(), key, 
                                                        snapshotPoints(primitive), handler.getIdStr(), false);

                 UndoManager.getInstance().addUndoable(undoSnapAfter, undoSnapBefore);
            }
            dragger.beginResize(handler);
        }
    }

    /**
     * Moves each PointerTool2 to x within the given value range; nothing happens while
     * showPriceTooltip is false.
     */
    void moveInteractive(int x, double minValue, double maxValue) {
        if(showPriceTooltip == false) {
            return;
        }
        synchronized (primitives) {
            for(AbstractPrimitive primitive: (Vector<AbstractPrimitive>) primitives) {
                if(primitive instanceof PointerTool2) {
                    ((PointerTool2) primitive).moveTo(x, minValue, maxValue);
                }
            }
        }
    }

    /**
     * Clears the hover state of every PointerTool2.
     */
    void resetHover() {
        synchronized (primitives) {
            for(AbstractPrimitive primitive: (Vector<AbstractPrimitive>) primitives) {
                if(primitive instanceof PointerTool2) {
                    ((PointerTool2) primitive).resetHover();
                }
            }
        }
    }

    /**
     * Renders each PointerTool2 with tooltip settings taken from a clone of the chart settings,
     * with the decimal flag set from PriceConverter. Unlike moveInteractive, it runs even while
     * showPriceTooltip is false.
     */
    final void renderInteractive() {
        synchronized (this.primitives) {
            for(AbstractPrimitive primitive: (Vector<AbstractPrimitive>) primitives) {
                if(primitive instanceof PointerTool2) {
                    boolean dp = PriceConverter.isDecimal();
                    TooltipSettings settings = ((ChartSettings2) this.chartSettings.clone()).getTooltipSettings();
                    settings.getSettings().getProperty("useDecimalsForPriceRepresentation").setValue(dp);
                    ((PointerTool2) primitive).render(settings, charMapper);
                }
            }
        }
    }
    /**
     * Refreshes the layout of each PointerTool2 while showPriceTooltip is on.
     */
    final void refreshLayouts() {
        if(showPriceTooltip == false) {
            return;
        }
        synchronized (this.primitives) {
            for(AbstractPrimitive primitive: (Vector<AbstractPrimitive>) primitives) {
                if(primitive instanceof PointerTool2) {
                    ((PointerTool2) primitive).refreshLayout();
                }
            }
        }
    }

    private void setInteractiveSelected(boolean select) {
        synchronized (primitives) {
            for(AbstractPrimitive primitive: (Vector<AbstractPrimitive>) primitives) {
                if(primitive instanceof PointerTool2) {
                    ((PointerTool2) primitive).setSelected(select);
                }
            }
        }
    }

    /**
     * Unlike selectPrimitive, other primitives keep their modes; getActivePrimitive then returns
     * the lowest-index one in mode 1. An index outside the vector makes Vector.get throw.
     */
    public void setPrimitiveMode(int index, boolean selected) {
        AbstractPrimitive primitive = (AbstractPrimitive) primitives.get(index);
        if (selected) {
            primitive.setMode((byte) 1);
        }
        else {
            primitive.setMode((byte) 0);
        }
        getComponent().repaint();
    }

    /**
     * Position of the selected primitive in paint order, or -1 when none is selected.
     */
    public int getActiveIndex() {
        AbstractPrimitive primitive = getActivePrimitive();
        if(primitive != null) {
            return primitives.indexOf(primitive);
        }
        return -1;
    }

    /**
     * Each item gets a localized label, an icon, the plain font and the shared action listener.
     */
    private JPopupMenu createPopupMenu() {
        JPopupMenu menu = new JPopupMenu();
        eraseItem = new JMenuItem(Messages.getMessage("Charts", "erase"), IconLoader.getIcon("Erase"));
        eraseItem.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
        eraseItem.addActionListener(actionHandler);
        menu.add(eraseItem);

        eraseAllItem = new JMenuItem(Messages.getMessage("Charts", "erase_all"), IconLoader.getIcon("Erase All"));
        eraseAllItem.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
        eraseAllItem.addActionListener(actionHandler);
        menu.add(eraseAllItem);

        preferencesItem = new JMenuItem(Messages.getMessage("MenuItems", "id_preferrences"), IconLoader.getIcon("Preferences"));
        preferencesItem.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
        preferencesItem.addActionListener(actionHandler);
        menu.add(preferencesItem);

        editItem = new JMenuItem(Messages.getMessage("Properties", "Edit"), IconLoader.getIcon("Drawing Pen Free Style Small"));
        editItem.setFont(FontFactory.getFont(FontStyle.STYLE_PLAIN));
        editItem.addActionListener(actionHandler);
        menu.add(editItem);

        return menu;
    }

    /**
     * Detaches the listener from each item and removes it, then drops the menu; the next click
     * that needs one builds it again.
     */
    private void disposePopupMenu() {
        if(popupMenu == null) {
            return;
        }
        if(eraseItem != null) {
            eraseItem.removeActionListener(actionHandler);
            popupMenu.remove(eraseItem);
            eraseItem = null;
        }
        if(eraseAllItem != null) {
            eraseAllItem.removeActionListener(actionHandler);
            popupMenu.remove(eraseAllItem);
            eraseAllItem = null;
        }
        if(preferencesItem != null) {
            preferencesItem.removeActionListener(actionHandler);
            popupMenu.remove(preferencesItem);
            preferencesItem = null;
        }
        if(editItem != null) {
            editItem.removeActionListener(actionHandler);
            popupMenu.remove(editItem);
            editItem = null;
        }
        popupMenu = null;        
    }
    /**
     * Drops an unfinished build at the end of the vector, then puts the named primitive in mode 1
     * and every other one in mode 0. A name that matches nothing, null included, leaves all
     * primitives deselected.
     */
    public void selectPrimitive(String primitiveID) {
        if (primitives.size() > 0) {
            AbstractPrimitive primitive = (AbstractPrimitive) primitives.lastElement();
            if (primitive.getMode() == 2) {
                primitives.removeElement(primitive);
            }
        }
        synchronized (primitives) {
            for (AbstractPrimitive primitive : (Vector<AbstractPrimitive>) this.primitives) {
                if (primitive.getName().equals(primitiveID)) {
                    primitive.setMode((byte) 1);
                }
                else {
                    primitive.setMode((byte) 0);
                }
            }
        }
    }

    public void openPrimitiveEditor(String primitiveID) {
        AbstractPrimitive primitive = findPrimitive(primitiveID);
        if (primitive != null) {
            primitive.openEditor();
        }
    }

    /**
     * Switches between following the pointer and resetting hover on mouse moves.
     */
    public void setAutoRefresh(boolean flag) {
        this.autoRefresh = flag;
    }

    public void setResultListener(ResultListener listener) {
        resultListener = listener;
    }
    /**
     * Turns result 1 into true and any other value into false before passing it to the listener
     * with this pane's key.
     */
    @Override
    public void report(byte result, String primitiveId) {
        boolean retval;
        if(result == 1) {
            retval = true;
        } else {
            retval = false;
        }
        if (resultListener != null) {
            resultListener.onResult(retval, primitiveId, key);
        }
    }

    /**
     * A primitive's mode change is reported as a result: mode 1 (selected) counts as success.
     */
    @Override
    public void modeChanged(byte mode, String name) {
        report(mode, name);
    }
    /**
     * Tries *0*, *1*, and so on, returning the first that no primitive uses as a name. E.g. with
     * primitives *0* and *2* the result is *1*; on an empty pane it is *0*.
     */
    public String getDefaultName() {
        int test = 0;
        String test_ = null;
        while(true) {
            test_ = new String("*"+String.valueOf(test++)+"*");
            if(containsId(test_) == false) {
                return test_;
            }
        }
    }

    private boolean containsId(String id) {
        for(AbstractPrimitive primitive: (Vector<AbstractPrimitive>)primitives) {
            if(primitive.getName().equals(id)) {
                return true;
            }            
        }
        return false;
    }

    /**
     * Callback for a primitive whose build ended; outside drawing mode nothing happens. A PenTool
     * with an invalid canvas is removed and the modules hear a stop, while drawing mode stays on.
     * Otherwise, once no primitive remains in mode 2, the build is completed and drawing mode
     * ends.
     */
    @Override
    public void addPrimitive(AbstractPrimitive added) {
        if (drawingName != null) {
            //check given primitive for invalid canvas
            if ((added instanceof PenTool) && ((PenTool) added).isCanvasInvalid()) {
                primitives.remove(added);
                notifyBuildingStopped(key, drawingName);
                return;
            }
            AbstractPrimitive position = getEditingPrimitive();
            if (position == null) {
                //finish editing and notify about success
                completeBuilding(key, currentPrimitiveId, drawingName);
                drawingName = null;
                currentPrimitiveId = null;
            }
        }
    }

    /**
     * Moves the selected primitive by one unit along x and repaints; returns false when nothing is
     * selected.
     */
    public boolean moveRight() {
        boolean retval = false;
        AbstractPrimitive primitive = getActivePrimitive();
        if(primitive != null) {
            primitive.moveBy(1, 0);
            component.repaint();
            retval = true;
        }
        return retval;
    }

    /**
     * Same as moveRight in the opposite direction; moveDown and moveUp do the same along y.
     */
    public boolean moveLeft() {
        boolean retval = false;
        AbstractPrimitive primitive = getActivePrimitive();
        if(primitive != null) {
            primitive.moveBy(-1, 0);
            component.repaint();
            retval = true;
        }
        return retval;
    }

    public boolean moveDown() {
        boolean retval = false;
        AbstractPrimitive primitive = getActivePrimitive();
        if(primitive != null) {
            primitive.moveBy(0, 1);
            component.repaint();
            retval = true;
        }
        return retval;
    }

    public boolean moveUp() {
        boolean retval = false;
        AbstractPrimitive primitive = getActivePrimitive();
        if(primitive != null) {
            primitive.moveBy(0, -1);
            component.repaint();
            retval = true;
        }
        return retval;
    }

    /**
     * Only sets the flag; the bounds are recomputed at the start of the next paint.
     */
    public void requestRepaint() {
        this.needsRepaint = true;
    }

    /**
     * Finds the contract for the chart's descriptor name and returns its name; a null chart gives
     * null. On any error the error is reported and the descriptor name, if it was already
     * computed, is returned.
     */
    public String getChartInstrument() {
        String key = null;
        try {
            if (chart != null) {
                key = SeriesDescriptor.getDescriptorName(chart.getSymbolInfo());
                ContractFactory factory = ContractFactory.getInstance();
                Contract contract = factory.findContract(key);
                // The contract goes through resolve only when it exists, is not stale and
                // canResolve reports false.
                if (contract != null && !this.isInstrumentStale(contract) && !factory.canResolve(contract)) {
                    contract = factory.resolve(contract);
                }
                key = contract.getName();
            }
        } catch(Throwable e) {
            ErrorReporter.report(e, getClass(), "CVSPrimitiveContainer - getChartInstrument() for instrument: "+key);
        }
        return key;
    }
    /**
     * Tests if an instrument is stale
     * @param contract
     * @return true if stale
     */
    private boolean isInstrumentStale(Contract contract) {
        boolean stale = false;
        QuotesApi quotesApi = ServerAPI.getInstance().getQuoteHandler();
        if(contract != null) {
            DateTime expiry = contract.getTickTable();
            if(expiry != null) {
                // A contract dated before its expiry is never stale. Otherwise it is stale when
                // the quotes API gives no quote for it.
                if(contract.getElapsed() < expiry.getValue()) {
                    return false;
                }
            }
            stale = quotesApi.findQuote(contract, BidAskMode.NO_BID_ASK) == null;
        }
        return stale;
    }
    /**
     * The chart's descriptor name passed through resolveInstrument.
     */
    public String getInstrumentFor(AbstractChart chart) {
        return resolveInstrument(SeriesDescriptor.getDescriptorName(chart.getSymbolInfo()));
    }
    /**
     * Null for a null key or an unknown contract; otherwise the contract's name, normalized first
     * when canResolve allows it.
     */
    public String resolveInstrument(String key) {
        if(key == null) {
            return null;
        }
        ContractFactory factory = ContractFactory.getInstance();
        Contract contract = factory.findContract(key);
        if(contract == null) {
            return null;
        }
        contract = factory.canResolve(contract) ? factory.normalize(contract) : contract;
        return contract.getName();
    }
    /**
     * Calls finishEdit on each primitive that reports a pending edit.
     */
    public void finishAllPrimitives() {
        synchronized(this.primitives) {
            this.primitives.forEach((Consumer<AbstractPrimitive>) primitive -> {
                if(primitive.hasPendingEdit()) {
                    primitive.finishEdit();
                }
            });
        }
    }

    /**
     * Builds the converter for the current chart field, so it reflects whichever chart setChart
     * last set.
     */
    public void setTimeZone(ZoneProvider provider) {
        ZoneConverter converter = provider.createDisplay(this.chart);
        this.coords.setTransformer(converter);
    }

    /**
     * Builds the value formatter for the current chart field and gives it to the coordinates as
     * their label provider.
     */
    public void setCurrencyProvider(CurrencyProvider provider) {
        ValueFormatter formatter = provider.formatterFor(this.chart);
        this.coords.setLabelProvider(formatter);
    }

    /**
     * Locks the primitives: the mouse handlers ignore every event until unlock.
     */
    public void lock() {
        locked = true;
    }

    public void unlock() {
        locked = false;
    }

    /**
     * True when the point lies within the bounds of a visible primitive.
     */
    public boolean isOver(int x, int y) {
        synchronized (primitives) {
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                Rectangle area = primitive.getBounds();
                if (primitive.isVisible() && area != null && area.contains(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the point lies on a point handle of a visible primitive. Unlike the points' own
     * hitTest, this leaves their hover state alone.
     */
    public boolean isOverHandle(int x, int y) {
        synchronized (primitives) {
            for (int i = primitives.size() - 1; i >= 0; i--) {
                AbstractPrimitive primitive = (AbstractPrimitive) primitives.elementAt(i);
                if (!primitive.isVisible()) {
                    continue;
                }
                Iterator iterator = primitive.pointIterator();
                while (iterator.hasNext()) {
                    SensitivePoint point = (SensitivePoint) iterator.next();
                    if (point != null && point.getHitBounds() != null && point.getHitBounds().contains(x, y)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The drag, snap and select steps of the primitives are recorded in the UndoManager, so redo
     * and revert (undo) are available when it holds a step.
     */
    public boolean hasRedo() {
        return UndoManager.getInstance().canRedo();
    }

    public boolean hasRevert() {
        return UndoManager.getInstance().canUndo();
    }

    public boolean isModified() {
        return modified;
    }

    /**
     * Returns to the idle state: drawing mode ends, an unfinished build is closed and nothing
     * stays selected.
     */
    public void resetState() {
        stopDrawing();
        finishPendingEdits();
        requestRepaint();
    }

    /**
     * Shows or hides every primitive of the pane.
     */
    public void setVisible(boolean visible) {
        synchronized (primitives) {
            for (AbstractPrimitive primitive : (Vector<AbstractPrimitive>) primitives) {
                primitive.setVisible(visible);
            }
        }
        requestRepaint();
        if (component != null) {
            component.repaint();
        }
    }

    /**
     * Creates, without adding it, a primitive of the current drawing type under the given id.
     * Outside drawing mode there is no type, and the result is null.
     */
    public AbstractPrimitive createPrimitive(String id) {
        AbstractPrimitive primitive = DrawingRegistry.getInstance().createDrawing(id, drawingName, this);
        if (primitive != null) {
            primitive.loadGeneralSettings(chartSettings);
            primitive.setProperties(findProperties(drawingName));
        }
        return primitive;
    }

    /**
     * Renames the selected primitive. The name is the primitive's id, fixed at creation, so a copy
     * is built under the new id from the primitive's XML and takes its place. Returns false when
     * nothing is selected or the name is taken.
     */
    public boolean rename(String newName) {
        AbstractPrimitive primitive = getActivePrimitive();
        if (primitive == null || newName == null || containsId(newName)) {
            return false;
        }
        DrawingRegistry registry = DrawingRegistry.getInstance();
        AbstractPrimitive renamed = registry.createDrawing(newName, registry.getDrawingName(primitive), this);
        if (renamed == null) {
            return false;
        }
        renamed.loadGeneralSettings(chartSettings);
        // The copy takes the original's state through the original's XML.
        renamed.loadXml(primitive.toXml());
        synchronized (primitives) {
            // Put at the original's index, so the copy keeps its place in paint order.
            primitives.setElementAt(renamed, primitives.indexOf(primitive));
        }
        // The original is released only after it is out of the vector.
        primitive.release();
        renamed.setMode((byte) 1);
        relayout(renamed);
        return true;
    }

    /**
     * Sets the attribute on the node and loads the node into the selected primitive.
     */
    public void setAttribute(String attributeName, String attributeValue, XmlNode node) {
        AbstractPrimitive primitive = getActivePrimitive();
        if (primitive == null || node == null) {
            return;
        }
        node.setAttribute(attributeName, attributeValue);
        primitive.loadXml(node);
        relayout(primitive);
    }

    /**
     * Layout and invalidation always run; measuring and repainting need the component and are
     * skipped once release has cleared it.
     */
    private void relayout(AbstractPrimitive primitive) {
        primitive.updatePointLayout();
        primitive.updatePrimitiveLayout();
        primitive.invalidateBounds();
        if (component != null) {
            primitive.updateBounds(component.getGraphics());
            primitive.repaint();
            updatePrimitiveBounds(component.getGraphics());
        }
    }
}
