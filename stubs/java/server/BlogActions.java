// Stand-in for the site's server: the actions of the blog (categories, posts, one post).
package server;

final class BlogActions {

    private BlogActions() {
    }

    static void register(SiteServer s, Store store) {
    }
}
