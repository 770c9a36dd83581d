package CVS.filter.header;

import java.awt.event.MouseEvent;

// handles column click events
public interface ColumnClickListener {

  // Triggered when a column click occurs.
  void handleClick(final int columnIndex, final MouseEvent mouseEvent);
}
