/*
 * Popup showing the user's subscription content inside an etched, padded panel with a single close
 * control at the bottom. The constructor builds the layout before setting the window type and the
 * localized title. The button pane reports its commands to this popup's action listener; the Ok
 * command requests closing and any other command goes to the base class. destroy releases the
 * button pane before the base popup.
 */
package CVS.orderentry3;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.IconLoader;
import CVS.i18n.Messages;
import CVS.ComponentsV2.panes.OkPane;
import CVS.workspace.SubscriptionContent;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

public class SubscriptionsDialog extends PopupContent {
    private OkPane buttonPanel;


    public SubscriptionsDialog() {
        buildUi();
        setWindowType(2);
        setTitle( Messages.getMessage( "General", "My Subscriptions" ) );
    }

    @Override
    public void destroy() {
        if( canClose() ) {
            return;
        }
        buttonPanel.destroy();
        super.destroy();
    }

    private void buildUi() {
        SubscriptionContent content = new SubscriptionContent("One Click Trading for Live Orders", false, false);

        ComponentPanel center = new ComponentPanel();
        center.setLayout(new BorderLayout());
        center.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        center.add(content, BorderLayout.CENTER);

        buttonPanel = new OkPane(0, "Close");
        // Controls are addressed by the key Ok, which is also the command onCommand checks.
        buttonPanel.setControlIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttonPanel.onAction();
        buttonPanel.addListener(getActionListener());
        buttonPanel.setControlUI( "Ok", StyledButtonUI.createRegular() );

        setLayout( new BorderLayout());
        add(center, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String command) {
        if( command.equals( "Ok" ) ) {
            this.requestClose();
        } else {
            super.onCommand( command );
        }
    }
}
