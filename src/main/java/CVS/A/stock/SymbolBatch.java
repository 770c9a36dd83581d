/*
 * Collects SymbolRecords under one timestamp. merge appends another batch's records and keeps the
 * later of the two timestamps, and it does not empty the other batch. sortById reorders the
 * records by their ID field through SymbolIdComparator, whose compareTo call throws if a record
 * has no ID.
 */
package CVS.A.stock;

import CVS.collections.ObjectList;
import CVS.util.Sorter;

/**
 * A batch of symbol records
 */
class SymbolBatch
{
  private long timestamp;
  private ObjectList records;

  /** Constructor */
  public SymbolBatch()
  {
    records = new ObjectList();
  }

  /** The timestamp of the batch */
  public void setTimestamp(long timestamp)
  {
    this.timestamp = timestamp;
  }

  /** The timestamp of the batch */
  public long getTimestamp()
  {
    return timestamp;
  }

  public void add(SymbolRecord record)
  {
    records.add(record);
  }

  public void merge(SymbolBatch other)
  {
    records.addAll(other.records.getView());
    timestamp = Math.max(timestamp, other.getTimestamp());
  }

  public SymbolRecord get(int index)
  {
    return (SymbolRecord)records.get(index);
  }

  public int size()
  {
    return records.size();
  }

  public void sortById()
  {
    Sorter.sort(records, new SymbolIdComparator(this));
  }

}
