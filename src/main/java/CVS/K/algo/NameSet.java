/*
 * Ordered collection of distinct names backed by a list. addName ignores a name already present by
 * equality, and getNames exposes the list as a view.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;

public class NameSet extends LifecycleObject
{
	private ObjectList	names;	// Items: Strings

	public NameSet()
	{
		this.names = new ObjectList( 2 );
	}

	@Override
	public void release()
	{
		if ( this.isReleased2() )
		{
			return;
		}

		this.names.release();
		super.release();
	}

	public int size()
	{
		return this.names.size();
	}

	public void addName( String name )
	{
		// The duplicate check scans the list, so its cost grows linearly with the number of names.
		if ( this.names.indexOfEqual( name ) < 0 )
		{
			this.names.add( name );
		}
	}

	public ObjectListView getNames()
	{
		return this.names.getView();
	}

	public void clearNames()
	{
		this.names.clear();
	}
}
