/*
 * Popup wrapping a ScenarioEditor in edit mode above Ok/Cancel buttons. Each button press starts a
 * ConfirmTask, which validates, sets confirmed and hides the popup. Callers then read isConfirmed
 * and getScenario.
 */
package CVS.orderchart;

import CVS.ComponentsV2.PopupContent;
import CVS.ComponentsV2.panes.OkCancelPane;
import CVS.E.error.OrderException;
import CVS.scenario.test.Scenario;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;

class ScenarioDialog extends PopupContent
{
	ScenarioEditor editor;
	private OkCancelPane buttonPanel;
	boolean confirmed = false;
	boolean creating;
	
	public ScenarioDialog(Scenario scenario)
	{
		// No scenario means a new one; ConfirmTask then checks the name against existing
		// scenarios.
		creating = scenario == null;
		editor = new ScenarioEditor(EditorMode.EDIT);
		editor.load(scenario);
		layoutDialog();
	}
	
	private void layoutDialog()
	{
		buttonPanel = new OkCancelPane(0, 10, "Ok", "Cancel");
	    buttonPanel.setActionListener(getActionListener());
	    buttonPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	    
	    setLayout(new BorderLayout());
	    add(editor, BorderLayout.CENTER);
	    add(buttonPanel, BorderLayout.SOUTH);
	}
	
	@Override
	protected void onCommand(String cmd) 
	{
		ConfirmTask r = new ConfirmTask(this, "assureScenario", cmd);
		r.start();
	}
	
	public boolean isConfirmed()
	{
		return confirmed;
	}
	
	public Scenario getScenario()
	{
		// Builds a fresh scenario from the editor on each call; an editor error yields null.
		try {
			return editor.toScenario();
		} catch (OrderException e) {
			return null;
		}
	}
};
