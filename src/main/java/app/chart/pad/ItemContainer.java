/*
 * Gives items a route to the hosting component, selection model and popup positioner listeners.
 */
package app.chart.pad;

import java.awt.Component;

public interface ItemContainer
{
 Component          getComponent();

 OrderEventListener      getSelectionModel();

 void               addListener(PopupPositioner p);

 void               removeListener(PopupPositioner p);
}
