package CVS.autocomplete;

/**
 * Plain box labelled <Index>, written with the index keyword.
 */
class IndexTerm extends BoxNode
{
	public IndexTerm(MathContext context,
		FontMetricsProvider fm,
		HighlightBox highlight)
	{
		super(context,fm,highlight);

		setLabel("<Index>");
	}

	@Override
	public String getTypeName()
	{
		return MathSymbol.INDEX.getKeyword();
	}
}
