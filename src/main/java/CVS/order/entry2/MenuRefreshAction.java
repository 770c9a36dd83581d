/*
 * Task that detaches the popup's shared action listener from every menu item; dispose queues it
 * when called off the Swing event thread.
 */
package CVS.order.entry2;

import CVS.util.RunnableTask;

import java.util.Objects;

class MenuRefreshAction extends RunnableTask {
       final OrderEntryPopupMenu owner;

       MenuRefreshAction(OrderEntryPopupMenu owner) {
           Objects.requireNonNull(owner);
           this.owner = owner;
       }


       @Override
       public void execute() {
           OrderEntryPopupMenu.removeActionListeners(owner, owner.getActionListener());
       }
   }
