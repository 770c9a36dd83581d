/*
 * Edits an integer parameter that has an optional minimum, an optional maximum and a default
 * value. getType builds one checkbox-and-field row for each bound plus a default field. copyFrom
 * loads a parameter's values into those widgets, and getId reads them back into a new
 * IntegerParameter. Toggling a bound checkbox reaches onCheckPerformed through the base class's
 * shared listener, which enables or disables that bound's field.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.IntegerField2;
import CVS.i18n.Messages;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

class IntegerEditor extends ParameterEditor
{
  /**
   * These fields are assigned from getType while the base constructor runs. They have no
   * initializers, so those assignments survive; adding "= null" here would wipe the widgets once
   * construction finishes.
   */
  private CVSCheckBox minCheck;
  private IntegerField2 minField;

  private CVSCheckBox maxCheck;
  private IntegerField2 maxField;

  private IntegerField2 defaultField;
 
  public IntegerEditor(Parameter initial)
  {
    super(initial); 
  }

  @Override
  public void destroy()
  {
    if (canClose()) return;

    minCheck.dispose();
    minField.dispose();

    maxCheck.dispose();
    maxField.dispose();

    defaultField.dispose();

    super.destroy();
  }

  @Override
  public JComponent getType()
  {
    minCheck = new CVSCheckBox("min", Messages.getMessage("IndicatorBuilder", "id_min"));
    maxCheck = new CVSCheckBox("max", Messages.getMessage("IndicatorBuilder", "id_max"));

    minField = new IntegerField2("");
    // The starting values 1, 200 and 10 match the fallbacks in copyFrom and the default value of
    // IntegerParameter.
    minField.setValue(1);
    maxField = new IntegerField2("");
    maxField.setValue(200);
    defaultField = new IntegerField2("");
    defaultField.setValue(10);

    minField.setEnabled(false);
    maxField.setEnabled(false);

    minCheck.addCheckListener(getCheckListener());
    maxCheck.addCheckListener(getCheckListener());

    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
    panel.add(createPairedFields(minCheck, minField));
    panel.add(createPairedFields(maxCheck, maxField));
    panel.add(createLabeledField(Messages.getMessage("IndicatorBuilder", "id_default_value"), defaultField));

    return panel;
  }

  @Override
  public Parameter getId()
  {
    // An unticked bound becomes Integer.MIN_VALUE or Integer.MAX_VALUE, the same values copyFrom
    // treats as "no bound".
    int min = minCheck.isSelected() ? minField.getValue() : Integer.MIN_VALUE;
    int max = maxCheck.isSelected() ? maxField.getValue() : Integer.MAX_VALUE;
    int defaultValue = defaultField.getValue();
    
    IntegerParameter parameter = new IntegerParameter("");
    parameter.setMin(min);
    parameter.setMax(max);
    parameter.setValue(defaultValue);

    return parameter;
  }

  @Override
  public void copyFrom(Parameter parameter)
  {
    IntegerParameter initial = (IntegerParameter) parameter;

    // Example: a new IntegerParameter has both marker bounds, so the fields show 1 and 200, stay
    // disabled, and keep their boxes unticked.
    boolean hasMin = initial.getMin() != Integer.MIN_VALUE;
    boolean hasMax = initial.getMax() != Integer.MAX_VALUE;

    minField.setValue(hasMin ? initial.getMin() : 1);
    maxField.setValue(hasMax ? initial.getMax() : 200);

    defaultField.setValue(initial.getValue());

    minCheck.setSelected(hasMin);
    maxCheck.setSelected(hasMax);

    minField.setEnabled(hasMin);
    maxField.setEnabled(hasMax);
  }

  @Override
  protected void onCheckPerformed(String id, boolean check)
  {
    // Only "min" and "max" have handlers here; any other id falls through to the base method,
    // which ignores it.
    if (id.equals("min"))
    {
      minField.setEnabled(check);
    }
    else if (id.equals("max"))
    {
      maxField.setEnabled(check);
    }
    else
    {
      super.onCheckPerformed(id, check);
    }
  }
}
