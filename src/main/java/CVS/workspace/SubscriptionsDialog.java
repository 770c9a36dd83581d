package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.StyledButtonUI;
import CVS.ComponentsV2.panes.OkPane;
import CVS.IconLoader;
import CVS.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

/**
 * Popup which displays the My Subscriptions information.
 */
public class SubscriptionsDialog extends PopupContent {
    private OkPane buttons;
    private boolean fromMenu;
    private boolean isRestricted;

    /**
     * Default method for creating a new SubscriptionsDialog
     */
    public SubscriptionsDialog() {
        // No feature name, not from a menu, not restricted: the not-available text with a blank
        // feature.
        this(null);
    }

    /**
     * @param featureResourceName - message key of a feature
     */
    public SubscriptionsDialog(final String featureResourceName) {
        this(featureResourceName, false, false);
    }

    /**
     * @param featureResourceName - message key of a feature
     * @param fromMenu            - defines the text message
     * @param isRestricted        - defines the text message
     */
    public SubscriptionsDialog(final String featureResourceName, final boolean fromMenu, final boolean isRestricted) {
        // Must be set before buildUi, which passes them to SubscriptionContent.
        this.fromMenu = fromMenu;
        this.isRestricted = isRestricted;
        buildUi(featureResourceName);
        setWindowType(2);
        setTitle(Messages.getMessage("General", "My Subscriptions"));
    }

    @Override
    public void release() {
        // When canClose() is true nothing below runs, neither for the buttons nor for the
        // superclass.
        if (canClose()) {
            return;
        }

        buttons.dispose();
        super.release();
    }

    //build ui method
    private void buildUi(final String featureResourceName) {
        //content
        SubscriptionContent contentPanel = new SubscriptionContent(featureResourceName, fromMenu, isRestricted);

        //main panel
        ComponentPanel mainPanel = new ComponentPanel();
        mainPanel.setLayout(new BorderLayout());
        mainPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(), BorderFactory.createEmptyBorder(5, 5, 5, 5)));
        mainPanel.add(contentPanel);

        //create buttons panel
        buttons = new OkPane(0, "Close");
        // The button is addressed by the id "Ok" here, in setControlUI and in onCommand.
        buttons.setControlIcon("Ok", IconLoader.loadIcon("Close Modern Large"));
        buttons.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        buttons.onAction();
        buttons.addListener(getActionListener());
        buttons.setControlUI("Ok", StyledButtonUI.createRegular());

        //main panel layout
        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);
        add(buttons, BorderLayout.SOUTH);
    }

    @Override
    protected void onCommand(String action) {
        // Only "Ok" closes; every other command goes to the superclass.
        if (action.equals("Ok")) {
            requestClose();
        } else {
            super.onCommand(action);
        }
    }
}
