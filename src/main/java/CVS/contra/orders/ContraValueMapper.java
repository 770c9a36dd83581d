/*
 * Gives the filter manager the value of one column for one contra order row. The column is found
 * by comparing the requested name against the column model's keys one by one. Each value is
 * wrapped by ValueConverter as text, a lookup, a number or a price, matching the types the orders
 * model registered. An unknown column or a null row yields null.
 */
package CVS.contra.orders;

import CVS.quotes.PriceConverter;
import CVS.contract.ContractNames;
import CVS.pricing.ValueConverter;
import CVS.G.filter.manager.ValueExtractor;

import java.util.Objects;

class ContraValueMapper implements ValueExtractor
{
	final ContraOrdersModel model;

	ContraValueMapper(ContraOrdersModel modelValue)
	{
		this.model = Objects.requireNonNull(modelValue);
	}

	@Override
	public Object extract(Object orderObject, String columnName)
	{
		if (orderObject == null)
		{
			return null;
		}

		ContraOrderRow order = (ContraOrderRow) orderObject;

		// Column names are matched against the column model's keys, the same keys the orders model
		// registered with the filter manager.
		if (model.columnModel.getColumnKey("ToAccount").equals(columnName))
		{
			return ValueConverter.toText(order.getAlias());
		}
		else if (model.columnModel.getColumnKey("ClearingFirm").equals(columnName))
		{
			return ValueConverter.toText(order.getClearingFirmDisplay());
		}
		else if (model.columnModel.getColumnKey("FromAccount").equals(columnName))
		{
			return ValueConverter.toText(order.getBranch());
		}
		else if (model.columnModel.getColumnKey("EnteredBy").equals(columnName))
		{
			return ValueConverter.toText(order.getEnteredBy());
		}
		else if (model.columnModel.getColumnKey("ContraTrader").equals(columnName))
		{
			return ValueConverter.toText(order.getDesk());
		}
		else if (model.columnModel.getColumnKey("Id").equals(columnName))
		{
			return ValueConverter.toText(order.getClearingFirm());
		}
		else if (model.columnModel.getColumnKey("ContractNr").equals(columnName))
		{
			return ValueConverter.toText(order.getCapacity());
		}
		else if (model.columnModel.getColumnKey("Contract").equals(columnName))
		{
			// Contract is wrapped as a lookup value, unlike the other text columns.
			return ValueConverter.toLookup(order.getInstrument().toString());
		}
		else if (model.columnModel.getColumnKey("ContractDescription").equals(columnName))
		{
			return ValueConverter.toText(ContractNames.fullName(order.getInstrument()));
		}
		else if (model.columnModel.getColumnKey("OrderTime").equals(columnName))
		{
			return ValueConverter.toText(order.getPortfolio().toString());
		}
		else if (model.columnModel.getColumnKey("Price").equals(columnName))
		{
			// Price uses the same symbol choice as the table cell, decimal mode included, and
			// keeps the symbol together with the formatted text.
			char priceSymbol = order.getInstrument().getPriceSymbol();

			if (PriceConverter.isDecimal())
			{
				priceSymbol = PriceConverter.getPriceFormatChar(order.getInstrument());
			}

			return ValueConverter.toPrice(
					PriceConverter.formatValue(order.getLimitPrice(), priceSymbol),
					priceSymbol);
		}
		else if (model.columnModel.getColumnKey("Type").equals(columnName))
		{
			return ValueConverter.toText(order.getTimeInForce().toString());
		}
		else if (model.columnModel.getColumnKey("Qty").equals(columnName))
		{
			// Quantity stays numeric, matching the NUMBER type registered for Qty.
			return ValueConverter.toNumber(order.getFillQuantity());
		}
		else if (model.columnModel.getColumnKey("Side").equals(columnName))
		{
			return ValueConverter.toText(order.getOrderType().toString());
		}
		else if (model.columnModel.getColumnKey("Special Instructions").equals(columnName))
		{
			return ValueConverter.toText(order.getNote());
		}

		return null;
	}
}
