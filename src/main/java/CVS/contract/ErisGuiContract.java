/*
 * Wraps an ErisContract as a Contract, with null for the other two arguments.
 */
package CVS.contract;

/**
 * ERIS wrapper contract.
 *
 */
public class ErisGuiContract extends Contract {

   public ErisGuiContract(ErisContract contract) {
      super(contract, null, null);
   }

}
