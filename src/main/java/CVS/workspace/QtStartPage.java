/*
 * Fixed start-page description with a 940 by 400 size, the name "QT" and one constant address
 * string.
 */
package CVS.workspace;

import java.util.Objects;

class QtStartPage implements SizeProvider
{
    QtStartPage(WorkspacesFrame s)
    {
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(s);
    }

    @Override
    public int getWidth()
    {
        return 940;
    }

    @Override
    public int getHeight()
    {
        return 400;
    }

    @Override
    public String getName()
    {
        return "QT";
    }

    @Override
    public String getDescription()
    {
        return "http://www.start-page.example/welcome/";
    }
}
