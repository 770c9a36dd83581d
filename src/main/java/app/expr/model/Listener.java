/*
 * Callback that receives the previewed expression text after each edit.
 */
package app.expr.model;

public interface Listener
{
	public void onChange( String expressionTxt );
}
