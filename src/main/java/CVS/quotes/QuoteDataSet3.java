/*
 * Keeps the live quote record of one contract and fills it from XML nodes. loadInitial wipes every
 * field, reads contract-level attributes and then the per-field attributes, and update applies the
 * per-field attributes of a later packet; both route through parseFields and then send the change
 * set collected by the base class to the registered DepthListener objects. applyUpdateMap,
 * applyOriginal and applyDiff also apply any "updated" values, but they parse the rest of a change
 * map into short-lived FieldMaps that only go to the listeners and are never stored. The static
 * tables map internal field names to attribute keys, and productFlag, taken from the contract or
 * the PFI attribute, tells the price parsers which format to read. loadInitial also keeps a
 * TimeWindow built from the "ts" and "td" fields as they were before and after the reset.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

/**
 * Quote data set implementation
 */
class QuoteDataSet3 extends QuoteBase implements MarketDepthFeed
  {
  /**
   * DepthListener objects in the order they were added; each notify method walks this list front
   * to back.
   */
  private ObjectList listeners;
  /**
   * Stays null until loadInitial sees positive "ts" and "td" values both before and after a reset;
   * halt sets it back to null.
   */
  private TimeWindow history;
  /**
   * Each row holds the field name first and the attribute key last; a three-element row also names
   * a quantity field in the middle. For {"ls","lssz","L"}, attribute L is parsed, its price goes
   * to "ls" and its quantity goes to "lssz" only when above zero.
   */
  private static final String [][] priceFields =
    {{"ls", "lssz", "L"},{"hg", "H"},{"lw", "W"},{"op1", "O1"},{"op2", "O2"},
     {"cl1", "C1"},{"cl2", "C2"},{"st", "S"},{"ist", "IS"},{"ps", "P"},
     {"dhlmax", "DH"},{"dhlmin", "DL"},{"nc", "N"}};
  /**
   * Read with fractionParser instead of priceParser, and its middle quantity field is stored even
   * when the quantity is zero.
   */
  private static final String [][] impliedVolFields =  { { "iop" , "iov", "IO" } };
  /**
   * Each row pairs a field name with an attribute key whose value is a server-time long, which
   * ServerTime converts to GMT milliseconds. parseFields then overwrites "ts" with the newest
   * timestamp it saw.
   */
  private static final String [][] timestampFields =
    {{"lsts", "LT"},{"hgts", "HT"},{"lwts", "WT"},{"op1ts", "O1T"},{"op2ts", "O2T"},
     {"cl1ts", "C1T"},{"cl2ts", "C2T"},{"stts", "ST"},{"istts", "IST"},{"psts", "PT"},
     {"opsts", "OST"},{"clsts", "CST"},{"iot", "IOT"},{"ts", "T"}};
  /**
   * Whole-number attributes; parseFields trims them before parsing, but the change-map methods
   * parse them untrimmed.
   */
  private static final String [][] longFields =
    {{"vl", "V"},{"oi", "O"},{"iov", "IOV"}};
  /**
   * Empty, so every loop over it does nothing.
   */
  private static final String [][] intFields = new String [0][];
  /**
   * Values are interned before they are stored or reported.
   */
  private static final String [][] stringFields =
    {{"session_status","INF"},{"security_status","SS"},{"corporate_action","CA"}};
  // format flag passed to the price parsers
  private char productFlag;
  /**
   * Shared by every parse in this object: each parse call replaces the price, quantity and market
   * condition, so results must be read before the next parse.
   */
  private ExtendedPriceParser priceParser;
  /**
   * Used only for the impliedVolFields rows.
   */
  private BasicPriceParser fractionParser;

  /**
   * QuoteDataSet3 constructor
   */
  public QuoteDataSet3(Contract contract)
    {
    // Marks the data as coming from the server source.
    super(contract, DataSource2.SERVER);
    // Starting format flag; a PFI attribute seen in loadInitial can replace it.
    productFlag = contract.getPriceSymbol();
    priceParser = new ExtendedPriceParser();
    fractionParser = new BasicPriceParser();
    listeners = new ObjectList(1);
    }

  /**
   * QuoteDataSet3 copy constructor
   */
  public QuoteDataSet3(QuoteDataSet3 rhs)
    {
    // The copy gets its own parsers and an empty listener list, and history is left null, so
    // listeners and the time window are not carried over.
    super(rhs);
    productFlag = rhs.productFlag;
    priceParser = new ExtendedPriceParser();
    fractionParser = new BasicPriceParser();
    listeners = new ObjectList(1);
    }

  /**
   * Disposes of all resources allocated by the object
   */
  @Override
  public void release()
    {
    // Leaves at once if already released, so listeners are not released a second time.
    if(this.isReleased2())
      return;
    listeners.release();
    super.release();
    }

  /**
   * Creates a copy of this object
   */
  @Override
  public Object clone()
    {
    // Goes through the copy constructor, so the clone starts with no listeners.
    return new QuoteDataSet3(this);
    }

  /**
   * Adds a listener for market depth changes
   */
  @Override
  public void addListener(DepthListener listener)
    {
    // A listener added twice is stored twice and then notified twice.
    listeners.add(listener);
    }

  /**
   * Removes a listener of market depth changes
   */
  @Override
  public void removeListener(DepthListener listener)
    {
    // Matches by reference, not by equals.
    listeners.removeIdentity(listener);
    }

  /**
   * Reads the change set the base class has collected from the set* calls. When it holds fields,
   * each listener gets onStarted and the set is then cleared, so the next notice reports only
   * later changes; an empty set is left as it is and nobody is told.
   */
  private void notifyUpdateStarted()
    {
    DataSetFields changes = getChange();
    if(!(changes.getFieldCount()>0))
      return;
    for(int i=0; i<listeners.size(); i++)
      ((DepthListener)listeners.get(i)).onStarted(this, changes);
    clearChanges();
    }

  /**
   * Sends a map built by applyUpdateMap to each listener's onStopped; an empty map sends nothing.
   */
  private void notifyUpdated(DataSetFields changes)
    {
    if(!(changes.getFieldCount()>0))
      return;
    for(int i=0; i<listeners.size(); i++)
      ((DepthListener)listeners.get(i)).onStopped(this, changes);
    }

  /**
   * Sends a map of original values built by applyOriginal to each listener's onError; an empty map
   * sends nothing.
   */
  private void notifyFieldsChanged(DataSetFields changes)
    {
    if(!(changes.getFieldCount()>0))
      return;
    for(int i=0; i<listeners.size(); i++)
      ((DepthListener)listeners.get(i)).onError(this, changes);
    }

  /**
   * Sends new values with their matching original values to each listener's onUpdated. Only the
   * size of the changed map is checked, so the original map may be empty.
   */
  private void notifyChangedFrom(DataSetFields changes, DataSetFields originalValues)
    {
    if(!(changes.getFieldCount()>0))
      return;
    for(int i=0; i<listeners.size(); i++)
      ((DepthListener)listeners.get(i)).onUpdated(this, changes, originalValues);
    }

  /**
   * (DataSet3)Initializes the dataset to the initial state 
   */
  public void loadInitial(XmlNode ds3)
    {
    // The previous "ts" and "td" values are read before resetState erases them, because they start
    // the history window below.
    long originalLastTime = 0;
    int originalLastThread = 0;
    try  {
      NamedTimestamp nmTs = getFields().getStringField("ts");
      if(nmTs != null)
        originalLastTime = nmTs.getTimestamp();
      LabeledInt sizeField = getFields().getTimeField("td");
      if(sizeField != null)
        originalLastThread = sizeField.getSize();
      }
    catch(Throwable exc)    {
      // A failure here is only reported, and the starting values stay zero, which keeps history
      // from being touched.
      ErrorReporter.report(exc, getClass(), "step 1 when updating the last offline descriptor for "+getContract());
      }
    // Every field is erased, so only what this node carries remains afterwards.
    resetState(); // clear all fields
    try  {
      String attrStr = ds3.getAttribute("PFI");
      if(attrStr != null)
        {
        // Taking the first character means an empty PFI throws, and the outer catch then skips all
        // later attributes and parseFields.
        productFlag = attrStr.charAt(0);
        setChar("pfi", productFlag);
        }
      attrStr = ds3.getAttribute("R");
      if(attrStr != null)
        {
      try {
        // Boolean.valueOf gives true only for "true" in any letter case; every other text stores
        // false.
        setBoolean("realtime", Boolean.valueOf(attrStr).booleanValue());
        }
      catch(Throwable exc)
        {
        ErrorReporter.report(exc, getClass(), "parse: R");
        }
        }
      attrStr = ds3.getAttribute("TS");
      if(attrStr != null)
        {
      try {
        // TS is parsed with the productFlag that PFI may have just set, which is why PFI is read
        // first.
        priceParser.parse(productFlag, attrStr);
        setDouble("tick_size", priceParser.getPrice());
        }
      catch(Throwable exc)
        {
        ErrorReporter.report(exc, getClass(), "parse: TS");
        }
        }
      attrStr = ds3.getAttribute("CF");
      if(attrStr != null)
        {
      try {
        // A malformed CF is reported and the other attributes are still read.
        setDouble("currency_factor", Double.parseDouble(attrStr));
        }
      catch(Throwable exc)
        {
        ErrorReporter.report(exc, getClass(), "parse: CF");
        }
        }
      attrStr = ds3.getAttribute("CY");
      if(attrStr != null)
        setString("currency_type", TextUtils.intern(attrStr));
      // PF wins; F is read only when PF is missing.
      attrStr = ds3.getAttribute("PF");
      if(attrStr != null)    
        setString("formula", TextUtils.copyString(attrStr));
      else
        {
        attrStr = ds3.getAttribute("F");
        if(attrStr != null)
          setString("formula", TextUtils.copyString(attrStr));
        }
      attrStr = ds3.getAttribute("EF");
      if(attrStr != null)    
        setString("oe_formula", TextUtils.copyString(attrStr));
      attrStr = ds3.getAttribute("E");
      if(attrStr != null)
        {
        // A date that DateParser cannot read comes back null, and the field is then left unset.
        DateTime exp_date = DateParser.parse(attrStr);
        if(exp_date != null)
          setDate("dtexp", exp_date);
        }
      attrStr = ds3.getAttribute("AD");
      if(attrStr != null)
        {
        DateTime ad_date = DateParser.parse(attrStr);
        if(ad_date != null)
          setDate("dtact", ad_date);
        }
      // Runs after the contract attributes so the prices are read with the final productFlag.
      parseFields(ds3);
      }
    catch(Throwable exc)
      {
      ErrorReporter.report(exc, getClass(), "init quote ds");
      }
    long lastTime = 0;
    int lastThread = 0;
    try  {
      // The values after parsing, read the same way as before the reset.
      NamedTimestamp nmTs = getFields().getStringField("ts");
      if(nmTs != null)
        lastTime = nmTs.getTimestamp();
      LabeledInt sizeField = getFields().getTimeField("td");
      if(sizeField != null)
        lastThread = sizeField.getSize();
      }
    catch(Throwable exc)    {
      ErrorReporter.report(exc, getClass(), "step 2 when updating the last offline descriptor for "+getContract());
      }
    // The window is touched only when all four values are positive. The first time, it starts from
    // the old values; later calls move only its step and end. With old td 3 and ts 1000, then new
    // td 5 and ts 2000, it gets count 3, start 1000, step 5 and end 2000.
    if(originalLastThread > 0 && originalLastTime > 0 && lastThread > 0 && lastTime > 0)
      {
      if(history == null)
        {
        history = new TimeWindow();
        history.setCount(originalLastThread);
        history.setStartTime(originalLastTime);
        }
      history.setStep(lastThread);
      history.setEndTime(lastTime);
      }
    // Listeners get onStarted with everything the reset and the parse changed.
    notifyUpdateStarted();
    }

  /**
   * (DataSet3)Applies a map that describes difference between original and current quote update
   */
  public void applyUpdateMap(XmlNode map)
    {
    // A null map is ignored, and listeners are not told.
    if(map == null)
      return;    
    // With no "updated" child, one is built from the map's own H, W and T attributes. T alone is
    // not enough: H or W must be present.
    XmlNode updatedChild = map.getChild("updated");
    if(updatedChild == null)
      {
      String high = map.getAttribute("H");
      String wide = map.getAttribute("W");
      String time = map.getAttribute("T");
      if(high != null || wide != null)
        {
        updatedChild = new XmlNode("updated");
        if(high != null)
          updatedChild.setAttribute("H", high);
        if(wide != null)
          updatedChild.setAttribute("W", wide);
        if(time != null)
          updatedChild.setAttribute("T", time);
        }
      }
    if(updatedChild != null)
      update(updatedChild);
    // make a list of all changed values
    FieldMap originalFields = new FieldMap();
    // The price and quantity of each price attribute found are collected; a value that fails to
    // parse just drops that row.
    for(int i=0; i<priceFields.length; i++)
      if(map.getAttribute(priceFields[i][priceFields[i].length-1]) != null)
        {
        try {
          priceParser.parse(productFlag, map.getAttribute(priceFields[i][priceFields[i].length-1]));
          double size = priceParser.getPrice();
          String fName = priceFields[i][0];
          DoubleField field = new DoubleField(fName);
          field.setValue(size);
          originalFields.put(fName, field);
          long qty = priceParser.getQuantity();
          if(qty > 0 && priceFields[i].length > 2)
            {
            fName = priceFields[i][1];
            LongField field2 = new LongField(fName);
            field2.setValue(qty);
            originalFields.put(fName, field2);
            }
          }
        catch(Throwable exc)
          {}
        }

    // lookup for timestamps
    ServerTime tconv = ServerTime.getInstance();
    // Timestamp attributes go through the same server-to-GMT conversion as in parseFields;
    // unreadable ones are skipped.
    for(int j=0; j<timestampFields.length; j++)
      {
      String valueStr = map.getAttribute(timestampFields[j][1]);
      if(valueStr == null)
        continue;
      try  {
        long value = tconv.toGmtMillis(Long.parseLong(valueStr));
        String fName = timestampFields[j][0];
        TimeValue2 field = new TimeValue2(fName);
        field.setValue(value);
        originalFields.put(fName, field);
        }
      catch(Throwable exc) {
        continue;
        }
      }

    // lookup for integers
    for(int i=0; i<longFields.length; i++)
      {
      String valueStr = map.getAttribute(longFields[i][1]);
      if(valueStr == null)
        continue;
      try  {
        long value = Long.parseLong(valueStr);
        String fName = longFields[i][0];
        LongField field = new LongField(fName);
        field.setValue(value);
        originalFields.put(fName, field);
        }
      catch(Throwable exc) {
        continue;
        }
      }
    for(int i=0; i<intFields.length; i++)
      {
      String valueStr = map.getAttribute(intFields[i][1]);
      if(valueStr == null)
        continue;
      try  {
        int value = Integer.parseInt(valueStr);
        String fName = intFields[i][0];
        IntField field = new IntField(fName);
        field.setValue(value);
        originalFields.put(fName, field);
        }
      catch(Throwable exc) {
        continue;
        }
      }
    // String attributes are interned and always added when present.
    for(int i=0; i<stringFields.length; i++)
      {
      String value = map.getAttribute(stringFields[i][1]);
      if(value == null)
        continue;
      value = TextUtils.intern(value);
      String fName = stringFields[i][0];
      StringField field = new StringField(fName);
      field.setValue(value);
      originalFields.put(fName, field);
      }
    // The collected fields go to onStopped, and the map is released at once, so listeners should
    // not keep it.
    notifyUpdated(originalFields);
    originalFields.release();
    }

  /**
   * (DataSet3)Applies a map that describes difference between original and current quote update
   */
  public void applyOriginal(XmlNode map)
    {
    // Reads original values from an "orig" child when there is one, or else from the map itself.
    XmlNode original = map.getChild("orig");
    if(original == null)
      original = map;
    // make a list of all changed values
    FieldMap originalFields = new FieldMap();
    // Prices are collected as in applyUpdateMap, but from the original node.
    for(int i=0; i<priceFields.length; i++)
      if(original.getAttribute(priceFields[i][priceFields[i].length-1]) != null)
        {
        try  {
          priceParser.parse(productFlag, original.getAttribute(priceFields[i][priceFields[i].length-1]));
          double size = priceParser.getPrice();
          String fName = priceFields[i][0];
          DoubleField field = new DoubleField(fName);
          field.setValue(size);
          originalFields.put(fName, field);
          long qty = priceParser.getQuantity();
          if(qty > 0 && priceFields[i].length > 2)
            {
            fName = priceFields[i][1];
            LongField field2 = new LongField(fName);
            field2.setValue(qty);
            originalFields.put(fName, field2);
            }
          }
        catch(Throwable exc)
          {}
        }

    // lookup for timestamps
    ServerTime tconv = ServerTime.getInstance();
    for(int j=0; j<timestampFields.length; j++)
      {
      String valueStr = original.getAttribute(timestampFields[j][1]);
      if(valueStr == null)
        continue;
      try  {
        long value = tconv.toGmtMillis(Long.parseLong(valueStr));
        String fName = timestampFields[j][0];
        TimeValue2 field = new TimeValue2(fName);
        field.setValue(value);
        originalFields.put(fName, field);
        }
      catch(Throwable exc) {
        continue;
        }
      }

    // lookup for integers
    for(int i=0; i<longFields.length; i++)
      {
      String valueStr = original.getAttribute(longFields[i][1]);
      if(valueStr == null)
        continue;
      try  {
        long value = Long.parseLong(valueStr);
        String fName = longFields[i][0];
        LongField field = new LongField(fName);
        field.setValue(value);
        originalFields.put(fName, field);
        }
      catch(Throwable exc) {
        continue;
        }
      }
    for(int i=0; i<intFields.length; i++)
      {
      String valueStr = original.getAttribute(intFields[i][1]);
      if(valueStr == null)
        continue;
      try  {
        int value = Integer.parseInt(valueStr);
        String fName = intFields[i][0];
        IntField field = new IntField(fName);
        field.setValue(value);
        originalFields.put(fName, field);
        }
      catch(Throwable exc) {
        continue;
        }
      }
    for(int i=0; i<stringFields.length; i++)
      {
      String value = original.getAttribute(stringFields[i][1]);
      if(value == null)
        continue;
      value = TextUtils.intern(value);
      String fName = stringFields[i][0];
      StringField field = new StringField(fName);
      field.setValue(value);
      originalFields.put(fName, field);
      }
    // Listeners get the original values through onError before the update is applied, which is the
    // reverse of applyUpdateMap.
    notifyFieldsChanged(originalFields);
    originalFields.release();

    // apply change between update and original
    XmlNode updatedChild = map.getChild("updated");
    // The same "updated" child rule as in applyUpdateMap; this part runs after the notice.
    if(updatedChild == null)
      {
      String high = map.getAttribute("H");
      String wide = map.getAttribute("W");
      String time = map.getAttribute("T");
      if(high != null || wide != null)
        {
        updatedChild = new XmlNode("updated");
        if(high != null)
          updatedChild.setAttribute("H", high);
        if(wide != null)
          updatedChild.setAttribute("W", wide);
        if(time != null)
          updatedChild.setAttribute("T", time);
        }
      }
    if(updatedChild != null)
      update(updatedChild);
    }

  /**
   * (DataSet3)Applies a map that describes difference between original and current quote update
   */
  public void applyDiff(XmlNode map)
    {
    // Unlike applyUpdateMap, a null map is not checked for here and would throw.
    XmlNode updatedChild = map.getChild("updated");
    if(updatedChild == null)
      {
      String high = map.getAttribute("H");
      String wide = map.getAttribute("W");
      String time = map.getAttribute("T");
      if(high != null || wide != null)
        {
        updatedChild = new XmlNode("updated");
        if(high != null)
          updatedChild.setAttribute("H", high);
        if(wide != null)
          updatedChild.setAttribute("W", wide);
        if(time != null)
          updatedChild.setAttribute("T", time);
        }
      }
    if(updatedChild != null)
      update(updatedChild);
    XmlNode original = map.getChild("orig");
    // With no "orig" child, the map itself supplies the originals, so both maps end up with the
    // same values.
    if(original == null)
      original = map;
    // make a list of all changed values
    FieldMap originalFields = new FieldMap();
    FieldMap changedFields = new FieldMap();
    // Each field is read from the map first; an original is read only if the new value parsed.
    // originalFields therefore never holds a name that changedFields lacks.
    for(int i=0; i<priceFields.length; i++)
      {
      String fieldDefName = priceFields[i][priceFields[i].length-1];
      if(map.getAttribute(fieldDefName) != null)
        {
        try  {
          priceParser.parse(productFlag, map.getAttribute(fieldDefName));
          double size = priceParser.getPrice();
          String fName = priceFields[i][0];
          DoubleField field = new DoubleField(fName);
          field.setValue(size);
          changedFields.put(fName, field);
          long qty = priceParser.getQuantity();
          if(qty > 0 && priceFields[i].length > 2)
            {
            fName = priceFields[i][1];
            LongField field2 = new LongField(fName);
            field2.setValue(qty);
            changedFields.put(fName, field2);
            }
          }
        catch(Throwable exc) {
          // When the new value fails to parse, the original for the field is also skipped.
          continue;
          }
        if(original.getAttribute(fieldDefName) != null)
          {
          try  {
            priceParser.parse(productFlag, original.getAttribute(fieldDefName));
            double size = priceParser.getPrice();
            String fName = priceFields[i][0];
            DoubleField field = new DoubleField(fName);
            field.setValue(size);
            originalFields.put(fName, field);
            long qty = priceParser.getQuantity();
            if(qty > 0 && priceFields[i].length > 2)
              {
              fName = priceFields[i][1];
              LongField field2 = new LongField(fName);
              field2.setValue(qty);
              originalFields.put(fName, field2);
              }
            }
          catch(Throwable exc)
            {}
          }
        }
      }

    // lookup for timestamps
    ServerTime tconv = ServerTime.getInstance();
    // Timestamps follow the same rule: the original is converted only when the changed value was
    // converted.
    for(int j=0; j<timestampFields.length; j++)
      {
      String fieldDefName = timestampFields[j][1];
      String valueStr = map.getAttribute(fieldDefName);
      if(valueStr == null)
        continue;
      try  {
        long value = tconv.toGmtMillis(Long.parseLong(valueStr));
        String fName = timestampFields[j][0];
        TimeValue2 field = new TimeValue2(fName);
        field.setValue(value);
        changedFields.put(fName, field);
        }
      catch(Throwable exc) {
        continue;
        }
      valueStr = original.getAttribute(fieldDefName);
      if(valueStr != null)
        {
        try  {
          long value = tconv.toGmtMillis(Long.parseLong(valueStr));
          String fName = timestampFields[j][0];
          TimeValue2 field = new TimeValue2(fName);
          field.setValue(value);
          originalFields.put(fName, field);
          }
        catch(Throwable exc)
          {}
        }
      }

    // Whole numbers follow the same changed-then-original pattern; a failed original just leaves
    // that field out of originalFields.
    for(int i=0; i<longFields.length; i++)
      {
      String fieldDefName = longFields[i][1];
      String valueStr = map.getAttribute(fieldDefName);
      if(valueStr != null)
        {
        try {
          long value = Long.parseLong(valueStr);
          String fName = longFields[i][0];
          LongField field = new LongField(fName);
          field.setValue(value);
          changedFields.put(fName, field);
          }
        catch(Throwable exc) {
          continue;
          }
        valueStr = original.getAttribute(fieldDefName);
        if(valueStr != null)
          {
          try {
            long value = Long.parseLong(valueStr);
            String fName = longFields[i][0];
            LongField field = new LongField(fName);
            field.setValue(value);
            originalFields.put(fName, field);
            }
          catch(Throwable exc) {
            }
          }
        }
      }
    for(int i=0; i<intFields.length; i++)
      {
      String fieldDefName = intFields[i][1];
      String valueStr = map.getAttribute(fieldDefName);
      if(valueStr != null)
        {
        try {
          int value = Integer.parseInt(valueStr);
          String fName = intFields[i][0];
          IntField field = new IntField(fName);
          field.setValue(value);
          changedFields.put(fName, field);
          }
        catch(Throwable exc) {
          continue;
          }
        valueStr = original.getAttribute(fieldDefName);
        if(valueStr != null)
          {
          try {
            int value = Integer.parseInt(valueStr);
            String fName = intFields[i][0];
            IntField field = new IntField(fName);
            field.setValue(value);
            originalFields.put(fName, field);
            }
          catch(Throwable exc) {
            }
          }
        }
      }
    // Strings follow the same pattern, with both values interned.
    for(int i=0; i<stringFields.length; i++)
      {
      String fieldDefName = stringFields[i][1];
      String value = map.getAttribute(fieldDefName);
      if(value != null)
        {
        value = TextUtils.intern(value);
        // make field first
        try {
          String fName = stringFields[i][0];
          StringField field = new StringField(fName);
          field.setValue(value);
          changedFields.put(fName, field);
          }
        catch(Throwable exc) {
          continue;
          }
        // now, get the original value
        value = original.getAttribute(fieldDefName);
        if(value != null)
          {
          value = TextUtils.intern(value);
          try {
            String fName = stringFields[i][0];
            StringField field = new StringField(fName);
            field.setValue(value);
            originalFields.put(fName, field);
            }
          catch(Throwable exc)
            {
            }
          }
        }
      }
    // Both maps go to onUpdated together and are then released.
    notifyChangedFrom(changedFields, originalFields);
    changedFields.release();
    originalFields.release();
    }

  /**
   * (QuotePacket)Updates the dataset with a new values 
   */
  public void update(XmlNode updatePacket)
    {
    try  {
      parseFields(updatePacket);
      }
    catch(Throwable exc)
      {
      ErrorReporter.report(exc, getClass(), "update quote ds");
      }
    notifyUpdateStarted();
    }

  /**
   * Writes each known attribute of the node into the stored fields through the base class setters,
   * which record the changes. Any attribute missing from the node leaves its field unchanged.
   */
  private void parseFields(XmlNode source)
    {
    for(int i=0; i<priceFields.length; i++)
      {
      String[] fields = priceFields[i];
      String attr = source.getAttribute(fields[fields.length-1]);
      if(attr != null)
        {
        try {
          priceParser.parse(productFlag, attr);
          setPrice(fields[0], priceParser.getPrice());
          long vol = priceParser.getQuantity();
          // The quantity is written only when above zero, so a price with no size keeps the
          // earlier size.
          if(vol > 0 && fields.length > 2)
            setLong(fields[1], vol);
          }
        catch(Throwable exc)
          {}
        }
      }
    for( int i = 0; i < impliedVolFields.length; ++i ) {
      String[] fields = impliedVolFields[ i ];
      String attr = source.getAttribute( fields[ fields.length - 1 ]);
      if( attr != null ) {
        try {
          fractionParser.parse( productFlag, attr );
          setPrice( fields[ 0 ], fractionParser.getPrice() );

          if( fields.length > 2 ) {
            // Unlike the price rows, the quantity is written even when zero.
            setLong( fields[ 1 ], fractionParser.getQuantity() );
            }
          }
        catch( Throwable exc ) {
          }
        }
      }

    // Keeps the newest converted timestamp, so "ts" shows the latest event in the packet, even
    // when the packet also carried its own T value.
    long lastestTimestamp = 0;
    ServerTime tconv = ServerTime.getInstance();
    for(int i=0; i<timestampFields.length; i++)
      {
      String timestampValue = source.getAttribute(timestampFields[i][1]);
      if(timestampValue != null)
        try  {
          long tstamp = tconv.toGmtMillis(Long.parseLong(timestampValue));
          setTimestamp(timestampFields[i][0], tstamp);
          lastestTimestamp = Math.max(lastestTimestamp, tstamp);
          }
        catch(Throwable exc)
          {}
      }
    // "ts" is left alone when no timestamp in this packet was readable.
    if(lastestTimestamp > 0)
      setTimestamp("ts", lastestTimestamp);
    for(int i=0; i<longFields.length; i++)
      {
      String longValue = source.getAttribute(longFields[i][1]);
      if(longValue != null)
        {
        // Spaces around whole numbers are trimmed before parsing.
        longValue = longValue.trim();
        try  {
          long value = Long.parseLong(longValue);
          setLong(longFields[i][0], value);
          }        
        catch(Throwable exc)
          {}
        }
      }
    for(int i=0; i<intFields.length; i++)
      {
      String intValue = source.getAttribute(intFields[i][1]);
      if(intValue != null)
        {
        intValue = intValue.trim();
        try  {
          int value = Integer.parseInt(intValue);
          setInt(intFields[i][0], value);
          }        
        catch(Throwable exc)
          {}
        }
      }
    for(int i=0; i<stringFields.length; i++)
      {
      String value = source.getAttribute(stringFields[i][1]);
      if(value != null)
        {
        value = TextUtils.intern(value);
        setString(stringFields[i][0], value);
        }
      }
    if(source.getAttribute("L") != null)
      {
      // L is parsed again only to read its market condition. This parse is not wrapped, so a bad L
      // throws to the caller and the D and BST attributes are skipped.
      priceParser.parse(productFlag, source.getAttribute("L"));
      setBoolean("fast_market",
        priceParser.getMarketCondition() == MarketCondition.FAST_MARKET ? true : false);
      setBoolean("pre_post_trading",
        priceParser.getMarketCondition() == MarketCondition.PRE_OR_POST_TRADING ? true : false);
      }
    // special handling for date and trading date
    String dttdStr = source.getAttribute("D");
    if(dttdStr != null)
      {
      DateTime dttd = DateParser.parse(dttdStr);
      if(dttd != null)
        {        
        // The trading date is stored, and "td" gets the year of that date.
        setDate("dttd", dttd);
        setInt("td", dttd.getYear()); 
        }
      }
    String bstStr = source.getAttribute("BST");
    if(bstStr != null)
      {
      // An empty BST clears the best price to NaN and leaves "bst_prc_type" as it was.
      if(bstStr.length() == 0)
        setPrice("best", Double.NaN);
      else
        {
        try {
          priceParser.parse(productFlag, bstStr);
          double price = priceParser.getPrice();
          switch(bstStr.charAt(bstStr.length()-1))
            {
            case 'A' :
              setString("bst_prc_type", "bst_prc_ask");
              break;
            case 'B' :
              setString("bst_prc_type", "bst_prc_bid");
              break;
            case 'S' :
              setString("bst_prc_type", "bst_prc_settlement");
              break;
            case 'I' :
              setString("bst_prc_type", "bst_prc_open");
              break;
            default :
              setString("bst_prc_type", "bst_prc_trade");
            }
          setPrice("best", price);
          }
        catch(Throwable exc)
          {
          ErrorReporter.report(exc, getClass(), "parse: BST from "+bstStr);
          }
        }  
      }
    }

  /**
   * Returns history of this dataset
   */
  @Override
  public TimeWindow getThread()
    {
    // Null until loadInitial has built a window, and again after halt.
    return history;
    }

  /**
   * Clears the history of this dataset
   */
  @Override
  public void halt()
    {
    // The next loadInitial that qualifies builds a new window from the values present at that
    // moment.
    history = null;
    }

  /**
   * Checks if source of information changed, and updates internally keeped information
   * @return true if format was changed and re-initialization should be performed, false otherwise
   */
  @Override
  public boolean checkFormatChanged()
    {
    Contract contract = getContract();
    // When the flag differs it is replaced at once, so only the first call after a change returns
    // true.
    if(productFlag != contract.getPriceSymbol())
      {
      productFlag = contract.getPriceSymbol();
      return true;
      }
    return false;
    }
  }
