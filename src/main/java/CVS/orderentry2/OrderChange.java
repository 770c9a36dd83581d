package CVS.orderentry2;

enum OrderChange {
    ADDED, UPDATED, NOTHING;

    // ADDED wins over UPDATED, UPDATED over NOTHING, null counts as no result
    public static OrderChange merge(OrderChange first, OrderChange second) {
        if (first == null) return second;
        if (second == null) return first;
        if (first == NOTHING) return second;
        if (second == NOTHING) return first;
        if (first == UPDATED) return second;
        if (second == UPDATED) return first;
        return first;
    }
}
