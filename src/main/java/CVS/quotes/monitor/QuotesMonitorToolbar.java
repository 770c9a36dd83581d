/*
 * Defines the quote monitor toolbar. One parent ToolbarAction is added to orderedActions, and each
 * child action goes into the actions map under its own id string. Each child gets a localized
 * label and tooltip, small and large icon names, and usually a keystroke and a mnemonic. Some
 * actions are added only when Provisioning features or limits, the operating system, or
 * FeatureGate checks allow them. Several are then hidden with setActionVisible, and reloadActions
 * runs last.
 */
package CVS.quotes.monitor;

import CVS.ComponentsV2.actions.ActionManager;
import CVS.ComponentsV2.actions.ToolbarAction;
import CVS.FeatureGate;
import CVS.OperatingSystem;
import CVS.Provisioning;
import CVS.contentpanes.CVSModulesFactory;
import CVS.i18n.Messages;
import CVS.workspace.KeyStrokes;

public class QuotesMonitorToolbar extends ActionManager {

    /**
     * Returns a constant XML name, whatever description was passed to the constructor.
     */
    @Override
	public String getName() {
        return "toolsbar_qmonitor.xml";
    }

    public QuotesMonitorToolbar(String description) {
        super(description);

        // Only this parent goes into orderedActions here. The children are linked to it through
        // their first constructor argument and are reached through the actions map.
        ToolbarAction parent = new ToolbarAction(Messages.getMessage("MenuItems", CVSModulesFactory.toDisplayName("Quote Monitor")), "", '\0');
        orderedActions.add(parent);

        // The map key repeats the action id in the second argument. setActionVisible looks actions
        // up by this key, so the two strings must stay in step.
        actions.put("Add Tab", new ToolbarAction(parent,
                "Add Tab",
                Messages.getMessage("QuotesMonitor", "New tab"),
                Messages.getMessage("Properties", "Add a new tab"),
                "Add Table",
                "Add Table large",
                KeyStrokes.altN,
                'N', false, true));
        
        actions.put("Rename Tab", new ToolbarAction(parent,
                "Rename Tab",
                Messages.getMessage("QuotesMonitor", "Rename tab"),
                Messages.getMessage("QuotesMonitor", "Rename the active tab"),
                "Rename Table",
                "Rename Table large",
                KeyStrokes.altR2,
                'R', false, true));
                
        actions.put("Remove Tab", new ToolbarAction(parent,
                "Remove Tab",
                Messages.getMessage("QuotesMonitor", "Delete tab"),
                Messages.getMessage("QuotesMonitor", "Delete the active tab"),
                "Remove Table",
                "Remove Table large",
                KeyStrokes.altD2,
                'D', false, true));
               
        // Needs both provisioning features. The second one, 4611686018427387912L, is also required
        // for Live Link below.
        if (Provisioning.getInstance().hasFeature(4611686018427387905L) && Provisioning.getInstance().hasFeature(4611686018427387912L))
        {
        	actions.put("bind to Excel", new ToolbarAction(parent,
        			"bind to Excel",
        			Messages.getMessage("QuotesMonitor", "id_export_to_excel"),
        			Messages.getMessage("QuotesMonitor", "id_export_tables_to_excel_sheets"),
        			"XLS",
        			"XLS large", 
        			KeyStrokes.altE3,
        			'E', false, true));
        }
        
        // Three conditions must all hold: the OS is Windows and both features are provisioned. On
        // any other OS this action is never added.
        if (OperatingSystem.detect().equals(OperatingSystem.WINDOWS)
         && Provisioning.getInstance().hasFeature(4611686018427387906L)
         && Provisioning.getInstance().hasFeature(4611686018427387912L))
        {
        	actions.put("Live Link to Excel", new ToolbarAction(parent,
        			"Live Link to Excel",
        			Messages.getMessage("QuotesMonitor", "Live Link to Excel"),
        			Messages.getMessage("QuotesMonitor", "Create live links to an Excel workbook"),
        			"Live link Excel",
        			"Live link Excel large", 
        			KeyStrokes.altX2,
        			'X', false, true));
        }
        
        actions.put("Contract lookup", new ToolbarAction(parent,
                "Contract lookup",
                Messages.getMessage("QuotesMonitor", "Contract lookup"),
                Messages.getMessage("QuotesMonitor", "Contract lookup"),
                "Contract Lookup",
                "Contract Lookup large",
                KeyStrokes.altL,
                'L', false, true));
                
        // Only one of the two conditions needs to hold. Either the limit check or the feature
        // check adds the action.
        if (Provisioning.getInstance().hasLimit(8)
        ||  Provisioning.getInstance().hasFeature(1152921504606847232L)) {
            actions.put("Options for future contract", new ToolbarAction(parent,
                    "Options for future contract",
                    Messages.getMessage("QuotesMonitor", "Get options"),
                    Messages.getMessage("QuotesMonitor", "Get all the option contracts for the selected futures contract"),
                    "Options",
                    "Options large",
                    KeyStrokes.altO2,
                    'O', false, true));
        }
        
        
        // Uses the shorter constructor with no keystroke and no mnemonic. The next action does the
        // same, and both use the same message key for label and tooltip.
        actions.put("Option Conversions", new ToolbarAction(parent,
                "Option Conversions",
                Messages.getMessage("QuotesMonitor", "id_get_option_conversions"),
                Messages.getMessage("QuotesMonitor", "id_get_option_conversions"),
                "Get Option Conversions",
                "Get Option Conversions large",
                false, true));
        
        actions.put("Synthetic vs. Outright Spreads", new ToolbarAction(parent,
                "Synthetic vs. Outright Spreads",
                Messages.getMessage("QuotesMonitor", "id_synthetic_vs_outright_spreads"),
                Messages.getMessage("QuotesMonitor", "id_synthetic_vs_outright_spreads"),
                "Get Synthetic vs. Outright Spreads",
                "Get Synthetic vs. Outright Spreads large",
                false, true));
        
		// Chart appears only when hasLimit(0) is true.
		if (Provisioning.getInstance().hasLimit(0)) {
			actions.put("Chart for the current contract", new ToolbarAction(parent,
					"Chart for the current contract",
					Messages.getMessage("QuotesMonitor", "Get chart"),
					Messages.getMessage("QuotesMonitor", "Trigger a daily chart for the selected futures contract"),
					"New Chart",
					"New Chart large", 
					KeyStrokes.altC,
					'C', false, true));
		}
        
        actions.put("Depth of Market for the current contract", new ToolbarAction(parent,
                "Depth of Market for the current contract",
                Messages.getMessage("QuotesMonitor", "id_get_depth_of_market"),
                Messages.getMessage("QuotesMonitor", "id_trigger_depth_of_market"),
                "Frame Depth Of Market Small",
                "Frame Depth Of Market Large", 
                KeyStrokes.altM,
                'M', false, true));
        
        actions.put("Price Ladder for the current contract", new ToolbarAction(parent,
                "Price Ladder for the current contract",
                Messages.getMessage("QuotesMonitor", "id_get_price_ladder"),
                Messages.getMessage("QuotesMonitor", "id_trigger_price_ladder"),
                "Frame Price Ladder Small",
                "Frame Price Ladder Large", 
                KeyStrokes.altE,
                'E', false, true));
        
        actions.put("Trade Ticket for the current contract", new ToolbarAction(parent,
                "Trade Ticket for the current contract",
                Messages.getMessage("QuotesMonitor", "id_get_trade_ticket"),
                Messages.getMessage("QuotesMonitor", "id_get_trade_ticket"),
                "Frame Trade Ticket Small",
                "Frame Trade Ticket Large", 
                KeyStrokes.altK,
                'K', false, true));
        
        // Alarms is added only when the feature is provisioned, and is hidden right away. The
        // hiding happens inside this block, so the call is made only for an action that exists in
        // the map.
        if (Provisioning.getInstance().hasFeature(6917529027641081860L))
        {
        	actions.put("Alarms", new ToolbarAction(parent,
        			"Alarms",
        			Messages.getMessage("QuotesMonitor", "Alarms"),
        			Messages.getMessage("QuotesMonitor", "Set the alarm notifier"),
        			"Alarms Small",
        			"Alarms Large", 
        			KeyStrokes.altA4,
        			'A', false, true));
        	setActionVisible("Alarms", false);
        }

        // Insert and delete actions use the alias keystrokes from KeyStrokes and not plain Insert
        // or Delete.
        actions.put("Insert empty row", new ToolbarAction(parent,
                "Insert empty row",
                Messages.getMessage("QuotesMonitor", "Empty line"),
                Messages.getMessage("QuotesMonitor", "Insert an empty line"),
                "Insert Empty Line",
                "Insert Empty Line large",
                KeyStrokes.insertAltAlias,
                'I', false, true));

        actions.put("Insert titled row", new ToolbarAction(parent,
                "Insert titled row",
                Messages.getMessage("QuotesMonitor", "Titled line"),
                Messages.getMessage("QuotesMonitor", "Insert a titled line"),
                "Insert Titled Line",
                "Insert Titled Line large",
                KeyStrokes.altT2,
                'T', false, true));

        actions.put("Delete row", new ToolbarAction(parent,
                "Delete row",
                Messages.getMessage("QuotesMonitor", "Remove line"),
                Messages.getMessage("QuotesMonitor", "Remove the selected line"),
                "Remove Line",
                "Remove Line large",
                KeyStrokes.deleteAltAlias,
                'R', false, true));
        
        actions.put("Decrease font size", new ToolbarAction(parent,
                "Decrease font size",
                Messages.getMessage("QuotesMonitor", "Decrease font"),
                Messages.getMessage("Options", "Decrease the font size"),
                "Decrease Font",
                "Decrease Font large", 
                KeyStrokes.altSubtract,
                '-', false, true));
        
        actions.put("Increase font size", new ToolbarAction(parent,
                "Increase font size",
                Messages.getMessage("QuotesMonitor", "Increase font"),
                Messages.getMessage("QuotesMonitor", "Increase the font size"),
                "Increase Font",
                "Increase Font large", 
                KeyStrokes.altAdd,
                '+', false, true));
        
        //copy paste
        if (Provisioning.getInstance().hasFeature(4611686018427387905L))
        {
	        // Selection mode is gated on the same feature as Copy to clipboard and bind to Excel,
	        // so those actions come and go together.
	        actions.put("Selection mode", new ToolbarAction(parent,
									                "Selection mode",
									                Messages.getMessage("QuotesMonitor","Toggle selection mode"),
									                Messages.getMessage("QuotesMonitor","Toggle selection mode"),
									                "Copy Paste mode",
									                "Copy Paste mode large", 
									                KeyStrokes.altS,
									                'S', false, true));
        }
        
        // Print uses the altBackspace2 keystroke and the mnemonic 'P'.
        actions.put("Print", new ToolbarAction(parent,
                "Print",
                Messages.getMessage("QuotesMonitor", "Print"),
                Messages.getMessage("QuotesMonitor", "Print"),
                "Print",
                "Print large",
                KeyStrokes.altBackspace2,
                'P', false, true));
        
        if (Provisioning.getInstance().hasFeature(4611686018427387905L))
        {
	        // This is the only action bound to plain ctrlC and not to an Alt combination.
	        actions.put("Copy to clipboard", new ToolbarAction(parent,
												                "Copy to clipboard",
												                Messages.getMessage("General","Copy to clipboard"),
												                Messages.getMessage("General","Copy to clipboard"),
												                "Copy to clipboard",
												                "Copy to clipboard large",
												                KeyStrokes.ctrlC,
												                'C', false, true));
        }
        
        // Added only when this FeatureGate check passes. It is the only action here that passes
        // true as the first of the two trailing booleans.
        if(FeatureGate.isDevOrEclipseFeatureFive())
        {
	        actions.put("id_build_uds", new ToolbarAction(parent,
											                "id_build_uds",
											                Messages.getMessage("MenuItems", "id_build_uds"),
											                Messages.getMessage("MenuItems", "id_build_uds"),
											                "UDS Small",
											                "UDS Large",
											                KeyStrokes.altB2,
											                'B', true, true));
        }
        
        actions.put("Preferences", new ToolbarAction(parent,
                "Preferences",
                Messages.getMessage("QuotesMonitor", "Properties"),
                Messages.getMessage("QuotesMonitor", "Change the properties"),
                "Preferences",
                "Preferences large", 
                KeyStrokes.altP,
                'P', false, true));
        
        actions.put("Video Help", new ToolbarAction(parent,
				"Video Help",
				Messages.getMessage("QuotesMonitor", "Video Help"),
				Messages.getMessage("QuotesMonitor", "Video Help tooltip"),
				"Video Help",
				"Video Help large",
				KeyStrokes.altV,
				'V', false, true));
        
        actions.put("Help", new ToolbarAction(parent,
                "Help",
                Messages.getMessage("QuotesMonitor", "Help"),
                Messages.getMessage("QuotesMonitor", "Help"),
                "Help",
                "Help large",
                KeyStrokes.altH,
                'H', false, true));
        
        // Publish has a null keystroke and '\0' as its mnemonic, so it has no shortcut of its own.
        if(FeatureGate.isPublishEnabled())
        {
	        actions.put("Publish", new ToolbarAction(parent,
									                "Publish",
									                Messages.getMessage("MenuItems", "id_publish_new_frame"),
									                Messages.getMessage("MenuItems", "id_publish_new_frame"),
									                "Hub Publish Small",
									                "Hub Publish Large", 
									                null,
									                '\0', false, true));
        }
        
        // These actions stay in the map but are hidden. Except Options for future contract, each
        // was added unconditionally above; that one exists only when its limit or feature check
        // passed.
        setActionVisible("Print", false);
        setActionVisible("Delete row", false);
        setActionVisible("Remove Tab", false);
        setActionVisible("Options for future contract", false);
        setActionVisible("Option Conversions", false);
        setActionVisible("Synthetic vs. Outright Spreads", false);
        setActionVisible("Contract lookup", false);
        setActionVisible("Preferences", false);
        setActionVisible("Video Help", false);
        setActionVisible("Help", false);

        // Called once, after every action has been added and every visibility flag set.
        reloadActions();
    }

}
