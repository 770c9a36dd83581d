/*
 * Shows a small popup that asks for an optional handover user ID and offers Handover and Cancel
 * buttons. The caller opens it, then reads isConfirmed and getUserId after it hides; only the Ok
 * command sets the confirmed flag, and Cancel just hides the popup.
 */
package CVS.q.u.v.bws;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.editors.EditorField;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;

class HandoverDialog
  extends PopupContent
{
  /**
   * Starts false and is only ever set to true, so a dialog instance that was confirmed once stays
   * confirmed.
   */
  private boolean confirmed = false;
  private EditorField userIdField;
  private OkCancelPane buttonPanel;


  public HandoverDialog ()
  {
    buildLayout();
  }


  @Override
  public void destroy ()
  {
    if (canClose()) return;
    userIdField.dispose();
    buttonPanel.destroy();
    super.destroy();
  }


  private void buildLayout ()
  {
    userIdField = new EditorField("");
    ComponentPanel firstRow = new ComponentPanel();
    firstRow.add(createRow(
      "Handover User ID (Optional)",
      userIdField));
    firstRow.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

    // The button pane's actions go to the listener from getActionListener, so the commands it
    // sends are the ones onCommand checks.
    buttonPanel =
      new OkCancelPane(0,
                       10,
                       Messages.getMessage("OrderEntry", "Handover"),  // "Handover" from resources
                       "Cancel");
    buttonPanel.setBorder(
      BorderFactory.createEmptyBorder(5, 5, 5, 5));
    buttonPanel.setActionListener(
      getActionListener());

    setLayout(new BorderLayout());
    add(firstRow, BorderLayout.CENTER);
    add(buttonPanel, BorderLayout.SOUTH);
  }


  /**
   * Builds one horizontal row with a label, a 10-pixel strut and glue, so the field is pushed to
   * the right edge of the row.
   */
  private ComponentPanel createRow (
    String name,
    JComponent field)
  {
    ComponentPanel panel = new ComponentPanel();
    panel.setLayout(
      new BoxLayout(panel, BoxLayout.X_AXIS));
    panel.add(new JLabel(name));
    panel.add(Box.createHorizontalStrut(
      10));
    panel.add(Box.createHorizontalGlue());
    panel.add(field);
    return panel;
  }


  @Override
  protected void onCommand (String command)
  {
    // Commands are compared exactly; any command other than "Ok" or "Cancel" is ignored and the
    // popup stays open.
    if (command.equals("Ok"))
    {
      confirmed = true;
      hidePopup();
    }
    else if (command.equals("Cancel"))
    {
      hidePopup();
    }
  }


  public boolean isConfirmed ()
  {
    return confirmed;
  }


  public String getUserId ()
  {
    // Returns null for empty or whitespace-only text; any other text comes back untrimmed, so "
    // ab " is returned as "  ab ".
    String id = userIdField.getText();
    if (id.trim().length() == 0) return null;
    return id;
  }

}
