package CVS.chart;

import java.util.Objects;

/**
 * Aggregates three value holders, a name and a flag edited through the dialog.
 */
class SettingsHolder
{
  /** First value holder. */
  public ValueHolder2 primary;

  /** Second value holder. */
  public ValueHolder2 secondary;

  /** Third value holder. */
  public ValueHolder2 tertiary;

  /** Name, empty by default. */
  public String name;

  /** Flag, false by default. */
  public boolean flag;
  final OverlaySpreadChartDialog2 owner;

  SettingsHolder(OverlaySpreadChartDialog2 dialog)
  {
    super();
    Objects.requireNonNull(dialog);
    owner = dialog;
    // Each holder gets its own instance, so an edit to one never shows in another.
    primary = new ValueHolder2(owner);
    secondary = new ValueHolder2(owner);
    tertiary = new ValueHolder2(owner);
    name = "";
    flag = false;
  }
}
