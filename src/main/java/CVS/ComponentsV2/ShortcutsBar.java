/*
 * Builds a side bar of shortcut categories, each owning a button; the category at the head of the
 * categories list is the selected one, and its items fill the central ItemListView. A
 * PropertyContainer of settings decides the layout. rebuildLayout clears the panel and lays out
 * either a narrow compressed strip over a dot texture, or the expanded bar with the category
 * buttons stacked below the item view. Button clicks reach selectCategory through
 * ShortcutsBarActionListener, which moves the chosen category to the head of the list, reselects
 * it and queues a rebuild. Adding, removing or selecting categories, and most setting changes,
 * schedule rebuildLayout through SwingUtils.invokeLater rather than rebuilding at once.
 */
package CVS.ComponentsV2;

import CVS.ComponentsV2.listener.TextListener;
import CVS.ComponentsV2.shortcuts.CompressedButton;
import CVS.ComponentsV2.shortcuts.ExpandedButton;
import CVS.ComponentsV2.shortcuts.FilterListener;
import CVS.ComponentsV2.shortcuts.ItemListView;
import CVS.ComponentsV2.shortcuts.ListItem;
import CVS.ComponentsV2.shortcuts.ShortcutCategory;
import CVS.ComponentsV2.shortcuts.ShortcutsFilterBar;
import CVS.ComponentsV2.toolbar.HoverBorderButton;
import CVS.ComponentsV2.toolbar.TextAcceptor;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.PropertyVisitor;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPopupMenu;

public class ShortcutsBar
    extends DisposablePanel implements FilterListener
{
  /**
   * Bold font given to the selected category's button; applyFont replaces it.
   */
  private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);

  private ExpandedButton expandedButton;
  private CompressedButton compressedButton;
  private ItemListView categoryView;
  private ObjectList categories;

  private PropertyContainer settings;
  /**
   * Set while setSettings copies properties; onSettingChanged checks it before queuing a rebuild.
   */
  private boolean settingsUpdating;

  /**
   * When false, rebuildLayout uses an expanded layout even if Bar Type is Compressed.
   */
  private boolean barEnabled;

  /**
   * Filter bar whose text filters the selected category; the layouts place it above the category
   * buttons only while it is editing.
   */
  private ShortcutsFilterBar allCategoriesItem;

  /**
   * Listeners that get onDone when a category is toggled; each is also registered with the
   * category view.
   */
  private ObjectList shortcutListeners = new ObjectList(1);
  
  private CategoryListener categoryListener;
  private ShortcutsBarActionListener actionListener;
  private ShortcutsSettingsListener settingsListener;

  public ShortcutsBar()
  {
    super();
    categories = new ObjectList(1);
    expandedButton = new ExpandedButton("Expanded");
    expandedButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    compressedButton = new CompressedButton("Compressed");
    compressedButton.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    categoryView = new ItemListView();

    actionListener = new ShortcutsBarActionListener(this);
    expandedButton.addActionListener(actionListener);
    compressedButton.addActionListener(actionListener);
    categoryListener = new CategoryListener(this);

    // Settings must exist before listeners are registered and before rebuildLayout reads them.
    settings = createDefaultSettings();
    settingsListener = new ShortcutsSettingsListener(this);
    registerSettingsListeners();

    settingsUpdating = false;
    barEnabled = true;
    
    // Must be created before rebuildLayout, which queries isEditing; with the default settings
    // this first build is the large-icons layout.
    allCategoriesItem = new ShortcutsFilterBar();
    allCategoriesItem.addFilterListener(this);

    rebuildLayout();
  }
  
  @Override
  public void destroy() {
    this.shortcutListeners.release();
    unregisterSettingsListeners();
    this.allCategoriesItem.removeFilterListener(this);
    this.allCategoriesItem.release();
    this.expandedButton.removeActionListener(this.actionListener);
    this.compressedButton.removeActionListener(this.actionListener);
    // Listeners are detached from every category before the view is destroyed; items are cleared
    // in a second pass afterwards, and the list is released last.
    for (int i = 0; i < this.categories.size(); ++i) {
        final ShortcutCategory category = (ShortcutCategory)this.categories.get(i);
        category.getButton().removeActionListener4(this.actionListener);
        category.removeListener(this.categoryListener);
    }
    this.categoryView.destroy();
    this.expandedButton.dispose();
    this.compressedButton.dispose();
    for (int i = 0; i < this.categories.size(); ++i) {
        final ShortcutCategory category = (ShortcutCategory)this.categories.get(i);
        category.clearItems();
    }
    this.categories.release();
	}

  public void setBarEnabled(boolean flag)
  {
    // Only the buttons are updated here; the layout choice picks up the flag at the next
    // rebuildLayout.
    barEnabled = flag;
    expandedButton.setEnabled(flag);
    compressedButton.setEnabled(flag);
    compressedButton.setVisible(flag);
  }

  public void setAllCategoriesShown(boolean flag)
  {
    // Only a real change schedules a rebuild, because the filter bar's grid row is added or left
    // out by the layout methods.
    if (flag != allCategoriesItem.isEditing())
    {
      allCategoriesItem.setEditing(flag);
      scheduleRefresh();
    }
  }

  public void addCategory(String key, ImageIcon smallIcon,
      String text, String toolTipText, boolean backlightImage)
  {
    // A new category copies the current display settings; later changes to the three category
    // display settings reach it through onSettingChanged.
    ShortcutCategory e = new ShortcutCategory(key, smallIcon, text,
        toolTipText, backlightImage);
    e.addListener(categoryListener);
    e.getButton().addActionListener(actionListener);
    e.getButton().setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    // Height uses the metrics of the bold selection font, not the plain one just set, plus 5
    // pixels; applyFont later recomputes it with 10.
    int height = e.getButton().getFontMetrics(font).getHeight() + 5;
    e.getButton().setButtonHeight(height);

    e.setShortcutsTextShown(
        ((Boolean)settings.getProperty("Show Shortcuts Text").getValue()).booleanValue());
    e.setLabelVisible(
        ((Boolean)settings.getProperty("Show Categories Text").getValue()).booleanValue());
    e.setIconVisible(
        ((Boolean)settings.getProperty("Show Categories Icon").getValue()).booleanValue());

    // 0 = large icons, 1 = small icons, 2 = no icons
    byte iconStyle = 0;
    // An Icons Style other than the two known strings leaves style 0.
    if (!((Boolean)settings.getProperty("Show Shortcuts Icon").getValue()).booleanValue())
      iconStyle = 2;
    else
    {
      String stylestr = (String)settings.getProperty("Icons Style").getValue();
      if (stylestr.equals("Large Icons"))
        iconStyle = 0;
      else if (stylestr.equals("Small Icons"))
        iconStyle = 1;
    }
    e.setState(iconStyle);

    categories.add(e);
    // With nothing selected yet, as for the first category added, the new category becomes
    // selected and bold; later additions are appended behind the selection.
    if (categoryView.getCategory() == null) {
      updateSelection();
      categoryView.getCategory().getButton().setFont(font);
    }
    scheduleRefresh();
  }

  /* remove this category from the categories */
  public void removeCategory(String key) {
    ShortcutCategory e = findCategory(key);
    if (e == null)
      return;

    // Listeners are detached first, and items are cleared only after the category has left the
    // list.
    e.removeListener(categoryListener);
    e.getButton().removeActionListener4(actionListener);
    categories.removeIdentity(e);
    e.clearItems();
    // Removing the selected category selects the new head of the list; when the list is now empty
    // the view gets a null category and no font is set.
    if (categoryView.getCategory() == e) {
      updateSelection();
      if (categoryView.getCategory() != null)
        categoryView.getCategory().getButton().setFont(font);
    }
    scheduleRefresh();
  }

  /* return the category with the key */
  public ShortcutCategory findCategory(String key) {
    ShortcutCategory found = null;
    for (int i = 0; i < categories.size(); i++) {
      ShortcutCategory e = (ShortcutCategory) categories.get(i);
      if (e.getName().equals(key)) {
        found = e;
        break;
      }
    }
    return found;
  }

  /* update the category found by text */
  public void updateCategory(String key, String text,
      ImageIcon largeIcon, ImageIcon roverImage, String label,
      String toolTipText)
  {
    // The lookup uses text, while key is handed to update with the new icons and labels; only the
    // item view is laid out again, and no rebuild is queued.
    ShortcutCategory e = findCategory(text);
    if (e == null)
      return;
    e.update(key, largeIcon, roverImage, label, toolTipText, categoryView);
    categoryView.scheduleLayout();
  }

  /* reload the category with the key */
  public void reloadCategory(String key) {
    ShortcutCategory e = findCategory(key);
    if (e == null)
      return;
    // Clears the category's filter and lays out the item view again without rebuilding the bar.
    e.clearFilter();
    categoryView.scheduleLayout();
  }

  /* add a selection listener */
  public void addSelectionListener(TextAcceptor listener)
  {
    categoryView.addItemListener(listener);
  }

  /* remove a selection listener */
  public void removeSelectionListener(TextAcceptor listener)
  {
    categoryView.removeItemListener(listener);
  }

  /* listener for shortcut selections */
  public void addShortcutListener(TextListener listener)
  {
    // Also kept in shortcutListeners, so that onCategoryToggled can call onDone on it.
    categoryView.addActionListener(listener);
    shortcutListeners.add(listener);
  }

  /* remove listener for shortcut selections */
  public void removeShortcutListener(TextListener listener)
  {
    categoryView.removeActionListener(listener);
    // removeIdentity matches the same instance, not an equal one.
    shortcutListeners.removeIdentity(listener);
  }

  /* a category was expanded or collapsed: lay the items out again and tell the listeners */
  void onCategoryToggled()
  {
    categoryView.scheduleLayout();
    notifyShortcutListeners();
  }

  /* notify the listeners */
  private void notifyShortcutListeners()
  {
    for (int i = 0; i < shortcutListeners.size(); i++)
    {
      TextListener l = (TextListener) shortcutListeners.get(i);
      // Null entries are skipped.
      if (l != null)
        l.onDone();
    }
  }

  private void scheduleRefresh()
  {
    try
    {
      // Each call queues its own rebuildLayout, so several changes in a row rebuild several times;
      // anything thrown while scheduling is swallowed.
      SwingUtils.invokeLater(new Runnable() {
        public void run()
        {
          rebuildLayout();
        }
      });
    } catch (Throwable ignoreAsAMatterOfPolicy) {
    }
  }

  public void syncAllCategoriesItem()
  {
    // Does nothing while the filter bar is hidden; otherwise it copies the two category display
    // settings to it.
    if (allCategoriesItem.isEditing())
    {
      boolean showCategoriesText = ((Boolean)settings.getProperty("Show Categories Text").getValue()).booleanValue();
      boolean showCategoriesIcon = ((Boolean)settings.getProperty("Show Categories Icon").getValue()).booleanValue();
      allCategoriesItem.setTextShown(showCategoriesText);
      allCategoriesItem.setIconShown(showCategoriesIcon);
    }
  }

  private void rebuildLayout()
  {
    // Each call starts from an empty panel and creates fresh child panels; the buttons and the
    // category view are added again.
    removeAll();

    String barType = (String)settings.getProperty("Bar Type").getValue();
    // Compressed is used only while the bar is enabled. Otherwise Show Shortcuts Icon off selects
    // layoutNoIcons, and the icons style picks large or small; an Icons Style matching neither
    // leaves the panel empty.
    if (barType.equals("Compressed") && barEnabled)
      layoutCompressed();
    else
    {
      if (!((Boolean)settings.getProperty("Show Shortcuts Icon").getValue()).booleanValue())
        layoutNoIcons();
      else
      {
        String iconsStyle = (String)settings.getProperty("Icons Style").getValue();
        if (iconsStyle.equals("Large Icons"))
          layoutLargeIcons();
        else if (iconsStyle.equals("Small Icons"))
          layoutSmallIcons();
      }
    }

    revalidate();
    repaint();
  }

  private void layoutCompressed()
  {
    expandedButton.revalidate();
    // Height 14 and width 49, the transpose of the compressed button's 49 by 14 in the expanded
    // layouts; a fresh DotGridPanel fills the centre.
    expandedButton.setButtonHeight(14);
    expandedButton.setButtonWidth(49);

    DotGridPanel gp = new DotGridPanel();

    setLayout(new BorderLayout());
    add(expandedButton, java.awt.BorderLayout.NORTH);
    add(gp, java.awt.BorderLayout.CENTER);

    setWidth2(14);
  }

  private void layoutLargeIcons()
  {
    compressedButton.revalidate();
    compressedButton.setButtonHeight(49);
    compressedButton.setButtonWidth(14);
    categoryView.scheduleLayout();

    DisposablePanel panel = new DisposablePanel();

    // One grid row per category, plus one for the filter bar while it is editing. For example, 3
    // categories with the filter shown give GridLayout(4, 1) with the filter in the top row.
    int cnt = categories.size();
    if (allCategoriesItem.isEditing())
      cnt++;

    panel.setLayout(new GridLayout(cnt, 1));
    if (allCategoriesItem.isEditing())
      panel.add(allCategoriesItem.getComponent());
    for (int i = 0; i < categories.size(); i++)
    {
      ShortcutCategory e = (ShortcutCategory) categories.get(i);
      // Forces state 0 on every category, replacing whatever state addCategory derived.
      e.setState((byte) 0);
      panel.add(e.getButton());
    }

    setLayout(new BorderLayout());
    add(compressedButton, java.awt.BorderLayout.NORTH);
    add(categoryView, java.awt.BorderLayout.CENTER);
    add(panel, java.awt.BorderLayout.SOUTH);

    // Width comes from the Bar Width setting, 70 by default.
    setWidth2( ((Integer)settings.getProperty("Bar Width").getValue()).intValue());
  }

  private void layoutSmallIcons()
  {
    compressedButton.revalidate();
    compressedButton.setButtonWidth(14);
    compressedButton.setButtonHeight(49);
    categoryView.scheduleLayout();

    DisposablePanel panel = new DisposablePanel();

    int cnt = categories.size();
    if (allCategoriesItem.isEditing())
      cnt++;

    panel.setLayout(new GridLayout(cnt, 1));
    if (allCategoriesItem.isEditing())
      panel.add(allCategoriesItem.getComponent());
    for (int i = 0; i < categories.size(); i++)
    {
      ShortcutCategory e = (ShortcutCategory) categories.get(i);
      // Same as the large-icons layout except every category is put in state 1.
      e.setState((byte) 1);
      panel.add(e.getButton());
    }

    setLayout(new BorderLayout());
    add(compressedButton, java.awt.BorderLayout.NORTH);
    add(categoryView, java.awt.BorderLayout.CENTER);
    add(panel, java.awt.BorderLayout.SOUTH);

    setWidth2( ((Integer)settings.getProperty("Bar Width").getValue()).intValue());
  }

  private void layoutNoIcons()
  {
    compressedButton.revalidate();
    compressedButton.setButtonWidth(14);
    compressedButton.setButtonHeight(49);
    categoryView.scheduleLayout();

    DisposablePanel panel = new DisposablePanel();

    int cnt = categories.size();
    if (allCategoriesItem.isEditing())
      cnt++;

    panel.setLayout(new GridLayout(cnt, 1));
    if (allCategoriesItem.isEditing())
      panel.add(allCategoriesItem.getComponent());
    for (int i = 0; i < categories.size(); i++)
    {
      ShortcutCategory e = (ShortcutCategory) categories.get(i);
      // State 2 is used whenever Show Shortcuts Icon is off, whatever Icons Style says.
      e.setState((byte) 2);
      panel.add(e.getButton());
    }

    setLayout(new BorderLayout());
    add(compressedButton, java.awt.BorderLayout.NORTH);
    add(categoryView, java.awt.BorderLayout.CENTER);
    add(panel, java.awt.BorderLayout.SOUTH);

    setWidth2( ((Integer)settings.getProperty("Bar Width").getValue()).intValue());
  }

  private void updateSelection() {
    try {
      // The head of the list is always the selection, and its filter is copied into the filter
      // bar; with an empty list the view gets null.
      ShortcutCategory first = (ShortcutCategory) categories
          .first();
      if (first != null)
        allCategoriesItem.setFilter(first.getFilter());
      categoryView.setCategory(first);
      categoryView.requestScrollToSelection();
    }
    catch (Throwable t) {
      // Failures are reported through ErrorReporter instead of reaching the caller.
      ErrorReporter.report(t, getClass(),
          "Shortcuts - update selected category");
    }
  }

    // set the selected label for the shortcut model
    public void setSelectedCategoryText(String label) {
      // Expects a selected category; getCategory() is used without a null check.
      categoryView.getCategory().setLabel(label);
      categoryView.requestScrollToSelection();
    }

    // pick a category
    protected void selectCategory(String key) {
      // The keys Compressed and Expanded switch the Bar Type setting instead of selecting a
      // category.
      if (key.equals("Compressed")) {
        settings.getProperty("Bar Type").setValue("Compressed");
      } else if (key.equals("Expanded")) {
        settings.getProperty("Bar Type").setValue("Expanded");
      } else 
      {
        ShortcutCategory category = findCategory(key);
        if (category == null) {
            return;
        }
        // Moving a category to index 0 makes it the selection, and the old head takes the moved
        // button's font. Example: selecting C in [A, B, C] gives A the font of C, the list becomes
        // [C, A, B], and C is then made bold. Selecting the current head only reselects and
        // reapplies the font.
        if (this.categories.indexOf(category) > 0) {
            ((ShortcutCategory)this.categories.first()).getButton().setFont(category.getButton().getFont());
            this.categories.removeIdentity(category);
            this.categories.insert(category, 0);
        }
        updateSelection();
        scheduleRefresh();
        category.getButton().setFont(this.font);
      }
    }

      void onSettingChanged(Property property) {
          // The three display settings are applied to each category in place; only Show Shortcuts
          // Text needs the item view laid out again.
          if (property.getName().equals("Show Shortcuts Text")) {
              final Boolean shown = (Boolean)property.getValue();
              for (int i = 0; i < this.categories.size(); ++i) {
                  ((ShortcutCategory)this.categories.get(i)).setShortcutsTextShown(shown);
              }
              this.categoryView.scheduleLayout();
          }
          else if (property.getName().equals("Show Categories Icon")) {
              final Boolean shown = (Boolean)property.getValue();
              for (int i = 0; i < this.categories.size(); ++i) {
                  ((ShortcutCategory)this.categories.get(i)).setIconVisible(shown);
              }
          }
          else if (property.getName().equals("Show Categories Text")) {
              final Boolean shown = (Boolean)property.getValue();
              for (int i = 0; i < this.categories.size(); ++i) {
                  ((ShortcutCategory)this.categories.get(i)).setLabelVisible(shown);
              }
          }
          else if (!this.settingsUpdating) {
              this.scheduleRefresh();
          }
          // Repaints for every property, including during setSettings.
          this.repaint();
      }

      private void setCategoriesActive(final boolean active) {
          // Unlike setEnabled, this touches only the categories, not the item view or the panel.
          for (final ShortcutCategory category : (Iterable<ShortcutCategory>) this.categories) {
              category.setEnabled(active);
          }
      }
  
      // set the selected category
      // ie. pick the category (categories)
      public void showCategory(String key) {
        // Unknown keys are ignored. Because the lookup comes first, the Compressed and Expanded
        // keys reach the bar-type branch of selectCategory only if a category has that name.
        ShortcutCategory found = findCategory(key);
        if (found == null)
          return;

        selectCategory(key);
        repaint();
      }

    // get the name of the selected category
    public String getSelectedCategoryName()
    {
      String str = null;

      // Null when no category is selected.
      if ((this.categoryView != null) && (this.categoryView.getCategory() != null))
        str = this.categoryView.getCategory().getName();

      return str;
    }

    public ObjectListView getCategoryModel()
    {
      // The list's view, whose first element is the selected category.
      return categories.getView();
    }

    // sets the selected label of the category
      public void setCategoryLabel(String key, String label) {
        ShortcutCategory found = findCategory(key);
        if (found == null)
          return;

        // Works on any category, not only the selected one, but scrolls the view to its current
        // selection either way.
        found.setLabel(label);
        this.categoryView.requestScrollToSelection();
        repaint();
      }

    // returns the name of selected category item within the current category
    public String getSelectedCategoryKey() {
      String key = null;
      try {
        // Any Throwable, including one caused by there being no selected category, yields null.
        key = this.categoryView.getCategory().getSelectedName();
      }
      catch (Throwable ignoreAsAMatterOfPolicy) {
      }
      return key;
    }

    // returns the selected item within the current category
    public ListItem getSelectedCategoryView() {
      ListItem view = null;
      // Null when no category is selected.
      if ((this.categoryView != null) && (this.categoryView.getCategory() != null)) {
        view = this.categoryView.getCategory().getSelectedItem();
      }
      return view;
    }

      // returns the name of the selected category item in the specific category
      public String getCategoryLabel(String key) {
        String label = null;
        // Returns the selected item name of the named category, or null for an unknown key.
        ShortcutCategory found = findCategory(key);
        if (found == null)
          return null;
        label = found.getSelectedName();
        return label;
      }

    public PropertyContainer getSettings()
    {
      return settings;
    }

    public void setSettings(PropertyContainer source)
    {
      // The flag keeps onSettingChanged from queuing a rebuild for each copied property; one
      // refresh follows the copy.
      settingsUpdating = true;
      settings.copyFrom(source);
      settingsUpdating = false;
      scheduleRefresh();
    }

    private PropertyContainer createDefaultSettings()
    {
      PropertyGroup group = new PropertyGroup();
      // Each property is passed to the group's change listener before the model is returned. The
      // names used here are the keys that every getProperty call in this class relies on.
      PropertyVisitor visitor = group.getChangeListener();

      PropertyFactory factory = PropertyFactory.getInstance();

      visitor.visit(factory.intProperty("Bar Width", 70, 50, 230));

      java.util.Vector iconsStyle = new java.util.Vector(2);
      iconsStyle.addElement("Small Icons");
      iconsStyle.addElement("Large Icons");
      visitor.visit(factory.stringProperty("Icons Style", "Large Icons", iconsStyle.elements()));

      java.util.Vector barType = new java.util.Vector(2);
      barType.addElement("Compressed");
      barType.addElement("Expanded");
      visitor.visit(factory.stringProperty("Bar Type", "Expanded", barType.elements()));

      // The defaults give an expanded bar with large icons, with shortcut text and category icons
      // shown and category text hidden.
      visitor.visit(factory.boolProperty("Show Shortcuts Text", true, false));
      visitor.visit(factory.boolProperty("Show Shortcuts Icon", true, false));

      visitor.visit(factory.boolProperty("Show Categories Text", false, false));
      visitor.visit(factory.boolProperty("Show Categories Icon", true, false));

      return group.getModel();
    }

    private void registerSettingsListeners()
    {
      // Every property gets the same settingsListener; unregisterSettingsListeners walks the same
      // names when destroy runs.
      for (Enumeration e = settings.propertyNames(); e.hasMoreElements(); )
        settings.getProperty((String)e.nextElement()).addChangeListener(settingsListener);
    }

    private void unregisterSettingsListeners()
    {
      for (Enumeration e = settings.propertyNames(); e.hasMoreElements(); )
        settings.getProperty((String)e.nextElement()).removeChangeListener(settingsListener);
    }

    // set the pop-up menu of the category view
    public void setPopupMenu(JPopupMenu popup)
    {
      categoryView.setPopupMenu(popup);
    }
    /* (non-Javadoc)
     * @see javax.swing.JComponent#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {

        // Categories and the item view are updated before the panel itself.
        for (int i = 0; i < categories.size(); i++) {
            ((ShortcutCategory) categories.get(i)).setEnabled(enabled);
        }
        if (this.categoryView != null) {
            this.categoryView.setEnabled(enabled);
        }

        super.setEnabled(enabled);
    }
    public void selectPrevious() {
        // Only turns on double-click handling in the item view; the selection is not changed.
        categoryView.enableDoubleClick();
    }
    public void selectNext() {
        // Only turns off double-click handling in the item view; the selection is not changed.
        categoryView.disableDoubleClick();
    }
    public void applyFont(final Font font) {
        try {
            // The new font also becomes the selection font used by later selectCategory and
            // addCategory calls.
            this.font = font;
            for (final ShortcutCategory category : (Iterable<ShortcutCategory>) this.getCategoryModel()) {
                final HoverBorderButton button = category.getButton();
                FontStyle style;
                // Each button keeps its own style, so the bold selected button stays bold at the
                // new size; the height is the derived font's height plus 10.
                style = FontStyle.fromValue(button.getFont().getStyle());
                final Font categoryFont = FontFactory.deriveFontBySizeAndStyle(font, font.getSize(), style);
                button.setFont(categoryFont);
                button.setButtonHeight(FallbackFont.getMetrics(categoryFont).getHeight() + 10);
                // While the filter bar is shown it gets each category's font in turn, so it ends
                // with the last category's font.
                if (this.allCategoriesItem.isEditing()) {
                    this.allCategoriesItem.setButtonFont(categoryFont);
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "CVSShortcutsBar - update font");
        }
    }

    @Override
    public void filterChanged(final String filter) {
        // Applies the text only to the selected category; with no view or no selection it does
        // nothing, and failures are reported along with the filter text.
        try {
            final ItemListView listView = this.categoryView;
            if (listView != null) {
                final ShortcutCategory category = listView.getCategory();
                if (category != null) {
                    category.setFilter(filter);
                    listView.scheduleLayout();
                    listView.repaint();
                }
            }
        }
        catch (Throwable t) {
            ErrorReporter.report(t, this.getClass(), "Shortcuts - filter changed: " + filter);
        }
    }
}
