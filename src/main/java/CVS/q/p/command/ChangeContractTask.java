package CVS.q.p.command;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

/**
 * Binds the owner's book to the contract on the "INS-DOM" context.
 */
class ChangeContractTask extends RunnableTask
{
   final Contract c;
   final BookTableModel owner;

   ChangeContractTask(BookTableModel owner,Contract c){
      this.c=c;
      java.util.Objects.requireNonNull(owner);
      this.owner=owner;
   }

   @Override
   protected void execute(){
      owner.changeContract(c);
   }
}
