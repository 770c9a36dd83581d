/*
 * Keeps the list of algo definitions, the per-id version index and the id generator consistent
 * with each other. createDefinition and releaseDefinition change one definition at a time.
 * loadDefinitions discards everything and rebuilds it from the XmlLookup through a
 * DescriptorLoader. dispose releases all three structures and drops the provider, after which
 * loadDefinitions does nothing.
 */
package CVS.K.algo;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.util.SwingUtils;

public class DefinitionManager
{
	private XmlLookup	provider;
	private ObjectList	definitions;
	private IdGenerator	idPool;
	private VersionRegistry	versions;

	DefinitionManager( XmlLookup provider )
	{
		this.provider = provider;
		this.definitions = new ObjectList();
		this.versions = new VersionRegistry();
		this.idPool = new IdGenerator( "definition" );
	}

	void dispose()
	{
		this.idPool.release();
		this.versions.release();
		this.definitions.release();
		this.provider = null;
	}

	public NamedAlgoBlock createDefinition()
	{
		NamedAlgoBlock block = null;
		try
		{
			synchronized ( this.definitions )
			{
				// A new definition always starts at version V1, stamped with the current time; if
				// anything throws, the error is reported and null is returned.
				String id = this.idPool.nextId();
				AlgoDescriptor desc = new AlgoDescriptor( id, "V1", System.currentTimeMillis() );
				block = new NamedAlgoBlock( desc, this.provider );
				this.definitions.add( block );
				this.versions.addVersion( desc );
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - create definition" );
		}

		return block;
	}

	public void releaseDefinition( NamedAlgoBlock block )
	{
		if ( block == null )
		{
			return;
		}

		try
		{
			// The descriptor is read before the block is released, so its version entry can still
			// be removed afterwards.
			AlgoDescriptor desc = block.getParent();
			this.definitions.removeIdentity( block );
			block.release();
			this.versions.removeVersion( desc );
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - release definition" );
		}
	}

	public ObjectListView getDefinitions()
	{
		return this.definitions.getView();
	}

	void loadDefinitions()
	{
		assert !SwingUtils.isOnEventThread();

		try
		{
			XmlLookup provider = this.provider;
			if ( provider == null )
			{
				return;
			}

			// The ids and versions are reset before the old blocks are released, so the rebuild
			// replaces the existing state rather than merging with it.
			this.idPool.reset();
			this.versions.clearVersions();
			synchronized ( this.definitions )
			{
				// release loaded definitions
				for ( NamedAlgoBlock block : (Iterable<NamedAlgoBlock>)this.definitions )
				{
					block.release();
				}
				this.definitions.clear();
			}

			DescriptorLoader descLoader = new DescriptorLoader( provider );
			ObjectList descriptors = descLoader.loadDescriptors();
			if ( descriptors != null )
			{
				for ( AlgoDescriptor desc : (Iterable<AlgoDescriptor>)descriptors )
				{
					this.versions.addVersion( desc );
					NamedAlgoBlock block = descLoader.loadDefinition( desc );
					this.definitions.add( block );
				}
				// Each id found among the loaded descriptors is passed to the id pool once, after
				// the pool's reset above.
				for ( String id : (Iterable<String>)this.versions.getAlgoIds() )
				{
					this.idPool.consume( id );
				}
				descriptors.release();
			}

			descLoader.release();
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - load definitions" );
		}
	}
}
