package CVS.K.algo;

import port.InputDataPort;
import port.InputSignalPort;
import port.OutputDataPort;
import port.OutputSignalPort;
import CVS.LifecycleObject;
import CVS.util.ErrorReporter;
import CVS.xml.XmlNode;

/**Algo blocks are key elements in an algorithm.  This is an abstract class.
 * A block has a name, a label, an id, parameters, data and signal
 * inputs and outputs, child blocks and a context.
 */
public abstract class AlgoBlock extends LifecycleObject {

	private final String name;          //the block name
	private final String label;         //the block label (used in the UI)
	private String blockId;             //the block ID (unique per algo - key) 

	private final ParamList parameters;       //the parameters for this block
	private final BlockFactory staticInputs;  //the static inputs

	private final PortList inputs;       //the data inputs of this block
	private final PortList outputs;       //the data outputs of this block
	private final PortList inputSignals;  //the input signals of this block
	private final PortList outputTargets; //the output signal target

	private final PortFactory childBlocks;  //the inner algos (children blocks)
	private Algorithm3 context;
	
	/**Constructor protected used for children. Create a block with given name and label.
	 * The parameters, static inputs, data inputs, data outputs, input signals, 
	 * output targets and child blocks are initialized empty, then the outputs
	 * and inputs are defined and the context is created.
	 * @param name the name of this block. 
	 * @param label the label of this block (user can change this).
	 */
	protected AlgoBlock(String name, String label) {

		this.name = name;
		this.label = label;

		// Every list must exist before defineOutputs and defineInputs run, since those calls add
		// ports to them.
		parameters = new ParamList();
		staticInputs = new BlockFactory();
		inputs = new PortList();
		outputs = new PortList();
		inputSignals = new PortList();
		outputTargets = new PortList();
		childBlocks = new PortFactory();
		
		//aici apelez metodele de initializare - declaratii
		defineOutputs();
		// Outputs are defined before inputs.
		defineInputs();

		// The context is created last, after all ports are declared.
		context = createContext();
	}

	/**Release all resources of this block. 
	 */
	@Override
	protected void release() {
		// The guard makes a second release a no-op.
		if (isReleased2()) {
			return;
		}
		// The context is released first and super.release last, after every owned list.
		context.release();
		childBlocks.release();
		inputs.release();
		outputs.release();
		inputSignals.release();
		outputTargets.release();
		staticInputs.release();
		parameters.release();
		super.release();
	}
	
	protected abstract void initialize();

	/**Return the label of this block. The label can be set by user and it is 
	 * displayed on the UI. 
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}
	
	/**Return the name of this block.
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**Return the id of this block. The id is unique within an algo.
	 * @return the blockId (id of this block)
	 */
	public String getBlockId() {
		// This is null until loadXml has run.
		return blockId;//the blockId is set when the block is loaded from XML
	}
	
	/**Define the outputs (add outputs to the blocks).
	 */
	protected abstract void defineOutputs();

	/**Return the parameters of this block.
	 * @return the parameters
	 */
	public BlockInputs getParameters() {
		return parameters;
	}
	
	/**Add a parameter to the parameters list. 
	 * Used for algorithms that have parameters.
	 * @param param the parameter to be added
	 */
	protected void addParameter(Param2 param) {
		parameters.addParam(param);
	}

	/**Return the static inputs of this block.
	 * @return the static inputs
	 */
	protected BlockFactory getStaticInputs() {
		return staticInputs;
	}
	
	/**Define the inputs (add inputs to the blocks).
	 */
	protected abstract void defineInputs();

	/**Return the data inputs list for this block (containing input ports).
	 * @return the list of data inputs
	 */
	public BlockOutputs getInputs() {
		return inputs;
	}
	
	/**Return the input signals list for this block (containing input ports).
	 * @return the list of signal inputs
	 */
	public BlockOutputs getInputSignals() {
		return inputSignals;
	}
	
	/**Add a data input to the list of data inputs.
	 * @param input the input to be added
	 */
	protected void addInput(InputDataPort input) {
		inputs.addPort(input);
	}
	
	/**Add an input signal to the list of input signals (input triggers).
	 * @param inputSignal the input signal port
	 */
	protected void addInputSignal(InputSignalPort inputSignal) {
		inputSignals.addPort(inputSignal);
	}

	/**Return the data outputs of this block (containing output ports).
	 * @return the outputs 
	 */
	public BlockOutputs getOutputs() {
		return outputs;
	}

	/**(on send) Return the output targets for this block (containing output signal ports).
	 * @return the list of signal output targets
	 */
	public BlockOutputs getOutputTargets() {
		return outputTargets;
	}

	/**Add an output to the list of outputs
	 * @param output the output port
	 */
	protected void addOutput(OutputDataPort output) {
		outputs.addPort(output);
	}
	
	/**(on send) Add an output target for this block.
	 * @param outputTarget the output signal port
	 */
	protected void addOutputTarget(OutputSignalPort outputTarget) {
		outputTargets.addPort(outputTarget);
	}
	
	/**Return this block's child blocks factory.
	 * @return the child blocks
	 */
	protected PortFactory getChildBlocks() {
		return childBlocks;
	}

	/**Load a block node from given XmlNode. 
	 * If any of inputs, outputs or parameters XmlNodes are missing
	 * then that respective section(inputs, outputs or parameters) of the
	 * block is left unchanged
	 * @param blockNode the block node from xml
	 */
	void loadXml(XmlNode blockNode) {
		try {
			// The id is assigned before the sections are read, so it stays set if a later section
			// fails.
			blockId = blockNode.getValue();
			XmlNode inputsNode = blockNode.getChild("inputs");
			if (inputsNode != null) {
				// The same "inputs" node is given to both the data list and the signal list. The
				// outputs node below is handled the same way.
				inputs.loadPorts(inputsNode);
				inputSignals.loadPorts(inputsNode);
			}
			XmlNode outputsNode = blockNode.getChild("outputs");
			if (outputsNode != null) {
				outputs.loadPorts(outputsNode);
				outputTargets.loadPorts(outputsNode);
			}
			XmlNode parametersNode = blockNode.getChild("parameters");
			if (parametersNode != null) {
				parameters.loadParams(parametersNode);
			}
		} catch (Throwable t) {
			ErrorReporter.report(t, getClass(), "ALGO - load block from XML");
		}
	}
	
	protected abstract Algorithm3 createContext();

	public Algorithm3 getContext() {
		return context;
	}
	
}
