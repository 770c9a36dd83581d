package CVS.monitor.model;

/**
 * The static data of one watched instrument: its symbol and its description.
 */
public class InstrumentRow {

   private final String instrument;
   private final String description;

   public InstrumentRow(final String instrument, final String description) {
      this.instrument = instrument;
      this.description = description;
   }

   public String getInstrument() {
      return instrument;
   }

   public String getDescription() {
      return description;
   }

   @Override
   public String toString() {
      return instrument;
   }

}
