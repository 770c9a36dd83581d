package CVS.news.cards;

import CVS.collections.ObjectListView;
import CVS.contentpanes.CVSModulesFactory;
import CVS.news.look.LookSettings;
import CVS.news.look.Settings;
import CVS.quotes.ServiceLocator;
import CVS.themes.ModuleConfig;
import CVS.util.ErrorReporter;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ResourceDescriptor;
import CVS.xml.XmlNode;

/**
 * Loads, stores and publishes the settings of one news cards frame, and keeps the default
 * settings for new frames under "News_Cards_default.xml".
 */
public class LookSettingsOwner
{
    static final String DEFAULT_FILE = "News_Cards_default.xml";

    private final ResourceDescriptor descriptor;
    private NewsCardsPanel cards;

    /**
     * Read by load or save, applied by setup.
     */
    private Settings loaded;

    public LookSettingsOwner(ResourceDescriptor descriptor, NewsCardsPanel cards)
    {
        this.descriptor = descriptor;
        this.cards = cards;
    }

    /**
     * Copies the stored defaults into settings; without stored defaults settings keep theirs.
     */
    public static void prepare(Settings settings)
    {
        XmlNode node = ServiceLocator.getInstance().getCachedResponse(DEFAULT_FILE);
        if(node != null)
        {
            settings.loadFromXML(node);
        }
    }

    /**
     * Stores settings as the defaults for new frames.
     */
    public static void store(Settings settings)
    {
        XmlNode node = new XmlNode("settings");
        settings.saveToXML(node);
        ServiceLocator.getInstance().sendCachedRequest(DEFAULT_FILE, node);
    }

    public static void saveAsDefault(Settings settings)
    {
        store(settings);
    }

    /**
     * A new frame starts from the defaults.
     */
    public void load()
    {
        loaded = new Settings();
        prepare(loaded);
    }

    /**
     * A stored frame starts from its own file, or from the defaults when it has none.
     */
    public void save()
    {
        XmlNode node = ServiceLocator.getInstance().getCachedResponse(descriptor.getFileName());
        loaded = new Settings();
        if(node != null)
        {
            loaded.loadFromXML(node);
        }
        else
        {
            prepare(loaded);
        }
    }

    /**
     * Applies the settings that load or save read.
     */
    public void setup()
    {
        if(loaded == null || cards == null)
        {
            return;
        }
        cards.getSettings().update(loaded);
        cards.applySettings();
        loaded.release();
        loaded = null;
    }

    /**
     * Stores the frame's current settings in its file.
     */
    public void update()
    {
        if(cards == null)
        {
            return;
        }
        ServiceLocator.getInstance().sendCachedRequest(descriptor.getFileName(), toXml());
    }

    /**
     * Stores the settings read but not applied yet back in the frame's file.
     */
    public void refresh()
    {
        if(loaded == null)
        {
            return;
        }
        XmlNode node = new XmlNode("settings");
        loaded.saveToXML(node);
        ServiceLocator.getInstance().sendCachedRequest(descriptor.getFileName(), node);
    }

    public XmlNode toXml()
    {
        XmlNode node = new XmlNode("settings");
        cards.refreshLayout();
        cards.getSettings().saveToXML(node);
        return node;
    }

    public void loadFromXml(XmlNode node)
    {
        if(node == null || cards == null)
        {
            return;
        }
        Settings settings = new Settings();
        settings.loadFromXML(node);
        cards.getSettings().update(settings);
        settings.release();
        cards.applySettings();
    }

    /**
     * Passes the look settings to the view.
     */
    public void add(LookSettings look)
    {
        cards.getSettings().getLookSettings().copyFrom(look);
        cards.applySettings();
    }

    /**
     * Draws the frame with the theme's colours.
     */
    public void loadFromModule(ModuleConfig module)
    {
        if(module instanceof NewsCardsModuleTheme && cards != null)
        {
            ((NewsCardsModuleTheme)module).saveTo(cards.getSettings());
            cards.applySettings();
        }
    }

    /**
     * The theme changed: its colours go into the frame's stored settings.
     */
    public void saveToModule(ModuleConfig module)
    {
        if(module instanceof NewsCardsModuleTheme && cards != null)
        {
            Settings settings = (Settings)cards.getSettings().clone();
            ((NewsCardsModuleTheme)module).saveTo(settings);
            XmlNode node = new XmlNode("settings");
            settings.saveToXML(node);
            settings.release();
            ServiceLocator.getInstance().sendCachedRequest(descriptor.getFileName(), node);
        }
    }

    /**
     * Every open news cards frame, this one included, takes the settings. An error in one frame
     * is reported and the others still get them.
     */
    public void applyToAll(Settings settings)
    {
        ObjectListView windows = CVSModulesFactory.getInstance().getWorkspaceInfo();
        for(int i = 0; i < windows.size(); i++)
        {
            AbstractContentPane pane = (AbstractContentPane)windows.get(i);
            if(pane instanceof NewsCardsContentPane && ((NewsCardsContentPane)pane).cards != null)
            {
                try
                {
                    NewsCardsPanel other = ((NewsCardsContentPane)pane).cards;
                    other.getSettings().update(settings);
                    other.applySettings();
                }
                catch(Throwable t)
                {
                    ErrorReporter.report(t, getClass(), "News cards - apply settings to all frames");
                }
            }
        }
    }

    public void release()
    {
        if(loaded != null)
        {
            loaded.release();
            loaded = null;
        }
        cards = null;
    }
}
