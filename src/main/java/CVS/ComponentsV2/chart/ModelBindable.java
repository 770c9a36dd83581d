/*
 * Lets a component be switched to a different PieChart2 model.
 */
package CVS.ComponentsV2.chart;

public interface ModelBindable {
	public void bindModel(PieChart2 model);
}
