package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.ExchangeDirectory;
import CVS.contract.ExchangeRegistry;
import CVS.contract.FxContract;
import CVS.contract.Instrument2;
import CVS.util.ErrorReporter;

import java.util.Enumeration;

/**
 * This class will manage the data sources
 * <ul>
 * <li>listings of data sources</li>
 * <li>the client side list of equity data sources</li>
 * </ul>
 * All access is through the singleton instance
 */
class DataSourceController {


   //--------------------------------------------------------------+
   //  Statics                                                     |
   //--------------------------------------------------------------+
   /** The default source list */
   private static DataSource2[] defaultSources = {
      DataSource2.DFX_FEED,
      DataSource2.YAHOO
   };


   /** The singleton instance */
   private static volatile DataSourceController instance = null;

   
   /**
    * @return the singleton instance
    */
   public static DataSourceController getInstance() {
      // Double-checked locking. The volatile field ensures callers see a fully constructed
      // instance. The list stays empty until initialize() runs.
      if (DataSourceController.instance == null) {
         synchronized (DataSourceController.class) {
            if (DataSourceController.instance == null) {
               DataSourceController.instance = new DataSourceController();
            }
         }
      }

      return DataSourceController.instance;
   }


   //--------------------------------------------------------------+
   //  Data                                                        |
   //--------------------------------------------------------------+
   /** List of data sources */
   private ObjectList sources;

   /** the set of available equity data sources */
   private ObjectList equitySources = new ObjectList(1);



   /**
    * Singleton constructor
    */
   private DataSourceController() {
      this.sources = new ObjectList(defaultSources.length);
   }


   /**
    * Initialization method
    */
   public void initialize() {
      // Rebuilds the list from scratch. Registry sources that are not defaults are added in
      // enumeration order, then the defaults are put in front.
      try {
         this.sources.clear();
         
         // read sources from exchange registry
         ExchangeRegistry exchangeRegistry = ExchangeRegistry.getInstance();
         Enumeration enumeration = exchangeRegistry.getExchangeKeys();
         while (enumeration.hasMoreElements()) {
            // key
            String exchangeKey = (String)enumeration.nextElement();
            // Keys that the registry cannot resolve to an exchange are skipped.
            if (exchangeRegistry.getExchange(exchangeKey) == null)
               continue;
            
            // data source
            DataSource2 dataSource = DataSource2.fromCode(exchangeKey);
            boolean found = false;
            // check all default sources
            for (int j=0; j<defaultSources.length; j++) {
               if (defaultSources[j] == dataSource) {
                  // mark
                  found = true;
                  // exit
                  break;
               }
            }
            if (!found) {
               // add this source to the list
               this.sources.add(dataSource);
            }
         }
      } catch (Throwable thex) {
         // On failure the list keeps the sources added so far, and the defaults are still inserted
         // below.
         ErrorReporter.report(thex, this.getClass(), "FX - init the data source controller");
      }

      // make sure default are set first
      try {
         // Inserting at 0 from last to first keeps the declared order. For example, [X] becomes
         // [DFX_FEED, YAHOO, X].
         for (int index = defaultSources.length-1; index >= 0; index--)
            this.sources.insert(defaultSources[index], 0);
      } catch (Throwable thex) {
         ErrorReporter.report(thex, this.getClass(), "FX - init the data source controller");
      }
   }



   //--------------------------------------------------------------+
   //  Access Methods                                              |
   //--------------------------------------------------------------+
   /**
    * Returns the default data source
    * @return default data source
    */
   public DataSource2 getDefaultSource() {
      // Prefers the server's default. Otherwise it uses the first listed source, which is DFX_FEED
      // after initialize().
      DataSource2 source = null;
      
      try {
         source = ServerAPI.getInstance().getQuoteHandler().getFunds().getDefaultDataSource();
      } catch (Throwable thex) {
         ErrorReporter.report(thex, this.getClass(), "FX - get default data source");
      }

      if (source == null)
         source = (DataSource2)this.sources.first();

      return source;
   }


   /**
    * Returns the current source list
    */
   public ObjectListView getSourceList() {
      return this.sources.getView();
   }


   /**
    * Returns the appropriate data source for a contract
    * @param contract contract for which to find data source
    * @return the source found for contract or null
    */
   public DataSource2 getSourceForContract(DataSourceSettings settings, FxContract contract, DataSetType dataSetType) {
      // Priority is: the source the contract names, the server's mapping, the first non-default
      // source the contract is registered to, then the default.
      DataSource2 source = null;
      
      // contracts that name their own data source
      try {
         // When getAge() is true, the description is taken as a source code. With no match, null
         // is returned and no later fallback runs.
         if (contract.getInstrument().getAge() == true) {
            String exchange = contract.getInstrument().getDescription();
            for (int index = 0; index < this.sources.size(); index++) {
               DataSource2 source2 = (DataSource2)this.sources.get(index);
               if (source2.getCode().equals(exchange) == true)
                  return source2;
            }
            return source;
         }
      } catch (Throwable thex) {
         // An exception in the named-source branch falls through to the server lookup.
         ErrorReporter.report(thex, this.getClass(), "FX - get contract data source: "+contract);
      }

      
      try {
         // servers data source
         source = ServerAPI.getInstance().getQuoteHandler().getFunds().getDataSourceFor(contract);
         if (source != null)
            return source;
      } catch (Throwable thex) {
         ErrorReporter.report(thex, this.getClass(), "FX - get contract data source: "+contract);
      }
      
      
      // is it registered somewhere
      DataSource2 defaultSource = getDefaultSource();
      try {
         FxQuotesApi api = ServerAPI.getInstance().getQuoteHandler().getFunds();
         for (int index = 0; index < this.sources.size(); index++) {
            DataSource2 testSource = (DataSource2)this.sources.get(index);
            // The default is skipped because it is the final fallback anyway.
            if (testSource == defaultSource)
               continue;
            if (api.isRegisteredTo(testSource, contract) == true) {
               source = testSource;
               break;
            }
         }
      } catch (Throwable thex) {
         ErrorReporter.report(thex, this.getClass(), "FX - get contract data source: "+contract);
      }
      
      if (source == null)
         source = defaultSource;

      return source;
   }

   //--------------------------------------------------------------+
   //  Equity data sources                                         |
   //--------------------------------------------------------------+
   /** Refresh the equity data source list */
   public void refresh() {
      try {
         // clear the old entries
         this.equitySources.clear();
         // build the list of data sources
         ExchangeDirectory map = ExchangeDirectory.getInstance();
         // The old list is cleared before rebuilding, so an exception midway leaves only the
         // sources added so far.
         Enumeration codes = map.exchangeKeys();
         while (codes.hasMoreElements()) {
            String code = (String) codes.nextElement();
            // skip codes without an exchange
            if (map.getExchange(code) == null) {
               continue;
            }
            // add the data source to the management registry
            DataSource2 s = DataSource2.fromCode(code);
            this.equitySources.add(s);
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "EQT - init the data source controller");
      }
   }

   /** @return the set of client side data sources */
   public ObjectListView getSources() {
      return this.equitySources.getView();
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
   public DataSource2 findDataSource(DataSourceSettings config, Instrument2 security, DataSetType product) {
      DataSource2 result = null;
      try {
         // use the data source specified on the instrument, if any
         if (security.getInstrument().hasDataSource()) {
            String code = security.getInstrument().getDataSourceCode();
            for (int i = 0; i < this.equitySources.size(); ++i) {
               DataSource2 source = (DataSource2) this.equitySources.get(i);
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
               .getFxRates();
         for (int i = 0; i < this.equitySources.size(); ++i) {
            DataSource2 source = (DataSource2) this.equitySources.get(i);
            // Sources are tried in list order, so the first supporting one wins.
            if (quote.isContractRegistered(source, security)) {
               return source;
            }
         }
      } catch (Throwable e) {
         ErrorReporter.report(e, getClass(), "EQT - get contract data source: " + security);
      }
      return result;
   }

   /** @return true if the data source is available on the client */
   public boolean isSourceEnabled(DataSource2 src) {
      // Checks presence in the current list, as last built by refresh.
      if (getSources().indexOf(src) < 0) {
         return false;
      }
      return true;
   }
}
