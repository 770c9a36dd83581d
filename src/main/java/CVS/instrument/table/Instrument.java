package CVS.instrument.table;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractDetails;
import CVS.contract.ContractFactory;
import CVS.contract.PriceCodec;
import CVS.options.pricing.PriceStore;
import CVS.orderentry2.NetPosition;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Shared helpers of the instrument table: value texts, group path keys, the displayed row order,
 * and copying the price store's values into the rows.
 */
public class Instrument
	{
	private static final Instrument instance = new Instrument();
	
	private final DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance(Locale.US);
	
	public static Instrument getInstance()
		{
		return instance;
		}
	
	//==================================================================
	// value texts
	
	// NaN gives an empty text
	public String formatPercent(double percent)
		{
		if (Double.isNaN(percent)) return "";
		return new DecimalFormat("0.##", symbols).format(percent);
		}
	
	// a trailing % is accepted; an unparsable text gives NaN
	public double parsePercent(String text)
		{
		return parseNumber(text);
		}
	
	// the price change percent typed in a group's editor
	public double parsePrice(String text)
		{
		return parseNumber(text);
		}
	
	public String formatVolatility(double volatility)
		{
		if (Double.isNaN(volatility)) return "";
		return new DecimalFormat("0.00", symbols).format(volatility);
		}
	
	public double parseVolatility(String text)
		{
		return parseNumber(text);
		}
	
	public String formatCount(int count)
		{
		return Integer.toString(count);
		}
	
	// an unparsable text gives 0, which callers treat as a reset
	public int parseCount(String text)
		{
		double value = parseNumber(text);
		return Double.isNaN(value) ? 0 : (int) Math.round(value);
		}
	
	public String formatPosition(NetPosition position)
		{
		if (position == null) return "";
		int quantity = position.getOrderQuantity();
		return new DecimalFormat("#,##0.##", symbols).format(position.getSide() == CVS.order.Side.SELL ? -quantity : quantity);
		}
	
	private double parseNumber(String text)
		{
		if (text == null) return Double.NaN;
		String s = text.trim();
		if (s.endsWith("%")) s = s.substring(0, s.length() - 1).trim();
		s = s.replace(",", "");
		if (s.isEmpty()) return Double.NaN;
		try
			{
			return Double.parseDouble(s);
			}
		catch (NumberFormatException ex)
			{
			return Double.NaN;
			}
		}
	
	//==================================================================
	// groups
	
	// the path of the parent groups (the note that GroupBuilder sets) and the group's own name
	public String getGroupKey(InstrumentGroup group)
		{
		return group.getNote() + "->" + group.getInstrumentName();
		}
	
	public String groupKey(InstrumentGroup group)
		{
		return getGroupKey(group);
		}
	
	// searches the groups and their nested groups for the group of that path key
	public InstrumentGroup findGroupByKey(String key, ObjectListView rows)
		{
		if (key == null || rows == null) return null;
		synchronized (rows.getList())
			{
			for (PositionRow row : (Iterable<PositionRow>) rows)
				{
				if (row instanceof InstrumentGroup)
					{
					InstrumentGroup group = (InstrumentGroup) row;
					if (key.equals(getGroupKey(group))) return group;
					InstrumentGroup found = findGroupByKey(key, group.getChildren());
					if (found != null) return found;
					}
				}
			}
		return null;
		}
	
	// adds the group and all groups nested in it
	public void collectDescendants(InstrumentGroup group, ObjectList out)
		{
		out.add(group);
		for (PositionRow row : (Iterable<PositionRow>) group.getChildren())
			{
			if (row instanceof InstrumentGroup) collectDescendants((InstrumentGroup) row, out);
			}
		}
	
	// the rows shown in the table: each row at its nesting level, children only of expanded groups
	public void collectDisplayed(int level, ObjectListView rows, ObjectList out)
		{
		synchronized (rows.getList())
			{
			for (PositionRow row : (Iterable<PositionRow>) rows)
				{
				row.setLevel(level);
				out.add(row);
				if (row instanceof InstrumentGroup)
					{
					InstrumentGroup group = (InstrumentGroup) row;
					if (group.isExpanded()) collectDisplayed(level + 1, group.getChildren(), out);
					}
				}
			}
		}
	
	// group values can be changed only while the group's change box is checked
	public boolean isEditLocked(InstrumentGroup group)
		{
		return !group.isChangeEnabled();
		}
	
	// a checked group checks its nested groups, so the captured selection holds the whole subtree
	public void refreshAlteredGroup(InstrumentGroup group)
		{
		for (PositionRow row : (Iterable<PositionRow>) group.getChildren())
			{
			if (row instanceof InstrumentGroup)
				{
				InstrumentGroup child = (InstrumentGroup) row;
				if (group.isChangeEnabled() && !child.isChangeEnabled()) child.setChangeEnabled(true);
				refreshAlteredGroup(child);
				}
			}
		}
	
	//==================================================================
	// price store values
	
	public void syncRowsWithStore(ObjectListView rows, PriceStore source)
		{
		if (rows == null || source == null) return;
		synchronized (rows.getList())
			{
			for (PositionRow row : (Iterable<PositionRow>) rows) syncRowWithStore(row, source);
			}
		}
	
	// instrument rows take the store's prices, volatilities and position; groups pass it to children
	public void syncRowWithStore(PositionRow row, PriceStore source)
		{
		if (row == null || source == null) return;
		if (row instanceof InstrumentGroup)
			{
			syncRowsWithStore(((InstrumentGroup) row).getChildren(), source);
			return;
			}
		Contract contract = row.getInstrument();
		if (contract == null) return;
		
		double originalPrice = source.getOriginalPrice(contract);
		row.setValue(ParameterField.PRICE_ORIGINAL, Double.isNaN(originalPrice) ? ""
				: PriceCodec.formatValue(contract.getPriceSymbol(), originalPrice));
		double modifiedPrice = source.getAdjustedPrice(contract);
		// modified, deviation and percent texts only while the price differs from the original
		if (!Double.isNaN(modifiedPrice) && Double.compare(originalPrice, modifiedPrice) != 0)
			{
			row.setValue(ParameterField.PRICE_MODIFIED, PriceCodec.formatValue(contract.getPriceSymbol(), modifiedPrice));
			row.setValue(ParameterField.PRICE_DEVIATIONS, formatCount(source.getDeviations(contract)));
			row.setValue(ParameterField.PRICE_PERCENT, formatPercent(source.getEditedValue(contract)));
			}
		else
			{
			row.setValue(ParameterField.PRICE_MODIFIED, "");
			row.setValue(ParameterField.PRICE_DEVIATIONS, "");
			row.setValue(ParameterField.PRICE_PERCENT, "");
			}
		syncRowVolatility(row, source);
		row.setValue(ParameterField.NET_POSITION, formatPosition(source.getNetPosition(contract)));
		}
	
	// options only: original volatility, and the modified one with its percent while they differ
	public void syncRowVolatility(PositionRow row, PriceStore source)
		{
		Contract contract = row.getInstrument();
		ContractFactory factory = ContractFactory.getInstance();
		if (contract == null || !factory.isOption(contract)) return;
		ContractDetails option = factory.asOption(contract);
		double original = source.getOriginalVolatility(option);
		row.setValue(ParameterField.VOLATILITY_ORIGINAL, formatVolatility(original));
		double adjusted = source.getAdjustedVolatility(option);
		if (!Double.isNaN(adjusted) && Double.compare(original, adjusted) != 0)
			{
			row.setValue(ParameterField.VOLATILITY_MODIFIED, formatVolatility(adjusted));
			row.setValue(ParameterField.VOLATILITY_PERCENT, formatPercent(source.getEditedVolatility(option)));
			}
		else
			{
			row.setValue(ParameterField.VOLATILITY_MODIFIED, "");
			row.setValue(ParameterField.VOLATILITY_PERCENT, "");
			}
		}
	}
