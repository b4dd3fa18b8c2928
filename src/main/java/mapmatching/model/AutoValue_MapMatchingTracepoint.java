/*
 * Holds a map matching tracepoint and carries the Gson adapter that turns it into JSON and back.
 * write emits all five keys every time, nulls included. read collects whichever known keys appear,
 * skips the rest and builds a new instance through the constructor. Each delegate adapter is
 * fetched from the Gson on first use and kept in a field for later calls.
 */
package mapmatching.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_MapMatchingTracepoint extends AbstractMapMatchingTracepoint {

  /**
   * All five values go to the superclass unchanged, and any of them may be null.
   */
  AutoValue_MapMatchingTracepoint(Integer matchingsIndex, Integer alternativesCount, Integer waypointIndex, String name, double[] rawLocation) {
    super(matchingsIndex, alternativesCount, waypointIndex, name, rawLocation);
  }

  /**
   * The adapter holds the Gson instance it asks for delegates, and one adapter can serve repeated
   * reads and writes.
   */
  public static final class MapMatchingTracepointTypeAdapter extends TypeAdapter<MapMatchingTracepoint> {
    private final Gson gson;
    /**
     * These fields are volatile so a delegate stored by one thread is seen by others; if two
     * threads miss at once, both fetch from gson and the later store wins.
     */
    private volatile TypeAdapter<Integer> integerAdapter;
    private volatile TypeAdapter<String> stringAdapter;
    private volatile TypeAdapter<double[]> array__doubleAdapter;

    public MapMatchingTracepointTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter writer, MapMatchingTracepoint object) throws IOException {
      // A null tracepoint is written as JSON null, not as an empty object.
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      // The JSON keys are snake_case while the getters are camelCase, so read must switch on these
      // same five names.
      writer.name("matchings_index");
      if (object.getMatchingsIndex() == null) {
        writer.nullValue();
      } else {
        // The three Integer keys share one integerAdapter field, so the first one written fetches
        // it and the others reuse it.
        TypeAdapter<Integer> integerAdapter = this.integerAdapter;
        if (integerAdapter == null) {
          this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
        }
        integerAdapter.write(writer, object.getMatchingsIndex());
      }
      writer.name("alternatives_count");
      if (object.getAlternativesCount() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<Integer> integerAdapter1 = this.integerAdapter;
        if (integerAdapter1 == null) {
          this.integerAdapter = integerAdapter1 = gson.getAdapter(Integer.class);
        }
        integerAdapter1.write(writer, object.getAlternativesCount());
      }
      writer.name("waypoint_index");
      if (object.getWaypointIndex() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<Integer> integerAdapter2 = this.integerAdapter;
        if (integerAdapter2 == null) {
          this.integerAdapter = integerAdapter2 = gson.getAdapter(Integer.class);
        }
        integerAdapter2.write(writer, object.getWaypointIndex());
      }
      writer.name("name");
      if (object.getName() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(writer, object.getName());
      }
      // The coordinate array is written as a JSON array, e.g. {1.5, 2.5} becomes
      // "location":[1.5,2.5].
      writer.name("location");
      if (object.getRawLocation() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<double[]> array__doubleAdapter = this.array__doubleAdapter;
        if (array__doubleAdapter == null) {
          this.array__doubleAdapter = array__doubleAdapter = gson.getAdapter(double[].class);
        }
        array__doubleAdapter.write(writer, object.getRawLocation());
      }
      writer.endObject();
    }

    @Override
    public MapMatchingTracepoint read(JsonReader reader) throws IOException {
      // A JSON null where the object should be reads back as a null tracepoint.
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      reader.beginObject();
      Integer matchingsIndex = null;
      Integer alternativesCount = null;
      Integer waypointIndex = null;
      String name = null;
      double[] rawLocation = null;
      while (reader.hasNext()) {
        String _name = reader.nextName();
        // An explicit null leaves that local at null, just like an absent key, so the result
        // cannot tell the two apart.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          continue;
        }
        // For {"name":"Main St","foo":1,"location":[1.5,2.5]}, name becomes "Main St" and location
        // {1.5, 2.5}, while the three integers stay null; a repeated key keeps its last value.
        switch (_name) {
          case "matchings_index":
            TypeAdapter<Integer> integerAdapter = this.integerAdapter;
            if (integerAdapter == null) {
              this.integerAdapter = integerAdapter = gson.getAdapter(Integer.class);
            }
            matchingsIndex = integerAdapter.read(reader);
            break;
          case "alternatives_count":
            TypeAdapter<Integer> integerAdapter1 = this.integerAdapter;
            if (integerAdapter1 == null) {
              this.integerAdapter = integerAdapter1 = gson.getAdapter(Integer.class);
            }
            alternativesCount = integerAdapter1.read(reader);
            break;
          case "waypoint_index":
            TypeAdapter<Integer> integerAdapter2 = this.integerAdapter;
            if (integerAdapter2 == null) {
              this.integerAdapter = integerAdapter2 = gson.getAdapter(Integer.class);
            }
            waypointIndex = integerAdapter2.read(reader);
            break;
          case "name":
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            name = stringAdapter.read(reader);
            break;
          case "location":
            TypeAdapter<double[]> array__doubleAdapter = this.array__doubleAdapter;
            if (array__doubleAdapter == null) {
              this.array__doubleAdapter = array__doubleAdapter = gson.getAdapter(double[].class);
            }
            rawLocation = array__doubleAdapter.read(reader);
            break;
          default:
            // An unknown key's value is consumed whole, nested objects included, so extra keys do
            // not break parsing.
            reader.skipValue();
        }
      }
      reader.endObject();
      // No key is required, so even an empty object {} yields a tracepoint with every field null.
      return new AutoValue_MapMatchingTracepoint(matchingsIndex, alternativesCount, waypointIndex, name, rawLocation);
    }
  }
}
