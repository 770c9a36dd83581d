/*
 * Marker type for study descriptors; declares nothing beyond TypedDescriptor.
 */
package CVS.chart;

public interface StudyMarker extends TypedDescriptor
{
}
