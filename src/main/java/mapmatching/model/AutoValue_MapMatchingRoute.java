/*
 * Converts map matched routes to and from JSON with Gson. The nested adapter writes distance,
 * duration, geometry, weight, weight_name, legs, confidence, routeOptions and voiceLocale as one
 * object, and reads the same keys back into an AutoValue_MapMatchingRoute. Legs are delegated to
 * Gson's adapter for a List of RouteLeg, and routeOptions to its RouteOptions adapter. Four
 * adapter fields are filled from the Gson instance on first use and shared by write and read. The
 * key names must stay identical in both methods, mixed snake and camel case included, or a written
 * route will not read back intact.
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

import directions.model.RouteLeg;
import directions.model.RouteOptions;

final class AutoValue_MapMatchingRoute extends AbstractMapMatchingRoute {

  /**
   * The four numeric values are primitives, so a route always carries numbers even when the JSON
   * lacked them.
   */
  AutoValue_MapMatchingRoute(double distance, double duration, String geometry, double weight, String weightName, List<RouteLeg> legs, double confidence, RouteOptions routeOptions, String voiceLocale) {
    super(distance, duration, geometry, weight, weightName, legs, confidence, routeOptions, voiceLocale);
  }

  public static final class MapMatchingRouteTypeAdapter extends TypeAdapter<MapMatchingRoute> {
    private final Gson gson;
    /**
     * One Double adapter serves all four numeric fields: distance, duration, weight and
     * confidence.
     */
    private volatile TypeAdapter<Double> doubleAdapter;
    private volatile TypeAdapter<String> stringAdapter;
    /**
     * Built from a parameterized List type so that Gson resolves RouteLeg elements. The unchecked
     * cast is needed because getParameterized returns a wildcard token.
     */
    private volatile TypeAdapter<List<RouteLeg>> listAdapter;
    private volatile TypeAdapter<RouteOptions> routeOptionsAdapter;

    public MapMatchingRouteTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void write(JsonWriter writer, MapMatchingRoute object) throws IOException {
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      writer.name("distance");
      // Numeric fields have no null branch: the primitive getters are boxed to Double, so the key
      // is always written with a number.
      TypeAdapter<Double> doubleAdapter = this.doubleAdapter;
      if (doubleAdapter == null) {
        this.doubleAdapter = doubleAdapter = gson.getAdapter(Double.class);
      }
      doubleAdapter.write(writer, object.getDistance());
      writer.name("duration");
      TypeAdapter<Double> doubleAdapter1 = this.doubleAdapter;
      if (doubleAdapter1 == null) {
        this.doubleAdapter = doubleAdapter1 = gson.getAdapter(Double.class);
      }
      doubleAdapter1.write(writer, object.getDuration());
      writer.name("geometry");
      if (object.getGeometry() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(writer, object.getGeometry());
      }
      writer.name("weight");
      TypeAdapter<Double> doubleAdapter2 = this.doubleAdapter;
      if (doubleAdapter2 == null) {
        this.doubleAdapter = doubleAdapter2 = gson.getAdapter(Double.class);
      }
      doubleAdapter2.write(writer, object.getWeight());
      // The key is snake case here and in read, unlike routeOptions and voiceLocale below.
      // Renaming it on one side alone would drop the value on a round trip.
      writer.name("weight_name");
      if (object.getWeightName() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<String> stringAdapter1 = this.stringAdapter;
        if (stringAdapter1 == null) {
          this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
        }
        stringAdapter1.write(writer, object.getWeightName());
      }
      writer.name("legs");
      if (object.getLegs() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<List<RouteLeg>> listAdapter = this.listAdapter;
        if (listAdapter == null) {
          this.listAdapter = listAdapter = (TypeAdapter<List<RouteLeg>>) gson.getAdapter(TypeToken.getParameterized(List.class, RouteLeg.class));
        }
        listAdapter.write(writer, object.getLegs());
      }
      writer.name("confidence");
      TypeAdapter<Double> doubleAdapter3 = this.doubleAdapter;
      if (doubleAdapter3 == null) {
        this.doubleAdapter = doubleAdapter3 = gson.getAdapter(Double.class);
      }
      doubleAdapter3.write(writer, object.getConfidence());
      // Options go through whatever adapter Gson has for RouteOptions; a null value is written as
      // JSON null instead.
      writer.name("routeOptions");
      if (object.getRouteOptions() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<RouteOptions> routeOptionsAdapter = this.routeOptionsAdapter;
        if (routeOptionsAdapter == null) {
          this.routeOptionsAdapter = routeOptionsAdapter = gson.getAdapter(RouteOptions.class);
        }
        routeOptionsAdapter.write(writer, object.getRouteOptions());
      }
      writer.name("voiceLocale");
      if (object.getVoiceLocale() == null) {
        writer.nullValue();
      } else {
        TypeAdapter<String> stringAdapter2 = this.stringAdapter;
        if (stringAdapter2 == null) {
          this.stringAdapter = stringAdapter2 = gson.getAdapter(String.class);
        }
        stringAdapter2.write(writer, object.getVoiceLocale());
      }
      writer.endObject();
    }

    @Override
    @SuppressWarnings("unchecked")
    public MapMatchingRoute read(JsonReader reader) throws IOException {
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      reader.beginObject();
      // These are the defaults used when a key is absent or null: doubles start at 0.0 and objects
      // at null. For {"distance":12.5,"duration":null}, distance is 12.5, while duration, weight
      // and confidence end up 0.0.
      double distance = 0.0d;
      double duration = 0.0d;
      String geometry = null;
      double weight = 0.0d;
      String weightName = null;
      List<RouteLeg> legs = null;
      double confidence = 0.0d;
      RouteOptions routeOptions = null;
      String voiceLocale = null;
      while (reader.hasNext()) {
        String _name = reader.nextName();
        // Consuming the null before the switch keeps the double cases from unboxing a null, since
        // Gson's built-in Double adapter returns null for a JSON null.
        if (reader.peek() == JsonToken.NULL) {
          reader.nextNull();
          continue;
        }
        switch (_name) {
          case "distance":
            TypeAdapter<Double> doubleAdapter = this.doubleAdapter;
            if (doubleAdapter == null) {
              this.doubleAdapter = doubleAdapter = gson.getAdapter(Double.class);
            }
            // The result is unboxed into the primitive local. A repeated key overwrites the
            // earlier value, as in every case of this switch.
            distance = doubleAdapter.read(reader);
            break;
          case "duration":
            TypeAdapter<Double> doubleAdapter1 = this.doubleAdapter;
            if (doubleAdapter1 == null) {
              this.doubleAdapter = doubleAdapter1 = gson.getAdapter(Double.class);
            }
            duration = doubleAdapter1.read(reader);
            break;
          case "geometry":
            TypeAdapter<String> stringAdapter = this.stringAdapter;
            if (stringAdapter == null) {
              this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
            }
            geometry = stringAdapter.read(reader);
            break;
          case "weight":
            TypeAdapter<Double> doubleAdapter2 = this.doubleAdapter;
            if (doubleAdapter2 == null) {
              this.doubleAdapter = doubleAdapter2 = gson.getAdapter(Double.class);
            }
            weight = doubleAdapter2.read(reader);
            break;
          case "weight_name":
            TypeAdapter<String> stringAdapter1 = this.stringAdapter;
            if (stringAdapter1 == null) {
              this.stringAdapter = stringAdapter1 = gson.getAdapter(String.class);
            }
            weightName = stringAdapter1.read(reader);
            break;
          case "legs":
            TypeAdapter<List<RouteLeg>> listAdapter = this.listAdapter;
            if (listAdapter == null) {
              this.listAdapter = listAdapter = (TypeAdapter<List<RouteLeg>>) gson.getAdapter(TypeToken.getParameterized(List.class, RouteLeg.class));
            }
            // An empty JSON array gives an empty list here, which stays distinct from the null
            // left by an absent or null "legs".
            legs = listAdapter.read(reader);
            break;
          case "confidence":
            TypeAdapter<Double> doubleAdapter3 = this.doubleAdapter;
            if (doubleAdapter3 == null) {
              this.doubleAdapter = doubleAdapter3 = gson.getAdapter(Double.class);
            }
            confidence = doubleAdapter3.read(reader);
            break;
          case "routeOptions":
            TypeAdapter<RouteOptions> routeOptionsAdapter = this.routeOptionsAdapter;
            if (routeOptionsAdapter == null) {
              this.routeOptionsAdapter = routeOptionsAdapter = gson.getAdapter(RouteOptions.class);
            }
            routeOptions = routeOptionsAdapter.read(reader);
            break;
          case "voiceLocale":
            TypeAdapter<String> stringAdapter2 = this.stringAdapter;
            if (stringAdapter2 == null) {
              this.stringAdapter = stringAdapter2 = gson.getAdapter(String.class);
            }
            voiceLocale = stringAdapter2.read(reader);
            break;
          // Keys outside the nine above are skipped and their values lost, including names in a
          // different case such as weightName.
          default:
            reader.skipValue();
        }
      }
      reader.endObject();
      // All nine locals go to the constructor by position. Distance, duration, weight and
      // confidence are all doubles, so swapping two of them still compiles but silently mixes
      // their values.
      return new AutoValue_MapMatchingRoute(distance, duration, geometry, weight, weightName, legs, confidence, routeOptions, voiceLocale);
    }
  }
}
