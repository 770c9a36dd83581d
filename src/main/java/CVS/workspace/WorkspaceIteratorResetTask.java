package CVS.workspace;

import java.util.Objects;

/**
 * Applies the theme through the base task, then drops the frame's workspace iterator.
 */
class WorkspaceIteratorResetTask extends ApplyThemeTask {
   final WorkspacesFrame frame;

   WorkspaceIteratorResetTask(WorkspacesFrame frame, SettingChangeListener listener) {
      Objects.requireNonNull(frame);
      this.frame = frame;
      super(frame, listener);
   }

   @Override
   public void doWork() {
      super.doWork();
      // Cleared only after the base work finishes; if super.doWork() throws, the iterator is kept.
      this.frame.workspaceIterator = null;
   }
}
