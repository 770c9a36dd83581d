package CVS.quotes;

import CVS.contract.Instrument2;
import CVS.reports.derivative.MappingFactory;

/**
 * BidAskDataSet implements the bid ask price, size representation for an equity description.
 */
class BidAskDataSet extends AbstractQuoteDataSet {
	/**
	 * Constructor
	 * 
	 * @param security
	 *            - any equity description
	 */
	public BidAskDataSet(Instrument2 security) {
		// Index and update mappings both come from MappingFactory for this security.
		super(security, MappingFactory.getInstance().getBai(security), MappingFactory.getInstance()
				.getBau(security));
	}

	/**
	 * Copy constructor
	 * 
	 * @param model
	 *            - the bid-ask data set to copy over
	 */
	public BidAskDataSet(BidAskDataSet model) {
		super(model);
	}

	/** Create a copy of this bid-ask data set */
	@Override
	public Object clone() {
		// Cloning goes through the copy constructor, not Object.clone.
		return new BidAskDataSet(this);
	}
}
