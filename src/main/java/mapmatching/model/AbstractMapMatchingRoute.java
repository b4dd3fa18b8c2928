/*
 * Stores the nine fields of a matched route, fixed at construction, and implements the
 * MapMatchingRoute getters along with value equality, hashing and a readable string over all of
 * them. Equality accepts any MapMatchingRoute and reads the other side through its getters, so a
 * route of another subclass with the same values counts as equal.
 */
package mapmatching.model;

import java.util.List;

import directions.model.RouteLeg;
import directions.model.RouteOptions;

/**
 * The baseclass of a matched route from a Map matching API result.
 */
abstract class AbstractMapMatchingRoute extends MapMatchingRoute {
  /**
   * The four doubles are primitives and so cannot be null, unlike the five reference fields.
   */
  private final double distance;
  private final double duration;
  private final String geometry;
  private final double weight;
  private final String weightName;
  private final List<RouteLeg> legs;
  private final double confidence;
  private final RouteOptions routeOptions;
  private final String voiceLocale;

  AbstractMapMatchingRoute(double distance, double duration, String geometry, double weight, String weightName, List<RouteLeg> legs, double confidence, RouteOptions routeOptions, String voiceLocale) {
    this.distance = distance;
    this.duration = duration;
    this.geometry = geometry;
    this.weight = weight;
    this.weightName = weightName;
    // The list is stored as passed, not copied, so later changes the caller makes to it show
    // through getLegs.
    this.legs = legs;
    this.confidence = confidence;
    this.routeOptions = routeOptions;
    this.voiceLocale = voiceLocale;
  }

  @Override
  public double getDistance() {
    return distance;
  }

  @Override
  public double getDuration() {
    return duration;
  }

  @Override
  public String getGeometry() {
    return geometry;
  }

  @Override
  public double getWeight() {
    return weight;
  }

  @Override
  public String getWeightName() {
    return weightName;
  }

  @Override
  public List<RouteLeg> getLegs() {
    return legs;
  }

  @Override
  public double getConfidence() {
    return confidence;
  }

  @Override
  public RouteOptions getRouteOptions() {
    return routeOptions;
  }

  @Override
  public String getVoiceLocale() {
    return voiceLocale;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MapMatchingRoute) {
      MapMatchingRoute that = (MapMatchingRoute) o;
      // Doubles are compared by bit pattern, so NaN equals NaN while 0.0 and -0.0 differ, unlike
      // ==. Reference fields count two nulls as equal and otherwise use the field's own equals.
      return (Double.doubleToLongBits(this.distance) == Double.doubleToLongBits(that.getDistance()))
        && (Double.doubleToLongBits(this.duration) == Double.doubleToLongBits(that.getDuration()))
        && ((this.geometry == null) ? (that.getGeometry() == null) : this.geometry.equals(that.getGeometry()))
        && (Double.doubleToLongBits(this.weight) == Double.doubleToLongBits(that.getWeight()))
        && ((this.weightName == null) ? (that.getWeightName() == null) : this.weightName.equals(that.getWeightName()))
        && ((this.legs == null) ? (that.getLegs() == null) : this.legs.equals(that.getLegs()))
        && (Double.doubleToLongBits(this.confidence) == Double.doubleToLongBits(that.getConfidence()))
        && ((this.routeOptions == null) ? (that.getRouteOptions() == null) : this.routeOptions.equals(that.getRouteOptions()))
        && ((this.voiceLocale == null) ? (that.getVoiceLocale() == null) : this.voiceLocale.equals(that.getVoiceLocale()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts from a constant, then for each field xors in its hash and multiplies by the same
    // constant, so field order changes the result; a null adds 0.
    int h = 1000003;
    // Each double is folded into an int by xoring the high 32 bits of its bit pattern with the low
    // 32, the same bits equals compares, so equal routes hash alike.
    h ^= (int) ((Double.doubleToLongBits(distance) >>> 32) ^ Double.doubleToLongBits(distance));
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(duration) >>> 32) ^ Double.doubleToLongBits(duration));
    h *= 1000003;
    h ^= (geometry == null) ? 0 : geometry.hashCode();
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(weight) >>> 32) ^ Double.doubleToLongBits(weight));
    h *= 1000003;
    h ^= (weightName == null) ? 0 : weightName.hashCode();
    h *= 1000003;
    h ^= (legs == null) ? 0 : legs.hashCode();
    h *= 1000003;
    h ^= (int) ((Double.doubleToLongBits(confidence) >>> 32) ^ Double.doubleToLongBits(confidence));
    h *= 1000003;
    h ^= (routeOptions == null) ? 0 : routeOptions.hashCode();
    h *= 1000003;
    h ^= (voiceLocale == null) ? 0 : voiceLocale.hashCode();
    return h;
  }

  @Override
  public String toString() {
    // The string carries the MapMatchingRoute name, not this class's, and lists every field in
    // declaration order.
    return "MapMatchingRoute{"
      + "distance=" + distance + ", "
      + "duration=" + duration + ", "
      + "geometry=" + geometry + ", "
      + "weight=" + weight + ", "
      + "weightName=" + weightName + ", "
      + "legs=" + legs + ", "
      + "confidence=" + confidence + ", "
      + "routeOptions=" + routeOptions + ", "
      + "voiceLocale=" + voiceLocale
      + "}";
  }
}
