package CVS.instrument.look;

import CVS.ComponentsV2.FontFactory;
import CVS.LifecycleObject;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.awt.Color;

import javax.swing.JComponent;

/** Look settings class for settings related to visual appearence */
public class LookSettings
	extends LifecycleObject
{
   /** common color for Instrument*/
   public final static Color GRID_COLOR      = new Color(230, 230, 230);

   /**
    * Default for both the "table bid" and "chart color" properties.
    */
   public final static Color HEADER_COLOR    = new Color(30, 61, 115);


   public final static Color DARK_GREEN   = Color.GREEN.darker().darker();
   public final static Color ASK_COLOR    = Color.RED;

   //ivars
   private PropertyGroup store = new PropertyGroup();
   

	public LookSettings() 
	{
		// Defaults are installed at construction, so every property name used by getColor,
		// getComponent and LookPanel exists before any load or copy.
		initDefaults(store.getChangeListener());
	}
	@Override
   public void release()
   {
      if(isReleased2()) return;
      store.release();
      super.release();
   }
   /**
    * initialize look attributes
    * @param pList - destination container
    */
   private void initDefaults(PropertyVisitor pList)
   {
      final PropertyFactory propFactory = PropertyFactory.getInstance();
      pList.visit
   	(
         propFactory.intProperty("fontSize", FontFactory.getInstance().resolveDefaultSize(), 9, 36)
      );
      pList.visit
      (
         propFactory.colorProperty("background", Color.WHITE)
      );
      pList.visit(propFactory.colorProperty("foreground", Color.BLACK));
      pList.visit(propFactory.colorProperty("table odd bg", Color.WHITE));
      pList.visit(propFactory.colorProperty("table even bg", Color.WHITE));
      pList.visit(propFactory.colorProperty("table bid", HEADER_COLOR));
      pList.visit(propFactory.colorProperty("table ask", ASK_COLOR));
      // "grid" has no editor row in LookPanel; it changes through code, such as when the
      // background changes.
      pList.visit(propFactory.colorProperty("grid", GRID_COLOR));      
      pList.visit(propFactory.colorProperty("chart color", HEADER_COLOR));
	}

	/**
	 * update contents of property container with contents of specified object
	 * @param src - LookSettings to update from
	 */
	public void update(LookSettings src)
	{
		// A null or self source is ignored. Copy failures are reported, not rethrown.
		if(src == null || src == this) return;
		try
		{	   
			store.getModel().copyFrom(src.store.getModel());
		}
		catch(Throwable t)
		{
			ErrorReporter.report(t, getClass(), "LookSettings.update() - ");
		}
	}

	/** implementation of cloneable interface method */
	@Override
	public Object clone()
	{
		// Starts from the constructor's defaults, then overwrites them with this object's values.
		LookSettings ret = new LookSettings();
		ret.update(this);

		return ret;
	}

   /**
    * load part of setting from specified tag
    * @param parentTag - parent XML tag
    */
   public void loadFromXML(XmlNode parentTag)
   {
      try
      {
         XmlNode look = parentTag.getChild("look");
         if(look == null)
            return;
         
         String ver = look.getAttribute("version");
         // Only a missing version or "1.0" is read; any other version leaves the current values as
         // they are.
         if(ver == null || ver.equals("1.0"))
         {
            XmlNode props = look.getChild("properties");
            if(props != null)
               return;
            
            
            XmlNode container = look.getChild("container");
            if(container != null)
            {
               PropertyContainer model = getSettings();
               if(model != null)
                  model.setPropertyKind(container);
            }
            
         }
      }
      catch(Throwable t)
      {
         ErrorReporter.report(t, getClass(), "LookSettings.loadFromXML() - ");
      }
   }

   /**
    * save part of settings to parent tag specified
    * @param parentTag - parent xmlTag where data will appear
    */
   public void saveToXML(XmlNode parentTag)
   {
      try
      {
         //create container tag
         XmlNode container = store.getModel().getPropertyKind();
         
         // The tag written has no version attribute, which loadFromXML treats as "1.0".
         XmlNode lookTag = new XmlNode("look");
         lookTag.addChild(container);
         
         parentTag.addChild(lookTag);
      }
      catch(Throwable t)
      {
         ErrorReporter.report(t, getClass(), "LookSettings.saveToXML() - ");
      }
   }
   
   /**
    * get fontsize for whole Instrument
    * @return font size or 0 if failed
    */
   public int getFontSize()
   {
      // Returns 0 when the property is missing or its value cannot be read as an Integer.
      int nFontSize = 0;
      try
      {
         Property fontSizeProp = store.getModel().getProperty("fontSize");
         //perform check)
         if(fontSizeProp == null)
            return nFontSize;
            
         //get fontsize
         nFontSize = ((Integer)fontSizeProp.getValue()).intValue();
      }
      catch(Throwable t)
      {
         ErrorReporter.report(t, getClass(), "LookSettings.getFontSize() - ");
      }
      
      return nFontSize;
   }
   
   /**
    * set common font size for whole Instrument
    * @param fontSize - font size to set
    */
   public void setFontSize(int fontSize)
   {
      try
      {
         //allocate new property
         Property prop = PropertyFactory.getInstance().intProperty("fontSize", fontSize, 9, 36);
         //check it out
         if(prop != null)
            store.getModel().setProperty("fontSize", prop);
      }
      catch(Throwable t)
      {
         ErrorReporter.report(t, getClass(), "LookSettings.setFontSize() - ");
      }
   }
   
   
   /**
    * get reference to settings container
    * @return settings container associated with this object
    */
   public PropertyContainer getSettings()
   {
      return store.getModel();
   }
   
   /**
    * get color represented by color property specified by uniqe identifier
    * @param strId - unique identifier of color property
    * @return color represented by property specified
    */
   public Color getColor(String strId)
   {
      // Returns null for an unknown id.
      Color clr = null;
      
      PropertyContainer model = store.getModel();
      Property clrProp = model.getProperty(strId);
      
      if(clrProp != null)
         clr = (Color)clrProp.getValue();
         
      return clr;
   }
   
   /**
    * get component that represents property specified by it's id
    * @param strId - unique propert identifier
    * @return component allocated for property specified by id, null if property not found
    */
   public JComponent getComponent(String strId)
   {
      // Returns null for an unknown id; LookPanel.createRow uses the result directly, so every id
      // it passes must be one of the defaults.
      PropertyContainer model = store.getModel();
      Property prop = model.getProperty(strId);
      //check if property found
      if(prop != null)
         return prop.getOrCreateComponent();

      //failed to find property
      return null;
   }
}
