package com.lanrerio.bd.daffodil.driver_login;

/**
 * A bus the driver can pick. Two items are equal when their names are equal, because
 * DriverStartRouteFragment finds the picked bus in DriverLoggedIn.buses by its shown name.
 */
public class BusItem {
    private String id;
    private String name;

    public BusItem(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Builds a lookup key from a name only; its id is null.
     */
    public BusItem(String name) {
        // Only equals and indexOf use this instance; its getId returns null.
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BusItem)) return false;
        BusItem other = (BusItem) o;
        // The id is ignored, so two buses with the same name count as one and a lookup finds the
        // first.
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // This matches equals: equal names give equal hashes.
        return name == null ? 0 : name.hashCode();
    }
}
