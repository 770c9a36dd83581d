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
 * Asks for confirmation, then exports the current workspace and publishes it.
 */
class PublishWorkspaceTask extends RunnableTask {
   final HashMap map;
   final WorkspacesFrame frame;

   PublishWorkspaceTask(WorkspacesFrame frame, HashMap map) {
      // Used as message parameters for the confirmation text; it is not null-checked.
      this.map = map;
      Objects.requireNonNull(frame);
      this.frame = frame;
      super();
   }

   @Override
   protected void execute() {
      ConfirmWindow confirmWindow = new ConfirmWindow(Messages.getMessage("General", "id_publish_workspace", this.map), true, MessageWindow.QUESTION_TYPE, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
      // Modal, so isConfirmed() is read only after the user closes the window.
      confirmWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("MenuItems", "id_publish_new_workspace"), true);
      boolean confirmed = confirmWindow.isConfirmed();
      // The window is disposed before any publishing, whatever the answer.
      confirmWindow.dispose();
      if (confirmed) {
         // Nothing is exported or published unless the user confirmed.
         XmlNode workspace = this.frame.workspacesPanel.exportWorkspace(this.frame.currentWorkspace());
         HubPublisher publisher = new HubPublisher();
         publisher.publishSubject(workspace);
         // Released right after a single publish; each confirmation uses a new publisher.
         publisher.release();
      }

   }
}
