package CVS.monitor.model;

import CVS.contract.Contract;

import java.util.List;

/**
 * Listener interface for the quotes monitor model. Simple callbacks
 * for the main events of the model. 
 */
public interface MonitorListener {

   void onReset();

   void onUpdate();

   /**
    * The list can name an instrument twice when both the order cursor and the position cursor map
    * to it.
    */
   void onInstrumentsChanged(List<Contract> instruments);
}
