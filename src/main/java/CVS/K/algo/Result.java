/*
 * Outcome value: the shared SUCCESS instance is the only ok one, and package code builds failures
 * that carry a message, which toString shows after "Error: ".
 */
package CVS.K.algo;

public class Result {

	public static final Result SUCCESS = new Result();
	
	private boolean ok;
	private String message;
	
	private Result() {
		this.ok = true;
		this.message = null;
	}
	
	Result(String message) {
		this.ok = false;
		this.message = message;
	}
	
	public boolean isOk() {
		return ok;
	}
	
	@Override
	public String toString() {
		if(ok)
			return "Success";
		
		return "Error: " + message;
	}
}
