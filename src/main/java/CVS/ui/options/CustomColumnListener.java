/*
 * Applies a custom days-to-expiry value to the greeks of the matching strike and repaints that
 * cell. The row is found by comparing each row's strike label with the source key. The greeks are
 * then taken for the side shown by the options model before the custom days column cell of that
 * row is updated.
 */
package CVS.ui.options;

import CVS.cache.ContractCode;
import CVS.G.greeks.OptionGreeks;

import java.util.Objects;

class CustomColumnListener implements ValueChangeListener { 
    final OptionsTableModel model;

    CustomColumnListener(OptionsTableModel optionsModel) {
        super();
        Objects.requireNonNull(optionsModel);
        this.model = optionsModel;
    }

    @Override
    public void valueChanged(GreeksValue source, Object value) {
        StrikesTableModel strikesModel = this.model.chain.getStrikesModel();
        
        int rowIndex = -1;
        int columnIndex = -1;
        ContractCode strike = null;

        // strike is reset to null after each miss, so a null after the loop means no row matched
        // and the change is ignored.
        for (int row = 0; row < strikesModel.getRowCount(); row++) { //find the associated row
            strike = strikesModel.getStrikeAt(row);

            if (strike.getLabel().equals(source.getKey())) {
                rowIndex = row;
                break;
            }

            strike = null;
        }

        if (strike == null) {
            return;
        }

        // The boolean selects the put greeks when the model side is Put and the other side's
        // greeks otherwise.
        OptionGreeks greeks = this.model.greeksData.getGreeks(strike, this.model.side == SeriesKind.Put);

        if (greeks != null) {
            greeks.setCustomDays(source.getValue(), source.getText()); //got a custom value of number of days to expiry
            columnIndex = this.model.getColumnIndex(OptionColumn.NR_OF_DAYS_TO_EXPIRATION_CUSTOM_COLUMN);
            this.model.fireTableCellUpdated(rowIndex, columnIndex);
        }
    }
}
