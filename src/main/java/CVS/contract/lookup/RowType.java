package CVS.contract.lookup;

/**
 * Determines what type of row a PrintRow is. The rowtype affects how
 * much height a PrintRow needs in a column.
 */

enum RowType {

    // This row contains a Symbol.
    Symbol,

    // This row is a group title row.
    Title,

    // This row is just a separator.
    Separator;

}
