/*
 * Task that releases the owner's order source when run; BookOrdersData.release submits it to the
 * INS-BOOK-DATA context.
 */
package CVS.q.p.command;

import CVS.util.RunnableTask;

class ReleaseOrdersTask extends RunnableTask

{

   final BookOrdersData owner;

   ReleaseOrdersTask(BookOrdersData owner){
      java.util.Objects.requireNonNull(owner);
      this.owner=owner;
   }

   @Override
   protected void execute(){
      owner.ordersSource.release();
   }

}
