// Stand-in for the site's server: the actions of browsing (category archive, search, user profile, comments).
package server;

final class BrowseActions {

    private BrowseActions() {
    }

    static void register(SiteServer s, Store store) {
    }
}
