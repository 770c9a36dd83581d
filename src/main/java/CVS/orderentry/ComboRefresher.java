/*
 * Task that recolors the editor of the combo box it was built with when it runs; the combo must be
 * non-null.
 */
package CVS.orderentry;

import java.util.Objects;

class ComboRefresher extends CVS.util.RunnableTask {
    final AccountsComboBox combo;
    
    ComboRefresher(AccountsComboBox combo) {
        super();
        
        Objects.requireNonNull(combo);
        this.combo = combo;
    }
    
    @Override
    public void execute() {
        combo.editor.refreshColors();
    }    
}
