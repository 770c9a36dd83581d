/*
 * Keeps one contract's quote data set current from XML nodes and passes the changes to registered
 * depth listeners. initFromFields and updateQuoteData write parsed values into the data set
 * through parseQuoteFields, then call fireInit, which hands the accumulated change to listeners
 * and clears it. updateFromFields, applyOriginalFields and applyDiffFields build throwaway
 * FieldMaps from the same attribute tables for listeners, and route any "updated" child, or the
 * HG/LW/TS attributes, through updateQuoteData to change stored state. The five static pair tables
 * drive every parse loop, so editing a row changes all five methods together. The snapshot window
 * is built from the "ts" and "td" values read before and after initFromFields.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

class QuoteDetailsImpl extends QuoteBase
  implements MarketDepthFeed
{

  // List of listeners
  private ObjectList listeners = new ObjectList(1);

  /**
   * Created on the first initFromFields where old and new "ts" and "td" are all positive, then
   * extended by later qualifying inits; returned by getThread and set back to null by halt.
   */
  private TimeWindow snapshot;

  /**
   * Each row is {internal field name, XML attribute name}; these values are parsed with
   * PriceCodec.parsePrice and stored as prices or DoubleFields.
   */
  private static final String[][] quoteFieldPairs = {
   { "ls", "LS" },
   { "hg", "HG" },
   { "lw", "LW" },
   { "op", "OP" },
   { "op1", "O1" },
   { "op2", "O2" },
   { "cl", "CL" },
   { "cl1", "C1" },
   { "cl2", "C2" },
   { "st", "ST" },
   { "ist", "IST" },
   { "ps", "PS" },
   { "dhlmax", "DHLMAX" },
   { "dhlmin", "DHLMIN" },
   { "nc", "NC" } };

 /**
  * Values are parsed as long and converted with ServerTime.toGmtMillis. In parseQuoteFields the
  * largest converted value is also written to "ts", overriding an explicit TS that is smaller:
  * TS=100 and LSTS=200 (after conversion) leave "ts" at 200.
  */
 private static final String[][] timestampFieldPairs = {
   { "lsts", "LSTS" },
   { "hgts", "HGTS" },
   { "lwts", "LWTS" },
   { "opts", "OPTS" },
   { "op1ts", "O1TS" },
   { "op2ts", "O2TS" },
   { "clts", "CLTS" },
   { "cl1ts", "C1TS" },
   { "cl2ts", "C2TS" },
   { "stts", "STTS" },
   { "istts", "ISTTS" },
   { "psts", "PSTS" },
   { "opsts", "OpenSessionTS" },
   { "clsts", "CloseSessionTS" },
   { "ts", "TS" }
 };

 /**
  * Parsed as long. Only parseQuoteFields trims whitespace first, so " 5" is stored there but
  * dropped by the FieldMap-building loops.
  */
 private static final String[][] volumeFieldPairs = {
   { "vl", "TV" },
   { "oi", "OI" },
   { "lssz", "LZ" }
 };

 /**
  * Parsed with Integer.parseInt, so a value outside int range is skipped like any other parse
  * failure.
  */
 private static final String[][] tradeFieldPairs = {
   { "td", "TD" },
   { "cts", "CTS" }
 };

 /**
  * String values are interned and not parsed, so these rows are added whenever the attribute is
  * present.
  */
 private static final String[][] infoFieldPairs = {
   { "session_status", "info" },
 };

 /**
  * Binds the data set to the contract with DataSource2.SERVER as its source.
  */
 public QuoteDetailsImpl(Contract contract) {
  super(contract,DataSource2.SERVER);
 }

 /**
  * Field initializers run here too, so the copy starts with its own empty listener list and a null
  * snapshot.
  */
 public QuoteDetailsImpl(QuoteDetailsImpl ds) {
  super(ds);
 }

 @Override
 public void release() {
  // The guard makes a second release a no-op; listeners are released before the base class.
  if(isReleased2()) return;
  listeners.release();
  super.release();
 }

 @Override
 public Object clone() {
  return new QuoteDetailsImpl(this);
 }

 // Listeners registration
 @Override
 public void addListener(DepthListener listener) {
  listeners.add(listener);
 }

 @Override
 public void removeListener(DepthListener listener) {
  // Removal goes through removeIdentity rather than an equals-based remove.
  listeners.removeIdentity(listener);
 }

 // Notification methods
 private void fireInit() {
  // The change holds what has been set since the last clearChanges; when it is empty no listener
  // is called and nothing is cleared.
  DataSetFields ds = getChange();
  boolean firingNeeded = (ds.getFieldCount() > 0);
  if(!firingNeeded) return;
  for (int n = 0; n < listeners.size(); n++)
   ((DepthListener)listeners.get(n)).onStarted(this,ds);
  // Clearing after notifying means the next fireInit reports only fields set after this point.
  clearChanges();
 }

 private void fireUpdate(DataSetFields change) {
  // Listeners get onStopped with a map owned by the caller, which releases it as soon as this
  // returns; an empty map fires nothing.
  boolean firingNeeded = (change.getFieldCount() > 0);
  if(!firingNeeded)
   return;
  for (int n = 0; n < listeners.size(); n++)
   ((DepthListener)listeners.get(n)).onStopped(this,change);
 }

 private void fireReset(DataSetFields change) {
  // Same gate as fireUpdate, but listeners get onError; applyOriginalFields is the only caller.
  boolean firingNeeded = (change.getFieldCount() > 0);
  if(!firingNeeded)
   return;
  for (int n = 0; n < listeners.size(); n++)
    ((DepthListener)listeners.get(n)).onError(this,change);
 }

 private void fireDiff(DataSetFields fields,DataSetFields diff) {
  // Only the current fields gate the call, so listeners can receive an empty diff map.
  boolean firingNeeded = (fields.getFieldCount() > 0);
  if(!firingNeeded)
   return;
  for (int n = 0; n < listeners.size(); n++)
   ((DepthListener)listeners.get(n)).onUpdated(this,fields,diff);
 }

 public void initFromFields(XmlNode fields) {
  // Old values are read before resetState wipes them; a missing field leaves 0, which later blocks
  // the snapshot update.
  long oldTS = 0; int oldTD = 0;
  try {
   NamedTimestamp namedTime = getFields().getStringField("ts");
   if(namedTime != null) {
    oldTS = namedTime.getTimestamp();
   }
   LabeledInt namedInt = getFields().getTimeField("td");
   if(namedInt != null) {
    oldTD = namedInt.getSize();
   }
  } catch(Throwable t) {
   ErrorReporter.report(t,getClass(),"step 1 when updating the last offline "+
    "descriptor for "+getContract());
  }
  // Resets the data set before the node's values are applied, so anything the node omits does not
  // survive from earlier.
  this.resetState();
  try {
   // Each attribute has its own try, so one bad value is reported and the rest are still applied.
   String realtime = fields.getAttribute("realtime");
   if(realtime != null)
    try {
     // Boolean.valueOf gives true only for "true" in any letter case; any other text stores false.
     boolean rt = Boolean.valueOf(realtime).booleanValue();
     this.setBoolean("realtime",rt);
    } catch(Throwable t) {
     ErrorReporter.report(t,getClass(),"parse: realtime");
    }
   String tickSize = fields.getAttribute("tickSize");
   if(tickSize != null)
    try {
     // The same tickSize text yields both a code character and a numeric tick.
     char pfi = PriceCodec.readCode(tickSize);
     double tick = PriceCodec.parsePrice(tickSize);

     this.setChar("pfi",pfi);
     this.setDouble("tick_size",tick);
    } catch(Throwable t) {
     ErrorReporter.report(t,getClass(),"parse: tickSize");
    }
   String currencyFactor = fields.getAttribute("currencyFactor");
   if(currencyFactor != null)
    try {
     double cf = Double.parseDouble(currencyFactor);
     this.setDouble("currency_factor",cf);
    } catch(Throwable t) {
     ErrorReporter.report(t,getClass(),"parse: currencyFactor");
    }
   String currencyType = fields.getAttribute("currencyType");
   if(currencyType != null)
    this.setString("currency_type",TextUtils.intern(currencyType));

   String formula = fields.getAttribute("f");
   if(formula != null)
    this.setString("formula",TextUtils.copyString(formula));
   String exp = fields.getAttribute("exp");
   // If DateParser.parse throws, the outer catch reports it and parseQuoteFields is skipped for
   // this node.
   if(exp != null)
    this.setDate("dtexp",DateParser.parse(exp));
   parseQuoteFields(fields);
  } catch(Throwable t) {
   ErrorReporter.report(t,getClass(),"init quote ds");
  }

  // Re-read after parsing so the window can record how "ts" and "td" moved across this init.
  long newTS = 0; int newTD = 0;
  try {
   NamedTimestamp namedTime = getFields().getStringField("ts");
   if(namedTime != null) {
    newTS = namedTime.getTimestamp();
   }
   LabeledInt namedInt = getFields().getTimeField("td");
   if(namedInt != null) {
    newTD = namedInt.getSize();
   }
  } catch(Throwable t) {
   ErrorReporter.report(t,getClass(),"step 2 when updating the last offline "+
    "descriptor for "+getContract());
  }

  // All four values must be positive. Example: old ts 1000, td 5, new ts 2000, td 7 creates a
  // window with count 5, start 1000, step 7, end 2000; a later init ending at ts 3000 with td 9
  // keeps start 1000 and sets step 9, end 3000.
  if(oldTS>0&&oldTD>0&&newTD>0&&newTS>0) {
   if(snapshot == null) {
    snapshot = new TimeWindow();
    snapshot.setCount(oldTD);
    snapshot.setStartTime(oldTS);
   }
   snapshot.setStep(newTD);
   snapshot.setEndTime(newTS);
  }

  // Fires after the snapshot update, so a listener reading getThread sees the new window.
  fireInit();
 }

 /**
  * Applies the "updated" quote data of the node (or its HG/LW/TS attributes),
  * then collects the node's quote fields into a field map and notifies the
  * listeners with it. A null node is ignored.
  */

 public void updateFromFields(XmlNode node) {
  if(node == null)
   return;
  XmlNode quoteData = node.getChild("updated");
  // With no "updated" child, one is built only when HG or LW is present; a TS on its own is not
  // applied.
  if(quoteData == null) {
   String HG = node.getAttribute("HG");
   String LW = node.getAttribute("LW");
   String TS = node.getAttribute("TS");
   if(HG!=null||LW!=null) {
    quoteData = new XmlNode("updated");
    if(HG!=null) {
     quoteData.setAttribute("HG",HG);
    }
    if(LW!=null) {
     quoteData.setAttribute("LW",LW);
    }
    if(TS!=null) {
     quoteData.setAttribute("TS",TS);
    }
   }
  }
  if(quoteData != null) {
   updateQuoteData(quoteData);
  }
  // The listener map comes from the node's own attributes, not the "updated" child, and is not
  // written into the data set.
  FieldMap fields = new FieldMap();
  for(int n = 0; n<quoteFieldPairs.length; n++) {
   String propertyString = node.getAttribute(quoteFieldPairs[n][1]);
   double propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = PriceCodec.parsePrice(propertyString);
     String n1 = quoteFieldPairs[n][0];
     DoubleField f = new DoubleField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  ServerTime sTime = ServerTime.getInstance();
  for(int n = 0; n<timestampFieldPairs.length; n++) {
   String propertyString = node.getAttribute(timestampFieldPairs[n][1]);
   long propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = Long.parseLong(propertyString);
     long ts = sTime.toGmtMillis(propertyValue);
     String n1 = timestampFieldPairs[n][0];
     TimeValue2 f = new TimeValue2(n1);
     f.setValue(ts);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  for(int n = 0; n<volumeFieldPairs.length; n++) {
   String propertyString = node.getAttribute(volumeFieldPairs[n][1]);
   long propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = Long.parseLong(propertyString);
     String n1 = volumeFieldPairs[n][0];
     LongField f = new LongField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  for(int n = 0; n<tradeFieldPairs.length; n++) {
   String propertyString = node.getAttribute(tradeFieldPairs[n][1]);
   int propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = Integer.parseInt(propertyString);
     String n1 = tradeFieldPairs[n][0];
     IntField f = new IntField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  for(int n = 0; n<infoFieldPairs.length; n++) {
   String propertyString = node.getAttribute(infoFieldPairs[n][1]);
   String propertyValue;
   if(propertyString!=null) {
    propertyValue = TextUtils.intern(propertyString);
    String n1 = infoFieldPairs[n][0];
    StringField f = new StringField(n1);
    f.setValue(propertyValue);
    fields.put(n1,f);
   }
  }
  // Nothing fires when no attribute parsed; the map is released either way.
  fireUpdate(fields);
  fields.release();
 }

 /**
  * The node must be non-null. Original values come from the "orig" child, or from the node itself
  * when that child is absent.
  */
 public void applyOriginalFields(XmlNode node) {
  XmlNode quoteData2 = node.getChild("orig");
  if(quoteData2 == null) {
   quoteData2 = node;
  }
  // Parse failures are skipped silently, so only successfully parsed attributes reach listeners.
  FieldMap fields = new FieldMap();
  for(int n = 0; n<quoteFieldPairs.length; n++) {
   String propertyString = quoteData2.getAttribute(quoteFieldPairs[n][1]);
   double propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = PriceCodec.parsePrice(propertyString);
     String n1 = quoteFieldPairs[n][0];
     DoubleField f = new DoubleField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  ServerTime sTime = ServerTime.getInstance();
  for(int n = 0; n<timestampFieldPairs.length; n++) {
   String propertyString = quoteData2.getAttribute(timestampFieldPairs[n][1]);
   long propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = Long.parseLong(propertyString);
     long ts = sTime.toGmtMillis(propertyValue);
     String n1 = timestampFieldPairs[n][0];
     TimeValue2 f = new TimeValue2(n1);
     f.setValue(ts);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  for(int n = 0; n<volumeFieldPairs.length; n++) {
   String propertyString = quoteData2.getAttribute(volumeFieldPairs[n][1]);
   long propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = Long.parseLong(propertyString);
     String n1 = volumeFieldPairs[n][0];
     LongField f = new LongField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  for(int n = 0; n<tradeFieldPairs.length; n++) {
   String propertyString = quoteData2.getAttribute(tradeFieldPairs[n][1]);
   int propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = Integer.parseInt(propertyString);
     String n1 = tradeFieldPairs[n][0];
     IntField f = new IntField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
    }
  }
  for(int n = 0; n<infoFieldPairs.length; n++) {
   String propertyString = quoteData2.getAttribute(infoFieldPairs[n][1]);
   String propertyValue;
   if(propertyString!=null) {
    propertyValue = TextUtils.intern(propertyString);
    String n1 = infoFieldPairs[n][0];
    StringField f = new StringField(n1);
    f.setValue(propertyValue);
    fields.put(n1,f);
   }
  }
  // The original values are sent before any "updated" data is applied, so listeners see the reset
  // ahead of the fireInit that updateQuoteData triggers.
  fireReset(fields);
  fields.release();
  XmlNode quoteData = node.getChild("updated");
  if(quoteData == null) {
   String HG = node.getAttribute("HG");
   String LW = node.getAttribute("LW");
   String TS = node.getAttribute("TS");
   if(HG!=null||LW!=null) {
    quoteData = new XmlNode("updated");
    if(HG!=null) {
     quoteData.setAttribute("HG",HG);
    }
    if(LW!=null) {
     quoteData.setAttribute("LW",LW);
    }
    if(TS!=null) {
     quoteData.setAttribute("TS",TS);
    }
   }
  }
  if(quoteData != null) {
   updateQuoteData(quoteData);
  }
 }

 public void applyDiffFields(XmlNode node) {
  // Unlike applyOriginalFields, stored quote data is updated first and the diff is sent
  // afterwards.
  XmlNode quoteData = node.getChild("updated");
  if(quoteData == null) {
   String HG = node.getAttribute("HG");
   String LW = node.getAttribute("LW");
   String TS = node.getAttribute("TS");
   if(HG!=null||LW!=null) {
    quoteData = new XmlNode("updated");
    if(HG!=null) {
     quoteData.setAttribute("HG",HG);
    }
    if(LW!=null) {
     quoteData.setAttribute("LW",LW);
    }
    if(TS!=null) {
     quoteData.setAttribute("TS",TS);
    }
   }
  }
  if(quoteData != null) {
   updateQuoteData(quoteData);
  }

  // Without an "orig" child the node serves as its own original, so origFields repeats the current
  // values.
  XmlNode quoteData2 = node.getChild("orig");
  if(quoteData2 == null) {
   quoteData2 = node;
  }

  FieldMap fields = new FieldMap();
  FieldMap origFields = new FieldMap();
  // For each pair the current value is taken from the node; the original is looked up only if that
  // parse succeeded, and continue skips it otherwise, so origFields never holds a key missing from
  // fields.
  for(int n = 0; n<quoteFieldPairs.length; n++) {
   String propertyName = quoteFieldPairs[n][1];
   String propertyString = node.getAttribute(propertyName);
   double propertyValue;
   if(propertyString!=null) {
    try {
     propertyValue = PriceCodec.parsePrice(propertyString);
     String n1 = quoteFieldPairs[n][0];
     DoubleField f = new DoubleField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
     continue;
    }
    propertyString = quoteData2.getAttribute(propertyName);
    if(propertyString!=null)
     try {
      propertyValue = PriceCodec.parsePrice(propertyString);
      String n1 = quoteFieldPairs[n][0];
      DoubleField f = new DoubleField(n1);
      f.setValue(propertyValue);
      origFields.put(n1,f);
     } catch(Throwable t) {
     }
   }
  }
  // One ServerTime instance converts both the current and the original timestamps in this loop.
  ServerTime sTime = ServerTime.getInstance();
  for(int n = 0; n<timestampFieldPairs.length; n++) {
   String propertyName = timestampFieldPairs[n][1];
   String propertyString = node.getAttribute(propertyName);
   long ts;
   if(propertyString!=null) {
    try {
     long propertyValue = Long.parseLong(propertyString);
     ts = sTime.toGmtMillis(propertyValue);
     String n1 = timestampFieldPairs[n][0];
     TimeValue2 f = new TimeValue2(n1);
     f.setValue(ts);
     fields.put(n1,f);
    } catch(Throwable t) {
     continue;
    }
    propertyString = quoteData2.getAttribute(propertyName);
    if(propertyString!=null)
     try {
      long propertyValue = Long.parseLong(propertyString);
      ts = sTime.toGmtMillis(propertyValue);
      String n1 = timestampFieldPairs[n][0];
      TimeValue2 f = new TimeValue2(n1);
      f.setValue(ts);
      origFields.put(n1,f);
     } catch(Throwable t) {
     }
   }
  }
  for(int n = 0; n<volumeFieldPairs.length; n++) {
   String propertyName = volumeFieldPairs[n][1];
   String propertyString = node.getAttribute(propertyName);
   long propertyValue;
   if(propertyString!=null) {
    try {
     propertyValue = Long.parseLong(propertyString);
     String n1 = volumeFieldPairs[n][0];
     LongField f = new LongField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
     continue;
    }
    propertyString = quoteData2.getAttribute(propertyName);
    if(propertyString!=null)
     try {
      propertyValue = Long.parseLong(propertyString);
      String n1 = volumeFieldPairs[n][0];
      LongField f = new LongField(n1);
      f.setValue(propertyValue);
      origFields.put(n1,f);
     } catch(Throwable t) {
     }
   }
  }
  for(int n = 0; n<tradeFieldPairs.length; n++) {
   String propertyName = tradeFieldPairs[n][1];
   String propertyString = node.getAttribute(propertyName);
   int propertyValue;
   if(propertyString!=null) {
    try {
     propertyValue = Integer.parseInt(propertyString);
     String n1 = tradeFieldPairs[n][0];
     IntField f = new IntField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
     continue;
    }
    propertyString = quoteData2.getAttribute(propertyName);
    if(propertyString!=null)
     try {
      propertyValue = Integer.parseInt(propertyString);
      String n1 = tradeFieldPairs[n][0];
      IntField f = new IntField(n1);
      f.setValue(propertyValue);
      origFields.put(n1,f);
     } catch(Throwable t) {
     }
   }
  }
  for(int n = 0; n<infoFieldPairs.length; n++) {
   String propertyName = infoFieldPairs[n][1];
   String propertyString = node.getAttribute(propertyName);
   String propertyValue;
   if(propertyString!=null) {
    propertyValue = TextUtils.intern(propertyString);
    // StringField creation is wrapped like the parsed types; a failure skips the original lookup
    // for that pair.
    try {
     String n1 = infoFieldPairs[n][0];
     StringField f = new StringField(n1);
     f.setValue(propertyValue);
     fields.put(n1,f);
    } catch(Throwable t) {
     continue;
    }
    propertyString = quoteData2.getAttribute(propertyName);
    if(propertyString!=null) {
     propertyValue = TextUtils.intern(propertyString);
     try {
      String n1 = infoFieldPairs[n][0];
      StringField f = new StringField(n1);
      f.setValue(propertyValue);
      origFields.put(n1,f);
     } catch(Throwable t) {
     }
    }
   }
  }
  // Both maps are released after listeners return.
  fireDiff(fields,origFields);
  fields.release();
  origFields.release();
 }

 /**
  * Parses the quote fields of the node into this data set and notifies the
  * listeners of the change.
  */

 public void updateQuoteData(XmlNode node) {
  // Parse errors are reported, and fireInit still runs, so values set before the failure are still
  // reported.
  try {
   parseQuoteFields(node);
  } catch(Throwable t) {
   ErrorReporter.report(t,getClass(),"update quote ds");
  }
  fireInit();
 }

 /**
  * Writes directly into the data set; each value has its own try, so a bad attribute is skipped
  * without stopping the others, except the BST parse below, which is not caught here.
  */
 private void parseQuoteFields(XmlNode node) {
  for(int n = 0; n<quoteFieldPairs.length; n++) {
   String propertyString = node.getAttribute(quoteFieldPairs[n][1]);
   double propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = PriceCodec.parsePrice(propertyString);
     this.setPrice(quoteFieldPairs[n][0],propertyValue);
    } catch(Throwable t) {
    }
  }
  // Starts at 0, so "ts" is rewritten only when at least one timestamp converts to a positive
  // value.
  long ts = 0;
  ServerTime sTime = ServerTime.getInstance();
  for(int n = 0; n<timestampFieldPairs.length; n++) {
   String propertyString = node.getAttribute(timestampFieldPairs[n][1]);
   long propertyValue;
   if(propertyString!=null)
    try {
     propertyValue = Long.parseLong(propertyString);
     long ts2 = sTime.toGmtMillis(propertyValue);
     setTimestamp(timestampFieldPairs[n][0],ts2);
     ts = Math.max(ts,ts2);
    } catch(Throwable t) {
    }
  }
  if(ts > 0) {
   setTimestamp("ts",ts);
  }
  for(int n = 0; n<volumeFieldPairs.length; n++) {
   String propertyString = node.getAttribute(volumeFieldPairs[n][1]);
   long propertyValue;
   if(propertyString!=null) {
    propertyString = propertyString.trim();
    try {
     propertyValue = Long.parseLong(propertyString);
     this.setLong(volumeFieldPairs[n][0],propertyValue);
    } catch(Throwable t) {
    }
   }
  }
  for(int n = 0; n<tradeFieldPairs.length; n++) {
   String propertyString = node.getAttribute(tradeFieldPairs[n][1]);
   int propertyValue;
   if(propertyString!=null) {
    propertyString = propertyString.trim();
    try {
     propertyValue = Integer.parseInt(propertyString);
     this.setInt(tradeFieldPairs[n][0],propertyValue);
    } catch(Throwable t) {
    }
   }
  }
  for(int n = 0; n<infoFieldPairs.length; n++) {
   String propertyString = node.getAttribute(infoFieldPairs[n][1]);
   String propertyValue;
   if(propertyString!=null) {
    propertyValue = TextUtils.intern(propertyString);
    this.setString(infoFieldPairs[n][0],propertyValue);
   }
  }
  String LS = node.getAttribute("LS");
  if(LS!=null) {
   // Whenever LS is present, fast_market comes from PriceCodec.hasFractionMark on its text and
   // pre_post_trading is forced to false.
   boolean fastMarket = PriceCodec.hasFractionMark(LS);
   setBoolean("fast_market",fastMarket);
   setBoolean("pre_post_trading",false);
  }
  String BST = node.getAttribute("BST");
  if(BST != null) {
   // A present but empty BST sets best to NaN and leaves bst_prc_type untouched.
   if(BST.length() == 0)
    setPrice("best",Double.NaN);
   else {
    // Parsed before the type is set, so a parse failure leaves best and its type unchanged and the
    // exception goes to the caller's catch, skipping the SS and CA steps.
    double val = PriceCodec.parsePrice(BST);
    // the last character tells the kind of the best price
    switch(BST.charAt(BST.length() - 1)) {
     case 'A':
      setString("bst_prc_type","bst_prc_ask");
      break;
     case 'B':
      setString("bst_prc_type","bst_prc_bid");
      break;
     case 'I':
      setString("bst_prc_type","bst_prc_open");
      break;
     case 'S':
      setString("bst_prc_type","bst_prc_settlement");
      break;
     default:
      setString("bst_prc_type","bst_prc_trade");
      break;
    }
    setPrice("best",val);
   }
  }
  String SS = node.getAttribute("SS");
  if(SS != null) {
   // SS and CA are stored interned without validation.
   setString("security_status",TextUtils.intern(SS));
  }
  String CA = node.getAttribute("CA");
  if(CA != null) {
   setString("corporate_action",TextUtils.intern(CA));
  }
 }

 @Override
 public TimeWindow getThread() {
  // Null until an initFromFields meets the snapshot condition, and again after halt.
  return snapshot;
 }

 @Override
 public void halt() {
  // After this, the next qualifying init builds a new window from that call's old values.
  snapshot = null;
 }

 @Override
 public boolean checkFormatChanged() {
  // Always false for this class.
  return false;
 }
}
