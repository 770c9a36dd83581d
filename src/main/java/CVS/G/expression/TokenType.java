package CVS.G.expression;

/**
 * Token types.
 * 
 * A token is a trimmed substring of a mathematical expression.
 * 
 * Tokens can be classified into operators, functions, constants
 * and variables.
 */
enum TokenType {
	/** Operators. */
	OPERATOR,

	/** Functions. */
	FUNCTION,

	/** Constants result in a value that does not depend
	 on any user defined variable. */
	CONSTANT,

	/** Variables result in a value that depends
	 on a user defined variable. */
	VARIABLE,

	/** Subexpressions are groups of tokens that are compiled as one. */
	EXPRESSION
}
