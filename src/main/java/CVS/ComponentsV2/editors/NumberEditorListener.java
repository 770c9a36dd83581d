/*
 * Adapter that forwards each string action from the IntegerDocument to NumberEditor2.onAction,
 * which it can reach because both share the package.
 */
package CVS.ComponentsV2.editors;

import CVS.ComponentsV2.listener.StringActionListener;

import java.util.Objects;

/*package*/ class NumberEditorListener implements StringActionListener {

    final /*package*/ NumberEditor2 owner;

    /*package*/ NumberEditorListener(NumberEditor2 num2) {
        Objects.requireNonNull(num2);
        owner = num2;
    }

    @Override
    public void actionPerformed(String evt) {
        owner.onAction(evt);
    }
}
