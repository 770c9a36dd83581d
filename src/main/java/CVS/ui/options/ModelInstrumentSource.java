/*
 * Adapts the futures model as a PriceProvider whose getPrice returns the model's currently
 * selected underlying.
 */
package CVS.ui.options;

import CVS.contract.Contract;

import java.util.Objects;

class ModelInstrumentSource implements PriceProvider {
    final FuturesTableModel model;
    
    ModelInstrumentSource(FuturesTableModel futuresModel) {
        super();
        Objects.requireNonNull(futuresModel);
        this.model=futuresModel;
    }
    
    @Override
    public Contract getPrice() {
        return model.getSelectedUnderlying();
    }

    
}
