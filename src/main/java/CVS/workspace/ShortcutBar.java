package CVS.workspace;

import CVS.ComponentsV2.ShortcutsBar;
import CVS.ComponentsV2.shortcuts.ShortcutCategory;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.quotes.ServerAPI;
import CVS.xml.XmlNode;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;

/**
 * The desktop's shortcuts bar. MenuBuilder names every shortcut the user may open (frames, tools,
 * web pages); the bar shows those the user kept, chosen in the shortcuts dialog. The display
 * settings and the shortcuts are stored in "shortcuts.xml", the file that the login's local storage
 * choice and FrameModel read: root children with id "properties", "categories" (the kept ones) and
 * "hidden" (the others), each category by its key without spaces ("WebPages"), each window by id.
 */
public class ShortcutBar extends ShortcutsBar implements MenuSink
{
    private static final String SETTINGS_FILE = "shortcuts.xml";

    /** The shortcuts shown, by category. */
    private MenuRegistry displayed = new MenuRegistry();

    /** Category keys in the order MenuBuilder declares them. */
    private final List<String> categoryOrder = new ArrayList<String>();

    @Override
    public void addCategory(String key)
    {
        if (findCategory(key) == null)
        {
            addCategory(key, null, key, null, false);
        }
    }

    /**
     * A category declared by key alone is replaced by the full one. Once every category was removed
     * (clearItems), the view keeps an empty model, which the bar takes for a selection: the first
     * category added again is shown.
     */
    @Override
    public void addCategory(String key, ImageIcon icon, String text, String tooltip, boolean backlight)
    {
        if (findCategory(key) != null)
        {
            removeCategory(key);
        }
        super.addCategory(key, icon, text, tooltip, backlight);
        if (findCategory(getSelectedCategoryName()) == null)
        {
            showCategory(key);
        }
    }

    @Override
    public void addItem(String key, String category, ImageIcon smallIcon, ImageIcon largeIcon, String label, String tooltip)
    {
        updateCategory(key, category, largeIcon, smallIcon, label, tooltip);
    }

    /**
     * Items of this bar are all drawn alike, so a backlit item is added as any other.
     */
    @Override
    public void addItem(String key, String category, ImageIcon smallIcon, ImageIcon largeIcon, String label, String tooltip, boolean backlight)
    {
        addItem(key, category, smallIcon, largeIcon, label, tooltip);
    }

    /**
     * The items were laid out as they came (reloadCategory would empty the category again).
     */
    @Override
    public void finishCategory(String key)
    {
        repaint();
    }

    /**
     * Removes every category with its items.
     */
    public void clearItems()
    {
        for (String key : categoryKeys())
        {
            removeCategory(key);
        }
    }

    /**
     * Shows the bar again, after items were added or removed.
     */
    public void refresh()
    {
        revalidate();
        repaint();
    }

    /**
     * Restores the display settings and the kept shortcuts; without a stored file the defaults
     * stay and every shortcut is shown.
     */
    public void load()
    {
        MenuRegistry available = buildAvailable();
        XmlNode node = ServerAPI.getInstance().getCachedSetting(SETTINGS_FILE);
        XmlNode kept = node == null ? null : node.getChild("categories");
        displayed = kept == null ? (MenuRegistry) available.clone() : keptShortcuts(available, kept);
        available.release();
        showShortcuts();

        if (node == null)
        {
            return;
        }
        XmlNode prop = node.getChild("container");
        if (prop != null)
        {
            getSettings().setPropertyKind(prop);
        }
    }

    public void save()
    {
        XmlNode node = new XmlNode("shortcuts");
        XmlNode prop = getSettings().getPropertyKind();
        prop.setAttribute("id", "properties");
        node.addChild(prop);
        MenuRegistry available = buildAvailable();
        node.addChild(toXml("categories", displayed, null));
        node.addChild(toXml("hidden", available, displayed));
        available.release();
        ServerAPI.getInstance().writeSettings(SETTINGS_FILE, true, node);
    }

    /** The shortcuts of registry that shown lacks (all of them without shown), by category. */
    private XmlNode toXml(String id, MenuRegistry registry, MenuRegistry shown)
    {
        XmlNode node = new XmlNode(id);
        node.setAttribute("id", id);
        for (String key : categoryOrder)
        {
            Enumeration items = registry.getItems(key);
            if (items == null)
            {
                continue;
            }
            XmlNode category = new XmlNode("category");
            category.setAttribute("id", key.replace(" ", ""));
            while (items.hasMoreElements())
            {
                String name = ((Shortcut) items.nextElement()).getName();
                if (shown == null || shown.findItem(key, name) == null)
                {
                    XmlNode window = new XmlNode("window");
                    window.setAttribute("id", name);
                    category.addChild(window);
                }
            }
            node.addChild(category);
        }
        return node;
    }

    /**
     * Lets the user choose the shown shortcuts and the bar's look; Cancel changes nothing.
     */
    public void customize(Component parent)
    {
        MenuRegistry available = buildAvailable();
        MenuRegistry edited = (MenuRegistry) displayed.clone();
        DesktopShortcutsDialog dialog = new DesktopShortcutsDialog(available, edited, getSettings(), getSelectedCategoryName());
        dialog.showPopupTitled(parent, Messages.getMessage("General", "Desktop Shortcuts Bar"), true);
        if (dialog.isAccepted())
        {
            displayed.release();
            displayed = dialog.getDisplayedShortcuts();
            setSettings(dialog.getSettings());
            showShortcuts();
        }
        else
        {
            edited.release();
        }
        available.release();
        dialog.dispose();
    }

    /** Every shortcut MenuBuilder names, by category. */
    private MenuRegistry buildAvailable()
    {
        RegistrySink sink = new RegistrySink();
        MenuBuilder builder = new MenuBuilder(sink);
        builder.populateMenu();
        builder.release();
        categoryOrder.clear();
        categoryOrder.addAll(sink.order);
        return sink.registry;
    }

    /** The stored shortcuts that are still available, in their stored order. */
    private MenuRegistry keptShortcuts(MenuRegistry available, XmlNode kept)
    {
        MenuRegistry registry = new MenuRegistry();
        Enumeration entries = available.getEntries();
        while (entries.hasMoreElements())
        {
            registry.addEntry((MenuEntry) entries.nextElement());
        }
        for (XmlNode category : (Vector<XmlNode>) kept.getChildren())
        {
            for (String key : categoryOrder)
            {
                if (!key.replace(" ", "").equals(category.getAttribute("id")))
                {
                    continue;
                }
                for (XmlNode item : (Vector<XmlNode>) category.getChildren())
                {
                    Shortcut shortcut = available.findItem(key, item.getAttribute("id"));
                    if (shortcut != null)
                    {
                        registry.addItem(key, shortcut);
                    }
                }
            }
        }
        return registry;
    }

    /** Rebuilds the bar from the shown shortcuts, keeping MenuBuilder's category order. */
    private void showShortcuts()
    {
        clearItems();
        for (String key : categoryOrder)
        {
            MenuEntry entry = displayed.findEntry(key);
            if (entry == null)
            {
                continue;
            }
            addCategory(key, entry.getIcon(), entry.getLabel(), entry.getTooltip(), false);
            Enumeration items = displayed.getItems(key);
            while (items.hasMoreElements())
            {
                Shortcut s = (Shortcut) items.nextElement();
                updateCategory(s.getName(), key, s.getIcon(), s.getLabel(), s.getCommand(), s.getTooltip());
            }
            finishCategory(key);
        }
        refresh();
    }

    /** Keys of the categories, copied so the bar may change while they are used. */
    private List<String> categoryKeys()
    {
        ObjectListView view = getCategoryModel();
        List<String> keys = new ArrayList<String>(view.size());
        for (int i = 0; i < view.size(); i++)
        {
            keys.add(((ShortcutCategory) view.get(i)).getName());
        }
        return keys;
    }

    /** Collects what MenuBuilder names into a registry. */
    private static final class RegistrySink implements MenuSink
    {
        final MenuRegistry registry = new MenuRegistry();
        final List<String> order = new ArrayList<String>();

        @Override
        public void addCategory(String key)
        {
            if (registry.findEntry(key) == null)
            {
                addCategory(key, null, key, null, false);
            }
        }

        @Override
        public void addCategory(String key, ImageIcon icon, String text, String tooltip, boolean backlight)
        {
            MenuEntry old = registry.findEntry(key);
            if (old != null)
            {
                registry.removeEntry(old);
            }
            else
            {
                order.add(key);
            }
            registry.addEntry(new MenuEntry(key, icon, text, tooltip));
        }

        @Override
        public void addItem(String key, String category, ImageIcon smallIcon, ImageIcon largeIcon, String label, String tooltip)
        {
            registry.addItem(category, new Shortcut(key, largeIcon, smallIcon, label, tooltip));
        }

        @Override
        public void addItem(String key, String category, ImageIcon smallIcon, ImageIcon largeIcon, String label, String tooltip, boolean backlight)
        {
            addItem(key, category, smallIcon, largeIcon, label, tooltip);
        }

        @Override
        public void finishCategory(String key)
        {
        }
    }
}
