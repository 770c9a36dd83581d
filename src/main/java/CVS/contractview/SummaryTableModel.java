package CVS.contractview;

import java.util.Objects;

/**
 * <p>
 * Title: CVS
 * </p>
 * <p>
 * Description: A themed summary table model.
 * </p>
 */
class SummaryTableModel extends AlignedTableModel {
  /**
   * The data cells.
   */
  private String[][] cells;
  final SummaryPanel owner;

  /**
   * Constructor
   *
   * @param owner SummaryPanel
   */
  public SummaryTableModel(SummaryPanel owner) {
    super();
    // These are fixed sample rows. Each holds nine entries in QuoteColumn2 order, and the last row
    // is empty.
    this.cells = new String[][] {
        {"-8^2", "0^0", "16", "-8^4", "-8^2", "5038", "-8^2", "-8^6", "1123"},
        {"-16^6", "0^0", "11", "", "-16^4", "344",
        "-16^4", "-16^6", "128"},
        {"-24^6", "-0^6", "1000", "-24^6", "-24^0", "2", "-23^6", "-23^4",
        "130"},
        {"-33^6", "-0^4", "5", "-33^4", "-32^6", "145",
        "-32^6", "-33^6", "264"},
        {"", "", "", "", "", "", "", "", ""}};

    this.owner = Objects.requireNonNull(owner);

    QuoteColumn2[] columns = QuoteColumn2.values();

    setColumnIdentifiers(columns);
    setColumnCount(columns.length);
    // Rows are added after the columns are set, so each nine-entry row lines up with the nine
    // columns.
    for (int i = 0; i < cells.length; i++) {
      addRow(cells[i]);
    }
  }

  /**
   * Fields are right aligned.
   *
   * @return CellAlignment
   * @param row int
   * @param column int
   */
  @Override
  public CellAlignment getCellAlignment(int row, int column) {
    // Every cell is right-aligned, whatever its row or column.
    return CellAlignment.RIGHT;
  }

}
