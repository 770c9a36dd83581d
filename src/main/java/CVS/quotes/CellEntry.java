package CVS.quotes;

class CellEntry
{
    /**
     * Creates a new CellEntry object.
     */
    CellEntry(DataRow ondatarow)
    {
        super();

    }
    ContractType product;
    DataSetType dataType;
    DataSource2 value;
}
