package CVS.timesales;

import CVS.quotes.PriceConverter;
import CVS.filter.FilterField;
import CVS.filter.Transformer;
import CVS.contract.Contract;

import java.util.Objects;

/**
 * Extracts trade values based on attribute names.
 */
class TradeCellValues implements Transformer {

    /**
     * Returns the cell values for the "Time", "Value" and "Size" columns defined in
     * TimeSalesPanel.
     */
    final TimeSalesPanel panel;

    TradeCellValues(TimeSalesPanel panel) {
        Objects.requireNonNull(panel);
        this.panel = panel;
    }

    /**
     * Based on the given attribute name, extract the correct value from the
     * given trade. The price is returned formatted when a format is available.
     * Return null if faced with unknown attribute.
     */
    @Override
    public Object transform(Object source, FilterField attribute) {
        // Any exception yields a null cell instead of failing the table.
        try {
            if (!(source instanceof Trade)) {
                return null; // wrong type of data
            }
            Trade trade = (Trade) source;
            // extract the correct value depending on attribute name
            if (attribute.getName().equals("Time"))
                return trade.getTime();
            else if (attribute.getName().equals("Value")) {
                // The price is formatted for the panel trade model's symbol; with no symbol the
                // cell is null.
                Contract instrument = this.panel.tradeModel.getSymbol();
                if (instrument != null) {
                    String formattedPrice = PriceConverter.formatPrice(instrument, trade.getPrice());
                    // An empty or null formatted price falls back to the raw double. Otherwise it
                    // is prefixed with the format char and a space.
                    if (formattedPrice == null || formattedPrice.equals("")) {
                        return trade.getPrice();
                    } else {
                        return PriceConverter.getPriceFormatChar(instrument) + " " + formattedPrice;
                    }
                } else
                    return null;
            } else if (attribute.getName().equals("Size")) {
                return trade.getSize();
            } else {
                return null; // unsupported attribute name
            }
        } catch (Exception e) {
            return null; // on any error return null for this attribute
        }
    }
}
