/*
 * Reads algo definitions through an XmlLookup in two steps. loadDescriptors parses the
 * algo_definitions.xml index into AlgoDescriptor entries. loadDefinition then fetches the
 * per-version file for one descriptor and loads it into the model of a new NamedAlgoBlock. After
 * release drops the provider, the two methods return an empty list and null respectively.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.util.ErrorReporter;
import CVS.util.StringBuilderPool;
import CVS.xml.XmlNode;

import java.util.Vector;

class DescriptorLoader extends LifecycleObject
{
	private XmlLookup	provider;

	public DescriptorLoader( XmlLookup provider )
	{
		this.provider = provider;
	}

	@Override
	public void release()
	{
		if ( this.isReleased2() )
		{
			return;
		}
		this.provider = null;
		super.release();
	}

	public ObjectList loadDescriptors()
	{
		// Never returns null: a missing provider or index yields an empty list, while an exception
		// partway through keeps the entries parsed before it.
		ObjectList descriptors = null;
		try
		{
			XmlLookup provider = this.provider;
			if ( provider != null )
			{
				XmlNode node = provider.lookup( "algo_definitions.xml" );
				if ( node != null )
				{
					descriptors = new ObjectList( node.getChildCount() );
					for ( XmlNode child : (Vector<XmlNode>)node.getChildren() )
					{
						// entries missing any attribute are skipped
						String idValue = child.getAttribute( "id" );
						String versionValue = child.getAttribute( "version" );
						String timestampValue = child.getAttribute( "ts" );
						if ( idValue == null || versionValue == null || timestampValue == null )
						{
							continue;
						}
						long timestamp = AlgoEnumCodes.parseTimestamp( timestampValue );
						AlgoDescriptor desc = new AlgoDescriptor( idValue, versionValue, timestamp );
						descriptors.add( desc );
					}
				}
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - load descriptors" );
		}

		if ( descriptors == null )
		{
			descriptors = new ObjectList( 0 );
		}

		return descriptors;
	}

	public NamedAlgoBlock loadDefinition( AlgoDescriptor desc )
	{
		// Returns null when the provider is gone, the descriptor is null, the file is absent, or
		// loading throws.
		NamedAlgoBlock block = null;
		try
		{
			XmlLookup provider = this.provider;
			if ( provider != null && desc != null )
			{
				String fileName = this.buildFileName( desc );
				XmlNode node = provider.lookup( fileName );
				if ( node != null )
				{
					block = new NamedAlgoBlock( desc, provider );
					AlgoConfigurable algoAccessor = block.getModel();
					algoAccessor.loadConfig( node );
				}
			}
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - load definition" );
		}

		return block;
	}

	private String buildFileName( AlgoDescriptor desc )
	{
		// For id a1 and version V1 the name is algo_a1_V1.xml. The borrowed builder goes back to
		// the pool after toString, so it must not be used afterwards.
		StringBuilder sb = StringBuilderPool.borrow();
		try
		{
			sb.append( "algo_" ).append( desc.getId() ).append( "_" ).append( desc
					.getVersion() ).append( ".xml" );
		}
		catch ( Throwable ignore )
		{
			ErrorReporter.report( ignore, this.getClass(), "ALGO - build file name for descriptor" );
		}

		String result = sb.toString();
		StringBuilderPool.recycle( sb );
		return result;
	}
}
