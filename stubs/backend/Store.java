/*
 * Part of the backend stand-in (see BackendServer): the server's data, kept in memory and seeded from seed.json.
 */
package backend;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Store {

    /** The seed data, as loaded; endpoints change it in place. */
    public final JsonObject data = BackendServer.seed("seed.json");
    /** user id -> user profile */
    public final Map<String, JsonObject> users = new LinkedHashMap<>();
}
