/*
 * Plain holder pairing a string label with a long timestamp.
 */
package CVS.quotes;

class LabelTimeRecord
{
  public String label;
  public long timestamp;
  
  LabelTimeRecord(SyncSession paramSyncSession)
  {
  }
}
