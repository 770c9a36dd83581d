/*
 * Plain holder of a code string and a double amount.
 */
package CVS.quotes;

class CodeAmountRecord
{
  public String code;
  public double amount;
  
  CodeAmountRecord(SyncSession paramSyncSession)
  {
  }
}
