/*
 * Adds a labelled line primitive named "Extension" to a trend line and keeps its style and
 * position tied to the base "Line" primitive. Property visiting adds a boolean "Enable Extension"
 * switch and puts a factory copy of each base-line property into the extension's container. Later
 * changes to any property the base line also holds are stored in the extension's container too. On
 * bounds updates ShapeUtils.clipLine sets the extension from the base line, the clip rectangle and
 * the switch. Each label hook (paint, hover reset, drag, render, layout, selection) is passed on
 * to the extension's label.
 */
package CVS.chart.gann;

import CVS.chart.InteractionMode;
import CVS.chart.CharMapper;
import CVS.charts.primitives.ChartContainer;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.order.tooltip.TooltipSettings;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

public class LineExtension extends TrendLinePrimitive {

    public LineExtension(String name, ChartContainer chart) {
        super(name, chart);
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);
        PropertyListener listener = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();
        
        // Defaults to off and is registered with the handler from getPropertyHandler, so changes
        // to it are reported there.
        Property enabled = factory.boolProperty("Enable Extension",false);
        enabled.addChangeListener(listener);
        visitor.visit(enabled);
        
        PropertyContainer ext=getPrimitive("Extension").getProperties();
        
        PropertyContainer base = getPrimitive("Line").getProperties();
        Enumeration name = base.propertyNames();

        while(name.hasMoreElements()) {
            // Each copy is stored under the same name it had in the base line, so both containers
            // start with matching settings.
            Property pattern = factory.copyProperty(base.getProperty((String)name.nextElement()));
            ext.setProperty(pattern.getName(),pattern);
        }
    }
    
    @Override
    protected void onPropertyChanged(Property property){
        super.onPropertyChanged(property);
        
        String propName = property.getName();
        
        // Only names the base line also holds are passed on, and the changed Property object
        // itself is stored in the extension's container.
        Property upProp = getPrimitive("Line").getProperties().getProperty(propName);
        if (upProp!=null){
            getPrimitive("Extension").getProperties().setProperty(property.getName(), property);
        }else if (propName.equals("Enable Extension")){
        }
    }

    @Override
    protected void createPrimitives() {
        super.createPrimitives();
        addPrimitive(new LabeledLine(this, "Extension", getStickMode(), getValueMode()));
    }

    @Override
    public void paint(Graphics g, InteractionMode mode, Color color){
        super.paint(g,mode,color);
        ((LabeledLine)getPrimitive("Extension")).drawLabel(g);

        // Labels above are drawn in every mode, but end markers only when the mode equals 1 and
        // the switch is on.
        if (getMode() != 1) return;
        if (!isExtensionEnabled()) return;
        ShapeUtils.drawEndMarkers(g, color, this, getPoint("Start Point"), getPoint("Stop Point"));
    }
    
    
    private boolean isExtensionEnabled(){
        return ((Boolean)getProperties().getProperty("Enable Extension").getValue()).booleanValue();
    }
    
    private void updateExtension(Rectangle r){
        ShapeUtils.clipLine(this,r,
                (LineShape)getPrimitive("Extension"),
                (LineShape)getPrimitive("Line"),
                isExtensionEnabled());
    }

    @Override
    public void updateBounds(Graphics g){
        super.updateBounds(g);
        // The second parent call runs after the extension was moved, so the bounds it computes see
        // the extension's new ends.
        if (getMode()!=2) {
            updateExtension(g.getClipBounds());
        }
        super.updateBounds(g);
    }

    @Override
    public boolean isInteractive(){
        return true;
    }

    @Override
    public void resetHover(){
        super.resetHover();
        ((LabeledLine)getPrimitive("Extension")).hideLabel();
    }

    
    @Override
    public void dragTo(int mode, double stickDelta, double valueDelta) {
        super.dragTo(mode, stickDelta, valueDelta);
        ((LabeledLine)getPrimitive("Extension")).updateLabel(mode, stickDelta, valueDelta);
    }

    @Override
    public void render(TooltipSettings settings,CharMapper source) {
        super.render(settings,source);
        ((LabeledLine)getPrimitive("Extension")).initLabel(settings,source);
    }

    @Override
    public void refreshLayout() {
        super.refreshLayout();
        ((LabeledLine)getPrimitive("Extension")).disposeLabel();
    }
    
    /**
     * Only the extension label is switched; the parent implementation is not called.
     */
    @Override
    public void setSelected(boolean selected){
        ((LabeledLine)getPrimitive("Extension")).setLabelEnabled(selected);
    }
}
