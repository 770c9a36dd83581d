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
     * When editing starts, the text shows the current selection. String.valueOf turns no selection
     * into the text "null".
     */
    @Override
    public void onStart()
    {
        ((JTextField)combo.comboEditor.getEditorComponent()).setText(String.valueOf(combo.getSelectedItem()));
    }

    @Override
    public void onStop() {}
}
