package CVS.q.u.orderentry;

import java.util.Objects;

import javax.swing.JTextField;

import CVS.ComponentsV2.listener.StartStopListener;

class ComboTextListener implements StartStopListener
{
    final SymbolComboBox combo;

    ComboTextListener(SymbolComboBox comp)
    {
        combo = Objects.<SymbolComboBox>requireNonNull(comp);
    }

    /**
     * When editing starts, the text shows the current selection. No selection gives
     * empty text.
     */
    @Override
    public void onStart()
    {
        ((JTextField)combo.comboEditor.getEditorComponent()).setText(Objects.toString(combo.getSelectedItem(), ""));
    }

    @Override
    public void onStop() {}
}
