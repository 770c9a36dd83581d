/*
 * Builds a trend line with one labelled "Extension" primitive that starts at the base "Line"
 * primitive's end point and runs to the edge of the visible area in the line's direction,
 * computing that end itself. Every override wraps its work in a catch of Throwable that passes the
 * error to ErrorReporter with a short context text, so a failure is reported and the chart call
 * returns normally. Styles flow from the base line into the extension during property visiting and
 * change handling, and the editor dialog shows the drawing's own properties under a localized
 * title.
 */
package CVS.chart.gann;

import CVS.i18n.Messages;
import CVS.chart.InteractionMode;
import CVS.charts.primitives.ChartContainer;
import CVS.charts.primitives.Coordinates;
import CVS.chart.settings.PrimitivePropertiesDialog;
import CVS.chart.drawing.LabeledLine;
import CVS.chart.drawing.LineShape;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Enumeration;

public class SafeLineExtension extends TrendLinePrimitive {

    public SafeLineExtension(String name, ChartContainer chart) {
        super(name, chart);
    }

    @Override
    protected void createPrimitives() {
        try{
        // If the parent or the extension creation throws, the error is reported and the drawing
        // keeps whatever primitives were already added.
        super.createPrimitives();
        addPrimitive(new LabeledLine(this, "Extension", getStickMode(), getValueMode()));
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Build Components Set");
        }
    }

    @Override
    public void paint(Graphics g, InteractionMode mode, Color color){
        try{
        super.paint(g,mode,color);
        ((LabeledLine)getPrimitive("Extension")).drawLabel(g);
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Paint event");
        }
    }


    @Override
    protected void visitProperties(PropertyVisitor visitor) {
        try{
        super.visitProperties(visitor);
        PropertyFactory factory = PropertyFactory.getInstance();
        
        PropertyContainer ext=getPrimitive("Extension").getProperties();
        
        PropertyContainer base = getPrimitive("Line").getProperties();
        Enumeration name = base.propertyNames();

        while(name.hasMoreElements()) {
            Property pattern = factory.copyProperty(base.getProperty((String)name.nextElement()));
            ext.setProperty(pattern.getName(),pattern);
        }
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Create Properties Set");
        }
    }
    
    @Override
    public PrimitivePropertiesDialog createEditor(){
        // The title comes from the "Charts" message key id_ray_properties; the dialog edits this
        // drawing's own property container.
        return new PrimitivePropertiesDialog(Messages.getMessage("Charts","id_ray_properties"),getProperties());
    }

    @Override
    protected void onPropertyChanged(Property property){
        try{
        super.onPropertyChanged(property);
        
        String propName = property.getName();
        
        // Only names the base line also holds are passed on, as the same Property object.
        Property upProp = getPrimitive("Line").getProperties().getProperty(propName);
        if (upProp!=null){
            getPrimitive("Extension").getProperties().setProperty(property.getName(), property);
        }
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Primitive property changed");
        }
    }

    
    @Override
    public boolean handleMouseMoved(int mouseX, int mouseY){
        try{
        boolean result = super.handleMouseMoved(mouseX, mouseY);
        // Bounds are invalidated on every move, whatever the parent returned.
        invalidateBounds();
        return result;
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Mouse moved event");
            // After a failure the event is reported as handled.
            return true;
        }
    }

    private void updateExtensions(Rectangle r){
        try{
        updateExtensionPosition(r,
                (LineShape)getPrimitive("Extension"),
                (LineShape)getPrimitive("Line"));
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Update extensions");
        }

    }
    
    
    private void updateExtensionPosition(Rectangle r,final LineShape l1, final LineShape l2){
        try{
        // Without a clip rectangle the scale's bounds are used, reset to start at 0,0 and extended
        // down to their bottom edge; if the scale has no bounds nothing is changed.
        if (r == null) {
            r = getScale().getBounds();
            if (r == null) return;
            //bottom of screen
            r.setBounds(0, 0, r.width, r.height + r.y);
        }
        
        Coordinates coord = getScale();
        String valueMode = getValueMode();
        String stickMode = getStickMode();

        double extX = Double.NaN;
        double extY = Double.NaN;
        
        
        //retrieve actual position of l2 end point
        double lineEndX = toAxisX(l2.getEndX(),l2.getEndXRatio());
        double lineEndY = toAxisY(l2.getEndY(),l2.getEndYRatio());
        
        double lineStartX = toAxisX(l2.getStartX(),l2.getStartXRatio());
        double lineStartY = toAxisY(l2.getStartY(),l2.getStartYRatio());
        
        // A vertical line keeps its x and runs to r.y + r.height when its end y is larger than its
        // start y, otherwise to r.y.
        if (Double.compare(lineEndX,lineStartX)==0){
            extX = lineEndX;
            if (Double.compare(lineEndY,lineStartY)>0){
                extY = r.y + r.height;
            }else{
                extY = r.y;
            }
        }else if (Double.compare(lineEndY,lineStartY)==0){
            // A horizontal line keeps its y and runs to r.x + r.width when its end x is larger
            // than its start x, otherwise to r.x.
            extY = lineEndY;
            if (Double.compare(lineEndX,lineStartX)>0){
                extX = r.x + r.width;
            }else{
                extX = r.x;
            }
        }else{
            // Otherwise x is written as x = a*y + b and evaluated at the edge the line points
            // toward. Example: start (0,0), end (10,20) gives a = 0.5 and b = 0; with r.y = 0 and
            // r.height = 100 the end lands at y = 100, x = 50.
            double a = (lineStartX-lineEndX)/(lineStartY-lineEndY);
            double b = lineStartX - a * lineStartY;
            if (Double.compare(lineEndY,lineStartY)>0){
                extY = r.y + r.height;
                extX = a * extY + b;
            }else{
                extY = r.y;
                extX = a * extY + b;
            }
        }
          
        //read actual position of coordinate extension
        double currX = coord.toPixelX(stickMode, l1.getEndX());
        double currY = coord.toPixelY(valueMode, l1.getEndY());
        
        // The start is pinned to the base line's stored end before the no-change test, so it
        // follows the line even when the far end stays put.
        l1.setStartX(l2.getEndX());
        l1.setStartY(l2.getEndY());
        
        //no change - exit
        if (Double.compare(extX,currX)==0 && Double.compare(extY,currY)==0) return;
        
        //convert new extension coordinates
        extX = coord.toScaledValue(stickMode, extX);
        // The computed pixel end is turned back into stored units, x through toScaledValue and y
        // through toPercent, the same units the pixel comparison above read from.
        extY = coord.toPercent(valueMode, extY);
        
        //set new coordinate extension
        l1.setEndX(extX);
        l1.setEndY(extY);
        l1.setStartX(l2.getEndX());
        l1.setStartY(l2.getEndY());
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Update extension position");
        }
    }

    @Override
    public void updateBounds(Graphics g){
    try{
        super.updateBounds(g);
        // The extension is recomputed from the clip bounds between the two parent bounds updates,
        // so the second one sees its new ends.
        if (getMode()!=2) {
            updateExtensions(g.getClipBounds());
        }
        if (getMode()==2) {
            updateExtensions(g.getClipBounds());
        }
        super.updateBounds(g);
        }catch(Throwable t){
            ErrorReporter.report(t, getClass(), "Update primitives bounds");
        }
    }
}
