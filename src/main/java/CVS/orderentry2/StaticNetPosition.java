package CVS.orderentry2;

import CVS.dom.connection.FilledOrder;
import CVS.dom.connection.OpenOrder;
import CVS.dom.connection.OrderEntry;
import CVS.r.order.MessageView;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;
import CVS.util.ErrorReporter;

import java.util.Hashtable;

/**
 * Class which represents a static net position.
 */

public class StaticNetPosition extends NetPosition implements Cloneable
{
  /**
   * Cloned order entries keyed by order id; a repeated id keeps the last clone.
   */
  private Hashtable positionsByKey;

  /**
   * Initializes the net position as a copy of another one
   *
   * @param toCopy
   *          net position to copy
   */

  public StaticNetPosition(
    final NetPosition toCopy)
  {
    // Every order of the source snapshot is passed as a position to the four-argument constructor,
    // with the source's reference tick.
    this(toCopy.getMessageView (), toCopy.getInstrument (),
      toCopy.getPositionSnapshot(),
      toCopy.getPosition().getReferenceTick());
  }

  /**
   * Initializes the net position
   *
   * @param oeserver
   *          order entry server this position belongs to
   * @param contract
   *          contract this position represents
   * @param positionsIn
   *          new orders
   * @param pendingOrdersIn
   *          pending orders
   * @param cx
   *          price snapshot corresponding to the order entries
   */

  public StaticNetPosition(
    final MessageView oeserver,
    final Contract contract,
    final ObjectListView positionsIn,
    final ObjectListView pendingOrdersIn,
    final PriceSnapshot cx)
  {
    // Each instance gets its own profit engine, released in release.
    super(oeserver, new ContractProfitEngine(oeserver, contract));

    try
    {
      positionsByKey = new Hashtable();

      final ContractProfitEngine py = getPosition();

      // Positions
      if (positionsIn != null)
      {
        final ObjectList clones;
        final Object positionsInList = positionsIn.getList();

        // The clones are taken while holding the source list's backing object, so copying does not
        // interleave with writers that lock the same object.
        synchronized (positionsInList)
        {
          clones = new ObjectList(positionsIn.size());

          for (final FilledOrder pos : (Iterable<FilledOrder>) positionsIn)
          {
            // The engine receives clones, so later changes to the source orders do not alter this
            // snapshot.
            final OrderEntry clone = (OrderEntry) pos.clone();

            clones.add(clone);
            positionsByKey.put (clone.getOrderId (), clone);
          }
        }

        // Orders are added outside the lock. The temporary list is released afterwards; the engine
        // receives only its view.
        py.addOrders(clones.getView());

        clones.release();
      }

      if (pendingOrdersIn != null)
      {
        final ObjectList clones;
        final Object pendingOrdersInList = pendingOrdersIn.getList ();

        synchronized (pendingOrdersInList)
        {
          clones = new ObjectList(pendingOrdersIn.size());

          for (final OpenOrder pos : (Iterable<OpenOrder>) pendingOrdersIn)
          {
            final OrderEntry clone = (OrderEntry) pos.clone ();

            clones.add(clone);
            positionsByKey.put (clone.getOrderId (), clone);
          }
        }

        py.addOrders (clones.getView ());
        clones.release ();
      }

      // Set after the orders are added. Any failure during construction is reported, leaving a
      // partly built position.
      py.setReferenceTick(cx);
    }
    catch (final Throwable e)
    {
      ErrorReporter.report (e, this.getClass(),
        "OE - build the static net position for:" + contract);
    }
  }

  /**
   * Initializes the net position
   *
   * @param oeserver
   *          order entry server this position belongs to
   * @param contract
   *          contract this position represents
   * @param positions
   *          initial positions of the contract
   * @param cx
   *          price snapshot corresponding to the order entries
   */

  public StaticNetPosition(
    final MessageView oeserver,
    final Contract contract,
    final ObjectListView positions,
    final PriceSnapshot cx)
  {
    super(oeserver, new ContractProfitEngine(oeserver, contract));

    try
    {
      positionsByKey = new Hashtable ();

      final ContractProfitEngine py = getPosition();

      // Positions
      if (positions != null)
      {
        final ObjectList clones;
        final Object positionsList = positions.getList();

        synchronized (positionsList)
        {
          clones = new ObjectList(positions.size());

          for (final OrderEntry pos : (Iterable<OrderEntry>) positions)
          {
            final OrderEntry clone = (OrderEntry) pos.clone ();

            clones.add (clone);
            positionsByKey.put (clone.getOrderId(), clone);
          }
        }

        py.addOrders(clones.getView());
        clones.release();
      }

      py.setReferenceTick(cx);
    }
    catch (final Throwable e)
    {
      ErrorReporter.report(e, this.getClass(),
        "OE - build the static net position for:" + contract);
    }
  }

  /**
   * Releases the static net position
   */

  public void release()
  {
    if (isReleased2 ())
      return;

    // The owned engine is released before the key map is cleared and the base class is released.
    final ContractProfitEngine py = getPosition();

    if (py != null)
      py.release();

    positionsByKey.clear();

    super.release();
  }

  /**
   * Cloning the static net position.
   *
   * @return A clone of the current static net position.
   */

  public Object clone()
  {
    return new StaticNetPosition(this);
  }
}
