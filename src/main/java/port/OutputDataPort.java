package port;

import CVS.K.algo.PortKind;
import CVS.K.algo.SourceProvider;
import CVS.K.algo.Value2;

/**
 * data output
 */
public class OutputDataPort extends OutputPort implements SourceProvider {

	private Value2 value;

	/**
	 * creates data output port
	 */
	public OutputDataPort(String name) {
		super(name, PortKind.DATA);
	}

	@Override
	public Value2 getSource() {
		return value;
	}

	/**
	 * sets current value
	 */
	public void setValue(Value2 value) {
		this.value = value;
	}

}
