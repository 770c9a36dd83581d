package CVS.contract;

/**
 Marker interface for marking something as being flagged.
*/
public interface Flagged
{
}
