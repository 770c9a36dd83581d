/*
 * Bare holder of an int counter, a double ratio and a long timestamp.
 */
package CVS.equivalents;

class NumericHolder {
	int counter;
	double ratio;
	long timestamp;
}
