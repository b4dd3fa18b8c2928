package mapmatching.model;

/**
 * A Tracepoint object from a Map Matching API result.
 */
public abstract class MapMatchingTracepoint {

  /**
   * Index to the Route object in matchings the sub-trace was matched to.
   *
   * @return index, can be null
   */
  public abstract Integer getMatchingsIndex();

  /**
   * Number of probable alternative matchings for a tracepoint.
   *
   * @return integer representing alternative matches, can be null
   */
  public abstract Integer getAlternativesCount();

  /**
   * Index of the waypoint inside the matched route.
   *
   * @return index, can be null
   */
  public abstract Integer getWaypointIndex();

  /**
   * Name of the street the coordinate snapped to.
   *
   * @return street name, can be null
   */
  public abstract String getName();

  /**
   * The snapped coordinate as longitude and latitude.
   *
   * @return [longitude, latitude], can be null
   */
  abstract double[] getRawLocation();
}
