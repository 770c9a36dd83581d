/*
 * Defines the block trade window's toolbar: one parent action for the Block Trades module plus
 * child actions. Each child is stored in the actions map under the same string it receives as its
 * second argument. Font size, Preferences, Help and Print are always created. Excel live link,
 * clipboard copy and hub publishing appear only when the platform, provisioning or feature gate
 * checks pass. The font size and Preferences actions start hidden, and reloadActions applies the
 * finished set.
 */
package CVS.blocktrades;

import CVS.FeatureGate;
import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class BlockTradeToolbar extends ActionManager {

  public BlockTradeToolbar(String ID) {
    super(ID);

    ToolbarAction blockTrades = new ToolbarAction(Messages.getMessage("MenuItems",
        CVSModulesFactory.toDisplayName("Block Trades")), "", (char) 0);
    // Only the parent goes into orderedActions; each child names it as its first argument.
    orderedActions.add(blockTrades);
    actions.put("Decrease font size", new ToolbarAction(
        blockTrades,
        "Decrease font size",
        Messages.getMessage("BT", "Decrease font"),
        Messages.getMessage("BT", "Decrease font size"),
        "Decrease Font",
        "Decrease Font large",
        KeyStrokes.altSubtract,
        '-',
        false,
        true));

    actions.put("Increase font size", new ToolbarAction(
        blockTrades,
        "Increase font size",
        Messages.getMessage("BT", "Increase font"),
        Messages.getMessage("BT", "Increase font size"),
        "Increase Font",
        "Increase Font large",
        KeyStrokes.altAdd,
        '+',
        false,
        true));

    // The Excel live link requires Windows and both of two provisioned features.
    if (OperatingSystem.detect().equals (OperatingSystem.WINDOWS) && Provisioning.getInstance().hasFeature(4611686018427387906L) && Provisioning.getInstance().hasFeature(4611686018427387912L)) {
      actions.put("Live Link to Excel", new ToolbarAction(
          blockTrades,
          "Live Link to Excel",
          Messages.getMessage("QuotesMonitor", "Live Link to Excel"),
          Messages.getMessage("QuotesMonitor", "Create live links to an Excel workbook"),
          "Live link Excel",
          "Live link Excel large",
          KeyStrokes.altX2,
          'X',
          false,
          true));
    }

    // Clipboard copy depends on one provisioned feature.
    if (Provisioning.getInstance().hasFeature(4611686018427387905L)) {
      actions.put("Copy to clipboard", new ToolbarAction(
          blockTrades,
          "Copy to clipboard",
          Messages.getMessage("General", "Copy to clipboard"),
          Messages.getMessage("General", "Copy to clipboard"),
          "Copy to clipboard",
          "Copy to clipboard large",
          KeyStrokes.ctrlC,
          'C',
          false,
          true));
    }

    actions.put("Preferences", new ToolbarAction(
        blockTrades,
        "Preferences",
        Messages.getMessage("BT", "Properties"),
        Messages.getMessage("BT", "Change the properties"),
        "Preferences",
        "Preferences large",
        KeyStrokes.altP,
        'P',
        false,
        true));

    actions.put("Help", new ToolbarAction(
        blockTrades,
        "Help",
        Messages.getMessage("BT", "Help"),
        Messages.getMessage("BT", "Help"),
        "Help",
        "Help large",
        KeyStrokes.altH,
        'H',
        false,
        true));

    actions.put("Print", new ToolbarAction(
        blockTrades,
        "Print",
        Messages.getMessage("BT", "Print"),
        Messages.getMessage("BT", "Print"),
        "Print",
        "Print large",
        KeyStrokes.altBackspace2,
        'P',
        false,
        true));
    if (FeatureGate.isHubPublishingEnabled()) {
      // Publish is given no keystroke and a zero character, unlike the other children.
      actions.put("Publish", new ToolbarAction(
          blockTrades,
          "Publish",
          Messages.getMessage("MenuItems", "id_publish_new_frame"),
          Messages.getMessage("MenuItems", "id_publish_new_frame"),
          "Hub Publish Small",
          "Hub Publish Large",
          null,
          (char) 0,
          false,
          true));
    }

    // Initialises initial action state
    setActionVisible("Decrease font size", false);
    setActionVisible("Increase font size", false);
    setActionVisible("Preferences", false);

    // Runs after every put and visibility change, so it sees the final action set.
    reloadActions();
  }

  /**
   * Returns the XML file name this toolbar uses.
   */
  @Override
  public java.lang.String isFillGaps() {
    return "toolsbar_bt.xml";
  }
}
