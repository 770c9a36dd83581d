package CVS.quotes;

/**
 * Bar size: a resolution type plus a count, which is minutes per bar for intraday.
 */
public interface Resolution2
{
   public ResolutionType getType();

   public int getCount();
}
