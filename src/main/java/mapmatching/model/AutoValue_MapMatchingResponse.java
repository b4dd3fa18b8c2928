/*
 * Converts map matching responses to and from JSON with Gson. The nested adapter writes code,
 * message, matchings and tracepoints as one object and rebuilds an AutoValue_MapMatchingResponse
 * from them. Each list is delegated to the adapter Gson supplies for a List of routes or a List of
 * tracepoints. Three adapter fields are looked up from the Gson instance on first use and reused
 * by both write and read.
 */
package mapmatching.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;

final class AutoValue_MapMatchingResponse extends AbstractMapMatchingResponse {

  /**
   * Passes straight to AbstractMapMatchingResponse, which throws NullPointerException when code is
   * null and stores both lists as given.
   */
  AutoValue_MapMatchingResponse(String code, String message, List<MapMatchingRoute> matchings, List<MapMatchingTracepoint> tracepoints) {
    super(code, message, matchings, tracepoints);
  }

  public static final class MapMatchingResponseTypeAdapter extends TypeAdapter<MapMatchingResponse> {
    private final Gson gson;
    private volatile TypeAdapter<String> stringAdapter;
    /**
     * Built from a parameterized List type so that Gson picks the element adapter for
     * MapMatchingRoute. The unchecked cast is needed because getParameterized returns a wildcard
     * token.
     */
    private volatile TypeAdapter<List<MapMatchingRoute>> matchingsAdapter;
    private volatile TypeAdapter<List<MapMatchingTracepoint>> tracepointsAdapter;

    public MapMatchingResponseTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter writer, MapMatchingResponse object) throws IOException {
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      writer.name("code");
      // The check covers any MapMatchingResponse passed in, even though instances built through
      // AbstractMapMatchingResponse always have a code.
      if (object.getCode() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(writer, object.getCode());
      }
      writer.name("message");
      if (object.getMessage() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<String> stringAdapter1 = this.stringAdapter;
        if (stringAdapter1 == null) {
          this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
        }
        stringAdapter1.write(writer, object.getMessage());
      }
      writer.name("matchings");
      // A null list is written as JSON null, while an empty list goes to the list adapter and
      // appears as []. Read keeps that distinction, because a null value leaves the field null.
      if (object.getMatchings() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<List<MapMatchingRoute>> matchingsAdapter = this.matchingsAdapter;
        if (matchingsAdapter == null) {
          this.matchingsAdapter = matchingsAdapter = (TypeAdapter<List<MapMatchingRoute>>) gson.getAdapter(TypeToken.getParameterized(List.class, MapMatchingRoute.class));
        }
        matchingsAdapter.write(writer, object.getMatchings());
      }
      writer.name("tracepoints");
      if (object.getTracepoints() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<List<MapMatchingTracepoint>> tracepointsAdapter = this.tracepointsAdapter;
        if (tracepointsAdapter == null) {
          this.tracepointsAdapter = tracepointsAdapter = (TypeAdapter<List<MapMatchingTracepoint>>) gson.getAdapter(TypeToken.getParameterized(List.class, MapMatchingTracepoint.class));
        }
        tracepointsAdapter.write(writer, object.getTracepoints());
      }
      writer.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public MapMatchingResponse read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      reader.beginObject();
      String code = null;
      String message = null;
      List<MapMatchingRoute> matchings = null;
      List<MapMatchingTracepoint> tracepoints = null;
      while (reader.hasNext()) {
        String _name = reader.nextName();
        // Null values are skipped, leaving the local at null. For code, this means the constructor
        // call at the end throws.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          continue;
        }
        switch (_name) {
          case "code":
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            code = stringAdapter.read(reader);
            break;
          case "message":
            TypeAdapter<String> stringAdapter1 = this.stringAdapter;
            if (stringAdapter1 == null) {
              this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
            }
            message = stringAdapter1.read(reader);
            break;
          case "matchings":
            TypeAdapter<List<MapMatchingRoute>> matchingsAdapter = this.matchingsAdapter;
            if (matchingsAdapter == null) {
              this.matchingsAdapter = matchingsAdapter = (TypeAdapter<List<MapMatchingRoute>>) gson.getAdapter(TypeToken.getParameterized(List.class, MapMatchingRoute.class));
            }
            matchings = matchingsAdapter.read(reader);
            break;
          case "tracepoints":
            TypeAdapter<List<MapMatchingTracepoint>> tracepointsAdapter = this.tracepointsAdapter;
            if (tracepointsAdapter == null) {
              this.tracepointsAdapter = tracepointsAdapter = (TypeAdapter<List<MapMatchingTracepoint>>) gson.getAdapter(TypeToken.getParameterized(List.class, MapMatchingTracepoint.class));
            }
            tracepoints = tracepointsAdapter.read(reader);
            break;
          // Keys other than the four above are skipped, so extra fields in the payload do not
          // break parsing.
          default:
            reader.skipValue();
        }
      }
      reader.endObject();
      // Any JSON object without a non-null "code", such as {"matchings":[]}, reaches this call
      // with code null and fails with NullPointerException("Null code"). The other three fields
      // may be null.
      return new AutoValue_MapMatchingResponse(code, message, matchings, tracepoints);
    }
  }
}
