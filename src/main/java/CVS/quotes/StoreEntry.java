/*
 * Mutable key, value and flag record kept by SymbolAliasTable; the owner is checked for null but
 * not stored.
 */
package CVS.quotes;

/* package */ class StoreEntry
{
  StoreEntry(SymbolAliasTable theOwner)
  {
    if (theOwner == null)
      throw new NullPointerException();
  }

  public String key;
  public String value;
  public boolean flag;
}
