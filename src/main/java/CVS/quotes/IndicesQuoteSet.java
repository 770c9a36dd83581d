package CVS.quotes;

import java.util.Objects;

import CVS.collections.ObjectList;

/**
 * Implements a quote table for the indices.
 */
class IndicesQuoteSet extends DataSourceModel {

    final DataSourcePanel quotesPanel;

    /**
     * Creates a new quote set for indices.
     */
    IndicesQuoteSet(DataSourcePanel owner) {
        super(owner);

        Objects.requireNonNull(owner);

        this.quotesPanel = owner;
    }

    @Override
    protected ContractType[] getProducts() {
        return new ContractType[]{ContractType.INDICE};
    }

    @Override
    protected DataSetType[] getDataTypes() {
        return new DataSetType[]{DataSetType.TRADES, DataSetType.HISTORICAL};
    }

    @Override
    protected void addColumns(ObjectList columns) {
        // One column per product and data type, products outermost: 1 product and 2 data types
        // give 2 columns, trades then historical.
        ContractType[] products = getProducts();
        DataSetType[] dataTypes = getDataTypes();
        for (int n = 0; n < products.length; n++) {
            for (int k = 0; k < dataTypes.length; k++) {
                columns.add(new CellSpec(this, true, products[n], dataTypes[k]));
            }
        }
    }

    @Override
    protected void addRows(ObjectList rows) {
        // Set the row data
        rows.add(new DataRow(this, "Provider", null, null));
    }

    /**
     * Returns true to display the provider column otherwise false.
     */
    @Override
    public boolean showsProviderColumn() {
        // The provider column is never shown for indices.
        return false;
    }
}
