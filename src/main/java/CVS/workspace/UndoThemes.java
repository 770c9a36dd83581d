/*
 * Saves and restores theme settings for undo in numbered folders under settings/undo. saveThemes
 * writes each pane's module config into undoTheme.xml, keyed by the pane's title, and returns the
 * folder. restoreThemes later reads that folder to reload each pane's config and notify the pane.
 * saveDefaultTheme advances the folder number and saves a snapshot of the active theme to
 * undoTheme_default.xml. restoreDefaultTheme loads that file module by module back into the
 * current theme.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.themes.ModuleConfig;
import CVS.themes.Theme;
import CVS.themes.ThemesManager;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

public class UndoThemes
{
	/**
	 * Folder number. Only saveDefaultTheme increments it, and saveThemes reuses the current value.
	 * So saveDefaultTheme followed by saveThemes writes both files into one folder, e.g. themes_1.
	 */
	private int						counter	= 0;

	private static UndoThemes	instance	= null;

	/**
	 * Singleton
	 */
	private UndoThemes()
	{}

	/**
	 * @return the instance
	 */
	public static UndoThemes getInstance()
	{
		if (instance == null)
			instance = new UndoThemes();
		return instance;
	}

	public String saveThemes()
	{
		String folderPath = CVSApplication.getWorkingFolder()
				+ File.separator + "settings" + File.separator + "undo" + File.separator
				+ "themes_" + counter;

		File folder = new File(folderPath);

		// mkdir creates only the last folder of the path, not missing parent folders.
		if (!folder.exists())
		{
			folder.mkdir();
		}

		String path = folderPath + File.separator + "undoTheme.xml";

		XmlNode root = new XmlNode("themes");

		ObjectListView workspaceInfo = CVSModulesFactory.getInstance().getWorkspaceInfo();

		for (int i = 0; i < workspaceInfo.size(); i++)
		{
			AbstractContentPane acp = (AbstractContentPane) workspaceInfo.get(i);
			String id = acp.getTitle2();

			// Panes without a module config are skipped, so the file holds entries only for panes
			// that have one.
			ModuleConfig config = acp.createContentFor(id);
			if (config != null)
			{
				XmlNode temp = config.saveToElement();
				temp.setAttribute("id", id);
				root.addChild(temp);
			}
		}

		XmlFile xmlfile = new XmlFile(path);

		xmlfile.save(root);

		return folderPath;
	}

	public void restoreThemes(String folderPath)
	{
		String path = folderPath + File.separator + "undoTheme.xml";

		ObjectListView workspaceInfo = CVSModulesFactory.getInstance().getWorkspaceInfo();

		XmlFile xmlfile = new XmlFile(path);

		XmlNode root = xmlfile.load();

		Vector children = root.getChildren();

		for (int i = 0; i < workspaceInfo.size(); i++)
		{
			AbstractContentPane acp = (AbstractContentPane) workspaceInfo.get(i);

			ModuleConfig config = acp.createContentFor(acp.getTitle2());

			if (config != null)
			{
				Iterator iterator = children.iterator();

				while (iterator.hasNext())
				{
					XmlNode xmlNode = (XmlNode) iterator.next();

					String id = xmlNode.getAttribute("id");

					// The stored id is matched against the pane title and the first matching child
					// wins. Panes with no saved entry keep their config.
					if (id.equals(acp.getTitle2()))
					{
						config.loadFromElement(xmlNode);

						acp.onFileChanged(config);
						break;
					}
				}
			}
		}
	}

	public void saveDefaultTheme()
	{
		counter++;
		
		String folderPath = CVSApplication.getWorkingFolder()
				+ File.separator + "settings" + File.separator + "undo" + File.separator
				+ "themes_" + counter;

		File folder = new File(folderPath);

		if (!folder.exists())
		{
			folder.mkdir();
		}

		String path = folderPath + File.separator + "undoTheme_default.xml";

		Theme activeTheme = ThemesManager.getInstance().getActiveThemeSnapshot();

		activeTheme.save(path);
	}

	public void restoreDefaultTheme(String folderPath)
	{
		String path = folderPath + File.separator + "undoTheme_default.xml";

		XmlFile xmlfile = new XmlFile(path);

		XmlNode root = xmlfile.load();

		Vector children = root.getChildren();

		Theme currentTheme = ThemesManager.getInstance().getActiveThemeSnapshot();

		for (int i = 0; i < children.size(); i++)
		{
			XmlNode xmlNode = (XmlNode) children.elementAt(i);

			// Children whose id names no module in the current theme are ignored. Each matched
			// module is loaded and then saved on its own.
			ModuleConfig config = currentTheme.getModule(xmlNode.getAttribute("id"));

			if (config != null)
			{
				config.loadFromElement(xmlNode);

				config.save();
			}
		}
	}
}
