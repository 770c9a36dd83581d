package CVS.quotes;

/**
 * Window length: count, measured in the unit given by getUnit().
 */
public interface WindowSpec
{
   public WindowUnit getUnit();

   public int getCount();
}
