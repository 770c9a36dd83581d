/*
 * Builds and shows the owner's context menu on right clicks. It sets the menu model to the net
 * position or contract, and also to the place account when trading is enabled, then disables three
 * order commands and rebuilds the menu from the content pane. For future, option or strategy
 * contracts under a provisioned feature, it also inserts an alarms submenu or an add-alarm item.
 * Leaving the component clears the owner's pause flag.
 */
package CVS.q.q.depthofmarket;

import CVS.Provisioning;
import CVS.alarms.AlarmManager;
import CVS.alarms.AlarmMenu;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.contract.ContractFactory;
import CVS.i18n.Messages;
import CVS.order.TradingMode;
import CVS.workspace.AbstractContentPane;
import CVS.workspace.ClickHandler;
import CVS.orderentry.OrderEntryController;
import CVS.orderentry2.AccountDescription;
import CVS.orderentry2.NetPosition;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenuItem;

class PopupMenuListener2 extends ClickHandler 
{
    private AbstractContentPane popup;
    final DepthOfMarketPanel owner;

    public PopupMenuListener2(DepthOfMarketPanel owner, AbstractContentPane popup) 
    {
        super(popup);
        this.owner = Objects.requireNonNull(owner);
        this.popup = popup;
    }

    @Override
    public void handleClicked(MouseEvent e) 
    {
        if (e.getButton() != MouseEvent.BUTTON3) 
        { 
            return; 
        }
        
        NetPosition netPosition = owner.orderBar.getOrder();
        
        owner.buildPopupMenu();
        // A net position from the order bar takes priority; the bare contract is used only when
        // there is none.
        owner.menuModel.setValue(netPosition != null ? netPosition : owner.contract);
        
        if(owner.context.getSettings().isTradingEnabled()) 
        {
            // Paper mode decides which place account reference is looked up.
            boolean paper = OrderEntryController.getInstance().getTradingMode() == TradingMode.PAPER;
            AccountDescription account = owner.orderService.getAccountForRef(owner.context.getPlaceAccount(paper));
            owner.menuModel.setValue(account);
        }
        owner.menuModel.setCommandEnabled("Place Buy Order", false);
        owner.menuModel.setCommandEnabled("Place Sell Order", false);
        owner.menuModel.setCommandEnabled("Show Details", false);
        
        owner.contextMenu.removeAll();
        popup.contributePopupMenu(owner.contextMenu);
        // Taken after the pane adds its items, so it is the position of the last added item and is
        // where the alarm entry goes; five items give index 4.
        int index = owner.contextMenu.getComponentCount() -1;
        // Alarm entries are considered only when the contract normalizes to a non-null value.
        Contract c = ContractFactory.getInstance().normalize( owner.contract );
        if( c != null ) 
        {
            if (Provisioning.getInstance().hasFeature(6917529027641081860L) && 
                (ContractFactory.getInstance().isFuture(c) ||
                ContractFactory.getInstance().isOption(c) ||
                ContractFactory.getInstance().isStrategy(c))) 
            {
                // The owner's orderSender field is replaced with the alarm manager before the
                // alarm lists are read from it.
                owner.orderSender = AlarmManager.getInstance();
                final ObjectListView priceAlarms = owner.orderSender.getPriceAlarms(c);
                final ObjectListView volumeAlarms = owner.orderSender.getVolumeAlarms(c);
                final ObjectListView tradeSizeAlarms = owner.orderSender.getTradeSizeAlarms(c);

                // If any price, volume or trade-size alarm exists, a submenu lists them; if none
                // do, a single item for adding an alarm is shown.
                if( priceAlarms.size() > 0 || volumeAlarms.size() > 0 || tradeSizeAlarms.size() > 0 ) 
                {
                    final AlarmMenu menu = new AlarmMenu(
                            Messages.getMessage("General", "Alarms"), c, 
                            priceAlarms, 
                            volumeAlarms, 
                            tradeSizeAlarms);
                    
                    menu.setFont( owner.font );
                    popup.insertMenuItem(owner.contextMenu, menu, index);
                } 
                else 
                {
                    AddAlarmAction addAction = new AddAlarmAction(owner, Messages.getMessage("General", "Add Alarm"), null, null, null, "Add Alarm", null);
                    JMenuItem jmi = new JMenuItem(addAction);
                    jmi.setFont( owner.font );
                    popup.insertMenuItem( owner.contextMenu, jmi, index);
                }

            }
        }

        owner.contextMenu.show(e.getComponent(), e.getX(), e.getY());
    }

    @Override
    public void handleExited(MouseEvent e) { owner.paused = false; }
}
