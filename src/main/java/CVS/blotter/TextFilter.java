/*
 * Case-insensitive substring filter over a trade row's contract text and its symbol. The model
 * consults it only when matchAll is set. After release, matches returns false for every row.
 */
package CVS.blotter;

import CVS.LifecycleObject;
import CVS.contract.Contract;

public class TextFilter extends LifecycleObject {

    private String text = null;
    boolean matchAll = false;
    
    @Override
    public synchronized void release () {
        if (isReleased2 ()) return;
        this.text = null;
        super.release ();
    }
    
    public void setText (String filterText) {
        this.text = filterText;
    }
    
    public void setMatchAll (boolean b) {
        this.matchAll = b;
    }

    public synchronized boolean matches (TradeRow row) {

        if (isReleased2 ()) return false;
        
        final Contract c = row.getSecurity();
        final String s = row.getSymbol().toUpperCase();

        // An empty filter text matches every row. Row strings are upper-cased but text is compared
        // as given, so matching letters requires upper-case filter text.
        if (text.equals("")) return true;

        if (c.toString().toUpperCase().contains(text)) return true;

        return s.contains(text);
    }
}
