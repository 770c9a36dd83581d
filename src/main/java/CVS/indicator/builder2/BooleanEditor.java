/*
 * Edits a true/false parameter through a combo box holding Boolean.TRUE and Boolean.FALSE. getType
 * builds the combo, copyFrom selects the stored value, and getId reads the selection back into a
 * new BooleanParameter.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.TextComboBox;
import CVS.i18n.Messages;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

class BooleanEditor extends ParameterEditor
{
  private TextComboBox booleanCombo;

 
  public BooleanEditor(Parameter initial)
  {
    super(initial);
  }

  @Override
  public void destroy()
  {
    if (canClose()) return;

    booleanCombo.dispose();
    super.destroy();
  }

  @Override
  public JComponent getType()
  {
    booleanCombo = new TextComboBox("id");
    booleanCombo.addItem(Boolean.TRUE);
    booleanCombo.addItem(Boolean.FALSE);
    booleanCombo.setSelectedItem(Boolean.TRUE);

    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    panel.add(createLabeledField(Messages.getMessage("IndicatorBuilder", "id_default_value"), booleanCombo));

    return panel;
  }

  @Override
  public Parameter getId()
  {
    // The unboxing relies on the combo always having a selection, which holds because getType adds
    // only the two Boolean items and selects TRUE.
    boolean defaultValue = (Boolean) booleanCombo.getSelectedItem();

    // The id stays empty because the dialog copies only the value (and name) into a parameter
    // built with the real id.
    BooleanParameter parameter = new BooleanParameter("");
    parameter.setValue(defaultValue);

    return parameter;
  }

  @Override
  public void copyFrom(Parameter parameter)
  {
    BooleanParameter initial = (BooleanParameter) parameter;
    booleanCombo.setSelectedItem(initial.getValue());
  }
}
