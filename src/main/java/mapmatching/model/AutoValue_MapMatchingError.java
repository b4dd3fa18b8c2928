/*
 * Converts map matching errors to and from JSON objects with Gson. The nested type adapter writes
 * a code and message pair, and reads one back into an AutoValue_MapMatchingError, whose equality,
 * hashing and text form come from AbstractMapMatchingError. The adapter keeps the Gson instance it
 * was built with. It looks up Gson's String adapter on first use and caches it in a field that
 * write and read share.
 */
package mapmatching.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

final class AutoValue_MapMatchingError extends AbstractMapMatchingError {

  AutoValue_MapMatchingError(String code, String message) {
    super(code, message);
  }

  public static final class MapMatchingErrorTypeAdapter extends TypeAdapter<MapMatchingError> {
    private final Gson gson;
    /**
     * Filled lazily by the first write or read that needs a string; volatile, so a value set by
     * one thread is seen by others.
     */
    private volatile TypeAdapter<String> stringAdapter;

    public MapMatchingErrorTypeAdapter(Gson gson) {
      this.gson = gson;
    }

    @Override
    public void write(JsonWriter writer, MapMatchingError object) throws IOException {
      // A null error becomes a JSON null rather than an empty object.
      if (object == null) {
        writer.nullValue();
        return;
      }
      writer.beginObject();
      writer.name("code");
      // Null fields are written as explicit JSON nulls, so the output always has both keys, e.g.
      // {"code":"X","message":null}.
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
        TypeAdapter<String> stringAdapter = this.stringAdapter;
        if (stringAdapter == null) {
          this.stringAdapter = stringAdapter = gson.getAdapter(String.class);
        }
        stringAdapter.write(writer, object.getMessage());
      }
      writer.endObject();
    }

    @Override
    public MapMatchingError read(JsonReader reader) throws IOException {
      // A JSON null in place of the object yields a null error, mirroring what write emits for a
      // null error.
      if (reader.peek() == JsonToken.NULL) {
        reader.nextNull();
        return null;
      }

      reader.beginObject();
      String code = null;
      String message = null;
      while (reader.hasNext()) {
        String _name = reader.nextName();
        // A key with a null value is consumed and skipped, so that field keeps its null default.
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
          // Unknown keys are skipped, so extra fields in the payload do not break parsing.
          default:
            reader.skipValue();
        }
      }
      reader.endObject();
      return new AutoValue_MapMatchingError(code, message);
    }
  }
}
