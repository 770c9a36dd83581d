/*
 * Creates the four concrete port kinds. createVariable and createParameter return input and output
 * data ports with the requested data type set right after construction, while createConstant and
 * createString return input and output signal ports built from the name alone.
 */
package CVS.K.algo;

import CVS.LifecycleObject;
import port.InputDataPort;
import port.InputSignalPort;
import port.OutputDataPort;
import port.OutputSignalPort;

public class PortFactory extends LifecycleObject
{
	protected PortFactory() {
		
	}
	
	@Override
	protected void release()
	{
		if(isReleased2())
			return;
		
		super.release();
	}
	
	//==================
	// port factory
	//==================
	
	public InputDataPort createVariable(String name, InputType dataType) {
		InputDataPort port = new InputDataPort(name);
		port.setDataType(dataType);
		return port;
	}
	
	public OutputDataPort createParameter(String name, InputType dataType) {
		OutputDataPort port = new OutputDataPort(name);
		port.setDataType(dataType);
		return port;
	}
	
	public InputSignalPort createConstant(String name) {
		return new InputSignalPort(name);
	}
	
	public OutputSignalPort createString(String name) {
		return new OutputSignalPort(name);
	}
}
