/*
 * Converts a PositionsSet to an XmlNode tree and back, so that positions and their attached algo
 * orders can be stored and reloaded. toXml walks the set and, for each position, writes wrapper
 * attributes, an optional nested order element and the account entry's fields. fromXml walks the
 * children in the same structure and rebuilds wrappers through loadPosition, loadOrder and the two
 * field loaders. Each save helper has a matching load helper, and enums, sides, account keys and
 * timestamps pass through paired to/from string methods whose codes must stay identical in both
 * directions. Errors at every level are reported through ErrorReporter and not rethrown, and the
 * single instance keeps no state.
 */
package CVS.H.chart.history;

import CVS.algo.InstrumentAdapter;
import CVS.H.order.bridge.AlgoOrder;
import CVS.H.order.bridge.PositionWrapper;
import CVS.H.order.bridge.PositionsSet;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.contract.TimeOffsets;
import CVS.orderentry2.Timestamp2;
import CVS.dom.connection.CVSOrder;
import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.dom.connection.OrderLinkType;
import CVS.r.order.MessageView;
import CVS.r.order.Security;
import CVS.order.FeedSource;
import CVS.order.OrderStatus;
import CVS.order.OrderType;
import CVS.order.Side;
import CVS.order.TimeInForce;
import CVS.order.TradeType;
import CVS.util.DateTime;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.util.Timestamps;
import CVS.xml.XmlNode;

import java.util.Vector;

import qst.trading.bridge.ESource;

class PositionXml {
	/**
	 * Lazily created singleton; volatile makes sure that a thread seeing it non-null in the
	 * unlocked check also sees the fully constructed object.
	 */
	private static volatile PositionXml instance = null; 
	
	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner test under the class lock stops two threads that both saw null from each creating one.
	 */
	public static PositionXml getInstance() {
	   if (instance == null) {
	       synchronized(PositionXml.class) {
	         if (instance == null) {
	             instance = new PositionXml();
	         }
	       }
	   }

	   return instance;
	}
	
	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private PositionXml() {
		
	}

	/*
	 * Store
	 */
	
	public XmlNode toXml(PositionsSet ps) {
		// Root element; each position becomes one "position" child, in the set's index order.
		XmlNode node = new XmlNode("positions");
		
		// Failures inside savePosition are caught there; this catch covers positionsNr, positionAt
		// and the cast, stops the loop and returns the children written so far.
		try {
			for (int i=0;i<ps.positionsNr();i++) {
				PositionWrapper position = (PositionWrapper) ps.positionAt(i);

				XmlNode pos_node = new XmlNode("position");

				savePosition(position,pos_node);

				node.addChild(pos_node);
			}
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),"TAG - save the positions set");
		}
		
		return node;
	}

	/**
	 * Writes the wrapper's source and instrument, a nested order element when the wrapper has an
	 * algo order, and the account entry's fields, all onto the given position node.
	 */
	private void savePosition(PositionWrapper wrap, XmlNode node) {
		
		try {
			/*
			 * Wrapper
			 */
		    
		    node.setAttribute("source",sourceToString(wrap.source()));
			// instrumentToString needs a non-null adapter with a wrapped contract; otherwise the
			// exception lands in this method's catch and the remaining attributes and children are
			// skipped.
			node.setAttribute("instrument",instrumentToString((InstrumentAdapter) wrap.instrument()));
			
			// loadPosition looks for this child under the name "order", so the two names must
			// match.
			AlgoOrder ao = (AlgoOrder) wrap.order();
			if (ao != null) {
				XmlNode order_node = new XmlNode("order");
				
				saveOrder(ao,order_node);
				
				node.addChild(order_node);
			}
			
			/*
			 * Position  
			 */
		
			OrderEntry position = wrap.getAccount();
			
			// Without an account entry no type attribute is written, and loadPositionFields then
			// returns null for this position.
			if (position != null) { 
			
				savePositionFields(position,node);				
			}
			
		} catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"TAG - save position");
		}
	}
	
	/**
	 * Same pattern as savePosition one level down: the wrapper's source and instrument, then the
	 * CVSOrder's own fields on the same node.
	 */
	private void saveOrder(AlgoOrder ao, XmlNode node) {
		try {
			
		    node.setAttribute("source",sourceToString(ao.source()));
			node.setAttribute("instrument",instrumentToString((InstrumentAdapter) ao.instrument()));
			
			CVSOrder order = ao.getOrder();
			
			if (order != null) { 
			
				saveOrderFields(order,node);				
			}
			
		} catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"TAG - save order");
		}
	}
	
	/**
	 * Each attribute written here is read back by loadPositionFields under the same name: account
	 * to setContract, order_id to setAccountName, qty to setOrderQuantity, order_qty to
	 * setLastQuantity, instrument to setVenue and the contract lookup, session to setStatus, date
	 * and calendar to the two timestamps.
	 */
	private void savePositionFields(OrderEntry position, XmlNode node) {
	
		try {
			
			// Only FilledOrder and OpenOrder get a type; any other OrderEntry subclass is written
			// without one and reloads as a null entry.
			if (position instanceof FilledOrder) {
				node.setAttribute("type","fill");
			} else if (position instanceof OpenOrder) {
				
				node.setAttribute("type","open");
			}
			
			if (position.getContract() != null) {
				node.setAttribute("account",symbolKeyToString(position.getContract()));
			}
			
			if (position.getAccountName() != null) {
				node.setAttribute("order_id",position.getAccountName());
			}
			
			node.setAttribute("side",sideToString(position.getSide()));
			
			node.setAttribute("qty",intToString(position.getOrderQuantity()));
			
			node.setAttribute("order_qty",intToString(position.getLastQuantity()));
			
			// Uses the contract's name, falling back to the venue string when no contract is
			// attached; the loader stores whichever name it finds in setVenue.
			if (position.getPrice() != null) {
				node.setAttribute("instrument",position.getPrice().getName());
			} else {
				node.setAttribute("instrument",position.getVenue());
			}
				
			// The price attribute holds getQuantity formatted with getTypeCode as the symbol; the
			// loader parses it with the looked-up contract's price symbol into setQuantity.
			node.setAttribute("price",PriceCodec.formatValue(position.getTypeCode(),position.getQuantity()));
			
			node.setAttribute("session",executionModeToString(position.getStatus()));
			
			// priceToString removes the contract's time offset before formatting, and a null
			// timestamp gives a null value.
			node.setAttribute("date",priceToString(position.getTimestamp(), position.getPrice()));
			
			node.setAttribute("calendar",priceToString(position.getLastTimestamp(), position.getPrice()));
				
			// The secondary id goes into a CDATA "spec" child, not an attribute; only fills carry
			// it, matching the loader, which applies spec only to a FilledOrder.
			if (position instanceof FilledOrder) {
				
				FilledOrder f = (FilledOrder) position;
				
				String id = f.getOrderId2();
				
				if (id != null) {
					
					XmlNode c = new XmlNode("spec");
					
					c.setCdata(id);
								
					node.addChild(c);
				}
			}
			
		} catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"TAG - position to xml");
		}
	}
	
	/**
	 * Mirrored by loadOrderFields; attribute names and their value codes must stay in step with
	 * it.
	 */
	private void saveOrderFields(CVSOrder order, XmlNode node) {
	
		try {
			
			if (order.getThisOrderId() != null) {
				node.setAttribute("order_id",order.getThisOrderId());
			}
			
			if (order.getAccount() != null) {
				node.setAttribute("account",symbolKeyToString(order.getAccount()));
			}
			
			// Writes either the contract name or the original commodity string, so an order whose
			// contract cannot be found on reload still keeps its commodity text.
			if (order.getContract() != null) {
				node.setAttribute("instrument",order.getContract().getName());
			} else {
				node.setAttribute("instrument",order.getOriginalCommodity());
			}
			
			node.setAttribute("side",sideToString(order.getBuySell()));
			
			node.setAttribute("total_qty",intToString(order.getTotalQty()));
			
			node.setAttribute("filled_qty",intToString(order.getFilledQty()));
			   
			// A blank symbol is used for price formatting when no contract is attached; the loader
			// makes the same choice, so a round trip without a contract uses matching symbols.
			char symbol = ' ';
			
			if (order.getContract() != null) {
				symbol = order.getContract().getPriceSymbol();
			}
			
			// NaN marks an unset price, so nothing is written; the loader then leaves the order's
			// price as the CVSOrder constructor set it.
			if (!Double.isNaN(order.getPrice())) {
				node.setAttribute("price",PriceCodec.formatValue(symbol,order.getPrice()));
			}
				
			// getExchange is stored under "type" through the order-type table and read back into
			// setExchange.
			node.setAttribute("type",orderTypeToString(order.getExchange()));
			
			if (!Double.isNaN(order.getStopPrice())) {
				node.setAttribute("stop_price",PriceCodec.formatValue(symbol,order.getStopPrice()));
			}
			
			node.setAttribute("session",executionModeToString(order.getExecutionMode()));
			
			node.setAttribute("lifetime",timeInForceToString(order.getDuration()));
			
			// Extra fields depend on time in force: GTD adds an expiration date string, FAK adds
			// min_qty only when positive; a missing min_qty reloads as 0 through parseQuantity.
			if (order.getDuration() == TimeInForce.GTD) {
				
				node.setAttribute("expiration", new DateTime(order.getGoodTill()).getDateString() );
			
			} else 	if (order.getDuration() == TimeInForce.FAK) {
				
				if (order.getMinQuantity() > 0) {
				   node.setAttribute("min_qty", intToString(order.getMinQuantity()));
				}
			}
			
			node.setAttribute("date",priceToString(order.getSourceTime(), order.getContract()));
					
			node.setAttribute("status",orderStatusToString(order.getState()));
					
			// The getOrderType text goes into a CDATA spec child and is read back through
			// setOrderType.
			String id = order.getOrderType();
		
			if (id != null) {
				
				XmlNode c = new XmlNode("spec");
				
				c.setCdata(id);
							
				node.addChild(c);
			}
			
		} catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"TAG - order to xml");
		}
	}
	
	/*
	 * Retrieve
	 */
	
	public PositionsSet fromXml(XmlNode node) {
		// Every child is treated as a position, whatever its element name.
		PositionsSet ps = new PositionsSet();
		
		try {
		    // getChildren is cast unchecked to Vector<XmlNode>.
		    for (XmlNode child : (Vector<XmlNode>) node.getChildren()) {
				
				// loadPosition returns null on failure, and that null is still passed to
				// addPosition.
				PositionWrapper pw = loadPosition(child);
				
				ps.addPosition(pw);
			}
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),"TAG - load the positions set");
		}
		
		return ps;
	}
	
	/**
	 * Reads in the order the save wrote: wrapper source and instrument, the optional order child,
	 * then the entry fields; all four parts go into an OrderAdapter, which is returned as the
	 * wrapper.
	 */
	private PositionWrapper loadPosition(XmlNode node) {

		// A missing source attribute reaches sourceFromString as null, and its equals call throws;
		// the catch reports this and the method returns null instead of a wrapper.
		try {
			/*
			 * Wrapper
			 */
		    
			ESource source = sourceFromString(node.getAttribute("source"));
			// The instrument is null when ContractFactory knows no contract by that name.
			InstrumentAdapter instrument =  loadInstrument(node.getAttribute("instrument"));
			
			AlgoOrder ao = null;
			
			XmlNode child = node.getChild("order");
			
			// With no order child, the wrapper is built with a null algo order.
			if (child != null) {
				ao = loadOrder(child); 
			}
			
			/*
			 * Position  
			 */
		
			OrderEntry position = loadPositionFields(node);
			
			OrderAdapter wrap = new OrderAdapter(source, position, instrument, ao); 
			
			return wrap;
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),"TAG - load position");
		}
		
		return null;
	}
	
	private AlgoOrder loadOrder(XmlNode node) {
		
		// As in loadPosition, a missing source attribute throws inside sourceFromString, and this
		// method then reports it and returns null.
		try {
			/*
			 * Wrapper
			 */
		    
			ESource source = sourceFromString(node.getAttribute("source"));
			InstrumentAdapter instrument =  loadInstrument(node.getAttribute("instrument"));
			
			/*
			 * Order  
			 */
		
			CVSOrder order = loadOrderFields(node);
			
			AlgoOrder ao = new AlgoOrder(source, order, instrument); 
			
			return ao;
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),"TAG - load order");
		}
		
		return null;
	}
	
	/**
	 * Builds a new CVSOrder and fills it from attributes; if any step fails, the order built so
	 * far is still returned, not null.
	 */
	private CVSOrder loadOrderFields(XmlNode node) {
		
		CVSOrder o = new CVSOrder();
		
		try {
			
			// Preset to FILLED and overwritten by the stored status near the end, so it stays only
			// if an earlier step throws.
			o.setState(OrderStatus.FILLED); 
						
			String id = node.getAttribute("order_id");
			// id is null when no order_id was written.
			o.setTag(OrderLinkType.THIS_ORDER, id);
			
			o.setAccount(symbolKeyFromString(node.getAttribute("account")));
				
			String contract_name = node.getAttribute("instrument");		
			
			// The raw name is kept even when no contract matches, mirroring the fallback in
			// saveOrderFields.
			o.setOriginalCommodity(contract_name);
			
			/*
			 * Look for the contract
			 */
				
			Contract contract = ContractFactory.getInstance().findContract(contract_name);
			
			if (contract != null) {
				o.setContract(contract);
			}
			
			o.setBuySell(sideFromString(node.getAttribute("side")));
				
			// Missing or non-numeric quantities become 0.
			int qty = parseQuantity(node.getAttribute("total_qty"));
			o.setTotalQty(qty);
				
			qty = parseQuantity(node.getAttribute("filled_qty"));
			o.setFilledQty(qty);
		  
			char symbol = ' ';
			
			if (contract != null) {
				symbol = contract.getPriceSymbol();
			}
			
			String price = node.getAttribute("price");
			
			// A missing price attribute leaves the CVSOrder's default price in place.
			if (price != null) {
				o.setPrice(PriceCodec.parseValue(symbol,price));
			}
				
			o.setExchange(orderTypeFromString(node.getAttribute("type")));
			
			String  stop_price = node.getAttribute("stop_price");
			
			if (stop_price != null) {
				o.setStopPrice(PriceCodec.parseValue(symbol,stop_price));
			}
				
			o.setExecutionMode(executionModeFromString(node.getAttribute("session")));
			
			TimeInForce duration = timeInForceFromString(node.getAttribute("lifetime")); 
			
			o.setDuration(duration);
			
			// GTD turns the expiration date back into millis; FAK reads min_qty, 0 when absent;
			// other durations ignore both attributes.
			if (duration == TimeInForce.GTD) {
				
				String expiration = node.getAttribute("expiration");
				
				long millis = new DateTime(expiration).getMillis();
				
				o.setGoodTill(millis);
				
			} else if (duration == TimeInForce.FAK) {
			    
				qty = parseQuantity(node.getAttribute("min_qty"));
				o.setMinQuantity(qty);
			}
				
			String date = node.getAttribute("date");
			
			// Applies the contract offset again that priceToString removed on save.
			Timestamp2 time = priceFromString(date, contract);
			o.setSourceTime(time);
					
			OrderStatus status = orderStatusFromString(node.getAttribute("status"));  
			o.setState(status);
						
		    XmlNode child = node.getChild("spec");
			
			if (child != null) {
				o.setOrderType(child.getValue());
			}
			
			return o;
			
		} catch (Throwable e) {
			ErrorReporter.report(e, getClass(),"TAG - order from xml");
		}
		
		return o;
	}
	
	/**
	 * Returns null for a missing or unknown type; otherwise builds a FilledOrder or OpenOrder and,
	 * if a step fails partway, returns it with only the fields set so far.
	 */
	private OrderEntry loadPositionFields(XmlNode node) {
		OrderEntry position = null;
		
		try {
			
			String type = node.getAttribute("type"); 
				
			if (type == null) {
				return null;
			} else if (type.equals("fill")){
				position = new FilledOrder();
			} else if (type.equals("open")){
				position = new OpenOrder();
			} else {
				return null;
			}
		
			position.setContract(symbolKeyFromString(node.getAttribute("account")));
			
			position.setAccountName(node.getAttribute("order_id"));
				
			position.setSide(sideFromString(node.getAttribute("side")));
			
			position.setOrderQuantity(parseQuantity(node.getAttribute("qty")));
				
			position.setLastQuantity(parseQuantity(node.getAttribute("order_qty")));
							
			String name = node.getAttribute("instrument");
			
			position.setVenue(name);
			
			/*
			 * Look for the contract
			 */
				
			Contract contract = ContractFactory.getInstance().findContract(name);
				
			// A contract found by the instrument name becomes the entry's price contract; the
			// venue keeps the raw name either way.
			if (contract != null) {
				position.setPrice(contract);
			}
			
			char symbol = ' ';
			
			if (contract != null) {
				symbol = contract.getPriceSymbol();
			}
			
			String price = node.getAttribute("price");
			
			if (price != null) {
				position.setQuantity(PriceCodec.parseValue(symbol,price));
			}
				
			position.setStatus(executionModeFromString(node.getAttribute("session")));
				
			position.setTimestamp(priceFromString(node.getAttribute("date"), contract));
				
			position.setLastTimestamp(priceFromString(node.getAttribute("calendar"), contract));
							
			// Only a FilledOrder takes the spec value; an OpenOrder ignores it.
			XmlNode child = node.getChild("spec");
			
			if (child != null) {
				
				if (position instanceof FilledOrder) {
					
			        FilledOrder fo = (FilledOrder) position;
					
					fo.setOrderId2(child.getValue());
				}
			}
			
		} catch (Throwable e) {
			ErrorReporter.report(e,getClass(),"TAG - position from xml");
		}
		
		return position;
	}
	
	/*
	 * String operations
	 */
	
	private String sourceToString(ESource ds) {
		
		// Maps the three ESource values to fixed codes; any other value, including null, gives
		// null.
		if (ds == ESource.ALGO_PAST_INSTANCE) {
			return "algo_past_instance";
		} else if (ds == ESource.ALGO_THIS_INSTANCE) {
			return "algo_this_instance";
		} else if (ds == ESource.NOT_IN_ALGO) {
			return "not_in_algo";
		}
		
		return null;
	}
	
	private ESource sourceFromString(String s) {
		
		// A null s throws NullPointerException here; unknown text returns null.
		if (s.equals("algo_past_instance")) {
			return ESource.ALGO_PAST_INSTANCE;
		} else if (s.equals("algo_this_instance")) {
			return ESource.ALGO_THIS_INSTANCE;
		} else if (s.equals("not_in_algo")) {
			return ESource.NOT_IN_ALGO;
		}
		
		return null;
	}
	
	/**
	 * Needs a non-null adapter with a wrapped contract; the name written is the one loadInstrument
	 * later looks up.
	 */
	private String instrumentToString(InstrumentAdapter ia) {	
		return ia.getWrapped().getName();
	}

	private InstrumentAdapter loadInstrument(String s) {
		
		// Returns null when no contract has that name.
		Contract c = ContractFactory.getInstance().findContract(s);
		
		if (c != null) {
			return new InstrumentAdapter(c);
		}
		
		return null;
	}
	
	private String dataSourceToString(FeedSource ds) {
		
		// Switching on a null FeedSource throws NullPointerException, so symbolKeyToString checks
		// for null before calling; QST_FIX is written as "FIX", and unlisted values give null.
		switch(ds) {
		case QOR:
			return "QOR";
		
		case PTS:
			return "PTS";
			
		case CQG:
			return "CQG";
			
		case OAK:
			return "OAK";
			
		case TT:
			return "TT";
			
		case RTH:
			return "RTH";
			
		case QST_FIX:
			return "FIX";
					
		}
		
		return null;
	}
	
	private FeedSource dataSourceFromString(String s) {
		
		// Reverse table: "FIX" maps back to QST_FIX, and empty or unknown text gives null.
		if (s == null) {
			return null;
		} else if (s.equals("QOR")) {
			return FeedSource.QOR; 
		} else if (s.equals("PTS")) {
			return FeedSource.PTS; 
		} else if (s.equals("CQG")) {
			return FeedSource.CQG; 
		} else if (s.equals("OAK")) {
			return FeedSource.OAK; 
		} else if (s.equals("TT")) {
			return FeedSource.TT; 
		} else if (s.equals("RTH")) {
			return FeedSource.RTH; 
		} else if (s.equals("FIX")) {
			return FeedSource.QST_FIX; 
		}	
		
		return null;
	}

	/**
	 * Formats a key as "(source,title,description)", with empty text for any null part; for
	 * example, source QOR, title A and description B give "(QOR,A,B)". The builder comes from a
	 * pool, so the string is taken before the builder is recycled.
	 */
	private String symbolKeyToString(MessageView symbolKey) {
		StringBuilder sb = StringBuilderPool.borrow();
		sb.append("(");
		if (symbolKey.getAccount() != null) sb.append(dataSourceToString(symbolKey.getAccount()));
		sb.append(",");
		if (symbolKey.getTitle() != null) sb.append(symbolKey.getTitle());
		sb.append(",");
		if (symbolKey.getDescription() != null) sb.append(symbolKey.getDescription());
		sb.append(")");
		String temp = sb.toString();
		StringBuilderPool.recycle(sb);
		return temp;
	}
	
	private MessageView symbolKeyFromString(String s) {
		
		if (s == null) {
			return null;
		} else if (s.startsWith("(") && s.endsWith(")")) {
			
			String source = null;
			String contract = null;
			String exchange = null;
			
			// Splits at the first and last comma, so a comma inside the title stays in the title,
			// but one inside the description moves text into the title. Trace "(QOR,A,B)": a is 4
			// and b is 6, giving source "QOR", title "A" and description "B".
			int a = s.indexOf(',');
			int b = s.lastIndexOf(',');
			
			// With no comma a is -1, and with one comma a equals b; both cases return null.
			if (a >= 0 && b >= 0 && b > a) {

				source = s.substring(1, a);
				contract = s.substring(a+1, b);
				exchange = s.substring(b+1, s.length()-1);
				
				// An empty or unknown source part becomes a null feed source.
				MessageView k = new Security(dataSourceFromString(source), contract, exchange);
				
				return k;
			}
			
			return null;
		}
		
		return null;
	}

	/**
	 * Only BUY and SELL have codes, "B" and "S"; anything else gives null.
	 */
	private String sideToString(Side buysell) {
		
		if (buysell == Side.BUY) {
			return "B";
		} else if (buysell == Side.SELL) {
			return "S";
		}
		
		return null;
	}
	
	private Side sideFromString(String s) {
		if (s == null) {
			return null;
		} else if (s.equals("B")) {
			return Side.BUY; 
		} else if (s.equals("S")) {
			return Side.SELL; 
		}
		return null;
	}
	
	private String intToString(int d) {
		return String.valueOf(d);
	}
	
	/**
	 * Null, empty or non-numeric text gives 0: "12" gives 12, while "1.5" gives 0.
	 */
	private int parseQuantity(String s) {
		try {
			if (s == null) return 0;
			int v =  Integer.parseInt(s);
			return v;
		} catch (Throwable e) {}
		return 0;		
	}
	
	/**
	 * Only PIT_TRADED and ELECTRONIC have codes; other values give null.
	 */
	private String executionModeToString(TradeType es) {
		
		if (es == TradeType.PIT_TRADED) {
			return "pit";
		} else if (es == TradeType.ELECTRONIC) {
			return "electronic";
		}

		return null;
	}
	
	private TradeType executionModeFromString(String s) {
		
		if (s == null) {
			return null;
		} else 	if (s.equals("pit")) {
			return TradeType.PIT_TRADED;
		} else 	if (s.equals("electronic")) {
			return TradeType.ELECTRONIC;
		}

		return null;
	}
	
	/**
	 * Formats a timestamp after removing the contract's offset from its millis; a null day gives
	 * null.
	 */
	private String priceToString(Timestamp2 day, Contract c) {
		
		if (day != null) {
			return Timestamps.timestampFor(TimeOffsets.removeContractOffset(day.getMillis(), c));
		}
		
		return null;
	}
	
	/**
	 * Inverse of priceToString: parses the compact text, applies the contract's offset and wraps
	 * the millis in a Timestamp2 bound to the contract, which is null when no contract was found.
	 */
	private Timestamp2 priceFromString(String s, Contract c) {
		
		long time = Timestamps.parseCompactTimestamp(s); 
		
		time = TimeOffsets.applyContractOffset(time, c);
		
		Timestamp2 day = new Timestamp2(c);
		
		day.setMillis(time);
					
		return day;
	}

	/**
	 * Codes equal the constant names except LIMIT, written as "LMT"; null and unlisted values give
	 * null, and orderTypeFromString must list the same codes.
	 */
	private String orderTypeToString(OrderType ds) {
		
		if (ds == null) return null;
		
		switch(ds) {
		case LIMIT:
			return "LMT";
		
		case MKT:
			return "MKT";
			
		case STOP:
			return "STOP";
			
		case STL:
			return "STL";
			
		case STWL:
			return "STWL";
			
		case OB:
			return "OB";
			
		case MIT:
			return "MIT";
			
		case MOO:
			return "MOO";
			
		case MOC:
			return "MOC";
			
		case SOO:
			return "SOO";
			
		case SOC:
			return "SOC";
					
		case SCO:
			return "SCO";
			
		case SLCO:
			return "SLCO";
					
		case SCOL:
			return "SCOL";
					
		case OBOO:
			return "OBOO";
		
		case OBOC:
			return "OBOC";
			
		case CAB:
			return "CAB";
			
		case EVEN:
			return "EVEN";
			
		case TAS:
			return "TAS";
			
		case FUNARI:
			return "FUNARI";
			
		case MKTLMT:
			return "MKTLMT";
			
		case LOD:
			return "LOD";
			
		case HOD:
			return "HOD";
			
		}
		
		return null;
	}
	
	private OrderType orderTypeFromString(String s) {
		
		// Empty or unknown codes give null, which setExchange then receives.
		if (s == null || s.isEmpty()) {
			return null;
		} else if (s.equals("LMT")) {
			return OrderType.LIMIT; 
		} else if (s.equals("MKT")) {
			return OrderType.MKT; 
		} else if (s.equals("STOP")) {
			return OrderType.STOP; 
		} else if (s.equals("STL")) {
			return OrderType.STL; 
		} else if (s.equals("STWL")) {
			return OrderType.STWL; 
		} else if (s.equals("OB")) {
			return OrderType.OB; 
		} else if (s.equals("MIT")) {
			return OrderType.MIT; 
		} else if (s.equals("MOO")) {
			return OrderType.MOO; 
		} else if (s.equals("MOC")) {
			return OrderType.MOC; 
		} else if (s.equals("SOO")) {
			return OrderType.SOO; 
		} else if (s.equals("SOC")) {
			return OrderType.SOC; 
		} else if (s.equals("SCO")) {
			return OrderType.SCO; 
		} else if (s.equals("SLCO")) {
			return OrderType.SLCO; 
		} else if (s.equals("SCOL")) {
			return OrderType.SCOL; 
		} else if (s.equals("OBOO")) {
			return OrderType.OBOO; 
		} else if (s.equals("OBOC")) {
			return OrderType.OBOC; 
		} else if (s.equals("CAB")) {
			return OrderType.CAB; 
		} else if (s.equals("EVEN")) {
			return OrderType.EVEN; 
		} else if (s.equals("TAS")) {
			return OrderType.TAS; 
		} else if (s.equals("FUNARI")) {
			return OrderType.FUNARI; 
		} else if (s.equals("MKTLMT")) {
			return OrderType.MKTLMT; 
		} else if (s.equals("LOD")) {
			return OrderType.LOD; 
		} else if (s.equals("HOD")) {
			return OrderType.HOD; 
		}	
		
		return null;
	}
	
	/**
	 * Codes equal the constant names except DAY, written as "Day"; timeInForceFromString matches
	 * case-sensitively.
	 */
	private String timeInForceToString(TimeInForce lifetime) {
		
		if (lifetime == null) return null;
		
		switch(lifetime) {
		case DAY:
			return "Day";
		
		case GTC:
			return "GTC";
			
		case GTD:
			return "GTD";
			
		case FAK:
			return "FAK";
			
		case FOK:
			return "FOK";
			
		case OPG:
			return "OPG";
			
		case CLS:
			return "CLS";
		}
		
		return null;
	}
	
	private TimeInForce timeInForceFromString(String s) {
		
		if (s == null || s.isEmpty()) {
			return null;
		} else if (s.equals("Day")) {
			return TimeInForce.DAY; 
		} else if (s.equals("GTC")) {
			return TimeInForce.GTC; 
		} else if (s.equals("GTD")) {
			return TimeInForce.GTD; 
		} else if (s.equals("FAK")) {
			return TimeInForce.FAK; 
		} else if (s.equals("FOK")) {
			return TimeInForce.FOK; 
		} else if (s.equals("OPG")) {
			return TimeInForce.OPG; 
		} else if (s.equals("CLS")) {
			return TimeInForce.CLS; 
		}	
		
		return null;
	}

	/**
	 * Each status is written as its constant name; orderStatusFromString must list the same names,
	 * since any name it lacks reloads as null.
	 */
	private String orderStatusToString(OrderStatus status) {
		
		if (status == null) return null;
		
		switch(status) {
		case ACCEPTED_FOR_BIDDING:
			return "ACCEPTED_FOR_BIDDING";
		
		case ADAPTER_ACCEPTED:
			return "ADAPTER_ACCEPTED";
			
		case APPROVED:
			return "APPROVED";
			
		case CALCULATED:
			return "CALCULATED";
			
		case CANCELED:
			return "CANCELED";
			
		case DONE_FOR_DAY:
			return "DONE_FOR_DAY";
			
		case EXPIRED:
			return "EXPIRED";
			
		case FILLED:
			return "FILLED";
			
		case HELD:
			return "HELD";
			
		case HELD_RECALLED:
			return "HELD_RECALLED";
			
		case NEW_ORDER:
			return "NEW_ORDER";
			
		case OPPOSITE_ACCEPTED:
			return "OPPOSITE_ACCEPTED";
			
		case OPPOSITE_DECLINED:
			return "OPPOSITE_DECLINED";
			
		case PARTIALLY_FILLED:
			return "PARTIALLY_FILLED";
			
		case PENDING_ACCEPT:
			return "PENDING_ACCEPT";
			
		case PENDING_CANCEL:
			return "PENDING_CANCEL";
			
		case PENDING_NEW:
			return "PENDING_NEW";
			
		case PENDING_REJECT:
			return "PENDING_REJECT";
			
		case PENDING_REPLACING:
			return "PENDING_REPLACING";
			
		case QUEUED:
			return "QUEUED";
			
		case RECEIVED:
			return "RECEIVED";
			
		case REJECTED:
			return "REJECTED";
			
		case REJECTED_BY_BROKER:
			return "REJECTED_BY_BROKER";
			
		case REPLACING:
			return "REPLACING";
			
		case SENT_BY_THE_EXCHANGE:
			return "SENT_BY_THE_EXCHANGE";
			
		case STOPPED:
			return "STOPPED";
			
		case SUSPENDED:
			return "SUSPENDED";
			
		case UNPLACED:
			return "UNPLACED";
			
		case UNPLACED_DELETED:
			return "UNPLACED_DELETED";
			
		case VERIFIED:
			return "VERIFIED";
		}
		
		return null;
	}
	
	private OrderStatus orderStatusFromString(String s) {
		
		// Null or unlisted names return null, which loadOrderFields stores as the order's state in
		// place of the FILLED preset.
		if (s == null) {
			return null;
		} else if (s.equals("ACCEPTED_FOR_BIDDING")) {
			return OrderStatus.ACCEPTED_FOR_BIDDING; 
		} else if (s.equals("ADAPTER_ACCEPTED")) {
			return OrderStatus.ADAPTER_ACCEPTED; 
		} else if (s.equals("APPROVED")) {
			return OrderStatus.APPROVED; 
		} else if (s.equals("CALCULATED")) {
			return OrderStatus.CALCULATED; 
		} else if (s.equals("CANCELED")) {
			return OrderStatus.CANCELED; 
		} else if (s.equals("DONE_FOR_DAY")) {
			return OrderStatus.DONE_FOR_DAY; 
		} else if (s.equals("EXPIRED")) {
			return OrderStatus.EXPIRED; 
		} else if (s.equals("FILLED")) {
			return OrderStatus.FILLED; 
		} else if (s.equals("HELD")) {
			return OrderStatus.HELD; 
		} else if (s.equals("HELD_RECALLED")) {
			return OrderStatus.HELD_RECALLED; 
		} else if (s.equals("NEW_ORDER")) {
			return OrderStatus.NEW_ORDER; 
		} else if (s.equals("OPPOSITE_ACCEPTED")) {
			return OrderStatus.OPPOSITE_ACCEPTED; 
		} else if (s.equals("OPPOSITE_DECLINED")) {
			return OrderStatus.OPPOSITE_DECLINED; 
		} else if (s.equals("PARTIALLY_FILLED")) {
			return OrderStatus.PARTIALLY_FILLED; 
		} else if (s.equals("PENDING_ACCEPT")) {
			return OrderStatus.PENDING_ACCEPT; 
		} else if (s.equals("PENDING_CANCEL")) {
			return OrderStatus.PENDING_CANCEL; 
		} else if (s.equals("PENDING_NEW")) {
			return OrderStatus.PENDING_NEW; 
		} else if (s.equals("PENDING_REJECT")) {
			return OrderStatus.PENDING_REJECT; 
		} else if (s.equals("PENDING_REPLACING")) {
			return OrderStatus.PENDING_REPLACING; 
		} else if (s.equals("QUEUED")) {
			return OrderStatus.QUEUED; 
		} else if (s.equals("RECEIVED")) {
			return OrderStatus.RECEIVED; 
		} else if (s.equals("REJECTED")) {
			return OrderStatus.REJECTED; 
		} else if (s.equals("REJECTED_BY_BROKER")) {
			return OrderStatus.REJECTED_BY_BROKER; 
		} else if (s.equals("REPLACING")) {
			return OrderStatus.REPLACING; 
		} else if (s.equals("SENT_BY_THE_EXCHANGE")) {
			return OrderStatus.SENT_BY_THE_EXCHANGE; 
		} else if (s.equals("STOPPED")) {
			return OrderStatus.STOPPED; 
		} else if (s.equals("SUSPENDED")) {
			return OrderStatus.SUSPENDED; 
		} else if (s.equals("UNPLACED")) {
			return OrderStatus.UNPLACED; 
		} else if (s.equals("UNPLACED_DELETED")) {
			return OrderStatus.UNPLACED_DELETED; 
		} else if (s.equals("VERIFIED")) {
			return OrderStatus.VERIFIED; 
		}	
		
		return null;
	}
}
