/*
 * Sends one XML tree under a given file name through the server API's cached request, as a named
 * worker thread task.
 */
package CVS.themes;

import CVS.quotes.ServerAPI;
import CVS.util.WorkerThread;
import CVS.xml.XmlNode;

class SaveThemeTask extends WorkerThread
{

	/**
	 * Set once in the constructor and read only by doWork.
	 */
	String fileName;
	XmlNode root;

	public SaveThemeTask(ThemesManager themesManager, String fileName, XmlNode root)
	{
	    super("Themes - Save To Server");
	    this.fileName = fileName;
	    this.root = root;
	}

	@Override
	protected void doWork()
	{
	    ServerAPI.getInstance().sendCachedRequest(fileName, root);
	}

}
