package CVS.instrument.look;

import CVS.LifecycleObject;
import CVS.instrument.view.InstrumentColorTheme;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/** Instrument setting class */
public class InstrumentSettings extends LifecycleObject
	implements Cloneable
{
	//ivars
   /**
    * look settings
    */
   private LookSettings look;
   /**
    * selected contract
    */
   private ContractSettings contract;

	/** constructor of object */	
	public InstrumentSettings() 
	{ 
	   // Both parts are created here and released together in release.
	   look = new LookSettings(); 
	   contract = new ContractSettings();
	}
   @Override
	public void release() 
	{
      if(isReleased2()) return;
      look.release();
      contract.release();
      super.release();
	}

	/**
	 * static method for loading most recently used setting for Instrument
	 * through ServiceLocator
	 * @param target settings target object that is result of method
	 */
	public static void loadDefault(InstrumentSettings target)
	{
	   try
	   {
         //get ServiceLocator instance
         ServiceLocator locator = ServiceLocator.getInstance();
         // Only the look part is stored as the default and restored from it; the contract is not.
         // A missing cached response leaves target unchanged.
         XmlNode response = locator.getCachedResponse("Instrument_default.xml");
         if(response == null)
            return;

         // saveDefault writes a "settings" tag holding the "look" tag that is read here.
         target.getLook().loadFromXML(response);	      

      }
      catch(Throwable t)
      {
         ErrorReporter.report(t, InstrumentSettings.class, "Settings.loadDefault() - ");
      }		
	}


   /**
    * static method for saving most recenlty used setting for Instrument
    * through ServiceLocator
    * @param source - source object to save
    */
   public static void saveDefault(InstrumentSettings source)
   {
      if(source == null)
         return;
         
      try
      {
         //setting container tag
         XmlNode settings = new XmlNode("settings");         
         //save look attributes for container first
         source.getLook().saveToXML(settings);
         //hand XML over to ServiceLocator
         ServiceLocator.getInstance().sendCachedRequest("Instrument_default.xml", settings);
      }
      catch(Throwable t)
      {
         ErrorReporter.report(t, InstrumentSettings.class, "Settings.saveDefault() - ");
      }
   }

	/**
	 * copy contents of specified object to this object
	 * @param src object to copy from
	 */
	public void copyFrom(InstrumentSettings src)
	{
		//object
		if(src == null || src == this)
			return;
			
		// A null or self source is ignored; the look copy goes through update, which reports
		// failures instead of throwing.
		look.update(src.look);
		contract.copyFrom(src.contract);
	}
	
	/** create new clone of settings */
	public InstrumentSettings copy()
	{
		InstrumentSettings ret = new InstrumentSettings();
		ret.copyFrom(this);
		return ret;
	}

	/**
	 * load part of setting from specified tag
	 * @param parentTag parent XML tag
	 */
	public void loadFromXML(XmlNode parentTag)
	{
		//load
		look.loadFromXML(parentTag);
		// Both parts read from the same parent tag: look from "look", contract from "data".
		contract.loadFromXML(parentTag);
	}
   
	/**
    * save part of settings to parent tag specified
    * @param parentTag parent xmlTag where data will appear
    */
   public void saveToXML(XmlNode parentTag)
	{
      look.saveToXML(parentTag);
      contract.saveToXML(parentTag);
	}

	/** 
	 * @return look settings
	 */
	public LookSettings getLook()
	{
		return look;
	}
	/**
	 * get contract settings
	 * @return contract settings
	 */
	public ContractSettings getContract()
	{
	   return contract;
	}
	   
	public void applyTo(ModuleConfig config, XmlNode tag)
   {
      if(tag==null)
         return;
      
      // Round trip through a temporary object: read the tag, recolor its table colors from the
      // theme, write it back to the same tag, then release the temporary object.
      InstrumentSettings temp = new InstrumentSettings();
      temp.loadFromXML(tag);
      ((InstrumentColorTheme)config).applyTableColors(temp.getLook());
      temp.saveToXML(tag);
      temp.release();
   }
   /**
    * config must be an InstrumentColorTheme. Both the tag and this object's look get the theme
    * colors, and then this object is saved as the new default.
    */
   public void applyAndSave(ModuleConfig config,XmlNode tag)
   {
      if(config==null)
         return;
      applyTo(config, tag);
      ((InstrumentColorTheme)config).applyTableColors(getLook());
      saveDefault(this);
   }
	
	/** implementation of cloneable interface */
	@Override
	public Object clone()
	{
		return copy();
	}
	
}
