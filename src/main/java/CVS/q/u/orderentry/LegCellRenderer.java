package CVS.q.u.orderentry;

import CVS.ComponentsV2.ComponentPanel;
import CVS.ComponentsV2.FallbackFont;
import CVS.ComponentsV2.FontFactory;
import CVS.ComponentsV2.FontStyle;
import CVS.IconLoader;
import CVS.util.ImageTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * LegCellRenderer is a renderer for cells in the LegsList that draws a check box to represent
 * selection and an "edit" icon, which is grayed out unless multiple children are present for a
 * given SymbolItem.
 */
class LegCellRenderer
		extends ComponentPanel
		implements ListCellRenderer {

	/**
	 * Read by CellClickHandler to hit-test clicks against the layout of the last rendered cell.
	 */
	JCheckBox checkBox;
	JLabel iconLabel;

	public LegCellRenderer() {
		// Set up check box
		this.checkBox = new JCheckBox();

		// Metrics of the default plain font.
		FontMetrics fontMetrics = FallbackFont.getMetrics(FontFactory.getDefaultFontByStyle(FontStyle.STYLE_PLAIN));
		// check box is at least 120 pixels wide and 20 pixels high
		int charWidth = fontMetrics.charWidth('W');
		int charHeight = fontMetrics.getHeight();

		Dimension checkBoxDimension = new Dimension(Math.max(charWidth, 120), Math.max(charHeight, 20));
		// Minimum, maximum and preferred are all set, so BoxLayout keeps the check box at a fixed
		// size.
		checkBox.setMinimumSize(checkBoxDimension);
		checkBox.setMaximumSize(checkBoxDimension);
		checkBox.setPreferredSize(checkBoxDimension);

		this.iconLabel = new JLabel();
		setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(checkBox);
		// Glue pushes the edit icon to the right edge of the cell.
		this.add(Box.createHorizontalGlue());
		this.add(iconLabel);
	}

	private static final Border cellBorder = new EmptyBorder(3, 5, 3, 5);

	/**
	 * Draws the cell and performs all initialization required for painting. This
	 * method will be called by the component that this renderer has been installed into
	 * immediately before the {@link Component#paint} method is invoked for this renderer.
	 *
	 * @param list the <code>JList</code> we're painting
	 * @param value the value returned by <code>list.getModel().getElementAt(index)</code>
	 * @param index the cells index
	 * @param isSelected true if the cell is to be rendered with the selection highlighted, otherwise false
	 * @param cellHasFocus whether the cell has focus
	 * @return the component used for drawing the specified element.
	 */
	@Override
	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus) {
		SelectableItem item = (SelectableItem) value;
		SymbolItem info = item.getItem();

		checkBox.setSelected(item.isSelected());
		checkBox.setText(String.valueOf(info));
		checkBox.setEnabled(list.isEnabled());

		Color background, foreground;

		if (list.isEnabled()) {
			background = (isSelected ? list.getSelectionBackground() : list.getBackground());
			foreground = (isSelected ? list.getSelectionForeground() : list.getForeground());
		}

		else {
			foreground = UIManager.getColor("ComboBox.disabledForeground");
			background = list.getBackground();
		}

		checkBox.setBackground(background);
		checkBox.setForeground(foreground);
		setBackground(background);
		setForeground(foreground);

		Font f = list.getFont();
		// Italic marks items whose child count has changed.
		if (info.isChildCountChanged()) {
			f = f.deriveFont(Font.ITALIC);
		}
		checkBox.setFont(f);

		// The icon is grayed out unless the item has multiple children, the case in which it can
		// be edited.
		if (info.hasMultipleChildren()) {
			iconLabel.setIcon(IconLoader.loadIcon("Edit icon small"));
		}
		else {
			iconLabel.setIcon(ImageTools.toGrayIcon(IconLoader.loadIcon("Edit icon small")));
		}

		setBorder(cellBorder);

		return this;
	}
}
