/*
 * EditorField whose text is held in an UpperCaseDocument instead of the base document.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.document.UpperCaseDocument;

public class TextEditor extends EditorField {

    public TextEditor(String initialValue) {
        super(initialValue);

    }

    @Override
    protected LatchedDocument createDocument() {
        return new UpperCaseDocument();
    }
}
