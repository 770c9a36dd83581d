/*
 * Builds a net position detached from a source ContractProfitEngine: a new engine for the same
 * contract gets clones of each non-null source order and the source's reference tick, and release
 * frees that owned engine before the base release.
 */
package CVS.orderentry2;

import CVS.dom.connection.OrderEntry;
import CVS.r.order.MessageView;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;

class NetPositionCopy extends NetPosition
{
  /**
   * Clone the incoming position
   *
   * @param oeserver
   *          order entry server this clone belongs to
   * @param position
   *          position to clone
   */

  public NetPositionCopy(
    final MessageView oeserver,
    final ContractProfitEngine position)
  {
    super(oeserver,
      new ContractProfitEngine(oeserver, position.getContract()));

    try
    {
      final ContractProfitEngine py = getPosition();
      final ObjectList positions = new ObjectList();

      // Locking the source's order list keeps it from changing while its size and entries are
      // read.
      synchronized (position.getOrders().getList())
      {
        for (int i = 0; i < position.getOrders ().size (); i++)
        {
          final OrderEntry foe = (OrderEntry)position.getOrders().get(i);

          if (foe != null)
            positions.add((OrderEntry)foe.clone());
        }
      }

      py.addOrders(positions.getView ());
      py.setReferenceTick(position.getReferenceTick());
    }
    catch (final Throwable e)
    {
      // A failing clone or add is reported, leaving the copy partly filled rather than throwing.
      ErrorReporter.report(e,
        this.getClass(),
        "OE - clone the net position");
    }
  }

  /**
   * Releases the position copy.
   */

  public void release()
  {
    if (isReleased2())
      return;

    final ContractProfitEngine py = getPosition();

    if (py != null)
      py.release();

    super.release();
  }
}
