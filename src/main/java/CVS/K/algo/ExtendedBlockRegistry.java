package CVS.K.algo;

/**This is an extended algo register.
 */
public interface ExtendedBlockRegistry extends BlockRegistry {
	
}
