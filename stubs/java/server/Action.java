// Stand-in for the site's server: one action of the small server's API (form fields in, JSON out).
package server;

import java.util.Map;

public interface Action {
    /** Returns a Gson JsonElement (object or array), or a String that is already JSON text. */
    Object handle(Map<String, String> params) throws Exception;
}
