/*
 * Keeps the list of algo descriptors in config_trading_algos.xml in the settings folder. loadAlgos
 * passes each child of the root node through parseDescriptor and keeps only those that produce a
 * descriptor. saveAlgos turns each descriptor into an "algo" node through toXml, collects them
 * under a new "config" root and writes that root with retry. One lazily built instance serves all
 * callers. Both public methods synchronize on it, so a load and a save never run at the same time.
 * Errors are reported rather than thrown.
 */
package CVS.algo;

import CVS.CVSApplication;
import CVS.collections.ObjectList;
import CVS.collections.ObjectListView;
import CVS.util.ErrorReporter;
import CVS.xml.XmlFile;
import CVS.xml.XmlNode;

import java.util.Vector;

class AlgoConfigStore {
	
	/**
	 * Volatile so that the double-checked locking in getInstance hands other threads a fully
	 * constructed instance.
	 */
	private volatile static AlgoConfigStore instance=null;
	
	public static AlgoConfigStore getInstance() {
		// The unlocked check skips the lock once the instance exists. The second check inside the
		// lock stops two threads that both saw null from each building an instance.
		if (instance==null)
            synchronized (AlgoConfigStore.class) {
                if (instance==null)
                    instance=new AlgoConfigStore();
            }
		return instance;
	}
	
	private AlgoConfigStore() {}
	
	/**
	 * Returns a new list on every call. If loading throws or yields no root, nothing has been
	 * added, so the list comes back empty.
	 */
	public synchronized ObjectList loadAlgos() {
		ObjectList algos=new ObjectList();
		try {
			XmlFile file=new XmlFile(CVSApplication.getSettingsFolder()+"config_trading_algos.xml");
			XmlNode root=file.load();
			if ((root!=null) && (root.getChildCount()>0)) {
				for (XmlNode child : (Vector<XmlNode>)root.getChildren()) {
					AlgoDescriptor descriptor=parseDescriptor(child);
					// An entry missing a required field is skipped instead of ending the load, so
					// one bad entry does not hide the rest.
					if (descriptor==null) continue;
					algos.add(descriptor);
				}
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"TAG - load config file");
		}
		return algos;
	}
	
	/**
	 * - save list of descriptors
	 * 
	 * @param algos ObjectListView
	 */
	public synchronized void saveAlgos(ObjectListView algos) {
		// A null list leaves the file alone. An empty list still writes a "config" root with no
		// children.
		if (algos==null) return;
		try {
			XmlFile file=new XmlFile(CVSApplication.getSettingsFolder()+"config_trading_algos.xml");
			// The root is built fresh from the passed list only, so descriptors that were in the
			// file but are not in the list are not carried over.
			XmlNode root=new XmlNode("config");
			for (AlgoDescriptor descriptor : (Iterable<AlgoDescriptor>)algos) {
				XmlNode algo=toXml(descriptor);
				if (algo==null) continue;
				root.addChild(algo);
			}
			file.saveWithRetry(root,true);
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"TAG - save config file");
		}
	}
	
	/**
	 * Returns null unless id, version, bridge version, name and jar are all present. Only the
	 * description is optional; when missing it becomes "-", so an entry lacking just a description
	 * still loads.
	 */
	private AlgoDescriptor parseDescriptor(XmlNode node) {
		AlgoDescriptor descriptor=null;
		try {
			// get id
			XmlNode temp=node.getChild("algo.id");
			String id=temp!=null ? temp.getText() : null;
			// get version
			temp=node.getChild("algo.version");
			String version=(temp!=null) ? temp.getText() : null;
			// get bridge version
			temp=node.getChild("bridge.version");
			String bridgeVersion=(temp!=null) ? temp.getText() : null;
			// get name
			temp=node.getChild("algo.name");
			String algoName=(temp!=null) ? temp.getText() : null;
			// get description
			temp=node.getChild("algo.description");
			// The description is read with getValue while the other fields use getText. It pairs
			// with toXml, which writes this one field as CDATA.
			String algoDescr=(temp!=null) ? temp.getValue() : null;
			
			// default description when missing
			if (algoDescr==null) algoDescr="-";
			
			// get jar name
			temp=node.getChild("algo.jar");
			String jar=(temp!=null) ? temp.getText() : null;
			// build descriptor if all parsed
			if ((id!=null) && (version!=null) && (bridgeVersion!=null)
				&& (algoName!=null) && (jar!=null)) {
				descriptor=new AlgoDescriptor(id,version,bridgeVersion,algoName,algoDescr,jar);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"TAG - load descriptor from XML");
		}
		return descriptor;
	}
	
	/**
	 * Writes one child per field under the tag names parseDescriptor looks up. If a step throws,
	 * the error is reported and the algo node is still returned with the children added before the
	 * failure, and saveAlgos keeps that node.
	 */
	private XmlNode toXml(AlgoDescriptor descriptor) {
		XmlNode algo=new XmlNode("algo");
		try {
			// save id
			String id=descriptor.getAlgoId();
			XmlNode child=new XmlNode("algo.id");
			child.setText(id);
			algo.addChild(child);
			// save version
			String version=descriptor.getVersion();
			child=new XmlNode("algo.version");
			child.setText(version);
			algo.addChild(child);
			// save bridge version
			String bridge=descriptor.getBridgeVersion();
			child=new XmlNode("bridge.version");
			child.setText(bridge);
			algo.addChild(child);
			// save algo name
			String algoName=descriptor.getAlgoName();
			child=new XmlNode("algo.name");
			child.setText(algoName);
			algo.addChild(child);
			// save algo description
			String algoDescr=descriptor.getDescription();
			child=new XmlNode("algo.description");
			child.setCdata(algoDescr);
			algo.addChild(child);
			// save jar name
			String jar=descriptor.getFilePath();
			child=new XmlNode("algo.jar");
			child.setText(jar);
			algo.addChild(child);
		} catch (Throwable t) {
			ErrorReporter.report(t,getClass(),"TAG - save XML to descriptor");
		}
		return algo;
	}

}
