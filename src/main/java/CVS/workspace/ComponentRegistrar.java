package CVS.workspace;

import load.descriptors.Descriptor;

/**
 * Receives descriptors of registered components.
 */
public interface ComponentRegistrar {

    /**
     * Indicates a component has been descriptorized.
     * 
     * @param descriptor The descriptor representing the component.
     */
    public void register(Descriptor descriptor);
}
