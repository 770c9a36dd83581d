package CVS.workspace;

/**
 * The splash page published in French.
 */
class FrenchRemoteStorage extends RemoteStorage
{
    FrenchRemoteStorage(WorkspacesFrame owner)
    {
        super(owner);
    }

    @Override
    String getFileName()
    {
        return "splash_page_fr.xml";
    }
}
