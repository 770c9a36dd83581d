/*
 * Renders every cell of a FeatureTable. It strips marker characters from a value and shows a
 * matching scaled cross icon in their place. The feature column is left-aligned in the plain font
 * and the other column is centred in bold. A whole row is greyed out when its second column reads
 * "no".
 */
package CVS;

import CVS.ComponentsV2.FallbackFont;

import java.awt.Component;
import java.awt.Font;
import java.util.Objects;

import javax.swing.ImageIcon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class FeatureCellRenderer extends DefaultTableCellRenderer
{
	final FeaturesDialog dialog;
	
	FeatureCellRenderer(FeaturesDialog dialog)
	{		
		super();
		this.dialog = Objects.requireNonNull(dialog);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Font font = table.getFont();
		ImageIcon icon = null;
		
		if (value != null)
		{
			int height = FallbackFont.getMetrics(font).getHeight();
			
			// Icon size is the font height minus 5, clamped to 16..32. For example, height 19
			// gives 16 and the small image, while height 30 gives 25 and the large image, since
			// only sizes below 22 use the small ones.
			int r = Math.min(32, (Math.max(16, height -5)));
			String tmpTmp = "";
			
			String valueStr = String.valueOf(value);
			// The doubled marker is tested first because a value containing it also contains the
			// single marker, which would otherwise pick the wrong icon.
			if (valueStr.contains("\uFFFD\uFFFD"))
			{
				value = valueStr.replace("\uFFFD\uFFFD", "");
				icon = IconLoader.loadIconScaled(r < 22 ? "double latin cross small" : "double latin cross large", r);
			}
			else
			{
				if (valueStr.contains("\uFFFD"))
				{
					value = valueStr.replace("\uFFFD", "");					
					icon = IconLoader.loadIconScaled(r < 22 ? "latin cross small" : "latin cross large", r);
				}
			}			
		}

		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		boolean r = column == 0;
		setHorizontalAlignment(r ? SwingConstants.LEFT : SwingConstants.CENTER);					
		setIcon(icon);
			
		// The enabled state comes from column 1 of the row, not from this cell, so both cells of a
		// row grey out together; the match ignores case.
		String value2 = String.valueOf(table.getValueAt(row, 1));
		if (value2.equalsIgnoreCase("no"))
			setEnabled(false);
		else
			setEnabled(true);
		
		if (r)
			setFont(dialog.plainFont);
		else
			setFont(dialog.boldFont);
		
		return this;
	}		
}
