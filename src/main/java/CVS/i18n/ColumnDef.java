package CVS.i18n;

import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.listener.MouseListenerAdapter;

import java.awt.event.MouseEvent;
import java.util.Objects;

/**
 * A double click on a field of the entry dialog opens the translation dialog for that field.
 */
class ColumnDef extends MouseListenerAdapter
{
  final EditEntryDialog owner;


  ColumnDef(EditEntryDialog owner)
  {
    super();

    this.owner = Objects.requireNonNull(owner);
  }


  @Override
  public void handleClicked(MouseEvent e)
  {
    if ((e.getClickCount() == 2) && (e.getSource() instanceof EditorField))
    {
      owner.editField((EditorField) e.getSource());
    }
  }
}
