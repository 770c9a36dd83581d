/*
 * Turns a click on one of the owner panel's nine icons into selecting the box paired with it. The
 * icons come as title, quote and text icons, each in left, center and right forms.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

class HighlightMouseListener extends MouseListenerAdapter
{

  final MonitorPropertiesPanel owner;

  HighlightMouseListener( MonitorPropertiesPanel owner )
  {

    Objects.requireNonNull( owner );
    this.owner = owner;
  }

  @Override
  public void handleClicked( MouseEvent e )
  {

    // source
    Object source = e.getSource();

    // guard
    if ( source == null )
    {
      // A null source is ignored, and so is a source matching none of the icons.
      return;
    }

    // select the box belonging to the clicked icon
    if ( source == owner.titleLeftIcon )
    {
      // Only setSelected(true) is called; nothing here clears the other boxes.
      owner.titleLeftBox.setSelected( true );
    }
    else if ( source == owner.titleCenterIcon )
    {
      owner.titleCenterBox.setSelected( true );
    }
    else if ( source == owner.titleRightIcon )
    {
      owner.titleRightBox.setSelected( true );
    }
    else if ( source == owner.quoteLeftIcon )
    {
      owner.quoteLeftBox.setSelected( true );
    }
    else if ( source == owner.quoteCenterIcon )
    {
      owner.quoteCenterBox.setSelected( true );
    }
    else if ( source == owner.quoteRightIcon )
    {
      owner.quoteRightBox.setSelected( true );
    }
    else if ( source == owner.textLeftIcon )
    {
      owner.textLeftBox.setSelected( true );
    }
    else if ( source == owner.textCenterIcon )
    {
      owner.textCenterBox.setSelected( true );
    }
    else if ( source == owner.textRightIcon )
    {
      owner.textRightBox.setSelected( true );
    }
  }
}
