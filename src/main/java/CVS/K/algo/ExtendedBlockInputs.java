package CVS.K.algo;

/**Interface for extended block inputs.
 */
public interface ExtendedBlockInputs extends BlockInputs {

}
