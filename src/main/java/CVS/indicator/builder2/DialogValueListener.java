/*
 * Forwards combo value changes to the dialog. Only putObject acts: it casts the value to
 * ParameterType and passes the id to onCommand as the command. The type combo with id "type"
 * therefore reaches the editor swap.
 */
package CVS.indicator.builder2;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class DialogValueListener implements ValueListener
{
  final IndicatorBuilderDialog dialog;

  /*package*/
   DialogValueListener(IndicatorBuilderDialog dialog)
  {
    Objects.requireNonNull(dialog);
    this.dialog = dialog;
  }

  @Override
  public void putString(String id, String value)
  {
  }

  @Override
  public void putBoolean(String id, boolean value)
  {
  }

  @Override
  public void putObject(String id, Object value)
  {
    onValueChanged(id, (ParameterType) value);
  }

  public void onValueChanged(String id, ParameterType value)
  {
    dialog.onCommand(id);
  }
}
