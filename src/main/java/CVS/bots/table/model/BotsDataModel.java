/*
 * Supplies bot table cells and typed values from the shared map of row keys to BotRow objects.
 * Cells are looked up by column key: the name comes from the row key itself, the rest from the
 * BotRow, with null when either is missing. String and double getters feed filtering and sorting,
 * bots are found or removed by trading id, and the default order uses start time.
 */
package CVS.bots.table.model;

import CVS.orderentry2.AccountDescription;
import CVS.algo.SessionContext;

import qst.trading.bridge.IInstrument;
import qst.trading.bridge.ITradingId;
import qst.trading.params.ValueCurrency;

public class BotsDataModel extends TableDataModel {
  protected Object getValue(String colName, int rowIndex) {
    // rows is the list set through setRows, so rowIndex counts within that list rather than within
    // keys.
    RowKey rowKey = (RowKey) this.rows.get(rowIndex);
    if (rowKey == null)
      return null; 
    // The name is served before the BotRow lookup, so it shows even when no row object is stored.
    if (colName.equals("name"))
      return rowKey.getName(); 
    BotRow botRow = (BotRow) this.values.get(rowKey);
    if (botRow == null)
      return null; 
    Object result;
    switch (colName) {
      case "commands":
        // The commands cell receives the row key itself; "startup" and unknown keys fall to the
        // default null.
        result = rowKey;
        break;
      case "chart":
        result = botRow.getChart();
        break;
      case "account":
        result = botRow.getAccount();
        break;
      case "profit/loss":
        result = botRow.getProfitLoss();
        break;
      case "instrument":
        result = botRow.getInstrument();
        break;
      case "monetary":
        result = botRow.getMonetaryValue();
        break;
      default:
        result = null;
        break;
    } 
    return result;
  }

  public long getLongValue(RowKey rowKey, String column) {
    // Every row and column yields -1, so LongSortStrategy treats all bot rows as equal.
    return -1L;
  }

  public double getDoubleValue(RowKey rowKey, String column) {
    BotRow botRow = (BotRow) this.values.get(rowKey);
    if (botRow == null)
      return Double.NaN; 
    double result = Double.NaN;
    // Only profit/loss and monetary give numbers; other columns, a missing row and a row without
    // stats give NaN.
    if ("profit/loss".equals(column)) {
      result = botRow.getNetProfitLoss();
    } else if ("monetary".equals(column)) {
      ValueCurrency currency = botRow.getMonetaryValue();
      if (currency != null)
        result = currency.value(); 
    } 
    return result;
  }

  public String getStringValue(RowKey rowKey, String column) {
    // These three come from the BotRow; other columns, including name, go to the superclass.
    if (column.equals("instrument") || column.equals("chart") || column.equals("account")) {
      BotRow botRow = (BotRow) this.values.get(rowKey);
      if (botRow == null)
        return null; 
      if (column.equals("instrument")) {
        IInstrument instrument = botRow.getInstrument();
        return (instrument == null) ? null : instrument.toString();
      } 
      if (column.equals("chart"))
        return botRow.getChart(); 
      if (column.equals("account")) {
        AccountDescription account = botRow.getAccount();
        return (account == null) ? null : account.toString();
      } 
    } 
    return super.getStringValue(rowKey, column);
  }

  public SessionContext getBot(int rowIndex) {
    BotRow aBotRow;
    // Only the lookup is locked; getBot on the row runs outside the lock.
    synchronized (this) {
      RowKey rowKey = (RowKey) this.rows.get(rowIndex);
      if (rowKey == null)
        return null; 
      aBotRow = (BotRow) this.values.get(rowKey);
      if (aBotRow == null)
        return null; 
    } 
    return aBotRow.getBot();
  }

  public void removeBot(ITradingId bot) {
    RowKey keyToRemove = null;
    // Linear search over all keys, not only the displayed rows; only the first match is removed.
    for (int i = 0; i < this.keys.size(); i++) {
      RowKey rowKey = (RowKey) this.keys.get(i);
      if (rowKey.getKey().equals(bot)) {
        keyToRemove = rowKey;
        break;
      } 
    } 
    if (keyToRemove != null)
      synchronized (this) {
        // rows is left as it is until setRows replaces it.
        this.keys.removeIdentity(keyToRemove);
        this.values.remove(keyToRemove);
      }  
  }

  public int indexOfBot(ITradingId bot) {
    // Searches the displayed rows, so the result matches getBot's rowIndex; -1 when absent.
    for (int i = 0; i < this.rows.size(); i++) {
      RowKey rowKey = (RowKey) this.rows.get(i);
      if (rowKey.getKey().equals(bot))
        return i; 
    } 
    return -1;
  }

  protected long getSortKey(RowKey rowKey) {
    BotRow botRow = (BotRow) this.values.get(rowKey);
    if (botRow == null)
      return -1L; 
    SessionContext bot = botRow.getBot();
    // A missing row or bot gives -1, which puts it last under the descending default order when
    // start times are positive.
    return (bot != null) ? bot.getStartTime() : -1L;
  }
}
