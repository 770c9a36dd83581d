package CVS.contractview;

import CVS.contract.Contract;

/**
 * A named contract row: a strip of the strips table (the strip name and its contract for the
 * bucket trade date), or a product month of the products overview.
 */
class StripRow {
    private final String name;
    private final Contract contract;

    StripRow(String name, Contract contract) {
        this.name = name;
        this.contract = contract;
    }

    public String getName() {
        return name;
    }

    public Contract getContract() {
        return contract;
    }
}
