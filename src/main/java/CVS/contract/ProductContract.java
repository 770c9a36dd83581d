package CVS.contract;

/**
 * This class represent product level wrapper which wrap security.
 */
public class ProductContract
            extends Contract {

    ProductContract(Security security) {
        super(security, null, null);
    }

    /**
     * Index of the wrapped security when it is indexed, 1 otherwise.
     */
    public int getMultiplier() {
        // An Indexed instrument reports its own index, even 0; any other instrument reports 1.
        if (getInstrument() instanceof Indexed indexed) {
            return indexed.getIndex();
        }
        return 1;
    }

}
