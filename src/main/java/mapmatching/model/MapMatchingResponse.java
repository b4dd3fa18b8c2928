package mapmatching.model;

import java.util.List;

/**
 * A Map Matching API response.
 */
public abstract class MapMatchingResponse {

  /**
   * Returns the response code.
   *
   * @return String code, never null
   */
  public abstract String getCode();

  /**
   * Returns the message accompanying the code.
   *
   * @return message, can be null
   */
  public abstract String getMessage();

  /**
   * Returns the matched routes.
   *
   * @return a list of {@link MapMatchingRoute}, can be null
   */
  public abstract List<MapMatchingRoute> getMatchings();

  /**
   * Returns the tracepoints of the matching.
   *
   * @return a list of {@link MapMatchingTracepoint}, can be null
   */
  public abstract List<MapMatchingTracepoint> getTracepoints();
}
