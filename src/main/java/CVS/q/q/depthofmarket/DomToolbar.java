/*
 * Defines the depth-of-market toolbar: one root action named after the module, and child actions
 * registered by name in the actions map with the root as parent. Some children exist only when a
 * check passes: an active account, Windows with two provisioning features, a single provisioning
 * feature, or hub publishing. Once all are registered, four are hidden and reloadActions runs, so
 * the final visible set takes effect. The Contract Details, font-size, Preferences and help
 * entries are always registered.
 */
package CVS.q.q.depthofmarket;

import CVS.FeatureGate;
import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class DomToolbar extends ActionManager {

   public DomToolbar(String name) {
      super(name);

      // Root has an empty tooltip and no mnemonic; every later action names it as parent.
      ToolbarAction root = new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems", "Depth Of Market")),
              "",
              '\0');
      // Only the root goes into orderedActions; children are kept by key in actions.
      orderedActions.add(root);

      actions.put("Contract Details", new ToolbarAction(root,
              "Contract Details",
              Messages.getMessage("Options", "Contract Details"),
              Messages.getMessage("Options", "Contract Details"),
              "Contract Details", "Contract Details Large",
              KeyStrokes.altC3, 'C',
              false, true));

      // The legend is added only for an active account and has no keystroke or mnemonic.
      if (FeatureGate.hasActiveAccount()) {
         actions.put("Order Entry Legend", new ToolbarAction(root,
                 "Order Entry Legend",
                 Messages.getMessage("OrderEntry", "order_entry_legend"),
                 Messages.getMessage("OrderEntry", "order_entry_legend"),
                 "oe legend small", "oe legend large", false, true));
      }

      if (OperatingSystem.detect().equals(OperatingSystem.WINDOWS)) {
         // Both provisioning features must be present, and only on Windows.
         if (Provisioning.getInstance().hasFeature(4611686018427387906L) && Provisioning.getInstance().hasFeature(4611686018427387912L)) {
            actions.put("Live Link to Excel", new ToolbarAction(root,
                    "Live Link to Excel",
                    Messages.getMessage("QuotesMonitor", "Live Link to Excel"),
                    Messages.getMessage("QuotesMonitor", "Create live links to an Excel workbook"),
                    "Live link Excel", "Live link Excel large",
                    KeyStrokes.altX2, 'X',
                    false, true));
         }
      }

      actions.put("Decrease font size", new ToolbarAction(root,
            "Decrease font size",
            Messages.getMessage("News", "Decrease font"),
            Messages.getMessage("Options", "Decrease the font size"),
            "Decrease Font", "Decrease Font large",
            KeyStrokes.altSubtract, '-',
            false, true));

      actions.put("Increase font size", new ToolbarAction(root,
            "Increase font size",
            Messages.getMessage("News", "Increase font"),
            Messages.getMessage("News", "Increase the font size"),
            "Increase Font", "Increase Font large",
            KeyStrokes.altAdd, '+',
            false, true));

      // Unlike the other actions, this one passes true as its first flag; it is registered but
      // hidden below.
      actions.put("Fill Gaps In Bids Asks", new ToolbarAction(root,
            "Fill Gaps In Bids Asks",
            Messages.getMessage("Properties","id_dom_fill_gaps_action"),
            Messages.getMessage("Properties","id_dom_fill_gaps_action"),
            "Fill Gaps in Bid Ask", "Fill Gaps in Bid Ask Large",
            KeyStrokes.altF2, '+',
            true, true));

      // Clipboard copy depends on a single provisioning feature.
      if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
         actions.put("Copy to clipboard", new ToolbarAction(root,
                 "Copy to clipboard",
                 Messages.getMessage("General", "Copy to clipboard"),
                 Messages.getMessage("General", "Copy to clipboard"),
                 "Copy to clipboard", "Copy to clipboard large",
                 KeyStrokes.ctrlC, 'C',
                 false, true));
      }

      actions.put("Preferences", new ToolbarAction(root,
              "Preferences",
              Messages.getMessage("Properties", "Properties"),
              Messages.getMessage("News", "Change the properties"),
              "Preferences", "Preferences large",
              KeyStrokes.altP, 'P',
              false, true));

      actions.put("Video Help", new ToolbarAction(root,
              "Video Help",
              Messages.getMessage("News", "Video Help"),
              Messages.getMessage("News", "Video Help"),
              "Video Help", "Video Help large",
              KeyStrokes.altV, 'V',
              false, true));

      actions.put("Help", new ToolbarAction(root,
              "Help",
              Messages.getMessage("OrderEntry", "Help"),
              Messages.getMessage("OrderEntry", "Help"),
              "Help", "Help large",
              KeyStrokes.altH, 'H',
              false, true));

      if (FeatureGate.hasHubPublishing()) {
         // Publish has no keystroke (null) and no mnemonic.
         actions.put("Publish", new ToolbarAction(root,
                 "Publish",
                 Messages.getMessage("MenuItems", "id_publish_new_frame"),
                 Messages.getMessage("MenuItems", "id_publish_new_frame"),
                 "Hub Publish Small", "Hub Publish Large", null, '\0',
                 false, true));
      }


      // These four stay registered but start hidden.
      setActionVisible("Preferences", false);
      setActionVisible("Video Help", false);
      setActionVisible("Help", false);
      setActionVisible("Fill Gaps In Bids Asks", false);

      // Runs last, once every action and visibility flag is set.
      reloadActions();
   }

   /**
    * Supplies the fixed name toolsbar_dom.xml to the base class.
    */
   @Override
   public String isFillGaps() {
      return "toolsbar_dom.xml";
   }
}
