package CVS.infoline;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

import java.util.HashMap;

public class InfolineToolbar extends ActionManager {
  public static final String AUTHENTICATE_DESCRIPTION
      = "Authenticate in " + CVSModulesFactory.getFoneName() + " System.";

  public InfolineToolbar(String moduleId) {
    super(moduleId);

    ToolbarAction action
        = new ToolbarAction(CVSModulesFactory.toDisplayName(CVSModulesFactory.commodityFoneName), "", '\u0000');

    orderedActions.add(action);

    HashMap properties = new HashMap(1);
    properties.put("moduleId", CVSModulesFactory.getFoneName());

    actions.put(AUTHENTICATE_DESCRIPTION, new ToolbarAction(
        action,
        AUTHENTICATE_DESCRIPTION,
        Messages.getMessage("Properties", "Authenticate"),
        Messages.getMessage("Properties", "authentification_message", properties),
        "Home",
        "Home large",
        KeyStrokes.altA,
        'A',
        false,
        true));

    actions.put("Edit portfolio", new ToolbarAction(
        action,
        "Edit portfolio",
        Messages.getMessage("Properties", "Edit portfolio"),
        Messages.getMessage("Properties", "Edit portfolio"),
        "Contract Lookup",
        "Contract Lookup large",
        KeyStrokes.altL,
        'L',
        false,
        true));

    actions.put("Import", new ToolbarAction(
        action,
        "Import",
        Messages.getMessage("Properties", "Import QMonitor contracts"),
        Messages.getMessage("Properties", "Add contracts to portfolio from Quote Monitor"),
        "Import from Quotes Monitor Small",
        "Import from Quotes Monitor Large",
        KeyStrokes.altQ,
        'Q',
        false,
        true));

    actions.put("Video Help",
        new ToolbarAction(
            action,
            "Video Help",
            Messages.getMessage("Options", "Video Help"),
            Messages.getMessage("Options", "Video Help"),
            "Video Help",
            "Video Help large",
            KeyStrokes.altV,
            'V',
            false,
            true));

    actions
        .put("Help",
            new ToolbarAction(
                action,
                "Help",
                Messages.getMessage("OrderEntry", "Help"),
                Messages.getMessage("OrderEntry", "Help"),
                "Help",
                "Help large",
                KeyStrokes.altH,
                'H',
                false,
                true));

    setActionVisible(AUTHENTICATE_DESCRIPTION, false);
    setActionVisible("Edit portfolio", false);
    setActionVisible("Import", false);
    setActionVisible("Video Help", false);
    setActionVisible("Help", false);
    reloadActions();
  }

  @Override
  public String isFillGaps() {
    return "toolsbar_infoline.xml";
  }

}
