/*
 * Holds one settings file path. load and save read and write that path, and clear sets it to null,
 * which later calls pass on unchanged.
 */
package CVS.blotter;

/**
* Store for settings.
*/
class SettingsStore
{
	private String filePath;
	
	public SettingsStore(String file)
	{
		filePath = file;
		BlotterSettings.load(file);	
	}
	
	public void clear()
	{
		filePath = null;
	}
	
	public BlotterSettings load()
	{
		return BlotterSettings.load(filePath);
	}
	
	public void save(BlotterSettings value)
	{
		BlotterSettings.saveToFile(value,filePath);
	}
}
