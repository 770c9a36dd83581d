package CVS.workspace;

import java.util.Objects;

/**
 * Fixed 940 by 400 size; same page LtpStartPage returns for other types.
 */
class QtStartPage implements SizeProvider
{
    QtStartPage(WorkspacesFrame s)
    {
        Objects.requireNonNull(s);
    }

    @Override
    public int getPreferredWidth()
    {
        return 940;
    }

    @Override
    public int getPreferredHeight()
    {
        return 400;
    }

    @Override
    public String getName()
    {
        return "QT";
    }

    @Override
    public String getUrl()
    {
        return "http://www.start-page.example/welcome/";
    }
}
