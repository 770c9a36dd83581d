package CVS.quotes.monitor;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.Contract;

import java.util.HashSet;

/**
 * simple helper, which collects items of the processed group,
 * each item only once.
 */
class GroupCollector extends LifecycleObject
{

  // seen objects
  private HashSet seen = new HashSet<>();

  // collector for content
  private ObjectList collector = new ObjectList();


  /**
   * ctor
   */

  public GroupCollector()
  {
    // nothing to do
  }

  /**
   * A repeated call returns early at released2().
   */
  @Override
  public void release()
  {
    // check
    if ( isReleased2() )
    {
      return;
    }

    // clean
    seen.clear();
    collector.release();

    // all done
    super.release();

  }


  /**
   * add an item, unless seen before
   */

  public void addItem( Contract def )
  {

    // already added?
    if ( seen.contains( def ) )
    {
      // Duplicates are detected through the Contract's equals and hashCode. The first occurrence
      // keeps its place, and later ones are dropped.
      return;
    }

    // remember
    seen.add( def );


    // add the definitions
    collector.add( def );


  }

  /**
   * retrieve the collected items
   */

  public ObjectListView getCollected()
  {
    return collector.getView();
  }
}
