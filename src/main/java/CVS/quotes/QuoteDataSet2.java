/*
 * Keeps a contract's quote fields and tells registered DepthListeners when they change. Incoming
 * XML nodes are read through static tables that map each attribute to a field name and a value
 * type. Prices go through the shared ValueParser, timestamps are converted, and volume, count and
 * status values are parsed directly. applyFields, called from initQuote and updateQuote, writes
 * values into the data set and then reports them through onStarted. loadSnapshot, loadWithOriginal
 * and loadDiff instead parse the same attributes into a temporary FieldMap, pass it to onStopped,
 * onError or onUpdated, and release it. They also route any high, low or "updated" data through
 * updateQuote.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

class QuoteDataSet2 extends QuoteBase implements MarketDepthFeed {
    /**
     * Registered DepthListeners, notified in the order they were added; each fire method loops
     * over them by index.
     */
    private ObjectList listeners;
    /**
     * Each row is {value field, extra field, XML attribute}. The price part is stored under the
     * first name, and a positive extra from the parser is stored as a long under the second name.
     */
    private static final String[][] sizeFields = new String[][]{{"ls", "lssz", "LS"}};
    /**
     * Rows are {field, XML attribute}. Despite the table name, every value is decoded by
     * priceParser and stored as a price.
     */
    private static final String[][] intFields = new String[][]{{"hg", "HG"}, {"lw", "LW"}, {"op", "OP"}, {"op1", "O1"}, {"op2", "O2"}, {"cl", "CL"}, {"cl1", "C1"}, {"cl2", "C2"}, {"st", "ST"}, {"ist", "IST"}, {"ps", "PS"}, {"dhlmax", "DHLMAX"}, {"dhlmin", "DHLMIN"}, {"nc", "NC"}};
    /**
     * Each row is {field, XML attribute}. applyFields reads these as compact timestamps plus
     * timeOffset, while the load methods read them as plain longs passed through
     * ServerTime.toGmtMillis.
     */
    private static final String[][] timestampFields = new String[][]{{"lsts", "LSTS"}, {"hgts", "HGTS"}, {"lwts", "LWTS"}, {"opts", "OPTS"}, {"op1ts", "O1TS"}, {"op2ts", "O2TS"}, {"clts", "CLTS"}, {"cl1ts", "C1TS"}, {"cl2ts", "C2TS"}, {"stts", "STTS"}, {"istts", "ISTTS"}, {"psts", "PSTS"}, {"opsts", "OpenSessionTS"}, {"clsts", "CloseSessionTS"}, {"ts", "TS"}};
    /**
     * Each row is {field, XML attribute}; the values are parsed with Long.parseLong, and a value
     * that fails to parse is skipped.
     */
    private static final String[][] volumeFields = new String[][]{{"vl", "TV"}, {"oi", "OI"}};
    /**
     * Each row is {field, XML attribute}; the values are parsed with Integer.parseInt, and a value
     * that fails to parse is skipped.
     */
    private static final String[][] countFields = new String[][]{{"cts", "CTS"}};
    /**
     * Each row is {field, XML attribute}; the value is interned and stored as a string, with no
     * further parsing.
     */
    private static final String[][] statusFields = new String[][]{{"session_status", "status"}};
    /**
     * A single parser reused for every price. It holds only the result of its last parse, so each
     * caller reads getValue and getExtra right after calling parse.
     */
    private ValueParser priceParser;
    /**
     * Set only by the contract constructor and left null by the copy constructor, which is why
     * applyExpiryFields checks for null first.
     */
    private SubscriptionFlags flags;
    /**
     * The contract's price symbol, passed to every priceParser.parse call.
     */
    private char separator;
    /**
     * Added to every compact timestamp parsed in applyFields; the load methods do not use it.
     */
    private long timeOffset;

    public QuoteDataSet2(Contract contract, DataSource2 dataSource) {
        super(contract, dataSource);
        this.separator = contract.getPriceSymbol();
        this.listeners = new ObjectList(1);
        this.priceParser = new ValueParser(this);
        this.flags = new SubscriptionFlags(contract);
        this.timeOffset = TimeUtils.getTimeValue(contract);
    }

    /**
     * Copies the separator and the offset from the source, but gives this copy an empty listener
     * list and its own parser. flags stays null here, so expiry and underlying fields are never
     * filled on a copy.
     */
    public QuoteDataSet2(QuoteDataSet2 o) {
        super(o);
        this.separator = o.separator;
        this.timeOffset = o.timeOffset;
        this.listeners = new ObjectList(1);
        this.priceParser = new ValueParser(this);
    }

    /**
     * Guarded by isReleased2, so a second call does not release the listener list again.
     */
    @Override
    public void release() {
        if (!this.isReleased2()) {
            this.listeners.release();
            super.release();
        }
    }

    @Override
    public TimeWindow getThread() {
        return null;
    }

    @Override
    public void halt() {
    }

    @Override
    public Object clone() {
        return new QuoteDataSet2(this);
    }

    @Override
    public void addListener(DepthListener l) {
        this.listeners.add(l);
    }

    @Override
    public void removeListener(DepthListener l) {
        this.listeners.removeIdentity(l);
    }

    /**
     * Sends the change set from getChange to each listener's onStarted and then clears it. When
     * the set has no fields it returns at once, without notifying listeners or calling
     * clearChanges.
     */
    private void fireInitialized() {
        DataSetFields changes = this.getChange();
        if (changes.getFieldCount() <= 0) {
            return;
        }
        for (int pos = 0; pos < this.listeners.size(); ++pos) {
            DepthListener l = (DepthListener) this.listeners.get(pos);
            l.onStarted(this, changes);
        }
        this.clearChanges();
    }

    /**
     * Delivers the temporary map to onStopped. Callers release the map straight after this
     * returns, so listeners must not keep a reference to it.
     */
    private void fireFieldsChanged(DataSetFields fields) {
        if (fields.getFieldCount() <= 0) {
            return;
        }
        for (int pos = 0; pos < this.listeners.size(); ++pos) {
            DepthListener l = (DepthListener) this.listeners.get(pos);
            l.onStopped(this, fields);
        }
    }

    /**
     * Same pattern as fireFieldsChanged, but delivers the map to onError; an empty map notifies
     * nobody.
     */
    private void fireFieldsRemoved(DataSetFields fields) {
        if (fields.getFieldCount() <= 0) {
            return;
        }
        for (int pos = 0; pos < this.listeners.size(); ++pos) {
            DepthListener l = (DepthListener) this.listeners.get(pos);
            l.onError(this, fields);
        }
    }

    /**
     * Delivers the new values together with the matching originals to onUpdated. Only the new
     * map's size is checked, so an empty originals map is still passed on.
     */
    private void fireFieldsReplaced(DataSetFields fields, DataSetFields originals) {
        if (fields.getFieldCount() <= 0) {
            return;
        }
        for (int pos = 0; pos < this.listeners.size(); ++pos) {
            DepthListener l = (DepthListener) this.listeners.get(pos);
            l.onUpdated(this, fields, originals);
        }
    }

    @Override
    public boolean checkFormatChanged() {
        return false;
    }

    /**
     * Each checkFlag call uses one of SubscriptionFlags' ten allowed checks, so a call can use up
     * to two. Once the limit is reached, this method returns at the top and neither field is
     * looked up again. A flag is set only when its value was actually stored, so a node missing
     * the attributes leaves the field open for a later node.
     */
    private void applyExpiryFields(XmlNode node) {
        String undKey;
        if (this.flags == null || !this.flags.hasRemaining()) {
            return;
        }
        if (this.flags.checkFlag(SpecialField.OPTIONS_UNDERLYING)) {
            String undYear = node.getAttribute("Year");
            // A node without UnderlyingMonth falls back to the Month attribute; all three parts
            // must be present or nothing is stored.
            String undMonth = node.getAttribute("UnderlyingMonth");
            if (undMonth == null) {
                undMonth = node.getAttribute("Month");
            }
            undKey = node.getAttribute("UnderlyingFuture");
            if (undYear != null && undMonth != null && undKey != null) {
                // The key, month and year are joined with no separator in that order, so key "AB",
                // month "C" and year "9" give "ABC9".
                StringBuffer buffer = new StringBuffer(undKey.length() + undMonth.length() + undYear.length());
                buffer.append(undKey);
                buffer.append(undMonth);
                buffer.append(undYear);
                setString("option_underying", buffer.toString());
                this.flags.setFlag(SpecialField.OPTIONS_UNDERLYING);
            }
        }
        // undKey is reused here to hold the "exp" attribute; the expiration date is stored only
        // when that attribute exists.
        if (this.flags.checkFlag(SpecialField.EXPIRATION_DATE) && (undKey = node.getAttribute("exp")) != null) {
            setDate("dtexp", DateParser.parse(undKey));
            this.flags.setFlag(SpecialField.EXPIRATION_DATE);
        }
    }

    /**
     * Clears existing state with resetState before applying the node. A failure while applying is
     * reported rather than thrown, and listeners are still notified of whatever fields were set
     * before the failure.
     */
    public void initQuote(XmlNode node) {
        this.resetState();
        try {
            this.applyExpiryFields(node);
            this.applyFields(node);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "init quote ds");
        }
        this.fireInitialized();
    }

    /**
     * Does nothing for a null node. Otherwise it first applies high, low and timestamp data
     * through updateQuote, which stores them and fires onStarted. It then parses the node's
     * attributes into a temporary map that is never stored in this data set, and sends that map to
     * onStopped.
     */
    public void loadSnapshot(XmlNode node) {
        if (node == null) {
            return;
        }
        XmlNode updatedNode = node.getChild("updated");
        // When the node has no "updated" child but carries HG or LW, a synthetic "updated" node is
        // built from HG, LW and TS. A TS on its own does not create one.
        if (updatedNode == null) {
            String hight = node.getAttribute("HG");
            String low = node.getAttribute("LW");
            String timestamp = node.getAttribute("TS");
            if (hight != null || low != null) {
                updatedNode = new XmlNode("updated");
                if (hight != null) {
                    updatedNode.setAttribute("HG", hight);
                }
                if (low != null) {
                    updatedNode.setAttribute("LW", low);
                }
                if (timestamp != null) {
                    updatedNode.setAttribute("TS", timestamp);
                }
            }
        }
        if (updatedNode != null) {
            this.updateQuote(updatedNode);
        }
        FieldMap fieldMap = new FieldMap();
        int index = 0;
        while (index < sizeFields.length) {
            String attr = node.getAttribute(sizeFields[index][2]);
            if (attr != null) {
                this.priceParser.parse(this.separator, attr);
                String fieldName = sizeFields[index][0];
                DoubleField field = new DoubleField(fieldName);
                field.setValue(this.priceParser.getValue());
                fieldMap.put(fieldName, field);
                if (this.priceParser.getExtra() > 0L) {
                    fieldName = sizeFields[index][1];
                    LongField extraField = new LongField(fieldName);
                    extraField.setValue(this.priceParser.getExtra());
                    fieldMap.put(fieldName, extraField);
                }
            }
            ++index;
        }
        index = 0;
        while (index < intFields.length) {
            String attr = node.getAttribute(intFields[index][1]);
            if (attr != null) {
                this.priceParser.parse(this.separator, attr);
                String fieldName = intFields[index][0];
                DoubleField field = new DoubleField(fieldName);
                field.setValue(this.priceParser.getValue());
                fieldMap.put(fieldName, field);
            }
            ++index;
        }
        ServerTime time = ServerTime.getInstance();
        index = 0;
        while (index < timestampFields.length) {
            String attr = node.getAttribute(timestampFields[index][1]);
            if (attr != null) {
                try {
                    // Unlike applyFields, timestamps here are parsed as plain longs and converted
                    // by ServerTime.toGmtMillis, without timeOffset. A value that cannot be parsed
                    // is skipped.
                    long value = Long.parseLong(attr);
                    long timestamp = time.toGmtMillis(value);
                    String fieldName = timestampFields[index][0];
                    TimeValue2 field = new TimeValue2(fieldName);
                    field.setValue(timestamp);
                    fieldMap.put(fieldName, field);
                }
                catch (Throwable value) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < volumeFields.length) {
            String attr = node.getAttribute(volumeFields[index][1]);
            if (attr != null) {
                try {
                    // Unlike applyFields, the attribute is not trimmed here, so a value with
                    // surrounding spaces fails Long.parseLong and is skipped.
                    long value = Long.parseLong(attr);
                    String fieldName = volumeFields[index][0];
                    LongField field = new LongField(fieldName);
                    field.setValue(value);
                    fieldMap.put(fieldName, field);
                }
                catch (Throwable th) {
                // empty catch block
            }
            }
            ++index;
        }
        index = 0;
        while (index < countFields.length) {
            String attr = node.getAttribute(countFields[index][1]);
            if (attr != null) {
                try {
                    int value = Integer.parseInt(attr);
                    String fieldName = countFields[index][0];
                    IntField field = new IntField(fieldName);
                    field.setValue(value);
                    fieldMap.put(fieldName, field);
                }
                catch (Throwable th) {
                // empty catch block
            }
            }
            ++index;
        }
        index = 0;
        while (index < statusFields.length) {
            String attr = node.getAttribute(statusFields[index][1]);
            if (attr != null) {
                attr = TextUtils.intern(attr);
                String fieldName = statusFields[index][0];
                StringField field = new StringField(fieldName);
                field.setValue(attr);
                fieldMap.put(fieldName, field);
            }
            ++index;
        }
        String attr = node.getAttribute("TD");
        if (attr != null) {
            // index is reused to hold the parsed TD value. A result of 0, such as "00" or text
            // that is not a number, leaves "td" out of the map.
            index = this.parseTwoDigitTime(attr);
            if (index > 0) {
                IntField field = new IntField("td");
                field.setValue(index);
                fieldMap.put("td", field);
            }
        }
        this.fireFieldsChanged(fieldMap);
        // The map is released right after the listeners return, because it exists only to carry
        // this notification.
        fieldMap.release();
    }

    /**
     * Size fields and TD are read from the node itself. Every other table is read from the "orig"
     * child, or from the node itself when there is no such child. The resulting map goes to
     * onError. Only after that are high and low values applied through updateQuote, so listeners
     * see the map before the data set is updated.
     */
    public void loadWithOriginal(XmlNode node) {
        String value;
        XmlNode original = node.getChild("orig");
        if (original == null) {
            original = node;
        }
        FieldMap fieldMap = new FieldMap();
        int index = 0;
        while (index < sizeFields.length) {
            value = node.getAttribute(sizeFields[index][2]);
            if (value != null) {
                this.priceParser.parse(this.separator, value);
                String fieldName = sizeFields[index][0];
                DoubleField field = new DoubleField(fieldName);
                field.setValue(this.priceParser.getValue());
                fieldMap.put(fieldName, field);
                if (this.priceParser.getExtra() > 0L) {
                    fieldName = sizeFields[index][1];
                    LongField extraField = new LongField(fieldName);
                    extraField.setValue(this.priceParser.getExtra());
                    fieldMap.put(fieldName, extraField);
                }
            }
            ++index;
        }
        index = 0;
        while (index < intFields.length) {
            // original falls back to the node itself when there is no "orig" child, so these
            // fields are then read from the same attributes as the size fields.
            value = original.getAttribute(intFields[index][1]);
            if (value != null) {
                this.priceParser.parse(this.separator, value);
                String fieldName = intFields[index][0];
                DoubleField field = new DoubleField(fieldName);
                field.setValue(this.priceParser.getValue());
                fieldMap.put(fieldName, field);
            }
            ++index;
        }
        ServerTime time = ServerTime.getInstance();
        index = 0;
        while (index < timestampFields.length) {
            value = original.getAttribute(timestampFields[index][1]);
            if (value != null) {
                try {
                    long raw = Long.parseLong(value);
                    long timestamp = time.toGmtMillis(raw);
                    String fieldName = timestampFields[index][0];
                    TimeValue2 field = new TimeValue2(fieldName);
                    field.setValue(timestamp);
                    fieldMap.put(fieldName, field);
                }
                catch (Throwable th) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < volumeFields.length) {
            value = original.getAttribute(volumeFields[index][1]);
            if (value != null) {
                try {
                    long vol = Long.parseLong(value);
                    String fieldName = volumeFields[index][0];
                    LongField field = new LongField(fieldName);
                    field.setValue(vol);
                    fieldMap.put(fieldName, field);
                }
                catch (Throwable th) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < countFields.length) {
            value = original.getAttribute(countFields[index][1]);
            if (value != null) {
                try {
                    int count = Integer.parseInt(value);
                    String fieldName = countFields[index][0];
                    IntField field = new IntField(fieldName);
                    field.setValue(count);
                    fieldMap.put(fieldName, field);
                }
                catch (Throwable th) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < statusFields.length) {
            value = original.getAttribute(statusFields[index][1]);
            if (value != null) {
                value = TextUtils.intern(value);
                String fieldName = statusFields[index][0];
                StringField field = new StringField(fieldName);
                field.setValue(value);
                fieldMap.put(fieldName, field);
            }
            ++index;
        }
        value = node.getAttribute("TD");
        if (value != null) {
            int raw = this.parseTwoDigitTime(value);
            if (raw > 0) {
                IntField field = new IntField("td");
                field.setValue(raw);
                fieldMap.put("td", field);
            }
        }
        // The map is sent and released before updateQuote runs, unlike loadSnapshot, which updates
        // first.
        this.fireFieldsRemoved(fieldMap);
        fieldMap.release();
        XmlNode updatedNode = node.getChild("updated");
        if (updatedNode == null) {
            String hight = node.getAttribute("HG");
            String low = node.getAttribute("LW");
            String timestamp = node.getAttribute("TS");
            if (hight != null || low != null) {
                updatedNode = new XmlNode("updated");
                if (hight != null) {
                    updatedNode.setAttribute("HG", hight);
                }
                if (low != null) {
                    updatedNode.setAttribute("LW", low);
                }
                if (timestamp != null) {
                    updatedNode.setAttribute("TS", timestamp);
                }
            }
        }
        if (updatedNode != null) {
            this.updateQuote(updatedNode);
        }
    }

    /**
     * Applies the "updated" data (or a synthetic node built from HG, LW and TS) first. It then
     * builds two maps, the new values from the node and the matching old values from "orig", or
     * from the node itself when there is no "orig" child. Both maps go to onUpdated and are then
     * released.
     */
    public void loadDiff(XmlNode node) {
        long timestamp;
        String value;
        XmlNode updatedNode = node.getChild("updated");
        if (updatedNode == null) {
            String hight = node.getAttribute("HG");
            String low = node.getAttribute("LW");
            String ts = node.getAttribute("TS");
            if (hight != null || low != null) {
                updatedNode = new XmlNode("updated");
                if (hight != null) {
                    updatedNode.setAttribute("HG", hight);
                }
                if (low != null) {
                    updatedNode.setAttribute("LW", low);
                }
                if (ts != null) {
                    updatedNode.setAttribute("TS", ts);
                }
            }
        }
        if (updatedNode != null) {
            this.updateQuote(updatedNode);
        }
        XmlNode original = node.getChild("orig");
        if (original == null) {
            original = node;
        }
        FieldMap fieldMap = new FieldMap();
        FieldMap origMap = new FieldMap();
        int index = 0;
        while (index < sizeFields.length) {
            value = sizeFields[index][2];
            String attr = node.getAttribute(value);
            if (attr != null) {
                this.priceParser.parse(this.separator, attr);
                String fieldName = sizeFields[index][0];
                DoubleField field = new DoubleField(fieldName);
                field.setValue(this.priceParser.getValue());
                fieldMap.put(fieldName, field);
                if (this.priceParser.getExtra() > 0L) {
                    fieldName = sizeFields[index][1];
                    LongField extraField = new LongField(fieldName);
                    extraField.setValue(this.priceParser.getExtra());
                    fieldMap.put(fieldName, extraField);
                }
                // An original value is looked up only for an attribute that is present on the
                // node, so origMap never holds a field that fieldMap lacks.
                if ((attr = original.getAttribute(value)) != null) {
                    this.priceParser.parse(this.separator, attr);
                    fieldName = sizeFields[index][0];
                    field = new DoubleField(fieldName);
                    field.setValue(this.priceParser.getValue());
                    origMap.put(fieldName, field);
                    if (this.priceParser.getExtra() > 0L) {
                        fieldName = sizeFields[index][1];
                        LongField extraField = new LongField(fieldName);
                        extraField.setValue(this.priceParser.getExtra());
                        origMap.put(fieldName, extraField);
                    }
                }
            }
            ++index;
        }
        index = 0;
        while (index < intFields.length) {
            value = intFields[index][1];
            String attr = node.getAttribute(value);
            if (attr != null) {
                this.priceParser.parse(this.separator, attr);
                String fieldName = intFields[index][0];
                DoubleField field = new DoubleField(fieldName);
                field.setValue(this.priceParser.getValue());
                fieldMap.put(fieldName, field);
                if ((attr = original.getAttribute(value)) != null) {
                    this.priceParser.parse(this.separator, attr);
                    fieldName = intFields[index][0];
                    field = new DoubleField(fieldName);
                    field.setValue(this.priceParser.getValue());
                    origMap.put(fieldName, field);
                }
            }
            ++index;
        }
        ServerTime time = ServerTime.getInstance();
        index = 0;
        while (index < timestampFields.length) {
            value = timestampFields[index][1];
            String attr = node.getAttribute(value);
            if (attr != null) {
                try {
                    timestamp = Long.parseLong(attr);
                    timestamp = time.toGmtMillis(timestamp);
                    String fieldName = timestampFields[index][0];
                    TimeValue2 field = new TimeValue2(fieldName);
                    field.setValue(timestamp);
                    fieldMap.put(fieldName, field);
                    // The new value is already in fieldMap before the original is parsed. If the
                    // original fails to parse, the catch leaves the field in fieldMap with no
                    // entry in origMap.
                    if ((attr = original.getAttribute(value)) != null) {
                        timestamp = Long.parseLong(attr);
                        timestamp = time.toGmtMillis(timestamp);
                        fieldName = timestampFields[index][0];
                        field = new TimeValue2(fieldName);
                        field.setValue(timestamp);
                        origMap.put(fieldName, field);
                    }
                }
                catch (Throwable recycled) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < volumeFields.length) {
            value = volumeFields[index][1];
            String attr = node.getAttribute(value);
            if (attr != null) {
                try {
                    // The variable named timestamp is reused here to hold a volume count.
                    timestamp = Long.parseLong(attr);
                    String fieldName = volumeFields[index][0];
                    LongField field = new LongField(fieldName);
                    field.setValue(timestamp);
                    fieldMap.put(fieldName, field);
                    if ((attr = original.getAttribute(value)) != null) {
                        timestamp = Long.parseLong(attr);
                        fieldName = volumeFields[index][0];
                        field = new LongField(fieldName);
                        field.setValue(timestamp);
                        origMap.put(fieldName, field);
                    }
                }
                catch (Throwable fieldName) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < countFields.length) {
            value = countFields[index][1];
            String attr = node.getAttribute(value);
            if (attr != null) {
                try {
                    int count = Integer.parseInt(attr);
                    String fieldName = countFields[index][0];
                    IntField field = new IntField(fieldName);
                    field.setValue(count);
                    fieldMap.put(fieldName, field);
                    if ((attr = original.getAttribute(value)) != null) {
                        count = Integer.parseInt(attr);
                        fieldName = countFields[index][0];
                        field = new IntField(fieldName);
                        field.setValue(count);
                        origMap.put(fieldName, field);
                    }
                }
                catch (Throwable fieldName) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < statusFields.length) {
            String value2 = statusFields[index][1];
            String attr = node.getAttribute(value2);
            if (attr != null) {
                attr = TextUtils.intern(attr);
                try {
                    String fieldName = statusFields[index][0];
                    StringField field = new StringField(fieldName);
                    field.setValue(attr);
                    fieldMap.put(fieldName, field);
                    if ((attr = original.getAttribute(value2)) != null) {
                        attr = TextUtils.intern(attr);
                        fieldName = statusFields[index][0];
                        field = new StringField(fieldName);
                        field.setValue(attr);
                        origMap.put(fieldName, field);
                    }
                }
                catch (Throwable fieldName) {
                    // empty catch block
                }
            }
            ++index;
        }
        value = node.getAttribute("TD");
        if (value != null) {
            index = this.parseTwoDigitTime(value);
            if (index > 0) {
                IntField field = new IntField("td");
                field.setValue(index);
                fieldMap.put("td", field);
            }
        }
        // The original TD is read even when the node has no TD, so origMap can hold "td" while
        // fieldMap does not; only values above 0 are kept.
        if ((value = original.getAttribute("TD")) != null) {
            index = this.parseTwoDigitTime(value);
            if (index > 0) {
                IntField field = new IntField("td");
                field.setValue(index);
                origMap.put("td", field);
            }
        }
        this.fireFieldsReplaced(fieldMap, origMap);
        fieldMap.release();
        origMap.release();
    }

    /**
     * Applies the node without resetting existing state, so fields missing from the node keep
     * their previous values. Errors are reported, and listeners are always notified afterwards.
     */
    public void updateQuote(XmlNode node) {
        try {
            this.applyExpiryFields(node);
            this.applyFields(node);
        }
        catch (Throwable error) {
            ErrorReporter.report(error, this.getClass(), "update quote ds");
        }
        this.fireInitialized();
    }

    /**
     * Writes each table's values into the data set through the QuoteBase setters. A missing
     * attribute leaves its field untouched, and a number that cannot be parsed is skipped without
     * affecting the other fields.
     */
    private void applyFields(XmlNode node) {
        int index = 0;
        while (index < sizeFields.length) {
            String attr = node.getAttribute(sizeFields[index][2]);
            if (attr != null) {
                this.priceParser.parse(this.separator, attr);
                this.setPrice(sizeFields[index][0], this.priceParser.getValue());
                if (this.priceParser.getExtra() > 0L) {
                    this.setLong(sizeFields[index][1], this.priceParser.getExtra());
                }
            }
            ++index;
        }
        index = 0;
        while (index < intFields.length) {
            String attr = node.getAttribute(intFields[index][1]);
            if (attr != null) {
                this.priceParser.parse(this.separator, attr);
                this.setPrice(intFields[index][0], this.priceParser.getValue());
            }
            ++index;
        }
        index = 0;
        while (index < timestampFields.length) {
            String attr = node.getAttribute(timestampFields[index][1]);
            if (attr != null) {
                try {
                    // Example: if the compact timestamp parses to some value t, the stored value
                    // is t plus the contract's timeOffset.
                    long timestamp = Timestamps.parseCompactTimestamp(attr) + this.timeOffset;
                    this.setTimestamp(timestampFields[index][0], timestamp);
                }
                catch (Throwable timestamp) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < volumeFields.length) {
            String attr = node.getAttribute(volumeFields[index][1]);
            if (attr != null) {
                // Volume and count attributes are trimmed before parsing here, so surrounding
                // whitespace is accepted.
                attr = attr.trim();
                try {
                    long raw = Long.parseLong(attr);
                    this.setLong(volumeFields[index][0], raw);
                }
                catch (Throwable raw) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < countFields.length) {
            String attr = node.getAttribute(countFields[index][1]);
            if (attr != null) {
                attr = attr.trim();
                try {
                    int count = Integer.parseInt(attr);
                    this.setInt(countFields[index][0], count);
                }
                catch (Throwable count) {
                    // empty catch block
                }
            }
            ++index;
        }
        index = 0;
        while (index < statusFields.length) {
            String attr = node.getAttribute(statusFields[index][1]);
            if (attr != null) {
                attr = TextUtils.intern(attr);
                this.setString(statusFields[index][0], attr);
            }
            ++index;
        }
        String attr = node.getAttribute("LS");
        if (attr != null) {
            // Any LS attribute sets fast_market from PriceCodec.hasFractionMark, and always resets
            // pre_post_trading to false.
            this.setBoolean("fast_market", PriceCodec.hasFractionMark(attr));
            this.setBoolean("pre_post_trading", false);
        }
        attr = node.getAttribute("TD");
        if (attr != null) {
            index = this.parseTwoDigitTime(attr);
            if (index > 0) {
                this.setInt("td", index);
            }
        }
    }

    // Uses only the last two digits, without leading zeros; 0 if not a number.
    private int parseTwoDigitTime(String text) {
        // For example, "1205" is cut to "05" and then to "5", giving 5. "7" is too short to cut
        // and gives 7. "100" becomes "00" and then the empty string, which fails to parse and
        // gives 0.
        try {
            if (text.length() > 2) {
                text = text.substring(text.length() - 2);
                while (text.startsWith("0")) {
                    text = text.substring(1);
                }
            }
            return Integer.parseInt(text);
        }
        catch (Throwable err) {
            return 0;
        }
    }
}
