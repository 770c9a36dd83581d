package CVS.A.stock;

/**
 * The fields of a symbol record
 */
enum SymbolField
{
  ID("Symbol"),
  NAME("Name"),
  SECTOR("Sector"),
  EXCHANGE("Exchange");

  private String label;

  private SymbolField(String label)
  {
    this.label = label;
  }

  @Override
  public String toString()
  {
    // Prints the column label, so ID shows as "Symbol".
    return label;
  }

}
