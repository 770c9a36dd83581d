/*
 * Fills a submenu lazily, on the first mouse entry, with the names of the contracts that follow a
 * target contract among its instrument's trading months. Months come from the contracts handler,
 * are sorted with ContractComparator, and up to 12 after the target are written into the menu's
 * existing items as both text and action command; surplus items are then removed.
 */
package CVS.order.entry2;

import CVS.contract.Contract;
import CVS.contract.ContractComparator;
import CVS.collections.ObjectList;
import CVS.quotes.ServiceLocator;
import CVS.util.ErrorReporter;
import CVS.util.Sorter;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

class RolloverMouseListener extends MouseAdapter {
   private final JMenu menu;
   private final Contract target;
   /**
    * Set only after a successful fill, so a failed attempt is reported and retried on the next
    * entry.
    */
   boolean loaded = false;
   private final int maxItems = 12;

   RolloverMouseListener(OrderEntryMenu owner, JMenu menu, Contract target) {
       super();
       Objects.requireNonNull(owner);
       this.menu = menu;
       this.target = target;
   }


   @Override
   public void mouseEntered(MouseEvent e) {
       if (loaded)
           return;
       try {
           ObjectList contracts = new ObjectList();
           contracts.addAll(ServiceLocator.getInstance().getContractsHandler().getTradingMonths(target.getInstrument(),true));
           Sorter.sort(contracts, new ContractComparator());
           int nonTradingMonths=0;
           int index = contracts.indexOf(target);
           if (index >= 0) {
               if (index < contracts.size()-1) {
                   int src=index+1;
                   // Existing items are reused, not created, so the menu needs at least as many
                   // items as get filled; nonTradingMonths counts the filled ones. E.g. sorted [H,
                   // M, U, Z] with target M at index 1 fills items 0 and 1 with U and Z.
                   for (int tgt = 0;src<  contracts.size() && nonTradingMonths < maxItems; tgt++) {
                       Contract c = (Contract) contracts.get(src++);
                       String name = c.getName();
                         JMenuItem mi = menu.getItem(tgt);
                           mi.setText(name);
                           mi.setActionCommand(name);
                           nonTradingMonths++;

                   } // for respective contract months
               }
           } // if contract was found
           // Removes items from the end down to the filled count; if the target is missing or
           // last, nothing is filled and every item goes.
           if (nonTradingMonths < menu.getItemCount()) {
               for (int i = menu.getItemCount() - 1; i >= nonTradingMonths; i--)
                   menu.remove(i);
           }
           loaded = true;
           contracts.release();
       } catch (Throwable t) {
           ErrorReporter.report(t, getClass(), "Rollover mouse entered - obtain trading months, set items");
       }
   }

}
