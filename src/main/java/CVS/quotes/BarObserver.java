package CVS.quotes;

/**
 * Callback for a SeriesBuffer: general updates, and each bar added with its times.
 */
public interface BarObserver
{
   public void onUpdate(SeriesBuffer buffer);

   public void onBarAdded(SeriesBuffer buffer, BarTimes barIndex);
}
