/*
 * Draws a volatility skew chart with four curves (implied and defined, for calls and puts) over
 * one shared ChartScale, a values axis on the right and a strike axis along the bottom. The
 * constructor hands the four VolSeries to a VolSkewController, registers listeners on the charts,
 * axes and crosshair handle, and ends with refresh. refresh reads the controller's series back in
 * the same order, slices the strike surface into the shared scale, computes the Y range from the
 * settings, and pushes that scale to every chart and axis. The mouse methods route events to the
 * axes first, then to the crosshair handle or the two defined curves, and each returns whether a
 * repaint is needed. The printing methods render paintBack into an offscreen image, and release
 * tears everything down in the reverse order of wiring.
 */
package CVS.volskew;

import CVS.LifecycleObject;
import CVS.cache.ContractCode;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.print.PageRenderer;
import CVS.print.Printer;
import CVS.util.ErrorReporter;
import CVS.util.MathUtil;
import CVS.util.SwingUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

public class VolComponent extends LifecycleObject implements PageRenderer {
    /**
     * Settings object kept for the component's lifetime; setModel copies into it instead of
     * replacing it, and release sets it to null.
     */
    VolSkewSettings model;

    Component component;
    
    /**
     * The two implied charts use LinePainter; the two defined charts use HighlightPainter and are
     * the only ones that take mouse input.
     */
    private VolChart impliedCall;
    private VolChart definedCall;
    private VolChart impliedPut;
    private VolChart definedPut;

    VolSkewController chartModel;

    private DragHandle dragHandle;

    private InfoLabel tooltip;

    /**
     * Overwritten from font metrics by both paint methods, but layoutChildren resets it to 15
     * before placing the tooltip.
     */
    private int ascent;

    private Rectangle bounds;

    VolValuesScale volAxis;

    VolStrikesScale strikeAxis;

    /**
     * Single ChartScale passed to all four charts and both axes; refresh fills its strike points
     * and sets its X and Y ranges.
     */
    private ChartScale pointBuffer;

    private boolean smoothed;

    private ObjectList dataListeners;

    /**
     * False until the first refresh that finds a non-empty surface; until then that refresh loads
     * the axis limits from the settings.
     */
    private boolean limitsApplied = false;

    /**
     * Set while a defined curve is being dragged; refresh returns at once while it is true, so the
     * dragged curve is not overwritten.
     */
    private boolean dragging = false;

    private PlaybackListener2 mouseTracker;

    private ControlListener modelListener;

    private SkewModelRefresher chartListener;

    private AxisChangeListener axisListener;

    private OrderHelper putListener;

    private OrderHelper callListener;

    public VolComponent(Component component, SkewModel skewModel,
            VolSkewSettings settings, SkewCache cache) {
        this.component = component;

        this.dataListeners = new ObjectList();

        this.smoothed = false;

        this.model = settings;

        this.tooltip = new InfoLabel();

        this.pointBuffer = new ChartScale();

        // The fourth argument is false for the call charts and true for the put charts, matching
        // the boolean given to each HighlightPainter.
        this.impliedCall = new VolChart(component, new LinePainter(),
                this.pointBuffer, false, this.model);
        this.definedCall = new VolChart(component, new HighlightPainter(false),
                this.pointBuffer, false, this.model);

        this.impliedPut = new VolChart(component, new LinePainter(),
                this.pointBuffer, true, this.model);
        this.definedPut = new VolChart(component, new HighlightPainter(true),
                this.pointBuffer, true, this.model);
        // Listeners go only on the defined charts, so only curves that can be edited report to
        // this component.
        this.putListener = new OrderHelper(this);
        this.callListener = new OrderHelper(this);
        this.definedPut.addListener(this.putListener);
        this.definedCall.addListener(this.callListener);

        // Series order here is implied call, defined call, implied put, defined put; refresh reads
        // them back as getSkewSeries1 to 4 in the same order.
        this.chartModel = new VolSkewController(skewModel, this.impliedCall
                .getVolSeries(), this.definedCall.getVolSeries(),
                this.impliedPut.getVolSeries(), this.definedPut.getVolSeries(),
                cache);

        // Loads the source data before any listener is registered on the controller; the refresh
        // at the end of the constructor then builds the chart from it.
        this.chartModel.getSource().refresh();

        this.chartListener = new SkewModelRefresher(this);
        this.axisListener = new AxisChangeListener(this);

        // Both axes must exist before refresh runs, because refresh reads and configures them.
        this.strikeAxis = new VolStrikesScale(component, settings);
        this.strikeAxis.addListener(this.axisListener);

        this.volAxis = new VolValuesScale(component, settings);
        this.volAxis.addListener(this.axisListener);

        this.dragHandle = new DragHandle();
        this.bounds = new Rectangle();

        this.chartModel.addListener(this.chartListener);

        this.modelListener = new ControlListener(this);
        this.dragHandle.addListener(this.modelListener);

        this.mouseTracker = new PlaybackListener2(this);
        this.chartModel.addActionListener(this.mouseTracker);

        // Runs last, since it needs every field set above.
        refresh();
    }

    @Override
    public void release() {
        // A second call does nothing once the object has been released.
        if (isReleased2())
            return;
        dataListeners.release();

        pointBuffer.clearPoints();


        // Each listener is removed before the object it listens to is released.
        dragHandle.removeListener(modelListener);
        dragHandle.release();
        this.chartModel.removeListener(this.chartListener);
        this.chartModel.removeActionListener(this.mouseTracker);
        this.chartModel.release();

        definedPut.removeListener(this.putListener);
        definedCall.removeListener(this.callListener);
        impliedCall.release();
        definedCall.release();
        impliedPut.release();
        definedPut.release();

        strikeAxis.removeListener(this.axisListener);
        volAxis.removeListener(this.axisListener);
        axisListener = null;
        strikeAxis.dispose();
        volAxis.dispose();
        tooltip.clearBounds();

        // After these nulls, refresh, setModel and the paint methods can no longer be called on
        // this instance.
        model = null;
        component = null;

        super.release();
    }

    /**
     * Number of decimals of the volatilities shown and stepped by the mouse wheel.
     */
    public void setPrecision(int value) {

        // Only the defined curves take the value, because only they respond to the mouse wheel.
        definedPut.setWheelIncrement(value);
        definedCall.setWheelIncrement(value);
    }

    public VolSkewSettings getModel() {
        return model;
    }

    public void setModel(VolSkewSettings model) {
        // The existing model object keeps its identity and receives the new values, while the
        // controller and both axes get the passed object itself.
        this.model.copyFrom(model);
        this.chartModel.setSettings(model);
        this.volAxis.setModel(model);
        this.strikeAxis.setModel(model);
        this.volAxis.setColor(model.getColor("Background"));
        this.volAxis.setLabelColor(model.getColor("Foreground"));
        // The strike axis line color doubles as the chart background that getBackgroundColor
        // returns.
        this.strikeAxis.setLineColor(model.getColor("Background"));
        this.strikeAxis.setLabelColor(model.getColor("Foreground"));

        impliedCall.getDataset().setColor(
                model.getColor("Call Implied Chart Color"));
        definedCall.getDataset().setColor(
                model.getColor("Call Defined Chart Color"));
        impliedPut.getDataset().setColor(
                model.getColor("Put Implied Chart Color"));
        definedPut.getDataset().setColor(
                model.getColor("Put Defined Chart Color"));

        // Only the defined charts need the settings, because they handle editing.
        this.definedCall.setSettingsModel(model);
        this.definedPut.setSettingsModel(model);

    }

    public void setBounds(int x, int y, int width, int height) {
        this.bounds.setBounds(x, y, width, height);

        layoutChildren();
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

    /**
     * Sizes are fixed: a 75 px wide values axis on the right and a 25 px tall strike axis at the
     * bottom. For bounds (0,0,400,300), volAxis gets (325,0,75,275), the plot area (0,0,325,275)
     * and the strike axis (0,275,325,25).
     */
    private void layoutChildren() {
        int volAxisWidth = 75;
        int strikesHeight = 25;
        int top = bounds.y;

        dragHandle.setLocation(bounds.x, top + 3);
        int volAxisHeight = bounds.height - strikesHeight;
        volAxis.setBounds(bounds.x + bounds.width - volAxisWidth, top,
                volAxisWidth, volAxisHeight);
        ascent = 15;
        tooltip.setLocation(bounds.x + 3 * dragHandle.getWidth() - 25, top
                + ascent);

        pointBuffer.setBounds(bounds.x, top, bounds.width - volAxisWidth,
                volAxisHeight);
        strikeAxis.setBounds(bounds.x, top + volAxisHeight, bounds.width
                - volAxisWidth, strikesHeight);

    }
    
    /**
     * Axes are drawn first, so the curves, then the crosshair handle and the tooltip, appear on
     * top of them.
     */
    public void paintFront(Graphics g) {
        ascent = g.getFontMetrics().getAscent();
        volAxis.paint(g);
        strikeAxis.paint(g);

        if (this.model.getBoolean("Show Implied Call Volatility"))
            impliedCall.getDataset().paint(g);
        if (this.model.getBoolean("Show Implied Put Volatility"))
            impliedPut.getDataset().paint(g);
        if (this.model.getBoolean("Show Defined Call Volatility"))
            definedCall.getDataset().paint(g);
        if (this.model.getBoolean("Show Defined Put Volatility"))
            definedPut.getDataset().paint(g);

        dragHandle.paint(g);
        tooltip.paint(g);
    }

    /**
     * Draws the curves first and the axes over them, and leaves out the crosshair handle;
     * paintScaled uses this for printed and image output.
     */
    public void paintBack(Graphics g) {
        ascent = g.getFontMetrics().getAscent();

        if (this.model.getBoolean("Show Implied Call Volatility")) {
            impliedCall.getDataset().paint(g);
        }

        if (this.model.getBoolean("Show Implied Put Volatility")) {
            impliedPut.getDataset().paint(g);
        }

        if (this.model.getBoolean("Show Defined Call Volatility")) {
            definedCall.getDataset().paint(g);
        }

        if (this.model.getBoolean("Show Defined Put Volatility")) {
            definedPut.getDataset().paint(g);
        }

        volAxis.paint(g);
        strikeAxis.paint(g);
        tooltip.paint(g);
    }

    public void addDataListener(SkewModelObserver l) {
        this.dataListeners.add(l);
    }
    
    public void removeDataListener(SkewModelObserver l) {
        this.dataListeners.removeIdentity(l);
    }
    
    void dataSourceUpdated(SkewModel model) {
        
        // Each listener is called inside its own try/catch, so one that throws is reported and the
        // rest are still notified.
        for (int i = 0; i < this.dataListeners.size(); i++) {
            
            final SkewModelObserver l = (SkewModelObserver) this.dataListeners
                    .get(i);
            
            try {
                
                l.modelChanged(model);
                
            } catch (Exception ex) {
                
                ErrorReporter
                        .report(
                                ex,
                                getClass(),
                                "Modules/Options/VolSkew/CVSVolComponent - dataSourceUpdated: "
                                        + model);
            }
        }
    }
    

    public void refresh()
    {
        // Skipped entirely while a curve is being dragged; endDrag clears the flag.
        if (this.dragging) return;

        // Theme and data are assigned from the same series index for each chart: 1 implied call, 2
        // defined call, 3 implied put, 4 defined put.
        definedCall.getDataset().setTheme(
                this.chartModel.getSkewSeries2());
        impliedCall.getDataset().setTheme(
                this.chartModel.getSkewSeries1());

        definedPut.getDataset().setTheme(
                this.chartModel.getSkewSeries4());
        impliedPut.getDataset().setTheme(
                this.chartModel.getSkewSeries3());

        impliedCall.setVolSeries(this.chartModel.getSkewSeries1());
        definedCall.setVolSeries(this.chartModel.getSkewSeries2());
        impliedPut.setVolSeries(this.chartModel.getSkewSeries3());
        definedPut.setVolSeries(this.chartModel.getSkewSeries4());

        // With a null or empty surface, only the layout below runs, and limitsApplied stays false.
        if (this.chartModel.getSource().getSurface() != null
                && this.chartModel.getSource().getSurface().size() != 0) {

            int minIndex;
            int maxIndex;
            // Until the strike panel exists, the settings give how many strikes to trim from each
            // end; after that the panel's current indices are used. Both settings values must be
            // Integer, or the casts throw.
            if (this.strikeAxis.getPanel() == null) {
                minIndex = ((Integer)this.model.getSettings().getProperty(
                        "Min strike delta units").getValue()).intValue();
                maxIndex = ((Integer)this.model.getSettings().getProperty(
                        "Max strike delta units").getValue()).intValue();
                this.strikeAxis.setStrikeCount(this.chartModel.getSource().getSurface().size());
            } else {
                minIndex = this.strikeAxis.getPanel().getMinStrikeIndex();
                maxIndex = this.strikeAxis.getPanel().getMaxStrikeIndex();
            }

            ObjectListView surface =this.chartModel.getSource().getSurface();
            ObjectList points = new ObjectList();
            // minIndex is counted from the start and maxIndex from the end. For 20 strikes with
            // min 2 and max 3, indices 2 to 16 are kept, giving 15 points; if min plus max is 20
            // or more, none are kept.
            for (int i = minIndex; i < surface.size() - maxIndex; i++) {
                points.add((ContractCode)surface.get(i));
            }

            this.pointBuffer.getPoints().clear();
            this.pointBuffer.addPoints(points.getView());

            // The first refresh with data creates the panel later on the event queue, so later
            // refreshes take the other branch and update its strikes directly.
            if (this.strikeAxis.getPanel() == null) {
                SwingUtils.invokeLater(new SkewRefreshTask(this, surface));
            } else {
                this.strikeAxis.getPanel().setStrikes(surface);
            }

            // The X range always comes from the defined call series, whichever curves are shown.
            pointBuffer.setXRange(definedCall.getVolSeries().getMinPointValue(),
                    definedCall.getVolSeries().getMaxPointValue());

            // The infinities act as neutral starting values, so a disabled curve adds nothing to
            // the combined range.
            double minCallImplied = Double.POSITIVE_INFINITY;
            double minCallDefined = Double.POSITIVE_INFINITY;
            double minPutImplied = Double.POSITIVE_INFINITY;
            double minPutDefined = Double.POSITIVE_INFINITY;

            double maxCallImplied = Double.NEGATIVE_INFINITY;
            double maxCallDefined = Double.NEGATIVE_INFINITY;
            double maxPutImplied = Double.NEGATIVE_INFINITY;
            double maxPutDefined = Double.NEGATIVE_INFINITY;

            // Sets the enabled flags from the show settings before they are read below.
            syncVisibility();

            if (impliedCall.isEnabled()) {
                minCallImplied = impliedCall.getVolSeries().getMinValue();
                maxCallImplied = impliedCall.getVolSeries().getMaxValue();
            }

            if (definedCall.isEnabled()) {
                minCallDefined = definedCall.getVolSeries().getMinValue();
                maxCallDefined = definedCall.getVolSeries().getMaxValue();
            }

            if (impliedPut.isEnabled()) {
                minPutImplied = impliedPut.getVolSeries().getMinValue();
                maxPutImplied = impliedPut.getVolSeries().getMaxValue();
            }

            if (definedPut.isEnabled()) {
                minPutDefined = definedPut.getVolSeries().getMinValue();
                maxPutDefined = definedPut.getVolSeries().getMaxValue();
            }

            double min, max;

            min = MathUtil.minIgnoringNaN(minCallImplied, minCallDefined,
                    minPutImplied, minPutDefined);
            max = MathUtil.maxIgnoringNaN(maxCallImplied, maxCallDefined,
                    maxPutImplied, maxPutDefined);

            
            final double yMin;
            final double yMax;
            
            // With autoresize the data range is padded by the relative limits (percent),
            // otherwise the absolute limits (percent) are used as they are.
            if (((Boolean)this.model.getSettings().getProperty(
            		"Autoresize").getValue()).booleanValue()) {
            	
                // Infinite bounds mean no curve was enabled, so a fixed band of minus 0.005 to
                // plus 0.005 is used. A flat curve is widened by 0.005 on each side, so an
                // all-0.25 curve becomes 0.245 to 0.255.
                if (Double.isInfinite(min) || Double.isInfinite(max)) {
                    min = -0.005;
                    max = 0.005;
                } else {
                    if (Double.compare(min, max) == 0) {
                        min -= 0.005;
                        max += 0.005;
                    }
                }

                // Settings limits are loaded into the axis scale only once; later refreshes keep
                // whatever the scale holds then.
                if (!this.limitsApplied) {
                    volAxis.getScale()
                            .setRelativeMin(
                            		((Double)this.model.getSettings().getProperty(
                            				"Relative Min Limit").getValue()).doubleValue());
                    volAxis.getScale()
                            .setRelativeMax(
                            		((Double)this.model.getSettings().getProperty(
                            				"Relative Max Limit").getValue()).doubleValue());
                }

                // Relative limits are percentages. A data range of 0.20 to 0.35 with relative min
                // 5 and max 10 gives a Y range of 0.15 to 0.45.
                yMin = min - volAxis.getScale().getRelativeMin() / 100;
                yMax = max + volAxis.getScale().getRelativeMax() / 100;

            } else {

                if (!this.limitsApplied) {

                    volAxis.getScale()
                            .setAbsoluteMin(
                            		((Double)this.model.getSettings().getProperty(
                            				"Absolute Min Limit").getValue()).doubleValue());
                    volAxis.getScale()
                            .setAbsoluteMax(
                            		((Double)this.model.getSettings().getProperty(
                            				"Absolute Max Limit").getValue()).doubleValue());
                }

                // The data range is ignored here. Absolute limits of 10 and 60 percent give a Y
                // range of 0.10 to 0.60.
                yMin = volAxis.getScale().getAbsoluteMin() / 100;
                yMax = volAxis.getScale().getAbsoluteMax() / 100;
            }

            pointBuffer.setYRange(yMin, yMax);

            definedCall.getDataset().setGrid(this.pointBuffer);
            // Only the defined charts receive the underlying skew data; the implied charts get
            // just the grid.
            definedCall.getDataset().setUnderlying(
                    this.chartModel.getSource().getSkewData());

            impliedCall.getDataset().setGrid(this.pointBuffer);

            definedPut.getDataset().setGrid(this.pointBuffer);
            definedPut.getDataset().setUnderlying(
                    this.chartModel.getSource().getSkewData());

            impliedPut.getDataset().setGrid(this.pointBuffer);

            definedCall.setScale(this.pointBuffer);
            impliedCall.setScale(this.pointBuffer);
            definedPut.setScale(this.pointBuffer);
            impliedPut.setScale(this.pointBuffer);

            this.strikeAxis.setMapping(this.pointBuffer);
            this.strikeAxis.setContract(this.chartModel.getSource().getSkewData());

            this.volAxis.setMapping(this.pointBuffer);

            tooltip.setTitle(this.chartModel.getSourceName());
            tooltip.setValue(this.chartModel.getDescription());
            tooltip.setSelectedIndex(this.chartModel.getSourceId());

            // Set only after a refresh that found data, so an empty surface keeps the
            // settings-limit loading pending.
            this.limitsApplied = true;
        }

        // Runs even with no data, so the children always match the current bounds.
        layoutChildren();

    }   

    public void syncVisibility() {

        // Uses the same settings keys as the paint methods, so a hidden curve is also left out of
        // the Y range.
        impliedCall.setEnabled((this.model
                .getBoolean("Show Implied Call Volatility")));

        definedCall.setEnabled((this.model
                .getBoolean("Show Defined Call Volatility")));
        impliedPut.setEnabled((this.model
                .getBoolean("Show Implied Put Volatility")));

        definedPut.setEnabled((this.model
                .getBoolean("Show Defined Put Volatility")));
    }
    
    public Color getBackgroundColor() {
        return strikeAxis.getLineColor();
    }
    
    public VolChart getDefinedCall() {
        return this.definedCall;
    }
    
    public VolChart getDefinedPut() {
        return this.definedPut;
    }
    
    public ChartScale getPointBuffer() {
        return this.pointBuffer;
    }
    
    
    public VolSkewController getChartModel() {
        return this.chartModel;
    }
    
    public DragHandle getCrosshair() {
        return this.dragHandle;
    }

    public boolean handleWheel(MouseWheelEvent e) {
        // The axes take priority; if either consumes the event, the curves never see it. The ||
        // also means the strike axis is skipped when the values axis handles it.
        if (this.volAxis.handleWheel(e)
                || this.strikeAxis.handleWheel(e))
            return true;
        boolean needsRepaint = false;
        // Both defined curves are offered the event without short-circuiting, and the result is
        // true if either wants a repaint.
        if (this.definedCall.onMouseWheel(e))
            needsRepaint = true;
        if (this.definedPut.onMouseWheel(e))
            needsRepaint = true;
        
        return needsRepaint;
    }
    
    public boolean hitTest(int x, int y) {
        if (this.dragHandle.containsPoint(x,y) || this.strikeAxis.isOverMarker(x,y))
            return true;
        return false;
    }
    
    public boolean clearHover(int x, int y)
    {
        // The call curve is tested first. When one curve is hit, the other curve's point value is
        // cleared with null and NaN, so only one curve shows a value.
        if (this.definedCall.onHitPoint(x,y))
        {
            this.definedPut.getDataset().setPointValue(null,Double.NaN);
            return true;
        }
        if (this.definedPut.onHitPoint(x,y))
        {
            this.definedCall.getDataset().setPointValue(null,Double.NaN);
            return true;
        }
        return false;
    }
    
    public boolean mousePressed(MouseEvent evt) {
        // Short-circuits in this order: crosshair handle, then a double click on the values axis,
        // then on the strike axis.
        return this.dragHandle.handleClick(evt.getX(),evt.getY()) || this.volAxis.handleDoubleClick(evt)
        || this.strikeAxis.handleDoubleClick(evt);
    }
    
    public boolean isHovering(int x, int y) {
        // Starting an axis drag takes priority; otherwise the press goes to both defined curves.
        if (this.volAxis.startDrag(x,y) || this.strikeAxis.startDrag(x,y))
            return true;
        boolean needsRepaint = false;
        if (this.definedCall.onMousePress(x,y))
            needsRepaint = true;
        if (this.definedPut.onMousePress(x,y))
            needsRepaint = true;
        
        return needsRepaint;
    }
    
    public boolean isOverAxis(int x, int y) {
        // Ending an axis drag takes priority; otherwise the release goes to both defined curves.
        if (this.volAxis.endDrag(x,y) || this.strikeAxis.endDrag(x,y))
            return true;
        boolean needsRepaint = false;
        if (this.definedCall.onMouseRelease(x,y))
            needsRepaint = true;
        if (this.definedPut.onMouseRelease(x,y))
            needsRepaint = true;
        
        return needsRepaint;
    }
    
    public boolean isOverHandle(int x, int y) {
        if (this.dragHandle.handleRelease(x,y) || this.strikeAxis.isOverMarkerArea(x,y))
            return true;
        // The call curve is tried first, and the method stops at the first that reports true.
        if (definedCall.clearHover(x,y)) return true;
        if (definedPut.clearHover(x,y)) return true;
        return false;
    }
    
    public boolean endDrag(int x, int y) {
        boolean b = false;
      
        // Both curves are always called; only when one of them reports true is dragging cleared,
        // which lets refresh run again.
        if (definedPut.clearHover(x,y))
            b = true;
        if (definedCall.clearHover(x,y))
            b = true;
        if (b)
        {
            dragging = false;
            return true;
        }
        return false;
    }
    
    public boolean beginDrag(MouseEvent evt) {
        
        if (this.volAxis.handleDrag(evt))
            return true;
        
        if (this.strikeAxis.handleDrag(evt))
            return true;
        
        // A curve is offered the drag only while the other curve is not dragging, so at most one
        // defined curve is edited at a time. The call curve is checked first.
        if (!this.definedPut.isDragging() && this.definedCall.onMouseDrag(evt))
        {
            // Suspends refresh until endDrag clears the flag.
            dragging = true;
            return true;  
        }
  
        if (!this.definedCall.isDragging() && this.definedPut.onMouseDrag(evt))
        {
            dragging = true;
            return true;
          
        }
        
        return false;
    }
       
    public boolean isOverControl(MouseEvent evt) {
        if (this.volAxis.showPopup(evt))
            return true;
        
        if (this.strikeAxis.showPopup(evt))
            return true;
        
        return false;
    }
    
    public void setSmoothed(boolean s) {
    	
        // Passes the flag on to the controller as its ready state.
        this.chartModel.setReady(s);

        this.smoothed = s;
    }
    
    public void register() {
        Printer.getInstance().printDefault(this,Printer.landscape);
    }

    @Override
    public int countPages(Graphics g, int width, int height) {
        // The chart always prints on a single page, whatever the page size.
        return 1;
    }
    
    @Override
    public void paintPage(Graphics g, int width, int height, int pageNumber) {
        // Locks the same monitor as the synchronized paintImage, so printing and image painting
        // never render at the same time.
        synchronized (this) {
            paintScaled(g, width, height, true);
        }
    }  
    
    public synchronized void paintImage(Graphics g, Rectangle bounds, boolean printing) {
    	// The child Graphics is translated and clipped to this component's bounds, and it is
    	// disposed in finally even if painting throws.
    	Graphics cg = g.create(getX(), getY(), getWidth(), getHeight());
    	try {
    		paintScaled(cg, getWidth(), getHeight(), printing);
    	} finally {
    		cg.dispose();
    	}
    }    
    
    public void paintScaled(Graphics g, int width, int height, boolean printing) {
        Graphics2D g2d = (Graphics2D) g;

        // Renders at the component's own size, which comes from setBounds; the size must be
        // positive before painting.
        int w = getWidth();
        int h = getHeight();
        Image buf = g2d.getDeviceConfiguration().createCompatibleImage(w,
                h);

        Graphics ig = buf.getGraphics();

        ig.setClip(0, 0, w, h);

        Color color = getBackgroundColor();
        // Printed output gets a white background; screen images use the strike axis line color.
        if (printing)
            color = Color.WHITE;
        ig.setColor(color);
        ig.fillRect(0, 0, w, h);

        
        ig.setColor(Color.DARK_GRAY);
        paintBack(ig);

        ig.drawRect(0, 0, w - 1, h - 1);
        ig.dispose();

        try {
            // Scales to twice the target size and drawImage then reduces it to the target. For an
            // 800x600 page, the buffer is scaled to 1600x1200 and drawn at 800x600. If scaling
            // throws, the error is reported and the unscaled buffer is drawn instead.
            buf = buf.getScaledInstance(width << 1,
                    height << 1, Image.SCALE_SMOOTH);
        }
        catch (Throwable e) {
            ErrorReporter.report(e, getClass());
        }
        g.drawImage(buf, 0, 0, width, height, null);
    }
}
