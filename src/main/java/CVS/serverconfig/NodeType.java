/*
 * Selects the element name ServerEntry.toNode writes: datacenter or server.
 */
package CVS.serverconfig;

enum NodeType {
    DATACENTER,
    ACTIVE_SERVER
}
