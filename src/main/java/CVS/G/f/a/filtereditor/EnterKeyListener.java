/*
 * Handles Enter in the panel's filter input. The input text is checked by the filter manager: an
 * invalid expression shows the exception's dialog, and a valid one makes the panel run
 * refreshTree.
 */
package CVS.G.f.a.filtereditor;

import CVS.G.filter.manager.FilterException;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

class EnterKeyListener implements KeyListener {
    final FilterEditorPanel   p;

    EnterKeyListener(final FilterEditorPanel p) {
        Objects.requireNonNull(p);
        this.p = p;
    }

    @Override
    public void keyPressed(final KeyEvent evt) {
        if (evt.getKeyCode() ==KeyEvent.VK_ENTER) {
            boolean isValid = true ;
            // A FilterException means the text could not be checked, so its dialog is anchored to
            // the input and the key is consumed without a refresh.
            try{
                isValid = p.filterInput.getFilterManager().isValidExpression(p.filterInput.getText());
            }
            catch (FilterException ex) {
                ex.showInvalidDialog(p.filterInput);
                evt.consume();
                return;            	
            }
            if(isValid){
                p.refreshTree();
                
            }
          
            evt.consume();
        }
    }

    @Override
    public void keyReleased(final KeyEvent evt) {
    }

    @Override
    public void keyTyped(final KeyEvent evt) {
    }
    
}
