/*
 * Carries a PadList.rebuild call onto the event thread when rebuild is invoked from another
 * thread.
 */
package CVS.chainpanel.model;

import CVS.util.RunnableTask;

import java.util.Objects;

class RebuildTask
        extends RunnableTask
{
   final PadList owner;
   
   
   RebuildTask(PadList owner)
   {
      super();
      Objects.requireNonNull(owner);
      this.owner = owner;
   }
   
   
   
   @Override
   protected void execute()
   {
      owner.rebuild();
   }
}
