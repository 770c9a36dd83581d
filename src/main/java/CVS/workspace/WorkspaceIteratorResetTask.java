package CVS.workspace;

import java.util.Objects;

/**
 * Applies the theme through the base task, then clears the frame's theme task.
 */
class WorkspaceIteratorResetTask extends ApplyThemeTask {
   final WorkspacesFrame frame;

   WorkspaceIteratorResetTask(WorkspacesFrame frame, SettingChangeListener listener) {
      super(frame, listener);
      Objects.requireNonNull(frame);
      this.frame = frame;
   }

   @Override
   public void doWork() {
      super.doWork();
      // Cleared only after the base work finishes; if super.doWork() throws, the task is kept.
      this.frame.themeTask = null;
   }
}
