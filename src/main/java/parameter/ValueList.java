/*
 * Fixed array of allowed strings offering size, bounds-checked lookup and an equality-based
 * membership test.
 */
package parameter;

import CVS.K.a.data.StringData;
import CVS.LifecycleObject;

public class ValueList extends LifecycleObject
{
	private StringData[] values;

	public ValueList( StringData[] values ) {
		// A null array becomes an empty one, so size returns 0 and contains returns false.
		if( values == null ) values = new StringData[ 0 ];
		this.values = values;
	}

	@Override
	public void release() {
		if( isReleased2() ) return;
		values = null;
		super.release();
	}

	public int size() { return values == null ? 0 : values.length; }

	public StringData get( int position ) {
		// Out-of-range positions such as -1 or size(), and any position after release, return
		// null.
		return values == null || position < 0 || position >= values.length ? null : values[ position ];
	}

	public boolean contains( StringData value ) {
		if( value != null )
			for( StringData v : values )
				if( v != null && v.equals( value ) ) return true;
		return false;
	}

}
