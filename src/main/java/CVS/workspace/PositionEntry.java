/*
 * Pairs a window name with one edge coordinate; compareTo orders by ascending position, so
 * Collections.sort lists edges left to right or top to bottom.
 */
package CVS.workspace;

public class PositionEntry implements Comparable
{
   private final String name;
   private final int position;

   public PositionEntry(String name, int position)
   {
      this.name = name;
      this.position = position;
   }

   public String getName()
   {
      return name;
   }

   public int getPosition()
   {
      return position;
   }

   public int comparePosition(PositionEntry e)
   {
      return position - e.position;
   }

   @Override
   public int compareTo(Object obj)
   {
      return comparePosition((PositionEntry)obj);
   }
}
