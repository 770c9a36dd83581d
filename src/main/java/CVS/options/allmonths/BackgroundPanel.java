/*
 * Status-bar text item whose background color is applied to each of its child components rather
 * than to the item itself.
 */
package CVS.options.allmonths;

import java.awt.Color;
import java.awt.Component;

import CVS.statusbar.TextStatusItem;

class BackgroundPanel
extends TextStatusItem
{
  public BackgroundPanel()
  {
    setAlignment( 2 );
  }

  @Override
  public void setBackground( Color color )
  {
    Component[] components = getComponents();
    for ( Component component : components )
      component.setBackground( color );
  }
}
