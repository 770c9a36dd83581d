package CVS.workspace;

import CVS.ComponentsV2.ComponentPanel;
import CVS.contentpanes.CVSModulesFactory;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * Content of a SettingsPanel that stands in for a module not loaded yet: the module's large icon
 * and its display name, centred.
 */
class BidAskListener extends ComponentPanel {

	BidAskListener(String frameType) {
		ImageIcon icon = frameType == null ? null : CVSModulesFactory.getInstance().getIcon(frameType);
		JLabel label = new JLabel(frameType == null ? "" : CVSModulesFactory.toDisplayName(frameType), icon, JLabel.CENTER);
		label.setHorizontalTextPosition(JLabel.CENTER);
		label.setVerticalTextPosition(JLabel.BOTTOM);

		ComponentPanel row = new ComponentPanel();
		row.setLayout(new BoxLayout(row, BoxLayout.X_AXIS));
		row.add(Box.createHorizontalGlue());
		row.add(label);
		row.add(Box.createHorizontalGlue());

		setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		add(Box.createVerticalGlue());
		add(row);
		add(Box.createVerticalGlue());
	}
}
