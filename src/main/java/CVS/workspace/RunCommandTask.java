/*
 * Runnable task that, when executed, asks a WorkspacesPane to show the frame for a stored command
 * string.
 */
package CVS.workspace;

import CVS.util.RunnableTask;

import java.util.Objects;

class RunCommandTask extends RunnableTask {
   RunCommandTask(final WorkspacesPane frame, final String command) {
      this.command = command;
      this.frame = Objects.requireNonNull(frame);
   }

   @Override
   public void execute() {
      frame.showFrame(command);
   }

   private final String command;
   private final WorkspacesPane frame;
}
