/*
 * Forwards each command string from the browse button to its non-null owner's onBrowse, which
 * filters by command id.
 */
package algo.dialog;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

class FolderPickerListener implements StringActionListener {

   final FolderPicker owner;

   FolderPickerListener(FolderPicker owner) {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;

   }

   @Override
   public void actionPerformed( String command ) {
      owner.onBrowse( command );
   }

}
