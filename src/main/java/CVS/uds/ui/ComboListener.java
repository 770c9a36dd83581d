/*
 * Passes value events from a BuySellComboBox back to its text colour. Only object values act, and
 * they are cast to LegSide, so a value of any other type throws ClassCastException.
 */
package CVS.uds.ui;

import CVS.ComponentsV2.listener.ValueListener;

import java.util.Objects;

class ComboListener implements ValueListener {
    
    final BuySellComboBox combo;
    
    ComboListener(BuySellComboBox combo) {
        Objects.requireNonNull(combo);
        this.combo = combo;
    }
    
    public void putSide(String id,LegSide side) {
        // Recolours from the combo's current selection; the passed id and side are not consulted.
        combo.refreshLayout();
    }
    
    @Override
    public void putString(String id, String value) {}
    
    @Override
    public void putBoolean(String id, boolean value) {}
    
    @Override
    public void putObject(String id,Object value) {
        putSide(id,(LegSide)value);    }
}
