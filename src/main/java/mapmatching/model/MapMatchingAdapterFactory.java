package mapmatching.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

/**
 * Registers the Gson type adapters of the map matching model, e.g.
 * {@code new GsonBuilder().registerTypeAdapterFactory(MapMatchingAdapterFactory.create()).create()}.
 */
public final class MapMatchingAdapterFactory implements TypeAdapterFactory {

  private MapMatchingAdapterFactory() {
  }

  /**
   * Returns the factory to register with a {@link com.google.gson.GsonBuilder}.
   *
   * @return the type adapter factory of the map matching model
   */
  public static TypeAdapterFactory create() {
    return new MapMatchingAdapterFactory();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
    Class<? super T> rawType = type.getRawType();
    if (MapMatchingError.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) new AutoValue_MapMatchingError.MapMatchingErrorTypeAdapter(gson);
    } else if (MapMatchingResponse.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) new AutoValue_MapMatchingResponse.MapMatchingResponseTypeAdapter(gson);
    } else if (MapMatchingRoute.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) new AutoValue_MapMatchingRoute.MapMatchingRouteTypeAdapter(gson);
    } else if (MapMatchingTracepoint.class.isAssignableFrom(rawType)) {
      return (TypeAdapter<T>) new AutoValue_MapMatchingTracepoint.MapMatchingTracepointTypeAdapter(gson);
    }
    return null;
  }
}
