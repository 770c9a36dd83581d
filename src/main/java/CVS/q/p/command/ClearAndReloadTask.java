package CVS.q.p.command;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

/**
 * Drops the owner's book subscription for the contract and binds the book again, so the cleared
 * levels are loaded afresh.
 */
class ClearAndReloadTask extends RunnableTask
{
   final Contract c;
   final BookTableModel owner;

   ClearAndReloadTask(BookTableModel owner,Contract c){
      this.c=c;
      java.util.Objects.requireNonNull(owner);
      this.owner=owner;
   }

   @Override
   protected void execute(){
      owner.unbindContract(c);
      owner.subscribe();
   }
}
