/*
 * Chooses whether ScenarioEditor shows its name and stroke row (EDIT) or only the step chart
 * (PREVIEW).
 */
package CVS.orderchart;

public enum EditorMode
{
	EDIT, PREVIEW
}
