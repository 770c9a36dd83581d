/*
 * Builds the drawing-tool catalogue once per instance and serves it to the UI. The constructor
 * turns every DrawingTool into a ToolDescriptor keyed by display name and groups them into one
 * ToolCategory per DrawingCategory. From those it derives a category-to-tool-id map and an
 * id-to-descriptor map, while favorites are delegated to FavoriteChartTools. getInstance creates
 * the singleton lazily, and onStateChanged calls destroyInstance on login, logout and close
 * states. The next getInstance then rebuilds everything, including availability read from
 * ChartOptions.
 */
package CVS.charts.tools;

import CVS.ConnectionState;
import CVS.GeneralSettings;
import CVS.LifecycleObject;
import CVS.SessionStateListener;
import CVS.chart.options.ChartOptions;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Charts specific structure for holding the categories and the tools.
 * <p/>
 */
public final class ChartToolsManager extends LifecycleObject
   implements SessionStateListener {

   /**
    * Current singleton; null before the first getInstance and after destroyInstance.
    */
   private static ChartToolsManager instance;

   private ObjectList categories;
   private ObjectList allTools;
   /**
    * Category id to a HashSet of descriptor ids, read only by findCategoryForTool.
    */
   private HashMap categoryToolIds;
   /**
    * Descriptor id, which is the tool's display name, to its ToolDescriptor.
    */
   private HashMap toolsById;
   private FavoriteChartTools favorites;

   /**
    * The check outside the lock skips locking once the instance exists; the check inside stops two
    * threads that both saw null from building two managers.
    */
   public static final ChartToolsManager getInstance() {
      if (instance == null) {
         synchronized (ChartToolsManager.class) {
            if (instance == null) {
               instance = new ChartToolsManager();
            }
         }
      }
      return instance;
   }

   public static final void destroyInstance(ChartToolsManager instance) {
      if (ChartToolsManager.instance != null) {
         synchronized (ChartToolsManager.class) {
            // Only the current singleton is released, so a call from a manager that was already
            // replaced does not tear down the newer one.
            if (ChartToolsManager.instance != null && ChartToolsManager.instance == instance) {
               ChartToolsManager.instance.release();
               ChartToolsManager.instance = null;
            }
         }
      }
   }

   /**
    * Order matters: categories resolve tools through toolsMap, the id maps are derived from
    * categories and allTools, and favorites is created last with the fully built manager.
    */
   private ChartToolsManager() {
      Map toolsMap = buildToolMap();
      categories = buildCategories(toolsMap);
      categoryToolIds = buildCategoryToolIds(categories.getView());
      allTools = new ObjectList();
      allTools.addAll(toolsMap.values().iterator());
      toolsById = new HashMap(allTools.size());
      allTools.forEach(tool -> toolsById.put(((ToolDescriptor) tool).getId(), tool));
      favorites = new FavoriteChartTools(this);
   }

   @Override
   protected void release() {
      // Repeated release calls do nothing after the first.
      if (isReleased2()) {
         return;
      }
      super.release();
      categories.release();
      allTools.release();
      categoryToolIds.clear();
   }

   private Map buildToolMap() {
      DrawingTool[] tools = DrawingTool.values();
      ArrayList drawingTools = ChartOptions.getAvailableDrawingTools();
      Map toolsMap = new HashMap(tools.length);
      for (int i = 0; i < tools.length; i++) {
         DrawingTool tool = tools[i];
         String name = tool.getDisplayName();
         // With the current constants every display name is distinct, so this skip never fires; a
         // repeated name would keep the first constant's descriptor.
         if (toolsMap.containsKey(name)) continue;
         // Arguments are reordered for ToolDescriptor. The display name becomes its id and the
         // enum id becomes its name key. enabled is true only when the display name is absent from
         // the ChartOptions list, and visible is always true.
         toolsMap.put(name,
                 new ToolDescriptor(tool.getDisplayName(),
                         tool.getSmallIcon(),
                         tool.getLargeIcon(),
                         tool.getId(),
                         tool.getTooltipKey(),
                         !drawingTools.contains(tool.getDisplayName()),
                         true));
      }
      return toolsMap;
   }

   private HashMap buildCategoryToolIds(ObjectListView categoryList) {
      HashMap result = new HashMap(categoryList.size());
      try {
         Iterator it = categoryList.iterator();
         while (it.hasNext()) {
            ToolCategory category = (ToolCategory) it.next();
            String id = category.getId();
            ObjectListView tools = category.getTools();
            HashSet toolIds = new HashSet(tools.size());
            Iterator itTools = tools.iterator();
            while (itTools.hasNext()) {
               ToolDescriptor tool = (ToolDescriptor) itTools.next();
               toolIds.add(tool.getId());
            }
            result.put(id, toolIds);
         }
      } catch (Throwable t) {
         ErrorReporter.report(t, this.getClass(), "Create categories to tools map");
      }
      return result;
   }

   private ObjectList buildCategories(Map toolsMap) {
      DrawingCategory[] categoriesEnum = DrawingCategory.values();
      // Capacity nine matches the nine DrawingCategory constants.
      ObjectList result = new ObjectList(9);
      for (int i = 0; i < categoriesEnum.length; i++) {
         // Each category is built in its own try, so a failing category is reported and skipped
         // while the rest are still added.
         try {
            result.add(buildCategory(categoriesEnum[i], toolsMap));
         } catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Chart tools manager - create categories vector");
         }
      }
      return result;
   }

   private ToolCategory buildCategory(DrawingCategory drawingCategory, Map toolsMap) {
      DrawingTool[] toolIds = drawingCategory.getTools();
      ObjectList tools = new ObjectList(toolIds.length);
      for (int i = 0; i < toolIds.length; i++) {
         // Every DrawingTool display name is a key in toolsMap, so this lookup finds a descriptor
         // for each listed tool.
         tools.add(toolsMap.get(toolIds[i].getDisplayName()));
      }
      ToolCategory category = new ToolCategory(
              drawingCategory.getId(),
              drawingCategory.getSmallIcon(),
              drawingCategory.getLargeIcon(),
              tools.getView());
      // ToolCategory copies the view's entries into its own list, so the temporary list can be
      // released here.
      tools.release();
      return category;
   }

   public ObjectList getCategories() {
      // Works on copies so sorting never reorders the stored categories. Each copy's tools are
      // sorted by localized name, then the categories by name with the uncategorized one last.
      ObjectList clone = new ObjectList(categories.size());
      ToolEntryComparator toolComparator = new ToolEntryComparator();
      for (int i = 0; i < categories.size(); i++) {
         ToolCategory copy = ((ToolCategory) categories.get(i)).copy();
         Sorter.sort(copy.getToolList(), toolComparator);
         clone.add(copy);
      }
      Sorter.sort(clone, new ToolCategoryComparator());
      return clone;
   }

   public ObjectListView getAllTools() {
      return allTools.getView();
   }

   /**
    * Returns the category with the given id; "id_favorites" yields the favorites category.
    */
   public ToolCategory getCategory(String id) {
      if (id == null) {
         return null;
      }
      // The favorites category lives outside the categories list, so it is answered before the
      // search.
      if (id.equals("id_favorites")) {
         return favorites.getFavorite();
      }
      ObjectList categoryList = this.categories;
      ToolCategory result = null;
      // Returns the stored, unsorted category, or null if no id matches.
      for (Iterator it = categoryList.iterator(); it.hasNext(); ) {
         ToolCategory category = (ToolCategory) it.next();
         if (id.equals(category.getId())) {
            result = category;
            break;
         }
      }
      return result;
   }

   public int getToolCount() {
      return allTools.size();
   }

   /**
    * Finds the id of the category that contains the tool.
    */
   public String findCategoryForTool(String toolDesc) {
      Iterator it;
      String catId;
      String result = null;
      try {
         // Tool ids here are descriptor ids, that is display names; since each DrawingTool is
         // listed in exactly one DrawingCategory, at most one category matches.
         it = categoryToolIds.keySet().iterator();
         while (it.hasNext()) {
            catId = (String) it.next();
            HashSet toolSet = (HashSet) categoryToolIds.get(catId);
            if (toolSet.contains(toolDesc)) {
               result = catId;
               break;
            }
         }
      } catch (Throwable t) {
         // Errors are reported and null is returned, the same result as for an unknown tool.
         ErrorReporter.report(t, this.getClass(), "Find category for chart tool ID: " + toolDesc);
      }
      return result;
   }

   public ToolDescriptor getTool(String toolId) {
      // Null for an unknown id; the key is the display name, e.g. "Text" for LABEL.
      return (ToolDescriptor) toolsById.get(toolId);
   }

   public boolean isAvailable() {
      return GeneralSettings.getInstance().isChartToolsModern();
   }

   public ToolCategory getFavorites() {
      return favorites.getFavorite();
   }

   public ObjectListView getFavoriteTools() {
      return favorites.getToolList();
   }

   public void addFavorite(String id) {
      favorites.addFavorite(id);
   }

   public void removeFavorite(String id) {
      favorites.removeFavorite(id);
   }

   public boolean isFavorite(String id) {
      return favorites.isFavorite(id);
   }

   public void resetFavorites() {
      favorites.loadFavorites();
   }

   public void saveFavorites() {
      favorites.saveFavorites();
   }

   public void addFavoritesListener(FavoritesListener l) {
      favorites.addListener(l);
   }

   public void removeFavoritesListener(FavoritesListener l) {
      favorites.removeListener(l);
   }

   @Override
   public void onStateChanged(ConnectionState oldState, ConnectionState newState) {
      // Any of these five states discards the manager; other states keep it.
      if (newState == ConnectionState.LOGGED_IN || newState == ConnectionState.LOGGING_OUT || newState == ConnectionState.CLOSING || newState == ConnectionState.LOGGED_OUT || newState == ConnectionState.CLOSED) {
         destroyInstance(this);
      }
   }
}
