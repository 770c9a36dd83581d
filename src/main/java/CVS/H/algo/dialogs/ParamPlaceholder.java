/*
 * Empty class with no fields, methods or behavior of its own.
 */
package CVS.H.algo.dialogs;

class ParamPlaceholder
{
}
