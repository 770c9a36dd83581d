/*
 * Builds the toolbar action model for the market making window: a root action labelled with the
 * localized module name, plus four child actions for font size, preferences and help, each keyed
 * by the command string the pane receives.
 */
package CVS.marketmaking;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class MarketMakingActions extends ActionManager {

  public MarketMakingActions(String appName){
    super(appName);

    try{
      ToolbarAction root =
        new ToolbarAction(CVSModulesFactory.toDisplayName(Messages.getMessage("MenuItems","Market Making")),"",(char) 0);

      // Only the root goes into the ordered list; the children are registered by key and point at
      // it as their parent.
      orderedActions.add(root);

      actions.put("Decrease Font",new ToolbarAction(root,"Decrease Font", Messages.getMessage("BT","Decrease font"), Messages.getMessage("BT","Decrease font size"), "Decrease Font", "Decrease Font large", KeyStrokes.altSubtract,'-',false,true));
      actions.put("Increase Font",new ToolbarAction(root,"Increase Font", Messages.getMessage("BT","Increase font"), Messages.getMessage("BT","Increase font size"), "Increase Font", "Increase Font large", KeyStrokes.altAdd,'+',false,true));
      actions.put("Preferences",new ToolbarAction(root,"Preferences" ,Messages.getMessage("BT","Properties"), Messages.getMessage("BT","Change the properties") ,"Preferences", "Preferences large",KeyStrokes.altP,'P',false,true));
      actions.put("Help",new ToolbarAction(root,"Help",Messages.getMessage("MenuItems","help"), Messages.getMessage("MenuItems","help_tooltip"),"Help", "Help large", KeyStrokes.altH,'H',false, true));
    }catch(Throwable ignore){
      ErrorReporter.report(ignore,getClass(),"MM - define the actions model");
    }

    // Runs outside the try block, so actions are reloaded even when some definitions failed.
    reloadActions();
  }

  @Override
  public String isFillGaps(){
    return "toolsbar_market_making.xml";
  }
}
