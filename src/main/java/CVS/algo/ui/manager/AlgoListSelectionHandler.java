package CVS.algo.ui.manager;

import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Passes each finished selection change of the algo definitions list to its panel.
 */
class AlgoListSelectionHandler implements ListSelectionListener {

  final AlgoListPanel owner;

  AlgoListSelectionHandler(AlgoListPanel owner) {
    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  public void valueChanged(ListSelectionEvent e) {
    if (e.getValueIsAdjusting()) {
      return;
    }
    owner.onSelectionChanged(owner.algoList.getSelectedIndex());
  }
}
