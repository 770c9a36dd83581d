/*
 * Stores one string value per SymbolField in a NullSafeHashtable sized for the four fields;
 * getField casts it back to String.
 */
package CVS.A.stock;

import CVS.collections.NullSafeHashtable;

/**
 * Encapsulates the fields of a symbol row
 */
class SymbolRecord
{
  private NullSafeHashtable fields;

  /** Constructor */
  public SymbolRecord()
  {
    fields = new NullSafeHashtable(4);
  }

  public void setField(SymbolField field, String value)
  {
    fields.put(field, value);
  }

  public String getField(SymbolField field)
  {
    return (String)fields.get(field);
  }

}
