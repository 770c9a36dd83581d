/*
 * List cell renderer that draws each AlgoDescriptor as one row, its name on the left and its
 * description on the right, above a bottom rule in the grid color. The same panel is returned for
 * every row, so configureCell resets colors and texts on each call. applyTheme only stores the
 * colors that unselected rows use on later calls.
 */
package CVS.algo.install;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.algo.AlgoDescriptor;
import CVS.q.G.lookSettings.LookSettings;
import CVS.util.SwingUtils2;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.MatteBorder;

public class ItemCellRenderer extends ComponentPanel implements ListCellRenderer {
	private Color rowBackground;
	private Color rowForeground;
	private final JLabel detailLabel;
	private final JLabel titleLabel = new JLabel();

	public ItemCellRenderer() {
		this.rowBackground = LookSettings.rowBackground;
		this.rowForeground = Color.BLACK;
		this.detailLabel = new JLabel();
		layoutLabels();
		setBorder(BorderFactory.createCompoundBorder(new MatteBorder(0, 0, 1, 0, LookSettings.gridColor),
				BorderFactory.createEmptyBorder(0, 8, 0, 0)));
	}

	/**
	 * Selected rows use dark blue with white text whatever the theme; unselected rows use the
	 * colors last stored by applyTheme, which are black text on the default row background before
	 * any theme is applied.
	 */
	public Component configureCell(JList list, AlgoDescriptor item, int row, boolean selected, boolean focused) {
		if (selected) {
			setBackground(LookSettings.darkBlue);
			titleLabel.setForeground(Color.WHITE);
			detailLabel.setForeground(Color.WHITE);
		} else {
			setBackground(this.rowBackground);
			titleLabel.setForeground(this.rowForeground);
			detailLabel.setForeground(this.rowForeground);
		}
		titleLabel.setText(item.getAlgoName());
		detailLabel.setText(item.getDescription());
		return this;
	}

	private void layoutLabels() {
		setLayout(new GridBagLayout());
		GridBagConstraints cons = new GridBagConstraints();
		cons.insets.right = 5;
		// Both labels share one row with equal weight, title pinned west and detail pinned east,
		// each with 5 pixels of right inset.
		cons.weightx = 1.0;
		cons.anchor = GridBagConstraints.WEST;
		add(titleLabel, cons);
		cons.anchor = GridBagConstraints.EAST;
		add(detailLabel, cons);

	}

	@Override
	public void setFont(Font font) {
		// During superclass construction the fields are still null, and this returns before even
		// calling super.setFont.
		if (this.detailLabel == null) {
			return;
		}
		// The font is made two points larger, capped at 36, then bold: size 12 gives 14, size 40
		// gives 36.
		Font font2 = FontFactory.deriveFontBySize(font, Math.min(font.getSize() + 2, 36));
		Font bold = FontFactory.deriveFontByStyle(font2, FontStyle.STYLE_BOLD);
		super.setFont(bold);
		int mapped = (int) SwingUtils2.linearScale(36.0, 66.0, bold.getSize());
		// Clearing the preferred size first makes getPreferredSize compute the layout width
		// afresh; only the height is replaced, by the value scaled from the bold size.
		this.setPreferredSize(null);
		this.setPreferredSize(new Dimension(this.getPreferredSize().width, mapped));
		detailLabel.setFont(bold);
		titleLabel.setFont(bold);
	}

	public void applyTheme(LookSettings theme) {

		this.rowForeground = theme.getColor("row foreground");
		this.rowBackground = theme.getColor("row background");
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {

		// value must be an AlgoDescriptor; any other type fails the cast, and a null value fails
		// in configureCell when its name is read.
		return configureCell(list, (AlgoDescriptor) value, index, isSelected, cellHasFocus);
	}

}
