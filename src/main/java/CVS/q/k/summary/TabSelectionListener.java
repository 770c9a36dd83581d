/*
 * Callback told when an instrument finishes initializing, before its tab is selected and shown.
 */
package CVS.q.k.summary;

import CVS.eventbased.strikes.InstrumentData;

public interface TabSelectionListener {

  void onTabSelected(InstrumentData p);
}
