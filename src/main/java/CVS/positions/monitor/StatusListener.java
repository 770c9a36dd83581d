package CVS.positions.monitor;

/**
 * This public interface is used to retrieve any event about changed or modified state of an {@link ExpandEditor} component.
 */
public interface StatusListener {

   /**
    * Informs this listener about the new state of a descriptor which will be represented by and {@link ExpandDescriptor}.
    */
   void statusChanged(ExpandDescriptor descriptor);

}
