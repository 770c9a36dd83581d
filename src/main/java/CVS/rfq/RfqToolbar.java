/*
 * Defines the RFQ window's toolbar actions beneath one main action labelled from the "Show RFQ"
 * menu entry. Each child action is stored under its command name with a localized label and
 * tooltip, small and large icon names, a key stroke and a mnemonic. Copy to clipboard is added
 * only when the provisioning feature check passes, and Publish only when publishing is enabled.
 * The font, print and preferences actions are added but hidden before reloadActions loads the
 * final set, and isFillGaps names the toolbar layout resource.
 */
package CVS.rfq;

import CVS.FeatureGate;
import CVS.Provisioning;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.workspace.KeyStrokes;

public class RfqToolbar extends ActionManager
{
  public RfqToolbar (String moduleName)
  {
    super(moduleName);
    ToolbarAction mainAction = new ToolbarAction (Messages.getMessage ("MenuItems", CVSModulesFactory.toDisplayName ("Show RFQ")), "", (char)0);
    // Only the main action goes into orderedActions; each child is keyed in actions by the same
    // name passed as its second argument, which setActionVisible uses to find it.
    this.orderedActions.add (mainAction);
    actions.put ("Decrease font size", new ToolbarAction (mainAction, "Decrease font size",
        Messages.getMessage ("RFQ", "Decrease font"),
        Messages.getMessage ("RFQ", "Decrease font size"),
        "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract, '-', false, true));
    actions.put ("Increase font size", new ToolbarAction (mainAction, "Increase font size",
        Messages.getMessage ("RFQ", "Increase font"),
        Messages.getMessage ("RFQ", "Increase font size"),
        "Increase Font", "Increase Font large", KeyStrokes.altAdd, '+', false, true));

    // Without this provisioning feature the action is never created, so it cannot be shown later.
    if (Provisioning.getInstance ().hasFeature (4611686018427387905L))
      actions.put ("Copy to clipboard", new ToolbarAction (mainAction, "Copy to clipboard",
          Messages.getMessage ("General", "Copy to clipboard"),
          Messages.getMessage ("General", "Copy to clipboard"),
          "Copy to clipboard", "Copy to clipboard large", KeyStrokes.altC, 'C', false, true));
    
    actions.put ("Preferences", new ToolbarAction (mainAction, "Preferences",
        Messages.getMessage ("RFQ", "Properties"),
        Messages.getMessage ("RFQ", "Change the properties"),
        "Preferences", "Preferences large", KeyStrokes.altP, 'P', false, true));

    actions.put ("Print", new ToolbarAction (mainAction, "Print",
        Messages.getMessage ("RFQ", "Print"),
        Messages.getMessage ("RFQ", "Print"),
        "Print", "Print large", KeyStrokes.altBackspace2, 'P', false, true));    
    
    actions.put ("Help", new ToolbarAction (mainAction, "Help", 
        Messages.getMessage ("MenuItems", "help"),
        Messages.getMessage ("MenuItems", "help_tooltip"),
        "Help", "Help large", KeyStrokes.altH, 'H', false, true));

    // Publish gets no key stroke and no mnemonic.
    if (FeatureGate.isPublishingEnabled ())
      actions.put ("Publish", new ToolbarAction (mainAction, "Publish", 
          Messages.getMessage ("MenuItems", "id_publish_new_frame"),
          Messages.getMessage ("MenuItems", "id_publish_new_frame"),
          "Hub Publish Small", "Hub Publish Large", null, (char)0, false, true));
    
    // These stay registered but are hidden until made visible again.
    setActionVisible("Decrease font size", false);
    setActionVisible("Increase font size", false);
    setActionVisible("Print", false);
    setActionVisible("Preferences", false);
    // Runs last so the conditional actions and the visibility settings are included.
    reloadActions();
  }

  @Override
  public String isFillGaps ()
  {
    // Returns the name of a resource file, not a flag.
    return "toolsbar_rfq.xml";
  }
}
