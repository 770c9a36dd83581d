package CVS.chart;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.workspace.SubscriptionDetailsPanel;

import java.awt.Component;

/**
 * Overlay telling the user that a feature or limit lies outside their subscription, with links to
 * change it.
 */
class UpgradeMessagePane extends InfoOverlay
{
    private String message = null;
    private boolean upgradeRequired = false;

    public UpgradeMessagePane(Component root) {
        super(root);
    }

    /**
     * A second release call returns early, so the base is released only once.
     */
    @Override
    public void release() {
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    /**
     * Stores both values and rebuilds the content at once. justUpgrade selects the limit-exceeded
     * text.
     */
    public void show(String featureMessage, boolean justUpgrade)
    {
        this.message = featureMessage;
        this.upgradeRequired = justUpgrade;

        rebuild();
    }

    @Override
    protected void buildContent() {
        // The limit text needs a message. With upgradeRequired set but no message, the generic
        // not-included text is shown.
        if ((this.upgradeRequired) && (this.message != null)) {
            layoutLabel();
        } else
        {
            showNotIncludedMessage();
        }

        addSpacer();
        addSpacer();
        addButton(Messages.getMessage("General", "More Information"), "More Info", getListener());
    }

    private void layoutLabel()
    {
        addSpacer();
        addLine("You have exceeded the maximum number of");
        addLine(this.message, true);
        addSpacer();
        addLine("allowed for the trading software version that you are subscribed");
        addSpacer();
        addLine("to. You can easily upgrade your subscription, enabling additional");
        addSpacer();
        addLine(this.message, true);
        addLine("by clicking on the");
        addLine("My Subscriptions", true);
        addLine("link, either");
        addLink("<here>", Provisioning.getInstance().getUrl());
        addLine("or in the menu above, and");
        addSpacer();
        addLine("choosing a different trading software package.");
    }

    private void showNotIncludedMessage()
    {
        addSpacer();
        if (this.message == null) {
            addLine("This feature");
        } else {
            addLine("The");
            addLine(this.message, true);
        }
        addLine("you are attempting to access");
        addSpacer();
        addLine("is");
        addLine("not", true);
        addLine("part of the trading software version that you are subscribed");
        addSpacer();
        addLine("to. You can easily upgrade your subscription, enabling instant access");
        addSpacer();
        addLine("to this feature by clicking on");
        addLink("Go to My Subscriptions...", Provisioning.getInstance().getUrl());
        addLine("and choosing");
        addSpacer();
        addLine("a different trading software package.");
    }

    @Override
    protected void handleAction(String action)
    {
        // Only the "More Info" action opens the subscription details. Other actions are ignored.
        if (action.equals("More Info"))
            new SubscriptionDetailsPanel().show(CVSApplication.getInstance().getActiveWindow2(), true);
    }
}
