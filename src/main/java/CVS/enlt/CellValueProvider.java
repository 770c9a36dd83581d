/*
 * Turns an order and a filter column id into the typed value the column filters test: text,
 * lookup, price or number. The type is chosen by comparing the id with each column id from the
 * model's column model in turn, so the first match wins.
 */
package CVS.enlt;

import CVS.contract.ContractNames;
import CVS.quotes.PriceConverter;
import CVS.G.filter.manager.ValueExtractor;
import CVS.pricing.ValueConverter;

import java.util.Objects;

class CellValueProvider implements ValueExtractor
{
	final OrdersTableModel model;
	
	CellValueProvider(OrdersTableModel model)
	{
		super();
		
		Objects.requireNonNull(model);
		this.model = model;
	}
	
	@Override
	public Object extract(Object source, String column)
	{
		// A null source yields null, and so does a column id that matches none of the branches
		// below.
		if(source == null)
			return null;

		Object ret = null;
		
		// The source must be an EnltOrder; any other object fails this cast.
		EnltOrder order = (EnltOrder)source;
		
		if(model.columnModel.columnIdFor("ClearingFirm").equals(column))
		{
			ret = ValueConverter.toText(order.getClearingFirmName());
		}
		else if(model.columnModel.columnIdFor("FromAccount").equals(column))
		{
			ret = ValueConverter.toText(order.getAccountCode());
		}
		else if(model.columnModel.columnIdFor("Id").equals(column))
		{
			ret = ValueConverter.toText(order.getDescription());
		}
		else if(model.columnModel.columnIdFor("Contract").equals(column))
		{
			ret = ValueConverter.toLookup(order.getMarket().toString());
		}
		else if(model.columnModel.columnIdFor("ContractDescription").equals(column))
		{
			ret = ValueConverter.toText(ContractNames.fullName(order.getMarket()));
		}
		else if(model.columnModel.columnIdFor("OrderTime").equals(column))
		{
			ret = ValueConverter.toText(order.getPosition().toString());
		}
		else if(model.columnModel.columnIdFor("Price").equals(column))
		{
			// The format character follows the contract's price symbol unless decimal display is
			// on, in which case the converter picks it; the table's Price text makes the same
			// choice.
			char priceSymbol = order.getMarket().getPriceSymbol();
			if (PriceConverter.isDecimal())
				priceSymbol = PriceConverter.getPriceFormatChar(order.getMarket());
			
			ret = ValueConverter.toPrice(PriceConverter.formatValue(order.getPrice(), priceSymbol), priceSymbol);
		}
		else if(model.columnModel.columnIdFor("Type").equals(column))
		{
			ret = ValueConverter.toText(order.getOrderType().toString());
		}
		else if(model.columnModel.columnIdFor("Qty").equals(column))
		{
			ret = ValueConverter.toNumber(Integer.valueOf(order.getQuantity()));
		}
		else if(model.columnModel.columnIdFor("Side").equals(column))
		{
			ret = ValueConverter.toText(order.getSide().toString());
		}
		else if(model.columnModel.columnIdFor("Special Instructions").equals(column))
		{
			// This column's value is the order id, which matches what the table shows for it.
			ret = ValueConverter.toText(order.getOrderId());
		}
		
		return ret;
	}
}
