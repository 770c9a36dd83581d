package CVS.workspace;

/**
 * The splash page published in English.
 */
class EnglishRemoteStorage extends RemoteStorage
{
    EnglishRemoteStorage(WorkspacesFrame owner)
    {
        super(owner);
    }

    @Override
    String getFileName()
    {
        return "splash_page_en.xml";
    }
}
