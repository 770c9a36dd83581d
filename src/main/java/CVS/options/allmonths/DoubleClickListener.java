/*
 * Mouse listener that calls the owning panel's editRateOfInterest only on a click whose count is
 * exactly two, and ignores single and triple clicks.
 */
package CVS.options.allmonths;

import java.awt.event.MouseEvent;
import java.util.Objects;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

class DoubleClickListener
extends MouseListenerAdapter
{
  final AllMonthsPanel owner;

  DoubleClickListener( AllMonthsPanel owner )
  {
    this.owner = Objects.requireNonNull( owner );
  }

  @Override
  public void handleClicked( MouseEvent info )
  {
    if ( info.getClickCount() == 2 )
      this.owner.editRateOfInterest();
  }
}
