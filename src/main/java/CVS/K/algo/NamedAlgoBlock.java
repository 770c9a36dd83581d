package CVS.K.algo;

/**
 * Algorithm whose name is built as
 * <code><i>id</i>_<i>version</i></code> of its descriptor.
 * */
public class NamedAlgoBlock extends Algorithm {
    public NamedAlgoBlock(AlgoDescriptor descriptor, XmlLookup registry) {
        // For example, id "avg" and version 3 give the name "avg_3".
        super(descriptor.getId() + "_" + descriptor.getVersion(), descriptor,
                registry);
    }

    @Override
    public void release() {
        // Release runs once; later calls return at once.
        if (isReleased2())
            return;
        super.release();
    }

}
