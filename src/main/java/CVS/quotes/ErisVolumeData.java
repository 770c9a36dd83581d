/*
 * Holds a list of volume bar nodes and wraps each one in a new ErisVolumeBar when it is requested.
 * release drops the list, so size then reports 0.
 */
package CVS.quotes;

import CVS.LifecycleObject;
import CVS.xml.XmlNode;

import java.util.Objects;
import java.util.Vector;

class ErisVolumeData
extends LifecycleObject
implements VolumeResult
{
	final ErisDataFeed owner;
	private Vector items;

	public ErisVolumeData(ErisDataFeed owner, Vector items)
	{
		super();
		Objects.requireNonNull(owner);
		this.owner = owner;
		this.items = items;
	}

	@Override
	public void release()
	{
		if (isReleased2()) {
			return;
		}
		items = null;
		super.release();
	}

	@Override
	public int size()
	{
		return (items == null) ? 0 : items.size();
	}

	@Override
	public ValueSource get(int index)
	{
		// The index must be below size(), because Vector.elementAt throws otherwise.
		XmlNode node = (items == null) ? null : (XmlNode) items.elementAt(index);
		return (node == null) ? null : new ErisVolumeBar(owner, node);
	}
}
