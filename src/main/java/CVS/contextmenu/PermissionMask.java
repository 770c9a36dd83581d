package CVS.contextmenu;

import CVS.FeatureGate;
import CVS.Provisioning;

/**
 * An object that reports whether an action can be performed or not.
 * It checks the features that the current user has as well as masks
 * that were cleared through a call to {@link #clearBits}.
 */
public class PermissionMask
{
	private long[] flags;

	public PermissionMask()
	{
		// Three words with every bit set, so every action is allowed until clearBits is called.
		flags = new long[3];
		for( int i = 0; i < flags.length; ++i )
			flags[i] = 0xFFFFFFFFFFFFFFFFl;
	}

	/** Checks if the action is allowed by taking into
	    account any cleared permission bits. Some actions are
	    additionally checked against features of the user. */
	public boolean isAllowed( long mask )
	{
		// A cleared bit denies the action before any feature check runs.
		if( !hasBits( mask ))
			return false;
		// The feature checks match the whole value, so a combined mask such as 6L skips them.
		if( mask == 4L )
			return FeatureGate.isDevOrEclipseFeatureThree();
		if( mask == 8L )
			return FeatureGate.isDevOrEclipseFeatureFive();
		if( mask == 2L )
			return Provisioning.getInstance().hasFeature( 6917529027641114624L );
		if( mask == 16L )
			return Provisioning.getInstance().hasFeature( 6917529027641081860L );
		if( mask == 32L )
			return Provisioning.getInstance().hasFeature( 1152921573326323712L );
		return true;
	}

	/** Returns <tt>true</tt> if the bits are not cleared. The top four bits select the word. */
	private boolean hasBits( long value )
	{
		// The top four bits pick the word and the other 60 bits are the mask. For example, 4L
		// means word 0, bit 2. A selector above 2 throws ArrayIndexOutOfBoundsException.
		long mask = value & ~( 0xFL<<60 );
		// Every bit of the mask must still be set. A mask with no low bits is always allowed.
		return ( flags[(int)((value >> 60) & 0x0FL)] & mask ) == mask;
	}

	/** Clears bits so that the user cannot take a particular action. */
	public void clearBits( long value )
	{
		long mask = value & ~( 0xFL<<60 );
		flags[(int)((value >> 60) & 0x0FL)] &= ~mask;
	}
}
