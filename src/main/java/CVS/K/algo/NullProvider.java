/*
 * An XmlLookup that finds nothing: every lookup returns null, so loaders using it produce no
 * descriptors or definitions.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

class NullProvider extends LifecycleObject implements XmlLookup
{
	public NullProvider()
	{
	}

	@Override
	public void release()
	{
		if ( this.isReleased2() )
		{
			return;
		}

		super.release();
	}

	@Override
	public XmlNode lookup( String filePath )
	{
		return null;
	}
}
