package CVS.uds.ui;

import CVS.LifecycleObject;
import CVS.contract.StrategyType;

/**
 * A UDS-strategy template.
 *
 */
class TemplateItem
	extends LifecycleObject
{

	/**
	 * Constructor
	 *
	 * @param template  The "template" strategy.
	 * @param source    The source of the comments displayed as tooltip.
	 */
	public TemplateItem(
		StrategyType template, UdsFormula source)
	{
		// Neither argument is null-checked.
		_template = template;
		_source = source;
	}


	/**
	 * Query the "template" strategy.
	 *
	 * @return  The template strategy.
	 */
	public StrategyType getTemplate()
	{
		return _template;
	}


	/**
	 * Query the comment source.
	 *
	 * @return  The source.
	 */
	public UdsFormula getSource()
	{
		return _source;
	}


	@Override
	/**
	 * Query a descriptive string.
	 */
	public String toString()
	{
		// This is the text shown for the item. A null template makes it throw.
		return _template.getDescription();
	}


	/**
	 * The template strategy.
	 */
	private StrategyType _template;
	/**
	 * The comment source of the template.
	 */
	private UdsFormula  _source;

}	// End TemplateItem.
