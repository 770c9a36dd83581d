/*
 * Builds the Account Information toolbar menu: a parent action named after the module, then child
 * actions keyed by the command strings that the account window's performAction handles. Some
 * children are added only under provisioning or build conditions. Refresh, Video Help and Help are
 * then hidden, and reloadActions runs last, once every action and its visibility are set.
 */
package CVS.account.ui;

import CVS.AppVersion;
import CVS.BuildType;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;

public class AccountMenu extends ActionManager
{
  /**
  * @param id the id of this manager
  */
  public AccountMenu(String id)
  {
    super(id);
    ToolbarAction parentAction = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Account Information")),
        "", (char) 0);
    // Only the parent goes into orderedActions; each child is linked to it through its constructor
    // and stored in actions under its command key.
    orderedActions.add(parentAction);

    // Refresh is left out when provisioning reports the feature that isRestricted checks.
    if (!isRestricted())
    {
      actions.put("Refresh", new ToolbarAction(parentAction, "Refresh", Messages.getMessage(
              "QuotePages", "menu_refresh"), Messages.getMessage("General", "Refresh Account Information"), "Refresh",
              "Refresh large", KeyStrokes.altL, 'L', false, true));
    }

    // Copy to clipboard is added only when provisioning reports this feature.
    if (Provisioning.getInstance().hasFeature(4611686018427387905L))
    {
      actions.put("Copy to clipboard", new ToolbarAction(parentAction, "Copy to clipboard", Messages.getMessage("General", "Copy to clipboard"),
          Messages.getMessage("General", "Copy to clipboard"), "Copy to clipboard", "Copy to clipboard large",
          KeyStrokes.ctrlC, 'C', false, true));
    }

    actions
    .put("Video Help", new ToolbarAction(parentAction, "Video Help",
        Messages.getMessage("Browser", "video_help"), Messages.getMessage(
            "Browser", "video_help_tooltip"), "Video Help",
            "Video Help large", KeyStrokes.altV, 'V', false,
            true));

    actions.put("Help", new ToolbarAction(parentAction, "Help",
        Messages.getMessage("Browser", "help"), Messages.getMessage(
            "Browser", "help_tooltip"), "Help", "Help large",
            KeyStrokes.altH, 'H', false, true));

    // The order entry report action exists only in development or test builds, or in the Eclipse
    // build type, and unlike the others it has no key stroke or mnemonic.
    if (AppVersion.isDevelOrTest() || AppVersion.getBuildType() == BuildType.BUILD_TYPE_ECLIPSE)
    {
      actions.put("Get Order Entry Report",
        new ToolbarAction(parentAction,
        "Get Order Entry Report",
        Messages.getMessage("OrderEntry", "id_get_order_entry_report"),
        Messages.getMessage("OrderEntry", "id_get_order_entry_report"),
            "Chart:New Imported Small",
            "Chart:New Imported Large",
            false, true));
    }

    actions.put("Preferences", new ToolbarAction(parentAction,
        "Preferences",
        Messages.getMessage("MenuItems", "properties"),
        Messages.getMessage("General", "Change properties"),
        "Preferences", "Preferences large", KeyStrokes.altP, 'P',
        false, true));

    // These actions stay registered under their keys but start hidden.
    setActionVisible("Refresh", false);
    setActionVisible("Video Help", false);
    setActionVisible("Help", false);

    reloadActions();
  }

  private boolean isRestricted()
  {
    return Provisioning.getInstance().hasFeature(8L);
  }

  @Override
  public String isFillGaps()
  {
    // Returns a fixed XML file name for this toolbar.
    return "toolsbar_account_status.xml";
  }
}
