/*
 * A JLabel that carries an ApproximatedValue, draws its symbol through ApproximatedLabelUI and
 * appends the symbol and description to its multi-line tooltip.
 */
package CVS.ComponentsV2.approximation;

import CVS.ComponentsV2.tooltip.MultiLineToolTip;
import CVS.util.TextUtils;

import javax.swing.JLabel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

public class ApproximatedLabel extends JLabel
{

	public static final ApproximatedValue	APPROXIMATED_VALUE	= new ApproximatedValue('*', "Approximated Value");
	/**
	 * getToolTipText checks EMPTY_VALUE by identity, so only this exact instance suppresses the
	 * tooltip.
	 */
	public static final ApproximatedValue	EMPTY_VALUE			= new ApproximatedValue('\0', "");

	private final ApproximatedValue			value;

	public ApproximatedLabel(ApproximatedValue value)
	{
		this(null, value);
	}

	public ApproximatedLabel(String text, ApproximatedValue value)
	{
		super(text);
		this.value	= value;
		// The custom UI is installed by hand here, since the empty updateUI below keeps the look
		// and feel from swapping it out.
		super.ui	= new ApproximatedLabelUI();

		super.setUI(ui);
		ToolTipManager.sharedInstance().registerComponent(this);

	}

	@Override
	public void updateUI()
	{

	}

	@Override
	public String getToolTipText()
	{
		String defaultTooltipText = super.getToolTipText();
		String tooltipText;
		if (TextUtils.isEmpty(defaultTooltipText))
		{
			// With APPROXIMATED_VALUE and tooltip "Price", the result is "Price\n*Approximated
			// Value"; with no tooltip and EMPTY_VALUE it is null, so none shows.
			tooltipText = value == EMPTY_VALUE ? null : value.getSymbol() + value.getDescription();
		}
		else
		{
			tooltipText = defaultTooltipText + "\n" + value.getSymbol() + value.getDescription();
		}

		return tooltipText;
	}

	public ApproximatedValue getValue()
	{
		return value;
	}

	@Override
	public JToolTip createToolTip()
	{
		JToolTip tip = new MultiLineToolTip();
		tip.setComponent(this);
		return tip;
	}
}
