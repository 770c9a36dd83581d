package CVS.quotes;

import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.contract.Instrument2;
import CVS.contract.InstrumentUtils;
import CVS.derivatives2.CbbDerivative;
import CVS.derivatives2.Contract;
import CVS.derivatives2.CwDerivative;
import CVS.derivatives2.DlDerivative;
import CVS.derivatives2.DwDerivative;
import CVS.derivatives2.IwDerivative;
import CVS.derivatives2.StrikeQuote;
import CVS.derivatives2.SwDerivative;
import CVS.reports.derivative.BullBearReporter;
import CVS.reports.derivative.LongShortReporter;
import CVS.reports.derivative.OutrightReporter;
import CVS.reports.derivative.PutCallReporter;
import CVS.reports.derivative.PutCallStockReporter;
import CVS.reports.derivative.RangeReporter;
import CVS.reports.derivative.StockReporter;
import CVS.reports.derivative.ValueReporter;

/**
 * Contract real-time data API
 */
class ContractQuotesApi extends InsQuotesApi {
	/**
	 * Convert a security to catalog instrument. The security is cast to catalog instrument when it
	 * is in fact an instance of catalog instrument.
	 * 
	 * @param security
	 *            - the security instance
	 * @return - the catalog instrument for the security or null, if it is not a catalog instrument
	 */
	Instrument2 toInstrument(CVS.contract.Contract security) {
		if (security == null) {
			return null;
		}
		if (security instanceof Instrument2) {
			return (Instrument2) security;
		} else {
			return null;
		}
	}

	/** Create a new chart study description */
	ChartStudyBase createStudy(Instrument2 security) {
		// Order matters: each derivative type is tested before the general StrikeQuote branch, and
		// anything unmatched becomes a RoundLotStudy. A null security gives null.
		if (security == null) {
			return null;
		} else if (security instanceof Contract) {
			return new OutrightReporter((Contract)security);
		} else if (security instanceof CbbDerivative) {
			return new BullBearReporter((CbbDerivative)security);
		} else if (security instanceof CwDerivative) {
			return new StockReporter((CwDerivative)security);
		} else if (security instanceof DlDerivative) {
			return new LongShortReporter((DlDerivative)security);
		} else if (security instanceof DwDerivative) {
			return new PutCallReporter((DwDerivative)security);
		} else if (security instanceof IwDerivative) {
			return new RangeReporter((IwDerivative)security);
		} else if (security instanceof SwDerivative) {
			return new PutCallStockReporter((SwDerivative)security);
		} else if (security instanceof StrikeQuote) {
			// create an option object
			return new ValueReporter((StrikeQuote)security);
		}
		return new RoundLotStudy(security);
	}

	/**
	 * @param security
	 *            - the catalog instrument for which to create a synthetic index constituent
	 * @param underlying
	 *            - the actual underlying index component for this synthetic constituent
	 * @return a new synthetic index constituent instance
	 */
	SyntheticQuote2 createSynthetic(Instrument2 security, ChartStudyBase underlying) {
		return new DefaultDataFactory(security, underlying);
	}

	/** @return false if the instrument is itself a synthetic index */
	boolean supportsRegistration(Instrument2 security) {
		// True for every instrument except a synthetic index.
		return !InstrumentUtils.isSyntheticIndex(security);
	}

	/** @return the contract underlying this instrument */
	Instrument2 underlyingOf(Instrument2 security) {
		return InstrumentUtils.resolveUnderlying(security);
	}

	/** @return the client side data source list */
	@Override
	ObjectListView contractsSource() {
		ObjectListView result = null;
		try {
			DataSourceController controller = DataSourceController.getInstance();
			// Each call rebuilds the source list. Null is returned if that fails.
			controller.refresh();
			result = controller.getSources();
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - init the data sources");
		}
		return result;
	}

	/**
	 * @return the quote data feed for the specific data source type
	 */
	@Override
	InsFeedBase createProvider(DataSource2 source_) {
		// initialize the quote feed
		return new SymbolRepresentationAdapter(source_);
	}

	@Override
	CVS.contract.Contract resolveSynthetic(CVS.contract.Contract contract) {
		// Casts without checking, unlike filterContract, which gives null for non-catalog
		// securities.
		return underlyingOf((Instrument2) contract);
	}

	/** @return the result of supportsRegistration for the security */
	@Override
	boolean isSynthetic(CVS.contract.Contract contract) {
		// As it stands this is true for instruments that are not synthetic indexes.
		return supportsRegistration((Instrument2) contract);
	}

	/**
	 * @return a new real-time quote object instance
	 */
	@Override
	SyntheticQuote2 createResolved(CVS.contract.Contract contract_, ChartStudyBase index_) {
		return createSynthetic((Instrument2) contract_, index_);
	}

	/**
	 * Factory method for creating new quote studies
	 * 
	 * @param contract_
	 *            - the security description
	 * @return a new contract quote study
	 */
	@Override
	ChartStudyBase createQuote(CVS.contract.Contract contract_) {
		// A non-catalog security fails the cast here.
		return createStudy((Instrument2)contract_);
	}

	/** Cast to catalog object instruments */
	@Override
	CVS.contract.Contract filterContract(CVS.contract.Contract contract_) {
		return toInstrument(contract_);
	}
}
