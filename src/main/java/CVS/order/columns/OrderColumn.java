/*
 * Defines the order table's columns, each with a message key, an English label, a value type,
 * sortable and filterable flags and, for the deviation columns, a TickOffset. Static lookups find
 * a column by its localized header, its label or its offset. The string helpers rewrite the
 * bracketed column names inside filter expressions: namesToIds swaps headers for labels,
 * idsToNames does the reverse, and patchOldColumnNames maps names that match no header through
 * legacyColumnName. The XmlNode methods apply one of these rewrites to each child node's text, or
 * to its "value" child's text when it has one.
 */
package CVS.order.columns;

import CVS.FeatureGate;
import CVS.collections.ObjectList;
import CVS.i18n.Messages;
import CVS.volatility.TickOffset;
import CVS.util.ErrorReporter;
import CVS.util.filter.manager.expression.ValueType;
import CVS.xml.XmlNode;

import java.util.Vector;

public enum OrderColumn 
{
	/**
	 * Constants built with only a key and label get ValueType.STRING, sortable true and filterable
	 * false. A bare ValueType argument keeps those two flags, and where two booleans are given
	 * they are sortable, then filterable.
	 */
	GROUPING("id_grouping","[Grouping]"),ORDER_NR("id_ord_no","Ord #",true,true),ORDER_GROUP_ID("id_ord_group_id","Order Group Id",false,true),CANCEL_NR("id_cancel_no","Cancel #"),ACCOUNT_NR("id_account_no","Account #",true,true),SALES_CODE("id_sales_code","Sales Code"),ORDER_DATE("id_ord_date","Order Time",ValueType.DATE_TIME),FILL_DATE("id_fill_date","Fill Time",ValueType.DATE_TIME),TIME("id_time","Time",ValueType.DATE_TIME),
	SIDE("id_position","Position",true,true),QUANTITY("id_qty","Qty",ValueType.NUMBER),OUTRIGHT_QTY("id_outright_qty","Outright Qty",ValueType.NUMBER),SPREAD_QTY("id_spread_qty","Spread Qty",ValueType.NUMBER),TOTAL_QTY("id_total_qty","Total Qty",ValueType.NUMBER),CONTRACT("id_contract","Contract",true,true),CONTRACT_DESCRIPTION("id_contract_description","contract description"),PRODUCT("id_product","Product",true,true),EXCHANGE("id_exchange","Exchange",true,true),PUT_CALL("id_call_put","Call / Put"),STRIKE("id_strike","Strike",ValueType.NUMBER),POSITION("id_open_close","Open / Close",true,true),PRICE("id_price","Price",ValueType.PRICE,true,true),
	/**
	 * The FUTURES_PROFIT_LOSS key is chosen from FeatureGate.isFxMode() once, when the enum class
	 * initializes; a later mode change does not alter it.
	 */
	CURRENCY("id_currency","Currency",ValueType.STRING,true,true),LAST_TICK("id_last_tick","Last Tick",ValueType.PRICE),SETTLEMENT("id_settlement","Settlement",ValueType.PRICE),SESSION("id_session","Session",true,true),FUTURES_PROFIT_LOSS(FeatureGate.isFxMode()?"id_futures_fx_pl":"id_futures_pl","Futures P / L",ValueType.CURRENCY),OPTIONS_PROFIT_LOSS("id_options_pl","Options P / L",ValueType.CURRENCY),STOCKS_PROFIT_LOSS("id_stocks_pl","Equities P / L",ValueType.CURRENCY),TODAY_PROFIT_LOSS("id_today_pl","Today's P / L",ValueType.CURRENCY),
	ORDER_TYPE("id_order_type","Order Type"),LIMIT("id_limit","Limit",ValueType.PRICE),LIFETIME("id_lifetime","Lifetime"),GOOD_TILL_DATE("id_good_till_date","Good till date",ValueType.DATE),STATUS("id_status","Status",true,true),REPORT_FILL("id_reported_fill","Reported",true,false),PROXIMITY("id_proximity","Proximity",ValueType.NUMBER),EXCHANGE_ID("id_exchange_id","Exchange ID"),
	EXCHANGE_ORDER_ID("id_exchange_ord_pos_no","Exchange Ord/Pos #"),ENTERED_BY("id_entered_by","Entered By",true,true),CANCELED_BY("id_canceled_by","Canceled By",true,true),SPECIAL_INSTRUCTIONS("id_special_instructions","Special Instructions"),ACTIVE_AT("id_active_at","Active At",ValueType.DATE_TIME),INITIAL_ORDER_PRICE("id_initial_order_price","Initial Order Price",ValueType.PRICE,true,false),CHAIN("id_chain","Chain"),
	ACCOUNT_NAME("id_account_name","Account Name"),SECONDARY_ORDER_NR("id_secondary_ord_no","Secondary Ord. #"),
	ORDER_LIST_ID("id_order_list_id","Order List",true,true),
	ORDER_CONTIGENCY_ID("id_order_contigency_id","Contigency Id",true,true), EXPIRATION_DATE("id_expiration_date","Expiration Date"),OPTION_VALUE("id_option_value","Option Value",ValueType.CURRENCY),STOCKS_VALUE("id_stocks_value","Equities Value",ValueType.CURRENCY),GIVEUP_ACCOUNT("id_giveup_account","Give-Up Account"),GIVEUP_FIRM("id_giveup_firm","Give-Up Firm"),CONTRA_FIRM("id_contra_firm","Contra Firm"),CONTRA_ACCOUNT("id_contra_account","Contra Account"),
	CONTRACT_NR("id_contract_no","Contract #"), ESTIMATED_PRICE("id_estimated_price","Estimated Price"),MM_PRICE("id_mm_price","MM Price"),FILLED_QTY("id_filled_qty","Filled Qty"),FILLED_PRICE("id_filled_price","Filled Price",ValueType.PRICE),
	AVG_FILLED_PRICE("id_avg_filled_price","Avg Filled Price",ValueType.PRICE),QUOTED_INSTRUMENT("id_quoted_instrument","Quoted Instrument"),SHORT_INSTRUMENT("id_short_instrument","Short Instrument"),CONTRACT_MONTH("id_contract_month","Contract Month"),OUTRIGHT_MARGINS("id_outright_margins","Outright Margins"),
	TOTAL_OUTRIGHT_MARGINS("id_total_outright_margins","Total Outright Margins"), GROSS_TOTAL_OUTRIGHT_MARGINS("id_gross_total_outright_margins","Gross Total Outright Margins"),
	ORDER_CHAIN_ID("id_order_chain_id","Ord. Chain #",true,true),MID_MARKET_MARK("id_mid_market_mark","MMM",ValueType.PRICE),CARE_ID("id_care_id","Care #",true,true),ORDER_SOURCE("id_order_source","Order Source"),
/**
 * These eighteen columns, +1 to +9 and -1 to -9, are the only ones with a TickOffset.
 * fromDeviation finds them by that level.
 */
DEVIATION_1U("id_deviation_1u","+1 Deviation",TickOffset.PLUS_1),DEVIATION_2U("id_deviation_2u","+2 Deviation",TickOffset.PLUS_2),DEVIATION_3U("id_deviation_3u","+3 Deviation",TickOffset.PLUS_3),DEVIATION_4U("id_deviation_4u","+4 Deviation",TickOffset.PLUS_4),DEVIATION_5U("id_deviation_5u","+5 Deviation",TickOffset.PLUS_5),DEVIATION_6U("id_deviation_6u","+6 Deviation",TickOffset.PLUS_6),
DEVIATION_7U("id_deviation_7u","+7 Deviation",TickOffset.PLUS_7),DEVIATION_8U("id_deviation_8u","+8 Deviation",TickOffset.PLUS_8),DEVIATION_9U("id_deviation_9u","+9 Deviation",TickOffset.PLUS_9),DEVIATION_1D("id_deviation_1d","-1 Deviation",TickOffset.MINUS_1),DEVIATION_2D("id_deviation_2d","-2 Deviation",TickOffset.MINUS_2),DEVIATION_3D("id_deviation_3d","-3 Deviation",TickOffset.MINUS_3),DEVIATION_4D("id_deviation_4d","-4 Deviation",TickOffset.MINUS_4)
,DEVIATION_5D("id_deviation_5d","-5 Deviation",TickOffset.MINUS_5),DEVIATION_6D("id_deviation_6d","-6 Deviation",TickOffset.MINUS_6),DEVIATION_7D("id_deviation_7d","-7 Deviation",TickOffset.MINUS_7),DEVIATION_8D("id_deviation_8d","-8 Deviation",TickOffset.MINUS_8),DEVIATION_9D("id_deviation_9d","-9 Deviation",TickOffset.MINUS_9);
	/**
	 * Built from allValues on the first fromDeviation call and reused after that.
	 */
	private static OrderColumn[] cachedByDeviation=null; 
	private String label;
	private String key;
	private ValueType dataType;
	/**
	 * Every constructor sets this from ContractTimeZone.nextId(); no constant passes a width.
	 */
	private int width;
	private boolean sortable;
	private boolean filterable;
	/**
	 * Cached header text, set at construction and overwritten by each getHeader call; toString
	 * returns it.
	 */
	private String header; 
	/**
	 * Stays null for every constant built without a TickOffset, which is how buildDeviationCache
	 * picks its columns.
	 */
	private TickOffset deviation;
    /**
     * Declared after the constants, so values() here already holds all of them. The lookups share
     * this one array instead of cloning a new one per call, so it must not be written to.
     */
    private static OrderColumn[] allValues=values();

	OrderColumn(String key, String label)
	{
		// Each shorter constructor chains to the six-argument one, which sets every field except
		// deviation.
		this(key, label,ContractTimeZone.nextId(),ValueType.STRING,true,false);
	}
	
	OrderColumn(String key, String label,ValueType dataType)
	{
		
		this(key, label,ContractTimeZone.nextId(),dataType,true,false);
	}
	OrderColumn(String key, String label,ValueType dataType,boolean sortable, boolean filterable)
	{
		
		this(key, label,ContractTimeZone.nextId(),dataType,sortable,filterable);
	}	
	OrderColumn(String key,String label,TickOffset offset)
	{
		this(key, label,ContractTimeZone.nextId(),ValueType.STRING,true,false);
		 // Assigned after chaining, because the six-argument constructor has no offset parameter.
		 deviation=offset;
	}
	
	OrderColumn(String key,String label,boolean sortable,boolean filterable)
	{
	     this(key, label,ContractTimeZone.nextId(),ValueType.STRING,sortable,filterable);
	}
	
	OrderColumn(String key,String label,int width,ValueType dataType,boolean sortable,boolean filterable)
	{
		  this.sortable=sortable;
		this.key=key;
		this.label=label;
		this.width=width;
		this.dataType=dataType;
		this.filterable=filterable;
		this.header=Messages.getMessage("TableHeaders", key);
	}
	public String getHeader() {
		// Re-reads the message on every call and stores it, so the cached value that toString
		// returns tracks the latest read.
		header=Messages.getMessage("TableHeaders",key);
		return header;
	}
	public  String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
	public int getWidth() {
		return width;
	}

	@Override
	public String toString() {
		 return header;
	}
	public boolean isSortable() {
		return sortable;
	}
	public boolean isFilterable() {
		return filterable;
	}
	public ValueType getDataType() {
		return dataType;
	}

	/**
	 * Linear scan in declaration order that returns the first column whose current header equals
	 * s, or null. Calling getHeader also refreshes the cached header of each column it visits.
	 */
	public static OrderColumn fromHeader(String s)
	{
		OrderColumn cols[]=allValues;;

		for (int count=0;count<cols.length;count++) 
		{
			if (cols[count].getHeader().equals(s)) 
			{
				return cols[count];
			}
		}
		return null;
	}
	/**
	 * Exact, case-sensitive match against the fixed English label; the first match in declaration
	 * order wins, and null means none.
	 */
	public static OrderColumn fromLabel(String label)
	{
		OrderColumn cols[]=allValues;;
		for (int count=0;count<cols.length;count++) 
		{
			if (cols[count].getLabel().equals(label)) 
			{
				return cols[count];

			}
		}
		return null;
	}
	
	public static Object[] newEmptyRow()
	{
		// One null slot per constant, so the row's length equals the number of columns.
		OrderColumn cols[]=allValues;
		return new Object[cols.length];
	}

	public static Vector getFilterHeaders()
	{
		Vector headers=new Vector();
		// The list starts with the "None" message, followed by the headers of filterable columns
		// in declaration order. ORDER_GROUP_ID is left out although it is built filterable.
		headers.add(Messages.getMessage("General","None"));
		OrderColumn cols[]=allValues;
		for (int count=0;count<cols.length;count++) 
		{
			if(cols[count]!=ORDER_GROUP_ID)
			   if (cols[count].isFilterable()) 
				{
					headers.add(cols[count].getHeader());
				}
			
		}
		return headers;
	}

	public TickOffset getDeviation() 
	{
		return deviation;
	}
	
	public static OrderColumn fromDeviation(TickOffset s)
	{
		if (cachedByDeviation==null) 
		{
			cachedByDeviation=buildDeviationCache();
		}
		
		for (int i = 0; i < cachedByDeviation.length; i++) 
		{
			OrderColumn col=cachedByDeviation[i];
			// Compared by identity. A null argument matches nothing, since the cache holds only
			// columns with a non-null offset, so null is returned.
			if (col.getDeviation()==s) 
			{
				return col;
			}
		}
		return null;
	}

	/**
	 * Copies the columns that carry a TickOffset, in declaration order.
	 */
	private static OrderColumn[] buildDeviationCache() 
	{
		ObjectList arr=new ObjectList(20);
		for (int i = 0; i < allValues.length; i++) 
		{
			OrderColumn col=allValues[i];
			if (col.getDeviation()!=null) 
			{      
				arr.add(col);
			}
		}
		// Copied into a typed array sized to the count found, so fromDeviation can loop over it
		// without casts.
		OrderColumn toReturn[]=new OrderColumn[arr.size()];
		for (int i = 0; i < arr.size(); i++) 
		{
			toReturn[i]=(OrderColumn) arr.get(i);
		}
		arr.release();
      return toReturn;
	}
       
    public static void replaceNamesWithIds(XmlNode node)
   	 {
   		// Any throwable is reported and stops the walk, leaving later children as they were. It
   		// may come from a null node, from a children list that is not a Vector, or from a rewrite.
   		try{
   			((java.util.Vector<XmlNode>) node.getChildren()).forEach((child) -> {
   				String value = null, newValue = null;
   				// A child with a "value" sub-node has that sub-node's text rewritten; otherwise
   				// the child's own text is. Either way the result is stored with setCdata.
   				if (hasValueChild(child)) {
   					newValue = OrderColumn.namesToIds(child.getChild("value").getValue());
   					child.getChild("value").setCdata(newValue);
   				}else{
   					newValue = OrderColumn.namesToIds(child.getValue());
   					child.setCdata(newValue);
   				}
   			});
   		}catch(Throwable ex){
   			ErrorReporter.report(ex, OrderColumn.class, "OPMField - Replace name with id in XML node");
   		}
   	 }
   	 private static boolean hasValueChild(XmlNode xnode)
   	 {
     // Null-safe, so a null child counts as having no "value" child.
     if (xnode == null)
         return false;
     return xnode.getChild("value") != null;
	 }
   	 // Replaces every bracketed column header in the filter with the column's label.
   	 public static String namesToIds(String filterStr)
   	 {
   		// Null or empty input gives null, not an empty string; text with no "[" is returned
   		// unchanged.
   		if(filterStr == null || filterStr.isEmpty())
   			return null;
   		else if(isPlain(filterStr))
   			return filterStr;
   		
   		String valueFilterStr = "";
   		String str = filterStr;
   		
   		try
   		{
   			// Each pass handles the first bracket left in str, then cuts str at the next "[". For
   			// "a=[X] and [Y]": keyStart 3, keyEnd 4, nextKeyStart 10, so it appends "a=[" + X's
   			// label + "] and " and leaves "[Y]". That pass appends "[" + Y's label + "]", so the
   			// brackets and the text between them are kept.
   			while( str.indexOf( "[" ) >= 0 )
   			{
   				int keyStart = str.indexOf( "[" )+1;
   				int keyEnd = str.indexOf( "]", keyStart );
   				int nextKeyStart = str.indexOf( "[", keyEnd );

   				// If the header matches no column, oc is null; if a "[" has no later "]", keyEnd
   				// is -1. Either case throws, the throwable is reported, and the text built so far
   				// is returned.
   				OrderColumn oc = OrderColumn.fromHeader(str.substring( keyStart, keyEnd ));
   				String beforeKey = str.substring( 0, keyStart );;
   				// nextKeyStart is searched from keyEnd, so it is either -1 or past keyEnd; the > 0
   				// test only separates found from not found.
   				String afterKey = nextKeyStart >0 ? str.substring( keyEnd, nextKeyStart ) :  str.substring( keyEnd, str.length() );
   				valueFilterStr += beforeKey + oc.getLabel() + afterKey;

   				str = nextKeyStart>0 ?  str.substring( nextKeyStart, str.length() ) : "";
   			}
   		}catch(Throwable ex){
   			ErrorReporter.report(ex, OrderColumn.class, "OPMField - Replace name with id in filterStr");
   		}
   		return valueFilterStr;
   	 }
   	 
   	 private static boolean isPlain( String inStr )
   	 {
   		if (inStr == null)
   			return false;
   		// Null counts as not plain; callers test for null first.
   		return inStr.indexOf("[") < 0;
   	 }
   	 public static void replaceIdsWithNames(XmlNode node)
   	 {
   		// Same per-child walk and failure handling as replaceNamesWithIds, but rewriting with
   		// idsToNames.
   		try{
   			((java.util.Vector<XmlNode>) node.getChildren()).forEach((child) -> {
   				String value = null, newValue = null;
   				if (hasValueChild(child)) {
   					newValue = OrderColumn.idsToNames(child.getChild("value").getValue());
   					child.getChild("value").setCdata(newValue);
   				}else{
   					newValue = OrderColumn.idsToNames(child.getValue());
   					child.setCdata(newValue);
   				}
   			});
   		}catch(Throwable ex){
   			ErrorReporter.report(ex, OrderColumn.class, "OPMField - Replace id with name int XML node");
   		}
   	 }
   	
   	 // Replaces every bracketed column label in the filter with the column's header.
   	 public static String idsToNames(String filterStr)
   	 {
   		 if(filterStr == null || filterStr.isEmpty())
   			 return null;
   		 else if(isPlain(filterStr))
   			 return filterStr;
   		 
   		 String valueFilterStr = "";
   		 String str = filterStr;
   		 
   		 try
   		 {
   			 while( str.indexOf( "[" ) >= 0 )
   			 {
   				 int keyStart = str.indexOf( "[" )+1;
   				 int keyEnd = str.indexOf( "]", keyStart );
   				 int nextKeyStart = str.indexOf( "[", keyEnd );
   				 
   				 // Same parsing as namesToIds, but the bracket holds a label, and an unknown label
   				 // fails the same way.
   				 OrderColumn oc = OrderColumn.fromLabel(str.substring( keyStart, keyEnd ));
   				 String beforeKey = str.substring( 0, keyStart );;
   				 String afterKey = nextKeyStart >0 ? str.substring( keyEnd, nextKeyStart ) :  str.substring( keyEnd, str.length() );
   				 // getHeader reads the header fresh from the TableHeaders messages, so the output
   				 // follows their current text.
   				 valueFilterStr += beforeKey + oc.getHeader() + afterKey;
   				 
   				 str = nextKeyStart>0 ?  str.substring( nextKeyStart, str.length() ) : "";
   			 }
   		 }
   		 catch(Throwable ex)
   		 {
   			 ErrorReporter.report(ex, OrderColumn.class, "OPMFilter - Replace the ids to names in filterStr");
   		 }
   		 return valueFilterStr;
   	 }
   	 public static void patchXmlColumnNames(XmlNode node)
   	 {
   		 try
   		 {
   			 // Unlike the other two XML walkers, a null node returns quietly instead of being
   			 // reported.
   			 if(node == null)
   				 return;
   			 ((java.util.Vector<XmlNode>) node.getChildren()).forEach((child) -> {
   				 String value = null, newValue = null;
   				 if (hasValueChild(child)) {
   					 newValue = OrderColumn.patchOldColumnNames(child.getChild("value").getValue());
   					 child.getChild("value").setCdata(newValue);
   				 }else{
   					 newValue = OrderColumn.patchOldColumnNames(child.getValue());
   					 child.setCdata(newValue);
   				 }
   			 });
   		 }catch(Throwable ex){
   			 ErrorReporter.report(ex, OrderColumn.class, "OPMFilter - Patch the old column names in XML node");
   		 }
   	 }
   	 
   	 // Bracketed names that match no current header are mapped through legacyColumnName.
   	 public static String patchOldColumnNames(String filterStr)
   	 {
   		 if(filterStr == null || filterStr.isEmpty())
   			 return null;
   		 else if(isPlain(filterStr))
   			 return filterStr;
   		 
   		 String valueFilterStr = "";
   		 String str = filterStr;
   		 
   		 try
   		 {
   			 while( str.indexOf( "[" ) >= 0 )
   			 {
   				 int keyStart = str.indexOf( "[" )+1;
   				 int keyEnd = str.indexOf( "]", keyStart );
   				 int nextKeyStart = str.indexOf( "[", keyEnd );
   				 String oColumn = str.substring( keyStart, keyEnd );
   				
   				 // A key that is a current header keeps its whole segment, up to the next "[", as
   				 // it was. Any other key goes through legacyColumnName, which returns unknown
   				 // names unchanged, so a name matching no column does not abort the pass. For
   				 // example "[contract description] = x", if no header equals that name, becomes
   				 // "[Instrument Description] = x".
   				 if(fromHeader(oColumn) == null){
   					String beforeKey = str.substring( 0, keyStart );;
   					String afterKey = nextKeyStart >0 ? str.substring( keyEnd, nextKeyStart ) :  str.substring( keyEnd, str.length() );
   					valueFilterStr += beforeKey + legacyColumnName(oColumn) + afterKey;
   				 }else{
   					valueFilterStr += nextKeyStart>0 ? str.substring(0, nextKeyStart) : str.substring(0, str.length() );
   				 }
   				 str = nextKeyStart>0 ?  str.substring( nextKeyStart, str.length() ) : "";
   			 }
   		 }
   		 catch(Throwable ex)
   		 {
   			 ErrorReporter.report(ex, OrderColumn.class, "OPMFilter - Patch old column names in filterStr");
   		 }
   		 return valueFilterStr;
   	 }
   	 
   	 public static String legacyColumnName(String columnName){
   		 // Maps exactly three names, case-sensitively. Null or empty gives null, and any other
   		 // name comes back unchanged, e.g. "Qty" stays "Qty".
   		 if(columnName == null || columnName.isEmpty())
   			 return null;
   		 switch(columnName){
   		 case "Contract":
   			 return "Instrument";
   		 case "contract description":
   			 return "Instrument Description";
   		 case "Contract Month" :
   			 return "Instrument Month";
   		 }
   		 return columnName;
   	 }
}
