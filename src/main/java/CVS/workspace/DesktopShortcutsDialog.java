/*
 * Builds a dialog with two shortcut trees: one shows the shortcuts that can be added and the other
 * shows the ones on the desktop bar, each backed by its own MenuRegistry. The button handler moves
 * shortcuts between the two registries or reorders the displayed ones. After each change it
 * rebuilds the affected tree from its registry, so the registries are the source of truth and the
 * trees only mirror them. Bar settings are edited through property editors, and each change is
 * forwarded to both trees and to the width of both split-pane dividers. After the dialog closes,
 * callers read isAccepted and getDisplayedShortcuts, and dispose detaches every listener the
 * constructor added.
 */
package CVS.workspace;

import CVS.IconLoader;
import CVS.collections.ObjectListView;
import CVS.test.InstanceMonitor;
import CVS.util.ErrorReporter;
import CVS.i18n.Messages;
import CVS.ComponentsV2.actions.ToolbarSettings;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.ComponentsV2.shortcuts.ListItem;
import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.ControlPane;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.ShortcutsBar;
import CVS.image.ThemeManager;
import CVS.image.ColorTheme;
import CVS.properties.IntConstraints;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;
import CVS.properties.PropertyFactory;
import CVS.properties.PropertyGroup;
import CVS.properties.StringConstraints;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.plaf.basic.BasicSplitPaneDivider;
import javax.swing.plaf.basic.BasicSplitPaneUI;

class DesktopShortcutsDialog extends PopupContent
{
  private ShortcutsBar availableTree;
  private ShortcutsBar displayedTree;

  private JSplitPane availableSplitPane;
  private JSplitPane displayedSplitPane;

  private BasicSplitPaneDivider availableDivider;
  private BasicSplitPaneDivider displayedDivider;

  /**
   * Edited in place by the move and reorder operations, and returned as is by
   * getDisplayedShortcuts.
   */
  private MenuRegistry displayedShortcuts;
  private MenuRegistry availableShortcuts;

  /**
   * Holds the model of a PropertyGroup built over the container given to the constructor, not that
   * container itself; the editors and the setting listeners all work on this model.
   */
  private PropertyContainer settings;

  private Property glowColorProperty;

  private OkCancelPane buttonBar;
  private ControlPane availableButtons;
  private ControlPane displayedButtons;

  /**
   * Set to true only by the "Ok" branch of handleButton, and to false by "Cancel".
   */
  private boolean accepted;

  /**
   * The listener objects are kept in fields so that dispose can remove the very instances that the
   * constructor registered.
   */
  private DialogButtonListener buttonListener;
  private CategorySelectionListener treeListener;
  private ShortcutSelectionListener availableTreeListener;
  private ShortcutSelectionListener displayedTreeListener;
  private PropertyForwarder settingsListener;
  private DividerDragListener availableDividerListener;
  private DividerDragListener displayedDividerListener;

  public DesktopShortcutsDialog(MenuRegistry resources, MenuRegistry shortcuts, PropertyContainer settings, String category)
  {
    InstanceMonitor.getInstance().onInstanceCreated(getClass());

    setTitle(Messages.getMessage("General", "Desktop Shortcuts Bar"));

    availableShortcuts = resources;
    displayedShortcuts = shortcuts;

    availableTree = new ShortcutsBar();
    displayedTree = new ShortcutsBar();

    availableSplitPane = new JSplitPane();
    displayedSplitPane = new JSplitPane();

    // Only the dialog's own field holds the wrapped model; the two trees are given the container
    // that was passed in, and onSettingChanged later copies each changed property into their
    // settings.
    this.settings = wrapSettings(settings);
    availableTree.setSettings(settings);
    displayedTree.setSettings(settings);
    availableTree.setBarEnabled(false);
    displayedTree.setBarEnabled(false);

    availableTree.selectPrevious();
    displayedTree.selectPrevious();

    // Each tree gets its own ShortcutSelectionListener, and one CategorySelectionListener is
    // shared by both trees.
    availableTreeListener = new ShortcutSelectionListener(this, availableTree);
    availableTree.addSelectionListener(availableTreeListener);

    displayedTreeListener = new ShortcutSelectionListener(this, displayedTree);
    displayedTree.addSelectionListener(displayedTreeListener);

    treeListener = new CategorySelectionListener(this);
    availableTree.addSelectionListener(treeListener);
    displayedTree.addSelectionListener(treeListener);

    buttonBar = new OkCancelPane(0, 5);
    availableButtons = new ControlPane(1);
    displayedButtons = new ControlPane(1);

    buttonListener = new DialogButtonListener(this);
    buttonBar.addListener(buttonListener);
    availableButtons.addListener(buttonListener);
    displayedButtons.addListener(buttonListener);

    accepted = false;
    setResizable(true);
    // Runs before the trees are filled, so that the available tree never lists a shortcut that is
    // already displayed.
    copyShortcuts(shortcuts, resources);
    populateTree(availableTree, availableShortcuts);
    populateTree(displayedTree, displayedShortcuts);

    // Layout must come first: it installs the split panes' children and UI, and the dividers are
    // read from that UI only afterwards.
    layoutPanels();

    // Continuous layout is turned on, so the left panel resizes while the divider is dragged; the
    // drag listener is attached to the divider component itself.
    this.availableDividerListener = new DividerDragListener(this, availableSplitPane);
    BasicSplitPaneUI ui = (BasicSplitPaneUI) availableSplitPane.getUI();
    ui.setContinuousLayout(true);
    availableDivider = ui.getDivider();
    availableDivider.addMouseMotionListener(availableDividerListener);

    this.displayedDividerListener = new DividerDragListener(this, displayedSplitPane);
    ui = (BasicSplitPaneUI) displayedSplitPane.getUI();
    ui.setContinuousLayout(true);
    displayedDivider = ui.getDivider();
    displayedDivider.addMouseMotionListener(displayedDividerListener);

    this.availableTree.showCategory(category);

    // The forwarder is created before addSettingListeners registers it on every property.
    // updateCheckBoxes runs last, because the checkbox components are only created in
    // layoutPanels.
    settingsListener = new PropertyForwarder(this);
    addSettingListeners();
    updateCheckBoxes();
  }

  @Override
  public void dispose()
  {
    // The listeners come off before registerSettings hands each property to disposeProperty, so
    // the forwarder is already detached from the properties being disposed.
    removeSettingListeners();
    registerSettings();

    buttonBar.removeListener(buttonListener);
    availableButtons.removeListener(buttonListener);
    displayedButtons.removeListener(buttonListener);

    buttonBar.dispose();
    availableButtons.dispose();
    displayedButtons.dispose();
    availableTree.selectNext();
    displayedTree.selectNext();

    availableTree.removeSelectionListener(treeListener);
    displayedTree.removeSelectionListener(treeListener);

    availableTree.removeSelectionListener(availableTreeListener);
    availableTreeListener.detach();
    displayedTree.removeSelectionListener(displayedTreeListener);
    displayedTreeListener.detach();

    // The null checks guard against a divider that was never obtained from the UI.
    if (availableDivider != null)
    {
      availableDivider.removeMouseMotionListener(this.availableDividerListener);
    }
    if (displayedDivider != null)
    {
      displayedDivider.removeMouseMotionListener(this.displayedDividerListener);
    }

    // The split-pane references are cleared here; applyDividerLocation catches and reports any
    // exception that comes from using them after this point.
    availableSplitPane = null;
    displayedSplitPane = null;

    super.dispose();
  }

  @Override
  protected void finalize() throws Throwable
  {
    // Pairs with the onInstanceCreated call in the constructor, so the monitor sees both the
    // creation and the release of each dialog.
    InstanceMonitor.getInstance().onInstanceReleased(getClass());
    super.finalize();
  }

  private void layoutPanels()
  {
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    ComponentPanel main = new ComponentPanel();
    ComponentPanel panels = new ComponentPanel();

    ComponentPanel availablePanel = new ComponentPanel();
    // These four button names are the exact command strings that handleButton dispatches on, so a
    // rename must change both places.
    availableButtons.addIconButton("move all to displayed", IconLoader.loadIcon(">>"));
    availableButtons.addIconButton("move to displayed", IconLoader.loadIcon(">"));
    availableButtons.addIconButton("remove from displayed", IconLoader.loadIcon("<"));
    availableButtons.addIconButton("remove all from displayed", IconLoader.loadIcon("<<"));
    availableButtons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    // The "Bar Width" property supplies both the starting width of each tree panel and, through
    // its IntConstraints, the minimum and maximum widths the split pane may give it.
    Property p = settings.getProperty("Bar Width");
    IntConstraints bc = (IntConstraints) p.getAttributes();
    int width = ((Integer) p.getValue()).intValue();
    int height = 300;
    TitledBorder availableTitleBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Available Shortcuts"));
    availableTitleBorder.setTitleFont(font);
    availablePanel.setBorder(availableTitleBorder);
    availablePanel.setLayout(new BorderLayout());

    ComponentPanel availableLeftPanel = new ComponentPanel();
    availableLeftPanel.setLayout(new BorderLayout());
    availableLeftPanel.add(availableTree);
    // The left panel is limited to the constraint range, and the right side of the split is only
    // glue, so the divider position equals the bar width (see applyDividerLocation).
    availableLeftPanel.setPreferredSize(new Dimension(width, height));
    availableLeftPanel.setMinimumSize(new Dimension(bc.min, Integer.MIN_VALUE));
    availableLeftPanel.setMaximumSize(new Dimension(bc.max, Integer.MAX_VALUE));
    availableSplitPane.setLeftComponent(availableLeftPanel);
    availableSplitPane.setRightComponent(Box.createHorizontalGlue());
    BasicSplitPaneUI ui = (BasicSplitPaneUI) availableSplitPane.getUI();
    availableSplitPane.setUI(ui);
    availableSplitPane.setBorder(null);
    availablePanel.add(availableSplitPane, BorderLayout.CENTER);
    availablePanel.add(availableButtons, BorderLayout.EAST);

    ComponentPanel displayedPanel = new ComponentPanel();
    displayedButtons.addIconButton("move top", IconLoader.loadIcon("m"));
    displayedButtons.addIconButton("move up", IconLoader.loadIcon("^"));
    displayedButtons.addIconButton("move down", IconLoader.loadIcon("v"));
    displayedButtons.addIconButton("move bottom", IconLoader.loadIcon("w"));
    displayedButtons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    TitledBorder displayedTitleBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Displayed Shortcuts"));
    displayedTitleBorder.setTitleFont(font);
    displayedPanel.setBorder(displayedTitleBorder);
    displayedPanel.setLayout(new BorderLayout());
    // The displayed tree is also given the bar width directly; the available tree is only sized
    // through its panel.
    displayedTree.setWidth2(width);

    ComponentPanel displayedLeftPanel = new ComponentPanel();
    displayedLeftPanel.setLayout(new BorderLayout());
    displayedLeftPanel.add(displayedTree);
    displayedLeftPanel.setPreferredSize(new Dimension(width, height));
    displayedLeftPanel.setMinimumSize(new Dimension(bc.min, Integer.MIN_VALUE));
    displayedLeftPanel.setMaximumSize(new Dimension(bc.max, Integer.MAX_VALUE));
    displayedSplitPane.setLeftComponent(displayedLeftPanel);
    displayedSplitPane.setRightComponent(Box.createHorizontalGlue());
    ui = (BasicSplitPaneUI) displayedSplitPane.getUI();
    displayedSplitPane.setUI(ui);
    displayedSplitPane.setBorder(null);
    displayedPanel.add(displayedSplitPane, BorderLayout.CENTER);
    displayedPanel.add(displayedButtons, BorderLayout.EAST);

    panels.setLayout(new GridLayout(1, 2, 10, 0));

    // Both halves get the same width, taken from the widest possible tree plus the reorder buttons
    // plus 20. For example, with a max of 200 and buttons 40 wide, each half is 260. The width of
    // displayedButtons is used for both halves.
    int w = bc.max + displayedButtons.getPreferredSize().width + 20;
    availablePanel.setWidth2(w);
    displayedPanel.setWidth2(w);

    panels.add(availablePanel);
    panels.add(displayedPanel);

    ComponentPanel showPanel = new ComponentPanel();

    ComponentPanel showShortCategoriesPanel = createLabeledPanel(settings.getProperty("Show Categories Icon"));
    ComponentPanel showCategoriesPanel = createLabeledPanel(settings.getProperty("Show Categories Text"));
    ComponentPanel showShortShortcutsPanel = createLabeledPanel(settings.getProperty("Show Shortcuts Text"));
    ComponentPanel showLongShortcutsPanel = createLabeledPanel(settings.getProperty("Show Shortcuts Icon"));

    // A theme that reports isVersion2024 switches the Show/Hide group from a vertical column to a
    // 2x2 grid, and it also drops the glow-color row further down.
    boolean vertical = true;
    ColorTheme theme = ThemeManager.getInstance().getThemeSettings().getColorTheme();
    if (theme != null && theme.isVersion2024())
    {
      vertical = false;
    }

    if (vertical)
    {
      showPanel.setLayout(new BoxLayout(showPanel, BoxLayout.Y_AXIS));
      showPanel.add(showShortCategoriesPanel);
      showPanel.add(showCategoriesPanel);
      showPanel.add(showLongShortcutsPanel);
      showPanel.add(showShortShortcutsPanel);
      showPanel.add(Box.createVerticalGlue());
    }
    else
    {
      // GridLayout fills row by row, so the grid puts the category icon and shortcut icon options
      // on top and the two text options below.
      showPanel.setLayout(new GridLayout(2, 2, 10, 10));
      showPanel.add(showShortCategoriesPanel);
      showPanel.add(showLongShortcutsPanel);
      showPanel.add(showCategoriesPanel);
      showPanel.add(showShortShortcutsPanel);
    }
    TitledBorder showHideTitleBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Show / Hide"));
    showHideTitleBorder.setTitleFont(font);
    showPanel.setBorder(showHideTitleBorder);

    ComponentPanel barPanel = new ComponentPanel();

    Property p1 = settings.getProperty("Icons Style");

    ComponentPanel p1Panel = new ComponentPanel();
    p1Panel.setLayout(new BoxLayout(p1Panel, BoxLayout.X_AXIS));
    JLabel l1 = new JLabel(Messages.getMessage("Charts", "Style"));
    l1.setFont(font);
    JComponent c1 = p1.getOrCreateComponent();

    c1.setFont(font);
    StringConstraints cn1 = (StringConstraints) p1.getAttributes();
    // The width for the editors starts at 25, grows to the widest style name if the editor is a
    // combo box, and then gets 25 of padding. A widest entry of 80 px gives 105; entries all
    // narrower than 25 px give 50.
    int max1 = 25;

    if (p1.getOrCreateComponent() instanceof JComboBox)
    {
      JComboBox box = (JComboBox) p1.getOrCreateComponent();
      ComboBoxModel boxModel = box.getModel();
      for (int i = 0; i < boxModel.getSize(); i++)
      {
        String s = boxModel.getElementAt(i).toString();
        int sw = FallbackFont.getMetrics(font).stringWidth(s);
        max1 = Math.max(sw, max1);
      }
    }
    max1 += 25;

    // The height is the font height plus 6. This same size is applied to the style, width and
    // glow-color editors, so the three rows line up.
    int h1 = FallbackFont.getMetrics(font).getHeight() + 6;
    Dimension d = new Dimension(max1, h1);
    c1.setMinimumSize(d);
    c1.setPreferredSize(d);
    c1.setMaximumSize(d);
    p1Panel.add(l1);
    p1Panel.add(Box.createHorizontalStrut(5));
    p1Panel.add(Box.createHorizontalGlue());
    p1Panel.add(c1);

    ComponentPanel widthPanel = new ComponentPanel();
    widthPanel.setLayout(new BoxLayout(widthPanel, BoxLayout.X_AXIS));
    JLabel l2 = new JLabel(Messages.getMessage("Properties", "Width"));
    l2.setFont(font);
    JComponent c2 = p.getOrCreateComponent();
    c2.setFont(font);
    c2.setMinimumSize(new Dimension(max1, h1));
    c2.setPreferredSize(new Dimension(max1, h1));
    c2.setMaximumSize(new Dimension(max1, h1));
    widthPanel.add(l2);
    widthPanel.add(Box.createHorizontalStrut(5));
    widthPanel.add(Box.createHorizontalGlue());
    widthPanel.add(c2);

    glowColorProperty = ToolbarSettings.getInstance().getShortcutGlowProperty();

    ComponentPanel propertyPanel = null;
    // The glow-color row appears only when ToolbarSettings provides the property and the layout is
    // vertical; the value is written back only on Ok.
    if (glowColorProperty != null && vertical)
    {
      propertyPanel = new ComponentPanel();
      propertyPanel.setLayout(new BoxLayout(propertyPanel, BoxLayout.X_AXIS));
      JLabel ll2 = new JLabel(Messages.getMessage("Properties", "id_glow_color"));
      ll2.setFont(font);
      JComponent cc2 = glowColorProperty.getOrCreateComponent();
      cc2.setFont(font);
      cc2.setMinimumSize(new Dimension(max1, h1));
      cc2.setPreferredSize(new Dimension(max1, h1));
      cc2.setMaximumSize(new Dimension(max1, h1));
      propertyPanel.add(ll2);
      propertyPanel.add(Box.createHorizontalStrut(5));
      propertyPanel.add(Box.createHorizontalGlue());
      propertyPanel.add(cc2);
    }

    barPanel.setLayout(new BoxLayout(barPanel, BoxLayout.Y_AXIS));
    barPanel.add(p1Panel);
    barPanel.add(widthPanel);
    if (propertyPanel != null)
    {
      barPanel.add(propertyPanel);
    }
    barPanel.add(Box.createVerticalGlue());

    TitledBorder barTitleBorder = BorderFactory.createTitledBorder(Messages.getMessage("General", "Bar"));
    barTitleBorder.setTitleFont(font);
    barPanel.setBorder(barTitleBorder);

    main.setLayout(new GridLayout(1, 2, 10, 0));
    main.add(barPanel);
    main.add(showPanel);

    ComponentPanel mainPanel = new ComponentPanel();
    mainPanel.setLayout(new BorderLayout());
    mainPanel.add(panels, BorderLayout.CENTER);
    mainPanel.add(main, BorderLayout.SOUTH);
    mainPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

    buttonBar.setBorder(BorderFactory.createEmptyBorder(0, 10, 10, 10));
    // The Ok and Cancel buttons are made 10 px taller than the font height.
    int h = FallbackFont.getMetrics(font).getHeight() + 10;
    buttonBar.setControlHeight("Ok", h);
    buttonBar.setControlHeight("Cancel", h);

    setLayout(new BorderLayout());
    add(mainPanel, BorderLayout.CENTER);
    add(buttonBar, BorderLayout.SOUTH);
  }

  private ComponentPanel createLabeledPanel(Property p)
  {
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BorderLayout());
    // The cast needs the property's editor to be a CVSCheckBox. The checkbox's current text is
    // used as the key for the "General" messages, and the translated result replaces it.
    CVSCheckBox c = (CVSCheckBox) p.getOrCreateComponent();
    String text = c.getText();
    text = Messages.getMessage("General", text);
    c.setText(text);
    c.setFont(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
    panel.add(c, BorderLayout.NORTH);
    return panel;
  }

  public boolean isAccepted()
  {
    return accepted;
  }

  public MenuRegistry getDisplayedShortcuts()
  {
    return displayedShortcuts;
  }

  private void populateTree(ShortcutsBar tree, MenuRegistry shortcuts)
  {
    // The selected category and its label are read before the rebuild and put back at the end, so
    // rebuilding does not lose the user's place.
    String selectedCategory = tree.getSelectedCategoryName();
    String selectedShortcut = tree.getCategoryLabel(selectedCategory);

    Enumeration n = shortcuts.getEntries();

    while (n.hasMoreElements())
    {
      MenuEntry entry = (MenuEntry) n.nextElement();
      // Each category that exists in the registry is removed and added again before its items are
      // re-inserted, so items that have left the registry disappear from the tree. Tree categories
      // that are not in the registry are left alone.
      tree.removeCategory(entry.getName());
      tree.addCategory(entry.getName(), entry.getIcon(), entry.getLabel(), entry.getTooltip(), true);
      Enumeration e = shortcuts.getItems(entry.getName());
      while (e.hasMoreElements())
      {
        Shortcut item = (Shortcut) e.nextElement();
        tree.updateCategory(item.getName(), entry.getName(), item.getIcon(), item.getLabel(),
            item.getCommand(), item.getTooltip());
      }
    }
    tree.setCategoryLabel(selectedCategory, selectedShortcut);
    tree.showCategory(selectedCategory);
  }

  /**
   * The command strings come from the Ok/Cancel pane and from the names given to addIconButton in
   * layoutPanels. An unknown command is ignored.
   */
  void handleButton(String command)
  {
    if (command.equals("Ok"))
    {
      availableTree.selectNext();
      displayedTree.selectNext();

      // The glow color reaches ToolbarSettings only on Ok; on Cancel the edited value is left in
      // the property and not applied.
      if (glowColorProperty != null)
      {
        ToolbarSettings.getInstance().setShortcutGlowColor((Color)glowColorProperty.getValue());
      }

      this.accepted = true;
      handleClose();
    }
    else if (command.equals("Cancel"))
    {
      availableTree.selectNext();
      displayedTree.selectNext();
      this.accepted = false;
      handleClose();
    }
    else if (command.equals("move to displayed"))
    {
      moveToDisplayed();
    }
    else if (command.equals("move all to displayed"))
    {
      moveAllToDisplayed();
    }
    else if (command.equals("remove from displayed"))
    {
      removeFromDisplayed();
    }
    else if (command.equals("remove all from displayed"))
    {
      removeAllFromDisplayed();
    }
    else if (command.equals("move up"))
    {
      moveUp();
    }
    else if (command.equals("move down"))
    {
      moveDown();
    }
    else if (command.equals("move top"))
    {
      moveToTop();
    }
    else if (command.equals("move bottom"))
    {
      moveToBottom();
    }
  }

  /**
   * Makes both trees show the given category, and skips a tree that already shows it. The tree
   * argument is not consulted. Any exception is swallowed, so a tree may stay on its old category.
   */
  void restoreSelection(ShortcutsBar tree, String category)
  {
    try
    {
      if (!availableTree.getSelectedCategoryName().equals(category))
      {
        availableTree.showCategory(category);
      }
      if (!displayedTree.getSelectedCategoryName().equals(category))
      {
        displayedTree.showCategory(category);
      }
    }
    catch (Throwable e)
    {
    }
  }

  /**
   * A double-clicked item of either tree: both trees then show the category of the tree whose
   * selected item it is.
   */
  void onItemSelected(String key)
  {
    // The tree is picked by comparing the key with the available tree's selected key; any other
    // key falls to the displayed tree.
    ShortcutsBar tree = key.equals(availableTree.getSelectedCategoryKey()) ? availableTree : displayedTree;
    restoreSelection(tree, tree.getSelectedCategoryName());
  }

  void onNodeChanged(ShortcutsBar tree, String category, String shortcut)
  {
  }

  private void moveToDisplayed()
  {
    // Without a selected item in the available tree there is nothing to move, so the method
    // returns quietly.
    if (displayedTree == null || availableTree == null || availableTree.getSelectedCategoryView() == null)
    {
      return;
    }

    ListItem item = availableTree.getSelectedCategoryView();
    String selectedKey = availableTree.getSelectedCategoryKey();

    try
    {
      ObjectListView view = null;
      String category = availableTree.getSelectedCategoryName();
      view = availableTree.findCategory(category).getItemsView();

      // The item that should be selected next is chosen before the registries change, while the
      // view still holds the moved item. It is the following item, or the previous one when the
      // last item moves. With [a, b, c], moving c selects b and moving a selects b. A lone item
      // selects itself.
      String nextKey = null;
      if (view.size() == 1)
      {
        nextKey = selectedKey;
      }
      else
      {
        int idx = view.indexOf(item);
        int nIdx = -1;
        if (idx + 1 == view.size())
        {
          nIdx = idx - 1;
          ListItem iItem = (ListItem) view.get(nIdx);
          nextKey = iItem.getKey();
        }
        else
        {
          nIdx = idx + 1;
          ListItem iItem = (ListItem) view.get(nIdx);
          nextKey = iItem.getKey();
        }
      }

      Shortcut shortcut = availableShortcuts.findItem(category, selectedKey);
      // A key that is missing from the registry aborts the move before anything is removed.
      if (shortcut == null)
      {
        return;
      }
      // The shortcut is taken out of the available registry and added to the displayed one under
      // the same category, and each tree is rebuilt right after its registry changes.
      availableShortcuts.removeItem(category, shortcut);

      populateTree(availableTree, availableShortcuts);
      displayedShortcuts.addItem(category, shortcut);
      populateTree(displayedTree, displayedShortcuts);

      // The keys are equal only when the category held just the moved item. In that case the
      // selection follows the item into the displayed tree; otherwise the neighbour is selected in
      // the available tree.
      if (nextKey.equals(selectedKey))
      {
        displayedTree.setSelectedCategoryText(nextKey);
      }
      else
      {
        availableTree.setSelectedCategoryText(nextKey);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass());
    }
  }

  private void moveAllToDisplayed()
  {
    String selectedCategory = availableTree.getSelectedCategoryName();

    try
    {
      // The whole enumeration is consumed into the displayed registry before clearItems empties
      // the source category. Clearing first would leave nothing to copy. An empty category changes
      // nothing.
      Enumeration n = availableShortcuts.getItems(selectedCategory);
      if (n.hasMoreElements())
      {
        while (n.hasMoreElements())
        {
          Shortcut shortcut = (Shortcut) n.nextElement();
          displayedShortcuts.addItem(selectedCategory, shortcut);
        }
        populateTree(displayedTree, displayedShortcuts);

        availableShortcuts.clearItems(selectedCategory);
        populateTree(availableTree, availableShortcuts);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass());
    }
  }

  /**
   * Mirror image of moveToDisplayed: the selected displayed item goes back to the available
   * registry, and the neighbour is chosen and selected with the same rule in the opposite
   * direction.
   */
  private void removeFromDisplayed()
  {
    if (displayedTree == null || availableTree == null || displayedTree.getSelectedCategoryView() == null)
    {
      return;
    }

    ListItem item = displayedTree.getSelectedCategoryView();
    String selectedKey = displayedTree.getSelectedCategoryKey();

    try
    {
      ObjectListView view = null;
      String category = displayedTree.getSelectedCategoryName();
      view = displayedTree.findCategory(category).getItemsView();

      String nextKey = null;
      if (view.size() == 1)
      {
        nextKey = selectedKey;
      }
      else
      {
        int idx = view.indexOf(item);
        int nIdx = -1;
        if (idx + 1 == view.size())
        {
          nIdx = idx - 1;
          ListItem iItem = (ListItem) view.get(nIdx);
          nextKey = iItem.getKey();
        }
        else
        {
          nIdx = idx + 1;
          ListItem iItem = (ListItem) view.get(nIdx);
          nextKey = iItem.getKey();
        }
      }

      Shortcut shortcut = displayedShortcuts.findItem(category, selectedKey);
      displayedShortcuts.removeItem(category, shortcut);
      populateTree(displayedTree, displayedShortcuts);

      availableShortcuts.addItem(category, shortcut);
      populateTree(availableTree, availableShortcuts);

      if (nextKey.equals(selectedKey))
      {
        availableTree.setSelectedCategoryText(nextKey);
      }
      else
      {
        displayedTree.setSelectedCategoryText(nextKey);
      }
    }
    catch (Exception e)
    {
      ErrorReporter.report(e, getClass());
    }
  }

  /**
   * Moves the available tree's selected item to the displayed tree when its key equals the
   * argument; any other case, including no available selection, sends the displayed selection
   * back. Afterwards the key captured beforehand is selected in the destination tree.
   */
  private void transferSelection(String category)
  {
    if (availableTree.getSelectedCategoryKey() != null)
    {
      if (availableTree.getSelectedCategoryKey().equals(category))
      {
        String sce = availableTree.getSelectedCategoryKey();
        moveToDisplayed();
        displayedTree.setSelectedCategoryText(sce);
      }
      else
      {
        String sce = displayedTree.getSelectedCategoryKey();
        removeFromDisplayed();
        availableTree.setSelectedCategoryText(sce);
      }
    }
    else
    {
      String sce = displayedTree.getSelectedCategoryKey();
      removeFromDisplayed();
      availableTree.setSelectedCategoryText(sce);
    }
  }

  private void removeAllFromDisplayed()
  {
    // Same order as moveAllToDisplayed, in the opposite direction: the available registry is
    // filled and rebuilt before the displayed category is cleared.
    String selectedCategory = displayedTree.getSelectedCategoryName();

    try
    {
      Enumeration n = displayedShortcuts.getItems(selectedCategory);
      if (n.hasMoreElements())
      {
        while (n.hasMoreElements())
        {
          Shortcut shortcut = (Shortcut) n.nextElement();
          availableShortcuts.addItem(selectedCategory, shortcut);
        }
        populateTree(availableTree, availableShortcuts);

        displayedShortcuts.clearItems(selectedCategory);
        populateTree(displayedTree, displayedShortcuts);
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass());
    }
  }

  /**
   * Copies the enumeration into a Vector so it can be reordered by index. Every element must be a
   * Shortcut or the cast throws.
   */
  private Vector toVector(Enumeration n)
  {
    Vector v = new Vector();
    while (n.hasMoreElements())
    {
      Shortcut shortcut = (Shortcut) n.nextElement();
      v.addElement(shortcut);
    }
    return v;
  }

  private void moveUp()
  {
    String selectedCategory = displayedTree.getSelectedCategoryName();
    // The shortcut key is taken from the selected label of the category; no label means no
    // selection, so nothing moves.
    String selectedShortcut = displayedTree.getCategoryLabel(selectedCategory);
    if (selectedShortcut == null)
    {
      return;
    }

    try
    {
      Shortcut shortcut = displayedShortcuts.findItem(selectedCategory,
          selectedShortcut);
      if (shortcut == null)
      {
        return;
      }
      Vector v = toVector(displayedShortcuts.getItems(selectedCategory));
      int idx = v.indexOf(shortcut);
      // An index below 1 means the shortcut is already first or is not found in the list; either
      // way nothing changes.
      if (idx < 1)
      {
        return;
      }
      v.removeElementAt(idx);
      v.insertElementAt(shortcut, idx - 1);
      // The new order is written back by clearing the category and adding every item again in
      // Vector order, then rebuilding the tree. For example, [a, b, c] with c selected becomes [a,
      // c, b]. Exceptions here are swallowed without a report.
      displayedShortcuts.clearItems(selectedCategory);
      for (int i = 0; i < v.size(); i++)
      {
        Shortcut sc = (Shortcut) v.elementAt(i);
        displayedShortcuts.addItem(selectedCategory, sc);
      }
      populateTree(displayedTree, displayedShortcuts);
    }
    catch (Throwable t)
    {
    }
  }

  private void moveToTop()
  {
    String selectedCategory = displayedTree.getSelectedCategoryName();
    String selectedShortcut = displayedTree.getCategoryLabel(selectedCategory);
    if (selectedShortcut == null)
    {
      return;
    }

    try
    {
      Shortcut shortcut = displayedShortcuts.findItem(selectedCategory,
          selectedShortcut);
      if (shortcut == null)
      {
        return;
      }
      Vector v = toVector(displayedShortcuts.getItems(selectedCategory));
      int idx = v.indexOf(shortcut);
      if (idx < 1)
      {
        return;
      }
      v.removeElementAt(idx);
      // With [a, b, c] and c selected, the result is [c, a, b]. A shortcut that is already first
      // returns early through the index check.
      v.insertElementAt(shortcut, 0);
      displayedShortcuts.clearItems(selectedCategory);
      for (int i = 0; i < v.size(); i++)
      {
        Shortcut sc = (Shortcut) v.elementAt(i);
        displayedShortcuts.addItem(selectedCategory, sc);
      }
      populateTree(displayedTree, displayedShortcuts);
    }
    catch (Throwable t)
    {
    }
  }

  private void moveDown()
  {
    String selectedCategory = displayedTree.getSelectedCategoryName();
    String selectedShortcut = displayedTree.getCategoryLabel(selectedCategory);

    if (selectedShortcut == null)
    {
      return;
    }

    try
    {
      Shortcut shortcut = displayedShortcuts.findItem(selectedCategory,
          selectedShortcut);
      if (shortcut == null)
      {
        return;
      }
      Vector v = toVector(displayedShortcuts.getItems(selectedCategory));
      int idx = v.indexOf(shortcut);
      // A shortcut that is already last stays where it is. With [a, b, c] and a selected, the
      // result is [b, a, c].
      if (idx == v.size() - 1)
      {
        return;
      }
      v.removeElementAt(idx);
      v.insertElementAt(shortcut, idx + 1);
      displayedShortcuts.clearItems(selectedCategory);

      for (int i = 0; i < v.size(); i++)
      {
        Shortcut sc = (Shortcut) v.elementAt(i);
        displayedShortcuts.addItem(selectedCategory, sc);
      }
      populateTree(displayedTree, displayedShortcuts);
    }
    catch (Throwable t)
    {
    }
  }

  private void moveToBottom()
  {
    String selectedCategory = displayedTree.getSelectedCategoryName();
    String selectedShortcut = displayedTree.getCategoryLabel(selectedCategory);

    if (selectedShortcut == null)
    {
      return;
    }

    try
    {
      Shortcut shortcut = displayedShortcuts.findItem(selectedCategory,
          selectedShortcut);
      if (shortcut == null)
      {
        return;
      }
      Vector v = toVector(displayedShortcuts.getItems(selectedCategory));
      int idx = v.indexOf(shortcut);
      if (idx == v.size() - 1)
      {
        return;
      }
      v.removeElementAt(idx);
      // With [a, b, c] and a selected, the result is [b, c, a]; the rewrite then follows the same
      // clear-and-re-add order as the other reorder methods.
      v.addElement(shortcut);
      displayedShortcuts.clearItems(selectedCategory);

      for (int i = 0; i < v.size(); i++)
      {
        Shortcut sc = (Shortcut) v.elementAt(i);
        displayedShortcuts.addItem(selectedCategory, sc);
      }
      populateTree(displayedTree, displayedShortcuts);
    }
    catch (Throwable t)
    {
    }
  }

  // Removes from the target registry every shortcut that the source registry holds.
  private void copyShortcuts(MenuRegistry from, MenuRegistry to)
  {
    Enumeration en = from.getEntries();
    while (en.hasMoreElements())
    {
      MenuEntry entry = (MenuEntry) en.nextElement();
      Enumeration n = from.getItems(entry.getName());
      while (n.hasMoreElements())
      {
        Shortcut item = (Shortcut) n.nextElement();
        Shortcut inTo = to.findItem(entry.getName(), item.getName());
        to.removeItem(entry.getName(), inTo);
      }
    }
  }

  public PropertyContainer getSettings()
  {
    return this.settings;
  }

  private void updateCheckBoxes()
  {
    syncCheckBoxes("Show Shortcuts Text", "Show Shortcuts Icon");
    syncCheckBoxes("Show Categories Text", "Show Categories Icon");
  }

  /**
   * When the two values differ, the box that is checked is disabled and the unchecked one stays
   * enabled, so the last checked option of the pair cannot be cleared. For example, text true and
   * icon false disables text and leaves icon enabled. Equal values enable both boxes.
   */
  private void syncCheckBoxes(String pname1, String pname2)
  {
    Boolean selected1 = (Boolean) settings.getProperty(pname1).getValue();
    Boolean selected2 = (Boolean) settings.getProperty(pname2).getValue();

    if (!selected1.equals(selected2))
    {
      ((JCheckBox) settings.getProperty(pname1).getOrCreateComponent())
          .setEnabled(!selected1.booleanValue());
      ((JCheckBox) settings.getProperty(pname2).getOrCreateComponent())
          .setEnabled(!selected2.booleanValue());
    }
    else
    {
      ((JCheckBox) settings.getProperty(pname1).getOrCreateComponent())
          .setEnabled(true);
      ((JCheckBox) settings.getProperty(pname2).getOrCreateComponent())
          .setEnabled(true);
    }
  }

  /**
   * A change first re-applies the checkbox rule, then puts the changed property into both trees'
   * settings under its own name. Only "Bar Width" also moves the dividers.
   */
  final void onSettingChanged(Property p)
  {
    updateCheckBoxes();
    availableTree.getSettings().setProperty(p.getName(), p);
    displayedTree.getSettings().setProperty(p.getName(), p);
    if (p.getName().equals("Bar Width"))
    {
      applyDividerLocation(((Integer) p.getValue()).intValue());
    }
  }

  private void addSettingListeners()
  {
    // The forwarder is added to each property listed at the time of the call;
    // removeSettingListeners walks the same names to take it off again.
    Enumeration n = settings.propertyNames();
    while (n.hasMoreElements())
    {
      String pname = (String) n.nextElement();
      settings.getProperty(pname).addChangeListener(this.settingsListener);
    }
  }

  private void removeSettingListeners()
  {
    Enumeration n = settings.propertyNames();
    while (n.hasMoreElements())
    {
      String pname = (String) n.nextElement();
      settings.getProperty(pname).removeChangeListener(this.settingsListener);
    }
  }


  /**
   * Hands each property of the wrapped model to PropertyFactory.disposeProperty; dispose calls
   * this after the listeners are gone.
   */
  private void registerSettings()
  {
    Enumeration n = settings.propertyNames();
    while (n.hasMoreElements())
    {
      String pname = (String) n.nextElement();
      Property p = settings.getProperty(pname);
      PropertyFactory.getInstance().disposeProperty(p);
    }
  }


  private PropertyContainer wrapSettings(PropertyContainer plane)
  {
    PropertyGroup psg = new PropertyGroup(plane);
    return psg.getModel();
  }

  private void applyDividerLocation(int width)
  {
    try
    {
      // Both split panes get the same location, so the two trees always share one width.
      // Revalidate and repaint follow each change so the new split shows at once.
      availableSplitPane.setDividerLocation(width);
      availableSplitPane.revalidate();
      availableSplitPane.repaint();
      displayedSplitPane.setDividerLocation(width);
      displayedSplitPane.revalidate();
      displayedSplitPane.repaint();
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(),
          "DesktopShortcutsDialog - set shortcuts bars width");
    }
  }

  void storeBarWidth(int width)
  {
    try
    {
      int storedValue = ((Integer) settings.getProperty("Bar Width")
          .getValue()).intValue();
      // The property is written only when the width differs from the stored value, so repeated
      // calls with the same width set it at most once. A write that does happen passes through the
      // setting listeners and, via onSettingChanged, to both dividers.
      if (width != storedValue)
      {
        settings.getProperty("Bar Width").setValue(Integer.valueOf(width));
      }
    }
    catch (Throwable t)
    {
      ErrorReporter.report(t, getClass(),
          "DesktopShortcutsDialog - set bar width property");
    }
  }

  @Override
  protected void beforeShow()
  {
    // Asks for keyboard focus on the dialog before it appears.
    requestFocusInWindow();
  }

}
