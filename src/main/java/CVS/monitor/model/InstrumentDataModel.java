/*
 * Holds one InstrumentRow per contract, built once from the given list by InstrumentUtils, and
 * answers text lookups for the two descriptive columns. Release empties the map before the base
 * release runs.
 */
package CVS.monitor.model;

import CVS.LifecycleObject;
import CVS.contract.Contract;
import CVS.instruments.InstrumentUtils;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/** 
 * The model for instrument-specific data. This means anything
 * statically describing the entity we are watching, mainly
 * name, description, etc.
 */
public class InstrumentDataModel extends LifecycleObject {

   private final Map<Contract, InstrumentRow> instruments;

   public InstrumentDataModel(final List<Contract> instrumentList) {
      instruments = InstrumentUtils.toInstrumentModels(instrumentList);
   }

   @Override
   protected void release() {
      if (isReleased2()) {
         return;
      }
      instruments.clear();
      super.release();
   }

   Map<Contract, InstrumentRow> getInstruments() {
      return instruments;
   }

   /**
    * Maps a column id to a row field: "instrument" gives the instrument text, "instrument
    * description" the description, and any other id gives null. The instrument must be a key of
    * the map built in the constructor.
    */
   String getInstrumentField(Contract instrument, String id) {
      final InstrumentRow instrumentRow = instruments.get(instrument);
      switch (id) {
         case "instrument":
            return instrumentRow.getInstrument();
         case "instrument description":
            return instrumentRow.getDescription();
         default:
            return null;
      }
   }

   @Override
   public String toString() {
      return new StringJoiner(", ", InstrumentDataModel.class.getSimpleName() + "[", "]")
            .add("instruments=" + instruments)
            .toString();
   }

}
