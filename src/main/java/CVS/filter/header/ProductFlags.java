/*
 * Keeps one enabled flag per product type, all starting disabled. Flags are read by ProductType
 * and written by display name, so the two lookups below must stay in step.
 */
package CVS.filter.header;

public class ProductFlags {
	private FlagToggle futuresFlag = new FlagToggle(this, ProductType.FUTURES, false);
	private FlagToggle optionsFlag = new FlagToggle(this, ProductType.OPTIONS, false);
	private FlagToggle strategiesFlag = new FlagToggle(this, ProductType.STRATEGIES, false);
	private FlagToggle equitiesFlag = new FlagToggle(this, ProductType.EQUITIES, false);

	public boolean isEnabled(ProductType product)
	{
		FlagToggle f = flagFor(product);
		return f.isEnabled();
	}

	private FlagToggle flagFor(ProductType product)
	{
		// Each enum constant maps to its own flag; the default branch returns null.
		switch (product) {
		case FUTURES:
			return futuresFlag;
		case OPTIONS:
			return optionsFlag;
		case STRATEGIES:
			return strategiesFlag;
		case EQUITIES:
			return equitiesFlag;
		default:
			return null;
		}
	}

	public void setEnabled(String product, boolean enabled)
	{
		FlagToggle flag = flagNamed(product);
		flag.setEnabled(enabled);
	}

	private FlagToggle flagNamed(String product)
	{
		// Names must match exactly, case included: 'Futures', 'Options', 'Strategies' or
		// 'Equities', the same text as the ProductType labels.
		if (product.equals("Futures"))
			return futuresFlag;
		if (product.equals("Options"))
			return optionsFlag;
		if (product.equals("Strategies"))
			return strategiesFlag;
		if (product.equals("Equities"))
			return equitiesFlag;
		return null;
	}
}
