package CVS.orderchart;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Input on the scenario list of the scenario frame: Enter or a double click edits the selected
 * scenario, Delete deletes it, and the buttons that need a selection follow the selection.
 */
class ScenarioListHandler extends MouseAdapter implements KeyListener, ListSelectionListener
{
	final ScenarioFrame frame;

	ScenarioListHandler(ScenarioFrame frame)
	{
		this.frame = Objects.requireNonNull(frame);
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		if (e.getClickCount() == 2 && frame.scenarioList.getSelectedValue() != null)
			frame.onAction("Edit");
	}

	@Override
	public void keyPressed(KeyEvent e)
	{
		if (frame.scenarioList.getSelectedValue() == null)
			return;
		if (e.getKeyCode() == KeyEvent.VK_ENTER)
			frame.onAction("Edit");
		else if (e.getKeyCode() == KeyEvent.VK_DELETE)
			frame.onAction("Delete");
	}

	@Override
	public void keyTyped(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		frame.setButtonsEnabled(frame.scenarioList.getSelectedValue() != null);
	}
}
