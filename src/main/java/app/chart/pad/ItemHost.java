/*
 * Owner of a panel: supplies repaint, plus the component, the selection model and popup positioner
 * registration.
 */
package app.chart.pad;

import java.awt.Component;

public interface ItemHost
{
 public void        repaint();

 Component          getComponent();

 OrderEventListener      getSelectionModel();

 void               addListener(PopupPositioner p);

 void               removeListener(PopupPositioner p);
}
