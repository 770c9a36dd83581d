package CVS.themes;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.quotes.ServerAPI;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;
import CVS.workspace.UndoThemes;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class provides a centralized way to deal with themes from other application components.
 * 
 * In order to get hold of an instance of this singleton class, the following call should be
 * used: ThemesManager.getInstance().
 *
 * It is responsible for:
 *      1) loading the basic theme settings from the xml file
 *      2) loading the settings of each theme
 *      3) providing access to the currently active theme
 *      4) providing a centralized point for saving theme data
 *
 * It also provides methods to do theme specific operations from various points
 * within the application GUI.
 */
public class ThemesManager {
    /**
     * Local theme configuration. loadUserThemes reads it and saveDefaultThemes writes it; other
     * saves go through ServerAPI instead.
     */
    public static final String configPath = CVSApplication.getWorkingFolder() + "settings" +
    File.separatorChar + "config_themes_v2.xml";

    /**
     * Holds one XML file per user theme. The trailing separator lets a bare file name be appended
     * directly.
     */
    public static final String themesDir = CVSApplication.getWorkingFolder() + "settings" +
    File.separatorChar + "themes_v2" + File.separatorChar;

    private static volatile ThemesManager instance = null;

    private Theme activeTheme;

    /**
     * Maps each theme descriptor to its loaded Theme.
     */
    private Hashtable themeHolders2 = new Hashtable();

    /**
     * The user themes loaded from the local configuration file.
     */
    private HashSet themeSet = new HashSet();

    /**
     * Output of Themes in the right order
     */
    private Vector themeList = new Vector();

    /**
     * Snapshot copy of the active theme.
     */
    private Theme activeThemeCopy;

    /**
     * Starts with a Default theme and takes its snapshot, so a snapshot exists before any theme
     * list has been loaded.
     */
    private ThemesManager() {
        // at startup, we should have the Default theme loaded
        activeTheme = new Theme("Default");
        updateThemeSnapshot();
        
        // make sure the theme Folder already exists
        try {
            // Calling mkdirs on an existing folder is harmless. Any failure is only reported, and
            // construction continues.
            new File(themesDir).mkdirs();            
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "in constructor");
        }
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static ThemesManager getInstance() {
        if (ThemesManager.instance == null) {
            ThemesManager.instance = new ThemesManager();
        }
        return ThemesManager.instance;
    }

    /**
     * Rebuilds everything from scratch. User themes go into themeSet, legacy themes into
     * themeList, and both go into themeHolders2. The active theme ends up null, so getActiveTheme
     * falls back to Default.
     */
    private void reloadThemes() {

    	// clearThemes is skipped when there is no active theme, so the collections are then added
    	// to as they stand.
    	if (activeTheme != null)
    		clearThemes();

    	loadUserThemes();
    	loadLegacyThemes();
    }

	/**
	 * Entries read here land only in themeSet and themeHolders2, never in themeList. They are
	 * visible through getAllThemes, not getThemes.
	 */
	private synchronized void loadUserThemes()
	{
        // file system storage
    	XmlFile xmlFile = new XmlFile(configPath);
	    XmlNode root = xmlFile.load();

        if (root != null)      // null when there is no file yet
        {
            final Vector elements = root.getChildren();
            for (int i = 0; i < elements.size(); i++) {
                final XmlNode tab = (XmlNode) elements.elementAt(i);
                final String themeName = tab.getAttribute("name");
                final String themeFile = tab.getAttribute("file");
                final String themeColor = tab.getAttribute("color");
                final String blackAndWhite = tab.getAttribute("useBlackAndWhite");
                final String oddEvenColors = tab.getAttribute("useOddAndEvenColors");

                Color baseColor = null;
                try {
                    // The color is stored as the signed int from Color.getRGB(). An entry whose
                    // color is missing or not a number is skipped entirely. For example,
                    // "-16777216" reads back as opaque black.
                    final int color = Integer.parseInt(themeColor);
                    baseColor = new Color(color);
                } catch (Throwable tEx) {
                    continue;
                }

                // Only the exact value "yes" turns the flag on. Any other value counts as false.
                final Boolean useBlackAndWhite = blackAndWhite.equals("yes") ? true : false;
                Boolean oddAndEvenColors = false;
                // This attribute may be absent, and then the flag stays false.
                if (oddEvenColors != null)
                    oddAndEvenColors = oddEvenColors.equals("yes") ? true : false;

                ThemeSettings settings = new ThemeSettings(themeName, baseColor, useBlackAndWhite, oddAndEvenColors);
                Theme2 td = new Theme2(settings);
                Theme theme = new Theme(td);
                theme.load(themesDir + themeFile);

                themeSet.add(td);
                themeHolders2.put(td, theme);
            }
        }
	}

	/**
	 * Parses the same attributes as loadUserThemes, but loads the config and each theme's XML
	 * through ServerAPI. The list is sorted once, after every entry has been added.
	 */
	private synchronized void loadLegacyThemes() {
		XmlNode root = ServerAPI.getInstance().readSetting("config_themes_v1.xml", false);
        if (root != null) {
            final Vector elements = root.getChildren();
            for (int i = 0; i < elements.size(); i++) {
                final XmlNode tab = (XmlNode) elements.elementAt(i);
                final String themeName = tab.getAttribute("name");
                final String themeFile = tab.getAttribute("file");
                final String themeColor = tab.getAttribute("color");
                final String blackAndWhite = tab.getAttribute("useBlackAndWhite");
                final String oddEvenColors = tab.getAttribute("useOddAndEvenColors");

                Color baseColor = null;
                try {
                    final int color = Integer.parseInt(themeColor);
                    baseColor = new Color(color);
                } catch (Throwable tEx) {
                    continue;
                }

                final Boolean useBlackAndWhite = blackAndWhite.equals("yes") ? true : false;
                Boolean oddAndEvenColors = false;
                if (oddEvenColors != null)
                    oddAndEvenColors = oddEvenColors.equals("yes") ? true : false;

                ThemeSettings settings = new ThemeSettings(themeName, baseColor, useBlackAndWhite, oddAndEvenColors);
                Theme2 td = new Theme2(settings);
                Theme theme = new Theme(td);
                theme.fromXml(ServerAPI.getInstance().readSetting(themeFile, false));

                themeList.addElement(td);
                themeHolders2.put(td, theme);
            }
            Sorter.sort(themeList);
        }
	}

    /**
     * Releases every loaded theme and empties all three collections. The active theme is released
     * separately only when it is Default, since any other active theme came from themeHolders2 and
     * was already released in the loop.
     */
    private synchronized void clearThemes() {

    	themeList.clear();
    	themeSet.clear();

		Object array2[] = themeHolders2.values().toArray();

		for (int i = 0; i < array2.length; i++) {
			Theme theme = (Theme) array2[i];
			theme.release();
		}
		themeHolders2.clear();

		if (activeTheme != null) {
			if (activeTheme.getName().equals("Default")) {
				activeTheme.release();
			}
			activeTheme = null;
		}
    }

    /**
     * Returns the active theme. DO NOT MODIFY IT.
     *
     * The same active Theme instance is used across the application GUI
     * and everyone can read it. Every change into a theme should be done
     * through this ThemesManager class.
     */
    Theme getActiveTheme() {
        if (activeTheme == null) {
            // we only get here if the {@link #setActiveTheme(Theme2)} method
            // fails in one way or another
            activeTheme = new Theme("Default");
        }
        return activeTheme;
    }

    /**
     * Sets the current active theme.
     *
     * It's usually set after the user chooses one theme from the GUI list of themes.
     *
     * @param key  the descriptor of the chosen theme
     */
    void setActiveTheme(Theme2 key) {
		// A key that is not registered in themeHolders2 gives null here and leads to the Default
		// fallback below.
		Theme theme = (Theme) themeHolders2.get(key);

        if (theme != null) {
        	// Only a Default active theme is released. Any other active theme stays owned by
        	// themeHolders2.
        	if (activeTheme != null){
        		// release the active theme
	            if (activeTheme.getName().equals("Default")) {
		                activeTheme.release();
		        }
        	}
            activeTheme = theme;
        } else if ((activeTheme == null) || !activeTheme.getName().equals("Default"))    {
            activeTheme = new Theme("Default");
        }
    }

    /**
     * Creates, saves and activates a new theme. The name "Default" is reserved and silently
     * ignored.
     */
    void addTheme(String themeName, Color baseColor, boolean blackAndWhite, boolean oddAndEven) {
        if (themeName.equals("Default"))
            return;

        ThemeSettings s = new ThemeSettings(themeName, baseColor, blackAndWhite, oddAndEven);

        Theme2 td = new Theme2(s);
        Theme theme = new Theme(td);

        // If the descriptor is already registered, the method returns without listing, saving or
        // activating anything.
        if (themeHolders2.get(td) != null)    // Key found - must not happen
            return;

        String f = td.getId();
        themeHolders2.put(td, theme);
        themeList.addElement(td);
        Sorter.sort(themeList);

        // Example: the name "My Theme" with id 7 gives "Theme_My_space_Theme_7.xml".
        String fileName = buildThemeFileName(themeName, f);

        XmlNode root = theme.toXml();
        new SaveThemeTask(this, fileName, root).start();

        saveThemeConfig();

        // Activation comes after saveThemeConfig, so the queued config's "active" attribute still
        // holds the previously active theme's id.
        setActiveTheme(td);      // make the new theme active
    }

    /**
     * Releases the old Theme and registers a fresh Theme for a new descriptor that keeps the old
     * id.
     */
    void updateTheme(String fileName, Theme2 key, String newThemeName, Color baseColor,
                     boolean blackAndWhite, boolean oddAndEven) {
        if (newThemeName.equals("Default"))
            return;

        Theme theme = (Theme)themeHolders2.get(key);
        if (theme == null)
            return;


        //remove from hashes
		themeList.removeElement(key);
		themeHolders2.remove(key);

        theme.release();
        ThemeSettings s = new ThemeSettings(newThemeName, baseColor, blackAndWhite, oddAndEven);
        Theme2 newDesc = new Theme2(s);
        newDesc.setId(key.getId());       // the updated theme keeps the old id

        Theme theme2 = new Theme(newDesc);

        themeHolders2.put(newDesc, theme2);

        // isRemoteStorage always returns false, so the else branch always runs. It relists and
        // resorts the theme, saves it and rewrites the config.
        if (isRemoteStorage() && isUserTheme(newDesc)) {
            String file = getThemeFile(newDesc);
            if (file != null)
                theme2.save(ThemesManager.themesDir + file);
        } else {
            themeList.addElement(newDesc);
            Sorter.sort(themeList);

            // The descriptor's id becomes fileName, and fileName also forms the id part of the
            // saved file name.
            newDesc.setId(fileName);

            fileName = buildThemeFileName(newThemeName, fileName);
            XmlNode root = theme2.toXml();

            new SaveThemeTask(this, fileName, root).start();

            saveThemeConfig();
        }

        setActiveTheme(newDesc);

    }

    /**
     * The new settings come from the active theme. description only serves the Default check; the
     * clone is saved to its own file.
     */
    void cloneThemeAs(Theme2 description, String newThemeName) {

        if (description.toString().equals("Default"))
            return;

        Theme2 current = getActiveTheme().getSettings();

        Color baseColor = current.getBaseColor();
        boolean blackAndWhite = current.usesBlackAndWhiteForeground();
        boolean oddAndEven = current.usesOddEvenRowsColor();

        ThemeSettings s = new ThemeSettings(newThemeName, baseColor, blackAndWhite, oddAndEven);

        Theme2 desc = new Theme2(s);
        Theme theme = new Theme(desc);

        themeHolders2.put(desc, theme);
        themeList.addElement(desc);

        Sorter.sort(themeList);

        String fileName = newThemeName;
        fileName = buildThemeFileName(fileName, desc.getId());

        XmlNode root = theme.toXml();
        new SaveThemeTask(this, fileName, root).start();

        saveThemeConfig();
        setActiveTheme(desc);
    }

    void removeTheme(Theme2 key) {
        if (key.toString().equals("Default"))
            return;

		// The index is taken before removal, so the theme that slides into this slot can become
		// active.
		int index = themeList.indexOf(key);
		if (index >= 0)
			themeList.removeElement(key);
        Theme theme = (Theme) themeHolders2.remove(key);

        // removing from hashes
        if (theme != null) {
            theme.release();
            saveThemeConfig();
        }

        // This is an identity test. It is also true when the key was not registered and no theme
        // is active, since both sides are then null.
        if (activeTheme == theme) {
            // the active theme has been removed
            // we select the theme now at the same position, or the first one
            try {
                // Out of range means the last item was removed or the key was not listed; the
                // first theme is used instead. Example: removing index 2 of 3 leaves size 2, so
                // index 0 is chosen. An empty list yields Default.
                if (index >= themeList.size() || index < 0) {
                    index = 0;
                }
                Theme2 newActiveDesc = index < themeList.size() ?
                        (Theme2) themeList.elementAt(index) : new Theme2("Default");

                setActiveTheme(newActiveDesc);
            } catch (Throwable tEx) {
                ErrorReporter.report(tEx, getClass(), "in delete theme");
                setActiveTheme(new Theme2("Default"));
            }
        }
    }

    Enumeration getThemes() {
    	// Loads only when both collections are empty, so a non-empty list is never reloaded here.
    	if(themeList.isEmpty() && themeSet.isEmpty()) {
       	 reloadThemes();
    	}
        // Enumerates themeList itself, not a copy.
        return themeList.elements();
    }

    /**
     * This method is used to enumerate all user themes
     * @return Enumeration
     */
    Enumeration getAllThemes()
    {
        if (themeSet.isEmpty() && themeList.isEmpty())
            reloadThemes();
        // Sorted copy, so callers cannot alter themeSet through it.
        Vector list = new Vector(themeSet);
        Sorter.sort(list);
        return list.elements();
    }

    /**
     * Iterates all the loaded Theme objects and queues
     * them to be sent to the server, as well as the
     * theme configuration, config_themes_v1.xml
     */
    void saveThemesToServer() {
        saveThemeConfig();

        if( isRemoteStorage() )
            saveDefaultThemes();

        // One save task per loaded theme, started after the config task.
        Object array[] = themeHolders2.values().toArray();
        for (int i = 0; i < array.length; i++) {
            Theme theme = (Theme) array[i];

            Theme2 description = theme.getSettings();

            String fileName = buildThemeFileName(theme.getName(), description.getId());

            XmlNode root = theme.toXml();
            new SaveThemeTask(this, fileName, root).start();
        }
    }

    /**
     * Lists only themeList entries. "active" is "0" when no theme is active.
     */
    private void saveThemeConfig() {
        XmlNode root = new XmlNode("themes");

        String activeThemeId = "0";
        if (activeTheme != null){
            activeThemeId = activeTheme.getSettings().getId();
        }

        root.setAttribute("active", activeThemeId);

        for (int i = 0; i < themeList.size(); i++) {
            Theme2 desc = (Theme2)themeList.elementAt(i);

            String fileName = buildThemeFileName(desc.toString(), desc.getId());

            String name = String.valueOf(desc.getId());

            Color baseColor = desc.getBaseColor();
            String blackAndWhite = desc.usesBlackAndWhiteForeground() ? "yes" : "no";
            String different = desc.usesOddEvenRowsColor() ? "yes" : "no";

            // A null base color is written as 0.
            Integer color = 0;
            if (baseColor != null) {
                color = baseColor.getRGB();
            }
            // getRGB includes the alpha byte, so opaque colors are negative; Color.BLACK gives
            // "-16777216". This matches what the loaders parse back.
            String colorValue = Integer.toString(color.intValue());

            XmlNode tab = new XmlNode("theme");
            tab.setAttribute("id", name);
            tab.setAttribute("color", colorValue);
            tab.setAttribute("useBlackAndWhite", blackAndWhite);
            tab.setAttribute("useOddAndEvenColors", different);
            tab.setAttribute("name", desc.toString());
            tab.setAttribute("file", fileName);

            root.addChild(tab);
        }

        new SaveThemeTask(this, "config_themes_v1.xml", root).start();
    }

    /**
     * Replaces any SPACE characters in the descriptor with "_space_" and
     * afterwards creates a file name from the descriptor and id.
     *
     * @return the file  name of the theme
     */
    String buildThemeFileName(String description, String id) {

        // Each pass replaces the first remaining space. The replacement has no spaces, so the loop
        // ends. Example: "My Dark", "3" gives "Theme_My_space_Dark_3.xml".
        int i;
        while((i = description.indexOf(" ")) >=0)
            description = description.substring(0, i) + "_space_" + description.substring(i + 1);

        return ("Theme_" + description + "_" + id + ".xml");
    }

    /**
     * Retrieves the active Theme Id
     * by parsing the themes xml configuration
     *
     * @return active_theme_idx String
     */
    public String getActiveThemeId()
    {
    	// Reads the stored config, not the in-memory active theme. Returns "0" when there is no
    	// config.
    	XmlNode root = ServerAPI.getInstance().readSetting("config_themes_v1.xml", false);
        if (root == null)
        {
          return "0";
        }
        String activeThemeIdx = root.getAttribute("active");
		return activeThemeIdx;
    }

    /**
     * Opens the ThemesManagerDialog.
     *
     * Returns true if the changes have been applied.
     *
     * @param parent the parent frame that initiated the request
     * @return <b>true</b> if some theme modifications have been applied.
     */
    public boolean showThemesDialog(Component parent) {
        boolean modified = false;

        // The active theme is reset to Default before the dialog opens. The snapshot is refreshed
        // only when changes are applied.
        this.activeTheme = new Theme("Default");

        ThemesManagerDialog dialog = new ThemesManagerDialog();
        dialog.showPopupOnTop(parent, true);

        if (dialog.isApplied()) {
            modified = true;
            UndoThemes.getInstance().saveDefaultTheme();
            saveThemeConfig();
            updateThemeSnapshot();
        }
        dialog.destroy();

        return modified;
    }

    public Theme getThemeFor(Object key) {
        // Expects a Theme2 descriptor; an unknown key gives null.
        return (Theme) themeHolders2.get(key);
    }

    /**
     * Retrieves the current active theme snapshot.
     * Any changes to the active theme won't be reflected
     * in the snapshot.
     *
     * @return a copied instance of a theme object
     */
    public synchronized Theme getActiveThemeSnapshot() {
        // Synchronized with updateThemeSnapshot, so a reader never sees the copy halfway through
        // replacement.
        return activeThemeCopy;
    }

    /**
     * Updates the currently available copy of the theme.
     *
     * Any changes made to the actual theme won't be applied to
     * the copy unless the {@link #updateThemeSnapshot()} is called.
     */
    private synchronized void updateThemeSnapshot() {

        // The previous copy is released before it is replaced.
        if (activeThemeCopy != null){
            // Should release the theme cache, if any.
            activeThemeCopy.release();
        }

        if (activeTheme == null) {
            this.activeThemeCopy = new Theme("Default");
        } else {
            this.activeThemeCopy = (Theme) this.activeTheme.clone();
        }
    }

    boolean isUserTheme(Theme2 description) {
        if( description == null )
            return false;

        // Default counts as a user theme even though it is never stored in themeSet.
        return themeSet.contains(description) || description.toString().equals("Default");
    }

    public boolean isRemoteStorage() {
        return false;
    }

    private String getThemeFile(Theme2 description) {
        try {
            Theme theme = (Theme) themeHolders2.get(description);
            if( theme == null )
                return null;

            // Unlike buildThemeFileName, the file name carries no id: "My Theme" gives
            // "Theme_My_space_Theme.xml".
            String name = theme.getName().replaceAll(" ", "_space_");
            return "Theme_" + name + ".xml";
        } catch (Throwable tEx) {
            ErrorReporter.report(tEx, getClass(), "Themes - get file for the default theme");
        }
        return null;
    }

    /**
     * Saves the user themes, each to its own file, and
     * writes their list to the local configuration file.
     */
    private void saveDefaultThemes()
    {
        try {

            ObjectList templist = null;
            // Hashtable methods lock the table itself, so this copies the values without
            // interleaving with other table operations.
            synchronized(themeHolders2) {
                templist = new ObjectList(themeHolders2.size());
                templist.addAll(themeHolders2.values().iterator());
            }

            Sorter.sort(templist);

            XmlNode root = new XmlNode("themes");
            for(int i = 0; i < templist.size(); i++) {
                Theme theme = (Theme) templist.get(i);

                Theme2 desc = theme.getSettings();

                // Only themes in themeSet, or named Default, are written.
                if( !isUserTheme(desc) ) continue;

                String file = getThemeFile(desc);

                // file system storage
                theme.save(ThemesManager.themesDir + file);

                XmlNode tab = new XmlNode("theme");
                tab.setAttribute("name", theme.getName());
                tab.setAttribute("file", file);
                // A null base color throws here, and the outer catch then stops the whole save.
                tab.setAttribute("color", String.valueOf(desc.getBaseColor().getRGB()));
                tab.setAttribute("useBlackAndWhite", desc.usesBlackAndWhiteForeground() ? "yes" : "no");
                tab.setAttribute("useOddAndEvenColors", desc.usesOddEvenRowsColor() ? "yes" : "no");

                root.addChild(tab);
            }
            templist.release();
            // file system storage
            XmlFile xmlFile = new XmlFile(ThemesManager.configPath);
            // Written after every theme file, so an exception inside the loop leaves the previous
            // config file untouched.
            xmlFile.save(root);
        }
        catch( Throwable tEx ) {
            ErrorReporter.report(tEx, getClass(), "Themes - save default themes");
        }
    }

	/**
	 * Will start the frame themes chooser.
	 * @param parent the component to use as base for the modal dialog
	 * @param frameType the type of frame
	 * @param assignColor the color to assign
	 * @return the result module
	 */
	public ModuleConfig showThemeChooser(Component parent, String frameType, Color assignColor) {
		// the result of this operation
		ModuleConfig result = null;
		// On any failure the error is reported and null is returned, the same as for a dialog that
		// was not accepted.
		try {
			// we initialize the frame theme dialog
			FrameThemesManagerDialog window = new FrameThemesManagerDialog(frameType,
			        assignColor);
			window.showPopupOnTop(parent, true);

			// if the dialog gets confirmed then we return the assembled result
			if (window.isAccepted())
				result = window.getFrameTheme();

			window.destroy();

		} catch( Throwable tEx ) {
			ErrorReporter.report(tEx, getClass(), "CVSThemesManager.showThemeChooserForFrame() - ");
		}
		return result;
	}
}
