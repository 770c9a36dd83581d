/*
 * A CurrencyLabel whose name label is an ApproximatedLabel. Tooltip handling moves from that inner
 * label to the panel itself. The panel's tooltip is its inherited text with the approximation
 * symbol and description appended on a new line, shown in a MultiLineToolTip.
 */
package CVS.ComponentsV2.approximation;

import CVS.ComponentsV2.tooltip.MultiLineToolTip;
import CVS.orderentry.CurrencyLabel;
import CVS.util.TextUtils;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class ApproximatedLabelPanel extends CurrencyLabel
{
	public ApproximatedLabelPanel()
	{
		super();
	}

	public ApproximatedLabelPanel(String columnName, boolean editable)
	{
		super(columnName, editable);
	}

	public ApproximatedLabelPanel(String columnName, boolean editable, boolean isRequired)
	{
		super(columnName, editable, isRequired);
	}

	@Override
	protected JLabel createNameLabel()
	{
		ApproximatedLabel label = new ApproximatedLabel(ApproximatedLabel.APPROXIMATED_VALUE);
		// The inner label is taken off the tooltip manager and the panel registered instead, so
		// hovering anywhere on the panel shows the combined tooltip.
		ToolTipManager.sharedInstance().unregisterComponent(label);
		ToolTipManager.sharedInstance().registerComponent(this);

		return label;
	}

	@Override
	public String getToolTipText()
	{
		String baseTooltip = super.getToolTipText();

		// nameLabel comes from CurrencyLabel. The symbol line is added only when that label is an
		// ApproximatedLabel. Unlike ApproximatedLabel, EMPTY_VALUE is not special-cased here.
		if (nameLabel instanceof ApproximatedLabel)
		{
			ApproximatedValue value	= ((ApproximatedLabel) nameLabel).getValue();
			String symbolString = String.valueOf(value.getSymbol());
			String description = value.getDescription();

			if (TextUtils.isEmpty(baseTooltip))
			{
				// Example: an empty base tooltip with APPROXIMATED_VALUE gives "*Approximated
				// Value".
				baseTooltip = symbolString + description;
			}
			else
			{
				baseTooltip = baseTooltip + "\n" + symbolString + description;
			}
		}

		return baseTooltip;
	}

	@Override
	public JToolTip createToolTip()
	{
		JToolTip tip = new MultiLineToolTip();
		tip.setComponent(this);
		return tip;
	}

}
