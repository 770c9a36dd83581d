/*
 * Binds letters, digits, numpad digits, Delete, Comma, Escape, Ctrl+Z and Ctrl+Y to action names,
 * then routes each action that arrives in invoke to the chart frame. A comma is remembered and
 * prefixed to the next letter or digit, so that key reaches updateActionIcon as ",A" rather than
 * "A". While an icon or delete call on the frame is running, any action that arrives is dropped.
 * Undo and redo go to the frame's pen first and reach the shared UndoManager only when that call
 * returns false.
 */
package CVS.chart;

import CVS.q.c.hotkeys.KeyBinding;
import CVS.q.c.hotkeys.BindingMap;

import java.awt.event.KeyEvent;
import java.util.Objects;

class ChartKeyHandler
    extends BindingMap
{
    /**
     * Set only around the frame's icon and delete calls, so an action that arrives during one of
     * them is ignored.
     */
    private boolean dispatching = false;
    /**
     * Stays true after a comma until a letter or digit uses it or Delete clears it; Escape, undo
     * and redo leave it set.
     */
    private boolean pendingComma = false;
    final ChartFrame toolbar;
    public ChartKeyHandler( ChartFrame toolbar )
    {
        super();
        this.toolbar = Objects.requireNonNull(toolbar);
        for( int i = KeyEvent.VK_A; i <= KeyEvent.VK_Z; i++ )
        {
            bind( new KeyBinding( i ), getKeyName( i ));
        }
        for( int i = KeyEvent.VK_0; i <= KeyEvent.VK_9; i++ )
        {
            bind( new KeyBinding( i ), getKeyName( i ));
        }
        // Numpad digits bind to the main digit names, so NUMPAD5 and 5 both invoke the same
        // action.
        for( int i = KeyEvent.VK_NUMPAD0; i <= KeyEvent.VK_NUMPAD9; i++ )
        {
            bind( new KeyBinding( i ), getKeyName( i ));
        }
        bind( new KeyBinding( KeyEvent.VK_DELETE ),   getKeyName( KeyEvent.VK_DELETE ));
        bind( new KeyBinding( KeyEvent.VK_COMMA ),    getKeyName( KeyEvent.VK_COMMA ));
        bind( new KeyBinding( KeyEvent.VK_ESCAPE ),   getKeyName( KeyEvent.VK_ESCAPE ));
        bind( new KeyBinding( KeyEvent.VK_Z, KeyEvent.CTRL_MASK ),  ChartFrame.undoLabel );
        bind( new KeyBinding( KeyEvent.VK_Y, KeyEvent.CTRL_MASK ),  ChartFrame.redoLabel );
    }

    @Override
    protected void invoke( String action )
    {
        if( dispatching )
        {
            return;
        }

        if( isComma( action ))
        {
            pendingComma = true;
        }
        else if( isAlphanumeric( action ))
        {
            // A preceding comma is passed on as a prefix of the key
            if( pendingComma )
            {
                // Example: comma then 3 dispatches ",3".
                action = "," + action;
                pendingComma = false;
            }

            dispatching = true;
            toolbar.updateActionIcon( action );
            dispatching = false;
        }
        else if( isEscape(action) )
        {
            dispatching = true;
            toolbar.deletePaintingPrimitive();
            dispatching = false;
        }
        else if( isDelete( action ))
        {
            // Delete discards a pending comma, while Escape does not.
            pendingComma = false;
            dispatching = true;
            toolbar.deleteSelectedPrimitive();
            dispatching = false;
        }
        else if( action.equals( ChartFrame.undoLabel ))
        {
            // The workspace UndoManager undoes only when undoPen returns false.
            if( ! toolbar.undoPen() )
            {
                CVS.workspace.UndoManager.ensureInstance().undo();
            }
        } 
        else if( action.equals( ChartFrame.redoLabel ))
        {
            if( ! toolbar.redoPen() )
            {
                CVS.workspace.UndoManager.ensureInstance().redo();
            }
        } 
    }

    private String getKeyName( int key )
    {
        // Numpad digits map to the same names as the main digit keys
        if( KeyEvent.VK_NUMPAD0 <= key && key <= KeyEvent.VK_NUMPAD9 )
        {
            // Example: VK_NUMPAD7 becomes VK_0 + 7, which is VK_7.
            key = KeyEvent.VK_0 + (key - KeyEvent.VK_NUMPAD0);
        }
        return KeyEvent.getKeyText( key );
    }

    /**
     * VK_A..VK_Z and VK_0..VK_9 equal the character codes 'A'..'Z' and '0'..'9', so this matches
     * one-character key text such as "A" or "7"; longer names fail the length check.
     */
    protected boolean isAlphanumeric( String action )
    {
        if( action.length() != 1 )
        {
            return false;
        }
        char c = action.charAt( 0 );
        if( c >= KeyEvent.VK_A && c <= KeyEvent.VK_Z )
        {
            return true;
        }
        if( c >= KeyEvent.VK_0 && c <= KeyEvent.VK_9 )
        {
            return true;
        }
        return false;
    }

    protected boolean isDelete( String action )
    {
        return action.equals( getKeyName( KeyEvent.VK_DELETE ));
    }

    protected boolean isEscape( String action )
    {  return action.equals( getKeyName( KeyEvent.VK_ESCAPE ));
    }
    
    protected boolean isComma( String action )
    {
        return action.equals( getKeyName( KeyEvent.VK_COMMA ));
    }
}
