package CVS.workspace;

import CVS.i18n.Messages;
import CVS.properties.Property;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One preferences row: the "use implied decimals" check box and, beside it, the editor of how the
 * implied price is given. The editor is enabled only while the box is checked. Either property
 * may be absent; its component is then left out.
 */
public class ImpliedDecimalsPanel extends JPanel implements ItemListener {
	private JComponent useComponent;
	private JComponent byComponent;

	public ImpliedDecimalsPanel(Property useImpliedProperty, Property impliedByProperty) {
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		add(Box.createHorizontalStrut(5));
		if (useImpliedProperty != null) {
			useComponent = useImpliedProperty.getOrCreateComponent();
			if (useComponent instanceof AbstractButton) {
				((AbstractButton) useComponent).setText(Messages.getMessage("Properties", useImpliedProperty.getName()));
				((AbstractButton) useComponent).addItemListener(this);
			}
			add(useComponent);
			add(Box.createHorizontalStrut(5));
		}
		if (impliedByProperty != null) {
			byComponent = impliedByProperty.getOrCreateComponent();
			add(byComponent);
		}
		add(Box.createHorizontalGlue());
		updateEditorState();
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		updateEditorState();
	}

	private void updateEditorState() {
		if ((byComponent != null) && (useComponent instanceof AbstractButton)) {
			byComponent.setEnabled(useComponent.isEnabled() && ((AbstractButton) useComponent).isSelected());
		}
	}

	@Override
	public void setFont(Font font) {
		super.setFont(font);
		// The children are built in the constructor, so the first (look and feel) call finds none.
		for (Component child : getComponents()) {
			child.setFont(font);
		}
	}
}
