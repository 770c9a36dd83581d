package CVS.orderentry5;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class DeleteTemplateDialogListener implements StringActionListener {
  final DeleteTemplateDialog dialog;

  DeleteTemplateDialogListener(DeleteTemplateDialog panel) {
    Objects.requireNonNull(panel);
    dialog = panel;
  }

  @Override
  public void actionPerformed(String string) {
    // Commands match case-insensitively; any string other than OK or Cancel is ignored and leaves
    // the popup open.
    if (string.equalsIgnoreCase("Ok")) {
      dialog.confirmed = true;
      dialog.requestClose();
    }
    if (string.equalsIgnoreCase("Cancel")) {
      dialog.confirmed = false;
      dialog.requestClose();
    }
  }
}
