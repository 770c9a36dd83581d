package CVS.orderentry3;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/**
 * Passes the commands of the account editor's buttons to the editor.
 */
class AccountActionListener implements StringActionListener {
   final AccountsListEditor editor;

   AccountActionListener(AccountsListEditor editor) {
      this.editor = Objects.requireNonNull(editor);
   }

   @Override
   public void actionPerformed(String command) {
      editor.handleAction(command);
   }
}
