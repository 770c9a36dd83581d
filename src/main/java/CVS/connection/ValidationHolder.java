/*
 * Holds the host a validation is for and, once set, its XML result. resultSet separates "no result
 * yet" from a result set to null, so hasResult is the check to use, not a null test. Creation and
 * finalization are reported to InstanceMonitor.
 */
package CVS.connection;

import CVS.LifecycleObject;
import CVS.test.InstanceMonitor;
import CVS.xml.XmlNode;

public class ValidationHolder extends LifecycleObject {
	
	private String host;

	private XmlNode result;
	
	private boolean resultSet;
	
	public ValidationHolder( String host ) {
		InstanceMonitor.getInstance().onInstanceCreated( getClass() );
		this.host = host;
		this.result = null;
		this.resultSet = false;
	}

	@Override
	public void release() {
		if( isReleased2() ) return;
		// resultSet is left as it was, so after release hasResult can be true while getResult
		// returns null.
		result = null;
		super.release();
	}	
	
	@Override
	protected void finalize() throws Throwable {
		InstanceMonitor.getInstance().onInstanceReleased( getClass() );
		super.finalize();
	}
	
	public String getHost() {
		return host;
	}
	
	public void setResult( XmlNode r ) {
		result = r;
		resultSet = true;
	}
	
	public XmlNode getResult() {
		return result;
	}
	
	public boolean hasResult() {
		return resultSet;
	}
	
}
