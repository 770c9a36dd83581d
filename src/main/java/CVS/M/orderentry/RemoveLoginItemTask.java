/*
 * Removes the popup entry for one login from the live-trading status item, then refreshes that
 * item's status.
 */
package CVS.M.orderentry;

import CVS.r.order.AccountSettings;
import CVS.util.RunnableTask;

import java.awt.Component;

class RemoveLoginItemTask extends RunnableTask
{
	final AccountSettings loginInfo;
	final LiveTradingStatusItem panel;
	
    RemoveLoginItemTask( LiveTradingStatusItem owner, AccountSettings loginInfo )
    {
        this.loginInfo = loginInfo;
        this.panel = owner;
    }

    @Override
    public void execute()
    {
        if( panel.popupMenu != null )
        {
            for( int i = 0; i < panel.popupMenu.getComponentCount(); i++ )
            {
                Component menuItem = panel.popupMenu.getComponent( i );
                if( menuItem != null )
                {
                    if( menuItem instanceof LoginMenuItem )
                    {
                        LoginMenuItem item = ( LoginMenuItem )menuItem;
                        // Settings are matched by identity. Only the first match is detached from
                        // the listener and removed, and the loop stops there because removing an
                        // entry shifts the indexes.
                        if( item.getLogin() == loginInfo )
                        {
                            item.removeActionListener( panel.menuListener );
                            panel.popupMenu.remove( menuItem );
                            break;
                        }
                    }
                }
            }
        }
        // The status is refreshed even when no entry matched or the menu is null.
        panel.updateStatus();
    }
}
