/*
 * Confirmation popup listing the templates chosen for deletion. The OK and Cancel buttons report
 * to DeleteTemplateDialogListener, which sets confirmed and closes the popup. The caller shows the
 * popup and then reads isConfirmed.
 */
package CVS.orderentry5;

import CVS.ComponentsV2.AutoSizeLabel;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.InfoPanel2;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.i18n.Messages;

import java.awt.BorderLayout;
import java.util.Objects;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

/**
 * Used to confirm/cancel the removal of a template.
 */
class DeleteTemplateDialog extends PopupContent {
  private InfoPanel2 templateList;
  /**
   * Starts false, so a popup closed other than by OK counts as not confirmed.
   */
  boolean confirmed = false;
  final OrderEntryPanel2 owner;

  public DeleteTemplateDialog(OrderEntryPanel2 panel, StyledTextPanel list) {
    Objects.requireNonNull(panel);
    owner = panel;
    DeleteTemplateDialogListener stringActionListener = new DeleteTemplateDialogListener(this);
    templateList = new InfoPanel2();
    // The caller supplies the styled list of templates; it is wrapped in a scroll pane below so
    // long lists stay within the 200-pixel height.
    templateList.setContent(list);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    setLayout(new BorderLayout());
    setTitle(Messages.getMessage("OrderEntry", "Delete Template"));
    AutoSizeLabel message = new AutoSizeLabel("Are you sure you want to delete the following templates?");
    ComponentPanel messagePanel = new ComponentPanel();
    messagePanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
    messagePanel.add(message, "West");
    JScrollPane scrollPane = new JScrollPane(templateList);
    OkCancelPane okCancelPane = new OkCancelPane(0);
    okCancelPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
    okCancelPane.addListener(stringActionListener);
    add(messagePanel, "North");
    add(scrollPane, "Center");
    add(okCancelPane, "South");
    setResizable(true);
    setHeight2(200);
  }

  public boolean isConfirmed() {
    return confirmed;
  }
}
