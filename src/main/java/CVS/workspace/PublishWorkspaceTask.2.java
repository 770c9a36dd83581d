package CVS.workspace;

import CVS.CVSApplication;
import CVS.Hub.HubPublisher;
import CVS.ComponentsV2.dialogs.ConfirmWindow;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.i18n.Messages;
import CVS.util.RunnableTask;
import CVS.xml.XmlNode;

import java.util.HashMap;
import java.util.Objects;

class PublishWorkspaceTask extends RunnableTask {

    final HashMap params;
    final ExternalWorkspace owner;

    PublishWorkspaceTask(ExternalWorkspace owner, HashMap section2) {

        this.params = section2;

        Objects.requireNonNull(owner);

        this.owner = owner;
    }

    @Override
    protected void execute() {

        // The confirmation message includes the given parameters.
        ConfirmWindow confirm = new ConfirmWindow(Messages.getMessage("General", "id_publish_workspace", params), true, MessageWindow.infoLevel, FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));

        // Modal call; the result is ready once show returns.
        confirm.show(CVSApplication.getInstance().getActiveWindow2(), Messages.getMessage("MenuItems", "id_publish_new_workspace"), true);

        // Read before destroy releases the dialog.
        boolean confirmed = confirm.isConfirmed();
        confirm.destroy();

        if (confirmed) {

            XmlNode workspace = owner.workspaceManager.serializeWorkspace(owner.workspace);
            // Marks the serialized node as a workspace subject before it is published.
            workspace.setAttribute("subject_type", "workspace");

            HubPublisher publisher = new HubPublisher();
            publisher.publishSubject(workspace);
            // A new publisher is created and released for each publish.
            publisher.release();
        }
    }
}
