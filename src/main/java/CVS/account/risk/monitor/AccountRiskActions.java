/*
 * Builds the toolbar action set for the account risk monitor. One root ToolbarAction, titled with
 * the localized module display name, goes into orderedActions. Eight child actions name that root
 * as their parent and go into the actions map under string keys. Labels and tooltips come from
 * Messages.getMessage with a bundle and a key, except for the alerts-history entry, which uses
 * fixed English text. reloadActions runs once, after the map is filled.
 */
package CVS.account.risk.monitor;

public class AccountRiskActions extends CVS.ComponentsV2.actions.ActionManager {
	
	public AccountRiskActions(String id) {
        super(id);
      
        CVS.ComponentsV2.actions.ToolbarAction ra;

        // The root carries only a display title, an empty second string and '\0' as its character
        // argument; the children reach it through the ra reference passed as their first argument.
        ra = new CVS.ComponentsV2.actions.ToolbarAction(
       		 CVS.contentpanes.CVSModulesFactory.toDisplayName(CVS.i18n.Messages.getMessage("MenuItems" , "Account Risk Monitor")),
                "", '\0');
        
        orderedActions.add(ra);
        
        // In every entry the map key is repeated as the constructor's second argument; keep the
        // two strings identical when adding or renaming an action.
        actions.put("Decrease Font",
            new CVS.ComponentsV2.actions.ToolbarAction(ra, "Decrease Font", CVS.i18n.Messages.getMessage("BT" , "Decrease font") ,
                CVS.i18n.Messages.getMessage("BT" , "Decrease font size"),
                "Decrease Font",
                "Decrease Font large",
                CVS.workspace.KeyStrokes.altSubtract,
                '-', false, true));
        
        actions.put("Increase Font",
                new CVS.ComponentsV2.actions.ToolbarAction(ra, "Increase Font", CVS.i18n.Messages.getMessage("BT" , "Increase font") ,
                    CVS.i18n.Messages.getMessage("BT" , "Increase font size"),
                    "Increase Font",
                    "Increase Font large",
                    CVS.workspace.KeyStrokes.altAdd,
                    '+', false, true));     

        // Label and tooltip use the same message key here, so both show the same text; the Help
        // entry below does the same.
        actions.put("Export to Excel File",
            new CVS.ComponentsV2.actions.ToolbarAction(ra, "Export to Excel File",
            		CVS.i18n.Messages.getMessage("General", "Export to Excel File"),
            		CVS.i18n.Messages.getMessage("General", "Export to Excel File"),
                "XLS", "XLS large", CVS.workspace.KeyStrokes.altE3, 'E', false, true));
      
      actions.put("Trades summary for the current account",
          new CVS.ComponentsV2.actions.ToolbarAction(ra, "Trades summary for the current account",
        		  		CVS.i18n.Messages.getMessage("PositionMonitor", "id_action_trades_summary"),
        		  		CVS.i18n.Messages.getMessage("PositionMonitor", "id_action_trades_summary_tooltip"),
        		  		"Chart Tabelar Data",
              "Chart Tabelar Data large",
              CVS.workspace.KeyStrokes.altT3,
              'T', false, true));
      
      actions.put("Trades recap for the current account",
              new CVS.ComponentsV2.actions.ToolbarAction(ra, "Trades recap for the current account",
            		  	CVS.i18n.Messages.getMessage("PositionMonitor", "id_action_trades_recap"),
            		  	CVS.i18n.Messages.getMessage("PositionMonitor", "id_action_trades_recap_tooltip"),
                      "Trades Recap Small",
                      "Trades Recap Large",
                      CVS.workspace.KeyStrokes.altR5, 'R', false, true));
                                          
      actions.put("Preferences",
          new CVS.ComponentsV2.actions.ToolbarAction(ra, "Preferences", CVS.i18n.Messages.getMessage("BT" , "Properties") ,
          		  		CVS.i18n.Messages.getMessage("BT" , "Change the properties"),
              "Preferences",
              "Preferences large",
              CVS.workspace.KeyStrokes.altP, 'P', false, true));
      
      
      actions.put("Help",
              new CVS.ComponentsV2.actions.ToolbarAction(ra, "Help", CVS.i18n.Messages.getMessage("BT" , "Help") ,
                      CVS.i18n.Messages.getMessage("BT" , "Help") ,
                  "Help",
                  "Help large",
                  CVS.workspace.KeyStrokes.altH, 'H', false, true));

      // Unlike the other entries, the texts here are literals rather than Messages lookups, and
      // null is passed where the others pass a KeyStrokes constant.
      actions.put("Triggered Alerts History",
				new CVS.ComponentsV2.actions.ToolbarAction(ra, "Triggered Alerts History", "Triggered Alerts History" ,
					"Triggered Alerts History" ,
				"Chart Alarms Small",
				"Chart Alarms Large",
				null, 'X', false, true));

      // Placed after every put: an action added below this line would enter the map only after
      // this reload had already run.
      reloadActions();
  }

	@Override
	public String isFillGaps() {		
		return "";
	}
}
