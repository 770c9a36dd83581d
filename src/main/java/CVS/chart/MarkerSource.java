/*
 * Extends TypedDescriptor and adds no methods of its own.
 */
package CVS.chart;

public interface MarkerSource extends TypedDescriptor {
	
}
