/*
 * Keeps a quote model in step with a primary spread quote and an optional secondary formula row.
 * The constructor collects the model's non-null names plus "ss" and "ca" and fills them once
 * through updateFromKeys, then listens to both sources. Each listener callback either forwards to
 * the model of an attached watcher or recomputes only the named keys, after which the changed keys
 * are announced through notifyUpdated. release detaches the listeners and nulls both sources, so
 * updateFromKeys, isTrading, isReloaded and copy check primaryData for null.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.SessionContract;
import CVS.util.ErrorReporter;

public class PriceQuoteModel extends QuoteModel implements SyntheticQuoteListener
 {
 private MathSpreadQuote
   primaryData;
 private FormulaRow secondaryData;
 /**
  * Reused buffer of names touched in one updateFromKeys pass; it is cleared before the pass and
  * after the notification.
  */
 private ObjectList dirtyKeys;
// -------------------------------------------------------------------------
protected PriceQuoteModel(
      SessionContract underlying, 
      MathSpreadQuote primaryData,
      FormulaRow secondaryData)
   {
   super(underlying);
   this.dirtyKeys = new ObjectList();
   this.primaryData = primaryData;
   this.secondaryData = secondaryData;
   ObjectList localKeys = new ObjectList();
   // The five name sets are merged into one list without removing duplicates, so a name present in
   // two sets would be processed twice.
   for (String key : (java.util.Set<String>) fieldNames())
    {
    if (key == null)
     continue;
    localKeys.add(key);
    }
   for (String key : (java.util.Set<String>) timestampNames())
    {
    if (key == null)
     continue;
    localKeys.add(key);
    }
   for (String key : (java.util.Set<String>) sizeNames())
    {
    if (key == null)
     continue;
    localKeys.add(key);
    }
   for (String key : (java.util.Set<String>) dateNames())
    {
    if (key == null)
     continue;
    localKeys.add(key);
    }
   for (String key : (java.util.Set<String>) entryNames())
    {
    if (key == null)
     continue;
    localKeys.add(key);
    }
   // Appended so the initial pass also reaches the trade-info and adjustment branches, which no
   // field name leads to.
   localKeys.add("ss");
   localKeys.add("ca");
   updateFromKeys(localKeys.getView());
   localKeys.release();
   // Listening starts only after the initial fill has run.
   primaryData.addListener(this);
   if (secondaryData != null)
    secondaryData.addListener(this);
  }
// -------------------------------------------------------------------------
@Override
protected void release()
 {
 // A second release returns here, so the listeners are not removed and dirtyKeys is not released
 // twice.
 if (isReleased2())
  return;
 if (secondaryData != null)
  secondaryData.removeListener(this);
 primaryData.removeListener(this);
 this.secondaryData = null;
 this.primaryData = null;
 dirtyKeys.release();
 super.release();
 }
// -------------------------------------------------------------------------
@Override
protected boolean isFieldAllowed(String key)
 {
 // Every numeric field name is accepted.
 return true;
 }
// -------------------------------------------------------------------------
@Override
protected boolean isTimestampAllowed(String key)
 {
 return true;
 }
// -------------------------------------------------------------------------
@Override
protected String formatPrice(double price) 
 {
 // The display format is first adjusted to this value, and the resulting format character then
 // drives the formatting.
 updateFormatFor(price);
 return PriceCodec.formatValue(getFormatChar(), price);					   
 }
// -------------------------------------------------------------------------
private void updateFromKeys(ObjectListView keys)
 {
 try
  {
  // After release the primary quote is null, so late callbacks change nothing.
  if (primaryData == null)
   return;
  Adjustment adjustment;
  dirtyKeys.clear();
  // Read once per pass; it is the value of "ps" itself and the base that secondary offsets are
  // added to.
  double ps = primaryData.getValueFor("ps");
  for (int i = 0; i < keys.size(); i++)
   {
   String name = (String)keys.get(i);
   if (name == null)
    continue;
   double value;
   NumericCell field = getField(name);
   // A name is matched in a fixed order (numeric field, timestamp, size, date, entry, then "ss"
   // and "ca"), and only the first match is updated.
   if (field != null)
    {
    value = nan();
    if (name.equals("ps"))
     value = ps;
    else if (name.equals("nc"))
     {
     // With a secondary row, "nc" takes "ls" while it trades and "st" otherwise, and falls back to
     // the row's "ps" when that value is not a number.
     if (secondaryData != null)
      {
      if (secondaryData.isTrading())
       value = secondaryData.getValueFor("ls");
      else
       value = secondaryData.getValueFor("st");
      if (!isNumber(value))
       value = secondaryData.getValueFor("ps"); 
      }
     else
      value = primaryData.getValueFor(name);
     }
    else 
     {
     if (secondaryData == null)
      value = primaryData.getValueFor(name);
     else
      {
      // With a secondary row, other numeric fields are offsets on the primary "ps": ps 100.0 plus
      // an offset of 0.25 gives 100.25, and a non-number offset gives NaN.
      value = secondaryData.getValueFor(name);
      if (isNumber(value))
       value = ps + value;
      else 
       value = nan();
      }
     }
    
    // Numeric fields are marked dirty even if the value did not change.
    field.setValue(value);
    dirtyKeys.add(name);	 
    }
   else 
    {
    TimeValue f = getTimestampField(name);
    if (f != null)
     {
     f.setTimestamp(primaryData.getTimestamp(name));
     dirtyKeys.add(name);	 
     }
    else 
     {
     DoubleValue size = getSize(name);
     if (size != null)
      {
      size.setValue(primaryData.getNumber(name));
      dirtyKeys.add(name);	 
      }
     else 
      {
      ContractLabel dateField = getDateField(name);
      if (dateField != null)
       {
       dateField.setContract(primaryData.getDate(name));
       dirtyKeys.add(name);	 
       }
      else 
       {
       TextValue text = getEntry(name);
       if (text != null)
        {
        text.setValue(primaryData.getEntryValue(name));
        dirtyKeys.add(name);
        }
       else 
        {
        if (name.equals("ss"))
         {
         // The trading status is taken over from the primary quote.
         setTradeInfo(primaryData.getTradeInfo());
         dirtyKeys.add("ss");
         }
        else if (name.equals("ca"))
         {
         adjustment = primaryData.getAdjustment();
         // Unlike the other names, "ca" is marked dirty only when the adjustment object differs by
         // reference from the current one.
         if (getAdjustment() != adjustment)
          {
          setAdjustment(adjustment);
          dirtyKeys.add("ca");
          }
         }
        }
       }
      }
     }
    }
   }
  // Trading, active and format state are refreshed on every pass, and notifyUpdated runs even when
  // no name matched and the list is empty.
  setTrading(primaryData.isTrading());
  setActive(primaryData.isActive()); 
  setFormat(primaryData.getFormatChar(), primaryData.getFormatScale());
  notifyUpdated(dirtyKeys.getView());
  dirtyKeys.clear();
  }
 catch (Throwable exp)
  {
  // Failures are reported instead of thrown; any leftover dirty names are cleared at the start of
  // the next pass.
  ErrorReporter.report(exp, getClass(), "update price quote");
  }
 }
// -------------------------------------------------------------------------
public MathSpreadQuote initKeyMappings()
 {
 // Returns the primary quote, which is null after release.
 return primaryData;
 }
// -------------------------------------------------------------------------
public FormulaRow getSecondaryData()
 {
 return secondaryData;
 }
// -------------------------------------------------------------------------
@Override
public void onUnderlyingUpdated(QuoteModel target, ObjectListView keys) 
 {
 PriceQuoteModel settings = null;
 // With an attached watcher, the update is handed to its model.
 SyncSession watcher = getWatcher();
 // With a watcher, its settings must be a PriceQuoteModel; that model gets the update with this
 // model's secondary row as target, and this model is not recomputed.
 if (watcher != null)
  {
  settings = (PriceQuoteModel) watcher.getSettings();
  settings.onUnderlyingUpdated(getSecondaryData(), keys);
  }
 else 
  updateFromKeys(keys);
 }
// -------------------------------------------------------------------------
@Override
public void onFieldDeleted(QuoteModel target, String key, double value, long date, int index)
 {
 PriceQuoteModel settings = null;
 // With an attached watcher, the update is handed to its model.
 SyncSession watcher = getWatcher();
 if (watcher != null)
  {
  settings = (PriceQuoteModel) watcher.getSettings();
  settings.onFieldDeleted(getSecondaryData(), key, value, date, index);
  }
 else 
  {
  // Only the key is used; the value, date and index of the event are ignored and the value is read
  // again from the sources.
  ObjectList keys = new ObjectList(1);
  keys.add(key);
  updateFromKeys(keys.getView());
  }
 }
// -------------------------------------------------------------------------
@Override
public void onFieldInserted(QuoteModel target, String key, double value, long date, int index)
 {
 PriceQuoteModel settings = null;
 // With an attached watcher, the update is handed to its model.
 SyncSession watcher = getWatcher();
 if (watcher != null)
  {
  settings = (PriceQuoteModel) watcher.getSettings();
  settings.onFieldInserted(getSecondaryData(), key, value, date, index);
  }
 else 
  {
  ObjectList keys = new ObjectList(1);
  keys.add(key);
  updateFromKeys(keys.getView());
  }
 }
// -------------------------------------------------------------------------
@Override
public void onFieldReplaced(QuoteModel target, 
   String key, 
   double oldValue, double newValue, 
   long date, int index)
 {
 PriceQuoteModel settings = null;
 // With an attached watcher, the update is handed to its model.
 SyncSession watcher = getWatcher();
 if (watcher != null)
  {
  settings = (PriceQuoteModel) watcher.getSettings();
  settings.onFieldReplaced(getSecondaryData(), key, oldValue, newValue, date, index);
  }
 else 
  {
  ObjectList keys = new ObjectList(1);
  keys.add(key);
  updateFromKeys(keys.getView());
  }
 }
// -------------------------------------------------------------------------
@Override
public boolean isTrading()
 {
 return primaryData == null ? false : primaryData.isTrading();
 }
// -------------------------------------------------------------------------
@Override
protected QuoteModel copy() 
 {
 // A released model cannot be copied and yields null.
 if (primaryData == null)
  return null;
 MathSpreadQuote newPrimary = (MathSpreadQuote)primaryData.copy();
 FormulaRow newSecondary = secondaryData == null ? null : (FormulaRow)secondaryData.copy();
 // The new model copies both sources, does its own full fill and listens to those copies; copyFrom
 // then takes over this model's state.
 PriceQuoteModel retVal = new PriceQuoteModel((SessionContract)getUnderlying(), newPrimary, newSecondary);
 retVal.copyFrom(this);
 return retVal;
 }
// -------------------------------------------------------------------------
@Override
protected boolean isSupported(Contract contract) 
 {
 // No contract is supported by this model.
 return false;
 }
// -------------------------------------------------------------------------
@Override
public boolean isReloaded()
 {
 // A released model reports false.
 return primaryData == null ? false : primaryData.isReloaded();
 }
//-------------------------------------------------------------------------

}
