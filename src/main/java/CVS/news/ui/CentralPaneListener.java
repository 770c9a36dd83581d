/*
 * Switches the panel between split layouts whenever the "Display Central Pane" property changes,
 * passing the stored boolean to setSplitLayout.
 */
package CVS.news.ui;

import CVS.properties.Property;
import CVS.properties.PropertyListener;

class CentralPaneListener
  implements PropertyListener
{
  final NewsTabPanel window;

  CentralPaneListener(NewsTabPanel newsTabPanel)
  {
    this.window = newsTabPanel;
  }

  @Override
  public void propertyChanged(Property prop)
  {
    // Read before the name check, so the store lookup and Boolean cast run on every property
    // change, not only this one.
    boolean visible = ((Boolean)this.window.configTree.getStore().getProperty("Display Central Pane").getValue()).booleanValue();

    if (prop.getName().equals("Display Central Pane")) {
      this.window.setSplitLayout(visible);
    }
  }
}
