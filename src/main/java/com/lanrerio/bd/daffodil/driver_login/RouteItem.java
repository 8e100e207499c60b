package com.lanrerio.bd.daffodil.driver_login;

/**
 * A route the driver can start. Two items are equal when their names are equal, because
 * DriverStartRouteFragment finds the picked route in DriverLoggedIn.routes by its shown name.
 * The start and end stop names and positions are accepted but not stored.
 */
public class RouteItem {
    private String id;
    private String name;

    public RouteItem(String id, String name, String startName, String startLatLong, String endName, String endLatLong) {
        this.id = id;
        this.name = name;
    }

    /**
     * Builds a lookup key from a name only; its id is null.
     */
    public RouteItem(String name) {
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
        if (!(o instanceof RouteItem)) return false;
        RouteItem other = (RouteItem) o;
        // The id is ignored, so two routes with the same name count as one and a lookup finds the
        // first.
        return name == null ? other.name == null : name.equals(other.name);
    }

    @Override
    public int hashCode() {
        // This matches equals: equal names give equal hashes.
        return name == null ? 0 : name.hashCode();
    }
}
