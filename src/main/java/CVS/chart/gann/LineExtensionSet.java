/*
 * Extends a channel drawing with five labelled extension lines, each paired with one channel line:
 * "UpExtension" with "Up Line", "DownExtension" with "Down Line", "SecUpExtension" with "Secondary
 * Up Line", "SecDownExtension" with "Secondary Down Line" and "CentralExtension" with "Central
 * Line". The other methods look up the extensions by the names added in createPrimitives. Styles
 * flow from "Up Line" into all five. Visibility of the secondary and central extensions follows
 * the "Show Secondary Lines" and "Show Central Line" properties. Positions are recomputed with
 * ShapeUtils.clipLine on bounds updates, and one "Enable Extensions" switch governs clipping and
 * end markers for all five.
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

public class LineExtensionSet extends ChannelDrawing{

    public LineExtensionSet(String name, ChartContainer chart) {
        super(name, chart);
    }

    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        super.visitProperties(visitor);
        PropertyListener listener = getPropertyHandler();
        PropertyFactory factory = PropertyFactory.getInstance();
        // Off by default; this single switch is read for all five extensions.
        Property enabled = factory.boolProperty("Enable Extensions",false);
        
        enabled.addChangeListener(listener);
        visitor.visit(enabled);
        
        PropertyContainer up=getPrimitive("UpExtension").getProperties();
        PropertyContainer down=getPrimitive("DownExtension").getProperties();
        PropertyContainer secUp=getPrimitive("SecUpExtension").getProperties();
        PropertyContainer secDown=getPrimitive("SecDownExtension").getProperties();
        PropertyContainer central=getPrimitive("CentralExtension").getProperties();
        
        // Only the Up Line's properties act as template, so the down, secondary and central
        // extensions also start with the up line's settings rather than those of their own paired
        // lines.
        PropertyContainer base = getPrimitive("Up Line").getProperties();
        Enumeration name = base.propertyNames();

        while(name.hasMoreElements()) {
            Property pattern = base.getProperty((String)name.nextElement());
            // A separate copyProperty result goes to each of the five containers, each stored
            // under the pattern's name.
            Property upPtr=factory.copyProperty(pattern);
            Property downPtr=factory.copyProperty(pattern);
            Property secUpPtr=factory.copyProperty(pattern);
            Property secDownPtr=factory.copyProperty(pattern);
            Property centralPtr=factory.copyProperty(pattern);
            up.setProperty(upPtr.getName(),upPtr);
            down.setProperty(downPtr.getName(),downPtr);
            secUp.setProperty(secUpPtr.getName(),secUpPtr);
            secDown.setProperty(secDownPtr.getName(),secDownPtr);
            central.setProperty(centralPtr.getName(),centralPtr);
        }
    }
    
    @Override
    protected void onPropertyChanged(Property property){
        super.onPropertyChanged(property);
        
        String propName = property.getName();
        // The cast assumes these show properties hold Boolean values; both secondary extensions
        // are shown or hidden together.
        if(propName.equals("Show Secondary Lines")){
            LineShape secUp = (LineShape) getPrimitive("SecUpExtension");
            LineShape secDown = (LineShape) getPrimitive("SecDownExtension");
            Boolean value=(Boolean)property.getValue();
            secUp.setVisible(value.booleanValue());
            secDown.setVisible(value.booleanValue());
        }
        
        if(propName.equals("Show Central Line")){
            LineShape central = (LineShape) getPrimitive("CentralExtension");
            Boolean value=(Boolean)property.getValue();
            central.setVisible(value.booleanValue());
        }
        
        // A change whose name the Up Line holds is stored, as the same Property object, in all
        // five extension containers, taking the place of the copies made during visiting. A change
        // whose name the Up Line lacks is not passed on.
        Property upProp = getPrimitive("Up Line").getProperties().getProperty(propName);
        if (upProp!=null){
            getPrimitive("UpExtension").getProperties().setProperty(property.getName(), property);
            getPrimitive("DownExtension").getProperties().setProperty(property.getName(), property);
            getPrimitive("SecUpExtension").getProperties().setProperty(property.getName(), property);
            getPrimitive("SecDownExtension").getProperties().setProperty(property.getName(), property);
            getPrimitive("CentralExtension").getProperties().setProperty(property.getName(), property);
        }else if (propName.equals("Enable Extensions")){
        }
    }

    @Override
    protected void createPrimitives() {
        super.createPrimitives();
        addPrimitive(new LabeledLine(this, "UpExtension", getStickMode(), getValueMode()));
        addPrimitive(new LabeledLine(this, "DownExtension", getStickMode(), getValueMode()));
        // The secondary and central extensions start hidden and are made visible by
        // onPropertyChanged when the matching show property becomes true.
        LabeledLine line=new LabeledLine(this, "SecUpExtension", getStickMode(), getValueMode());
        line.setVisible(false);
        addPrimitive(line);
        line=new LabeledLine(this, "SecDownExtension", getStickMode(), getValueMode());
        line.setVisible(false);
        addPrimitive(line);
        line=new LabeledLine(this, "CentralExtension", getStickMode(), getValueMode());
        line.setVisible(false);
        addPrimitive(line);
    }



    @Override
    public void paint(Graphics g, InteractionMode mode, Color color){
        // drawLabel is called on all five, hidden or not; what a hidden line's label does is left
        // to LabeledLine.
        super.paint(g,mode,color);
        ((LabeledLine)getPrimitive("UpExtension")).drawLabel(g);
        ((LabeledLine)getPrimitive("DownExtension")).drawLabel(g);
        ((LabeledLine)getPrimitive("SecUpExtension")).drawLabel(g);
        ((LabeledLine)getPrimitive("SecDownExtension")).drawLabel(g);
        ((LabeledLine)getPrimitive("CentralExtension")).drawLabel(g);

        if (getMode() != 1) return;
        if (!isExtensionsEnabled()) return;
        // Markers are placed at the drawing's "Start Point" and "Stop Point", not at the
        // extensions' ends.
        ShapeUtils.drawEndMarkers(g, color, this, getPoint("Start Point"), getPoint("Stop Point"));
    }
    
    private boolean isExtensionsEnabled(){
        return ((Boolean)getProperties().getProperty("Enable Extensions").getValue()).booleanValue();
    }
    
    private void updateExtensions(Rectangle r){
        // Read once, so all five clipLine calls get the same switch value.
        boolean enableExtension = isExtensionsEnabled();
        // Each call pairs an extension with its source channel line; the extension is set from
        // that line, the clip rectangle and the switch.
        ShapeUtils.clipLine(this,r,
                (LineShape)getPrimitive("UpExtension"),
                (LineShape)getPrimitive("Up Line"),
                enableExtension);
        ShapeUtils.clipLine(this,r,
                (LineShape)getPrimitive("DownExtension"),
                (LineShape)getPrimitive("Down Line"),
                enableExtension);
        ShapeUtils.clipLine(this,r,
                (LineShape)getPrimitive("SecUpExtension"),
                (LineShape)getPrimitive("Secondary Up Line"),
                enableExtension);
        ShapeUtils.clipLine(this,r,
                (LineShape)getPrimitive("SecDownExtension"),
                (LineShape)getPrimitive("Secondary Down Line"),
                enableExtension);
        ShapeUtils.clipLine(this,r,
                (LineShape)getPrimitive("CentralExtension"),
                (LineShape)getPrimitive("Central Line"),
                enableExtension);
    }

    @Override
    public void updateBounds(Graphics g){
        super.updateBounds(g);
        // Outside mode 2 the extensions are recomputed between the two parent calls, so the second
        // one sees their new ends.
        if (getMode()!=2) {
            updateExtensions(g.getClipBounds());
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
        ((LabeledLine)getPrimitive("UpExtension")).hideLabel();
        ((LabeledLine)getPrimitive("DownExtension")).hideLabel();
        ((LabeledLine)getPrimitive("SecUpExtension")).hideLabel();
        ((LabeledLine)getPrimitive("SecDownExtension")).hideLabel();
        ((LabeledLine)getPrimitive("CentralExtension")).hideLabel();
    }

    @Override
    public void dragTo(int mode, double stickDelta, double valueDelta) {
        super.dragTo(mode, stickDelta, valueDelta);
        ((LabeledLine)getPrimitive("UpExtension")).updateLabel(mode, stickDelta, valueDelta);
        ((LabeledLine)getPrimitive("DownExtension")).updateLabel(mode, stickDelta, valueDelta);
        // The up and down labels always follow a drag, the other three only while their line is
        // visible, so a hidden line's label is left unchanged.
        LabeledLine secLine=((LabeledLine)getPrimitive("SecUpExtension")); 
        if (secLine.isVisible()) 
            secLine.updateLabel(mode, stickDelta, valueDelta);
        secLine=((LabeledLine)getPrimitive("SecDownExtension")); 
        if (secLine.isVisible()) 
            secLine.updateLabel(mode, stickDelta, valueDelta);
        secLine=((LabeledLine)getPrimitive("CentralExtension")); 
        if (secLine.isVisible()) 
            secLine.updateLabel(mode, stickDelta, valueDelta);
    }

    @Override
    public void render(TooltipSettings settings,CharMapper source) {
        super.render(settings,source);
        ((LabeledLine)getPrimitive("UpExtension")).initLabel(settings,source);
        ((LabeledLine)getPrimitive("DownExtension")).initLabel(settings,source);
        ((LabeledLine)getPrimitive("SecUpExtension")).initLabel(settings,source);
        ((LabeledLine)getPrimitive("SecDownExtension")).initLabel(settings,source);
        ((LabeledLine)getPrimitive("CentralExtension")).initLabel(settings,source);
    }


    @Override
    public void refreshLayout() {
        super.refreshLayout();
        ((LabeledLine)getPrimitive("UpExtension")).disposeLabel();
        ((LabeledLine)getPrimitive("DownExtension")).disposeLabel();
        ((LabeledLine)getPrimitive("SecUpExtension")).disposeLabel();
        ((LabeledLine)getPrimitive("SecDownExtension")).disposeLabel();
        ((LabeledLine)getPrimitive("CentralExtension")).disposeLabel();
    }
    
    /**
     * All five labels are switched together, hidden lines included, and the parent implementation
     * is not called.
     */
    @Override
    public void setSelected(boolean selected){
        ((LabeledLine)getPrimitive("UpExtension")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("DownExtension")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("SecUpExtension")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("SecDownExtension")).setLabelEnabled(selected);
        ((LabeledLine)getPrimitive("CentralExtension")).setLabelEnabled(selected);
    }
}
