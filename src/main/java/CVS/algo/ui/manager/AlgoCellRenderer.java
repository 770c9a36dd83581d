/*
 * Renders each algorithm list entry by its name: the NamedAlgoBlock value is swapped for its name
 * string before the default renderer builds the label, so the list shows names rather than the
 * object's toString form.
 */
package CVS.algo.ui.manager;

import CVS.K.algo.NamedAlgoBlock;

import java.awt.Component;
import java.util.Objects;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

class AlgoCellRenderer extends DefaultListCellRenderer{
  final AlgoListPanel owner;

  AlgoCellRenderer(AlgoListPanel parent){
    super();
    owner = Objects.requireNonNull(parent);
  }

  @Override
  public Component getListCellRendererComponent(JList l, Object value, int index, boolean isSelected, boolean cellHasFocus){
    // Every list value must be a NamedAlgoBlock with a non-null name.
    NamedAlgoBlock algo = (NamedAlgoBlock)value;
    String name = algo.getName();

    return super.getListCellRendererComponent(l, name, index, isSelected, cellHasFocus);
  }
}
