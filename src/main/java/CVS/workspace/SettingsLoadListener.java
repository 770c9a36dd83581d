package CVS.workspace;

import CVS.xml.XmlNode;

/**
 * Recipient of callbacks that occur during a settings load process.
 */
public interface SettingsLoadListener
{
	/**
	 * Called to allow recipient to perform any pre-load steps needed.
	 */
	public void prepare();
	
	/**
	 * Load data from store.
	 */
	public void load();
	
	/**
	 * Called so recipient can update a persisted copy of its settings.
	 */
	public void save();
	
	/**
	 * Called so recipient can perform post-settings load logic.
	 */
	public void finish();
	
	/**
	 * Called so recipient can perform any necessary cleanup.
	 */
	public void cleanup();
   
   /**
    * called to catch settings for future apply
    */
   public void apply(XmlNode node);
}
