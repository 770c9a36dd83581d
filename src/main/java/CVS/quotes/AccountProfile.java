/*
 * Contract for an account object combining identity and state sources with lifecycle calls (ready,
 * reset, close, dirty flag), account name and code setters, an owner, and accessors to related
 * data providers.
 */
package CVS.quotes;

public interface AccountProfile
//===============
        extends Identifiable, StateSource
//===============
{
    boolean isReady();

    void reset();

    boolean isClosed();

    void close();

    boolean isDirty();

    void markDirty();

    boolean isEnabled();


    String getAccountId();

    void setAccountName(String name);

    String getAccountName();

    void setAccountCode(String accountcode);


    AdapterType getPrimaryRecord();


    AdapterOption getOwner();

    void setOwner(AdapterOption owner);


    MdpFactory getHistory();

    DataSetAccess getSettings();

    MdpDataProvider getLimits();

}
