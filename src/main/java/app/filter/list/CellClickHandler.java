/*
 * Mouse handler for a FilterList that flips the checked state of the clicked cell.
 */
package app.filter.list;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import CVS.ComponentsV2.listener.MouseListenerAdapter;

final class CellClickHandler extends MouseListenerAdapter {

  @Override
  public void handleClicked(MouseEvent event) {
    FilterList list = (FilterList) event.getComponent();
    // locationToIndex returns the nearest cell even for a click in empty space below the last row,
    // hence the bounds checks that follow.
    int index = list.locationToIndex(event.getPoint());
    Rectangle cellR = list.getCellBounds(index, index);
    if (cellR == null) {
      return;
    }
    // ignore clicks below the nearest cell
    if (cellR.y + cellR.height < event.getY()) {
      return;
    }
    list.toggle(index);
  }
}
