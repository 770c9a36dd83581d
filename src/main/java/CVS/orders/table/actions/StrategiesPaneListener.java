package CVS.orders.table.actions;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Objects;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener that updates the header border of the strategies pane.
 *
 */
class StrategiesPaneListener extends ComponentAdapter implements ChangeListener {
  /** Pane for the strategies. */
  final StrategiesPane pane;

  /**
   * Create new listener for the strategies pane.
   *
   * @param pane {@link StrategiesPane} - pane to handle.
   */
  StrategiesPaneListener(StrategiesPane pane) {
    super();
    // All three events call updateBorder, which recomputes the categories bar's right inset from
    // the scroll bar's visibility and width.
    this.pane = Objects.requireNonNull(pane);
  }

  /** Notify pane that component is shown. */
  @Override
  public void componentShown(ComponentEvent e) {
    pane.updateBorder();
  }

  /** Notify pane that component is hidden. */
  @Override
  public void componentHidden(ComponentEvent e) {
    pane.updateBorder();
  }

  /** The value of scroll bar is changed now. */
  @Override
  public void stateChanged(ChangeEvent e) {
    // Fires on any change to the scroll bar model, including value changes while scrolling.
    pane.updateBorder();
  }
}
