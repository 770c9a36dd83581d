/*
 * Bridges the type combo box to its ProfitableExitContingency: any object value pushed in, such as
 * a new selection, makes the contingency recompute its child quantity from its source. Boolean and
 * string values are ignored.
 */
package CVS.chart.overlay;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

/**
 * Recomputes the contingency's quantity when its type selection changes.
 */
class ProfitableExitListener implements ValueListener
{
  final ProfitableExitContingency owner;

  ProfitableExitListener(ProfitableExitContingency owner)
  {
    super();

    Objects.requireNonNull(owner);
    this.owner = owner;
  }

  @Override
  public void putBoolean(String name, boolean value)
  {
  }

  @Override
  public void putObject(String name, Object value)
  {
    owner.updateFrom(owner.getSource());
  }

  @Override
  public void putString(String name, String value)
  {
  }
}
