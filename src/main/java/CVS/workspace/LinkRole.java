/*
 * Three link roles, MASTER, SLAVE and NEUTRAL, with no other data.
 */
package CVS.workspace;

public enum LinkRole {
	MASTER, SLAVE, NEUTRAL
}
