/*
 * Info overlay telling the user that a feature is not covered by their subscription. Show stores
 * the feature text and mode, then calls refresh. AddItems lays out an over-limit message when an
 * upgrade is required and a feature text is set, and a not-included message otherwise, then adds a
 * More Information item. That item's action opens a subscription details panel on the
 * application's active window, and both messages link to the provisioning URL.
 */
package CVS.chart;

import CVS.CVSApplication;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.workspace.SubscriptionDetailsPanel;

import java.awt.Component;

class UpgradeMessagePane extends InfoOverlay
{
    private String message = null;
    private boolean upgradeRequired = false;

    public UpgradeMessagePane(Component root) {
        super(root);
    }

    @Override
    public void release() {
        // Returns early when already released; otherwise just the base release runs.
        if (isReleased2()) {
            return;
        }
        super.release();
    }

    public void show(String featureMessage, boolean justUpgrade)
    {
        this.message = featureMessage;
        this.upgradeRequired = justUpgrade;

        refresh();
    }

    @Override
    protected void addItems() {
        // The over-limit wording embeds the feature text, so without one the not-included message
        // is used even when an upgrade is required.
        if ((this.upgradeRequired) && (this.message != null)) {
            layoutLabel();
        } else
        {
            showNotIncludedMessage();
        }

        newRow();
        newRow();
        addIconText(Messages.getMessage("General", "More Information"), "More Info", getListener());
    }

    private void layoutLabel()
    {
        newRow();
        addText("You have exceeded the maximum number of");
        // The feature text is placed twice in this wording, once here and once in the upgrade
        // sentence.
        addText(this.message, true);
        newRow();
        addText("allowed for the trading software version that you are subscribed");
        newRow();
        addText("to. You can easily upgrade your subscription, enabling additional");
        newRow();
        addText(this.message, true);
        addText("by clicking on the");
        addText("My Subscriptions", true);
        addText("link, either");
        addLink("<here>", Provisioning.getInstance().getUrl());
        addText("or in the menu above, and");
        newRow();
        addText("choosing a different trading software package.");
    }

    private void showNotIncludedMessage()
    {
        newRow();
        // A missing feature text is worded generically as "This feature".
        if (this.message == null) {
            addText("This feature");
        } else {
            addText("The");
            addText(this.message, true);
        }
        addText("you are attempting to access");
        newRow();
        addText("is");
        addText("not", true);
        addText("part of the trading software version that you are subscribed");
        newRow();
        addText("to. You can easily upgrade your subscription, enabling instant access");
        newRow();
        addText("to this feature by clicking on");
        addLink("Go to My Subscriptions...", Provisioning.getInstance().getUrl());
        addText("and choosing");
        newRow();
        addText("a different trading software package.");
    }

    @Override
    protected void onAction(String action)
    {
        // Only the More Info action, set by the item in addItems, is handled; other actions are
        // ignored.
        if (action.equals("More Info"))
            new SubscriptionDetailsPanel().show(CVSApplication.getInstance().getActiveWindow2(), true);
    }
}
