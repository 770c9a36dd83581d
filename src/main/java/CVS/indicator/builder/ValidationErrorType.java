/*
 * Kinds of validation error; IndicatorValidator tags each of its issues VARIABLE_NOT_DEFINED.
 */
package CVS.indicator.builder;

public enum ValidationErrorType
{
	UNDEFINED,
	VARIABLE_NOT_DEFINED,
	FUNCTION_NOT_DEFINED
}
