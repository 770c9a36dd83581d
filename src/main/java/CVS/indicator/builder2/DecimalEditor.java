/*
 * Edits a decimal parameter that has an optional minimum, an optional maximum and a default value.
 * getType builds one checkbox-and-field row for each bound plus a default field. copyFrom loads a
 * parameter into those widgets, and getId reads them back into a new DecimalParameter. The base
 * constructor calls getType before copyFrom, so the widgets exist by the time values are loaded.
 * Ticking a bound checkbox reaches onCheckPerformed through the shared check listener, which
 * enables or disables that bound's field.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.editors.NumberEditor;
import CVS.i18n.Messages;

import javax.swing.BoxLayout;
import javax.swing.JComponent;

class DecimalEditor extends ParameterEditor
{
  private CVSCheckBox minCheck;
  private NumberEditor minField;

  private CVSCheckBox maxCheck;
  private NumberEditor maxField;

  private NumberEditor defaultField;
 
  public DecimalEditor(Parameter initial)
  {
    super(initial); 
  }

  @Override
  public void destroy()
  {
    if (canClose()) return;

    minCheck.dispose();
    minField.destroy();

    maxCheck.dispose();
    maxField.destroy();

    defaultField.destroy();

    super.destroy();
  }

  @Override
  public JComponent getType()
  {
    minCheck = new CVSCheckBox("min", Messages.getMessage("IndicatorBuilder", "id_min"));
    maxCheck = new CVSCheckBox("max", Messages.getMessage("IndicatorBuilder", "id_max"));

    // The starting values 1, 200 and 10 match the fallbacks used in copyFrom and the 10.0 default
    // of DecimalParameter.
    minField = new NumberEditor("", 1.0);
    maxField = new NumberEditor("", 200.0);
    defaultField = new NumberEditor("", 10.0);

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
    // An unticked bound is stored as Double.MIN_VALUE or Double.MAX_VALUE, and copyFrom reads
    // exactly those values back as "no bound".
    double min = minCheck.isSelected() ? minField.getValue() : Double.MIN_VALUE;
    double max = maxCheck.isSelected() ? maxField.getValue() : Double.MAX_VALUE;
    double defaultValue = defaultField.getValue();
    
    DecimalParameter parameter = new DecimalParameter("");
    parameter.setMin(min);
    parameter.setMax(max);
    parameter.setValue(defaultValue);

    return parameter;
  }

  @Override
  public void copyFrom(Parameter parameter)
  {
    DecimalParameter initial = (DecimalParameter) parameter;

    // Example: a new DecimalParameter keeps both marker values, so hasMin and hasMax are false.
    // The fields then show 1 and 200, their boxes stay unticked and the fields stay disabled.
    boolean hasMin = initial.getMin() != Double.MIN_VALUE;
    boolean hasMax = initial.getMax() != Double.MAX_VALUE;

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
    // Only the "min" and "max" ids have handlers here; any other id goes to the base method, which
    // does nothing.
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
