/*
 * Each instance serves one of two sources. One is a workspaces frame with its message parameters,
 * the other an external workspace window with its own parameters. The unused pair stays null, and
 * execute chooses the path by whether owner is set. Both paths show a confirmation built from the
 * parameters, read the answer and dispose the dialog. Only on confirmation do they export the
 * workspace settings to XML and hand them to a new HubPublisher, which is released right after
 * publishing.
 */
package CVS.workspace;

import CVS.CVSApplication;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.Hub.HubPublisher;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Objects;

/**
 * Asks for confirmation, then exports the current workspace, or the workspace of an external
 * workspace window, and publishes it.
 */
class PublishWorkspaceTask extends RunnableTask {
   /**
    * Message parameters for the confirmation text on the frame path. Null on the external path.
    */
   final HashMap map;
   final WorkspacesFrame frame;

   /**
    * Message parameters for the confirmation text on the external path. Null on the frame path.
    */
   final HashMap params;
   final ExternalWorkspace owner;

   PublishWorkspaceTask(WorkspacesFrame frame, HashMap map) {
      super();
      this.map = map;
      Objects.requireNonNull(frame);
      this.frame = frame;
      this.params = null;
      this.owner = null;
   }

   /**
    * Leaves frame and map null, so execute takes the external branch.
    */
   PublishWorkspaceTask(ExternalWorkspace owner, HashMap section2) {

      this.params = section2;

      Objects.requireNonNull(owner);

      this.owner = owner;
      this.map = null;
      this.frame = null;
   }

   @Override
   protected void execute() {
      // A task built for an external workspace window publishes that window's workspace.
      if (this.owner != null) {
         publishExternal();
         return;
      }
      ConfirmWindow confirmWindow = new ConfirmWindow(Messages.getMessage("General", "id_publish_workspace", this.map), true, MessageWindow.infoLevel, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      confirmWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("MenuItems", "id_publish_new_workspace"), true);
      // The answer is read before dispose, the same order the external path uses.
      boolean confirmed = confirmWindow.isConfirmed();
      confirmWindow.dispose();
      if (confirmed) {
         // Exports whatever workspace the frame reports as current at the time of confirmation.
         XmlNode workspace = this.frame.currentWorkspace().exportSettings();
         HubPublisher publisher = new HubPublisher();
         publisher.publishSubject(workspace);
         // Each publish uses its own publisher, released right after the single call.
         publisher.release();
      }

   }

   private void publishExternal() {

      ConfirmWindow confirm = new ConfirmWindow(Messages.getMessage("General", "id_publish_workspace", params), true, MessageWindow.infoLevel, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

      confirm.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("MenuItems", "id_publish_new_workspace"), true);

      // Read before dispose releases the dialog.
      boolean confirmed = confirm.isConfirmed();
      confirm.dispose();

      if (confirmed) {

         XmlNode workspace = owner.workspace.exportSettings();
         // Only the external path tags the export with subject_type workspace. The frame path
         // publishes it without that attribute.
         workspace.setAttribute("subject_type", "workspace");

         HubPublisher publisher = new HubPublisher();
         publisher.publishSubject(workspace);
         publisher.release();
      }
   }
}
