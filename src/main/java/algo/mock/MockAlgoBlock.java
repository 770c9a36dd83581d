/*
 * Mock block whose ports and parameters come from XML, leaving its define hooks empty.
 * defineFromXml reads the inputs, outputs and parameters children and then resets the signal state
 * of the MockBlockBase that createContext supplies.
 */
package algo.mock;

import CVS.K.algo.AlgoBlock;
import CVS.K.algo.AlgoEnumCodes;
import CVS.K.algo.Algorithm3;
import CVS.K.algo.BlockFactory;
import CVS.K.algo.PortFactory;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

import java.util.Vector;

public class MockAlgoBlock extends AlgoBlock {

	public MockAlgoBlock(String iconFileId, String id) {
		super(iconFileId, id);
	}
	
	@Override
	protected void initialize() {
	}

	@Override
	protected void defineOutputs() {
	}

	@Override
	protected void defineInputs() {
	}

	@Override
	protected Algorithm3 createContext() {
		return new MockBlockBase(this);
	}

	/**
	 * Each input or output child needs id and type attributes. Type "data" also needs kind, which
	 * AlgoEnumCodes.parameterTypeFromName maps to a parameter type, and type "signal" adds a
	 * signal port. Children with other types or missing attributes are skipped; for example, a
	 * child with id="go" and type="signal" adds an input signal named go.
	 */
	public void defineFromXml(XmlNode xmlNode) {
		try {
			PortFactory pf = getChildBlocks();
			BlockFactory bf = getStaticInputs();
			XmlNode node;
			
			XmlNode inputs = xmlNode.getChild("inputs");
			if (inputs != null) {
				String id;
				String type;
				String kind;
				for(XmlNode child : (Vector<XmlNode>) inputs.getChildren()) {
					id = child.getAttribute("id");
					if (id == null) continue;
					
					type = child.getAttribute("type");
					if (type == null) continue;
					
					if (type.equals("data")) {
						kind = child.getAttribute("kind");
						if (kind == null) continue;						
						addInput(pf.createVariable(id, AlgoEnumCodes.parameterTypeFromName(kind)));
					} else if (type.equals("signal")) {
						addInputSignal(pf.createConstant(id));						
					}
				}
			}
			
			XmlNode output = xmlNode.getChild("outputs");
			if (output != null) {
				String id;
				String type;
				String kind;
				for(XmlNode child : (Vector<XmlNode>) output.getChildren()) {
					id = child.getAttribute("id");
					if (id == null) continue;
					
					type = child.getAttribute("type");
					if (type == null) continue;
					
					if (type.equals("data")) {
						kind = child.getAttribute("kind");
						if (kind == null) continue;						
						addOutput(pf.createParameter(id, AlgoEnumCodes.parameterTypeFromName(kind)));
					} else if (type.equals("signal")) {
						addOutputTarget(pf.createString(id));						
					}
				}
			}
			
			// Parameter children are passed to the factory without any attribute checks. After all
			// parts are added, the context's signals are reset, and that cast works because both
			// createContext versions return a MockBlockBase.
			node = xmlNode.getChild("parameters");
			if (node != null) {
				for(XmlNode child : (Vector<XmlNode>) node.getChildren()) {
					addParameter(bf.createBlockFromXml(child));
				}
			}
			
			((MockBlockBase)getContext()).resetSignals();
		} catch (Throwable ex) {
			// A failure partway leaves the ports already added in place.
			ErrorReporter.report(ex, getClass(), "ALGO - define the mock block from XML");
		}
	}	
}
