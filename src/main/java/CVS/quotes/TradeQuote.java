package CVS.quotes;

import CVS.contract.Instrument2;
import CVS.reports.derivative.MappingFactory;

/**
 * Trade cell
 */
class TradeQuote extends AbstractQuote {
	/** Constructor */
	public TradeQuote(Instrument2 security) {
		// Index and update mappings come from MappingFactory. Clone goes through the copy
		// constructor.
		super(security, MappingFactory.getInstance().getTri(security),
				MappingFactory.getInstance().getTru(security));
	}

	/** Copy constructor */
	public TradeQuote(TradeQuote model) {
		super(model);
	}

	/** Make a copy of this cell */
	@Override
	public Object clone() {
		return new TradeQuote(this);
	}
}
