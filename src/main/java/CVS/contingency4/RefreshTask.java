/*
 * Each run asks the owning ContingencyStorage to connect its storage.
 */
package CVS.contingency4;

import CVS.util.RunnableTask;

class RefreshTask
    extends RunnableTask
{
  final ContingencyStorage owner;

  RefreshTask(ContingencyStorage owner)
  {
    super();
    this.owner = owner;
  }

  @Override
  protected void execute()
  {
    owner.connectStorage();
  }
}
