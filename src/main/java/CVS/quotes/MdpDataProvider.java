/*
 * Provider contract: build config, status, health and stats parameter maps from subscriptions,
 * apply returned fragments, list matches, and look up sessions, session info and state per
 * instrument, plus label resolution.
 */
package CVS.quotes;

import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.contract.StockInstrument;

import java.util.HashMap;

public interface MdpDataProvider
{
  HashMap buildConfigParams(ObjectListView subscriptions);


  HashMap buildStatusParams(ObjectListView subscriptions);


  void applyConfigs(ObjectListView fragments);


  HashMap buildHealthParams(ObjectListView subscriptions);


  HashMap buildStatsParams(ObjectListView subscriptions);


  void applyStatus(ObjectListView fragments);


  ObjectList listFor(MatchFilter filter);


  ObjectListView listSessions(StockInstrument instrument);


  FieldSetSource getSessionInfo(StockInstrument instrument);


  NamedSource getSessionState(StockInstrument instrument);


  String resolveLabel(String info);
}
