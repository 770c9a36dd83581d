package CVS.algo.ui2;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.i18n.Messages;
import CVS.contentpanes.CVSModulesFactory;
import CVS.util.ErrorReporter;
import CVS.workspace.KeyStrokes;

public class TradingAlgosActionsModel extends ActionManager {
   public TradingAlgosActionsModel(String id) {
      super(id);

      try {
         String originalName = Messages.getMessage("MenuItems", "id_trading_algos");
         String modifiedName = CVSModulesFactory.toDisplayName(originalName);
         ToolbarAction groupAction = new ToolbarAction(modifiedName, "", '\u0000');
         this.orderedActions.add(groupAction);
         String actionName = "Decrease Font";
         this.actions.put(actionName, new ToolbarAction(groupAction, actionName, Messages.getMessage("General", "Decrease font"), Messages.getMessage("BT", "Decrease font size"), actionName, actionName + " large", KeyStrokes.altSubtract, '-', false, true));
         actionName = "Increase Font";
         this.actions.put(actionName, new ToolbarAction(groupAction, actionName, Messages.getMessage("General", "Increase font"), Messages.getMessage("BT", "Increase font size"), actionName, actionName + " large", KeyStrokes.altAdd, '+', false, true));
         actionName = "Preferences";
         this.actions.put(actionName, new ToolbarAction(groupAction, actionName, Messages.getMessage("General", "Properties"), Messages.getMessage("BT", "Change the properties"), actionName, actionName + " large", KeyStrokes.altP, 'P', false, true));
         actionName = "Help";
         this.actions.put(actionName, new ToolbarAction(groupAction, actionName, Messages.getMessage("MenuItems", "help"), Messages.getMessage("MenuItems", "help_tooltip"), actionName, actionName + " large", KeyStrokes.altH, 'H', false, true));
         this.reloadActions();
      } catch (Throwable e) {
         ErrorReporter.report(e, this.getClass(), "CVSTradingAlgosActionsModel - CVSTradingAlgosActionsModel()");
      }

   }
}
