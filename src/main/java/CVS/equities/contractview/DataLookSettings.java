/*
 * Holds the colors, fonts and row-inset setting used by the contract view. Colors and fonts are
 * kept in two maps keyed by ThemeColor and ThemeFont, and the row inset is kept as a Property. The
 * constructor fills both maps and then, depending on the product type, overwrites the colors with
 * a second palette. toXml and fromXml turn the look into a data_look element and back, while
 * copyFrom, copy and clone duplicate it key by key. Once release has cleared everything, further
 * use of the maps or the inset finds them empty or null.
 */
package CVS.equities.contractview;

import CVS.AppVersion;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.LifecycleObject;
import CVS.contractview.ThemeColor;
import CVS.contractview.ThemeFont;
import CVS.properties.Property;
import CVS.properties.PropertyFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Clone support goes through copy rather than Object.clone, so every copy gets maps of its own.
 */
class DataLookSettings extends LifecycleObject
  implements Cloneable {
    
    /**
     *  Constructor for the DataLookSettings object
     */
    public DataLookSettings(){
        // The maps are sized from the enum value counts. Each color and font key is put
        // explicitly, so a new enum value has no entry, and getColor or getFont returns null for
        // it, until a line is added here and in copyFrom.
        colors=new HashMap(ThemeColor.values().length);
        colors.put(ThemeColor.HEADER_BG,Color.WHITE);
        colors.put(ThemeColor.HEADER_LABELS,Color.BLACK);
        colors.put(ThemeColor.HEADER_LINKS,new Color(5,117,185));
        colors.put(ThemeColor.HEADER_LINKS_MOUSE_OVER,new Color(106,115,189));
        colors.put(ThemeColor.HEADER_TITLE,new Color(0xE7,0x8A,0x01));
        colors.put(ThemeColor.HEADER_VALUES,new Color(0xE7,0x8A,0x01));
        colors.put(ThemeColor.VIEW_BG,Color.WHITE);
        colors.put(ThemeColor.VIEW_LABELS,Color.BLACK);
        colors.put(ThemeColor.VIEW_NAME,new Color(0xE7,0x8A,0x01));
        colors.put(ThemeColor.TABLE_NAME,new Color(0xE7,0x8A,0x01));
        colors.put(ThemeColor.TABLE_COLUMNS,Color.BLACK);
        colors.put(ThemeColor.TABLE_GRID,new Color(204,204,204));
        colors.put(ThemeColor.TABLE_DATA,Color.BLACK);
        colors.put(ThemeColor.TABLE_EVEN_ROW_BG,new Color(242,242,242));
        colors.put(ThemeColor.TABLE_ODD_ROW_BG,Color.WHITE);
        colors.put(ThemeColor.TABLE_STRIKES_BG,Color.DARK_GRAY);
        colors.put(ThemeColor.DATA_DEFAULT,Color.BLACK);
        colors.put(ThemeColor.DATA_ASK,Color.RED);
        colors.put(ThemeColor.DATA_BID,Color.BLUE);
        colors.put(ThemeColor.DATA_POSITIVE_NET_CHANGE,Color.GREEN.darker());
        colors.put(ThemeColor.DATA_NEGATIVE_NET_CHANGE,Color.RED);
        colors.put(ThemeColor.DATA_STRIKES,Color.WHITE);
        
        fonts=new HashMap(ThemeFont.values().length);
        final Font plain=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
        final Font bold=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
        final Font underline=FontFactory.getDefaultFontByStyle(FontStyle.STYLE_UNDERLINE);
        
        // The header title is the default bold font made four points larger than the default bold
        // size.
        fonts.put(ThemeFont.HEADER_TITLE,FontFactory.deriveFontBySize(bold,bold.getSize()+4));
        fonts.put(ThemeFont.HEADER_LINKS,underline);
        fonts.put(ThemeFont.HEADER_LABELS,bold);
        fonts.put(ThemeFont.HEADER_VALUES,bold);
        fonts.put(ThemeFont.VIEW_NAME,bold);
        fonts.put(ThemeFont.VIEW_LABELS,bold);
        fonts.put(ThemeFont.TABLE_NAME,bold);
        fonts.put(ThemeFont.TABLE_COLUMNS,bold);
        fonts.put(ThemeFont.TABLE_DATA,plain);
        fonts.put(ThemeFont.TABLE_SELECTED,bold);
        fonts.put(ThemeFont.TABLE_STRIKES,bold);
        
        // all products but type 19 use the classic colors
        if(AppVersion.getProductType()!=19){
            useClassicColors();
        }
        // The inset property is created after the maps, and copyFrom and toXml use it without a
        // null check.
        rowInsets=PropertyFactory.getInstance().intProperty("Row Insets",0,0,15);
    }
    
    

    /**
     *  Releases the colors, fonts and row insets
     */
    @Override
    public void release(){
        // A second call does nothing. The first clears both maps and drops the inset, after which
        // getRowInsetsValue returns 0.
        if(isReleased2()){
            return;
        }
        colors.clear();
        fonts.clear();
        rowInsets=null;
        super.release();
    }

    
    public DataLookSettings copy(){
        // The new instance first runs the full constructor, including the product-type palette
        // choice, and copyFrom then overwrites every listed key.
        DataLookSettings ls=new DataLookSettings();
        ls.copyFrom(this);
        return ls;
    }

    /**
     * Differs from the constructor's palette in two ways: titles, values and names use dark gray
     * instead of orange, and the even and odd row backgrounds are swapped, so even rows are white
     * and odd rows light gray.
     */
    private void useClassicColors(){
        colors.put(ThemeColor.HEADER_BG,Color.WHITE);
        colors.put(ThemeColor.HEADER_LABELS,Color.BLACK);
        colors.put(ThemeColor.HEADER_LINKS,new Color(5,117,185));
        colors.put(ThemeColor.HEADER_LINKS_MOUSE_OVER,new Color(106,115,189));
        colors.put(ThemeColor.HEADER_TITLE,Color.DARK_GRAY);
        colors.put(ThemeColor.HEADER_VALUES,Color.DARK_GRAY);
        colors.put(ThemeColor.VIEW_BG,Color.WHITE);
        colors.put(ThemeColor.VIEW_LABELS,Color.BLACK);
        colors.put(ThemeColor.VIEW_NAME,Color.DARK_GRAY);
        colors.put(ThemeColor.TABLE_NAME,Color.DARK_GRAY);
        colors.put(ThemeColor.TABLE_COLUMNS,Color.BLACK);
        colors.put(ThemeColor.TABLE_GRID,new Color(204,204,204));
        colors.put(ThemeColor.TABLE_DATA,Color.BLACK);
        colors.put(ThemeColor.TABLE_EVEN_ROW_BG,Color.WHITE);
        colors.put(ThemeColor.TABLE_ODD_ROW_BG,new Color(242,242,242));
        colors.put(ThemeColor.TABLE_STRIKES_BG,Color.DARK_GRAY);
        colors.put(ThemeColor.DATA_DEFAULT,Color.BLACK);
        colors.put(ThemeColor.DATA_ASK,Color.RED);
        colors.put(ThemeColor.DATA_BID,Color.BLUE);
        colors.put(ThemeColor.DATA_POSITIVE_NET_CHANGE,Color.GREEN.darker());
        colors.put(ThemeColor.DATA_NEGATIVE_NET_CHANGE,Color.RED);
        colors.put(ThemeColor.DATA_STRIKES,Color.WHITE);
        
    }
    
    /**
     * Color values keyed by ThemeColor; written by the constructor, setColor, copyFrom and
     * fromXml.
     */
    private HashMap colors;

    /**
     * Font values keyed by ThemeFont; fromXml rebuilds them from the default font, so a font's
     * family is not preserved through XML.
     */
    private HashMap fonts;
  

    

    /**
     * fromXml can replace this object with a new Property, so code holding the result of
     * getRowInsets may end up with a stale instance.
     */
    private Property rowInsets;
    public Property getRowInsets(){
        return rowInsets;
    }

    /**
     *  Gets the rowInsetsValue attribute of the DataLookSettings object
     *
     *  @return                  The rowInsetsValue value
     */
    public int getRowInsetsValue(){
        try{
            if(rowInsets==null){
                return 0;
            }
            // The stored value is doubled, e.g. 3 gives 6. A null inset gives 0, and a value that
            // is not an Integer is reported and also gives 0.
            return 2 * ((Integer) rowInsets.getValue()).intValue();
        }
        catch(Exception ex){
            ErrorReporter.report(ex,getClass(),"Get Insets Value");
        }
        return 0;
    }


    /**
     *  Gets the color attribute of the DataLookSettings object
     *
     *  @return      The color value
     */
    public Color getColor(ThemeColor key){
        // Returns null for a key that has no entry.
        return(Color) colors.get(key);
    }


    /**
     *  Sets the color attribute of the DataLookSettings object
     *
     *  @param  color  The new color value
     */
    public void setColor(ThemeColor key, Color color){
        colors.put(key,color);
    }

    /**
     *  Gets the font attribute of the DataLookSettings object
     *
     *  @return      The font value
     */
    public Font getFont(ThemeFont key){
        return(Font) fonts.get(key);
    }


    /**
     *  Sets the font attribute of the DataLookSettings object
     *
     *  @param  font  The new font value
     */
    public void setFont(ThemeFont key, Font font) {
        fonts.put(key,font);
    }


    /**
     *  Copies the colors, fonts and row insets of another look
     *
     *  @param  from  the look to copy from
     */
    public void copyFrom(DataLookSettings from){
        // Copying from null or from itself is a no-op.
        if(from==null || from==this){
            return;
        }
        // Color and Font objects are shared between the two looks, not duplicated.
        setColor(ThemeColor.HEADER_BG,from.getColor(ThemeColor.HEADER_BG));
        setColor(ThemeColor.HEADER_LABELS,from.getColor(ThemeColor.HEADER_LABELS));
        setColor(ThemeColor.HEADER_LINKS,from.getColor(ThemeColor.HEADER_LINKS));
        setColor(ThemeColor.HEADER_LINKS_MOUSE_OVER,from.getColor(ThemeColor.HEADER_LINKS_MOUSE_OVER));
        setColor(ThemeColor.HEADER_TITLE,from.getColor(ThemeColor.HEADER_TITLE));
        setColor(ThemeColor.HEADER_VALUES,from.getColor(ThemeColor.HEADER_VALUES));
        setColor(ThemeColor.VIEW_BG,from.getColor(ThemeColor.VIEW_BG));
        setColor(ThemeColor.VIEW_LABELS,from.getColor(ThemeColor.VIEW_LABELS));
        setColor(ThemeColor.VIEW_NAME,from.getColor(ThemeColor.VIEW_NAME));
        setColor(ThemeColor.DATA_ASK,from.getColor(ThemeColor.DATA_ASK));
        setColor(ThemeColor.DATA_BID,from.getColor(ThemeColor.DATA_BID));
        setColor(ThemeColor.DATA_DEFAULT,from.getColor(ThemeColor.DATA_DEFAULT));
        setColor(ThemeColor.DATA_NEGATIVE_NET_CHANGE,from.getColor(ThemeColor.DATA_NEGATIVE_NET_CHANGE));
        setColor(ThemeColor.DATA_POSITIVE_NET_CHANGE,from.getColor(ThemeColor.DATA_POSITIVE_NET_CHANGE));
        setColor(ThemeColor.DATA_STRIKES,from.getColor(ThemeColor.DATA_STRIKES));
        setColor(ThemeColor.TABLE_COLUMNS,from.getColor(ThemeColor.TABLE_COLUMNS));
        setColor(ThemeColor.TABLE_DATA,from.getColor(ThemeColor.TABLE_DATA));
        setColor(ThemeColor.TABLE_EVEN_ROW_BG,from.getColor(ThemeColor.TABLE_EVEN_ROW_BG));
        setColor(ThemeColor.TABLE_GRID,from.getColor(ThemeColor.TABLE_GRID));
        setColor(ThemeColor.TABLE_NAME,from.getColor(ThemeColor.TABLE_NAME));
        setColor(ThemeColor.TABLE_ODD_ROW_BG,from.getColor(ThemeColor.TABLE_ODD_ROW_BG));
        setColor(ThemeColor.TABLE_STRIKES_BG,from.getColor(ThemeColor.TABLE_STRIKES_BG));
        setFont(ThemeFont.HEADER_LABELS,from.getFont(ThemeFont.HEADER_LABELS));
        setFont(ThemeFont.HEADER_LINKS,from.getFont(ThemeFont.HEADER_LINKS));
        setFont(ThemeFont.HEADER_TITLE,from.getFont(ThemeFont.HEADER_TITLE));
        setFont(ThemeFont.HEADER_VALUES,from.getFont(ThemeFont.HEADER_VALUES));
        setFont(ThemeFont.VIEW_LABELS,from.getFont(ThemeFont.VIEW_LABELS));
        setFont(ThemeFont.VIEW_NAME,from.getFont(ThemeFont.VIEW_NAME));
        setFont(ThemeFont.TABLE_COLUMNS,from.getFont(ThemeFont.TABLE_COLUMNS));
        setFont(ThemeFont.TABLE_DATA,from.getFont(ThemeFont.TABLE_DATA));
        setFont(ThemeFont.TABLE_NAME,from.getFont(ThemeFont.TABLE_NAME));
        setFont(ThemeFont.TABLE_SELECTED,from.getFont(ThemeFont.TABLE_SELECTED));
        setFont(ThemeFont.TABLE_STRIKES,from.getFont(ThemeFont.TABLE_STRIKES));
        // Copies only the inset value into this look's own Property, so the two looks never share
        // the Property object.
        rowInsets.setValue(from.rowInsets.getValue());
    }

    /**
     *  Gets the DataLookSettings as XML element
     *
     *  @return    The element containing all the properties
     *  data of the look.
     */
    public XmlNode toXml(){
        XmlNode parent = new XmlNode("data_look");
        XmlNode colorsNode = new XmlNode("data_look_colors");
        {
            XmlNode pNode;
            // HashMap iteration order is unspecified, so the order of the property nodes varies;
            // fromXml matches them by name, so the order does not matter.
            for (Iterator it = colors.entrySet().iterator(); it.hasNext(); ){
                Map.Entry entry=(Map.Entry)it.next();
                pNode = new XmlNode("property");
                pNode.setAttribute("name", ((ThemeColor)entry.getKey()).getLabel());
                pNode.setAttribute("type", "color");
                // getRGB packs alpha into a signed int, e.g. Color.RED is written as -65536;
                // fromXml reads it back with alpha enabled.
                pNode.setAttribute("value", String.valueOf(((Color) entry.getValue()) .getRGB()));
                colorsNode.addChild(pNode);
            }
        }
        parent.addChild(colorsNode);

        XmlNode fontsNode = new XmlNode("data_look_fonts");
        {
            XmlNode pNode;
            for (Iterator it = fonts.entrySet().iterator(); it.hasNext(); ){
                Map.Entry entry=(Map.Entry)it.next();
                pNode = new XmlNode("property");
                pNode.setAttribute("name", ((ThemeFont)entry.getKey()).getLabel());
                pNode.setAttribute("type", "font");
                // Only size and style are written. No family is saved, because fromXml rebuilds
                // each font from the default one.
                pNode.setAttribute("size", String.valueOf(((Font) entry.getValue()) .getSize()));
                pNode.setAttribute("style", String.valueOf(((Font) entry.getValue()) .getStyle()));
                fontsNode.addChild(pNode);
            }
        }
        parent.addChild(fontsNode);

        // Row Insets
        XmlNode rowInsetsNode = new XmlNode("row_insets");
        rowInsetsNode.addChild(PropertyFactory.getInstance().propertyToElement(rowInsets));
        parent.addChild(rowInsetsNode);
        return parent;
    }

    /**
     *  Reads the information stored into the given XML element
     *
     *  @param parent  the element to read the properties from.
     */
    public void fromXml(XmlNode parent){
        if(parent==null){
            return;
        }
        XmlNode node;
        // A missing colors, fonts or row_insets section leaves the current values of that part as
        // they are.
        XmlNode colorsNode=parent.getChild("data_look_colors");
        if(colorsNode!=null){
            Vector colorsVect = colorsNode.getChildren();
            for (Iterator it = colorsVect.iterator(); it.hasNext(); ){
                node = (XmlNode) it.next();
                String name = node.getAttribute("name");
                
                // A name with no matching ThemeColor is skipped, so entries for removed keys do
                // not break loading.
                ThemeColor key=ThemeColor.fromLabel(ThemeColor.values(),name);
                if(key==null){
                    // unknown color name, skipped
                    continue;
                }
                String value = node.getAttribute("value");
                // A missing or non-numeric value makes Integer.parseInt throw, and that exception
                // is not caught here.
                Color color = new Color(Integer.parseInt(value), true);
                setColor(key, color);
            }
        }
        
        XmlNode fontsNode = parent.getChild("data_look_fonts");
        if(fontsNode!=null){
            Vector fontsVect = fontsNode.getChildren();
            for(Iterator it = fontsVect.iterator(); it.hasNext(); ){
                node = (XmlNode) it.next();
                String name = node.getAttribute("name");
                
                ThemeFont key=ThemeFont.fromLabel(ThemeFont.values(),name);
                if(key==null){
                    // unknown font name, skipped
                    continue;
                }
                
                int fontSize = Integer.parseInt(node.getAttribute("size"));
                int fontStyleInt=Integer.parseInt(node.getAttribute("style"));
                // Only a style exactly equal to Font.BOLD loads as bold; any other value, e.g. 3
                // (bold plus italic), loads as plain.
                boolean fontBold=(fontStyleInt==Font.BOLD);
                Font f=FontFactory.getDefaultFontByStyle(fontBold?FontStyle.STYLE_BOLD:FontStyle.STYLE_PLAIN);
                setFont(key,FallbackFont.deriveSize(f,(float)fontSize));
            }
        }
        // Insets Settings
        XmlNode insetsNode = parent.getChild("row_insets");
        if (insetsNode != null) {
            // The first child of row_insets becomes the new inset Property, replacing the object
            // rather than copying its value; an empty row_insets element makes firstElement throw.
            rowInsets = PropertyFactory.getInstance()
            .propertyFromElement((XmlNode) insetsNode.getChildren().firstElement());
        }
    }

    /**
     *  Returns a copy of this look
     *
     *  @return    the copy
     */
    @Override
    public Object clone(){
        // Delegates to copy, so the clone gets fresh maps and no CloneNotSupportedException is
        // involved.
        return copy();
    }
}
