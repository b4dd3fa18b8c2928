package mapmatching.model;

import java.util.List;

/**
 * The baseclass of a Map matching API response.
 */
abstract class AbstractMapMatchingResponse extends MapMatchingResponse {
  private final String code;
  private final String message;
  private final List<MapMatchingRoute> matchings;
  private final List<MapMatchingTracepoint> tracepoints;

  AbstractMapMatchingResponse(String code, String message, List<MapMatchingRoute> matchings, List<MapMatchingTracepoint> tracepoints) {
    if (code == null) {
      throw new NullPointerException("Null code");
    }
    this.code = code;
    this.message = message;
    this.matchings = matchings;
    this.tracepoints = tracepoints;
  }

  @Override
  /**
   * Returns the response code.
   *
   * @return String code, never null
   * @see #getMessage()
   */
  public String getCode() {
    return code;
  }

  @Override
  /**
   * Returns the matched routes.
   *
   * @return a list of {@link MapMatchingRoute}, can be null
   */
  public List<MapMatchingRoute> getMatchings() {
    return matchings;
  }

  @Override
  /**
   * Returns the message accompanying the code.
   *
   * @return message, can be null
   * @see #getCode()
   */
  public String getMessage() {
    return message;
  }

  @Override
  /**
   * Returns the tracepoints of the matching.
   *
   * @return a list of {@link MapMatchingTracepoint}, can be null
   */
  public List<MapMatchingTracepoint> getTracepoints() {
    return tracepoints;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MapMatchingResponse) {
      MapMatchingResponse that = (MapMatchingResponse) o;
      return (this.code.equals(that.getCode()))
        && ((this.message == null) ? (that.getMessage() == null) : this.message.equals(that.getMessage()))
        && ((this.matchings == null) ? (that.getMatchings() == null) : this.matchings.equals(that.getMatchings()))
        && ((this.tracepoints == null) ? (that.getTracepoints() == null) : this.tracepoints.equals(that.getTracepoints()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= code.hashCode();
    h *= 1000003;
    h ^= (message == null) ? 0 : message.hashCode();
    h *= 1000003;
    h ^= (matchings == null) ? 0 : matchings.hashCode();
    h *= 1000003;
    h ^= (tracepoints == null) ? 0 : tracepoints.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "MapMatchingResponse{"
      + "code=" + code + ", "
      + "message=" + message + ", "
      + "matchings=" + matchings + ", "
      + "tracepoints=" + tracepoints
      + "}";
  }
}
