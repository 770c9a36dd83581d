package CVS.workspace;

import CVS.CVSApplication;
import CVS.browser.LinkLauncher;
import CVS.browser.LinkType;
import CVS.contentpanes.CVSModulesFactory;
import CVS.orderentry.PendingOperation;
import CVS.quotes.ServerAPI;
import CVS.util.BrowserHelper;
import CVS.util.ErrorReporter;
import CVS.util.FlaggedBrowserDescriptor;
import CVS.util.SwingUtils;
import CVS.web_support.WebBrowser.Browsers.BrowserDescriptor;
import CVS.xml.XmlNode;

import java.awt.Dimension;
import java.util.Map;

import load.descriptors.Descriptor;
import load.descriptors.ItemDescriptor;

/**
 * Opens the windows of the modules on the current workspace and keeps their window settings
 * (side, size, maximized), edited in a MenuPanel and stored in "window_settings.xml".
 */
public class TriggeringManager
{
    private static final String SETTINGS_FILE = "window_settings.xml";
    private static final String SETTINGS_TAG = "windows";
    private static final Dimension DEFAULT_SIZE = new Dimension(765, 465);
    /**
     * The web tools launched by name, each to its link.
     */
    private static final Map<String, LinkType> LINKS = Map.of("Launch DJ News", LinkType.DJ_NEWS,
            "Cattle Fax", LinkType.CATTLE_FAX, "American Option", LinkType.AMERICAN_OPTION);

    private static TriggeringManager instance;

    /**
     * The stored settings; the vertical layout of Time & Sales is an attribute of its root.
     */
    private XmlNode settings;
    private MenuPanel current;

    public static synchronized TriggeringManager getInstance()
    {
        if (instance == null)
        {
            instance = new TriggeringManager();
        }
        return instance;
    }

    private TriggeringManager()
    {
        try
        {
            settings = ServerAPI.getInstance().getCachedSetting(SETTINGS_FILE);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "load window settings");
        }
        if (settings == null)
        {
            settings = new XmlNode(SETTINGS_TAG);
        }
    }

    /**
     * The window settings as they are stored, for the window settings tab of the preferences.
     */
    public MenuPanel createSettings()
    {
        MenuPanel panel = new MenuPanel(this);
        panel.setSettings(settings);
        return panel;
    }

    /**
     * Keeps the settings edited in the panel and stores them.
     */
    public void saveSettings(MenuPanel panel)
    {
        String vertical = settings.getAttribute("verticalLayout");
        settings = panel.getSettings(SETTINGS_TAG);
        if (vertical != null)
        {
            settings.setAttribute("verticalLayout", vertical);
        }
        current = null;
        store();
    }

    /**
     * Stores the current window settings, as part of saving all settings.
     */
    public void saveSettings()
    {
        store();
    }

    private void store()
    {
        try
        {
            ServerAPI.getInstance().writeSettings(SETTINGS_FILE, true, settings);
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "save window settings");
        }
    }

    /**
     * The settings item of a module, read from the stored settings.
     */
    private WindowSettingsPanel findItem(String name)
    {
        if (current == null)
        {
            current = createSettings();
        }
        WindowSettingsPanel item = current.getItem(name);
        if (item == null)
        {
            item = current.getItem(CVSModulesFactory.toInternalName(name));
        }
        return item;
    }

    /**
     * The size new windows of the module open with; the name may be the module's display name.
     */
    public Dimension getDefaultSize(String name)
    {
        WindowSettingsPanel item = findItem(name);
        return (item == null) ? new Dimension(DEFAULT_SIZE) : item.getDefaultSize();
    }

    public WindowPlacement getPlacement(String frameType)
    {
        WindowSettingsPanel item = findItem(frameType);
        return (item == null) ? new WindowPlacement(Alignment.CENTER, new Dimension(DEFAULT_SIZE), false)
                : item.getPlacement();
    }

    /**
     * Opens the module; a web tool's link shows in a browser window of its window settings' size
     * (null is returned then).
     */
    public AbstractContentPane openWindow(String name)
    {
        LinkType link = LINKS.get(name);
        if (link != null)
        {
            FlaggedBrowserDescriptor page = LinkLauncher.describeLink(link);
            Dimension size = getDefaultSize(name);
            page.setFrameConstrain(new BrowserDescriptor.FrameConstrain(size.height, size.width, false));
            BrowserHelper.showBrowserInActiveWindow(page);
            return null;
        }
        return openWindowWith(name, (Descriptor) null);
    }

    /**
     * Opens the module with a pending order operation, such as a ticket to fill in.
     */
    public AbstractContentPane openWindow(String name, PendingOperation operation)
    {
        return openWindowWith(name, (operation == null) ? null : new ItemDescriptor(operation));
    }

    /**
     * Opens a new frame of the module on the current workspace, loaded with the descriptor, and
     * returns its content pane; null when no workspace takes it.
     */
    public AbstractContentPane openWindowWith(String name, Descriptor descriptor)
    {
        if (!SwingUtils.isOnEventThread())
        {
            AbstractContentPane[] result = new AbstractContentPane[1];
            SwingUtils.invokeAndWait(() -> result[0] = openWindowWith(name, descriptor));
            return result[0];
        }
        try
        {
            WorkspacesFrame frame = CVSApplication.getInstance().getWorkspacesFrame();
            WorkspaceDesktop desktop = (frame == null) ? null : frame.currentWorkspace();
            if (desktop == null)
            {
                return null;
            }
            ContentFrame opened = desktop.addFrameById(name, descriptor, false);
            if (opened == null)
            {
                return null;
            }
            if (getPlacement(name).isMaximized())
            {
                opened.maximize(true);
            }
            return opened.getContent();
        }
        catch (Throwable t)
        {
            ErrorReporter.report(t, getClass(), "open window " + name);
            return null;
        }
    }

    /**
     * Opens two module windows side by side, each with its descriptor.
     */
    public void openPairedWindows(String firstName, Descriptor first, String secondName, Descriptor second)
    {
        openWindowWith(firstName, first);
        openWindowWith(secondName, second);
    }

    public static boolean isOptionsChainEnabled()
    {
        return CVSModulesFactory.getInstance().getNames().contains("Options Chain");
    }

    public static boolean isAdvancedOptionsEnabled()
    {
        return CVSModulesFactory.getInstance().getNames().contains("Options");
    }

    /**
     * "true" when Time & Sales scrolls vertically, "false" when horizontally, null when the user
     * never chose.
     */
    public static String getVerticalLayout()
    {
        return getInstance().settings.getAttribute("verticalLayout");
    }

    public static void setVerticalLayout(boolean vertical)
    {
        TriggeringManager manager = getInstance();
        manager.settings.setAttribute("verticalLayout", String.valueOf(vertical));
        manager.store();
    }
}
