/*
 * Turns XML nodes into connection objects. buildConnectionFromXml needs both an id and a type
 * attribute and maps the type through AlgoEnumCodes to a PortKind. It creates a SignalAlgo for
 * SIGNAL or a DataAlgo for DATA, then lets the new connection read the rest of the node. Any
 * failure is reported through ErrorReporter and yields null.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import CVS.K.a.link.DataAlgo;
import CVS.K.a.link.SignalAlgo;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * Create connections.
 * */
public class ConnectionFactory extends LifecycleObject {
    private String algorithmName;
    private IdGenerator signalConnections;
    private IdGenerator dataConnections;

    protected ConnectionFactory(String algorithmName) {
        this.algorithmName = algorithmName;
        signalConnections = new IdGenerator("signal");
        dataConnections = new IdGenerator("data");
    }

    /**
     * Free memory.
     * */
    @Override
    protected void release() {
        if(isReleased2())return;
        signalConnections.release();
        dataConnections.release();
        super.release();
    }

    private SignalAlgo newSignalConnection(String id) {
        SignalAlgo result = null;
        try {
            // A failing constructor is reported and null is returned, which the XML path passes on
            // unchanged.
            result = new SignalAlgo(id);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass()
                        ,"ALGO - create signal connection");
        }
        
        return result;
    }

    private DataAlgo newDataConnection(String id) {
        DataAlgo result = null;
        try {
            result = new DataAlgo(id);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - create data connection");
        }
        return result;
    }

    Connection buildConnectionFromXml(XmlNode node) {
        Connection result = null;
        try {
            if (node == null)
                return result;
            String id = node.getAttribute("id");
            String type = node.getAttribute("type");
            // A missing id or type returns null without reporting anything.
            if (id == null || type == null)
                return result;
            PortKind argKind = AlgoEnumCodes.argKindFromName(type);
            // A PortKind other than SIGNAL or DATA leaves result null, so no connection is built.
            if (argKind == PortKind.SIGNAL) {
                result = newSignalConnection(id);
            } else if (argKind == PortKind.DATA) {
                result = newDataConnection(id);
            }
            // If loadConnection throws, the catch reports it and the already created connection is
            // still returned.
            if (result != null)
                result.loadConnection(node);
        } catch (Throwable e) {
            ErrorReporter.report(e, getClass(),
                    "ALGO - create connection from xml");
        }
        return result;
    }
}
