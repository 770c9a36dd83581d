/*
 * Mouse adapter that fires the "minimize summary" action on its owner's listener each time the
 * button is clicked.
 */
package CVS.reports.summary;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;

class MinimizeListener extends MouseListenerAdapter
{

  final MinimizableSummary owner;

  MinimizeListener(MinimizableSummary summary) {
    this.owner = summary;
  }

  @Override
  public void handleClicked(MouseEvent event) {
    owner.actions.actionPerformed("minimize summary");
  }

}
