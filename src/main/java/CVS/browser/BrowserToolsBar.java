/*
 * Builds the browser toolbar as one root Browser action with six children, keyed by the command
 * names that BrowserContentPane.performAction and updateNavigation use. Each child gets a
 * localized label and tooltip, an icon name with a large variant, an Alt key stroke and a mnemonic
 * character. All six start hidden, and reloadActions runs only after the action map and visibility
 * are complete.
 */
package CVS.browser;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class BrowserToolsBar extends ActionManager {

    public BrowserToolsBar(String blockName) {
        super(blockName);
        // Only the root goes into orderedActions; the children are reached through the actions map
        // under their command names.
        ToolbarAction rootAction = new ToolbarAction(Messages.getMessage("Browser", "browser"), "", (char) 0);
        orderedActions.add(rootAction);
        this.actions.put("Home", new ToolbarAction(rootAction, "Home", Messages.getMessage("Browser", "home"),
                Messages.getMessage("Browser", "home_tooltip"), "Home", "Home large", KeyStrokes.altHome, (char) 72, false, true));
        this.actions.put("Go Back", new ToolbarAction(rootAction, "Go Back", Messages.getMessage("Browser", "back"),
                Messages.getMessage("Browser", "back_tooltip"), "<<", "<< large", KeyStrokes.altLeft2, (char) 66, false, true));
        this.actions.put("Go Forth", new ToolbarAction(rootAction, "Go Forth", Messages.getMessage("Browser", "forward"),
                Messages.getMessage("Browser", "forward_tooltip"), ">>", ">> large", KeyStrokes.altRight2, (char) 70, false, true));
        this.actions.put("Reload", new ToolbarAction(rootAction, "Reload", Messages.getMessage("Browser", "reload"),
                Messages.getMessage("Browser", "reload_tooltip"), "Refresh", "Refresh large", KeyStrokes.altR, (char) 82, false, true));
        this.actions.put("Preferences", new ToolbarAction(rootAction, "Preferences", Messages.getMessage("Browser", "properties"),
                Messages.getMessage("Browser", "properties_tooltip"), "Preferences", "Preferences large", KeyStrokes.altP, (char) 80, false, true));
        this.actions.put("Video Help", new ToolbarAction(rootAction, "Video Help", Messages.getMessage("Browser", "video_help"),
                Messages.getMessage("Browser", "video_help_tooltip"), "Video Help", "Video Help large", KeyStrokes.altV, (char) 86, false, true));
        // Every entry starts hidden, so it appears only when something later makes it visible.
        this.setActionVisible("Home", false);
        this.setActionVisible("Go Back", false);
        this.setActionVisible("Go Forth", false);
        this.setActionVisible("Reload", false);
        this.setActionVisible("Preferences", false);
        this.setActionVisible("Video Help", false);
        reloadActions();
    }

    @Override
    public String isFillGaps() {
        // Returns the name of the XML file that describes this toolbar.
        return "toolsbar_browser.xml";
    }
}
