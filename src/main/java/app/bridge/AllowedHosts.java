/*
 * Builds, once at class load, an insertion-ordered set of the two host names listed in the static
 * block.
 */
package app.bridge;

import java.util.LinkedHashSet;

import kotlin.collections.MapsKt;

// Hosts that belong to the app's own site.
public abstract class AllowedHosts {
    public static final LinkedHashSet allowedHosts;

    static {
        String[] hosts = {"app-portal.example", "www.app-portal.example"};
        // Presized with mapCapacity so both entries fit.
        LinkedHashSet set = new LinkedHashSet<>(MapsKt.mapCapacity(hosts.length));
        for (int i = 0; i < hosts.length; i++) {
            set.add(hosts[i]);
        }
        allowedHosts = set;
    }
}
