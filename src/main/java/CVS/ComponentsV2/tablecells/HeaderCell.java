/*
 * Extends the label cell by placing the subtext label in a side panel, after a sort indicator.
 * Whether the indicator is active decides its width: updateIconSize gives it only its insets when
 * hidden, and adds the indicator size plus 1 when shown. setColumnWidth reapplies this after
 * changing the label width. getTotalWidth sums the side panel, and the button cells use it to size
 * themselves.
 */
package CVS.ComponentsV2.tablecells;

import CVS.ComponentsV2.TransparentPanel;
import CVS.ComponentsV2.renderers.IndicatorLabel;
import CVS.text.CellGrid;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

/**
 * Label cell whose subtext label shares a side panel with an indicator; the indicator only takes width while it is visible.
 */
public class HeaderCell extends LabelCell
{
	private TransparentPanel panel;
	private IndicatorLabel sortIcon;

	public HeaderCell(CellGrid gp)
	{
		super(gp);
	}

	@Override
	protected void initModel(CellGrid gp)
	{
		// Runs from the superclass constructor before layoutComponents, so the panel and indicator
		// must be created here and not in this class's constructor.
		super.initModel(gp);
		panel = new TransparentPanel();
		sortIcon = new IndicatorLabel();	
	}

	@Override
	protected void layoutComponents()
	{
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// One constraints object is reused; gridx stays relative, so components are placed left to
		// right in the order they are added.
		gbc.weighty = 1.0;
		
		gbc.fill = GridBagConstraints.VERTICAL;
		panel.add(sortIcon, gbc);
		
		panel.add(getSubtextLabel(), gbc);
		
		setLayout(new GridBagLayout());
		
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		add(getValueCell(), gbc);

		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.VERTICAL;
		add(panel, gbc);
	}

	public void setSelected(boolean selected)
	{
		sortIcon.setShowIndicator(selected);
	}

	public void setArrowVisible(boolean visible)
	{
		sortIcon.setActive(visible);
		updateIconSize(visible);
	}

	void updateIconSize(boolean visible)
	{
		int indicatorVisibleWidth = sortIcon.getInsets().left+sortIcon.getInsets().right;
		// With insets of 2 and 2 and an indicator size of 8, the width is 13 when shown and 4 when
		// hidden.
		int indicatorTotalWidth = visible ? indicatorVisibleWidth+sortIcon.getIndicatorSize()+1 : indicatorVisibleWidth;
		Dimension dim = new Dimension(indicatorTotalWidth, 0);
		sortIcon.setPreferredSize(dim);
		sortIcon.setMinimumSize(dim);
	}

	@Override
	public void setColumnWidth(FontMetrics fontMetrics, int charCount)
	{
		setPreferredWidth(measureWidth(fontMetrics, charCount));
		setArrowVisible(sortIcon.isActive());
	}

	@Override
	public void setBorderColor(Color color)
	{
		// The divider goes on the side panel, so the line sits to the left of the indicator and
		// not between the indicator and the label.
		MatteBorder topLeftBoundary = BorderFactory.createMatteBorder(0, 1, 0, 0, color);
		Border buffer = BorderFactory.createEmptyBorder(0, 2, 0, 2);
		panel.setBorder(BorderFactory.createCompoundBorder(topLeftBoundary, buffer));
	}

	public void setFixedSize(Dimension size)
	{
		panel.setPreferredSize(size);
		panel.setMinimumSize(size);
	}

	public int getTotalWidth()
	{
		Insets panelInsets = panel.getInsets();
		// Preferred widths already include the icon and label insets.
		int labelWidth = getPreferredWidth();
		int iconWidth = sortIcon.getPreferredSize().width;
		// Counts only the side panel, not the value cell.
		return panelInsets.left + panelInsets.right + labelWidth + iconWidth;
	}
}
