/*
 * A mutable record that keys one data source by contract type, data set, exchange and session; the
 * owner is only null-checked, not stored.
 */
package CVS.quotes;

import CVS.contract.Exchange;
import CVS.contract.TradingMode;

import java.util.Objects;

class DataSourceEntry {

    ContractType contractType;
    DataSetType dataSet;
    Exchange exchange;
    TradingMode session;
    DataSource2 dataSource;

    DataSourceEntry(DataSourceSettings owner) {
        super();
        Objects.requireNonNull(owner);
    }
}
