/*
 * Box node captioned <Exponent> whose operator name is pow; MathParser.create builds it for pow.
 */
package CVS.autocomplete;

class PowerTerm extends BoxNode
{
	public PowerTerm(MathContext context,
		FontMetricsProvider fm,
		HighlightBox highlight)
	{
		super(context,fm,highlight);

		setCaption("<Exponent>");
	}

	@Override
	public String getOperatorName()
	{
		return MathSymbol.POWER.getKeyword();
	}
}
