/*
 * Parses price strings with one ExtendedPriceParser and the contract's separator. Both methods are
 * synchronized, so callers sharing this object cannot interleave parse and getPrice on the
 * parser's state.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;

import java.util.Objects;

class PriceParser
extends LifecycleObject
{
	private char separator;
	private ExtendedPriceParser parser;

	public PriceParser(ErisDataFeed owner, Contract contract)
	{
		super();
		Objects.requireNonNull(owner);
		separator = contract.getPriceSymbol();
		parser = new ExtendedPriceParser();
	}

	@Override
	public synchronized void release()
	{
		if (isReleased2()) {
			return;
		}

		parser = null;
		super.release();
	}

	public synchronized double parsePrice(String text)
	{
		// After release the parser is null, and every call returns NaN.
		if (parser == null) {
			return Double.NaN;
		}
		parser.parse(separator, text);
		return parser.getPrice();
	}
}
