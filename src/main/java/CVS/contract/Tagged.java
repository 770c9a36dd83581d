package CVS.contract;

/**
 Marker interface for a contract that comes tagged with additional info.
 */
public interface Tagged
{
}
