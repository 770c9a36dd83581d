package CVS.ladder.view2;

import CVS.ComponentsV2.CVSCheckBox;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Objects;

import javax.swing.JPanel;

/** Behaviour for mouse clicks on checkbox panels */
class CheckBoxMouseListener implements MouseListener {

	private CVSCheckBox checkbox;

	final ProfitLossPreferencesPane panel;

	public CheckBoxMouseListener(ProfitLossPreferencesPane panel, CVSCheckBox checkbox) {
		super();
		Objects.requireNonNull(panel);
		this.panel = panel;
		this.checkbox = checkbox;
	}

	@Override
	public void mouseClicked(MouseEvent e) {}

	@Override
	public void mousePressed(MouseEvent e) {
		// React only to presses within the checkbox area
		if (e.getX() < this.checkbox.getPreferredWidth() && e.getY() < this.checkbox.getPreferredHeight()) {
			// Nothing happens unless the event comes from a JPanel.
			if (e.getSource() instanceof JPanel p) {
				// Toggle checkbox graphic
				boolean transfer = !this.checkbox.isSelected();
				this.checkbox.setSelected(transfer);
				// Transfer checkbox state to preferences
				this.panel.preferences.setBoolean(this.checkbox.getActionCommand2(), transfer);
				// Check if related option is "use best ask colors"
				if (this.checkbox.getActionCommand2() == "use best ask colors") { // Identity comparison is intended
					// Update colors related to best ask based on checkbox's state
					this.panel.preferences.getEditor("best ask bg color").setEnabled(transfer);
					this.panel.preferences.getEditor("best ask fg color").setEnabled(transfer);
				} else {
					// Update colors related to best bid based on checkbox's state
					this.panel.preferences.getEditor("best bid bg color").setEnabled(transfer);
					this.panel.preferences.getEditor("best bid fg color").setEnabled(transfer);
				}
				// Repaint panel
				p.repaint();
			}
		}
	}

	@Override
	public void mouseReleased(MouseEvent e) {}

	@Override
	public void mouseEntered(MouseEvent e) {}

	@Override
	public void mouseExited(MouseEvent e) {}

}
