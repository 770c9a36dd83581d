package CVS.quotes;

import CVS.collections.ObjectVector;
import CVS.collections.VectorView;
import CVS.util.ErrorReporter;
import CVS.market.CatalogInstrument;
import CVS.contract.ExchangeRegistry;

import java.util.Enumeration;

/**
 * Manages the client side list of data sources
 */
class DataSourceController {
	/** Singleton */
	public static DataSourceController getInstance() {
		// Double-checked locking. The instance field is volatile, so other threads see the fully
		// constructed object.
		if (instance == null) {
			synchronized (DataSourceController.class) {
				if (instance == null) {
					instance = new DataSourceController();
				}
			}
		}
		return instance;
	}

	/** default constructor */
	private DataSourceController() {
	}

	/** Refresh the equity data source list */
	public void refresh() {
		try {
			// clear the old entries
			this.sources.clear();
			// build the list of data sources
			ExchangeRegistry map = ExchangeRegistry.getInstance();
			// The old list is cleared before rebuilding, so an exception midway leaves only the
			// sources added so far.
			Enumeration codes = map.getExchangeKeys();
			while (codes.hasMoreElements()) {
				String code = (String) codes.nextElement();
				// skip codes without an exchange
				if (map.getExchange(code) == null) {
					continue;
				}
				// add the data source to the management registry
				DataSourceType s = DataSourceType.fromCode(code);
				this.sources.add(s);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - init the data source controller");
		}
	}

	/** @return the set of client side data sources */
	public VectorView getSources() {
		return this.sources.getView();
	}

	/**
	 * @param config
	 *            - the data source configuration record
	 * @param security
	 *            - the security description
	 * @param product
	 *            - the product type of the security description
	 * @return the data source for the instrument, or null if there is none
	 */
	public DataSourceType findDataSource(DataSourceConfig config, CatalogInstrument security, DataKind product) {
		DataSourceType result = null;
		try {
			// use the data source specified on the instrument, if any
			if (security.getInstrument().hasDataSource()) {
				String code = security.getInstrument().getDataSourceCode();
				for (int i = 0; i < this.sources.size(); ++i) {
					DataSourceType source = (DataSourceType) this.sources.get(i);
					if (source.getCode().equals(code)) {
						return source;
					}
				}
				return result;
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - get contract data source: " + security);
		}

		try {
			// otherwise take the first data source that supports the instrument
			ContractQuotesApi quote = ServiceLocator.getInstance().getQuoteHandler()
					.getDataSourceSupport();
			for (int i = 0; i < this.sources.size(); ++i) {
				DataSourceType source = (DataSourceType) this.sources.get(i);
				// Sources are tried in list order, so the first supporting one wins.
				if (quote.isProductSupported(source, security)) {
					return source;
				}
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(), "EQT - get contract data source: " + security);
		}
		return result;
	}

	/** @return true if the data source is available on the client */
	public boolean isSourceEnabled(DataSourceType src) {
		// Checks presence in the current list, as last built by refresh.
		if (getSources().indexOf(src) < 0) {
			return false;
		}
		return true;
	}

	private static volatile DataSourceController instance = null; // the singleton instance
	private ObjectVector sources = new ObjectVector(1); // the set of available data sources
}
