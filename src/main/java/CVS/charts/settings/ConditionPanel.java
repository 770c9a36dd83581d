/*
 * Builds one row of a chart condition editor: a title or an AND/OR selector, then a first value
 * menu (closeMenu), a comparison menu (enumMenu) and a second value menu (entryMenu). The
 * constructor copies the chart's indicators and hands a MenuLoader to
 * SwingUtils.runLargeOperation. The loader's doWork fills fresh classic and custom lists through
 * loadIndicatorList, and its complete step copies them into this panel and calls buildLayout, so
 * the menus exist only after that step. Choices in closeMenu go to MenuActionHandler, which
 * rewrites selectedChar and entryMenu's mnemonic. Callers read choices through the getters and
 * getSelectedOperator, and dispose closes the menus and gives registry-created indicators back.
 */
package CVS.charts.settings;

import CVS.ComponentsV2.DisposablePanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.ScrollingMenu;
import CVS.chart.AbstractIndicator;
import CVS.chart.IndicatorRegistry;
import CVS.chartmonitor.ComparisonOperator;
import CVS.chartmonitor.LogicalOperator;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.tabs.ListenableComboBox;
import CVS.util.SwingUtils;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.util.Enumeration;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class ConditionPanel extends DisposablePanel {
  /**
   * symbol is the mnemonic given at construction or by setSymbol. selectedChar starts equal to it,
   * is rewritten by MenuActionHandler after each closeMenu choice, and is then applied to
   * entryMenu.
   */
  char selectedChar, symbol;
  private String label;
  /**
   * Holds only the AbstractIndicator entries of the list given to the constructor, which are the
   * indicators already on the chart.
   */
  ObjectList indicators;
  /**
   * Plain default font shared by the title and every menu item; only the operator selector uses
   * the bold style.
   */
  private Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
  private JLabel titleLabel;
  private ActionMenuBar closeMenu;
  private ActionMenuBar enumMenu;
  ActionMenuBar entryMenu;
  /**
   * Registry-created indicators for the Classic and Custom submenus, filled by MenuLoader.complete
   * and given back to the registry in dispose.
   */
  ObjectList classicIndicators, customIndicators;
  /**
   * ValueListeners that receive the width computed at the end of buildLayout.
   */
  private ObjectList listeners = new ObjectList();
  private ListenableComboBox operatorBox;
  private OperatorItem andItem;
  private OperatorItem orItem;
  private String closeLabel, highLabel, lowLabel, openLabel, indicatorsLabel;
  private String customLabel, classicLabel, valueLabel;
  /**
   * Receives closeMenu's commands; cleared in dispose.
   */
  private MenuActionHandler actionHandler;

  /**
   * Presets no menu choice and no operator, so a follow-up row starts on AND.
   */
  public ConditionPanel(String title, String label, char symbol, ObjectListView list) {
    this(title, label, symbol, null, null, null, list);
  }

  public ConditionPanel(String title, String label, char symbol, String enumValue, String closeValue, String entryValue,
      ObjectListView list) {
    this(title, label, symbol, enumValue, closeValue, entryValue, list, null);
  }

  public ConditionPanel(String title, String label, char symbol, String enumValue, String closeValue,
      String entryValue, ObjectListView list, String operator) {
    this.symbol = symbol;
    selectedChar = symbol;
    this.label = label;
    indicators = new ObjectList(0);

    // Only AbstractIndicator entries are copied, and a null list leaves the chart section out of
    // both value menus.
    if (list != null) {
      // Holding the list's lock for the whole copy keeps code that synchronizes on the same list
      // from changing size() between the bound check and get(j).
      synchronized (list.getList()) {
        // Reserves room for every entry even though non-indicator entries are skipped.
        indicators.ensureCapacity(list.size());
        for (int j = 0; j < list.size(); j++) {
          Object indicator = list.get(j);
          if (indicator instanceof AbstractIndicator) {
            indicators.add(indicator);
          }
        }
      }
    }

    // Must exist before buildLayout runs, since buildLayout attaches it to closeMenu.
    actionHandler = new MenuActionHandler(this);
    closeLabel = Messages.getMessage("General", "Close");
    highLabel = Messages.getMessage("General", "High");
    lowLabel = Messages.getMessage("General", "Low");
    openLabel = Messages.getMessage("General", "id_open");
    indicatorsLabel = Messages.getMessage("General", "Indicators");
    customLabel = Messages.getMessage("Indicators", "Custom");
    classicLabel = Messages.getMessage("Indicators", "Classic");
    valueLabel = Messages.getMessage("OrderEntry", "id_value");
    // Created empty here and filled by MenuLoader.complete before it calls buildLayout, whose menu
    // builders read them through getIndicators.
    classicIndicators = new ObjectList();
    customIndicators = new ObjectList();
    // Starts the background load; the layout and all three menus are built only when the loader
    // completes.
    loadIndicators(title, enumValue, closeValue, entryValue, operator);
  }

  /**
   * Called from MenuLoader.complete once the indicator lists are filled. It creates every child
   * component, so the getters that read the menus need it to have run first.
   */
  final void buildLayout(String title, String enumValue, String closeValue, String entryValue, String operator) {
    FontMetrics metrics = FallbackFont.getMetrics(font);
    // The title cell fits four 'W' widths plus 50 px: an 11 px 'W' and a 15 px line height give a
    // cell of 94 x 21.
    int titleWidth = metrics.charWidth('W') * 4 + 50;
    int titleHeight = metrics.getHeight() + 6;

    Dimension dimension = new Dimension(titleWidth, titleHeight);

    titleLabel = new JLabel(title);
    titleLabel.setFont(font);
    titleLabel.setMinimumSize(dimension);
    titleLabel.setMaximumSize(dimension);
    titleLabel.setPreferredSize(dimension);

    operatorBox = new ListenableComboBox();
    Font font2 = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_BOLD);
    operatorBox.setFont(font2);

    // the AND/OR selector is only offered for follow-up conditions
    if (!title.equals(Messages.getMessage("Charts", "id_condition"))) {
      int width = titleWidth;
      // Keeps the selector at least 22 px tall. For example, a 10 px line height gives titleHeight
      // 16, and 16 + 6 is exactly 22.
      int height = Math.max(22, titleHeight + 6);
      operatorBox.setFixedSize(width, height);
      // Each item's value is the keyword that getSelectedOperator converts back, and its text is
      // the upper-cased label.
      andItem = new OperatorItem(this, LogicalOperator.AND.getKeyword(), LogicalOperator.AND.getLabel().toUpperCase());
      operatorBox.addItem(andItem);
      orItem = new OperatorItem(this, LogicalOperator.OR.getKeyword(), LogicalOperator.OR.getLabel().toUpperCase());
      operatorBox.addItem(orItem);
      // A preset operator is matched against the LogicalOperator names, ignoring case. Null
      // selects AND, and a string matching neither leaves the selection as the box has it.
      if (operator != null) {
        if (operator.equalsIgnoreCase(LogicalOperator.AND.toString())) {
          operatorBox.setSelectedItem(andItem);
        } else {
          if (operator.equalsIgnoreCase(LogicalOperator.OR.toString())) {
            operatorBox.setSelectedItem(orItem);
          }
        }
      } else {
        operatorBox.setSelectedItem(andItem);
      }
    }

    // The item arrays are built here and not in the constructor because they read
    // classicIndicators and customIndicators, which stay empty until MenuLoader.complete fills
    // them.
    JMenuItem[] closeItems = buildCloseItems();
    closeMenu = new ActionMenuBar(closeItems, symbol);
    closeMenu.setMenuFont(font);
    closeMenu.setTooltipsEnabled(true);
    // Only closeMenu gets the handler, so a choice there is what changes entryMenu's mnemonic
    // through MenuActionHandler.
    closeMenu.setCommandListener(actionHandler);

    JMenuItem[] entryItems = buildEntryItems();
    entryMenu = new ActionMenuBar(entryItems, symbol);
    entryMenu.setMenuFont(font);
    entryMenu.setTooltipsEnabled(true);

    JMenuItem[] enumValues = buildEnumItems();
    enumMenu = new ActionMenuBar(enumValues, symbol);
    enumMenu.setMenuFont(font);

    // Preset values are applied after the items exist, which restores a saved condition; null
    // keeps the menu's default.
    if (!(closeValue == null)) {
      closeMenu.setCommand(closeValue);
    }

    if (!(entryValue == null)) {
      entryMenu.setCommand(entryValue);
    }

    if (!(enumValue == null)) {
      enumMenu.setCommand(enumValue);
    }

    // Glue on both sides centers each menu in its row, and the one-cell GridLayout wrappers below
    // make each row fill its share of this panel.
    JPanel closeRow = new JPanel();
    closeRow.setLayout(new BoxLayout(closeRow, BoxLayout.X_AXIS));
    closeRow.add(Box.createHorizontalGlue());
    closeRow.add(closeMenu);
    closeRow.add(Box.createHorizontalGlue());

    JPanel entryRow = new JPanel();
    entryRow.setLayout(new BoxLayout(entryRow, BoxLayout.X_AXIS));
    entryRow.add(Box.createHorizontalGlue());
    entryRow.add(entryMenu);
    entryRow.add(Box.createHorizontalGlue());

    JPanel enumRow = new JPanel();
    enumRow.setLayout(new BoxLayout(enumRow, BoxLayout.X_AXIS));
    enumRow.add(Box.createHorizontalGlue());
    enumRow.add(enumMenu);
    enumRow.add(Box.createHorizontalGlue());

    JPanel titleGrid = new JPanel();
    titleGrid.setLayout(new GridLayout(1, 1));
    titleGrid.add(titleLabel);

    JPanel operatorGrid = new JPanel();
    operatorGrid.setLayout(new GridLayout(1, 1));
    operatorGrid.add(operatorBox);

    JPanel closeGrid = new JPanel();
    closeGrid.setLayout(new GridLayout(1, 1));
    closeGrid.add(closeRow);

    JPanel enumGrid = new JPanel();
    enumGrid.setLayout(new GridLayout(1, 1));
    enumGrid.add(enumRow);

    JPanel entryGrid = new JPanel();
    entryGrid.setLayout(new GridLayout(1, 1));
    entryGrid.add(entryRow);

    // Cells are laid out left to right, with 5 px struts between them.
    setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

    // The first condition row, whose title matches the localized condition name ignoring case,
    // shows its title label; any other row shows the AND/OR selector in the same slot.
    if (title.equalsIgnoreCase(Messages.getMessage("Charts", "id_condition"))) {
      add(titleGrid);
    } else {
      add(operatorGrid);
    }

    add(Box.createHorizontalStrut(5));
    add(closeGrid);
    add(Box.createHorizontalStrut(5));
    add(enumGrid);
    add(Box.createHorizontalStrut(5));
    add(entryGrid);
    // Each ValueListener is sent the sum of this panel's current bounds width, the selector's
    // preferred width and 50 px.
    notifyListeners(getBounds().width + operatorBox.getPreferredSize().width + 50);
  }

  @Override
  public void dispose() {
    // Returns without releasing anything while canClose() reports true.
    if (canClose()) {
      return;
    }
    
    closeMenu.close();
    entryMenu.close();
    enumMenu.close();
    actionHandler = null;

    // The chart's own indicators only have their list released. The classic and custom ones were
    // created by loadIndicatorList, so each is handed back to the registry.
    indicators.release();
    releaseIndicators(classicIndicators);
    releaseIndicators(customIndicators);
    operatorBox.reset();

    super.dispose();
  }

  /**
   * Gives every indicator back to IndicatorRegistry, then releases the list itself; an empty list
   * is only released.
   */
  private void releaseIndicators(ObjectList list) {
    IndicatorRegistry registry = IndicatorRegistry.getInstance();
    for (int i = 0; i < list.size(); i++) {
      registry.releaseIndicator((AbstractIndicator) list.get(i));
    }
    list.release();
  }

  /**
   * Returns the chosen comparison's command; buildEnumItems gives each item
   * ComparisonOperator.getLabel() as its command. The menus are null until buildLayout has run.
   */
  public String getEnumValue() {
    return enumMenu.getSelectedCommand();
  }

  public String getCloseValue() {
    return closeMenu.getSelectedCommand();
  }

  public String getEntryValue() {
    return entryMenu.getSelectedCommand();
  }

  /**
   * Changes the mnemonic of the two value menus, but not enumMenu or selectedChar. Before
   * buildLayout only the field changes, and buildLayout then passes it to all three menus.
   */
  public void setSymbol(char s) {
    symbol = s;
    if (closeMenu != null) {
      closeMenu.setMnemonic(s);
    }
    if (entryMenu != null) {
      entryMenu.setMnemonic(s);
    }
  }

  /**
   * Builds the five top-level items of the first value menu: Close, High, Low, Open and an
   * Indicators submenu. When the chart has indicators they come first, followed by a separator.
   * The Classic submenu is always added, and the Custom submenu only when that list is non-empty.
   */
  private JMenuItem[] buildCloseItems() {
    int indicatorCount = indicators.size();
    JMenuItem item = new JMenuItem(label);
    JMenuItem[] closeValues;
    ScrollingMenu m;

    if (indicatorCount > 0) {
      closeValues = new JMenuItem[5];
      closeValues[0] = createItem(ComponentKey.CLOSE.getLabel(), ComponentKey.CLOSE.getLocalizedText(), false);
      closeValues[1] = createItem(ComponentKey.HIGH.getLabel(), ComponentKey.HIGH.getLocalizedText(), false);
      closeValues[2] = createItem(ComponentKey.LOW.getLabel(), ComponentKey.LOW.getLocalizedText(), false);
      closeValues[3] = createItem(ComponentKey.OPEN.getLabel(), ComponentKey.OPEN.getLocalizedText(), false);
      closeValues[4] = createItem(ComponentKey.INDICATORS.getLabel(), ComponentKey.INDICATORS.getLocalizedText(), true);

      // Index 4 was created with hasSubmenu true, so it is a ScrollingMenu. Each submenu here is
      // opened with initScrolling before its items are added and closed with finishScrolling after
      // them.
      m = (ScrollingMenu) closeValues[4];
      m.setFont(font);
      m.initScrolling(false, 10);
      int i;

      // indicators already on the chart come first
      for (i = 0; i < indicatorCount;) {
        AbstractIndicator indicator = (AbstractIndicator) indicators.get(i);
        int componentCount = indicator.getComponentCount();
        // Example: an indicator X with components A and B becomes a submenu X holding X.A and X.B,
        // the form MenuActionHandler splits at the '.'. A single-component indicator is one item
        // showing just its name.
        if (componentCount > 1) {
          ScrollingMenu indicatorMenu = new ScrollingMenu(indicator.getName());
          indicatorMenu.initScrolling(false, 10);
          indicatorMenu.setFont(font);
          for (int k = 0; k < componentCount;) {
            String componentName = indicator.getComponentNameAt(k);
            String text = indicator.getName() + '.' + componentName;
            JMenuItem menuItem = new JMenuItem(text);
            menuItem.setFont(font);
            indicatorMenu.add(menuItem);
            k++;
          }
          indicatorMenu.finishScrolling();
          m.add(indicatorMenu);
        } else {
          m.add(new JMenuItem(indicator.getName()));
        }
        i++;
      }

      m.addSeparator();
      ScrollingMenu classicMenu = new ScrollingMenu(classicLabel);
      classicMenu.setFont(font);
      classicMenu.initScrolling(false, 10);
      // Unlike the chart section, classic and custom multi-component entries are grouped under
      // getTypeName, and each component becomes an IndicatorMenuItem.
      ObjectListView indicatorList = getIndicators("Classic");
      for (int i1 = 0; i1 < indicatorList.size();) {
        AbstractIndicator indicator = (AbstractIndicator) indicatorList.get(i1);
        int componentCount = indicator.getComponentCount();
        if (componentCount > 1) {
          ScrollingMenu classicGroup = new ScrollingMenu(indicator.getTypeName());
          classicGroup.setFont(font);
          classicGroup.initScrolling(false, 10);
          for (int j1 = 0; j1 < componentCount;) {
            String componentName = indicator.getComponentNameAt(j1);
            IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, componentName, item);
            m1.setFont(font);
            classicGroup.add(m1);
            j1++;
          }
          classicGroup.finishScrolling();
          classicMenu.add(classicGroup);
        } else {
          IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, null, item);
          m1.setFont(font);
          classicMenu.add(m1);
        }
        i1++;
      }
      classicMenu.finishScrolling();
      m.add(classicMenu);

      ObjectListView customList = getIndicators("Custom");
      // The Custom submenu is skipped when no custom indicators loaded, whereas an empty Classic
      // submenu is still added.
      if (customList.size() > 0) {
        ScrollingMenu customMenu = new ScrollingMenu(customLabel);
        customMenu.setFont(font);
        customMenu.initScrolling(false, 10);
        for (int i1 = 0; i1 < customList.size();) {
          AbstractIndicator indicator = (AbstractIndicator) customList.get(i1);
          int componentCount = indicator.getComponentCount();
          if (componentCount > 1) {
            ScrollingMenu customSubMenu = new ScrollingMenu(indicator.getTypeName());
            customSubMenu.setFont(font);
            customSubMenu.initScrolling(false, 10);
            for (int j1 = 0; j1 < componentCount;) {
              String componentName = indicator.getComponentNameAt(j1);
              String rendererName = indicator.getComponentRendererAt(j1).getName();
              // color charts and trade signals cannot be compared
              if (!(rendererName.equals("ColorChart") || rendererName.equals("TradeSignal"))) {
                IndicatorMenuItem menuItem = new IndicatorMenuItem(indicator, componentName, item);
                menuItem.setFont(font);
                customSubMenu.add(menuItem);
              }
              j1++;
            }
            customSubMenu.finishScrolling();
            customMenu.add(customSubMenu);
          } else {
            IndicatorMenuItem menuItem = new IndicatorMenuItem(indicator, null, item);
            menuItem.setFont(font);
            customMenu.add(menuItem);
          }
          i1++;
        }
        customMenu.finishScrolling();
        m.add(customMenu);
      }
      m.finishScrolling();
    } else {
      closeValues = new JMenuItem[5];
      closeValues[0] = createItem(ComponentKey.CLOSE.getLabel(), ComponentKey.CLOSE.getLocalizedText(), false);
      closeValues[1] = createItem(ComponentKey.HIGH.getLabel(), ComponentKey.HIGH.getLocalizedText(), false);
      closeValues[2] = createItem(ComponentKey.LOW.getLabel(), ComponentKey.LOW.getLocalizedText(), false);
      closeValues[3] = createItem(ComponentKey.OPEN.getLabel(), ComponentKey.OPEN.getLocalizedText(), false);
      closeValues[4] = createItem(ComponentKey.INDICATORS.getLabel(), ComponentKey.INDICATORS.getLocalizedText(), true);

      m = (ScrollingMenu) closeValues[4];
      m.initScrolling(false, 10);
      m.setFont(font);
      int i;
      ScrollingMenu sm = new ScrollingMenu(classicLabel);
      sm.initScrolling(false, 10);
      sm.setFont(font);
      ObjectListView classicList = getIndicators("Classic");
      for (i = 0; i < classicList.size();) {
        AbstractIndicator indicator = (AbstractIndicator) classicList.get(i);

        int componentCount = indicator.getComponentCount();

        if (componentCount > 1) {
          ScrollingMenu sm1 = new ScrollingMenu(indicator.getTypeName());
          sm1.initScrolling(false, 10);
          sm1.setFont(font);
          for (int j = 0; j < componentCount;) {
            String componentName = indicator.getComponentNameAt(j);
            IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, componentName, item);
            m1.setFont(font);
            sm1.add(m1);
            j++;
          }
          sm1.finishScrolling();
          sm.add(sm1);
        } else {
          IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, null, item);
          m1.setFont(font);
          sm.add(m1);
        }
        i++;
      }
      sm.finishScrolling();
      m.add(sm);
      ObjectListView customList = getIndicators("Custom");
      if (customList.size() > 0) {
        ScrollingMenu csm = new ScrollingMenu(customLabel);
        csm.initScrolling(false, 10);
        csm.setFont(font);
        for (i = 0; i < customList.size();) {
          AbstractIndicator indicator = (AbstractIndicator) customList.get(i);
          int componentCount = indicator.getComponentCount();
          if (componentCount > 1) {
            ScrollingMenu sm1 = new ScrollingMenu(indicator.getTypeName());
            sm1.initScrolling(false, 10);
            sm1.setFont(font);
            for (int j = 0; j < componentCount;) {
              String componentName = indicator.getComponentNameAt(j);
              String rendererName = indicator.getComponentRendererAt(j).getName();
              if (!(rendererName.equals("ColorChart") || rendererName.equals("TradeSignal"))) {
                IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, componentName, item);
                m1.setFont(font);
                sm1.add(m1);
              }
              j++;
            }
            sm1.finishScrolling();
            csm.add(sm1);
          } else {
            IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, null, item);
            m1.setFont(font);
            csm.add(m1);
          }
          i++;
        }
        csm.finishScrolling();
        m.add(csm);
      }
      m.finishScrolling();
    }

    for (JMenuItem mi : closeValues) {
      mi.setFont(font);
    }
    return closeValues;
  }

  /**
   * Builds the second value menu the way buildCloseItems builds the first, plus a sixth
   * PriceMenuItem. Chart indicators here become CustomizableMenuItems. The price item's text is
   * the 'Price' message when the chart has indicators and valueLabel otherwise.
   */
  private JMenuItem[] buildEntryItems() {
    int indicatorCount = indicators.size();
    JMenuItem item = new JMenuItem(label);
    JMenuItem[] enterValues;
    ScrollingMenu m;

    if (indicatorCount > 0) {
      enterValues = new JMenuItem[6];
      enterValues[0] = createItem(ComponentKey.CLOSE.getLabel(), ComponentKey.CLOSE.getLocalizedText(), false);
      enterValues[1] = createItem(ComponentKey.HIGH.getLabel(), ComponentKey.HIGH.getLocalizedText(), false);
      enterValues[2] = createItem(ComponentKey.LOW.getLabel(), ComponentKey.LOW.getLocalizedText(), false);
      enterValues[3] = createItem(ComponentKey.OPEN.getLabel(), ComponentKey.OPEN.getLocalizedText(), false);
      enterValues[4] = createItem(ComponentKey.INDICATORS.getLabel(), ComponentKey.INDICATORS.getLocalizedText(), true);

      m = (ScrollingMenu) enterValues[4];
      m.setFont(font);
      m.initScrolling(false, 10);
      int i, k, j1;

      for (i = 0; i < indicatorCount;) {
        AbstractIndicator indicator = (AbstractIndicator) indicators.get(i);
        int componentCount = indicator.getComponentCount();
        if (componentCount > 1) {
          ScrollingMenu indicatorMenu = new ScrollingMenu(indicator.getName());
          indicatorMenu.setFont(font);
          indicatorMenu.initScrolling(false, 10);
          for (int k1 = 0; k1 < componentCount;) {
            String componentName = indicator.getComponentNameAt(k1);
            String text = indicator.getName() + '.' + componentName;
            indicatorMenu.add(new CustomizableMenuItem(text, item));
            k1++;
          }
          indicatorMenu.finishScrolling();
          m.add(indicatorMenu);
        } else {
          m.add(new CustomizableMenuItem(indicator.getName(), item));
        }
        i++;
      }

      m.addSeparator();
      // This Classic title comes from ComponentKey.CLASSIC, while the other branches use
      // classicLabel.
      ScrollingMenu classicMenu = new ScrollingMenu(ComponentKey.CLASSIC.getLocalizedText());
      classicMenu.setFont(font);
      classicMenu.initScrolling(false, 10);
      ObjectListView classicList = getIndicators("Classic");
      for (j1 = 0; j1 < classicList.size();) {
        AbstractIndicator indicator = (AbstractIndicator) classicList.get(j1);
        int componentCount = indicator.getComponentCount();
        if (componentCount > 1) {
          ScrollingMenu classicGroup = new ScrollingMenu(indicator.getTypeName());
          classicGroup.initScrolling(false, 10);
          for (int j = 0; j < componentCount;) {
            String componentName = indicator.getComponentNameAt(j);
            IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, componentName, item);
            classicGroup.add(m1);
            j++;
          }
          classicGroup.finishScrolling();
          classicMenu.add(classicGroup);
        } else {
          IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, null, item);
          classicMenu.add(m1);
        }
        j1++;
      }
      classicMenu.finishScrolling();
      m.add(classicMenu);

      ObjectListView customList = getIndicators("Custom");
      if (customList.size() > 0) {
        ScrollingMenu customMenu = new ScrollingMenu(customLabel);
        customMenu.initScrolling(false, 10);
        for (k = 0; k < customList.size();) {
          AbstractIndicator indicator = (AbstractIndicator) customList.get(k);
          int componentCount = indicator.getComponentCount();
          if (componentCount > 1) {
            ScrollingMenu customSubMenu = new ScrollingMenu(indicator.getTypeName());
            customSubMenu.initScrolling(false, 10);
            for (int k1 = 0; k1 < componentCount;) {
              String componentName = indicator.getComponentNameAt(k1);
              String rendererName = indicator.getComponentRendererAt(k1).getName();
              if (!(rendererName.equals("ColorChart") || rendererName.equals("TradeSignal"))) {
                IndicatorMenuItem menuItem = new IndicatorMenuItem(indicator, componentName, item);
                customSubMenu.add(menuItem);
              }
              k1++;
            }
            customSubMenu.finishScrolling();
            customMenu.add(customSubMenu);
          } else {
            IndicatorMenuItem menuItem = new IndicatorMenuItem(indicator, null, item);
            customMenu.add(menuItem);
          }
          k++;
        }
        customMenu.finishScrolling();
        m.add(customMenu);
      }
      m.finishScrolling();
      // The sixth slot, the price entry, appears only in this second value menu.
      enterValues[5] = new PriceMenuItem(Messages.getMessage("OrderEntry", "Price"), item);
    } else {
      enterValues = new JMenuItem[6];
      enterValues[0] = createItem(ComponentKey.CLOSE.getLabel(), ComponentKey.CLOSE.getLocalizedText(), false);
      enterValues[1] = createItem(ComponentKey.HIGH.getLabel(), ComponentKey.HIGH.getLocalizedText(), false);
      enterValues[2] = createItem(ComponentKey.LOW.getLabel(), ComponentKey.LOW.getLocalizedText(), false);
      enterValues[3] = createItem(ComponentKey.OPEN.getLabel(), ComponentKey.OPEN.getLocalizedText(), false);
      enterValues[4] = createItem(ComponentKey.INDICATORS.getLabel(), ComponentKey.INDICATORS.getLocalizedText(), true);

      m = (ScrollingMenu) enterValues[4];
      m.initScrolling(false, 10);
      int i;
      ScrollingMenu sm = new ScrollingMenu(classicLabel);
      sm.setFont(font);
      sm.initScrolling(false, 10);
      ObjectListView classicList = getIndicators("Classic");
      for (i = 0; i < classicList.size();) {
        AbstractIndicator indicator = (AbstractIndicator) classicList.get(i);
        int componentCount = indicator.getComponentCount();
        if (componentCount > 1) {
          ScrollingMenu sm1 = new ScrollingMenu(indicator.getTypeName());
          sm1.setFont(font);
          sm1.initScrolling(false, 10);
          for (int j = 0; j < componentCount;) {
            String componentName = indicator.getComponentNameAt(j);
            IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, componentName, item);
            m1.setFont(font);
            sm1.add(m1);
            j++;
          }
          sm1.finishScrolling();
          sm.add(sm1);
        } else {
          IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, null, item);
          m1.setFont(font);
          sm.add(m1);
        }
        i++;
      }
      sm.finishScrolling();
      m.add(sm);

      ObjectListView customList = getIndicators("Custom");
      if (customList.size() > 0) {
        ScrollingMenu csm = new ScrollingMenu(customLabel);
        csm.setFont(font);
        csm.initScrolling(false, 10);
        for (i = 0; i < customList.size();) {
          AbstractIndicator indicator = (AbstractIndicator) customList.get(i);
          int componentCount = indicator.getComponentCount();
          if (componentCount > 1) {
            ScrollingMenu sm1 = new ScrollingMenu(indicator.getTypeName());
            sm1.setFont(font);
            sm1.initScrolling(false, 10);
            for (int j = 0; j < componentCount;) {
              String componentName = indicator.getComponentNameAt(j);
              String rendererName = indicator.getComponentRendererAt(j).getName();
              if (!(rendererName.equals("ColorChart") || rendererName.equals("TradeSignal"))) {
                IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, componentName, item);
                m1.setFont(font);
                sm1.add(m1);
              }
              j++;
            }
            sm1.finishScrolling();
            csm.add(sm1);
          } else {
            IndicatorMenuItem m1 = new IndicatorMenuItem(indicator, null, item);
            m1.setFont(font);
            csm.add(m1);
          }
          i++;
        }
        csm.finishScrolling();
        m.add(csm);
      }
      m.finishScrolling();
      enterValues[5] = new PriceMenuItem(valueLabel, item);
    }

    // Applies the panel font to all six top-level items, including the price item, which
    // createItem did not create.
    for (JMenuItem mi : enterValues) {
      mi.setFont(font);
    }

    return enterValues;
  }

  /**
   * Makes one item per ComparisonOperator constant, in declaration order. Each item shows the
   * localized label, while its action command carries getLabel().
   */
  private JMenuItem[] buildEnumItems() {
    ComparisonOperator[] operators = ComparisonOperator.values();
    JMenuItem[] enumValues = new JMenuItem[operators.length];
    for (int i = 0; i < operators.length;) {
      ComparisonOperator operator = operators[i];
      JMenuItem m = new JMenuItem(operator.getLocalizedLabel());
      m.setActionCommand(operator.getLabel());
      m.setFont(font);

      enumValues[i] = m;
      i++;
    }

    return enumValues;
  }

  /**
   * A submenu entry is a ScrollingMenu, which the builders cast back at index 4 to fill. The
   * action command gets the unlocalized label and the visible text the localized one.
   */
  private JMenuItem createItem(String label, String localized, boolean hasSubmenu) {
    JMenuItem item = null;

    if (hasSubmenu) {
      item = new ScrollingMenu(localized);
    } else {
      item = new JMenuItem(localized);
    }

    item.setActionCommand(label);
    item.setFont(font);

    return item;
  }

  /**
   * Passes the five layout arguments to the MenuLoader in order, so its complete step can hand
   * them to buildLayout unchanged.
   */
  private void loadIndicators(String title, String enumValue, String closeValue, String entryValue, String operator) {
    SwingUtils.runLargeOperation(new MenuLoader(this, title, enumValue, closeValue, entryValue, operator));
  }

  /**
   * Any name other than "Classic", in any case, selects the custom list.
   */
  private ObjectListView getIndicators(String list) {
    ObjectListView result = null;
    if (list.equalsIgnoreCase("Classic")) {
      result = classicIndicators.getView();
    } else {
      result = customIndicators.getView();
    }
    return result;
  }

  /**
   * Called from MenuLoader.doWork. It creates one instance per registry name of the given type for
   * chart id 0, keeps the enabled ones and gives disabled ones straight back. Null results are
   * skipped. The returned list is separate from the indicators field, and dispose later releases
   * its entries.
   */
  final ObjectList loadIndicatorList(String type) {
    byte chartId = 0;
    IndicatorRegistry registry = IndicatorRegistry.getInstance();
    ObjectList indicators = new ObjectList();
    Enumeration m = registry.listNames(type, chartId);
    while (m.hasMoreElements()) {
      AbstractIndicator indicator = registry.createIndicator((String) m.nextElement(), chartId);
      if (indicator != null) {
        if (indicator.isEnabled()) {
          indicators.add(indicator);
        } else {
          registry.releaseIndicator(indicator);
        }
      }
    }

    return indicators;
  }

  public void addListener(ValueListener listener) {
    listeners.add(listener);
  }

  public void removeListener(ValueListener listener) {
    listeners.removeIdentity(listener);
  }

  /**
   * Calls each listener in the order added, on the caller's thread.
   */
  public void notifyListeners(int value) {
    for (ValueListener listener : (Iterable<ValueListener>) listeners) {
      listener.onChange(value);
    }
  }

  /**
   * Returns null when the box holds no OperatorItem, as on the first condition row, whose box gets
   * no items. Otherwise the item's keyword is turned back into a LogicalOperator.
   */
  public LogicalOperator getSelectedOperator() {
    LogicalOperator selectedState = null;
    if (operatorBox.getSelectedItem() instanceof OperatorItem) {
      OperatorItem selectedItem = (OperatorItem) operatorBox.getSelectedItem();
      selectedState = LogicalOperator.fromKeyword(selectedItem.value);
    }

    return selectedState;
  }

  public char getSymbol() {
    return symbol;
  }
}
