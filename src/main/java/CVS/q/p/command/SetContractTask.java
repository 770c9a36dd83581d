/*
 * Task that sets the captured contract on the owner's order source when run, so the switch happens
 * on the context that BookOrdersData.setContract submits it to.
 */
package CVS.q.p.command;

import CVS.contract.Contract;
import CVS.util.RunnableTask;

class SetContractTask extends RunnableTask

{

   final Contract c;

   final BookOrdersData owner;

   SetContractTask(BookOrdersData owner,Contract c){
      this.c=c;
      java.util.Objects.requireNonNull(owner);
      this.owner=owner;
   }

   @Override
   protected void execute(){
      owner.ordersSource.setContract(c);
   }

}
