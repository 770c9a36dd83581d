/*
 * Holds the news view's named settings in one PropertyContainer: row and body colors, font
 * options, column widths, split positions, wrapping and printing flags. The constructor builds the
 * full default set and wraps this object in a FontSettingsAdapter, so the font keys can also be
 * used through FontSettings. Typed getters and setters look up a property by name and ignore
 * unknown names, giving false, 0 or null. load and save move the store to and from XML tagged
 * "V2", and loading untagged or older data recomputes the table grid color from the row
 * backgrounds. copy and clone build a fresh default instance and copy this store's values into it.
 */
package CVS.news.ui;

import CVS.AppVersion;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyListener;
import CVS.properties.PropertyVisitor;
import CVS.properties.Property;
import CVS.ComponentsV2.font.FontSettings;
import CVS.ComponentsV2.ThemeColors;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;

import java.awt.Color;
import java.util.Enumeration;

class PrintSettings implements Cloneable {
    private FontSettingsAdapter fontAdapter;
    /**
     * Assigned only in the constructor; loadSettings and load change the contents of this same
     * container.
     */
    private PropertyContainer store;

    public PrintSettings(){
        store = createDefaults();
        // The adapter holds this instance, so font changes made through it land in this store.
        fontAdapter = new FontSettingsAdapter(this);
    }

    public void reset(){
    }

    public PrintSettings copy(){
        // The new instance starts from full defaults, then takes this store's values, so it never
        // shares the container with this object.
        PrintSettings fs = new PrintSettings();
        fs.loadSettings(store);
        return fs;
    }

    public PropertyContainer getStore(){
        return store;
    }

    public void loadSettings(PropertyContainer other){
        store.copyFrom(other);
    }

    private PropertyContainer createDefaults(){
        PropertyGroup grp = new PropertyGroup();
        PropertyVisitor vis = grp.getChangeListener();
        PropertyFactory factory = PropertyFactory.getInstance();

        // The two branches differ only in the row palette: the Qt-based one uses white and light
        // gray rows, the other light gray (242) and white. The grid color is derived from the two
        // row backgrounds, as patchGridColor does when loading older data.
        if (AppVersion.isQtBased()) {
            vis.visit(factory.colorProperty("even row bg",Color.WHITE));
            vis.visit(factory.colorProperty("even row fg",Color.BLACK));
            vis.visit(factory.colorProperty("odd row bg",Color.LIGHT_GRAY));
            vis.visit(factory.colorProperty("odd row fg",Color.BLACK));
            vis.visit(factory.colorProperty("body bg",Color.WHITE));
            vis.visit(factory.colorProperty("body fg",Color.BLACK));
            vis.visit(factory.colorProperty("table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE, Color.LIGHT_GRAY)));
            vis.visit(factory.boolProperty("Autoscroll to latest news",false));
        } else {
            vis.visit(factory.colorProperty("even row bg",new Color(242, 242, 242)));
            vis.visit(factory.colorProperty("even row fg",Color.BLACK));
            vis.visit(factory.colorProperty("odd row bg",Color.WHITE));
            vis.visit(factory.colorProperty("odd row fg",Color.BLACK));
            vis.visit(factory.colorProperty("body bg",Color.WHITE));
            vis.visit(factory.colorProperty("body fg",Color.BLACK));
            vis.visit(factory.colorProperty("table grid color", ThemeColors.computeGridColorAgainst(Color.WHITE, new Color(242, 242, 242))));
            vis.visit(factory.boolProperty("Autoscroll to latest news",false));
        }

        vis.visit(factory.colorProperty("hot story bg",Color.YELLOW));
        vis.visit(factory.colorProperty("hot story fg",Color.RED));
        vis.visit(factory.boolProperty("font bold",false));
        vis.visit(factory.boolProperty("override font size",true));
        // The default comes from FontFactory, and the property is created with the range 9 to 36.
        vis.visit(factory.intProperty("font size", FontFactory.getInstance().resolveDefaultSize(),9,36));
        vis.visit(factory.boolProperty("override font family",false));
        vis.visit(factory.stringProperty("font family", FontFactory.defaultFamily.toString(), FontFactory.getFamilyNameEnumeration()));
        // A separate print size, read by TextPagePrinter only when "Auto adjust font size" is off.
        vis.visit(factory.intProperty("font print size", FontFactory.getInstance().resolveDefaultSize(),9,36));
        vis.visit(factory.intProperty("Row Insets",0,0,15));
        vis.visit(factory.boolProperty("Auto adjust font size",true));
        vis.visit(factory.intProperty("col width ts headline",145));
        vis.visit(factory.intProperty("col width category",110));
        vis.visit(factory.intProperty("col width ts last headline",145));
        vis.visit(factory.intProperty("col width ts search",50));
        vis.visit(factory.intProperty("col width hd search",320));
        vis.visit(factory.intProperty("body_height",443,0,1500));
        vis.visit(factory.intProperty("body_width",600, 0,2048));
        vis.visit(factory.boolProperty("Print Header on First Page",true));
        vis.visit(factory.boolProperty("Print Header on All Pages",false));
        vis.visit(factory.boolProperty("Print page number",true));
        vis.visit(factory.boolProperty("Show Print Properties before Printing",true));
        vis.visit(factory.doubleProperty("master split location",0.75,0.,1.));
        vis.visit(factory.intProperty("master split status",0));
        vis.visit(factory.doubleProperty("slave split location",0.33,0.,1.));
        vis.visit(factory.intProperty("slave split status",0));
        vis.visit(factory.boolProperty("Results in Search Tab",true));
        vis.visit(factory.boolProperty("Headline Tabs on Single Row", true));
        vis.visit(factory.boolProperty("Wrap", true));
        vis.visit(factory.intProperty("Line length", 120, 20, 10000));
        // Read by TextPagePrinter to prewrap the body text before printing; the line length
        // defaults to 120 within the range 20 to 10000.
        vis.visit(factory.boolProperty("Wrap Print", true));
        vis.visit(factory.intProperty("Print Line Length", 120, 20, 10000));
        vis.visit(factory.stringProperty("news body font editor", FontFamily.FAMILY_COURIER_NEW.toString(), FontFactory.getFamilyNameEnumeration()));
        vis.visit(factory.boolProperty("Display Central Pane", true));

        // The built model becomes the store, so every key used elsewhere in this class must be
        // created above.
        return grp.getModel();
    }

    /**
     * The listener is registered on each property that the store holds at the time of the call;
     * removeListener walks the same names to detach it.
     */
    public void addListener(PropertyListener lst){
        for(Enumeration e = store.propertyNames(); e.hasMoreElements();){
            String pn = (String)e.nextElement();
            Property p = store.getProperty(pn);
            p.addChangeListener(lst);
        }
    }

    public void removeListener(PropertyListener lst){
        for(Enumeration e = store.propertyNames(); e.hasMoreElements();){
            String pn = (String)e.nextElement();
            Property p = store.getProperty(pn);
            p.removeChangeListener(lst);
        }
    }

    public boolean isSearchTabResults(){
        // Reads the property directly, relying on "Results in Search Tab" being created in
        // createDefaults.
        return ((Boolean)getStore().getProperty("Results in Search Tab").getValue()).booleanValue();
    }

    public void setSearchTabResults(boolean value){
        getStore().getProperty("Results in Search Tab").setValue(value);
    }

    public void setBoolean(String pn, boolean value){
        Property p = store.getProperty(pn);
        if(p==null) return;
        p.setValue(value?Boolean.TRUE:Boolean.FALSE);
    }

    public boolean getBoolean(String pn){
        Property p = store.getProperty(pn);
        if(p==null) return(false);
        // The cast assumes the property holds a Boolean; a property of another type would throw a
        // ClassCastException here.
        return(((Boolean)p.getValue()).booleanValue());
    }

    public int getInt(String pn){
        Property p = store.getProperty(pn);
        if(p==null) return(0);
        return(((Integer)p.getValue()).intValue());
    }

    public void setInt(String pn, int value){
        Property p = store.getProperty(pn);
        if(p==null) return;
        p.setValue(Integer.valueOf(value));
    }

    public void setString(String pn, String value){
        Property p = store.getProperty(pn);
        if(p==null) return;
        p.setValue(value);
    }

    public String getString(String pn){
        Property p = store.getProperty(pn);
        if(p==null) return(null);
        return((String)p.getValue());
    }

    public int getRowPadding(){
        try{
            // The inset is doubled to cover both sides of a row: an inset of 3 gives 6. Any
            // failure is reported and yields 0.
            return(2*((Integer)store.getProperty("Row Insets").getValue()).intValue());
        }catch(Exception e){
            ErrorReporter.report(e,getClass(),"Get Insets Value");
            return(0);
        }
    }

    public void load(XmlNode xml){
        // The store is filled from the XML first, so the patch below works on the loaded row
        // colors.
        store.setPropertyKind(xml);
        if(needsPatch(xml.getAttribute("version"))) patchGridColor();
    }

    public XmlNode save(){
        XmlNode xml = store.getPropertyKind();
        // Tagging the output "V2" makes needsPatch skip the grid color patch when this XML is
        // loaded again.
        xml.setAttribute("version","V2");
        return xml;
    }

    public FontSettings getFontSettings(){
        return(fontAdapter);
    }

    /** Returns true if settings saved with the given version need the grid color patched. */
    private boolean needsPatch(String value){
        // Traces: null gives true; "V1" parses to 1, below 2, so true; "V2" gives false; "X1"
        // lacks the prefix, so true; "Vx" fails to parse, is reported and gives false, so nothing
        // is patched.
        if(value==null) return(true);
        try{
            if(!value.startsWith("V")) return(true);
            int v = Integer.parseInt(value.substring(1));
            int c = Integer.parseInt("V2".substring(1));
            if(v<c) return(true);
            return(false);
        }catch(Throwable t){
            ErrorReporter.report(t,getClass(),"Charts - verify if the settings can be patched");
            return(false);
        }
    }

    private void patchGridColor(){
        try{
            // Recomputes the grid color from the current odd and even row backgrounds; on any
            // failure the error is reported and the old color stays.
            Color v = ThemeColors.computeGridColorAgainst((Color)getStore().getProperty("odd row bg").getValue(),(Color)getStore().getProperty("even row bg").getValue());
            getStore().getProperty("table grid color").setValue(v);
        }catch(Throwable t){
            ErrorReporter.report(t,getClass(),"Charts - patch the settings");
        }
    }

    @Override
    public Object clone(){
        // Returns a full copy, so the clone does not share this object's store.
        return(copy());
    }
}
