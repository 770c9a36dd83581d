package CVS.i18n;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This class handles the changing selection in the duplicates table.
 */
public class SelectionHandler implements ListSelectionListener
{
  final DuplicatesPanel owner;


  public SelectionHandler(DuplicatesPanel owner)
  {
    super();

    Objects.requireNonNull(owner);

    this.owner = owner;
  }


  /**
   * @see ListSelectionListener#valueChanged(ListSelectionEvent)
   */
  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    // Runs on every selection change, including clears and intermediate adjusting events, so one
    // click can reload the instances table more than once.
    owner.refreshInstances();
  }
}
