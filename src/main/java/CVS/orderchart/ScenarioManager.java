/*
 * Lazily creates, under a lock, one shared instance owning a ScenarioFrame; show makes that frame
 * visible.
 */
package CVS.orderchart;

public class ScenarioManager
{
  private static ScenarioManager instance;
  private ScenarioFrame frame;
  
  private ScenarioManager()
  {
	  frame = new ScenarioFrame();
  }
  
  public static synchronized ScenarioManager getInstance(){
	if (instance == null){
	  instance = new ScenarioManager();
	}
	return instance;
  }
  
  public void show()
  {
	  frame.setVisible(true);
  }
}
