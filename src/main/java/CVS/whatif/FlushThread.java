package CVS.whatif;

import CVS.ComponentsV2.buttons.CellGridPanel;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.Color;

import javax.swing.BorderFactory;

/**
 * Small reset button of the what-if panels: a circular arrow that puts a value back to its
 * default. While disabled it is drawn gray and fires nothing.
 */
class FlushThread extends CellGridPanel {

	private boolean enabled = true;

	public FlushThread(String name) {
		super(name);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setFixedSize(20, 20);
		setColors(Color.BLACK, Color.BLUE);
		setFocusPainted(false);
	}

	@Override
	protected byte[][] createCells() {
		return new byte[][] {
			{0, 0, 1, 1, 1, 0, 1},
			{0, 1, 0, 0, 0, 1, 1},
			{1, 0, 0, 0, 1, 1, 1},
			{1, 0, 0, 0, 0, 0, 0},
			{1, 0, 0, 0, 0, 0, 1},
			{0, 1, 0, 0, 0, 1, 0},
			{0, 0, 1, 1, 1, 0, 0}
		};
	}

	public void addActionListener(StringActionListener listener) {
		addFireListener(listener);
	}

	public void removeActionListener(StringActionListener listener) {
		removeFireListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled)
			setColors(Color.BLACK, Color.BLUE);
		else
			setColors(Color.GRAY, Color.GRAY);
		repaint();
	}

	@Override
	public void fireAction() {
		if (enabled)
			super.fireAction();
	}
}
