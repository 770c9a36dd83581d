/*
 * Chooses whether contract descriptions begin with the instrument's short name.
 */
package order.description;

public enum ContractNameMode
{
    WITH_CONTRACT_NAME,
    WITHOUT_CONTRACT_NAME
}
