package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.contract.ComContract;
import CVS.contract.Contract;
import CVS.contract.PriceCodec;
import CVS.contract.PriceTicks;
import CVS.util.ErrorReporter;
import CVS.util.TextUtils;
import CVS.xml.XmlNode;

class QuoteRecord extends QuoteBase implements MarketDepthFeed
{
	private ObjectList listeners = new ObjectList(1);
	private TimeWindow offlineDescriptor;
	/**
	 * Column 0 is the internal field name and column 1 the XML attribute name. Column 0 values
	 * must stay literals because loadQuoteFields compares them with ==.
	 */
	private static final String[][] priceFieldNames =
		{
			{ "ls",			"LS"		},
			{ "hg",			"HG"		},
			{ "lw",			"LW"		},
			{ "op",			"OP"		},
			{ "op1",		"O1"		},
			{ "op2",		"O2"		},
			{ "cl",			"CL"		},
			{ "cl1",		"C1"		},
			{ "cl2",		"C2"		},
			{ "st",			"ST"		},
			{ "ist",		"IST"		},
			{ "ps",			"PS"		},
			{ "dhlmax",		"DHLMAX"	},
			{ "dhlmin",		"DHLMIN"	},
			{ "nc",			"NC"		},
		};
	/**
	 * "ts" is last, so it is written after the other stamps. loadQuoteFields then overrides it
	 * with the latest of ts, lsts, stts and psts.
	 */
	private static final String[][] timestampFieldNames = 
		{
			{ "lsts",		"LSTS"			},
			{ "hgts",		"HGTS"			},
			{ "lwts",		"LWTS"			},
			{ "opts",		"OPTS"			},
			{ "op1ts",		"O1TS"			},
			{ "op2ts",		"O2TS"			},
			{ "clts",		"CLTS"			},
			{ "cl1ts",		"C1TS"			},
			{ "cl2ts",		"C2TS"			},
			{ "stts",		"STTS"			},
			{ "istts",		"ISTTS"			},
			{ "psts",		"PSTS"			},
			{ "opsts",		"OpenSessionTS"	},
			{ "clsts",		"CloseSessionTS"},
			{ "ts",			"TS"			},
		};
	private static final String[][] volumeFieldNames =
		{
			{ "vl",			"TV"		},
			{ "oi",			"OI"		},
			{ "lssz",		"LZ"		},
		};
	private static final String[][] tradeDateFieldNames =
		{
			{ "td",			"TD"		},
			{ "cts",		"CTS"		},
		};
	private static final String[][] statusFieldNames =
		{
			{ "session_status",		"info"		},
		};

	public QuoteRecord(ComContract contract)
	{
		super(contract, DataSource2.SERVER);
	}
	public QuoteRecord(QuoteRecord that)
	{
		super(that);
	}
	@Override
	public void release()
	{
		// Guarded so a second release does nothing.
		if (isReleased2())
			return;
		listeners.release();
		super.release();
	}
	@Override
	public Object clone()
	{
		return new QuoteRecord(this);
	}
	@Override
	public void addListener(DepthListener listener)
	{
		listeners.add(listener);
	}
	@Override
	public void removeListener(DepthListener listener)
	{
		listeners.removeIdentity(listener);
	}
	/**
	 * Notifies only when something changed, and clears the change only after every listener has
	 * seen it.
	 */
	private void fireChanged()
	{
		DataSetFields change = getChange();
		if (!(change.getFieldCount()>0))
			return;
		for (int i=0; i<listeners.size(); i++)
			((DepthListener)listeners.get(i)).onStarted(this, change);
		clearChanges();
	}
	private void fireUpdating(DataSetFields x)
	{
		if (!(x.getFieldCount()>0))
			return;
		for (int i=0; i<listeners.size(); i++)
			((DepthListener)listeners.get(i)).onStopped(this, x);
	}
	private void fireUpdated(DataSetFields x)
	{
		if (!(x.getFieldCount()>0))
			return;
		for (int i=0; i<listeners.size(); i++)
			((DepthListener)listeners.get(i)).onError(this, x);
	}
	private void fireReplaced(DataSetFields x, DataSetFields y)
	{
		if (!(x.getFieldCount()>0))
			return;
		for (int i=0; i<listeners.size(); i++)
			((DepthListener)listeners.get(i)).onUpdated(this, x, y);
	}
	/**
	 * Reloads all fields from a full quote node, then fires a change. The ts and td values seen
	 * before and after the reload feed the offline descriptor. Each step reports its own failure
	 * and does not stop the others.
	 */
	public void initFromQuote(XmlNode node)
	{
		long 	_initialTime = 0;
		int		_initialVolume = 0;
		long	_finalTime = 0;
		int	_finalVolume = 0;
		try
			{
				NamedTimestamp tsNode = getFields().getStringField("ts");
				if (tsNode!=null)
					_initialTime = tsNode.getTimestamp();
				LabeledInt sizeNode = getFields().getTimeField("td");
				if (sizeNode!=null)
					_initialVolume = sizeNode.getSize();
			}
		catch (Throwable ex)
			{
				ErrorReporter.report(ex, getClass(), "step 1 when updating the last offline descriptor for "+getContract());
			}
		// Must stay after step 1, because clearing first would lose the pre-reload ts and td
		// values the offline descriptor needs.
		resetState();
		try
			{
				String realtime = node.getAttribute("realtime");
				if (realtime!=null)
					{
					try
						{
						setBoolean("realtime", Boolean.valueOf(realtime).booleanValue());
						}
					catch (Throwable ex)
						{
						ErrorReporter.report(ex, getClass(), "parse: realtime");
						}
					}
				String tickSize = node.getAttribute("tickSize");
				if (tickSize!=null)
					{
					try
						{
						// Both values come from the same string and are set only after both parse,
						// so a bad tickSize leaves neither pfi nor tick_size set.
						char pfi = PriceCodec.readCode(tickSize);
						double tickValue = PriceCodec.parsePrice(tickSize);
						setChar("pfi", pfi);
						setDouble("tick_size", tickValue);
						}
					catch (Throwable ex)
						{
						ErrorReporter.report(ex, getClass(), "parse: tickSize");
						}
					}
				String currencyFactor = node.getAttribute("currencyFactor");
				if (currencyFactor!=null)
					{
					try
						{
						double currency_desc = Double.parseDouble(currencyFactor);
						setDouble("currency_factor", currency_desc);
						}
					catch (Throwable ex)
						{
						ErrorReporter.report(ex, getClass(), "parse: currencyFactor");
						}
					}
				String currencyType = node.getAttribute("currencyType");
				if (currencyType!=null)
					{
					setString("currency_type", TextUtils.intern(currencyType));
					}
				String year = node.getAttribute("Year");
				String month = node.getAttribute("UnderlyingMonth");
				// Falls back to "Month" when "UnderlyingMonth" is absent. All three parts are
				// required.
				if (month==null)
					month = node.getAttribute("Month");
				String symbol = node.getAttribute("UnderlyingFuture");
				if (year!=null && month!=null && symbol!=null)
					{
					// Concatenated as symbol, then month, then year, with no separator.
					StringBuffer sbSymbol = new StringBuffer(symbol.length()+month.length()+year.length());
					sbSymbol.append(symbol);
					sbSymbol.append(month);
					sbSymbol.append(year);
					setString("option_underying", sbSymbol.toString());
					}
				String exp = node.getAttribute("exp");
				if (exp!=null)
					setDate("dtexp", DateParser.parse(exp));
				loadQuoteFields(node);
			}
		catch (Throwable ex)
			{
				ErrorReporter.report(ex, getClass(), "init quote ds");
			}
		try
			{
				NamedTimestamp tsNode = getFields().getStringField("ts");
				if (tsNode!=null)
					_finalTime = tsNode.getTimestamp();
				LabeledInt sizeNode = getFields().getTimeField("td");
				if (sizeNode!=null)
					_finalVolume = sizeNode.getSize();
			}
		catch (Throwable ex)
			{
				ErrorReporter.report(ex, getClass(), "step 2 when updating the last offline descriptor for "+getContract());
			}
		// update the offline descriptor from the values seen before and after the reload
		if (_initialVolume>0 && _initialTime>0 && _finalVolume>0 && _finalTime>0)
			{
			if (offlineDescriptor==null)
				{
				offlineDescriptor = new TimeWindow();
				offlineDescriptor.setCount(_initialVolume);
				offlineDescriptor.setStartTime(_initialTime);
				}
			offlineDescriptor.setStep(_finalVolume);
			offlineDescriptor.setEndTime(_finalTime);
			}
		fireChanged();
	}
	/**
	 * A null node is ignored. Values that fail to parse are left out of the map, so they do not
	 * reach setFieldMap.
	 */
	public void applyFields(XmlNode node)
	{
		if (node==null)
			return;
		// When there is no "updated" child, one is built from the flat HG/LW/TS attributes. TS
		// alone does not trigger it; HG or LW must be present.
		XmlNode fullNode = node.getChild("updated");
		if (fullNode==null)
			{
			String HGstr = node.getAttribute("HG");
			String LWstr = node.getAttribute("LW");
			String TSstr = node.getAttribute("TS");
			if (HGstr!=null || LWstr!=null)
				{
				fullNode = new XmlNode("updated");
				if (HGstr!=null)
					fullNode.setAttribute("HG", HGstr);
				if (LWstr!=null)
					fullNode.setAttribute("LW", LWstr);
				if (TSstr!=null)
					fullNode.setAttribute("TS", TSstr);
				}
			}
		// This runs, and fires its change, before the field map below is set.
		if (fullNode!=null)
			updateQuote(fullNode);
		FieldMap fields = new FieldMap();
		for (int i=0; i<priceFieldNames.length; i++)
			{
			String priceStr = node.getAttribute(priceFieldNames[i][1]);
			if (priceStr!=null)
				{
				try
					{
					double priceValue = PriceCodec.parsePrice(priceStr);
					String familyName = priceFieldNames[i][0];
					DoubleField priceNode = new DoubleField(familyName);
					priceNode.setValue(priceValue);
					fields.put(familyName, priceNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		// Server timestamps are converted to GMT milliseconds before they are stored.
		ServerTime time = ServerTime.getInstance();
		for (int i=0; i<timestampFieldNames.length; i++)
			{
			String timestampStr = node.getAttribute(timestampFieldNames[i][1]);
			if (timestampStr!=null)
				{
				try
					{
					long timestampValue = Long.parseLong(timestampStr);
					timestampValue = time.toGmtMillis(timestampValue);
					String familyName = timestampFieldNames[i][0];
					TimeValue2 timestampNode = new TimeValue2(familyName);
					timestampNode.setValue(timestampValue);
					fields.put(familyName, timestampNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<volumeFieldNames.length; i++)
			{
			String volumeStr = node.getAttribute(volumeFieldNames[i][1]);
			if (volumeStr!=null)
				{
				try
					{
					long volumeValue = Long.parseLong(volumeStr);
					String familyName = volumeFieldNames[i][0];
					LongField volumeNode = new LongField(familyName);
					volumeNode.setValue(volumeValue);
					fields.put(familyName, volumeNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<tradeDateFieldNames.length; i++)
			{
			String tradeDateStr = node.getAttribute(tradeDateFieldNames[i][1]);
			if (tradeDateStr!=null)
				{
				try
					{
					int tradeDateValue = Integer.parseInt(tradeDateStr);
					String familyName = tradeDateFieldNames[i][0];
					IntField tradeDateNode = new IntField(familyName);
					tradeDateNode.setValue(tradeDateValue);
					fields.put(familyName, tradeDateNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<statusFieldNames.length; i++)
			{
			String statusStr = node.getAttribute(statusFieldNames[i][1]);
			if (statusStr!=null)
				{
				String statusStr2 = TextUtils.intern(statusStr);
				String familyName = statusFieldNames[i][0];
				StringField statusNode = new StringField(familyName);
				statusNode.setValue(statusStr2);
				fields.put(familyName, statusNode);
				}
			}
		fireUpdating(fields);
		fields.release();
	}
	/**
	 * node must not be null, since its children are read at once. Without an "orig" child, the
	 * node itself supplies the original values.
	 */
	public void applyOriginalFields(XmlNode node)
	{
		XmlNode origNode = node.getChild("orig");
		if (origNode==null)
			origNode=node;
		FieldMap fields = new FieldMap();
		for (int i=0; i<priceFieldNames.length; i++)
			{
			String priceStr = origNode.getAttribute(priceFieldNames[i][1]);
			if (priceStr!=null)
				{
				try
					{
					double priceValue = PriceCodec.parsePrice(priceStr);
					String familyName = priceFieldNames[i][0];
					DoubleField priceNode = new DoubleField(familyName);
					priceNode.setValue(priceValue);
					fields.put(familyName, priceNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		ServerTime time = ServerTime.getInstance();
		for (int i=0; i<timestampFieldNames.length; i++)
			{
			String timestampStr = origNode.getAttribute(timestampFieldNames[i][1]);
			if (timestampStr!=null)
				{
				try
					{
					long timestampValue = Long.parseLong(timestampStr);
					timestampValue = time.toGmtMillis(timestampValue);
					String familyName = timestampFieldNames[i][0];
					TimeValue2 timestampNode = new TimeValue2(familyName);
					timestampNode.setValue(timestampValue);
					fields.put(familyName, timestampNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<volumeFieldNames.length; i++)
			{
			String volumeStr = origNode.getAttribute(volumeFieldNames[i][1]);
			if (volumeStr!=null)
				{
				try
					{
					long volumeValue = Long.parseLong(volumeStr);
					String familyName = volumeFieldNames[i][0];
					LongField volumeNode = new LongField(familyName);
					volumeNode.setValue(volumeValue);
					fields.put(familyName, volumeNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<tradeDateFieldNames.length; i++)
			{
			String tradeDateStr = origNode.getAttribute(tradeDateFieldNames[i][1]);
			if (tradeDateStr!=null)
				{
				try
					{
					int tradeDateValue = Integer.parseInt(tradeDateStr);
					String familyName = tradeDateFieldNames[i][0];
					IntField tradeDateNode = new IntField(familyName);
					tradeDateNode.setValue(tradeDateValue);
					fields.put(familyName, tradeDateNode);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<statusFieldNames.length; i++)
			{
			String statusStr = origNode.getAttribute(statusFieldNames[i][1]);
			if (statusStr!=null)
				{
				String statusStr2 = TextUtils.intern(statusStr);
				String familyName = statusFieldNames[i][0];
				StringField statusNode = new StringField(familyName);
				statusNode.setValue(statusStr2);
				fields.put(familyName, statusNode);
				}
			}
		fireUpdated(fields);
		fields.release();
		
		// Unlike applyFields, the original map is stored before the updated values are applied.
		XmlNode fullNode = node.getChild("updated");
		if (fullNode==null)
			{
			String HGstr = node.getAttribute("HG");
			String LWstr = node.getAttribute("LW");
			String TSstr = node.getAttribute("TS");
			if (HGstr!=null || LWstr!=null)
				{
				fullNode = new XmlNode("updated");
				if (HGstr!=null)
					fullNode.setAttribute("HG", HGstr);
				if (LWstr!=null)
					fullNode.setAttribute("LW", LWstr);
				if (TSstr!=null)
					fullNode.setAttribute("TS", TSstr);
				}
			}
		if (fullNode!=null)
			updateQuote(fullNode);
	}
	/**
	 * node must not be null. Current values come from node, and originals come from "orig", or
	 * from node when that child is absent.
	 */
	public void applyChangedFields(XmlNode node)
	{
		XmlNode fullNode = node.getChild("updated");
		if (fullNode==null)
			{
			String HGstr = node.getAttribute("HG");
			String LWstr = node.getAttribute("LW");
			String TSstr = node.getAttribute("TS");
			if (HGstr!=null || LWstr!=null)
				{
				fullNode = new XmlNode("updated");
				if (HGstr!=null)
					fullNode.setAttribute("HG", HGstr);
				if (LWstr!=null)
					fullNode.setAttribute("LW", LWstr);
				if (TSstr!=null)
					fullNode.setAttribute("TS", TSstr);
				}
			}
		if (fullNode!=null)
			updateQuote(fullNode);
		XmlNode origNode = node.getChild("orig");
		if (origNode==null)
			origNode=node;
		FieldMap fields = new FieldMap();
		FieldMap ofields = new FieldMap();
		for (int i=0; i<priceFieldNames.length; i++)
			{
			String attrName = priceFieldNames[i][1];
			String priceStr = node.getAttribute(attrName);
			if (priceStr!=null)
				{
				try
					{
					double priceValue = PriceCodec.parsePrice(priceStr);
					String familyName = priceFieldNames[i][0];
					DoubleField priceNode = new DoubleField(familyName);
					priceNode.setValue(priceValue);
					fields.put(familyName, priceNode);
					}
				catch (Throwable ex)
					{
					// When the current value is unusable, its original is not recorded either, so
					// ofields only ever holds names that fields also holds.
					continue;
					}
				String opriceStr = origNode.getAttribute(attrName);
				if (opriceStr!=null)
					{
					try
						{
						double opriceValue = PriceCodec.parsePrice(opriceStr);
						String familyName = priceFieldNames[i][0];
						DoubleField opriceNode = new DoubleField(familyName);
						opriceNode.setValue(opriceValue);
						ofields.put(familyName, opriceNode);
						}
					catch (Throwable ex)
						{
						}
					}
				}
			}
		ServerTime time = ServerTime.getInstance();
		for (int i=0; i<timestampFieldNames.length; i++)
			{
			String attrName = timestampFieldNames[i][1];
			String timestampStr = node.getAttribute(attrName);
			if (timestampStr!=null)
				{
				try
					{
					long timestampValue = Long.parseLong(timestampStr);
					timestampValue = time.toGmtMillis(timestampValue);
					String familyName = timestampFieldNames[i][0];
					TimeValue2 timestampNode = new TimeValue2(familyName);
					timestampNode.setValue(timestampValue);
					fields.put(familyName, timestampNode);
					}
				catch (Throwable ex)
					{
					continue;
					}
				String otimestampStr = origNode.getAttribute(attrName);
				if (otimestampStr!=null)
					{
					try
						{
						long otimestampValue = Long.parseLong(otimestampStr);
						otimestampValue = time.toGmtMillis(otimestampValue);
						String familyName = timestampFieldNames[i][0];
						TimeValue2 otimestampNode = new TimeValue2(familyName);
						otimestampNode.setValue(otimestampValue);
						ofields.put(familyName, otimestampNode);
						}
					catch (Throwable ex)
						{
						}
					}
				}
			}
		for (int i=0; i<volumeFieldNames.length; i++)
			{
			String attrName = volumeFieldNames[i][1];
			String volumeStr = node.getAttribute(attrName);
			if (volumeStr!=null)
				{
				try
					{
					long volumeValue = Long.parseLong(volumeStr);
					String familyName = volumeFieldNames[i][0];
					LongField volumeNode = new LongField(familyName);
					volumeNode.setValue(volumeValue);
					fields.put(familyName, volumeNode);
					}
				catch (Throwable ex)
					{
					continue;
					}
				String ovolumeStr = origNode.getAttribute(attrName);
				if (ovolumeStr!=null)
					{
					try
						{
						long ovolumeValue = Long.parseLong(ovolumeStr);
						String familyName = volumeFieldNames[i][0];
						LongField ovolumeNode = new LongField(familyName);
						ovolumeNode.setValue(ovolumeValue);
						ofields.put(familyName, ovolumeNode);
						}
					catch (Throwable ex)
						{
						}
					}
				}
			}
		for (int i=0; i<tradeDateFieldNames.length; i++)
			{
			String attrName = tradeDateFieldNames[i][1];
			String dateStr = node.getAttribute(attrName);
			if (dateStr!=null)
				{
				try
					{
					int dateValue = Integer.parseInt(dateStr);
					String familyName = tradeDateFieldNames[i][0];
					IntField dateNode = new IntField(familyName);
					dateNode.setValue(dateValue);
					fields.put(familyName, dateNode);
					}
				catch (Throwable ex)
					{
					continue;
					}
				String odateStr = origNode.getAttribute(attrName);
				if (odateStr!=null)
					{
					try
						{
						int odateValue = Integer.parseInt(odateStr);
						String familyName = tradeDateFieldNames[i][0];
						IntField odateNode = new IntField(familyName);
						odateNode.setValue(odateValue);
						ofields.put(familyName, odateNode);
						}
					catch (Throwable ex)
						{
						}
					}
				}
			}
		for (int i=0; i<statusFieldNames.length; i++)
			{
			String attrName = statusFieldNames[i][1];
			String statusStr = node.getAttribute(attrName);
			if (statusStr!=null)
				{
				String statusStr2 = TextUtils.intern(statusStr);
				try
					{
					String familyName = statusFieldNames[i][0];
					StringField statusNode = new StringField(familyName);
					statusNode.setValue(statusStr2);
					fields.put(familyName, statusNode);
					}
				catch (Throwable ex)
					{
					continue;
					}
				String ostatusStr = origNode.getAttribute(attrName);
				if (ostatusStr!=null)
					{
					ostatusStr = TextUtils.intern(ostatusStr);
					try
						{
						String familyName = statusFieldNames[i][0];
						StringField ostatusNode = new StringField(familyName);
						ostatusNode.setValue(ostatusStr);
						ofields.put(familyName, ostatusNode);
						}
					catch (Throwable ex)
						{
						}
					}
				}
			}
		fireReplaced(fields, ofields);
		fields.release();
		ofields.release();
	}
	public void updateQuote(XmlNode node)
	{
		try
			{
			loadQuoteFields(node);
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "update quote ds");
			}
		fireChanged();
	}
	/**
	 * Writes each attribute present in the node onto the live fields. A malformed price,
	 * timestamp, volume or trade date is skipped silently, and the previous value is kept.
	 */
	private void loadQuoteFields(XmlNode node)
	{
		for (int i=0; i<priceFieldNames.length; i++)
			{
			String priceStr = node.getAttribute(priceFieldNames[i][1]);
			if (priceStr!=null)
				{
				try
					{
					double priceValue = PriceCodec.parsePrice(priceStr);
					setPrice(priceFieldNames[i][0], priceValue);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		// After the loop, "ts" holds the latest of TS, LSTS, STTS and PSTS in this node, after GMT
		// conversion. For example, TS=1000 and LSTS=1500 leave ts at 1500. If none is positive, ts
		// keeps whatever the loop or earlier updates set.
		long first = 0;
		ServerTime time = ServerTime.getInstance();
		for (int i=0; i<timestampFieldNames.length; i++)
			{
			String timestampStr = node.getAttribute(timestampFieldNames[i][1]);
			if (timestampStr!=null)
				{
				try
					{
					long timestampValue = Long.parseLong(timestampStr);
					timestampValue = time.toGmtMillis(timestampValue);
					String name = timestampFieldNames[i][0];
					setTimestamp(name, timestampValue);
					// The names come from the static tables, whose literals are compile-time
					// constants and so interned, which is why identity comparison matches here. A
					// name built at runtime would never match.
					if (name == "ts" || name == "lsts" || name == "stts" || name == "psts")
						first = Math.max(first, timestampValue);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		if (first>0)
			setTimestamp("ts", first);
		for (int i=0; i<volumeFieldNames.length; i++)
			{
			String volumeStr = node.getAttribute(volumeFieldNames[i][1]);
			if (volumeStr!=null)
				{
				// Trimmed so padded numbers still parse. The applyXxx methods parse without
				// trimming.
				volumeStr = volumeStr.trim();
				try
					{
					long volumeValue = Long.parseLong(volumeStr);
					setLong(volumeFieldNames[i][0], volumeValue);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<tradeDateFieldNames.length; i++)
			{
			String tradeDateStr = node.getAttribute(tradeDateFieldNames[i][1]);
			if (tradeDateStr!=null)
				{
				tradeDateStr = tradeDateStr.trim();
				try
					{
					int tradeDateValue = Integer.parseInt(tradeDateStr);
					setInt(tradeDateFieldNames[i][0], tradeDateValue);
					}
				catch (Throwable ex)
					{
					}
				}
			}
		for (int i=0; i<statusFieldNames.length; i++)
			{
			String statusStr = node.getAttribute(statusFieldNames[i][1]);
			if (statusStr!=null)
				{
				String statusStr2 = TextUtils.intern(statusStr);
				setString(statusFieldNames[i][0], statusStr2);
				}
			}
		String priceStr = node.getAttribute("LS");
		if (priceStr!=null)
			{
			// Any LS update derives fast_market from the price text and always clears
			// pre_post_trading.
			setBoolean("fast_market", PriceCodec.hasFractionMark(priceStr));
			setBoolean("pre_post_trading", false);
			}
		priceStr = node.getAttribute("BST");
		if (priceStr!=null)
			{
			// An empty BST sets best to NaN and leaves bst_prc_type as it was. A non-empty BST
			// that fails to parse throws out of this method, so SS and CA below are not applied
			// for that node.
			if (priceStr.length()==0)
				setPrice("best", Double.NaN);
			else
				{
				double priceValue = PriceCodec.parsePrice(priceStr);
				// the last character tells the kind of the best price
				switch (priceStr.charAt(priceStr.length()-1))
					{
					case 'A': setString("bst_prc_type", "bst_prc_ask");
										break;
					case 'B': setString("bst_prc_type", "bst_prc_bid");
										break;
					case 'I': setString("bst_prc_type", "bst_prc_open");
										break;
					case 'S': setString("bst_prc_type", "bst_prc_settlement");
										break;
					default: setString("bst_prc_type", "bst_prc_trade");
										break;
					}
				setPrice("best", priceValue);
				}
			}
		priceStr = node.getAttribute("SS");
		if (priceStr!=null)
			setString("security_status", TextUtils.intern(priceStr));
		priceStr = node.getAttribute("CA");
		if (priceStr!=null)
			setString("corporate_action", TextUtils.intern(priceStr));
	}
	/**
	 * Moves each named price by dispersion ticks, using the tick size at its current value, then
	 * rounds to a tick. For example, 100.00 with tick 0.25 and dispersion -2 gives 99.50. Names
	 * with no current price are skipped.
	 */
	void simulateUpdate(String[] prcNames, int dispersion)
	{
		try
			{
			Contract contract = getContract();
			for (int i=0; i<prcNames.length; i++)
				{
				String fname = prcNames[i];
				NamedDouble2 node = getFields().getNumberField(fname);
				if (node==null)
					continue;
				double tick = PriceTicks.getTickSize(contract, node.getWeight());
				setPrice(fname, PriceTicks.roundToTick(contract, node.getWeight()+tick*dispersion));
				}
			}
		catch (Throwable ex)
			{
			ErrorReporter.report(ex, getClass(), "simultate update");
			}
		fireChanged();
	}
	@Override
	public TimeWindow getThread()
	{
		return offlineDescriptor;
	}
	@Override
	public void halt()
	{
		// The next qualifying reload starts a new window with fresh start count and start time.
		offlineDescriptor = null;
	}
	@Override
	public boolean checkFormatChanged()
	{
		return false;
	}
}
