package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.CfdContract;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.PriceTicks;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingHoursManager;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

/**
 * Quote state for one contract, filled from XML quote updates and reported to depth listeners.
 */
public class QuoteDescriptor extends QuoteBase implements MarketDepthFeed {

    private ObjectList listeners;

    private TimeWindow lastSession; // specifies the last time interval that was fully received

    private char priceFormat;
    /**
     * Shared parser; each parse overwrites its price, quantity and market condition.
     */
    private ExtendedPriceParser tickSizer;

    // ========== public part of the interface ==========

    // === constructor methods

    public QuoteDescriptor(CfdContract contract) {
        super(contract, DataSource2.SERVER);

        // The price format decides how tickSizer reads every price below.
        priceFormat = contract.getPriceSymbol(); // initialize general quote description
        tickSizer = new ExtendedPriceParser();     // create a helper methods to interpret extended prices

        listeners = new ObjectList(1);
    }

    public QuoteDescriptor(QuoteDescriptor otherDataSet) {
        super(otherDataSet);
        priceFormat = otherDataSet.priceFormat;  // copy the general quote description
        tickSizer = new ExtendedPriceParser();     // create a helper methods to interpret extended prices

        // Listeners are not copied; a clone starts with none.
        listeners = new ObjectList(1);
    }


    // ========== implementation part of the interface ==========

    // === overridden methods of the base class

    @Override
    public void release() {
        if (isReleased2()) return;

        listeners.release();

        super.release();
    }


    @Override
    public Object clone()
    {
        return new QuoteDescriptor(this);
    }


    // === MarketDepthFeed interface

    @Override
    public void addListener(DepthListener listener) {
        listeners.add(listener);
    }


    @Override
    public void removeListener(DepthListener listener) {
        listeners.remove(listener);
    }


    // === notifying the listeners

    private void fireStart() {
        DataSetFields event = getChange();

        // A change with no fields reaches no listener and does not trigger notifyUpdated.
        if (event.getFieldCount() <= 0) return; // don't notify anyone about the empty data

        for (int i=0; i<listeners.size(); i++) ((DepthListener)listeners.get(i)).onStarted(this, event);

        // Runs after the listeners.
        clearChanges();
    }


    private void fireEnd(DataSetFields event) {
        // Empty maps reach no listener.
        if (event.getFieldCount() <= 0) return; // don't notify anyone about the empty data

        for (int i=0; i<listeners.size(); i++) ((DepthListener)listeners.get(i)).onStopped(this, event);
    }


    private void fireRefresh(DataSetFields event) {
        if (event.getFieldCount() <= 0) return; // don't notify anyone about the empty data

        for (int i=0; i<listeners.size(); i++) ((DepthListener)listeners.get(i)).onError(this, event);
    }


    private void fireChange(DataSetFields prevState, DataSetFields newState) {
        // The check uses the first map only; the second may be empty and still be delivered.
        if (prevState.getFieldCount() <= 0) return; // don't notify anyone about the empty data

        for (int i=0; i<listeners.size(); i++) ((DepthListener)listeners.get(i)).onUpdated(this, prevState, newState);
    }


    // === processing the quote updates

    public void initQuote(XmlNode quoteUpdateXml) {
        // save the timestamp before resetting the state to calculate the elapsed time later
        long prevTimestamp = 0;
        // These are read before resetState so the old ts and td survive for the lastSession update
        // below.
        int prevDayTimestamp = 0;
        try {
            NamedTimestamp tsField = getFields().getStringField("ts");
            if (tsField != null) prevTimestamp = tsField.getTimestamp();
            LabeledInt tdField = getFields().getTimeField("td");
            if (tdField != null) prevDayTimestamp = tdField.getSize();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "step 1 when updating the last offline descriptor for " + getContract());
            // ignore any exceptions, this should always work
        }

        // init general quote description
        resetState();

        try {
            // try to initialize general quote description fields
            String val;

            // try to set the format
            val = quoteUpdateXml.getAttribute("PFI");
            if (val != null) {
                // Only the first character is used. An empty PFI throws here, and the outer catch
                // then skips every later step, parseFields included.
                priceFormat = val.charAt(0);
                // priceFormat must be set before TS and parseFields, because both parse prices
                // with it.
                setChar("pfi", priceFormat);
            }


            // try to set the realtime flag
            val = quoteUpdateXml.getAttribute("R");
            if (val != null) {
                try {
                    // Anything but "true" (any case) gives false; this parse never throws.
                    Boolean realtime = Boolean.valueOf(val);
                    setBoolean("realtime", realtime.booleanValue());
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "parse: R");
                }
            }


            // try to set the tick size
            val = quoteUpdateXml.getAttribute("TS");
            if (val != null) {
                try {
                    // Reads the tick size in the price format just set from PFI, or the current
                    // format if PFI was absent.
                    tickSizer.parse(priceFormat, val);
                    setDouble("tick_size", tickSizer.getPrice());
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "parse: TS");
                } // try
            } // (val != null)


            // try to set the currency multiplier
            val = quoteUpdateXml.getAttribute("CF");
            if (val != null) {
                try {
                    // A malformed number is reported, and the field keeps its post-reset state.
                    setDouble("currency_factor", Double.parseDouble(val));
                } catch (Throwable e) {
                    ErrorReporter.report(e, getClass(), "parse: CF");
                } // try
            } // (val != null)


            // try to set the currency
            val = quoteUpdateXml.getAttribute("CY");
            if (val != null) setString("currency_type", TextUtils.intern(val));


            // try to set the quote expiration
            val = quoteUpdateXml.getAttribute("E");
            if (val != null) {
                DateTime expTime = DateParser.parse(val);
                // An unparseable date leaves dtexp unset.
                if (expTime != null) setDate("dtexp", expTime);
            }


            // derive the PS timestamp from the trading hours when the update does not carry it
            try {
                boolean needTs = true;
                {
                    // it's still possible that the quote is correctly initialized already

                    String key = lookupCode("psts", timestampFieldMap);
                    // If the update carries its own PT attribute, parseFields will store it and
                    // nothing is derived here.
                    if (key != null) {
                        String attrVal = (key == null) ? null : quoteUpdateXml.getAttribute(key);
                        if (attrVal != null) {
                            needTs = false;
                        }
                    } // (key is not null)
                }

                if (needTs)
                {
                    // the PSTS field is missing, calculate it if the PS field is present

                    boolean canUpdate = false;
                    {
                        // Deriving psts only makes sense when a P price comes with this update.
                        String key = lookupCode("ps", primaryFieldMap);
                        if (key != null) {
                            String attrVal = (key == null) ? null : quoteUpdateXml.getAttribute(key);
                            if (attrVal != null) {
                                canUpdate = true;
                            }
                        }
                    }
                    if (canUpdate)
                    {
                        TradingHoursManager security = ExchangesData.getInstance().getIconFactory();
                        String session = getContract().getInstrument().getNote();
                        // With no session name or no known schedule, psts stays unset.
                        SessionSchedule sessionSchedule = (session == null) ? null : security.getSession(session);
                        if (sessionSchedule != null)
                        {
                            // set the point in time of the last market close of the current contract

                            long contractTimestamp = getContract().getElapsed();
                            long lastMarketCloseTimestamp = sessionSchedule.previousSessionTime(contractTimestamp, SessionEvent.CLOSE);

                            // When the previous close is later than the contract time, the search
                            // steps back past the previous open.
                            if (lastMarketCloseTimestamp > contractTimestamp)
                            {
                                long prevMarketCloseStartTimestamp = sessionSchedule.previousSessionTime(contractTimestamp, SessionEvent.OPEN);

                                // Searching from one minute (60000 ms) before that open finds the
                                // close that came before it.
                                lastMarketCloseTimestamp = sessionSchedule.previousSessionTime(prevMarketCloseStartTimestamp - 60000, SessionEvent.CLOSE);
                            }

                            // parseFields runs after this step, so a PT attribute would still take
                            // precedence.
                            setTimestamp("psts", lastMarketCloseTimestamp);
                        }
                    }
                }
            } catch (Throwable e) {
                // A failure here is reported but does not stop parseFields from running.
                ErrorReporter.report(e, getClass(), "init quote " + getContract() + " - update the PS timestamp based on trading hours");
                // ignore errors and continue
            }

            parseFields(quoteUpdateXml);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "init quote ds");
            // ignore all exceptions
        }

        // save the timestamp after resetting the state to calculate the elapsed time later
        long currTimestamp = 0;
        // Read after parseFields, so these hold the values just received.
        int currDayTimestamp = 0;
        try {
            NamedTimestamp tsField = getFields().getStringField("ts");
            if (tsField != null) currTimestamp = tsField.getTimestamp();
            LabeledInt tdField = getFields().getTimeField("td");
            if (tdField != null) currDayTimestamp = tdField.getSize();
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "step 2 when updating the last offline descriptor for " + getContract());
            // ignore any exceptions, this should always work
        }

        // update the last known time span that was fully known to the quote dataset
        if (
                prevDayTimestamp > 0 && prevTimestamp > 0 &&
                        currDayTimestamp > 0 && currTimestamp > 0
                ) {
            // The start point is set once and kept until clearLastSession; later updates only move
            // the end. For example, ts 1000 then 5000 gives 1000..5000, and a later 9000 gives
            // 1000..9000.
            if (lastSession == null) {
                lastSession = new TimeWindow();
                lastSession.setCount(prevDayTimestamp);
                lastSession.setStartTime(prevTimestamp); // set the starting point in time for the last known time span
            } // (lastSession == null)

            // set the end point in time for the last known session
            lastSession.setStep(currDayTimestamp);
            lastSession.setEndTime(currTimestamp);
        }

        // Fires even when parsing failed; an empty change is suppressed inside fireStart.
        fireStart();
    }  // initQuote()


    /**
     * The first entry is the internal field name and the last is the XML attribute; lookupCode
     * returns the second entry.
     */
    private static final String[][] primaryFieldMap =
            {
                    {"ls", "lssz", "L"},
                    {"hg", "H"},
                    {"lw", "W"},
                    {"op1", "O1"},
                    {"op2", "O2"},
                    {"cl1", "C1"},
                    {"cl2", "C2"},
                    {"st", "S"},
                    {"ist", "IS"},
                    {"ps", "P"},
                    {"dhlmax", "DH"},
                    {"dhlmin", "DL"},
                    {"nc", "N"},
            };

    private static final String[][] timestampFieldMap =
            {
                    {"lsts", "LT"},
                    {"hgts", "HT"},
                    {"lwts", "WT"},
                    {"op1ts", "O1T"},
                    {"op2ts", "O2T"},
                    {"cl1ts", "C1T"},
                    {"cl2ts", "C2T"},
                    {"stts", "ST"},
                    {"istts", "IST"},
                    {"psts", "PT"},
                    {"opsts", "OST"},
                    {"clsts", "CST"},
                    {"ts", "T"},
            };


    private static final String[][] flagFieldMap =
            {
                    {"vl", "V"},
                    {"oi", "O"},
            };


    /**
     * Empty, so every loop over this table does nothing.
     */
    private static final String[][] intFieldMap =
            {
            };

    private static final String[][] stringFieldMap =
            {
                    {"session_status", "INF"},
                    {"security_status", "SS"},
                    {"corporate_action", "CA"},
            };


    private String lookupCode(String key, String[][] map) {
        // Linear scan; a missing key gives null.
        for (int i = 0; i < map.length; i++) if (map[i][0].equals(key)) return map[i][1];

        return null;
    }


    public void applyFullUpdate(XmlNode quoteUpdateXml) {
        // A null node is ignored, and nothing is notified.
        if (quoteUpdateXml == null) return;

        XmlNode attribNode;

        // parse the attribute nodes themselves
        attribNode = quoteUpdateXml.getChild("updated");
        // Without an "updated" child, a synthetic one is built from H, W and T. T alone does not
        // trigger it.
        if (attribNode == null) {
            String valH = quoteUpdateXml.getAttribute("H");
            String valW = quoteUpdateXml.getAttribute("W");
            String valT = quoteUpdateXml.getAttribute("T");

            if (valH != null || valW != null) {
                attribNode = new XmlNode("updated");
                if (valH != null) attribNode.setAttribute("H", valH);
                if (valW != null) attribNode.setAttribute("W", valW);
                if (valT != null) attribNode.setAttribute("T", valT);
            } // (<updated ... + H, W ... > is expected)
        } // (attribNode == null)
        // Applies the attributes to the stored state and fires onStarted before the end event.
        if (attribNode != null) updateQuote(attribNode);

        // map the update fields
        FieldMap fields = new FieldMap();

        // map all the cfd fields one by one
        for (int i = 0; i < primaryFieldMap.length; i++) {
            if (quoteUpdateXml.getAttribute(primaryFieldMap[i][primaryFieldMap[i].length - 1]) == null) continue;
            try {
                tickSizer.parse(priceFormat, quoteUpdateXml.getAttribute(primaryFieldMap[i][primaryFieldMap[i].length - 1]));
                double value = tickSizer.getPrice();

                String fieldName = primaryFieldMap[i][0];

                // store the price value
                DoubleField field = new DoubleField(fieldName);
                field.setValue(value);
                fields.put(fieldName, field);

                // store the qty value, if it is present
                long quantity = tickSizer.getQuantity();
                if (tickSizer.getQuantity() > 0) {
                    fieldName = primaryFieldMap[i][1];

                    LongField qtyField = new LongField(fieldName);
                    qtyField.setValue(quantity);
                    fields.put(fieldName, qtyField);
                } // (tickSizer.getQuantity() > 0)
            } catch (Throwable e) {
                // ignore all exceptions
            }
        } // for (field mapper)

        // parse all the timestamp fields one by one
        ServerTime stc = ServerTime.getInstance();
        for (int i = 0; i < timestampFieldMap.length; i++) {
            String val = quoteUpdateXml.getAttribute(timestampFieldMap[i][1]);
            if (val != null) {
                try {
                    // The server time value is converted to GMT milliseconds. A value that is not
                    // a long skips only this field.
                    long millis = stc.toGmtMillis(Long.parseLong(val));

                    String fieldName = timestampFieldMap[i][0];

                    // store the timestamp value
                    TimeValue2 field = new TimeValue2(fieldName);
                    field.setValue(millis);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                }
            } // (val != null)
        } // for (field mapper)

        // parse any other misc fields, those who have a direct mapping into object's field repository
        for (int i = 0; i < flagFieldMap.length; i++) {
            String val = quoteUpdateXml.getAttribute(flagFieldMap[i][1]);
            if (val != null) {
                try {
                    long value = Long.parseLong(val);

                    String fieldName = flagFieldMap[i][0];

                    LongField field = new LongField(fieldName);
                    field.setValue(value);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                }
            } // (val != null)
        } // for (misc fields mapper)
        for (int i = 0; i < intFieldMap.length; i++) {
            String val = quoteUpdateXml.getAttribute(intFieldMap[i][1]);
            if (val != null) {
                try {
                    int value = Integer.parseInt(val);

                    String fieldName = intFieldMap[i][0];

                    IntField field = new IntField(fieldName);
                    field.setValue(value);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                }
            } // (val != null)
        } // for (misc fields mapper)
        for (int i = 0; i < stringFieldMap.length; i++) {
            String val = quoteUpdateXml.getAttribute(stringFieldMap[i][1]);
            if (val != null) {
                // Values are interned like other stored strings.
                val = TextUtils.intern(val);

                String fieldName = stringFieldMap[i][0];

                StringField field = new StringField(fieldName);
                field.setValue(val);
                fields.put(fieldName, field);
            } // (val != null)
        } // for (misc fields mapper)

        // notify the listeners
        fireEnd(fields);

        // The map is released as soon as the listeners return.
        fields.release();
    }


    /**
     * Unlike applyFullUpdate, a null node is not accepted here.
     */
    public void applyOriginalUpdate(XmlNode quoteUpdateXml) {
        XmlNode attribNode;

        attribNode = quoteUpdateXml.getChild("orig");
        // Falls back to reading the original values from the node itself.
        if (attribNode == null) attribNode = quoteUpdateXml;

        // map the update fields
        FieldMap fields = new FieldMap();

        // map all the cfd fields one by one
        for (int i = 0; i < primaryFieldMap.length; i++) {
            if (attribNode.getAttribute(primaryFieldMap[i][primaryFieldMap[i].length - 1]) == null) continue;
            try {
                tickSizer.parse(priceFormat, attribNode.getAttribute(primaryFieldMap[i][primaryFieldMap[i].length - 1]));
                double value = tickSizer.getPrice();

                String fieldName = primaryFieldMap[i][0];

                // store the price value
                DoubleField field = new DoubleField(fieldName);
                field.setValue(value);
                fields.put(fieldName, field);

                // store the qty value, if it is present
                long quantity = tickSizer.getQuantity();
                if (tickSizer.getQuantity() > 0) {
                    fieldName = primaryFieldMap[i][1];

                    LongField qtyField = new LongField(fieldName);
                    qtyField.setValue(quantity);
                    fields.put(fieldName, qtyField);
                } // (tickSizer.getQuantity() > 0)
            } catch (Throwable e) {
                // ignore all exceptions
            }
        } // for (field mapper)

        // parse all the timestamp fields one by one
        ServerTime stc = ServerTime.getInstance();
        for (int i = 0; i < timestampFieldMap.length; i++) {
            String val = attribNode.getAttribute(timestampFieldMap[i][1]);
            if (val != null) {
                try {
                    long millis = stc.toGmtMillis(Long.parseLong(val));

                    String fieldName = timestampFieldMap[i][0];

                    // store the timestamp value
                    TimeValue2 field = new TimeValue2(fieldName);
                    field.setValue(millis);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                }
            } // (val != null)
        } // for (field mapper)

        // parse any other misc fields, those who have a direct mapping into object's field repository
        for (int i = 0; i < flagFieldMap.length; i++) {
            String val = attribNode.getAttribute(flagFieldMap[i][1]);
            if (val != null) {
                try {
                    long value = Long.parseLong(val);

                    String fieldName = flagFieldMap[i][0];

                    LongField field = new LongField(fieldName);
                    field.setValue(value);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                }
            } // (val != null)
        } // for (misc fields mapper)
        for (int i = 0; i < intFieldMap.length; i++) {
            String val = attribNode.getAttribute(intFieldMap[i][1]);
            if (val != null) {
                try {
                    int value = Integer.parseInt(val);

                    String fieldName = intFieldMap[i][0];

                    IntField field = new IntField(fieldName);
                    field.setValue(value);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                }
            } // (val != null)
        } // for (misc fields mapper)
        for (int i = 0; i < stringFieldMap.length; i++) {
            String val = attribNode.getAttribute(stringFieldMap[i][1]);
            if (val != null) {
                val = TextUtils.intern(val);

                String fieldName = stringFieldMap[i][0];

                StringField field = new StringField(fieldName);
                field.setValue(val);
                fields.put(fieldName, field);
            } // (val != null)
        } // for (misc fields mapper)

        // notify the listeners
        fireRefresh(fields);

        fields.release();

        // update the quote attributes
        attribNode = quoteUpdateXml.getChild("updated");
        // The same H/W/T fallback as in applyFullUpdate.
        if (attribNode == null) {
            String valH = quoteUpdateXml.getAttribute("H");
            String valW = quoteUpdateXml.getAttribute("W");
            String valT = quoteUpdateXml.getAttribute("T");

            if (valH != null || valW != null) {
                attribNode = new XmlNode("updated");
                if (valH != null) attribNode.setAttribute("H", valH);
                if (valW != null) attribNode.setAttribute("W", valW);
                if (valT != null) attribNode.setAttribute("T", valT);
            } // (<updated ... + H, W ... > is expected)
        } // (attribNode == null)
        if (attribNode != null) updateQuote(attribNode);
    }


    public void applyDeltaUpdate(XmlNode quoteUpdateXml) {
        XmlNode attribNode;
        XmlNode origChildNode;

        // parse the attribute nodes themselves
        attribNode = quoteUpdateXml.getChild("updated");
        if (attribNode == null) {
            String valH = quoteUpdateXml.getAttribute("H");
            String valW = quoteUpdateXml.getAttribute("W");
            String valT = quoteUpdateXml.getAttribute("T");

            if (valH != null || valW != null) {
                attribNode = new XmlNode("updated");
                if (valH != null) attribNode.setAttribute("H", valH);
                if (valW != null) attribNode.setAttribute("W", valW);
                if (valT != null) attribNode.setAttribute("T", valT);
            } // (<updated ... + H, W ... > is expected)
        } // (attribNode == null)
        if (attribNode != null) updateQuote(attribNode);

        // parse the update nodes themselves
        origChildNode = quoteUpdateXml.getChild("orig");
        // Falls back to the node itself for original values.
        if (origChildNode == null) origChildNode = quoteUpdateXml;

        // map the update fields
        FieldMap fields = new FieldMap();
        FieldMap origFields = new FieldMap();

        // map all the cfd fields one by one
        for (int i = 0; i < primaryFieldMap.length; i++) {
            String valueName = primaryFieldMap[i][primaryFieldMap[i].length - 1];

            if (quoteUpdateXml.getAttribute(valueName) == null) continue;
            try {
                tickSizer.parse(priceFormat, quoteUpdateXml.getAttribute(valueName));
                double value = tickSizer.getPrice();

                String fieldName = primaryFieldMap[i][0];

                // store the price value
                DoubleField field = new DoubleField(fieldName);
                field.setValue(value);
                fields.put(fieldName, field);

                // store the qty value, if it is present
                long quantity = tickSizer.getQuantity();
                if (tickSizer.getQuantity() > 0) {
                    fieldName = primaryFieldMap[i][1];

                    LongField qtyField = new LongField(fieldName);
                    qtyField.setValue(quantity);
                    fields.put(fieldName, qtyField);
                } // (tickSizer.getQuantity() > 0)
            } catch (Throwable e) {
                // ignore all exceptions
                continue;
            }

            // An original value is recorded only if the current value for the same attribute was
            // present and mapped.
            if (origChildNode.getAttribute(valueName) == null) continue;
            try {
                tickSizer.parse(priceFormat, origChildNode.getAttribute(valueName));
                double value = tickSizer.getPrice();

                String fieldName = primaryFieldMap[i][0];

                // store the price value
                DoubleField field = new DoubleField(fieldName);
                field.setValue(value);
                origFields.put(fieldName, field);

                // store the qty value, if it is present
                long quantity = tickSizer.getQuantity();
                if (tickSizer.getQuantity() > 0) {
                    fieldName = primaryFieldMap[i][1];

                    LongField qtyField = new LongField(fieldName);
                    qtyField.setValue(quantity);
                    origFields.put(fieldName, qtyField);
                } // (tickSizer.getQuantity() > 0)
            } catch (Throwable e) {
                // ignore all exceptions
            }
        } // for (field mapper)

        // parse all the timestamp fields one by one
        ServerTime stc = ServerTime.getInstance();
        for (int i = 0; i < timestampFieldMap.length; i++) {
            String valueName = timestampFieldMap[i][1];

            String val = quoteUpdateXml.getAttribute(valueName);
            if (val != null) {
                try {
                    long millis = stc.toGmtMillis(Long.parseLong(val));

                    String fieldName = timestampFieldMap[i][0];

                    // store the timestamp value
                    TimeValue2 field = new TimeValue2(fieldName);
                    field.setValue(millis);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                    continue;
                }

                // Original timestamps follow the same rule: they are read only after the current
                // one parsed.
                val = origChildNode.getAttribute(valueName);
                if (val != null) {
                    try {
                        long millis = stc.toGmtMillis(Long.parseLong(val));

                        String fieldName = timestampFieldMap[i][0];

                        // store the timestamp value
                        TimeValue2 field = new TimeValue2(fieldName);
                        field.setValue(millis);
                        origFields.put(fieldName, field);
                    } catch (Throwable e) {
                        // ignore all exceptions
                    }
                } // (val != null)
            } // (val != null)
        } // for (field mapper)

        // parse any other misc fields, those who have a direct mapping into object's field repository
        for (int i = 0; i < flagFieldMap.length; i++) {
            String valueName = flagFieldMap[i][1];

            String val = quoteUpdateXml.getAttribute(valueName);
            if (val != null) {
                try {
                    long value = Long.parseLong(val);

                    String fieldName = flagFieldMap[i][0];

                    LongField field = new LongField(fieldName);
                    field.setValue(value);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                    continue;
                }

                val = origChildNode.getAttribute(valueName);
                if (val != null) {
                    try {
                        long value = Long.parseLong(val);

                        String fieldName = flagFieldMap[i][0];

                        LongField field = new LongField(fieldName);
                        field.setValue(value);
                        origFields.put(fieldName, field);
                    } catch (Throwable e) {
                        // ignore all exceptions
                    }
                } // (val != null)
            } // (val != null)
        } // for (misc fields mapper)
        for (int i = 0; i < intFieldMap.length; i++) {
            String valueName = intFieldMap[i][1];

            String val = quoteUpdateXml.getAttribute(valueName);
            if (val != null) {
                try {
                    int value = Integer.parseInt(val);

                    String fieldName = intFieldMap[i][0];

                    IntField field = new IntField(fieldName);
                    field.setValue(value);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                    continue;
                }

                val = origChildNode.getAttribute(valueName);
                if (val != null) {
                    try {
                        int value = Integer.parseInt(val);

                        String fieldName = intFieldMap[i][0];

                        IntField field = new IntField(fieldName);
                        field.setValue(value);
                        origFields.put(fieldName, field);
                    } catch (Throwable e) {
                        // ignore all exceptions
                    }
                } // (val != null)
            } // (val != null)
        } // for (misc fields mapper)
        for (int i = 0; i < stringFieldMap.length; i++) {
            String valueName = stringFieldMap[i][1];

            String val = quoteUpdateXml.getAttribute(valueName);
            if (val != null) {
                val = TextUtils.intern(val);

                try {
                    String fieldName = stringFieldMap[i][0];

                    StringField field = new StringField(fieldName);
                    field.setValue(val);
                    fields.put(fieldName, field);
                } catch (Throwable e) {
                    // ignore all exceptions
                    continue;
                }

                val = origChildNode.getAttribute(valueName);
                if (val != null) {
                    val = TextUtils.intern(val);

                    try {
                        String fieldName = stringFieldMap[i][0];

                        StringField field = new StringField(fieldName);
                        field.setValue(val);
                        origFields.put(fieldName, field);
                    } catch (Throwable e) {
                        // ignore all exceptions
                    }
                } // (val != null)
            } // (val != null)
        } // for (misc fields mapper)

        // notify the listeners
        fireChange(fields, origFields);

        // Both maps are released as soon as the listeners return.
        fields.release();
        origFields.release();
    }


    /**
     * Applies attributes to the stored state, then notifies even if parsing failed.
     */
    public void updateQuote(XmlNode quoteUpdateXml) {
        try {
            parseFields(quoteUpdateXml);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "update quote ds");
            // ignore all exceptions
        }

        fireStart();
    }  // updateQuote()


    /**
     * Each attribute is applied on its own; a bad value leaves that field's old value in place and
     * does not stop the rest.
     */
    private void parseFields(XmlNode quoteUpdateXml) {
        String val;
        boolean fastMarket = false;
        boolean prePostTrading = false;

        // parse the XML node fields with the mapping table for faster access
        for (int i = 0; i < primaryFieldMap.length; i++) {
            String[] map = primaryFieldMap[i];
            val = quoteUpdateXml.getAttribute(map[map.length - 1]);
            if (val == null) continue;

            try {
                tickSizer.parse(priceFormat, val);
                setPrice(map[0], tickSizer.getPrice());
                if ("L".equals(map[map.length - 1])) {
                    fastMarket = tickSizer.getMarketCondition() == MarketCondition.FAST_MARKET;
                    prePostTrading = tickSizer.getMarketCondition() == MarketCondition.PRE_OR_POST_TRADING;
                }
                // A quantity is stored only when the parsed value carried a positive one.
                if (tickSizer.getQuantity() > 0) setLong(map[1], tickSizer.getQuantity());
            } catch (Throwable e) {
                // ignore any error
            }
        } // for(field mapping)
        // Starting at zero means only positive converted times can raise the overall ts.
        long maxTimestamp = 0;
        ServerTime stc = ServerTime.getInstance();
        for (int i = 0; i < timestampFieldMap.length; i++) {
            val = quoteUpdateXml.getAttribute(timestampFieldMap[i][1]);
            if (val == null) continue;

            try {
                long millis = stc.toGmtMillis(Long.parseLong(val));

                // store the timestamp
                String key = timestampFieldMap[i][0];
                setTimestamp(key, millis);

                // update the last timestamp
                if (
                        key == "ts" ||
                                key == "lsts" ||
                                key == "stts" ||
                                key == "psts"
                        ) maxTimestamp = Math.max(maxTimestamp, millis);
            } catch (Throwable e) {
                // ignore any error
            }
        } // for(field mapping)
        // update the overall timestamp field, if any of the relevant timestamp fields was received
        if (maxTimestamp > 0) setTimestamp("ts", maxTimestamp);
        for (int i = 0; i < flagFieldMap.length; i++) {
            val = quoteUpdateXml.getAttribute(flagFieldMap[i][1]);
            if (val == null) continue;


            try {
                // Whitespace is trimmed for numbers only; strings below are stored as received.
                val = val.trim();
                long quantity = Long.parseLong(val);
                setLong(flagFieldMap[i][0], quantity);
            } catch (Throwable e) {
                // ignore any error - the old value stays unchanged
            }
        } // for(field mapping)
        for (int i = 0; i < intFieldMap.length; i++) {
            val = quoteUpdateXml.getAttribute(intFieldMap[i][1]);
            if (val == null) continue;


            try {
                val = val.trim();
                int intValue = Integer.parseInt(val);
                setInt(intFieldMap[i][0], intValue);
            } catch (Throwable e) {
                // ignore any error - the old value stays unchanged
            }
        } // for(field mapping)
        for (int i = 0; i < stringFieldMap.length; i++) {
            val = quoteUpdateXml.getAttribute(stringFieldMap[i][1]);
            if (val == null) continue;

            val = TextUtils.intern(val);
            setString(stringFieldMap[i][0], val);
        } // for(field mapping)
        // Market condition flags are set only when the update carries an L attribute.
        if (quoteUpdateXml.getAttribute("L") != null) {
            setBoolean("fast_market", fastMarket);
            setBoolean("pre_post_trading", prePostTrading);
        }

        // try to detect the trading day
        val = quoteUpdateXml.getAttribute("D");
        if (val != null) {
            // try to parse the trading day date
            DateTime day = DateParser.parse(val);
            if (day != null) {
                // store the trading day
                setDate("dttd", day);
                setInt("td", day.getYear());
            } // day not null
        }

        // try to detect the currently set price on the market
        val = quoteUpdateXml.getAttribute("BST");
        if (val != null) {
            // An empty BST clears the best price to NaN and leaves bst_prc_type as it was.
            if (val.length() == 0) {
                setPrice("best", Double.NaN);
            } else {
                try {
                    tickSizer.parse(priceFormat, val);

                    double lastPrice = tickSizer.getPrice();

                    // specify exactly what kind of the last price we are talking about
                    switch (val.charAt(val.length() - 1)) {
                        case 'B':
                            setString("bst_prc_type", "bst_prc_bid");
                            break;
                        case 'A':
                            setString("bst_prc_type", "bst_prc_ask");
                            break;

                        case 'S':
                            setString("bst_prc_type", "bst_prc_settlement");
                            break;
                        case 'I':
                            setString("bst_prc_type", "bst_prc_open");
                            break;
                        default:
                            setString("bst_prc_type", "bst_prc_trade");
                    } // switch(suffix)
                    setPrice("best", lastPrice);
                } catch (Throwable e) {
                    // On a parse failure both best and bst_prc_type keep their old values.
                    ErrorReporter.report(e, getClass(), "parse: BST from " + val);
                    // ignore all exceptions
                }
            }
        }  // best price
    }  // parseFields()


    /**
     * Moves each named price field by sign ticks, using the tick size at its current price. For
     * example, 100.25 with a tick of 0.25 and sign -1 becomes 100.0 after rounding.
     */
    public void simulateUpdate(String[] fieldNames, int sign) {
        try {
            // modify the current state - move the given fields by one tick
            Contract contract = getContract();
            for (int i = 0; i < fieldNames.length; i++) {
                String name = fieldNames[i];

                NamedDouble2 range = getFields().getNumberField(name);
                // Names with no price field are skipped.
                if (range != null) {
                    double tickSize = PriceTicks.getTickSize(contract, range.getWeight());
                    setPrice(name, PriceTicks.roundToTick(contract, range.getWeight() + sign * tickSize));
                }
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(), "simultate update");
            // ignore all exceptions
        }

        // Fires even if the move failed part way.
        fireStart();
    }


    @Override
    public TimeWindow getThread() {
        return lastSession;
    }


    @Override
    public void halt() {
        // The next initQuote with valid times starts a new window.
        lastSession = null;
    }


    @Override
    public boolean checkFormatChanged() {
        Contract contract = getContract();
        // Keeps priceFormat in step with the contract, and reports each change once.
        if (priceFormat != contract.getPriceSymbol()) {
            priceFormat = contract.getPriceSymbol();
            return true;
        }

        return false;
    }

} // class QuoteDescriptor
