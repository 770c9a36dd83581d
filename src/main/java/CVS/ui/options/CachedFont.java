/*
 * Forwards sort commands to the table: the string callback and the ActionEvent callback both pass
 * the command text to handleSortAction, so either source triggers the same sort handling.
 */
package CVS.ui.options;

import CVS.ComponentsV2.listener.ActionListenerAdapter;
import CVS.ComponentsV2.listener.StringActionListener;

import java.awt.event.ActionEvent;

class CachedFont extends ActionListenerAdapter
    implements StringActionListener {
    final FuturesTable table;

    CachedFont(FuturesTable futurestable) {
        super();
        table = futurestable;
    }

    @Override
    public void actionPerformed(String s) {
        table.handleSortAction(s);
    }

    @Override
    public void handleAction(ActionEvent actionevent) {
        table.handleSortAction(actionevent.getActionCommand());
    }
}
