/*
 * Builds the order activity log toolbar: one top-level action named after the localized menu item,
 * with the other actions attached as its children. Export to Excel is added only when both
 * feature-gate flags are set, and copy to clipboard only when the provisioning feature is present.
 * Most actions are hidden right after being added, and reloadActions runs last. isFillGaps returns
 * the name of the toolbar layout resource.
 */
package CVS.order.log;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;
import CVS.contentpanes.CVSModulesFactory;

public class OrderActivityLogToolbar extends ActionManager
{
    public OrderActivityLogToolbar(final String identifier) {
		super(identifier);
		// mainAction is the only entry in orderedActions; every other action is keyed by name in
		// actions with mainAction as its parent.
		final ToolbarAction mainAction = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Order Activity Log")), "", '\0');
        this.orderedActions.add(mainAction);
        if (FeatureGate.hasBothFlagsA()) {
			// Even when the flags allow it, the export action is hidden immediately after being
			// added.
			this.actions.put("Export to Excel", new ToolbarAction(mainAction, "Export to Excel", Messages.getMessage("General", "Export to Excel"), Messages.getMessage("General", "Export to Excel"), "XLS", "XLS large", KeyStrokes.altEAlias2, 'E', false, true));
            this.setActionVisible("Export to Excel", false);
		}
		this.actions.put("Decrease font", new ToolbarAction(mainAction, "Decrease font", Messages.getMessage("OrderActivityLog", "Decrease font"), Messages.getMessage("OrderActivityLog", "Decrease font size"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
		this.actions.put("Increase font", new ToolbarAction(mainAction, "Increase font", Messages.getMessage("OrderActivityLog", "Increase font"), Messages.getMessage("OrderActivityLog", "Increase font size"), "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true));
		this.actions.put("Print log", new ToolbarAction(mainAction, "Print log", Messages.getMessage("OrderActivityLog", "Print log"), Messages.getMessage("OrderActivityLog", "Print Order Activity Log"), "Print", "Print large", KeyStrokes.ctrlBackspace, 'p', false, true));
		// Both print actions use the mnemonic 'p'; ctrl+Backspace and alt+Backspace tell them
		// apart.
		this.actions.put("Print selected log", new ToolbarAction(mainAction, "Print selected log", Messages.getMessage("OrderActivityLog", "Print selected log"), Messages.getMessage("OrderActivityLog", "Print Selected Order Activity Log"), "Print Selected", "Print selected large", KeyStrokes.altBackspace, 'p', false, true));
        if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
			this.actions.put("Copy to clipboard", new ToolbarAction(mainAction, "Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"), Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large", KeyStrokes.ctrlC, 'C', false, true));
        }
		this.actions.put("Preferences", new ToolbarAction(mainAction, "Preferences", Messages.getMessage("OrderActivityLog", "Properties"), Messages.getMessage("OrderActivityLog", "Properties"), "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));
		this.actions.put("Help", new ToolbarAction(mainAction, "Help", Messages.getMessage("OrderActivityLog", "Help"), Messages.getMessage("OrderActivityLog", "Help"), "Help", "Help large", KeyStrokes.altH, 'H', false, true));
		// Of the actions added above, only Copy to clipboard, when provisioned, is not hidden by
		// this constructor.
		this.setActionVisible("Increase font", false);
		this.setActionVisible("Decrease font", false);
		this.setActionVisible("Preferences", false);
		this.setActionVisible("Print log", false);
		this.setActionVisible("Print selected log", false);
		this.setActionVisible("Video Help", false);
		this.setActionVisible("Help", false);
		// This runs after every action is put and every visibility flag is set.
		this.reloadActions();
	}
    
	@Override
	public String isFillGaps() {
		// The returned value is an XML resource name, not a flag.
		return "toolsbar_all_orders.xml";
	}
}
