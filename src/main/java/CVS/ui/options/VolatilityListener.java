/*
 * Applies a custom volatility from a price point to the greeks of the matching strike row and
 * repaints the cells that depend on it. The row is found by comparing strike labels with the
 * point's strike. The greeks for the model's side are then updated and recomputed, and the custom
 * volatility, variance and custom fair value cells of that row are refreshed.
 */
package CVS.ui.options;

import CVS.cache.ContractCode;
import CVS.G.greeks.OptionGreeks;

import java.util.Objects;

class VolatilityListener implements PricePointVisitor {
    final OptionsTableModel model;

    VolatilityListener(OptionsTableModel optionsModel) {
        super();
        Objects.requireNonNull(optionsModel);
        this.model = optionsModel;
    }

    @Override
    public void visit(PricePoint pricePoint, Object object) {
        StrikesTableModel strikesModel = model.chain.getStrikesModel();

        int rowIndex = -1;
        int columnIndex = -1;
        ContractCode strike = null;

        // strike is nulled after each miss, so a null after the loop means no row matched and the
        // point is ignored.
        for (int row = 0; row < strikesModel.getRowCount(); row++) {
            strike = strikesModel.getStrikeAt(row);

            if (strike.getLabel().equals(pricePoint.getStrike())) {
                rowIndex = row;
                break;
            }

            strike = null;
        }

        if (strike == null) {
            return;
        }

        OptionGreeks greeks = model.greeksData.getGreeks(strike,
                model.side == SeriesKind.Put);

        if (greeks != null) {
            greeks.setCustomVolatility(pricePoint.getValue(), pricePoint
                    .getValText());//got a custom input filed in the volatility column
            // The refresh runs before the cell events so the updated cells read recomputed values.
            greeks.refresh();
            columnIndex = model
                    .getColumnIndex(OptionColumn.VOLATILITY_CUSTOM_COLUMN );
            model.fireTableCellUpdated(rowIndex, columnIndex);
            //also all linked columns must be refreshed
            columnIndex = model.getColumnIndex(OptionColumn.VARIANCE_COLUMN);
            // Variance and custom fair value depend on the volatility, so their cells in the same
            // row are updated too.
            model.fireTableCellUpdated(rowIndex, columnIndex);
            columnIndex = model.getColumnIndex(OptionColumn.FAIR_VALUE_CUSTOM_COLUMN);
            model.fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
