/*
 * Turns quote XmlNode attributes into the numeric, size, timestamp, date and text fields that
 * QuoteModel keeps for one underlying contract. parseFields first reads header attributes (price
 * format, active flag, reference price, currency rate, expiry). It then opens an update batch,
 * lets updateFields and the parseExtra hook fill a StringSet of changed keys, notifies with that
 * list when it is non-empty, and closes the batch. Internal names are mapped to attribute names by
 * toFieldKey, and every price goes through one shared ExtendedPriceParser, which also yields
 * fast-market state and attached quantities. updateFields then derives dependent values: it clears
 * stale sizes, adds to the volume, sets the price direction and fills a missing ts.
 */
package CVS.quotes;

import CVS.collections.BiMap;
import CVS.collections.ObjectListView;
import CVS.collections.Pair;
import CVS.contract.Contract;
import CVS.contract.Money;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

import java.util.Iterator;
import java.util.Set;

public class QuoteParser extends QuoteModel
{
	/**
	 * Starts as the underlying's price symbol and is replaced by the first character of any
	 * non-empty PFI attribute; every later price parse uses it.
	 */
	private char priceFormat;
	/**
	 * Its results are read right after each parse call (price, market condition, quantities), so
	 * no other parse may come in between.
	 */
	private ExtendedPriceParser valueParser;

	protected QuoteParser(Contract underlying)
	{
		super(underlying);
		priceFormat = underlying.getPriceSymbol();
		valueParser = new ExtendedPriceParser();
	}

	protected QuoteModel copy()
	{
		// The copy shares the same underlying Contract object; only the model state is taken over
		// through copyFrom.
		QuoteParser dataSet = new QuoteParser(getUnderlying());
		dataSet.copyFrom(this);
		return dataSet;
	}

	protected void parseFields(XmlNode node)
	{
		// parse price format
		String pfi = node.getAttribute("PFI");
		// An empty PFI keeps the current format, but because pfi is non-null it still triggers
		// setFormat below when no TS arrives.
		if (pfi != null && pfi.length() > 0)
			priceFormat = pfi.charAt(0);
		// parse R field, active flag
		try
		{
			// Boolean.valueOf yields true only for "true" in any letter case; any other text marks
			// the quote inactive.
			String rFlag = node.getAttribute("R");
			if (rFlag != null)
				setActive(Boolean.valueOf(rFlag).booleanValue());
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "parse: R");
		}
		// parse TS field for the price format
		try
		{
			String ref = node.getAttribute("TS");
			if (ref != null)
			{
				// TS is decoded in the possibly new format and passed to setFormat as the
				// reference value only when it is a number; otherwise the format is left as it
				// was.
				valueParser.parse(priceFormat, ref);
				double reference = valueParser.getPrice();
				if (isNumber(reference))
					setFormat(priceFormat, reference);
			}
			else if (pfi != null)
			{
				setFormat(priceFormat, getFormatScale());
			}
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "parse: TS");
		}
		// parse exchange rate
		try
		{
			String er = node.getAttribute("CF");
			if (er != null)
			{
				double fx = Double.parseDouble(er);
				// Only a positive rate is applied; zero, a negative number or NaN leaves the
				// currency alone, and non-numeric text throws and is reported.
				if (!Double.isNaN(fx) && Double.compare(fx, 0) > 0)
				{
					Contract contract = getUnderlying();
					Money cy = contract.getCurrency();
					// This changes the shared underlying contract: its Money is replaced by one
					// with the same currency code and the new rate.
					contract.setCurrency(new Money(cy.getCurrency(), fx));
				}
			}				
		}
		catch (Throwable t)
		{
			ErrorReporter.report(t, getClass(), "parse: CF");
		}
		// parse date (yyyyMMdd to yyyy-M-d)
		String date = node.getAttribute("E");
		if (date != null)
		{
			try
			{
				// Converts yyyyMMdd by dropping leading zeros from month and day, e.g. month 07
				// becomes 7 while 12 stays 12; text shorter than eight characters throws and is
				// then passed to DateTime unchanged.
				date = date.substring(0, 4) + "-"
					+ ((date.charAt(4) == '0') ? date.substring(5, 6) : date.substring(4, 6)) + "-"
					+ ((date.charAt(6) == '0') ? date.substring(7, 8) : date.substring(6, 8));
			}
			catch (Throwable t)
			{
				date = TextUtils.copyString(date);
				ErrorReporter.report(t, getClass(), "parse E from:" + date);
			}
			this.setExpiry(new DateTime(date));
		}
		
		// The batch is opened before the field pass and closed after it; listeners get the keys
		// only if at least one was added.
		StringSet changes = beginUpdate();
		updateFields(node, changes);
		parseExtra(node, changes);
		ObjectListView aChanges = changes.toArray();
		if (aChanges.size() > 0)
			notifyUpdated(aChanges);
		endUpdate(changes);
	}
	
	/**
	 * A hook for subclasses to read further attributes into the same change set; it adds nothing
	 * here.
	 */
	protected void parseExtra(XmlNode node, StringSet changes)
	{
		
	}
	
	/**
	 * Unlisted names are simply upper-cased, e.g. bdsz becomes BDSZ, so a new field needs an entry
	 * here only if its attribute differs from that.
	 */
	protected String toFieldKey(String tag)
	{
		if (tag == "ak")
			return "A";
		if (tag == "bd")
			return "B";
		if (tag == "ls")
			return "L";
		if (tag == "st")
			return "S";
		if (tag == "ist")
			return "IS";
		if (tag == "ps")
			return "P";
		if (tag == "hg")
			return "H";
		if (tag == "lw")
			return "W";
		if (tag == "nc")
			return "N";
		if (tag == "op1")
			return "O1";
		if (tag == "op2")
			return "O2";
		if (tag == "cl1")
			return "C1";
		if (tag == "cl2")
			return "C2";
		if (tag == "dhlmax")
			return "DH";
		if (tag == "dhlmin")
			return "DL";
		if (tag == "ts")
			return "T";
		// timestamps
		if (tag == "lsts")
			return "LT";
		if (tag == "stts")
			return "ST";
		if (tag == "istts")
			return "IST";
		if (tag == "psts")
			return "PT";
		if (tag == "hgts")
			return "HT";
		if (tag == "lwts")
			return "WT";
		if (tag == "bdts")
			return "BT";
		if (tag == "akts")
			return "AT";
		if (tag == "op1ts")
			return "O1T";
		if (tag == "op2ts")
			return "O2T";
		if (tag == "cl1ts")
			return "C1T";
		if (tag == "cl2ts")
			return "C2T";
		if (tag == "opsts")
			return "OST";
		if (tag == "clsts")
			return "CST";
		if (tag == "vl")
			return "V";
		if (tag == "oi")
			return "O";		
		return tag.toUpperCase();
	}
	
	/**
	 * A subclass hook; the result is stored as flag P on ls whenever ls arrives, and that flag
	 * later decides whether a non-trading update refreshes ls.
	 */
	protected boolean useAutoSize(XmlNode node)
	{
		return false;
	}
	
	protected void updateFields(XmlNode node, StringSet changed)
	{
		if (isReleased2())
			return;
		
		// Holding the set's lock for the whole pass makes the clear and all the adds one unit for
		// any other code that synchronizes on the same set.
		synchronized (changed)
		{
			changed.clear();		
			String updated = null;
			try
			{
				// The raw overall update time is the fallback for each field's own timestamp and
				// is finally stored in ts.
				updated = node.getAttribute(toFieldKey("ts"));
				boolean valueChanged = false, lsChanged = false, bdChanged = false, akChanged = false, lsszChanged = false, volumeUpdated = false;
				boolean autoSize = useAutoSize(node);
				// This is the last price before the update, falling back to st and then ps, kept
				// for the direction check after the loop.
				double oldLastPrice = getValueFor("ls");
				if (!isNumber(oldLastPrice))
					oldLastPrice = getValueFor("st");
				if (!isNumber(oldLastPrice))
					oldLastPrice = getValueFor("ps");
				BiMap timeFields = getTimestampMap();
				for (int i = 0; i < timeFields.size(); ++i)
				{
					Pair e = timeFields.getEntry(i);
					if (e == null)
						continue;
					String name = (String)e.getFirst();
					String val = node.getAttribute(toFieldKey(name));
					if (val == null)
						continue;
					NumericCell cell = getField(name);
					if (cell == null)
						continue;
					// parse price
					valueParser.parse(priceFormat, val);
					double price = valueParser.getPrice();
					// deal with empty fields
					if (!Double.isNaN(price) && Double.compare(price, 0) <= 0)
					{
						if (Double.compare(price, 0) == 0)
						{
							// zero price only kept for some fields
							if (!isTimestampAllowed(name))
								price = Double.NaN;
						}
						else
						{
							// negative price only for fields that allow it
							if (!isFieldAllowed(name))
								continue;
						}
					}
					cell.setValue(price);
					// Flag F records whether this particular price arrived under fast-market
					// condition.
					cell.setFlagF(valueParser.getMarketCondition() == MarketCondition.FAST_MARKET);
					if (name == "ls")
					{
						cell.setFlagP(autoSize);
						// update lssz if available
						long size = valueParser.getQuantity();
						if (size > 0)
						{
							DoubleValue szdv = getSize("lssz");
							if (szdv != null)
							{
								szdv.setValue(size);
								changed.addIfAbsent("lssz");
								lsszChanged = true;
							}
						}
					}
					changed.addIfAbsent(name);
					if (name == "ls" || name == "st")
						lsChanged = true;
					else if (name == "bd")
					{
						bdChanged = true;
						// for bdsz
						long size = valueParser.getQuantity();
						if (size > 0)
						{
							DoubleValue szdv = getSize("bdsz");
							if (szdv != null)
							{
								szdv.setValue(size);
								changed.addIfAbsent("bdsz");
							}
						}
						// for imbdsz
						long size2 = valueParser.getSecondaryQuantity();
						if (size2 > 0)
						{
							DoubleValue szdv = getSize("imbdsz");
							if (szdv != null)
							{
								szdv.setValue(size2);
								changed.addIfAbsent("imbdsz");
							}
						}
					}
					else if (name == "ak")
					{
						akChanged = true;
						// for aksz
						long size = valueParser.getQuantity();
						if (size > 0)
						{
							DoubleValue szdv = getSize("aksz");
							if (szdv != null)
							{
								szdv.setValue(size);
								changed.addIfAbsent("aksz");
							}
						}
						// for imaksz
						long size2 = valueParser.getSecondaryQuantity();
						if (size2 > 0)
						{
							DoubleValue szdv = getSize("imaksz");
							if (szdv != null)
							{
								szdv.setValue(size2);
								changed.addIfAbsent("imaksz");
							}
						}
					}
					// Any change to ls, st or ps marks the value as changed, so updateChange runs
					// after the loop.
					if (lsChanged || name == "ps")
					{
						valueChanged = true;
					}
					// field specific timestamps
					String tsName = getTimestampKey(name);
					// The field's own timestamp attribute is used first, then the node's overall
					// one. A blank or missing value skips to the next field without recording the
					// timestamp; an unparseable one is reported but still recorded.
					if (tsName != null)
					{
						TimeValue tv = getTimestampField(tsName);
						if (tv != null)
						{
							try
							{
								String newts = node.getAttribute(toFieldKey(tsName));
								if (newts == null)
									newts = updated;
								if (newts != null && !newts.trim().equals(""))
								{
									long tm = Long.parseLong(newts);
									tv.setTimestamp(ServerTime.getInstance().toGmtMillis(tm));
								}
								else
									continue;
							}
							catch (Throwable t)
							{
								ErrorReporter.report(t, getClass(), "timestamp");
							}
							changed.addIfAbsent(tsName);
						}
					}
				}
				// update sizes
				Iterator sizes = sizeNames().iterator();
				// Explicit size attributes are applied after the price loop, so they override
				// quantities taken from prices; unparseable text stores NaN and still counts as a
				// change.
				while (sizes.hasNext())
				{
					String sz = null;
					try
					{
						sz = (String)sizes.next();
					}
					catch (Throwable t)
					{
						break;
					}
					if (sz == null)
						continue;
					String tag = toFieldKey(sz);
					if (tag == null)
						continue;
					String val = node.getAttribute(tag);
					if (val == null)
						continue;
					DoubleValue szdv = getSize(sz);
					if (szdv == null)
						continue;
					double szval = Double.NaN;
					try
					{
						szval = Double.parseDouble(val.trim());
					}
					catch (Throwable t) {}
					szdv.setValue(szval);
					if (sz == "vl")
						volumeUpdated = true;
					changed.addIfAbsent(sz);
				}
				// When a last size arrived without a volume attribute, it is added to the volume,
				// e.g. vl 1000 plus lssz 200 gives 1200; a NaN volume becomes 200.
				if (!volumeUpdated && lsszChanged && isUpdatable())
				{
					// update volume from last size
					DoubleValue lssz = getSize("lssz");
					DoubleValue vol = getSize("vl");
					if (lssz != null && vol != null)
					{
						double lsszval = lssz.getValue();
						double volval = vol.getValue();						
						if (!Double.isNaN(lsszval))
						{
							if (Double.isNaN(volval))
								volval = lsszval;
							else
								volval += lsszval;
							vol.setValue(volval);
							changed.addIfAbsent("vl");
						}
					}
				}
				// update dates
				Iterator dates = dateNames().iterator();
				// Dates that DateParser cannot read leave the field as it was; date fields are
				// never added to changed.
				while (dates.hasNext())
				{
					String date = null;
					try
					{
						date = (String)dates.next();
					}
					catch (Throwable t)
					{
						break;
					}
					if (date == null)
						continue;
					String d = node.getAttribute(toFieldKey(date));
					if (d == null)
						continue;
					ContractLabel c = getDateField(date);
					if (c == null)
						continue;
					DateTime time = DateParser.parse(d);
					if (time != null)
					{
						c.setContract(time);
					}
				}

				// update entries
				Iterator entries = entryNames().iterator();
				// Text entries are stored verbatim and, like dates, are not recorded in changed.
				while (entries.hasNext())
				{
					String entry = null;
					try
					{
						entry = (String)entries.next();
					}
					catch (Throwable t)
					{
						break;
					}
					if (entry == null)
						continue;
					String str = node.getAttribute(toFieldKey(entry));
					if (str == null)
						continue;
					TextValue textValue = getEntry(entry);
					if (textValue == null)
						continue;
					textValue.setValue(str);
				}
				// handle op2/cl2 updates
				if ((node.getAttribute(toFieldKey("op1")) == null) || (node.getAttribute(toFieldKey("op2")) == null))
				{
					// When op1 arrives without op2, a valid op2 is refreshed and op2ts reset, and
					// both are reported; cl1 without cl2 does the same for cl2 below.
					if (node.getAttribute(toFieldKey("op1")) != null && node.getAttribute(toFieldKey("op2")) == null)
					{
						NumericCell op2 = getField("op2");
						if (op2 != null && op2.isValid())
						{
							op2.refresh();
							getTimestampField("op2ts").reset();
							changed.addIfAbsent("op2");
							changed.addIfAbsent("op2ts");
						}
					}
				}
				if (node.getAttribute(toFieldKey("cl1")) != null && node.getAttribute(toFieldKey("cl2")) == null)
				{
					NumericCell cl2 = getField("cl2");
					if (cl2 != null && cl2.isValid())
					{
						cl2.refresh();
						getTimestampField("cl2ts").reset();
						changed.addIfAbsent("cl2");
						changed.addIfAbsent("cl2ts");
					}
				}
				// bid size
				if (node.getAttribute(toFieldKey("bd")) != null)
				{
					// A bid that arrives without its size attributes clears the held bdsz, imbdsz
					// and outbdsz, so sizes from an older bid are not shown next to the new price;
					// the ask block below mirrors this.
					if (node.getAttribute(toFieldKey("bdsz")) == null)
					{
						DoubleValue bdsz = getSize("bdsz");
						if (bdsz != null && bdsz.hasValue())
						{
							bdsz.clear();
							changed.addIfAbsent("bdsz");
						}
					}
					if (node.getAttribute(toFieldKey("imbdsz")) == null)
					{
						DoubleValue imbdsz = getSize("imbdsz");
						if (imbdsz != null && imbdsz.hasValue())
						{
							imbdsz.clear();
							changed.addIfAbsent("imbdsz");
						}
					}		
					if (node.getAttribute(toFieldKey("outbdsz")) == null)
					{
						DoubleValue bdsz = getSize("outbdsz");
						if (bdsz != null && bdsz.hasValue())
						{
							bdsz.clear();
							changed.addIfAbsent("outbdsz");
						}
					}		
				}
				// Once the bid holds no number, for example a zero turned into NaN above, all bid
				// sizes are emptied too; the same applies to the ask.
				if (!isNumber(getValueFor("bd")))
				{
					// clear bdsz
					DoubleValue bdsz = getSize("bdsz");
					if (bdsz != null && bdsz.hasValue())
					{
						bdsz.clear();
						changed.addIfAbsent("bdsz");
					}
					// clear imbdsz
					DoubleValue imbdsz = getSize("imbdsz");
					if (imbdsz != null && imbdsz.hasValue())
					{
						imbdsz.clear();
						changed.addIfAbsent("imbdsz");
					}					
					// clear outbdsz
					DoubleValue outbdsz = getSize("outbdsz");
					if (outbdsz != null && outbdsz.hasValue())
					{
						outbdsz.clear();
						changed.addIfAbsent("outbdsz");
					}					
				}
				// ask size
				if (node.getAttribute(toFieldKey("ak")) != null)
				{
					if (node.getAttribute(toFieldKey("aksz")) == null)
					{
						DoubleValue aksz = getSize("aksz");
						if (aksz != null && aksz.hasValue())
						{
							aksz.clear();
							changed.addIfAbsent("aksz");
						}
					}
					if (node.getAttribute(toFieldKey("imaksz")) == null)
					{
						DoubleValue imaksz = getSize("imaksz");
						if (imaksz != null && imaksz.hasValue())
						{
							imaksz.clear();
							changed.addIfAbsent("imaksz");
						}
					}
					if (node.getAttribute(toFieldKey("outaksz")) == null)
					{
						DoubleValue aksz = getSize("outaksz");
						if (aksz != null && aksz.hasValue())
						{
							aksz.clear();
							changed.addIfAbsent("outaksz");
						}
					}					
				}
				if (!isNumber(getValueFor("ak")))
				{
					// clear aksz
					DoubleValue aksz = getSize("aksz");
					if (aksz != null && aksz.hasValue())
					{
						aksz.clear();
						changed.addIfAbsent("aksz");
					}
					// clear imaksz
					DoubleValue imaksz = getSize("imaksz");
					if (imaksz != null && imaksz.hasValue())
					{
						imaksz.clear();
						changed.addIfAbsent("imaksz");
					}
					// clear outaksz
					DoubleValue outaksz = getSize("outaksz");
					if (outaksz != null && outaksz.hasValue())
					{
						outaksz.clear();
						changed.addIfAbsent("outaksz");
					}										
				}
				// last size
				if (lsChanged && !lsszChanged)
				{
					// A new last or settlement price without an attached quantity clears the
					// previous last size.
					DoubleValue lssz = getSize("lssz");
					if (lssz != null && lssz.hasValue())
					{
						lssz.clear();
						changed.addIfAbsent("lssz");
					}
				}
				if (!isNumber(getValueFor("ls")))
				{
					// clear ls size
					DoubleValue lssz = getSize("lssz");
					if (lssz != null && lssz.hasValue())
					{
						lssz.clear();
						changed.addIfAbsent("lssz");
					}					
				}
				// Only a recognised INF value changes the trading state; otherwise the previous
				// state is kept.
				Boolean trading = parseInfoFlag(node);
				if (trading != null)
					setTrading(trading.booleanValue());
				// While trading, a valid st is refreshed. Otherwise ls is refreshed, but when flag
				// P is set only if this update brought st without ls. The last size is cleared
				// whenever ls was refreshed or was not valid.
				if (isTrading())
				{
					NumericCell st = getField("st");
					if (st != null && st.isValid())
					{
						st.refresh();
						changed.addIfAbsent("st");
					}
				}
				else
				{
					boolean clearLsSize = false;
					NumericCell ls = getField("ls");
						if (ls != null && ls.isValid())
					{
						if (ls.isFlagP())
						{
							// refresh ls only if st came without ls
							ObjectListView names = changed.toArray();
							if (names.indexOf("st") >= 0 && names.indexOf("ls") < 0)
							{
								NumericCell st = getField("st");
								if (st != null && st.isValid())
								{
									clearLsSize = true;
									ls.refresh();
									changed.addIfAbsent("ls");
								}
							}
						}
						else
						{
							clearLsSize = true;
							ls.refresh();
							changed.addIfAbsent("ls");
						}	 
					}
					else
					{
						clearLsSize = true;
					}
					if (clearLsSize)
					{
						DoubleValue lssz = getSize("lssz");
						if (lssz != null && lssz.hasValue())
						{
							lssz.clear();
							changed.addIfAbsent("lssz");
						}
					}
				}
				if (lsChanged)
				{
					{
						// The new last price uses the same st and ps fallback: a rise gives UP, a
						// fall gives DOWN, and equal or missing values give EVEN, e.g. 10.5 to
						// 10.75 gives UP.
						double newLastPrice = getValueFor("ls");
						if (!isNumber(newLastPrice))
							newLastPrice = getValueFor("st");
						if (!isNumber(newLastPrice))
							newLastPrice = getValueFor("ps");
						RoundMode parity = RoundMode.EVEN;
						if (!isNumber(oldLastPrice) || !isNumber(newLastPrice))
							parity = RoundMode.EVEN;
						else
						{
							int diff = Double.compare(oldLastPrice, newLastPrice);
							if (diff < 0)
								parity = RoundMode.UP;
							else if (diff > 0)
								parity = RoundMode.DOWN;
							else
								parity = RoundMode.EVEN;
						}
						setParity(parity);
					}
				}
				if (valueChanged)
				{
						updateChange(changed);
				}		
				// Only the sides that actually changed are passed, and changed lets updateSides
				// add its own keys.
				if (lsChanged || bdChanged || akChanged)
					updateSides(lsChanged, bdChanged, akChanged, changed);
				if (updated != null)
				{	
					try
					{
						// A parse failure here is only printed, not reported, and ts keeps its old
						// value.
						long ts = Long.parseLong(updated);
						TimeValue tv = getTimestampField("ts");
						if (tv != null)
						{
							tv.setTimestamp(ServerTime.getInstance().toGmtMillis(ts));
							changed.addIfAbsent("ts");
						}
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
				// Set OST timestamp
				String openTime = node.getAttribute(toFieldKey("opsts"));
				if (openTime != null)
				{
					try
					{
						long ts = Long.parseLong(openTime);
						TimeValue openTimestamp = getTimestampField("opsts");
						if (openTimestamp != null)
						{
							openTimestamp.setTimestamp(ServerTime.getInstance().toGmtMillis(ts));
							changed.addIfAbsent("opsts");
						}
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
				// Set clsts timestamp
				String closeTime = node.getAttribute(toFieldKey("clsts"));
				if (closeTime != null)
				{
					try
					{
						long ts = Long.parseLong(closeTime);
						TimeValue closeTimestamp = getTimestampField("clsts");
						if (closeTimestamp != null)
						{
							closeTimestamp.setTimestamp(ServerTime.getInstance().toGmtMillis(ts));
							changed.addIfAbsent("clsts");
						}
					}
					catch (Throwable t)
					{
						t.printStackTrace();
					}
				}
				// Set TS timestamp to the latest field timestamp if it is unset
				TimeValue timestamp = getTimestampField("ts");
				// If ts is still unset, it takes the latest set field timestamp, ignoring opsts
				// and clsts; with none set it stores 0.
				if (timestamp != null && timestamp.getTimestamp() == zeroLong())
				{
					long zr = zeroLong();
					long ts = 0;
					Set allTimestamps = timestampNames();
					for (Iterator i = allTimestamps.iterator(); i.hasNext();)
					{
						String key = (String)i.next();
						if (key == null || key == "clsts" || key == "opsts")
							continue;
						TimeValue tv = getTimestampField(key);
						if (tv != null && tv.getTimestamp() != zr)
							ts = Math.max(ts, tv.getTimestamp());
					}
					timestamp.setTimestamp(ts);
					changed.addIfAbsent("ts");
				}
			}
			catch (Throwable t)
			{
				// A failure aborts the remaining steps but keeps the keys recorded so far, and
				// parseFields still sends them.
				ErrorReporter.report(t, getClass(), "update");
			}
		}
	}

	/**
	 * An INF of T, B, O or C reads as trading (TRUE) and S as not trading (FALSE); a missing or
	 * other value gives null, which leaves the trading state as it was.
	 */
	protected Boolean parseInfoFlag(XmlNode node)
	{
		String str = node.getAttribute("INF");
		if (str != null)
		{
			boolean setOrTrade = false;
			if (str.equals("T") || str.equals("B") || str.equals("O") || str.equals("C"))
				setOrTrade = true;
			boolean setFlag = false;
			if (str.equals("S"))
				setFlag = true;
			if (setOrTrade)
				return Boolean.TRUE;
			else if (setFlag)
				return Boolean.FALSE;
		}
		return null;
	}
}
