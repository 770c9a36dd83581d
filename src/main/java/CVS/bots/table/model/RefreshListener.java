/*
 * Callback that a BotRow invokes after new position statistics arrive.
 */
package CVS.bots.table.model;

public interface RefreshListener {
  void onRefresh();
}
