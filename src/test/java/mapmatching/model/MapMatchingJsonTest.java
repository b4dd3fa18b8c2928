/*
 * Checks that a Gson built with the adapters from MapMatchingAdapterFactory reads a map-matching
 * reply and an error reply into model objects and writes them back as equivalent JSON.
 */
package mapmatching.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;

import org.junit.Test;

public class MapMatchingJsonTest {

  /**
   * The reply holds one matching with one leg, a step, a speed annotation, route options and a
   * voice locale, plus two tracepoints, the second of which is a JSON null.
   */
  private static final String REPLY = "{\"code\":\"Ok\",\"matchings\":[{\"distance\":1200.5,\"duration\":95,"
      + "\"geometry\":\"abc\",\"weight\":101.2,\"weight_name\":\"routability\",\"confidence\":0.8,"
      + "\"legs\":[{\"distance\":1200.5,\"duration\":95,\"weight\":101.2,\"summary\":\"Main St\","
      + "\"steps\":[{\"name\":\"Main St\"}],\"annotation\":{\"speed\":[12.5,13]}}],"
      + "\"routeOptions\":{\"profile\":\"driving\",\"geometries\":\"polyline6\"},\"voiceLocale\":\"en\"}],"
      + "\"tracepoints\":[{\"matchings_index\":0,\"alternatives_count\":2,\"waypoint_index\":0,"
      + "\"name\":\"Main St\",\"location\":[51.38,35.68]},null]}";

  /**
   * Both fromJson and toJson go through the factory's adapters, so each test exercises reading and
   * writing.
   */
  private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(MapMatchingAdapterFactory.create()).create();

  @Test
  public void readsAReplyAndWritesItBackUnchanged() {
    MapMatchingResponse response = gson.fromJson(REPLY, MapMatchingResponse.class);
    MapMatchingRoute route = response.getMatchings().get(0);
    assertEquals("Ok", response.getCode());
    assertEquals(1200.5, route.getDistance(), 0);
    assertEquals("Main St", route.getLegs().get(0).getSummary());
    assertEquals("driving", route.getRouteOptions().getProfile());
    assertEquals(Integer.valueOf(2), response.getTracepoints().get(0).getAlternativesCount());
    // The null tracepoint must stay in the list as a null entry, not be dropped, or get(1) would
    // fail.
    assertNull(response.getTracepoints().get(1));
    // Parsed trees are compared, so key order and spacing don't matter, but every member and the
    // null tracepoint must be written back.
    assertEquals(JsonParser.parseString(REPLY), JsonParser.parseString(gson.toJson(response)));
  }

  @Test
  public void readsAnError() {
    MapMatchingError error = gson.fromJson("{\"code\":\"NoMatch\",\"message\":\"none\"}", MapMatchingError.class);
    assertEquals("NoMatch", error.getCode());
    assertEquals("none", error.getMessage());
    // Passes only if MapMatchingError's equals compares contents, since the value read back is a
    // new instance.
    assertEquals(error, gson.fromJson(gson.toJson(error), MapMatchingError.class));
  }
}
