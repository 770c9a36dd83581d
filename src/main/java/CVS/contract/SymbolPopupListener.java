package CVS.contract;

import CVS.collections.ObjectList;

import java.util.Objects;

/**
 * The symbol field's side of its completion popup: a chosen symbol, or several, are submitted as
 * the field's securities; "update for selection" completes the text to the highlighted symbol.
 */
class SymbolPopupListener implements PopupListener {
    final SymbolTextField2 field;

    SymbolPopupListener(SymbolTextField2 field) {
        this.field = Objects.requireNonNull(field);
    }

    @Override
    public void popupShown() {
    }

    @Override
    public void selectionPerformed() {
        ObjectList symbols = field.completer.getSelectedSymbols();
        if (symbols == null) {
            return;
        }
        if (symbols.size() > 0) {
            field.fireContractsSubmitted(symbols.getView());
        }
        symbols.release();
    }

    @Override
    public void updateForSelection() {
        Security symbol = field.completer.getSelectedSymbol();
        if (symbol != null) {
            field.setText(symbol.getSymbol());
            field.setCaretPosition(field.getText().length());
        }
    }

    @Override
    public void popupHidden() {
    }
}
