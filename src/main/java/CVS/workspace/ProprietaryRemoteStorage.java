package CVS.workspace;

/**
 * The splash page of the products that publish their own, in one language.
 */
class ProprietaryRemoteStorage extends RemoteStorage
{
    ProprietaryRemoteStorage(WorkspacesFrame owner)
    {
        super(owner);
    }

    @Override
    String getFileName()
    {
        return "splash_page.xml";
    }
}
