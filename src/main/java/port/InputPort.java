/*
 * Input port configured from XML: the "kind" attribute sets its data type and the "role" attribute
 * sets its mode constraint.
 */
package port;

import CVS.K.algo.AlgoEnumCodes;
import CVS.K.algo.InputType;
import CVS.K.algo.PortKind;
import CVS.K.algo.PortMode;
import CVS.K.algo.Port;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**
 * input port
 */
public class InputPort extends Port {

	/**
	 * creates input port
	 *
	 * @param name name
	 * @param type required kind
	 */
	public InputPort(String name, PortKind type) {
		super(name, type);
	}

	@Override
	public void loadXml(XmlNode node) {
		try {
			String sArgType = node.getAttribute("type");
			String sParamType = node.getAttribute("kind");
			String sArgMode = node.getAttribute("role");
			if (AlgoEnumCodes.argKindFromName(sArgType) != null)
			{
			}
			// Each setting is applied only when its name maps to a known code, so absent or
			// unknown attributes leave the port as constructed.
			InputType paramType = AlgoEnumCodes.parameterTypeFromName(sParamType);
			if (paramType != null)
			{
				setDataType(paramType);
			}
			PortMode portMode = AlgoEnumCodes.argModeFromName(sArgMode);
			if (portMode != null) {
				setConstraint(portMode);
			}
		} catch (Throwable e) {
			// Errors are reported and swallowed; a data type applied before the failure stays set.
			ErrorReporter.report(e, getClass(), "ALGO - load input port from XML");
		}
	}

}
