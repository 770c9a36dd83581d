/*
 * Draws the MACDDiff component as either a line or sticks. It keeps one renderer of each kind over
 * the same data source. Drawing, range, layer, antialiasing and value lookups are forwarded to
 * whichever renderer the host's Data View property selects, and that property is read fresh on
 * every call. applyAttributes declares color, width and view properties, each wired to notify the
 * data access object on change. attach copies the host's current color and width into both
 * renderers, so switching the view keeps the same styling.
 */
package CVS.indicators;

import CVS.chart.DataSetProvider;
import CVS.chart.GraphicsState;
import CVS.chart.InteractionMode;
import CVS.chart.PaintFlags;
import CVS.chart.PlotItem;
import CVS.chart.renderer.StickRenderer;
import CVS.chart.renderer.StrokedLineRenderer;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Graphics;
import java.util.Objects;
import java.util.Vector;

class MacdDiffPlot extends PlotItem {
    /**
     * Both renderers exist at all times, and only one is consulted per call.
     */
    private StrokedLineRenderer linePlot;
    private StickRenderer stickPlot;
    final MacdIndicator2 host;

    public MacdDiffPlot(MacdIndicator2 owner, String name, DataSetProvider source) {
        super(name, source);
        Objects.requireNonNull(owner);
        this.host = owner;
        linePlot = new StrokedLineRenderer(name, source);
        stickPlot = new StickRenderer(name, source);
    }

    // The "Data View" property picks which renderer does the work
    private boolean showSticks() {
        // Any value other than Sticks, including Line, selects the line renderer. The property
        // value is assumed to be non-null.
        String viewMode = (String) host.getComponentProperty("MACDDiff", "Data View")
                .getValue();
        if (viewMode.equals("Sticks")) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public double getMinimum() {
        // The range comes from the active renderer, so switching the view changes the reported
        // minimum and maximum.
        if (showSticks()) {
            return stickPlot.getMinimum();
        } else {
            return linePlot.getMinimum();
        }
    }

    @Override
    public double getMaximum() {
        if (showSticks()) {
            return stickPlot.getMaximum();
        } else {
            return linePlot.getMaximum();
        }
    }

    @Override
    public void draw(Graphics canvas, InteractionMode context, GraphicsState state, PaintFlags flags) {
        if (showSticks()) {
            stickPlot.draw(canvas, context, state, flags);
        } else {
            linePlot.draw(canvas, context, state, flags);
        }
    }

    @Override
    public boolean isAntialiased() {
        if (showSticks()) {
            return stickPlot.isAntialiased();
        } else {
            return linePlot.isAntialiased();
        }
    }

    @Override
    protected void applyAttributes(PropertyVisitor visitor) {
        PropertyFactory factory = PropertyFactory.getInstance();

        // Each property registers getDataAccess() as a change listener, so edits reach the plot's
        // data access object.
        Property color = factory.colorProperty("Color", Color.GREEN);
        color.addChangeListener(getDataAccess());
        visitor.visit(color);

        Property lineSize = factory.intProperty("Width", 1, 1, 5);
        lineSize.addChangeListener(getDataAccess());
        visitor.visit(lineSize);

        Vector options = new Vector(2);
        options.addElement("Line");
        options.addElement("Sticks");
        // Sticks is the default view, with Line as the only other choice.
        Property mode = factory.stringProperty("Data View", "Sticks",
            options.elements());
        mode.addChangeListener(getDataAccess());
        visitor.visit(mode);
    }

    @Override
    protected void attach(Property property) {
        // Values are read from the host's MACDDiff component rather than from the passed property.
        // They are written into each renderer under that renderer's own attribute name.
        Color color = (Color) host.getComponentProperty(
                "MACDDiff", "Color").getValue();
        linePlot.getAttributes().getProperty("Line Color").setValue(color);
        stickPlot.getAttributes().getProperty("Stick Color").setValue(color);

        // Unboxed to an int, so the Width property is assumed to hold an Integer.
        int width = (Integer) host.getComponentProperty(
                "MACDDiff", "Width").getValue();
        linePlot.getAttributes().getProperty("Line Width").setValue(width);
        stickPlot.getAttributes().getProperty("Stick Width").setValue(width);
    }

    @Override
    public int getLayer() {
        if (showSticks()) {
            return stickPlot.getLayer();
        } else {
            return linePlot.getLayer();
        }
    }

    @Override
    public Object getValueAt(int index, int selector) {
        if (showSticks()) {
            return stickPlot.getValueAt(index, selector);
        } else {
            return linePlot.getValueAt(index, selector);
        }
    }

    @Override
    public Object clone() {
        // The copy shares the host and data source but gets fresh renderers from the constructor.
        // Only the property kind is copied explicitly.
        MacdDiffPlot plot = new MacdDiffPlot(host, name, dataSource);
        plot.getAttributes().setPropertyKind(getAttributes().getPropertyKind());

        return plot;
    }
}
