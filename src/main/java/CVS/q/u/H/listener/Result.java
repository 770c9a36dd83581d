/*
 * Value holder passed to ResultListener; it keeps an object, an account description and a string
 * exactly as the constructor received them.
 */
package CVS.q.u.H.listener;

import CVS.orderentry2.AccountDescription;

public class Result {
	
	private Object name;
	private String value;
	private AccountDescription type;
	
	public Result(Object nm, AccountDescription ad, String vl) {
		name = nm;
		type = ad;
		value = vl;
	}
	
	public String getName() {
		return value;
	}
	
	public Object getValue() {
		return name;
	}
	
	public AccountDescription getType() {
		return type;
	}
	
}
