/*
 * Box node captioned <Index> whose operator name is index; MathParser.create builds it for index.
 */
package CVS.autocomplete;

class IndexTerm extends BoxNode
{
	public IndexTerm(MathContext context,
		FontMetricsProvider fm,
		HighlightBox highlight)
	{
		super(context,fm,highlight);

		setCaption("<Index>");
	}

	@Override
	public String getOperatorName()
	{
		return MathSymbol.INDEX.getKeyword();
	}
}
