/*
 * Orders datasets newest first by descriptor time. When the times are equal, it orders by the
 * number after the first colon in their kind, larger first.
 */
package CVS.quotes;

import CVS.util.ObjectComparator;

class SeriesComparator implements ObjectComparator
{
  /**
   * Constructor SeriesComparator
   *
   */
  SeriesComparator(SeriesRegistry ref)

  {
    // The registry argument is only checked for null and is not stored.
    if (ref == null)
    {
      throw new NullPointerException();
    }
  }

  /**
   * Method compare
   *
   * @param o1
   * @param o2
   *
   * @return
   *
   */
  public int compare(Object o1, Object o2)
  {
    if ((o1 instanceof AbstractDataset)
            && (o2 instanceof AbstractDataset))
    {
      AbstractDataset hs1 = (AbstractDataset) o1;
      AbstractDataset hs2 = (AbstractDataset) o2;

      // A later time returns -1, so it sorts before earlier datasets.
      if (hs1.getDescriptor().getMillis() < hs2.getDescriptor().getMillis())
      {
        return 1;
      }
      else if (hs1.getDescriptor().getMillis() > hs2.getDescriptor().getMillis())
      {
        return -1;
      }

      String kind1 = hs1.getKind();
      String kind2 = hs2.getKind();
      int i1 = ((kind1 == null)
                ? -1
                : kind1.indexOf(":"));
      int i2 = ((kind2 == null)
                ? -1
                : kind2.indexOf(":"));

      // Both kinds need a colon. For kinds "a:2.5" and "b:1.0", 2.5 > 1.0 returns -1, putting the
      // first ahead; equal numbers return 1. Text after the colon that is not a number makes
      // parseDouble throw NumberFormatException.
      if ((i1 >= 0) && (i2 >= 0))
      {
        double price1 = Double.parseDouble(kind1.substring(1 + i1));
        double price2 = Double.parseDouble(kind2.substring(1 + i2));

        if (price1 > price2)
        {
          return -1;
        }
        else
        {
          return 1;
        }
      }
      else
      {
        // A null kind, or a kind without a colon on either side, makes the two datasets equal.
        // Non-dataset arguments are also equal.
        return 0;
      }
    }
    else
    {
      return 0;
    }
  }
}
