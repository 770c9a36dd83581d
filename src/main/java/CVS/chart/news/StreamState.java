/*
 * Lifecycle states a NewsStream steps through from creation to release.
 */
package CVS.chart.news;

enum StreamState {
  IDLE, // initial state
  INITIALIZING,
  INITIALIZED,
  RELEASING,
  RELEASED
}
