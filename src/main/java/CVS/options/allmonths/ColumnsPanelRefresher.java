/*
 * Listener that ColumnsPanel registers on each column with data; every event is passed on to the
 * panel's own listeners through notifyListeners.
 */
package CVS.options.allmonths;

import CVS.ComponentsV2.listener.SimpleListener;

import java.util.Objects;

class ColumnsPanelRefresher implements SimpleListener
{

  final ColumnsPanel panel;

  ColumnsPanelRefresher(ColumnsPanel panel)
  {
    this.panel = Objects.requireNonNull(panel);
  }

  @Override
  public void onEvent()
  {
    panel.notifyListeners();
  }
}
