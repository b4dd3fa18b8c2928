package mapmatching.model;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

/**
 * The baseclass of a Tracepoint object from a Map matching API result.
 */
abstract class AbstractMapMatchingTracepoint extends MapMatchingTracepoint {
  private final Integer matchingsIndex;
  private final Integer alternativesCount;
  private final Integer waypointIndex;
  private final String name;
  private final double[] rawLocation;

  AbstractMapMatchingTracepoint(Integer matchingsIndex, Integer alternativesCount, Integer waypointIndex, String name, double[] rawLocation) {
    this.matchingsIndex = matchingsIndex;
    this.alternativesCount = alternativesCount;
    this.waypointIndex = waypointIndex;
    this.name = name;
    this.rawLocation = rawLocation;
  }

  /**
   * Number of probable alternative matchings for a tracepoint.
   *
   * @return integer representing alternative matches
   */
  @SerializedName("alternatives_count")
  @Override
  public Integer getAlternativesCount() {
    return alternativesCount;
  }

  /**
   * Index to the Route object in matchings the sub-trace was matched to.
   *
   * @return Index to the Route object in matchings the sub-trace was matched to
   */
  @SerializedName("matchings_index")
  @Override
  public Integer getMatchingsIndex() {
    return matchingsIndex;
  }

  @Override
  public String getName() {
    return name;
  }

  @SerializedName("location")
  @Override
  double[] getRawLocation() {
    return rawLocation;
  }

  /**
   * Index of the waypoint inside the matched route.
   *
   * @return Index of the waypoint inside the matched route.
   */
  @SerializedName("waypoint_index")
  @Override
  public Integer getWaypointIndex() {
    return waypointIndex;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MapMatchingTracepoint) {
      MapMatchingTracepoint that = (MapMatchingTracepoint) o;
      return ((this.matchingsIndex == null) ? (that.getMatchingsIndex() == null) : this.matchingsIndex.equals(that.getMatchingsIndex()))
        && ((this.alternativesCount == null) ? (that.getAlternativesCount() == null) : this.alternativesCount.equals(that.getAlternativesCount()))
        && ((this.waypointIndex == null) ? (that.getWaypointIndex() == null) : this.waypointIndex.equals(that.getWaypointIndex()))
        && ((this.name == null) ? (that.getName() == null) : this.name.equals(that.getName()))
        && Arrays.equals(this.rawLocation,
        (o instanceof AbstractMapMatchingTracepoint) ? ((AbstractMapMatchingTracepoint) o).rawLocation : that.getRawLocation());
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= (matchingsIndex == null) ? 0 : matchingsIndex.hashCode();
    h *= 1000003;
    h ^= (alternativesCount == null) ? 0 : alternativesCount.hashCode();
    h *= 1000003;
    h ^= (waypointIndex == null) ? 0 : waypointIndex.hashCode();
    h *= 1000003;
    h ^= (name == null) ? 0 : name.hashCode();
    h *= 1000003;
    h ^= Arrays.hashCode(rawLocation);
    return h;
  }

  @Override
  public String toString() {
    return "MapMatchingTracepoint{"
      + "matchingsIndex=" + matchingsIndex + ", "
      + "alternativesCount=" + alternativesCount + ", "
      + "waypointIndex=" + waypointIndex + ", "
      + "name=" + name + ", "
      + "rawLocation=" + Arrays.toString(rawLocation)
      + "}";
  }
}
