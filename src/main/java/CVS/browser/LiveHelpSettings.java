/*
 * Holds the live-help chat path, host and workgroup in one lazily created instance whose fields
 * start from built-in values.
 */
package CVS.browser;

import CVS.CVSApplication;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

/**
 * Live Help connection settings; the defaults can be overridden by
 *   settings/config_live_help.xml in the working folder.
 */
class LiveHelpSettings
{
  private static LiveHelpSettings instance = null;

  private String chatPath = "/webchat/queue.jsp";
  private String host = "http://chat.vendor.example:9090";
  private String workgroup = null;

  /**
   * The file, host and workgroup attributes on the root node each replace their field only when
   * present; without the file or a workgroup attribute, workgroup stays null.
   */
  private LiveHelpSettings()
  {
    XmlFile configFile = new XmlFile(CVSApplication.getWorkingFolder() + "settings" + XmlFile.SEPARATOR + "config_live_help.xml");
    XmlNode rootNode = configFile.load();

    if (rootNode != null)
    {
      String temp = rootNode.getAttribute("file");
      if (temp != null)
        this.chatPath = temp;
      temp = rootNode.getAttribute("host");
      if (temp != null)
        this.host = temp;
	    temp = rootNode.getAttribute("workgroup");
	    if (temp != null)
		    this.workgroup = temp;
    }
  }

  static LiveHelpSettings getInstance()
  {
    // The first call reads the file; later calls return that same instance, so edits made to the
    // file afterwards are not seen.
    if (instance == null)
      instance = new LiveHelpSettings();
    return instance;
  }

  public String getHost()
  {
    return host;
  }

	public String getWorkgroup()
	{
		return workgroup;
	}
}
