/*
 * Listens to the stop order editor's type combo and enables its STWL offset field only while STWL
 * is selected.
 */
package CVS.order.entry4;

import CVS.ComponentsV2.listener.ValueListener;
import CVS.accounts.combo.EnumKey;
import CVS.order.OrderType;

import java.util.Objects;

class TriggerComboListener implements ValueListener {

    final StopOrderEditor editor;
    
    TriggerComboListener(StopOrderEditor editor) {
        super();
        Objects.requireNonNull(editor);
        this.editor = editor;
    }
    
	@Override
	public void putObject(String key, Object value) {
	    // The key and value passed in are ignored; the combo's current selection decides.
	    Object value2 = this.editor.orderTypeCombo.getSelectedItem();
	    Object orderType = ((EnumKey)value2).getValue();
	    boolean isStwl = orderType == OrderType.STWL;
		this.editor.stwlOffsetField.setEnabled(isStwl);
	}

	@Override
	public void putString(String key, String value) {
	}

	@Override
	public void putBoolean(String key, boolean value) {
	}
}
