/*
 * Shows a leg's buy/sell side as a combo box listing every LegSide value, and colours its text by
 * the current choice: brand blue for BUY, error red for SELL. The colour is refreshed whenever
 * setSelectedItem is called and whenever the ComboListener registered in the constructor receives
 * a value; dispose removes that listener.
 */
package CVS.uds.ui;

import CVS.OperatingSystem;
import CVS.ComponentsV2.TextComboBox;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;

class BuySellComboBox extends TextComboBox {
  
    private ComboListener internalListener;
    
    final LegPane view;
    
    public BuySellComboBox(LegPane owner,String name) {
        super(name);
        
        Objects.requireNonNull(owner);
        this.view = owner;
        
        DefaultComboBoxModel<LegSide> model = new DefaultComboBoxModel<>(LegSide.values());
        setModel(model);
        
        if (OperatingSystem.detect()==OperatingSystem.WINDOWS) {
            // Windows gets the narrower width of 60; any other detected system gets 80.
            applyWidth(60);
        }
        else {
            applyWidth(80);
        }
        
        internalListener = new ComboListener(this);
        addComboListener(internalListener);
    }
    
    @Override
    public void dispose() {
        // A repeat call returns early, so the listener is removed only once.
        if (isDisposed())
            return;
        
        removeComboListener(internalListener);
        internalListener = null;
        
        super.dispose();
    }

    
    final void refreshLayout() {
        LegSide side = (LegSide)getSelectedItem();

        // A selection that is neither BUY nor SELL, such as null, leaves the previous colour in
        // place.
        if (side == LegSide.BUY) {
            setForeground(UdsColors.BRAND_BLUE);
        }
        else if (side == LegSide.SELL) {
            setForeground(UdsColors.ERROR_RED);
        }
    }
    
 @Override
    public void setSelectedItem(Object anObject) {
        super.setSelectedItem(anObject);
        refreshLayout();
    }
}
