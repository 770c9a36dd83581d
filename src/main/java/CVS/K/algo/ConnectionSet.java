/*
 * Holds the connections of one algorithm, built from XML children by a ConnectionFactory and
 * exposed as a list view; on release it releases each connection it holds.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

/**
 * Manage (load, create) connections between the blocks of an algorithm.
 * */
public class ConnectionSet extends LifecycleObject
    implements ExtendedValueProvider {
    private ObjectList signals;
    private ObjectList connections;
    private ConnectionFactory factory;

    public ConnectionSet(String algorithmName) {
        factory = new ConnectionFactory(algorithmName);
        connections = new ObjectList();
        signals = new ObjectList();
    }

    /**
     * Free memory.
     * */
    @Override
    public void release() {
        if(isReleased2())return;
        signals.release();
        // Each connection is released while holding the list's lock, before the list itself, so
        // other code that locks the list cannot iterate it meanwhile.
        synchronized(connections) {
            for(int i=0;i<connections.size();i++)
                ((Connection)connections.get(i)).release();
            connections.release();
        }
        factory.release();
        super.release();
    }

    /**
     * Append connection to collection.
     * */
    public void addConnection(Connection connection) {
        // A null from the factory is dropped; unlike BlockSet, no check is made for an id already
        // present, so repeated ids are kept.
        if (connection == null)
            return;
        connections.add(connection);
        signals.add(connection.getId());
    }

    public int getConnectionCount() {
        return connections.size();
    }

    @Override
    public ObjectListView getValue() {
        return connections.getView();
    }

    /**
     * Load algorithm node from XML.
     * <p>
     * Each XML child is a connection which is created and added;
     * errors are reported.
     * </p>
     * */
    void loadConnectionsFromXml(XmlNode node) {
        try {
            // A Throwable stops the loop and is reported; connections added before it stay in the
            // set.
            for (XmlNode n : (Vector<XmlNode>) node.getChildren()) {
                Connection connection = factory.buildConnectionFromXml(n);
                addConnection(connection);
            }
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - load connections from XML");
        }
    }
}
