/*
 * Indexes algo descriptors by id. The table maps each id to the list of its registered versions,
 * and algoIds lists each id once, in the order it first appeared. Adding a descriptor for a new id
 * creates its list and appends the id. Removing the last version of an id drops both.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;

import java.util.Collection;
import java.util.Hashtable;

class VersionRegistry extends LifecycleObject
{
	private Hashtable	versionsByAlgo;
	private ObjectList	algoIds;

	public VersionRegistry()
	{
		this.versionsByAlgo = new Hashtable();
		this.algoIds = new ObjectList();
	}

	@Override
	public void release()
	{
		if ( this.isReleased2() )
		{
			return;
		}

		synchronized ( this.versionsByAlgo )
		{
			for ( ObjectList versions : (Collection<ObjectList>)this.versionsByAlgo.values() )
			{
				versions.release();
			}
			this.versionsByAlgo.clear();
		}

		this.algoIds.release();
		super.release();
	}

	public ObjectListView getAlgoIds()
	{
		return this.algoIds.getView();
	}

	public void addVersion( AlgoDescriptor desc )
	{
		try
		{
			// Example: adding V1 and then V2 for id a gives one list of two descriptors and a
			// single a in algoIds.
			boolean newAlgoId = false;

			String id = desc.getId();
			synchronized ( this.versionsByAlgo )
			{
				ObjectList versions = (ObjectList)this.versionsByAlgo.get( id );
				if ( versions == null )
				{
					versions = new ObjectList( 1 );
					this.versionsByAlgo.put( id, versions );
					newAlgoId = true;
				}
				versions.add( desc );
			}

			if ( newAlgoId == true )
			{
				this.algoIds.add( id );
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - add definition version" );
		}
	}

	public void removeVersion( AlgoDescriptor desc )
	{
		try
		{
			// Starts true, so an id with no table entry leaves algoIds untouched; it becomes false
			// only when this removal empties the id's list. Continuing the example, removing V1
			// keeps a, and then removing V2 drops a from both structures.
			boolean foundAlgoId = true;

			String id = desc.getId();
			synchronized ( this.versionsByAlgo )
			{
				ObjectList versions = (ObjectList)this.versionsByAlgo.get( id );
				if ( versions != null )
				{
					// Removal is by identity, so an equal but distinct descriptor instance stays
					// in the list.
					versions.removeIdentity( desc );
					if ( versions.size() == 0 )
					{
						this.versionsByAlgo.remove( id );
						foundAlgoId = false;
					}
				}
			}

			if ( foundAlgoId == false )
			{
				this.algoIds.remove( id );
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - remove definition version" );
		}
	}

	public void clearVersions()
	{
		try
		{
			this.algoIds.clear();
			synchronized ( this.versionsByAlgo )
			{
				for ( ObjectList versions : (Collection<ObjectList>)this.versionsByAlgo.values() )
				{
					versions.release();
				}
				this.versionsByAlgo.clear();
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - clear definition versions" );
		}
	}
}
