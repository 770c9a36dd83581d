/*
 * Text field for the shortcuts filter that reports back to its ShortcutsFilterBar. Escape clears
 * the text and then sends the owner the "editor" command, so an empty filter is applied before
 * focus moves away. Enter only moves focus. Losing focus makes the owner swap the field back for
 * its search button. Errors are reported rather than thrown out of the event handlers.
 */
package CVS.ComponentsV2.shortcuts;

import CVS.ComponentsV2.editors.EditorField;
import CVS.util.ErrorReporter;

import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;

class FilterEditor extends EditorField {

    final ShortcutsFilterBar owner;
    
    public FilterEditor(ShortcutsFilterBar owner,
                        String commandString)
    {
        super(commandString);
        this.owner = owner;
    }

    @Override
    public void keyTyped(KeyEvent keyEvent)
    {
        try {
        
            super.keyTyped(keyEvent);
                
            char c = keyEvent.getKeyChar();
            // The key char is checked after super.keyTyped has handled the key. 27 is Escape and
            // 10 is Enter/line feed.
            if (c == 27) {
                setText("");                                
                owner.actionPerformed("editor");
                transferFocus();
            } else if (c == 10) {
                transferFocus();
            }            

        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Shortcuts Bar - filter - key typed");
        }
    }
    
    @Override
    public void focusLost(FocusEvent focusEvent)
    {
        try {
        
            super.focusLost(focusEvent);
            
            owner.showButton();
        
        } catch (Throwable x) {
            ErrorReporter.report(x, getClass(), 
                                "Shortcuts Bar - filter - focus lost");
        }    
    }
}
