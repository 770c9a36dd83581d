/*
 * Runnable task that builds and shows a blocking warning MessageWindow about delayed ICE contracts
 * over the given parent component. When FeatureGate reports an active account and the window uses
 * a BorderLayout, it does one more thing. It stacks the existing center content above the checkbox
 * of the "hideFallbackToSrvWarning" order-entry setting, inside a vertical panel. After the modal
 * popup returns, the task drops its parent reference.
 */
package CVS.quotes;

import CVS.ComponentsV2.CVSCheckBox;
import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.orderentry.OrderEntrySettings;
import CVS.properties.Property;
import CVS.util.RunnableTask;
import CVS.i18n.Messages;
import CVS.FeatureGate;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;

class DelayedIceWarningDialog extends RunnableTask {

    private Component parent;

    public DelayedIceWarningDialog(Component parent) {
        this.parent = parent;
    }

    @Override
    protected void execute() {
        MessageWindow msgWindow = new MessageWindow(Messages.getMessage("General", "id_message_delayed_eICE"), true, MessageWindow.warningLevel);

        if (FeatureGate.hasActiveAccount()) {
            LayoutManager oldLayout = msgWindow.getLayout();
            if (oldLayout instanceof BorderLayout) { // excludes custom layout
                // create a compound panel for the message and a checkbox
                Property property = OrderEntrySettings.getInstance().getSettings().getProperty("hideFallbackToSrvWarning");
                // The setting's component is relabelled only when it is a JCheckBox; otherwise it
                // goes into the panel unchanged.
                if (property.getOrCreateComponent() instanceof JCheckBox) {
                    JCheckBox checkBox = (JCheckBox)property.getOrCreateComponent();
                    checkBox.setText("Do not show this message again");
                    if (checkBox instanceof CVSCheckBox) {
                        CVSCheckBox checkBox2 = (CVSCheckBox)checkBox;
                        // Fixes the width at 20 more than the preferred width, measured after the
                        // text change.
                        checkBox2.setFixedWidth(checkBox2.getPreferredWidth() + 20);
                    }
                }
                ComponentPanel cb1 = new ComponentPanel();
                cb1.setLayout(new BoxLayout(cb1, BoxLayout.X_AXIS));
                cb1.add(Box.createHorizontalGlue());
                cb1.add(property.getOrCreateComponent());
                cb1.add(Box.createHorizontalGlue());

                // Adding cp to newContent moves it out of its old parent. Adding newContent at
                // CENTER then makes the compound panel the window's center component.
                Container cp = (Container)( (BorderLayout) oldLayout ).getLayoutComponent("Center");
                ComponentPanel newContent = new ComponentPanel();
                newContent.setLayout(new BoxLayout(newContent, BoxLayout.Y_AXIS));
                newContent.add(cp);
                newContent.add(cb1);
                msgWindow.add(newContent, BorderLayout.CENTER);
            }
        }
        msgWindow.setWindowType(2);
        msgWindow.showPopupTitled(parent, "Warning", true); // blocking

        // Runs after the blocking popup has closed, so the task no longer holds the parent window.
        parent = null;
    }
}
