package CVS.charts.cache;

/**
 * Utility class for generating {@link ValueStore} objects.
 * <p/>
 */
public class ValueStoreFactory {

   /**
    * Create a new {@link ValueStore}.
    *
    * @param expectedLength the expected number of entries (currently ignored).
    * @return a {@link ValueStore}.
    */
   public static ValueStore create(int expectedLength) {
      // expectedLength is ignored; the store grows one slot per distinct ValueFunction.
      return new ValueStoreImpl();
   }
}
