/*
 * Routes a contract and data-set type to a DataSource2 using a DataSourceSettings model that the
 * router owns and releases with itself.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.contract.Contract;

class DataSourceRouter extends LifecycleObject
{
  private DataSourceSettings model;

  public DataSourceRouter()
  {
    model = new DataSourceSettings();
  }

  @Override
  public void release()
  {
    if (isReleased2())
      return;

    model.release();
    super.release();
  }

  public DataSourceSettings getModel()
  {
    return model;
  }

  /**
   * Copies the given settings into the owned model instead of replacing it, so references returned
   * by getModel stay current. Null or the owned model itself is ignored.
   */
  public void setModel(DataSourceSettings theModel)
  {
    if (theModel == null || theModel == model)
      return;

    model.copyFrom(theModel);
  }

  public DataSource2 lookup(Contract theContract, DataSetType theType)
  {
    return lookup(model, theContract, theType);
  }

  /**
   * Looking up with explicit settings bypasses the owned model entirely.
   */
  public DataSource2 lookup(DataSourceSettings theSettings, Contract theContract, DataSetType theType)
  {
    return OrderRouter.routeOrder(theSettings, theContract, theType);
  }
}
