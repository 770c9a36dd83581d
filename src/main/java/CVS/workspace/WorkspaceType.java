/*
 * The workspace kinds that templates record, stored as regular, trading or chartLink.
 */
package CVS.workspace;

public enum WorkspaceType
{
	REGULAR,
	TRADING,
	CHART_LINK
}
