package CVS.contract.lookup;

public enum CategoryType  {

    // Symbol exchange filtering.
    EXCHANGE

}
