package CVS.ComponentsV2.shapes;

import CVS.G.email.EmailPanel;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JRadioButton;

/**
 * Group border whose title is a radio button. The border is also a mouse listener of the panel it
 * frames: a click on the title selects this group in the owning email panel.
 */
public class Element2 extends CheckBoxBorder implements MouseListener {

	private final EmailPanel owner;
	private final String id;
	private final JRadioButton selectionButton;

	public Element2(EmailPanel owner, String title, String id) {
		this(owner, new JRadioButton(title), id);
	}

	private Element2(EmailPanel owner, JRadioButton button, String id) {
		super(button);
		this.owner = owner;
		this.id = id;
		this.selectionButton = button;
		button.setOpaque(false);
		button.setFocusable(false);
	}

	public JRadioButton getSelectionButton() {
		return selectionButton;
	}

	/**
	 * A click on the title radio button of a group not yet selected hands the owner the id and the
	 * button's state before the click.
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		Component source = e.getComponent();
		if (source == null || owner == null) {
			return;
		}
		if (!selectionButton.getBounds().contains(e.getPoint())) {
			return;
		}
		boolean selected = selectionButton.isSelected();
		if (!selected) {
			owner.selectButton(id, selected);
		}
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}
}
