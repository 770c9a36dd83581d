package CVS.A.stock;

import CVS.util.ObjectComparator;

import java.util.Objects;

/** A comparator meant to sort the symbol records by their IDs */
class SymbolIdComparator implements ObjectComparator
{
  /** Constructor - bound to the owning batch */
  SymbolIdComparator(SymbolBatch owner)
  {
    // The owner is only checked for null and is not kept.
    Objects.requireNonNull(owner);
  }

  /** Compare two symbols by their IDs */
  public int compareIds(SymbolRecord x, SymbolRecord y)
  {
    // Natural String order, which is case-sensitive, so "Z" sorts before "a"; a null ID in x
    // throws.
    return x.getField(SymbolField.ID).compareTo(y.getField(SymbolField.ID));
  }

  //ObjectComparator
  @Override
  public int compare(Object x, Object y)
  {
    return compareIds((SymbolRecord)x, (SymbolRecord)y);
  }

}
