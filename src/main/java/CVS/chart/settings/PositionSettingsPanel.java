/*
 * Builds a settings dialog for a long or short position drawing. It has an inputs tab for the
 * entry, target and stop prices and a style tab for colors, line weight, font size, a plain or
 * bold choice and information flags, with the shared position settings below both. The three price
 * properties are kept in a table by name. Each one that is a DoubleSpinnerProperty has its
 * PriceEditor component wired to a LevelChangeListener built with this panel. adjustRelatedLevel
 * uses that table and the positionType given at construction to move a stop or target back to its
 * side of the entry, or to clamp the entry between them. destroy detaches what buildContentPanel
 * attached.
 */
package CVS.chart.settings;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.RadioGroup;
import CVS.charts.primitives.PositionSettings;
import CVS.contract.PriceEditor;
import CVS.i18n.Messages;
import CVS.quotes.PriceConverter;
import CVS.properties.DoubleSpinnerProperty;
import CVS.properties.Property;
import CVS.properties.PropertyContainer;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.util.Collection;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

public class PositionSettingsPanel extends PrimitivePropertiesDialog
{
  private StyleButtonListener listener;
  private LevelChangeListener levelListener;
  /**
   * Compared with "Long Position Primitive" and "Short Position Primitive" in adjustRelatedLevel.
   */
  private String positionType;
  /**
   * Maps property name to Property for the three price properties only. It is created in
   * buildContentPanel, and destroy clears it and sets it to null.
   */
  Hashtable properties;
  /**
   * Package-visible so StyleButtonListener can tell which of the two buttons fired.
   */
  JRadioButton plainButton, boldButton;

  public PositionSettingsPanel(String title, PropertyContainer model, String positionType)
  {
    super(title, model);
    this.positionType = positionType;
  }

  /**
   * Returns early when canClose() is true. Otherwise it detaches the level listener from each
   * stored price editor and the style listener from both buttons, and runs the superclass teardown
   * last. It uses properties and both buttons without null checks, so buildContentPanel must have
   * run first.
   */
  @Override public void destroy()
  {
    if (canClose())
      return;

    for (Property elem : (Collection<Property>) properties.values())
    {
      removeProperty(elem);
    }

    properties.clear();
    properties = null;

    plainButton.removeActionListener(listener);
    boldButton.removeActionListener(listener);
    levelListener = null;
    listener = null;

    super.destroy();
  }

  @Override protected ComponentPanel buildContentPanel(PropertyContainer source)
  {
    ComponentPanel cp = new ComponentPanel();
    cp.setLayout(new BorderLayout());
    Font font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);
    // Both listeners and the table must exist before the addProperty calls below, since
    // addProperty attaches levelListener and fills properties.
    levelListener = new LevelChangeListener(this);
    listener = new StyleButtonListener(this);
    properties = new Hashtable();


    JPanel inputPanel = new JPanel();
    inputPanel.setBorder(BorderFactory.createEtchedBorder());
    // GridLayout keeps 7 equal rows even with 3 components (columns = (3 + 7 - 1) / 7 = 1), so the
    // three price rows take the top three sevenths of the tab.
    inputPanel.setLayout(new GridLayout(7, 1));

    Property property;
    property = source.getProperty("Entry Price");
    addProperty(property);
    JComponent row = createPropertyRow(Messages.getMessage("Properties", "id_entry_price"), property);
    inputPanel.add(row);


    property = source.getProperty("Target Level Price");
    addProperty(property);
    row = createPropertyRow(Messages.getMessage("Properties", "id_target_level_price"), property);
    inputPanel.add(row);

    property = source.getProperty("Stop Level Price");
    addProperty(property);
    row = createPropertyRow(Messages.getMessage("Properties", "id_stop_level_price"), property);
    inputPanel.add(row);

    JPanel outputPanel = new JPanel();
    outputPanel.setBorder(BorderFactory.createEtchedBorder());
    outputPanel.setLayout(new BoxLayout(outputPanel, BoxLayout.Y_AXIS));
    outputPanel.add(Box.createVerticalStrut(5));


    property = source.getProperty("Target Color");
    row = createPropertyRow(Messages.getMessage("Properties", "id_target_color"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createVerticalStrut(3));


    property = source.getProperty("Stop Color");
    row = createPropertyRow(Messages.getMessage("Properties", "id_stop_color"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createVerticalStrut(3));


    property = source.getProperty("Text Color");
    row = createPropertyRow(Messages.getMessage("Properties", "id_text_color"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createVerticalStrut(3));


    property = source.getProperty("Line Color");
    row = createPropertyRow(Messages.getMessage("Properties", "Line Color"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createVerticalStrut(3));


    property = source.getProperty("Line Weight");
    row = createPropertyRow(Messages.getMessage("Properties", "id_line_weight"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createVerticalStrut(3));


    property = source.getProperty("Font Size");
    row = createPropertyRow(Messages.getMessage("Properties", "id_font_size"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createHorizontalStrut(3));

    // The initial selection follows the "Bold" property, and the cast and unboxing need a non-null
    // Boolean. Later clicks are written to the property at once by StyleButtonListener, not on
    // "Ok".
    boolean isBold = ((Boolean) source.getProperty("Bold").getValue());
    plainButton = new JRadioButton(Messages.getMessage("Properties", "id_plain"));
    plainButton.setFont(font);

    boldButton = new JRadioButton(Messages.getMessage("Properties", "Bold"));
    boldButton.setFont(font);

    RadioGroup radioGroup = new RadioGroup();
    radioGroup.add(plainButton);
    radioGroup.add(boldButton);

    if (isBold)
      boldButton.setSelected(true);
    else
      plainButton.setSelected(true);

    plainButton.addActionListener(listener);
    boldButton.addActionListener(listener);

    JLabel label = new JLabel(Messages.getMessage("Properties", "id_font_style"));
    label.setFont(font);
    JComponent item = new ComponentPanel();
    ((ComponentPanel) item).setLayout(new BoxLayout((ComponentPanel) item, BoxLayout.X_AXIS));


    item.add(label);
    item.add(Box.createHorizontalStrut(10));
    item.add(Box.createHorizontalGlue());
    item.add(plainButton);
    item.add(Box.createHorizontalStrut(5));
    item.add(boldButton);
    item.add(Box.createHorizontalStrut(3));
    outputPanel.add(item);

    property = source.getProperty("Always show information");
    row = createPropertyRow(Messages.getMessage("Properties", "id_always_show_information"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createVerticalStrut(3));


    property = source.getProperty("Show compact information");
    row = createPropertyRow(Messages.getMessage("Properties", "id_show_compact_information"), property);
    outputPanel.add(row);
    outputPanel.add(Box.createVerticalStrut(5));
    outputPanel.add(Box.createVerticalGlue());


    JTabbedPane tabbedPane = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
    tabbedPane.setFont(font);
    tabbedPane.add(Messages.getMessage("Properties", "id_inputs"), inputPanel);
    tabbedPane.add(Messages.getMessage("Properties", "id_style"), outputPanel);

    JComponent settingsPanel = PositionSettings.buildComponent(source);
    cp.add(tabbedPane, BorderLayout.CENTER);
    cp.add(settingsPanel, BorderLayout.SOUTH);

    return cp;
  }


  /**
   * Skips null. The control of a DoubleSpinnerProperty is cast to PriceEditor, so such a property
   * must produce one, and that editor gets the level listener. Every non-null property is stored
   * under its name either way.
   */
  private void addProperty(Property property)
  {
    if (property == null)
      return;

    JComponent ctrl = property.getOrCreateComponent();
    if (property instanceof DoubleSpinnerProperty)
    {
      PriceEditor pe = (PriceEditor) ctrl;
      pe.addListener(levelListener);
    }
    properties.put(property.getName(), property);
  }

  /**
   * Mirrors addProperty for listener removal only. The table entry stays, and destroy clears the
   * whole table afterwards.
   */
  private void removeProperty(Property property)
  {
    if (property == null)
      return;

    JComponent ctrl = property.getOrCreateComponent();
    if (property instanceof DoubleSpinnerProperty)
    {
      PriceEditor pe = (PriceEditor) ctrl;
      pe.removeListener(levelListener);
    }
  }

  /**
   * userPriceString is the text typed into priceEditor and is parsed with the given decimal
   * separator. Level is the distance used when a level has to be reset. The method does nothing
   * for empty text, a missing entry property or a NaN entry price.
   */
  void adjustRelatedLevel(PriceEditor priceEditor, String userPriceString, char separator, double Level)
  {
    if (userPriceString.isEmpty())
      return;

    Property entry = (Property) properties.get("Entry Price");
    if (entry == null)
      return;
    double entryPrice = (double) entry.getValue();
    if (Double.isNaN(entryPrice))
      return;

    double userPrice = PriceConverter.parsePrice(userPriceString, separator);
    String fieldName = priceEditor.getEditorName();
    // invallevel is the distance of the typed price on its required side of the entry; zero or
    // less means it sits at or past the wrong side. Example: a long position with entry 100 and
    // Level 2. A stop typed as 105 gives 100 - 105 = -5, so the stop becomes 98; a target typed as
    // 95 also gives -5 and becomes 102. For a short position the signs swap, so a stop of 95
    // becomes 102.
    if (fieldName.equals("Stop Level Price") || fieldName.equals("Target Level Price"))
    {
      double invallevel = Double.NaN;
      double changeLevel = Double.NaN;
      if (positionType.equals("Long Position Primitive"))
      {
        if (fieldName.equals("Stop Level Price"))
        {
          invallevel = entryPrice - userPrice;
          changeLevel = entryPrice - Level;
        }
        else if (fieldName.equals("Target Level Price"))
        {
          invallevel = userPrice - entryPrice;
          changeLevel = entryPrice + Level;
        }
      }
      else if (positionType.equals("Short Position Primitive"))
      {
        if (fieldName.equals("Stop Level Price"))
        {
          invallevel = userPrice - entryPrice;
          changeLevel = entryPrice + Level;
        }
        else if (fieldName.equals("Target Level Price"))
        {
          invallevel = entryPrice - userPrice;
          changeLevel = entryPrice - Level;
        }
      }

      // The lookup finds the field only when the editor's name equals the property name used as
      // the key in addProperty. If positionType matches neither branch, invallevel and changeLevel
      // both stay NaN, and the field is set to NaN.
      Property property = (Property) properties.get(fieldName);
      // a level on the wrong side of the entry price is reset to the given distance from it
      if (Double.isNaN(invallevel) || invallevel <= 0)
        property.setValue(changeLevel);

    }

    // For a long position the target is the upper bound and the stop is the lower one; a short
    // position swaps them. Example, long with stop 95 and target 110: an entry of 120 becomes 110,
    // and one of 90 becomes 95. The stored entry value is compared, not the parsed text. A NaN
    // bound never clamps, because any comparison with NaN is false.
    if (fieldName.equals("Entry Price"))
    {
      Property target = (Property) properties.get("Target Level Price");
      Property stop = (Property) properties.get("Stop Level Price");

      double levelHigh = Double.NaN;
      double levelLow = Double.NaN;
      if (positionType.equals("Long Position Primitive"))
      {
        // The casts require both level properties to be stored in the table and to hold Double
        // values.
        levelHigh = (double) target.getValue();
        levelLow = (double) stop.getValue();
      }
      else if (positionType.equals("Short Position Primitive"))
      {
        levelHigh = (double) stop.getValue();
        levelLow = (double) target.getValue();
      }

      // keep the entry price between the two levels
      double adjustedValue = (double) entry.getValue();
      boolean modified = false;
      if (adjustedValue > levelHigh)
      {
        adjustedValue = levelHigh;
        modified = true;
      }
      if (adjustedValue < levelLow)
      {
        adjustedValue = levelLow;
        modified = true;
      }
      if (modified)
      {
        entry.setValue(adjustedValue);
      }
    }
  }

}
