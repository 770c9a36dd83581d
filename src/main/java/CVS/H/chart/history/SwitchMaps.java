/*
 * Package-private class with no fields, methods or constructors declared.
 */
package CVS.H.chart.history;

class  SwitchMaps
{
}
