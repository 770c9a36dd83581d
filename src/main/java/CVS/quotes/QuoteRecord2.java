/*
 * Keeps one instrument's quote fields up to date from XML nodes and tells registered depth
 * listeners what changed. applySnapshot resets the record, reads contract-level attributes,
 * derives a psts timestamp from the exchange session schedule when the node has none, then runs
 * parseFields, the same parsing applyUpdated uses; both end by passing the record's accumulated
 * changes to listeners. applyUpdate, applyOriginal and applyDiff parse the same attribute tables
 * into detached FieldMaps that listeners receive but the record never stores, while H, W and T
 * still go through applyUpdated. One shared tick parser, keyed by the price-format code, turns
 * price text into price, quantity and market condition.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.Contract;
import CVS.contract.ExchangesData;
import CVS.contract.FutureMonthCode;
import CVS.contract.PlatformCenturyRule;
import CVS.contract.PriceTicks;
import CVS.contract.WrappedContract;
import CVS.contract.YearCode;
import CVS.schedule.SessionEvent;
import CVS.schedule.SessionSchedule;
import CVS.schedule.TradingHoursManager;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

class QuoteRecord2 
	extends QuoteBase
	implements MarketDepthFeed
{
    /**
     * DepthListener instances to notify; removal is by identity, so an equal but distinct listener
     * object is not removed.
     */
    private ObjectList listeners;
    /**
     * Null until a snapshot finds positive ts and td values both before and after it is applied;
     * halt sets it back to null, so the next such snapshot seeds it again.
     */
    private TimeWindow lastTimes;

    /**
     * Each row holds the internal price key first and the attribute code last. When a parsed price
     * carries a quantity above zero, the quantity is stored under the second column: lssz for the
     * L row, and the attribute code itself for two-column rows (for example a quantity on H is
     * stored under "H").
     */
    private static final String[][] fastFieldCodes = {
	{ "ls", "lssz", "L" },
	{ "hg", "H" },
	{ "lw", "W" },
	{ "op1", "O1" },
	{ "op2", "O2" },
	{ "cl1", "C1" },
	{ "cl2", "C2" },
	{ "st", "S" },
	{ "ist", "IS" },
	{ "ps", "P" },
	{ "dhlmax", "DH" },
	{ "dhlmin", "DL" },
	{ "nc", "N" },
    };
	
    /**
     * Pairs an internal timestamp key with its attribute code; attribute text is parsed as a long
     * and converted with ServerTime.toGmtMillis before it is stored.
     */
    private static final String[][] timestampCodes = {
	{ "lsts", "LT" },
	{ "hgts", "HT" },
	{ "lwts", "WT" },
	{ "op1ts", "O1T" },
	{ "op2ts", "O2T" },
	{ "cl1ts", "C1T" },
	{ "cl2ts", "C2T" },	
	{ "stts", "ST" },	
	{ "istts", "IST" },
	{ "psts", "PT" },
	{ "opsts", "OST" },
	{ "clsts", "CST" },
	{ "ts", "T" },
    };
    
    /**
     * Long-valued fields parsed with Long.parseLong; parseFields trims the text first, while the
     * FieldMap builders do not.
     */
    private static final String[][] volumeCodes = {
	{ "vl", "V" },
	{ "oi", "O" },
    }; 
    
    /**
     * Has no rows, so every loop over this table runs zero iterations; a row here would add an int
     * field parsed with Integer.parseInt.
     */
    private static final String[][] intCodes = {
    }; 
   
    /**
     * Text fields stored interned as given, with no parsing, so these never fail or get skipped.
     */
    private static final String[][] statusCodes = {
    	{ "session_status",  "INF" },
    	{ "security_status", "SS" },
    	{ "corporate_action", "CA"  },   	
    };

    /**
     * Price-format code passed to every tickParser.parse call; taken from the contract, replaced
     * by a snapshot's PFI attribute and re-synced by checkFormatChanged.
     */
    private char pfiCode;
    /**
     * One parser is reused for every parse, so its price, quantity and market condition must be
     * read right after the parse that produced them.
     */
    private ExtendedPriceParser tickParser;
	
    public QuoteRecord2(WrappedContract instrument) {
	super(instrument, DataSource2.SERVER);
	pfiCode = instrument.getPriceSymbol();
	tickParser = new ExtendedPriceParser();
        listeners = new ObjectList(1);
    }

    /**
     * Copies only the price-format code and base state; the copy gets its own parser and listener
     * list and no lastTimes, and clone relies on this.
     */
    public QuoteRecord2(QuoteRecord2 base) {
	super(base);
	pfiCode = base.pfiCode;
        tickParser = new ExtendedPriceParser();
        listeners = new ObjectList(1);
    }

    @Override
    public void release() {
	// Makes a second release a no-op, so the listener list is not released twice.
	if(isReleased2())
	    return;
        listeners.release();
        super.release();
    }
    
    @Override
    public Object clone() {
	return new QuoteRecord2(this);
    }

    @Override
    public void addListener(DepthListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(DepthListener listener) {
        listeners.removeIdentity(listener);
    }

    /**
     * Notifies with the record's own accumulated change set and clears it only after every
     * listener has seen it; when nothing changed, listeners are not called.
     */
    private void notifyQuoteChanged() {
    	DataSetFields changes = getChange();
    	boolean flag = changes.getFieldCount() > 0;
    	if(!flag)
    		return;
        for (int i = 0; i < listeners.size(); i++)
            ((DepthListener)listeners.get(i)).onStarted(this, changes);
        clearChanges();
    }

    /**
     * Used by applyUpdate, which passes a map it builds and releases right after this returns.
     */
    private void notifyDataChanged(DataSetFields changes) {
    	boolean flag = changes.getFieldCount() > 0;
    	if(!flag)
    		return;
        for (int i = 0; i < listeners.size(); i++)
            ((DepthListener)listeners.get(i)).onStopped(this, changes);
    }

    /**
     * Used by applyOriginal with a map it builds and releases right after this returns.
     */
    private void notifyDataUpdated(DataSetFields changes) {
    	boolean flag = changes.getFieldCount() > 0;
    	if(!flag)
    		return;
        for (int i = 0; i < listeners.size(); i++)
            ((DepthListener)listeners.get(i)).onError(this, changes);
    }

    /**
     * Used by applyDiff: changes holds the node's values and orig the matching values from the
     * orig element, keyed alike.
     */
    private void notifyDataDiff(DataSetFields changes, DataSetFields orig) {
        boolean flag = changes.getFieldCount() > 0;
        if(!flag)
            return;
        for (int i = 0; i < listeners.size(); i++)
            ((DepthListener)listeners.get(i)).onUpdated(this, changes, orig);
    }

    /**
     * Applies a full snapshot: failures in each step are reported through ErrorReporter rather
     * than thrown, and listeners are notified at the end even if parsing failed partway.
     */
    public void applySnapshot(XmlNode node) {

        // The ts timestamp and td value are captured before resetState so the time window below
        // can compare the values held before this snapshot with those after it.
        long timeStampOld = 0;
        int timeOld = 0;

        try {
            NamedTimestamp tsField = getFields().getStringField("ts");
            if (tsField != null) {
                timeStampOld = tsField.getTimestamp();
            }
            LabeledInt buyBid = getFields().getTimeField("td");
            if (buyBid != null) {
                timeOld = buyBid.getSize();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "step 1 when updating the last offline descriptor for " + getContract());
        }
        resetState();

        try {

            // Only the first character is used, and it takes effect for the TS parse and
            // parseFields later in this same call.
            String picode = node.getAttribute("PFI");
            if (picode != null) {
                pfiCode = picode.charAt(0);
                setChar("pfi", pfiCode);
            }
            String realtime = node.getAttribute("R");
            if (realtime != null) {
                // Boolean.valueOf gives true only for "true" in any letter case; any other text
                // gives false.
                try {
                    setBoolean("realtime", Boolean.valueOf(realtime).booleanValue());
                } catch (Throwable t2) {
                    ErrorReporter.report(t2, getClass(), "parse: R");
                }
            }
            String ticksize = node.getAttribute("TS");
            if (ticksize != null) {
                try {
                    // Tick size text is parsed with the price-format code, so a PFI attribute in
                    // the same node already applies here.
                    tickParser.parse(pfiCode, ticksize);
                    setDouble("tick_size", tickParser.getPrice());
                } catch (Throwable t2) {
                    ErrorReporter.report(t2, getClass(), "parse: TS");
                }
            }
	    String cf = node.getAttribute("CF");
	    if (cf != null) {
		try {
		    setDouble("currency_factor", Double.parseDouble(cf));
		} catch (Throwable t2) {
		    ErrorReporter.report(t2, getClass(), "parse: CF");
		}
	    }
	    String cy = node.getAttribute("CY");
	    if (cy != null) {
                setString("currency_type", TextUtils.intern(cy));
	    }
	    // UY and UM are preferred over Y and M; old_expiry depends only on whether UY was missing,
	    // so a node with UY and M is not treated as old.
	    String expiry_year = null;
	    String expiry_month = null;
	    boolean old_expiry = false;
	    String expiry = node.getAttribute("UY");
	    if (expiry == null) {
		expiry = node.getAttribute("Y");
		old_expiry = true;
	    }
	    if (expiry != null)
		expiry_year = expiry;
	    expiry = node.getAttribute("UM");
	    if (expiry == null) {
		expiry = node.getAttribute("M");
	    }
	    if (expiry != null)
		expiry_month = expiry;
	    String under_code = node.getAttribute("UF");
	    // All three parts are needed; with a year but no UF, no underlying string is set.
	    if (expiry_year != null && expiry_month != null && under_code != null) {
		if (old_expiry) {
		    FutureMonthCode month = new FutureMonthCode(expiry_month);
		    WrappedContract inst = (WrappedContract)getContract();
		    FutureMonthCode base_month = inst.getPricing();
		    // Old-format years are rolled forward when the expiry month falls before the
		    // contract's pricing month, e.g. month number 3 against base month number 9 moves the
		    // year up by one.
		    if (month.getMonthNumber() < base_month.getMonthNumber()) {
			PlatformCenturyRule ccRule = new PlatformCenturyRule(inst.getInstrument());
			YearCode year = new YearCode(expiry_year, ccRule);
			YearCode newYear = new YearCode(year.getYear() + 1);
			expiry_year = newYear.getShortYear();
		    }
		}
		// The underlying string is UF, then month, then year, concatenated with no separator.
		StringBuffer sb = new StringBuffer(under_code.length() + expiry_month.length() + expiry_year.length());
		sb.append(under_code);
		sb.append(expiry_month);
		sb.append(expiry_year);
		setString("option_underying", sb.toString());
	    }
	    expiry = node.getAttribute("E");
	    if (expiry != null) {
		// An E value that DateParser cannot parse leaves dtexp unset.
		DateTime dte = DateParser.parse(expiry);
		if (dte != null) {
		    setDate("dtexp", dte);
		}
	    }
	    
	    // When the node has a P price but no PT timestamp, psts is set to the last session close
	    // before the contract's current time; without a session schedule for the exchange code,
	    // psts stays unset.
	    try{
	    String psCode = lookupCode("psts", timestampCodes);
	    if (psCode == null || node.getAttribute(psCode) == null) {
		String pCode = lookupCode("ps", fastFieldCodes);
		if (pCode != null && node.getAttribute(pCode) != null) {
		    TradingHoursManager tm = ExchangesData.getInstance().getIconFactory();	
		    String code = getContract().getInstrument().getExchangeCode();
		    SessionSchedule session = (code == null) ? null : tm.getSession(code);
		
		    if (session != null) { 
			long currentTime = getContract().getElapsed();
			long psTime = session.previousSessionTime(currentTime, SessionEvent.CLOSE);
			if (psTime > currentTime) { // close still ahead: take the close before the current session's open
			    // The 60000 ms (one minute) step back from the open keeps the close lookup
			    // strictly before the current session starts.
			    psTime = session.previousSessionTime(session.previousSessionTime(currentTime, SessionEvent.OPEN) - 60000, SessionEvent.CLOSE);
			} 
		    
			setTimestamp("psts", psTime);
		    }
		}
	    }
	    } catch (Throwable t) {
	    	ErrorReporter.report(t, getClass(), "init quote " + getContract() + " - update the PS timestamp based on trading hours");
	    }
	    // parseFields sets psts only when PT is present, which is exactly when the derivation
	    // above is skipped, so the two never write psts in the same call.
	    parseFields(node);
	} catch (Throwable t) {
	    ErrorReporter.report(t, getClass(), "init quote ds");
	}
        long timeStampNew = 0;
        int timeNew = 0;
        try {
            NamedTimestamp tsField = getFields().getStringField("ts");
            if (tsField != null) {
                timeStampNew = tsField.getTimestamp();
            }
            LabeledInt buyBid = getFields().getTimeField("td");
            if (buyBid != null) {
                timeNew = buyBid.getSize();
            }
        } catch (Throwable t) {
            ErrorReporter.report(t, getClass(), "step 2 when updating the last offline descriptor for " + getContract());
        }
        // Only when all four values are positive: the first such snapshot seeds count and start
        // from the pre-snapshot td and ts, and each later one moves only step and end to the new
        // values.
        if (timeOld > 0 && timeStampOld > 0 && timeNew > 0 && timeStampNew > 0) {
            if(lastTimes == null) {
                lastTimes = new TimeWindow();
                lastTimes.setCount(timeOld);
                lastTimes.setStartTime(timeStampOld);
            }
            lastTimes.setStep(timeNew);
            lastTimes.setEndTime(timeStampNew);
        }
        // Notifies after the time window is updated, so listeners reading getThread see this
        // snapshot's values.
        notifyQuoteChanged();
    }

    /**
     * Linear scan on the first column; returns null when the name is absent.
     */
    private String lookupCode(String name, String[][] codes) {
	for (int i = 0; i < codes.length; ++i) {
	    if (codes[i][0].equals(name)) {
		return codes[i][1];
	    }
	}
	return null;
    }

    /**
     * Parses an incremental node into a detached map for notifyDataChanged; the record's own
     * fields change only through the H, W and T values passed to applyUpdated.
     */
    public void applyUpdate(XmlNode node) {
	if (node == null) 	
	    return ;
	
        // Without an updated child, a synthetic one is built when H or W is present; T alone
        // builds nothing. For example H and T give an updated node with both, while T alone is not
        // applied to the record.
        XmlNode sub = node.getChild("updated");
        if(sub == null) {
            String hg = node.getAttribute("H");
            String lw = node.getAttribute("W");
            String cl1 = node.getAttribute("T");
            if(hg != null || lw != null) {
                sub = new XmlNode("updated");
                if(hg != null)
                    sub.setAttribute("H", hg);
                if(lw != null)
                    sub.setAttribute("W", lw);
                if(cl1 != null)
                    sub.setAttribute("T", cl1);
            }
        }
        if(sub != null)
            applyUpdated(sub);

	FieldMap updateMap = new FieldMap();
	
	// Any value that fails to parse is skipped silently and left out of the map.
	for (int i = 0; i < fastFieldCodes.length; ++i) {
	    String attr = node.getAttribute(fastFieldCodes[i][(fastFieldCodes[i].length-1)]);
	    if (attr != null) {		
		try {
		    tickParser.parse(pfiCode, attr);
		    double s = tickParser.getPrice();
		    String key = fastFieldCodes[i][0];
		    DoubleField df = new DoubleField(key);
		    df.setValue(s);
		    updateMap.put(key, df);
		    
		    long quantity = tickParser.getQuantity();
		    // A quantity of zero or less adds no quantity field.
		    if (tickParser.getQuantity() > 0) {
			key = fastFieldCodes[i][1];
			LongField lf = new LongField(key);
			lf.setValue(quantity);
			updateMap.put(key, lf);
		    }
		} catch (Throwable t) {
		}
	    }
	}

	ServerTime serverTime = ServerTime.getInstance();
	for (int i = 0; i < timestampCodes.length; ++i) {
	    String attr = node.getAttribute(timestampCodes[i][1]);
	    if (attr != null) {
		try {
		    long s = serverTime.toGmtMillis(Long.parseLong(attr));
		    String key = timestampCodes[i][0];
		    TimeValue2 lf = new TimeValue2(key);
		    lf.setValue(s);
		    updateMap.put(key, lf);
		} catch (Throwable t) {
		}
	    }
	}
		
	for (int i = 0; i < volumeCodes.length; ++i) {
	    String attr = node.getAttribute(volumeCodes[i][1]);
	    if (attr != null) {
		try {
		    long s = Long.parseLong(attr);
		    String key = volumeCodes[i][0];
		    LongField lf = new LongField(key);
		    lf.setValue(s);
		    updateMap.put(key, lf);	    } catch (Throwable t) {
		}
	    }
	}
	
        for (int i = 0; i < intCodes.length; ++i) {
            String attr = node.getAttribute(intCodes[i][1]);
            if (attr != null) {
                try {
                    int s = Integer.parseInt(attr);
                    String key = intCodes[i][0];
		    IntField lf = new IntField(key);
		    lf.setValue(s);
		    updateMap.put(key, lf);
                } catch (Throwable t) {
                }
            }
        }
	
	for (int i = 0; i < statusCodes.length; ++i) {
	    String attr = node.getAttribute(statusCodes[i][1]);
	    if (attr != null) {
		attr = TextUtils.intern(attr);
		String key = statusCodes[i][0];
		StringField st = new StringField(key);
		st.setValue(attr);
		updateMap.put(key, st);
	    }
	}
	
	// The map is released right after the listeners return.
	notifyDataChanged(updateMap);
	updateMap.release();
    }
        
    /**
     * Same parsing as applyUpdate but reads from the orig child, falling back to the node itself,
     * and notifies through notifyDataUpdated.
     */
    public void applyOriginal(XmlNode node) {
		
    	XmlNode orig = node.getChild("orig");
    	if(orig == null)
    	    orig = node;

        FieldMap updateMap = new FieldMap();
        
	for (int i = 0; i < fastFieldCodes.length; ++i) {
	    String attr = orig.getAttribute(fastFieldCodes[i][(fastFieldCodes[i].length-1)]);
	    if (attr != null) {
		try {
		    tickParser.parse(pfiCode, attr);
		    double s = tickParser.getPrice();
		    String key = fastFieldCodes[i][0];
		    DoubleField df = new DoubleField(key);
		    df.setValue(s);
		    updateMap.put(key, df);
		    
		    long quantity = tickParser.getQuantity();
		    if (tickParser.getQuantity() > 0) {
			key = fastFieldCodes[i][1];
			LongField lf = new LongField(key);
			lf.setValue(quantity);
			updateMap.put(key, lf);
		    }
		} catch (Throwable t) {
		}
	    }
	}

	ServerTime serverTime = ServerTime.getInstance();
	for (int i = 0; i < timestampCodes.length; ++i) {
	    String attr = orig.getAttribute(timestampCodes[i][1]);
	    if (attr != null) {
		try {
		    long s = serverTime.toGmtMillis(Long.parseLong(attr));
		    String key = timestampCodes[i][0];
		    TimeValue2 lf = new TimeValue2(key);
		    lf.setValue(s);
		    updateMap.put(key, lf);
		} catch (Throwable t) {
		}
	    }
	}
	
	for (int i = 0; i < volumeCodes.length; ++i) {
	    String attr = orig.getAttribute(volumeCodes[i][1]);
	    if (attr != null) {
		try {
		    long s = Long.parseLong(attr);
		    String key = volumeCodes[i][0];
		    LongField lf = new LongField(key);
		    lf.setValue(s);
		    updateMap.put(key, lf);
		} catch (Throwable t) {
		}
	    }
	}
	
        for (int i = 0; i < intCodes.length; ++i) {
            String attr = orig.getAttribute(intCodes[i][1]);
            if (attr != null) {
                try {
                    int s = Integer.parseInt(attr);
                    String key = intCodes[i][0];
		    IntField lf = new IntField(key);
		    lf.setValue(s);
		    updateMap.put(key, lf);
                } catch (Throwable t) {
                }
            }
        }
	
    	for (int i = 0; i < statusCodes.length; ++i) {
    	    String attr = orig.getAttribute(statusCodes[i][1]);
    	    if (attr != null) {
    		attr = TextUtils.intern(attr);
    		String key = statusCodes[i][0];
		StringField st = new StringField(key);
		st.setValue(attr);
		updateMap.put(key, st);
    	    }
    	}

    	// Unlike applyUpdate, listeners are notified before the H, W and T values are applied to
    	// the record.
    	notifyDataUpdated(updateMap);
    	updateMap.release();
    	
    	XmlNode sub = node.getChild("updated");
    	if(sub == null) {
    	    String hg = node.getAttribute("H");
    	    String lw = node.getAttribute("W");
    	    String cl1 = node.getAttribute("T");
    	    if(hg != null || lw != null) {
    	        sub = new XmlNode("updated");
    	        if(hg != null)
    	            sub.setAttribute("H", hg);
    	        if(lw != null)
    	            sub.setAttribute("W", lw);
    	        if(cl1 != null)
    	            sub.setAttribute("T", cl1);
    	    }
    	}
    	if(sub != null)
    	    applyUpdated(sub);
    }
    
    /**
     * Builds two maps: changes from the node's attributes and diff from the orig child's (or the
     * node's own when there is no orig child, making both maps equal).
     */
    public void applyDiff(XmlNode node) {
        XmlNode sub = node.getChild("updated");
        if(sub == null) {
            String hg = node.getAttribute("H");
            String lw = node.getAttribute("W");
            String cl1 = node.getAttribute("T");
            if(hg != null || lw != null) {
                sub = new XmlNode("updated");
                if(hg != null)
                    sub.setAttribute("H", hg);
                if(lw != null)
                    sub.setAttribute("W", lw);
                if(cl1 != null)
                    sub.setAttribute("T", cl1);
            }
        }
        if(sub != null)
            applyUpdated(sub);

        XmlNode orig = node.getChild("orig");
        if(orig == null)
            orig = node;

        FieldMap changes = new FieldMap();    
        FieldMap diff = new FieldMap();
              
        // For each table, an orig value is looked up only after the node's value for the same
        // attribute parsed; if it failed, continue skips the orig value too. For example, a bad L
        // with a good orig L puts neither in a map.
        for (int i = 0; i < fastFieldCodes.length; ++i) {
            String attr = fastFieldCodes[i][(fastFieldCodes[i].length-1)];
            if (node.getAttribute(attr) != null) {
                try {
                    tickParser.parse(pfiCode, node.getAttribute(attr));
                    double s = tickParser.getPrice();
                    String key = fastFieldCodes[i][0];
                    DoubleField df = new DoubleField(key);
                    df.setValue(s);
                    changes.put(key, df);
                    
                    long quantity = tickParser.getQuantity();
                    if (tickParser.getQuantity() > 0) {
                        key = fastFieldCodes[i][1];
                        LongField lf = new LongField(key);
                        lf.setValue(quantity);
                        changes.put(key, lf);
                    }
                } catch (Throwable t) {
                    continue;
                }
               
                if (orig.getAttribute(attr) != null) {
                    try {
                        tickParser.parse(pfiCode, orig.getAttribute(attr));
                        double s = tickParser.getPrice();
                        String key = fastFieldCodes[i][0];
                        DoubleField df = new DoubleField(key);
                        df.setValue(s);
                        diff.put(key, df);
                        
                        long quantity = tickParser.getQuantity();
                        if (tickParser.getQuantity() > 0) {
                            key = fastFieldCodes[i][1];
                            LongField lf = new LongField(key);
                            lf.setValue(quantity);
                            diff.put(key, lf);
                        }
                    } catch (Throwable t) {
                    }
                }
            }
        }

        ServerTime serverTime = ServerTime.getInstance();
        for (int i = 0; i < timestampCodes.length; ++i) {
            String attr = timestampCodes[i][1];
            String value = node.getAttribute(attr);
            if (value != null) {
                try {
                    long s = serverTime.toGmtMillis(Long.parseLong(value));
                    String key = timestampCodes[i][0];
                    TimeValue2 lf = new TimeValue2(key);
                    lf.setValue(s);
                    changes.put(key, lf);
                } catch (Throwable t) {
                    continue;
                }
                
                value = orig.getAttribute(attr);
                if (value != null) {
                    try {
                        long s = serverTime.toGmtMillis(Long.parseLong(value));
                        String key = timestampCodes[i][0];
                        TimeValue2 lf = new TimeValue2(key);
                        lf.setValue(s);
                        diff.put(key, lf);
                    } catch (Throwable t) {
                    }
                }
            }
        }
        
        for (int i = 0; i < volumeCodes.length; ++i) {
            String attr = volumeCodes[i][1];
            String value = node.getAttribute(attr);
            if (value != null) {
                try {
                    long s = Long.parseLong(value);
                    String key = volumeCodes[i][0];
                    LongField lf = new LongField(key);
                    lf.setValue(s);
                    changes.put(key, lf);
                } catch (Throwable t) {
                    continue;
                }
                
                value = orig.getAttribute(attr);
                if (value != null) {
                    try {
                        long s = Long.parseLong(value);
                        String key = volumeCodes[i][0];
                        LongField lf = new LongField(key);
                        lf.setValue(s);
                        diff.put(key, lf);
                    } catch (Throwable t) {
                    }
                }
            }
        }
        
        for (int i = 0; i < intCodes.length; ++i) {
            String attr = intCodes[i][1];
            String value = node.getAttribute(attr);
            if (value != null) {
                try {
                    int s = Integer.parseInt(value);
                    String key = intCodes[i][0];
                    IntField lf = new IntField(key);
                    lf.setValue(s);
                    changes.put(key, lf);
                } catch (Throwable t) {
                    continue;
                }
                
                value = orig.getAttribute(attr);
                if (value != null) {
                    try {
                        int s = Integer.parseInt(value);
                        String key = intCodes[i][0];
                        IntField lf = new IntField(key);
                        lf.setValue(s);
                        diff.put(key, lf);
                    } catch (Throwable t) {
                    }
                }
            }
        }

        for (int i = 0; i < statusCodes.length; ++i) {
            String attr = statusCodes[i][1];
            String value = node.getAttribute(attr);
            if (value != null) {
                value = TextUtils.intern(value);
                try {
                    String key = statusCodes[i][0];
                    StringField st = new StringField(key);
                    st.setValue(value);
                    changes.put(key, st);
                } catch (Throwable t) {
                    continue;
                }

                value = orig.getAttribute(attr);
                if (value != null) {
                    value = TextUtils.intern(value);
                    try {
                        String key = statusCodes[i][0];
                        StringField st = new StringField(key);
                        st.setValue(value);
                        diff.put(key, st);
                    } catch (Throwable t) {
                    }
                }
            }
        }
        
        
        // Both maps are released right after the listeners return.
        notifyDataDiff(changes, diff);
        changes.release();
        diff.release();
    }    
    

    /**
     * Parse errors are reported, yet listeners are still notified with whatever fields changed
     * before the failure.
     */
    public void applyUpdated(XmlNode node) {
	try {
	    parseFields(node);
	} catch (Throwable t) {
	    ErrorReporter.report(t, getClass(), "update quote ds");
	}
	notifyQuoteChanged();
    }

    /**
     * Writes each recognised attribute into the record; a value that fails to parse is skipped and
     * leaves the old field value.
     */
    private void parseFields(XmlNode node) {
	for (int i = 0; i < fastFieldCodes.length; ++i) {
	    String[] codes = fastFieldCodes[i];
	    String attr = node.getAttribute(codes[(codes.length-1)]);
	    if (attr != null) {
		try {

		    tickParser.parse(pfiCode, attr);
		    setPrice(codes[0], tickParser.getPrice());
		    if (tickParser.getQuantity() > 0) {
			setLong(codes[1], tickParser.getQuantity());
		    }
		} catch (Throwable t) {
		}
	    }
	}

	long tt = 0;
	ServerTime serverTime = ServerTime.getInstance();
	for (int i = 0; i < timestampCodes.length; ++i) {
	    String attr = node.getAttribute(timestampCodes[i][1]);
	    if (attr != null) {
		try {
		    long time = serverTime.toGmtMillis(Long.parseLong(attr));
		    String key = timestampCodes[i][0];
		    setTimestamp(key, time);
		    // Identity comparison matches because key is taken from the timestampCodes literals,
		    // and equal string literals are one interned instance.
		    if (key == "ts" || key == "lsts" || key == "stts" || key == "psts") {
			tt = Math.max(tt, time);
		    }

		} catch (Throwable t) {
		}
	    }
	}
	// ts becomes the latest of ts, lsts, stts and psts in this node, e.g. T=100 and LT=250 (after
	// conversion) leave ts at 250, overriding the T value set in the loop.
	if (tt > 0)
	    setTimestamp("ts", tt);

	for (int i = 0; i < volumeCodes.length; ++i) {
	    String attr = node.getAttribute(volumeCodes[i][1]);
	    if (attr != null) {
		attr = attr.trim();
		try {
		    setLong(volumeCodes[i][0], Long.parseLong(attr));
		} catch (Throwable t) {
		}
	    }
	}

        for (int i = 0; i < intCodes.length; ++i) {
            String attr = node.getAttribute(intCodes[i][1]);
            if (attr != null) {
        	attr = attr.trim();
        	try {
        	    setInt(intCodes[i][0], Integer.parseInt(attr));
        	} catch (Throwable t) {
        	}
            }
        }
        
	for (int i = 0; i < statusCodes.length; ++i) {
	    String attr = node.getAttribute(statusCodes[i][1]);
	    if (attr != null) {
		attr = TextUtils.intern(attr);
		setString(statusCodes[i][0], attr);
	    }
	}
	
        // Parses L again, so the market condition comes from the last price and not from
        // whichever attribute the price loop above parsed last.
        if (node.getAttribute("L") != null){
            try {
        	tickParser.parse(pfiCode, node.getAttribute("L"));
        	setBoolean("fast_market", tickParser.getMarketCondition() == MarketCondition.FAST_MARKET);
        
            setBoolean("pre_post_trading",tickParser.getMarketCondition() == MarketCondition.PRE_OR_POST_TRADING);
            } catch (Throwable t) {
            }
		}
        
        /*
         * "D" - trading day date.
         */
        String attr = node.getAttribute("D");
        if (attr != null) {
	    DateTime date = DateParser.parse(attr);
	    if (date != null) {
		setDate("dttd", date);
		// td holds the year of the trading day date.
		setInt("td", date.getYear());
	    }
        }
        
        attr = node.getAttribute("BST");
        if (attr != null) {
            // An empty BST clears best to NaN instead of failing the parse.
            if (attr.length() == 0) {
                setPrice("best", Double.NaN);
            } else {
                try {
                    tickParser.parse(pfiCode, attr);
                    double bstValue = tickParser.getPrice();
                    char ch = attr.charAt(attr.length()-1);
                    switch (ch) {
                    case 'B':
                        setString("bst_prc_type", "bst_prc_bid");
                        break;

                    case 'A':
                        setString("bst_prc_type", "bst_prc_ask");
                        break;

                    case 'I':
                        setString("bst_prc_type", "bst_prc_open");
                        break;

                    case 'S':
                        setString("bst_prc_type", "bst_prc_settlement");
                        break;

                    default:
                        setString("bst_prc_type", "bst_prc_trade");
                        break;
                    }
                    setPrice("best", bstValue);
                } catch (Throwable t) {
                    ErrorReporter.report(t, getClass(), "parse: BST from " + attr);
                }
            }
        }
        
    }

    /**
     * Moves each listed price by dif ticks and rounds to tick, e.g. 100.25 with tick 0.25 and dif
     * -2 becomes 99.75; keys without a number field are skipped.
     */
    void simulateUpdate(String[] keys, int dif) {
	try {
	    Contract contract = getContract();
	    for (int i = 0; i < keys.length; ++i) {
		String key = keys[i];
		NamedDouble2 nd = getFields().getNumberField(key);
		if (nd != null) {
		    double ts = PriceTicks.getTickSize(contract, nd.getWeight());
		    setPrice(key, PriceTicks.roundToTick(contract, nd.getWeight() + ts * dif));
		}
	    }
	} catch (Throwable t) {
	    ErrorReporter.report(t, getClass(), "simultate update");
	}
	notifyQuoteChanged();
    }

    /**
     * Returns null until a snapshot has seeded the window, and again after halt.
     */
    @Override
    public TimeWindow getThread() {
        return lastTimes;
    }

    @Override
    public void halt() {
        lastTimes = null;
    }
    
    /**
     * Returns true once per change of the contract's price symbol and adopts it, so later parses
     * use the new format.
     */
    @Override
    public boolean checkFormatChanged() {
	Contract contract = getContract();
	char pfi = contract.getPriceSymbol();
	if(pfiCode != pfi) {
	    pfiCode = pfi;
	    return true;
        }
	return false;
    }
    
}
