package CVS.order;

public enum FeedSource
{
    TT,

    CQG,

    OAK,

    RTH,

    PTS,

    QST_FIX,

    QOR;

    /**
     * Returns the priority rank of the given source.
     *
     * @param source The source to rank; may be null
     * @return The rank of the source; 0 for null
     */
    public static int priorityOf(FeedSource source)
    {
        if (source == null)
            return 0;

        // Ranks run from 1 for QOR to 7 for QST_FIX, and null ranks 0.
        switch (source)
        {
            case TT:
                return 5;

            case CQG:
                return 2;

            case OAK:
                return 3;

            case RTH:
                return 4;

            case PTS:
                return 6;

            case QST_FIX:
                return 7;

            case QOR:
                return 1;

            // Reached only by a constant added later without its own case.
            default:
                return 8;
        }
    }
}
