/*
 * Text box of a SymbolField that registers itself for its own symbol events. Submitted text is put
 * in the box if it differs, then handled by the owner as a "field" action; submitted contracts are
 * stored on the owner before the same action. Documents come from UpperCaseDocument, and dispose
 * does nothing until the owner's destroy has run.
 */
package CVS.contract;

import CVS.ComponentsV2.Alignment2;
import CVS.ComponentsV2.document.UpperCaseDocument;
import CVS.collections.ObjectListView;

import java.util.Objects;

import javax.swing.text.Document;

class SymbolTextField extends SymbolTextField2 implements SymbolListener {
    final SymbolField owner;
    public SymbolTextField(SymbolField owner, int theMode2, Alignment2 align) {
        super(theMode2, align);
        Objects.requireNonNull(owner);
        this.owner = owner;
        addSymbolListener(this);
    }

    @Override
    public void dispose() {
        if (!owner.canClose()) return;
        removeSymbolListener(this);
        super.dispose();
    }

    @Override
    protected Document createDefaultModel() {
        return new UpperCaseDocument();
    }

    @Override
    public void submitText(String data) {
        if (!getText().equals(data)) {
            setText(data);
        }
        owner.onAction("field");
    }

    @Override
    public void submitContracts(ObjectListView data) {
        owner.setSecurities(data);
        // The action then re-resolves the box text just written and notifies the owner's
        // listeners.
        owner.onAction("field");
    }
}
