package CVS.contra.orders;

import CVS.util.RunnableTask;

/**
 * One instance is created per enable and reused for every submission. Each run rebuilds and
 * rematches the whole model.
 */
class ModelRefreshTask extends RunnableTask  {

  /**
   * The refresh handler for the model.
   */
  final ContraOrderModel owner;

  ModelRefreshTask ( ContraOrderModel o  )  {
    if ( o == null ) {
      throw new NullPointerException();
    }
    owner = o;
  }


  // -----------------------------------------
  //  Task Operations
  // -----------------------------------------

  @Override
  protected void execute()  {
    //
    //  Refresh the model
      owner.refresh();
  }
}
