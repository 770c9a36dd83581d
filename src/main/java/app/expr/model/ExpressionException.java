/*
 * Checked exception thrown when a term's name is not a known filter.
 */
package app.expr.model;

public class ExpressionException extends Exception
{
	public ExpressionException( String message )
	{
		super( message );
	}
}
