/*
 * Pair of flags, one for bids and one for asks, with value equality over both flags.
 */
package CVS.marketmaking.schedule;

public class SideFlags
{

	private boolean bids;
	private boolean asks;

	public SideFlags()
	{
		bids = false;
		asks = false;
	}

	public SideFlags(boolean bids, boolean asks)
	{
		this.bids = bids;
		this.asks = asks;
	}

	public boolean getBids()
	{
		return bids;
	}

	public boolean getAsks()
	{
		return asks;
	}

	@Override
	public boolean equals(Object object)
	{
		boolean equalFlag = false;
		if(object != null) {
			if(object == this) {
				equalFlag = true;
			} else if(object instanceof SideFlags) {
				SideFlags flags = (SideFlags)object;
				equalFlag = this.matches(flags);
			}
		}
		return equalFlag;
	}

	/**
	 * Returns true only when both flags are equal, and false for null. The empty branches leave
	 * the result false.
	 */
	public boolean matches(SideFlags object)
	{
		boolean matchFlag = false;
		if(object != null) {
			if(object == this) {
				matchFlag = true;
			} else {
				if(bids != object.bids) ;
				else if(asks != object.asks) ;
				else {
					matchFlag = true;
				}
			}
		}
		return matchFlag;
	}

	/**
	 * The hash is computed once and then cached. This is sound because both flags are private and
	 * never change after construction.
	 */
	private int cachedHash;
	private boolean hashComputed;

	@Override
	public int hashCode()
	{
		if(!hashComputed) {
			int prime = 31;
			int hashCode = 1;
			hashCode = prime*hashCode+Boolean.hashCode(asks);
			hashCode = prime*hashCode+Boolean.hashCode(bids);

			cachedHash = hashCode;
			hashComputed = true;
		}
		return cachedHash;
	}
}
