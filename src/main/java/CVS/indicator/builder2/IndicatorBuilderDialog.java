/*
 * Popup form that creates a new indicator parameter or edits an existing one. The constructor
 * builds the name, id and type fields plus one editor per parameter type, shows only the editor
 * that matches the selected type, and routes Enter, Escape and type changes into onCommand. On
 * "Ok", onCommand validates the input and sets confirmed before closing. The caller then checks
 * isConfirmed and calls buildParameter to get a parameter of the chosen type that carries the
 * typed id, the name and the editor's values.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.CachedFont;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.TextComboBox;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.util.SwingUtils2;
import CVS.indicator.builder.FormulaTextSync;
import CVS.indicator.builder.Indicator;
import CVS.indicator.builder.InputDocument;
import CVS.collections.NullSafeHashtable;
import CVS.i18n.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class IndicatorBuilderDialog extends PopupContent
{
  private Font font;
 
  private OkCancelPane optionsPanel;
  /**
   * Becomes true only after every check in onCommand("Ok") passes; cancelling or a failed check
   * leaves it false.
   */
  private boolean confirmed;

  private EditorField idField;
  private EditorField nameField;

  private TextComboBox typeCombo;

  /**
   * Existing indicator functions, searched by id and by title to reject an id or name that is
   * already in use.
   */
  private Indicator indicators;

  /**
   * Maps each ParameterType to its editor. All four editors sit in the form, and only the selected
   * one is visible.
   */
  private NullSafeHashtable editors;

  /**
   * Null when a new parameter is being created; otherwise it is the parameter being edited, which
   * locks the id and type fields.
   */
  private Parameter original;

  private ComponentPanel formPanel;

  private DialogValueListener valueListener;
  private DialogKeyListener keyListener;

  public IndicatorBuilderDialog(Indicator indicators)
  {
    this(indicators, null);
  }

  public IndicatorBuilderDialog(Indicator indicators, Parameter original)
  {
    this.indicators = indicators;
    this.confirmed = false;

    valueListener = new DialogValueListener(this);

    this.font = FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN);

    // The original is passed in so that the editor of its type starts with its values; the other
    // editors start from fresh defaults.
    buildUi(original);

    // This must come after buildUi, because buildUi creates idField.
    idField.setDocument(new InputDocument()); 

    this.original = original;
    // Edit mode. Disabling idField also makes onCommand skip the duplicate-id check, because that
    // check runs only while the field is enabled.
    if (original != null)
    {
      idField.setEnabled(false);
      idField.setText(original.getId());

      nameField.setText(original.getName());

      typeCombo.setSelectedItem(original.getType());
      typeCombo.setEnabled(false);
    }
    else
    {
      new FormulaTextSync(nameField, idField, "");
    }

    // The combo listener is added after the type is selected and the editors are shown, so setup
    // does not fire a "type" command.
    showEditorForType();
    typeCombo.addComboListener(valueListener);

    keyListener = new DialogKeyListener(this);
    // Only formPanel and its children get the key listener; the OK/Cancel pane does not.
    SwingUtils2.addKeyListenerRecursively(formPanel, keyListener); 
  }

  @Override
  public void destroy()
  {
    if (canClose()) return;
  
    // Listeners are removed before their sources are destroyed. editors.clear only drops the map's
    // references to the editors.
    optionsPanel.removeListener(getActionListener());
    optionsPanel.destroy();

    SwingUtils2.removeKeyListenerRecursively(formPanel, keyListener);
    formPanel.destroy(); 

    idField.dispose();
    nameField.dispose();
    typeCombo.dispose();

    editors.clear();

    super.destroy();
  }

  private void buildUi(Parameter p)
  {  
    // Every widget and every editor is built up front, because the constructor uses idField,
    // nameField, typeCombo, editors and formPanel as soon as this method returns.
    idField = new EditorField("id");
    nameField = new EditorField("name");

    typeCombo = new TextComboBox("type");
    typeCombo.setActionCommand("type");
    for (Object item : ParameterType.values())
    {
      typeCombo.addItem(item);
    }

    // Each editor is seeded with p only when p is of its type. Editing a PriceParameter therefore
    // preloads only the price editor, and the other three show defaults. A null p fails every
    // instanceof test, so all four editors get defaults.
    ParameterEditor boolEditor = EditorFactory.createEditor((p instanceof BooleanParameter) ? p : new BooleanParameter(""));
    ParameterEditor intEditor = EditorFactory.createEditor((p instanceof IntegerParameter) ? p : new IntegerParameter(""));
    ParameterEditor decEditor = EditorFactory.createEditor((p instanceof DecimalParameter) ? p : new DecimalParameter(""));
    ParameterEditor priceEditor = EditorFactory.createEditor((p instanceof PriceParameter) ? p : new PriceParameter(""));

    editors = new NullSafeHashtable();
    editors.put(ParameterType.BOOLEAN, boolEditor);
    editors.put(ParameterType.INTEGER, intEditor);
    editors.put(ParameterType.DECIMAL, decEditor);
    editors.put(ParameterType.PRICE, priceEditor);

    // the form panel
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    panel.add(Box.createVerticalStrut(10));
    panel.add(createLabeledField(Messages.getMessage("IndicatorBuilder", "id_name"), nameField));
    panel.add(Box.createVerticalStrut(3));
    panel.add(createLabeledField(Messages.getMessage("IndicatorBuilder", "id"), idField));
    panel.add(Box.createVerticalStrut(3));
    panel.add(createLabeledField(Messages.getMessage("IndicatorBuilder", "id_type"), typeCombo));
    panel.add(Box.createVerticalStrut(3));
    // All four editors are added here, and showEditorForType hides every one except the selected
    // type's editor.
    panel.add(boolEditor);
    panel.add(intEditor);
    panel.add(decEditor); 
    panel.add(priceEditor);
    panel.add(Box.createVerticalStrut(3));

    formPanel = panel;

    // options panel
    optionsPanel = new OkCancelPane(BoxLayout.X_AXIS, 10); 
    optionsPanel.addListener(getActionListener());
    optionsPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
    add(panel);
    add(optionsPanel);
  }

  /**
   * Fixes the field to one size so BoxLayout cannot stretch it. The width is six 'W' widths plus
   * 30, widened for combo boxes to fit the widest item. Example: with a 'W' width of 10 and a font
   * height of 12, w = 90 and h = max(18, 20) = 20.
   */
  public ComponentPanel createLabeledField(String label, JComponent field)
  {
    FontMetrics metrics = CachedFont.getMetrics(font);

    int w = metrics.charWidth('W') * 6 + 30;
    int h = Math.max(metrics.getHeight() + 6, 20);

    if (field instanceof JComboBox)
    {
      // account for combo fields
      JComboBox combo = (JComboBox) field;
      for (int i = 0, i_sz=combo.getItemCount(); i < i_sz; i++)
      {
        Object item = combo.getItemAt(i); 
        // Null items are skipped so that toString is never called on them.
        if (item == null) continue;

        String title = item.toString();
        
        // Each item needs its text width plus one 'W' plus 20 pixels. An item 80 pixels wide gives
        // 80 + 10 + 20 = 110, which beats the base width of 90.
        int wRefit = metrics.stringWidth(title + "W") + 20;

        w = Math.max(w, wRefit);
      }
    }

    Dimension preferredSize = new Dimension(w, h);

    field.setFont(font);
    field.setMinimumSize(preferredSize);
    field.setPreferredSize(preferredSize);
    field.setMaximumSize(preferredSize);

    JLabel labelComp = new JLabel(label);
    labelComp.setFont(font);

    ComponentPanel container = new ComponentPanel();
    container.setLayout(new BoxLayout(container, BoxLayout.LINE_AXIS));
    container.add(Box.createHorizontalStrut(5));
    container.add(labelComp);
    container.add(Box.createHorizontalStrut(20));
    container.add(Box.createHorizontalGlue());
    container.add(field);
    container.add(Box.createHorizontalStrut(5));

    return container; 
  }

  private void showEditorForType()
  {
    ParameterType selected = (ParameterType) typeCombo.getSelectedItem();
    
    Iterator iter = editors.entrySet().iterator();
    while (iter.hasNext())
    {
      Map.Entry m = (Map.Entry) iter.next();
      ParameterType type = (ParameterType) m.getKey();
      ParameterEditor editor = (ParameterEditor) m.getValue();

      // Compares against the selected enum constant by reference, so exactly one editor is shown
      // whenever the combo holds a ParameterType.
      editor.setVisible(type == selected);
    }
  }

  @Override
  protected void onCommand(String action)
  { 
    // The checks run in a fixed order. The first one that fails shows a warning and returns, which
    // keeps the dialog open and confirmed false.
    if (action.equals("Ok"))
    {
      String idString = idField.getText();
      String nameString = nameField.getText();

      if (idString.trim().length() == 0)
      {
        String title = Messages.getMessage("General", "Warning");
        String message = Messages.getMessage("IndicatorBuilder", "id_error_id_field_is_empty");
             
        MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
        popup.showPopupTitled(this, title, true);
    
        return; 
      }

      // A duplicate id is checked only while idField is enabled, which is only when creating a new
      // parameter.
      if (idField.isEnabled() && (idString.trim().length() > 0) && (indicators.findFunctionByName(idString) != null))
      {
        String title = Messages.getMessage("General", "Warning");

        HashMap request = new HashMap();
        request.put("newLine", "\n");
        String message = Messages.getMessage("IndicatorBuilder", "id_warning_id_already_used", request); 
   
        MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
        popup.showPopupTitled(this, title, true);

        return;
      }

      if (nameString.trim().length() == 0)
      {
        String title = Messages.getMessage("General", "Warning");;
        String message = Messages.getMessage("IndicatorBuilder", "id_error_name_field_is_empty");
             
        MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
        popup.showPopupTitled(this, title, true);

        return; 
      }

      // A name that is already in use is allowed only when editing and the name is unchanged, so
      // an edited parameter does not clash with its own title.
      if (nameField.isEnabled() && (nameString.trim().length() > 0) && (indicators.findFunctionByTitle(nameString) != null))
      {
        if ((original == null) || (original != null && !nameString.equals(original.getName())))
        {
          String title = Messages.getMessage("General", "Warning");;

          HashMap request = new HashMap();
          request.put("newLine", "\n");
          String message = Messages.getMessage("IndicatorBuilder", "id_warning_name_already_used", request); 
     
          MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
          popup.showPopupTitled(this, title, true);

          return; 
        }
      }
      
      // Validate data in editors
      ParameterType selected = (ParameterType) typeCombo.getSelectedItem();
      // The range checks read the values through editor.getId, so they see exactly what
      // buildParameter will copy.
      ParameterEditor editor = (ParameterEditor) editors.get(selected);

      // An unticked bound is Integer.MIN_VALUE or Integer.MAX_VALUE, so it cannot fail either
      // check on its own side. Example: min unticked, max ticked at 5 and default 10 gives 10 > 5,
      // which shows the out-of-range warning.
      if (selected == ParameterType.INTEGER)
      {
        IntegerParameter integerParameter = (IntegerParameter) editor.getId(); 

        // validate min/max values
        if (integerParameter.getMin() > integerParameter.getMax())
        {
          String title = Messages.getMessage("General", "Warning");
          String message = Messages.getMessage("IndicatorBuilder", "id_warning_min_greater_than_max"); 
     
          MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
          popup.showPopupTitled(this, title, true);

          return; 
        }

        // validate default value
        if ((integerParameter.getValue() < integerParameter.getMin()) || (integerParameter.getValue() > integerParameter.getMax()))
        {
          String title = Messages.getMessage("General", "Warning");
          String message = Messages.getMessage("IndicatorBuilder", "id_warning_default_value_out_of_range"); 
     
          MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
          popup.showPopupTitled(this, title, true);

          return; 
        }
      }
      else
        if (selected == ParameterType.DECIMAL)
        {
          // Example: min 1, max 200 and default 250 gives 250 > 200, which shows the out-of-range
          // warning.
          DecimalParameter decimalParameter = (DecimalParameter) editor.getId();

          // validate min/max values
          if (decimalParameter.getMin() > decimalParameter.getMax())
          {
            String title = Messages.getMessage("General", "Warning");
            String message = Messages.getMessage("IndicatorBuilder", "id_warning_min_greater_than_max"); 
       
            MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
            popup.showPopupTitled(this, title, true);

            return; 
          }

          // validate default value
          if ((decimalParameter.getValue() < decimalParameter.getMin()) || (decimalParameter.getValue() > decimalParameter.getMax()))
          {
            String title = Messages.getMessage("General", "Warning");
            String message = Messages.getMessage("IndicatorBuilder", "id_warning_default_value_out_of_range"); 
       
            MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
            popup.showPopupTitled(this, title, true);

            return; 
          }
        }
        else
          if (selected == ParameterType.PRICE)
          {
            PriceParameter priceParameter = (PriceParameter) editor.getId();

            // A price parameter needs at least one entry in its source list.
            if (priceParameter.getSource().size() == 0)
            {
              String title = Messages.getMessage("General", "Warning");
              String message = Messages.getMessage("IndicatorBuilder", "id_warning_select_price_type"); 
       
              MessageWindow popup = new MessageWindow(message, MessageWindow.warningLevel);
              popup.showPopupTitled(this, title, true);

              return; 
            }
          }      

      confirmed = true;
      requestClose();
    }
    else if (action.equals("Cancel"))
    {
      requestClose();
    }
    else if (action.equals("type"))
    {
      // Swaps the visible editor so the form matches the newly chosen type.
      showEditorForType();
      onAction();
    }
    else
    {
      super.onCommand(action);
    }
  }

  public boolean isConfirmed()
  {
    return confirmed;
  }

  /**
   * Reads the current field contents, so the result has passed validation only when isConfirmed is
   * true. The factory gives a parameter of the selected type with the typed id, and copyFrom then
   * takes the editor's values. setName must run last, because copyFrom also copies the editor
   * parameter's name, which getId never sets.
   */
  public Parameter buildParameter()
  {
    ParameterType selected = (ParameterType) typeCombo.getSelectedItem();
    ParameterEditor editor = (ParameterEditor) editors.get(selected);

    String idString = idField.getText();
    String nameString = nameField.getText();

    Parameter parameter = ParameterFactory.createParameter(selected, idString);
    parameter.copyFrom(editor.getId());
    parameter.setName(nameString);

    return parameter; 
  }
}
