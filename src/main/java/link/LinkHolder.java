package link;

import CVS.K.algo.PortMode;
import CVS.LifecycleObject;
import CVS.collections.ObjectList;

/**
 * holds link collection for port
 */
public class LinkHolder extends LifecycleObject
{
	/**
	 * A null type acts as single-link mode until setType is called.
	 */
	private PortMode type = null;
	private Link single;
	private ObjectList targets;

	@Override
	public void release() {
		if( targets != null ) {
			targets.release();
			targets = null;
		}
	}

	/**
	 * sets link type; when changing between single and broadcast mode, migrates element collection
	 */
	public void setType( PortMode type ) {
		if( this.type == type ) return;
		this.type = type;
		if( type == PortMode.BROADCAST ) {
			if( single != null ) {
				targets = new ObjectList( 1 );
				targets.add( single );
				single = null;
			}
		}
		else {
			if( targets != null ) {
				single = (Link) targets.first();
				targets.release();
				targets = null;
			}
		}
	}

	/**
	 * adds target; simple mode stores at most one
	 */
	public void addTarget( Link target ) {
		// Outside broadcast mode a new target replaces the previous one.
		if( type == PortMode.BROADCAST ) {
			if( targets == null ) targets = new ObjectList( 1 );
			targets.add( target );
		}
		else
			single = target;
	}

	public void removeTarget( Link target ) {
		if( type == PortMode.BROADCAST ) {
			if( targets != null ) targets.removeIdentity( target );
		}
		else {
			if( single == target ) single = null;
		}
	}

	public void clear() {
		if( targets != null ) targets.clear();
		single = null;
	}

	public int size() {
		if( targets != null ) return targets.size();
		if( single != null ) return 1;
		return 0;
	}

	/**
	 * returns nth target or <code>null</code> when beyond capacity
	 */
	public Link getTarget( int capacity ) {
		if( targets != null ) return (Link) targets.get( capacity );
		if( single != null && capacity == 0 ) return single;
		return null;
	}

}
