/*
 * Pairs a name with an AlgoDescriptor block; both are set only in the constructor.
 */
package CVS.K.algo;

public class Endpoint {

	private String name;
	private AlgoDescriptor block;
	
	public Endpoint(String name, AlgoDescriptor block) {
		this.name = name;
		this.block = block;
	}
	
	public String getName() {
		return name;
	}
	
	public AlgoDescriptor getBlock() {
		return block;
	}
}
