/*
 * Renders a table value as a main value with a subtext label to its right. The constructor calls
 * initModel, layoutComponents and setAlignment in that order, and subclasses override the first
 * two to add components. Each render splits the value's text, passes the main part to the value
 * renderer and the rest to the label. If a delegate renderer is set, it then copies that
 * renderer's colours and font onto every part. Width is given in character counts through
 * setColumnWidth, and the label's preferred size comes from one Dimension that this object keeps.
 */
package CVS.ComponentsV2.tablecells;

import CVS.ComponentsV2.ComponentPanel;
import CVS.text.CellGrid;
import CVS.text.PipTableCellRenderer;
import CVS.util.TextUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.table.TableCellRenderer;

import org.apache.commons.lang3.StringUtils;

/**
 * Table cell renderer that splits the cell text into a main value and a subtext label shown beside it.
 */
public class LabelCell extends ComponentPanel implements TableCellRenderer
{
	private PipTableCellRenderer valueCell;
	private JLabel subtextLabel;

	protected Dimension preferredSize;
	private TableCellRenderer renderer;

	public LabelCell(CellGrid gp)
	{
		initModel(gp);
		layoutComponents();
		setAlignment(SwingConstants.RIGHT);
	}

	protected void initModel(CellGrid gp)
	{
		preferredSize = new Dimension();
		valueCell = new PipTableCellRenderer(gp);
		subtextLabel = createLabel();
	}

	@Override
	public void dispose()
	{
		if (canClose()) return;

		super.dispose();
	}

	protected JLabel createLabel()
	{
		return new JLabel();
	}

	protected void layoutComponents()
	{
		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(valueCell, gbc);

		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		add(subtextLabel, gbc);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// A null value renders as empty text.
		if (value == null) value = "";

		String strVal = value.toString();
		String mainVal;
		String subVal;

		final String PARENTHETIC_PRINT_END_DELIM = " )";
		final String PARENTHETIC_PRINT_BEGIN_DELIM = "( ";
		
		if (strVal.contains("("))
		{
			/* Subtext is the part between the delimiters */
			subVal = TextUtils.substringBetweenMarkers(strVal, PARENTHETIC_PRINT_BEGIN_DELIM, PARENTHETIC_PRINT_END_DELIM);

			if (subVal != null)
			{
				subVal = subVal.trim();
			}
			mainVal = TextUtils.textBefore(strVal, "(").trim();
		}
		else
		{
			/* A last word containing letters becomes the subtext */
			String trailingText = TextUtils.textAfterLast(strVal, " ");
			if(!trailingText.isEmpty())
			{
				// For "1.2345 USD" the letters in "USD" make it the subtext, while for "1.2345
				// 678" the whole text stays the main value.
				if(trailingText.matches(".*[a-zA-Z]+.*")){
					subVal = trailingText.trim();
					mainVal = TextUtils.textBeforeLast(strVal, " ").trim();
				} else {
					subVal = "";
					mainVal = strVal.trim();
				}
			}
			else
			{
				subVal = "";
				mainVal = strVal.trim();
			}
		}
		
		// The value renderer gets only the main part, while the delegate below gets the original
		// value.
		valueCell.getTableCellRendererComponent(table, mainVal, isSelected, hasFocus, row, column);
		subtextLabel.setText(subVal);

		if (renderer == null) return this;

		Component rendererComponent = renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		setForeground(rendererComponent.getForeground());
		setBackground(rendererComponent.getBackground());
		setFont(rendererComponent.getFont());
		// Clears any border on this panel and on the value renderer each time the delegate is
		// applied.
		setBorder(null);

		valueCell.setBorder(null);
		
		return this;
	}

	@Override
	public void setBackground(Color color)
	{
		super.setBackground(color);
		// Guards against calls that arrive before initModel has created the children, such as
		// calls from the superclass constructor.
		if (valueCell == null) return;
		valueCell.setBackground(color);
		subtextLabel.setBackground(color);
	}

	@Override
	public void setForeground(Color color)
	{
		super.setForeground(color);
		if (valueCell == null) return;
		valueCell.setForeground(color);
		subtextLabel.setForeground(color);
	}
	
	@Override
	public void setFont(Font font)
	{
		super.setFont(font);
		if (valueCell == null) return;
		valueCell.setFont(font);
		subtextLabel.setFont(font);
	}

	public void setColumnWidth(FontMetrics fontMetrics, int columnWidth)
	{
		setPreferredWidth(measureWidth(fontMetrics, columnWidth));
	}

	protected int measureWidth(FontMetrics fontMetrics, int columnWidth)
	{
		// For 4 characters with an X 7 px wide and label insets of 3 and 2, the width is 28 + 5 =
		// 33.
		String text = StringUtils.repeat("X", columnWidth);
		Insets border = subtextLabel.getInsets();
		return fontMetrics.stringWidth(text)+border.right+border.left;
	}
	
	void setPreferredWidth(int width)
	{
		// preferredSize starts at width 0, so a width of 0 changes nothing.
		if (width == preferredSize.width) return;

		preferredSize.width = width;

		// Once the label has been given this same Dimension, changing its width field already
		// updates the label's size, so only a repaint is needed.
		if (subtextLabel.isPreferredSizeSet())
		{
			repaint();
		}

		else
		{
			subtextLabel.setPreferredSize(preferredSize);
			subtextLabel.setMinimumSize(preferredSize);
		}
	}

	public void setAlignment(int alignment)
	{
		valueCell.setHorizontalAlignment(alignment);
		setLabelAlignment(alignment);
	}

	public void setLabelAlignment(int alignment)
	{
		subtextLabel.setHorizontalAlignment(alignment);
	}

	public void setRenderer(TableCellRenderer renderer)
	{
		// The value renderer and this cell share the delegate, so their colours agree.
		valueCell.setDelegate(renderer);
		this.renderer = renderer;
	}

	public void setBorderColor(Color color)
	{
		// Draws a 1 px left line in the given colour, then adds 2 px of padding on each side of
		// the label.
		MatteBorder topLeftBoundary = BorderFactory.createMatteBorder(0, 1, 0, 0, color);
		Border buffer = BorderFactory.createEmptyBorder(0, 2, 0, 2);
		subtextLabel.setBorder(BorderFactory.createCompoundBorder(topLeftBoundary, buffer));
	}

	public int getPreferredWidth()
	{
		// The width is read back from the label, so it reflects the shared Dimension set in
		// setPreferredWidth.
		return subtextLabel.getPreferredSize().width;
	}

	public JLabel getSubtextLabel()
	{
		return subtextLabel;
	}

	public PipTableCellRenderer getValueCell()
	{
		return valueCell;
	}
}
