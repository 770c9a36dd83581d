package CVS.K.algo;

/**Extended value provider.
 */
public interface ExtendedValueProvider extends ValueProvider {

}
