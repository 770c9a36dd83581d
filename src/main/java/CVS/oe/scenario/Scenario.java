/*
 * A test case that a ScenarioPanel lists, describes by name, starts and stops.
 */
package CVS.oe.scenario;

public interface Scenario {

    public void start();

    public void stop();
    
    public void setView(ScenarioView view);

    public String getName();

}
