package CVS.i18n;

import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JTextField;

/**
 * Menu item that keeps a reference to the text field it acts on.
 */
class ContextMenuItem extends JMenuItem
{
  private JTextField textField; // The text field the item acts on
  final EditEntryDialog owner;


  public ContextMenuItem(EditEntryDialog owner, String action, String text, Icon icon)
  {
    super(text, icon);

    Objects.requireNonNull(owner);

    this.owner = owner;
    this.setActionCommand(action);
  }


  /**
   * This must be set before the item can fire, because the listener reads and writes this field
   * without a null check.
   */
  public void setTextField(JTextField textField)
  {
    this.textField = textField;
  }


  public JTextField getTextField()
  {
    return textField;
  }
}
