package CVS.contra.orders;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

/**
 * The mouse handler of an OrderTable: a double click claims the row's order, a right click opens
 * the row's popup menu, and moving over the cells shows their tooltips.
 */
class Instrument extends MouseAdapter {

  /**
   * The table this handler is set for.
   */
  final OrderTable owner;

  Instrument ( OrderTable o ) {
    if ( o == null ) {
      throw new NullPointerException();
    }
    owner = o;
  }

  @Override
  public void mouseClicked ( MouseEvent e ) {
    if ( SwingUtilities.isLeftMouseButton( e ) && e.getClickCount() == 2 ) {
      owner.handleDoubleClick( e.getPoint() );
    }
  }

  @Override
  public void mousePressed ( MouseEvent e ) {
    if ( e.isPopupTrigger() ) {
      owner.handleRightClick( e.getPoint() );
    }
  }

  @Override
  public void mouseReleased ( MouseEvent e ) {
    if ( e.isPopupTrigger() ) {
      owner.handleRightClick( e.getPoint() );
    }
  }

  @Override
  public void mouseMoved ( MouseEvent e ) {
    if ( owner.cellEditor == null ) {
      return;
    }
    Point p = e.getPoint();
    owner.cellEditor.updateTooltipAt( owner.rowAtPoint( p ), owner.columnAtPoint( p ) );
  }

  @Override
  public void mouseExited ( MouseEvent e ) {
    if ( owner.cellEditor != null ) {
      owner.cellEditor.hideTooltip();
    }
  }
}
