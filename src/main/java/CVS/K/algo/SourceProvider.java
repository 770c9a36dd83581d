package CVS.K.algo;

/**Interface implemented by objects that provide access to their source.
 */
public interface SourceProvider {

	/**Return the source used for this value.
	 * @return the source
	 */
	Value2 getSource();
}
