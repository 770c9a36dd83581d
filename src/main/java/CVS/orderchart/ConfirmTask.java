/*
 * Runs the Ok/Cancel decision of a ScenarioDialog on a worker thread. For Ok, it checks the
 * editor's steps. For a new scenario it also rejects a name already in use. It then converts the
 * editor to a scenario and shows a message window on failure. Any failure returns early and leaves
 * the dialog open; otherwise the dialog is marked confirmed. Cancel skips every check and only
 * hides the dialog.
 */
package CVS.orderchart;

import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontFamily;
import CVS.ComponentsV2.FontStyle;
import CVS.ComponentsV2.dialogs.MessageWindow;
import CVS.collections.ObjectListView;
import CVS.i18n.Messages;
import CVS.E.error.OrderException;
import CVS.scenario.test.Scenario;
import CVS.util.WorkerThread;

import java.util.Objects;

class ConfirmTask extends WorkerThread 
{
	final String action;
	final ScenarioDialog dialog;
	
	ConfirmTask(ScenarioDialog dialog, String title, String action)
	{
		super(title);
		this.action = action;
		Objects.requireNonNull(dialog);
		this.dialog = dialog;
	}
	
	@Override
	public void doWork() 
	{
		if (action.equals("Ok")) 
		{
			if (!dialog.editor.hasValidSteps())
				return;
			
	        ObjectListView scenarios = CVS.chart.ui.ScenarioManager.getInstance().getScenarios();
		    String name = dialog.getScenario().getName();
			if (dialog.creating)
		    {
	         // The duplicate-name scan runs only for a new scenario and compares
	         // case-insensitively, so "Alpha" clashes with an existing "ALPHA".
	         for (int i = 0; i < scenarios.size(); i++)
	         {
	             Scenario s = (Scenario) scenarios.get(i);
	             if (name.equalsIgnoreCase(s.getName()))
	             {
	              MessageWindow dlg = new MessageWindow("name's already used", true, 
	 	             MessageWindow.warningLevel, FontFactory.getFontByFamily(FontFamily.FAMILY_ARIAL, 14.0F, FontStyle.STYLE_PLAIN));
	                  dlg.showPopupTitled(dialog, Messages.getMessage("General", "Warning"), true);
	                  return;
	             }
	          }
		    }
			
			try {
				dialog.editor.toScenario();
			} catch (OrderException e) {
                MessageWindow dlg = new MessageWindow(e.getMessage(), true, MessageWindow.errorLevel);
                dlg.showPopupTitled(dialog, Messages.getMessage("General", "Error"), true);  
				return;
			}
			
	        dialog.confirmed = true;
		}
        
	   	dialog.hidePopup();
	}

}
