package CVS.uds.ui;

import CVS.CVSApplication;
import CVS.contract.StrategyType;
import CVS.quotes.ServiceLocator;
import CVS.util.Sorter;
import CVS.util.TimerRegistry;
import CVS.xml.XmlNode;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * The main access point to remember/handle favourite strategy selection (which strategies
 * are listed on top of the templates list).
 */
public class FavouritesManager {
  /** @return the shared instance */
  public static FavouritesManager getInstance() {
    // Double-checked locking; the volatile field makes the published instance fully built.
    if (instance == null) {
      synchronized (FavouritesManager.class) {
        if (instance == null) {
          instance = new FavouritesManager();
        }
      }
    }
    return instance;
  }

  private FavouritesManager() {
    // Application events load the favourites (event 1) or save them (event 2).
    CVSApplication.getInstance().addListener(
        new FavouritesEventListener(this));

    OrderSource saveTask = new OrderSource(this);
    // The save task runs every 1000 ms after a 1000 ms initial delay.
    TimerRegistry.getInstance().getGroup("SB - Save Favourites").attachRepeating(saveTask, 1000L, 1000L);
  }

  /** Adds the strategy template to the favourite list. */
  public void addFavourite(TemplateItem template) {
    if (favourites == null) {
      favourites = new CVS.collections.ObjectList(1);
    }
    favourites.add(template);

    // Marks the favourites as changed for saving.
    dirty = true;

    notifyChanged();
  }

  /**
   * Removes the strategy template from the favourite list.
   *
   * @param template the template to remove
   */
  public void removeFavourite(TemplateItem template) {
    if (favourites == null) {
      return;
    }
    // Removal is by identity, so the exact TemplateItem instance must be passed.
    favourites.removeIdentity(template);

    dirty = true;

    notifyChanged();
  }

  /** @return iterator to TemplateItem objects all available strategy templates. */
  public Iterator getTemplates() {
    // Built once and then reused for every later call.
    if (availableTemplates == null) {
      CVS.collections.ObjectList l = new CVS.collections.ObjectList();
      // The public types are copied while holding the StrategyType class lock, taken once the
      // class is initialised: its constants take that lock while another thread (the strategy
      // history's loader) may be initialising it.
      Iterator types = StrategyType.iteratePublic();
      synchronized (StrategyType.class) {
        l.addAll(types);
      }
      // Sorting before removing duplicates means the first type in sort order wins for each
      // description.
      Sorter.sort(l);

      // filter out duplicates on description
      HashSet set = new HashSet();
      availableTemplates = new CVS.collections.ObjectList(l.size());

      for (int i = 0; i < l.size(); i++) {
        StrategyType t = (StrategyType) l.get(i);
        // Equity calls and puts are excluded, and so are types without a formula.
        if (t == StrategyType.EQUITY_CALL || t == StrategyType.EQUITY_PUT) {
          continue;
        }

        UdsFormula f = UdsFactory.formulaFor(t);
        if (f == null) {
          continue;
        }

        if (set.contains(t.getDescription())) {
          continue;
        }
        set.add(t.getDescription());

        TemplateItem ti = new TemplateItem(t, f);
        availableTemplates.add(ti);
      }

      l.release();
      Sorter.sort(availableTemplates);

      set.clear();
    }
    return availableTemplates.iterator();
  }

  /** @return iterator to TemplateItem objects of favourite strategy templates. */
  public Iterator getFavourites() {
    // The first call starts a background load and returns the list as it is now. Listeners get
    // fireRefresh once loading ends.
    if (favourites == null) {
      favourites = new CVS.collections.ObjectList();
      Sorter.sort(favourites);

      new FavouritesLoaderThread(this).start();
    }
    return favourites.iterator();
  }

  /**
   * @return boolean true if was at least one favourite template loaded.
   */
  public boolean hasFavourites() {
    // False until favourites have been loaded or added.
    return (favourites == null) ? false : (favourites.size() > 0);
  }

  /**
   * Saves the given templates as favourites, identified by their template code.
   *
   * @param templates an ObjectList of TemplateItem's
   */
  private void saveFavourites(CVS.collections.ObjectList templates) {
    try {
      // Saved as one child node per template code, in list order.
      XmlNode tree = new XmlNode("favourites");

      XmlNode child;
      String code;

      for (int i = 0; i < templates.size(); i++) {
        code = ((TemplateItem) templates.get(i)).getTemplate().getCode();
        child = new XmlNode(code);
        tree.addChild(child);
      }

      ServiceLocator.getInstance().sendRequestAsync("favourite_templates.xml", tree);
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(), "Save Strategy Templates to Favourites");
    }
  }

  final void loadFavourites() {
    try {
      // The list is cleared and reloaded in place, so existing references see the new content.
      if (favourites == null) {
        favourites = new CVS.collections.ObjectList();
      }
      favourites.clear();

      XmlNode tree = ServiceLocator.getInstance()
          .readXml("favourite_templates.xml", false);
      if (tree != null) {
        for (XmlNode n : (Vector<XmlNode>) tree.getChildren()) {
          String id = n.getCode();
          // Needs availableTemplates already built by getTemplates. Codes that match no template
          // are skipped.
          for (int j = 0; j < availableTemplates.size(); j++) {
            TemplateItem template = (TemplateItem) availableTemplates.get(j);

            String tplId = template.getTemplate().getCode();
            if (id.equals(tplId)) {
              favourites.add(template);
            }
          }
        }
      }
      Sorter.sort(favourites);
    } catch (Throwable e) {
      CVS.util.ErrorReporter.report(e, getClass(), "Load Favourite Strategy Templates");
    }

  }

  /** @param l UdsActionListener l */
  public void addListener(UdsActionListener l) {
    listeners.add(l);
  }

  /** @param l UdsActionListener l */
  public void removeListener(UdsActionListener l) {
    listeners.removeIdentity(l);
  }

  /** Asks list to recreate its internal data structs after adding/removing a favourite. */
  private void notifyChanged() {
    // placeUds is the notification for a favourite added or removed.
    for (int i = 0; i < listeners.size(); i++) {
      ((UdsActionListener) listeners.get(i)).placeUds();
    }
  }

  /** Asks list to refresh its internal data structs. */
  final void fireRefresh() {
    for (int i = 0; i < listeners.size(); i++) {
      ((UdsActionListener) listeners.get(i)).refresh();
    }
  }

  /** @return boolean dirty */
  final boolean isDirty() {
    return dirty;
  }

  /** @param dirt boolean dirt */
  void setDirty(boolean dirt) {
    dirty = dirt;
  }

  /** Sends the favourite template list to persistance. */
  final void persistFavourites() {
    // Saves whether or not the dirty flag is set.
    saveFavourites(favourites);
  }

  private static volatile FavouritesManager instance;

  /** The strategy templates: defined once. */
  private CVS.collections.ObjectList availableTemplates;

  /** Strategy templates as saved by user. */
  private CVS.collections.ObjectList favourites;

  /** The dirty flag indicating the favourites have changed. */
  private boolean dirty;

  /** The listener to be notified of populating favourites, or firing refresh. */
  private CVS.collections.ObjectList listeners = new CVS.collections.ObjectList();

}
