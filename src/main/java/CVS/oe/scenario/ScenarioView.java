/*
 * Marker type for the object a scenario reports to; ScenarioPanel implements it.
 */
package CVS.oe.scenario;

public interface ScenarioView {
}
