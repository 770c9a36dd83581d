package CVS.whatif.plotter;

/**
 * Callback for edit and delete actions on a chart data descriptor.
 */
public interface DescriptorActions extends DescriptorListener {
}
