/*
 * Keeps a favorites ToolCategory of tools taken from ChartToolsManager, and adds or removes tools
 * by id. A tool is marked selected while it is a favorite, and registered FavoritesListener
 * instances are refreshed after each change. Favorites are loaded from and saved to
 * "favorite_chart_tools.xml" through ServiceLocator, with one fav_tool_entry per tool holding its
 * id. After release the manager reference is null, and adding or removing does nothing.
 */
package CVS.charts.tools;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Holds the data for the Favorite ToolCategory.
 */
public class FavoriteChartTools extends LifecycleObject {
    
    private ObjectList listeners;
    private ChartToolsManager manager;
    private final ToolCategory favorites;

    /**
     * Package-private, so only classes in this package can create it.
     */
    FavoriteChartTools(ChartToolsManager manager) {
        this.manager = manager;
        listeners = new ObjectList(1);
        favorites = new ToolCategory(
            "id_favorites",
            "Favorites Star Empty Small",
            "Favorites Star Empty Large",
            null);
    }

    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
        // Clearing manager turns later addFavorite and removeFavorite calls into no-ops.
        manager = null;
        listeners.release();
    }

    public ToolCategory getFavorite() {
        return favorites;
    }

    public ObjectListView getToolList() {
        return favorites.getTools();
    }

    public void addListener(FavoritesListener favoritesListener) {
        listeners.add(favoritesListener);
    }

    public void removeListener(FavoritesListener favoritesListener) {
        listeners.removeIdentity(favoritesListener);
    }

    private void notifyListeners() {
        listeners.forEach(l -> ((FavoritesListener) l).refresh());
    }

    public boolean isEnabled() {
        return favorites.hasTools();
    }
    
    public void removeFavorite(String toolId) {
        // A local copy of the manager reference guards against a release happening between the
        // check and its use.
        ChartToolsManager mgr = manager;
        if (mgr == null) {
            return;
        }

        ObjectList toolList = favorites.getToolList();
        ToolDescriptor toRemove = null;
        // Only the first tool with the id is removed; an unknown id changes nothing and notifies
        // no one.
        for (ToolDescriptor tool : (Iterable<ToolDescriptor>) toolList) {
            if (tool.getId().equals(toolId)) {
                toRemove = tool;
                break;
            }
        }

        if (toRemove != null) {
            toRemove.setSelected(false);
            toolList.removeIdentity(toRemove);

            notifyListeners();
        }
    }

    public void addFavorite(String toolId) {
        ChartToolsManager mgr = manager;
        if (mgr == null) {
            return;
        }

        // Duplicates are skipped. The tool found by id is marked selected before it is added.
        if (!isFavorite(toolId)) {
            ToolDescriptor tool = mgr.getTool(toolId);
            tool.setSelected(true);
            favorites.getToolList().add(tool);

            notifyListeners();
        }
    }

    public boolean isFavorite(String toolId) {
        // An empty category answers false without searching.
        if (!isEnabled()) {
            return false;
        }
        return favorites.containsTool(toolId);
    }

    public void loadFavorites() {
        XmlNode favoritesXml;
        favoritesXml = ServiceLocator.getInstance().loadXml(
            "favorite_chart_tools.xml", false);
        parseXml(favoritesXml);
    }

    private void parseXml(XmlNode xml) {
        if (xml == null) {
            return;
        }
        for (XmlNode favoritesTag : (Vector<XmlNode>) xml.getChildren()) {
            String id = favoritesTag.getAttribute("fav_tool_id");
            // Each entry goes through addFavorite, so repeated ids are skipped and listeners are
            // refreshed once per new entry.
            addFavorite(id);
        }
    }

    public void saveFavorites() {
        try {
            XmlNode xml = buildXml();
            // The save is sent asynchronously; failures while building or sending are reported,
            // not thrown.
            ServiceLocator.getInstance().sendRequestAsync(
                "favorite_chart_tools.xml", xml);
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "Saving favorite chart tools XML");
        }
    }

    private XmlNode buildXml() {
        XmlNode xmlNode;
        xmlNode = new XmlNode("favorite_chart_tools");

        // Entries follow the category's tool order, so loading restores that order.
        for (ToolDescriptor toolDescriptor : (Iterable<ToolDescriptor>) favorites.getTools()) {
            XmlNode favoriteToolTag = new XmlNode("fav_tool_entry");
            String id = toolDescriptor.getId();
            favoriteToolTag.setAttribute("fav_tool_id", id);
            xmlNode.addChild(favoriteToolTag);
        }

        return xmlNode;
    }

}
