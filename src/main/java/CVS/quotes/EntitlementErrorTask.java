/*
 * Builds and shows an error popup saying the application is not entitled by the current
 * subscription. The popup links to the provisioning URL under the label My Subscriptions.
 */
package CVS.quotes;

import CVS.CVSApplication;
import CVS.ComponentsV2.StyledTextPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.Provisioning;
import CVS.util.RunnableTask;

class EntitlementErrorTask extends RunnableTask {
    EntitlementErrorTask(ServerAPI paramServerAPI) {
    }

    @Override
    protected void execute() {
        StyledTextPanel localStyledTextPanel = new StyledTextPanel();
        // The startBlock calls split the text into separate blocks: the entitlement sentence, the
        // sentence with the link, and a closing block.
        localStyledTextPanel.startBlock((byte) 1);
        localStyledTextPanel.appendText("This application is not entitled by your current subscription.");
        localStyledTextPanel.startBlock((byte) 1);
        localStyledTextPanel.appendText("You can subscribe to it by going to ");
        // The link text is fixed, but the target is read from the Provisioning singleton each time
        // the task runs.
        localStyledTextPanel.appendHyperlink("My Subscriptions", Provisioning.getInstance().getUrl());
        localStyledTextPanel.appendText(" and selecting it.");
        localStyledTextPanel.startBlock((byte) 1);
        // The window is shown over the active application window, then fitted to its content.
        MessageWindow localMessageWindow = new MessageWindow(localStyledTextPanel, MessageWindow.errorLevel);
        localMessageWindow.showPopupTitled(CVSApplication.getInstance().getActiveWindow2(), "Error", true);
        localMessageWindow.repack();
    }
}
