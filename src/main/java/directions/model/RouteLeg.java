package directions.model;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * A route between two waypoints, read and written by Gson field by field.
 */
public class RouteLeg {
  private Double distance;
  private Double duration;
  private Double weight;
  private String summary;
  private List<JsonObject> steps;
  private JsonObject annotation;

  /**
   * The distance traveled, in meters.
   *
   * @return distance, can be null
   */
  public Double getDistance() {
    return distance;
  }

  /**
   * The estimated travel time, in seconds.
   *
   * @return duration, can be null
   */
  public Double getDuration() {
    return duration;
  }

  /**
   * The calculated weight of the leg.
   *
   * @return weight, can be null
   */
  public Double getWeight() {
    return weight;
  }

  /**
   * A summary of the leg, e.g. its most important road names.
   *
   * @return summary, can be null
   */
  public String getSummary() {
    return summary;
  }

  /**
   * The steps of the leg, as they were read.
   *
   * @return steps, can be null
   */
  public List<JsonObject> getSteps() {
    return steps;
  }

  /**
   * The annotation of the leg, as it was read.
   *
   * @return annotation, can be null
   */
  public JsonObject getAnnotation() {
    return annotation;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RouteLeg) {
      RouteLeg that = (RouteLeg) o;
      return ((this.distance == null) ? (that.distance == null) : this.distance.equals(that.distance))
        && ((this.duration == null) ? (that.duration == null) : this.duration.equals(that.duration))
        && ((this.weight == null) ? (that.weight == null) : this.weight.equals(that.weight))
        && ((this.summary == null) ? (that.summary == null) : this.summary.equals(that.summary))
        && ((this.steps == null) ? (that.steps == null) : this.steps.equals(that.steps))
        && ((this.annotation == null) ? (that.annotation == null) : this.annotation.equals(that.annotation));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= (distance == null) ? 0 : distance.hashCode();
    h *= 1000003;
    h ^= (duration == null) ? 0 : duration.hashCode();
    h *= 1000003;
    h ^= (weight == null) ? 0 : weight.hashCode();
    h *= 1000003;
    h ^= (summary == null) ? 0 : summary.hashCode();
    h *= 1000003;
    h ^= (steps == null) ? 0 : steps.hashCode();
    h *= 1000003;
    h ^= (annotation == null) ? 0 : annotation.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "RouteLeg{"
      + "distance=" + distance + ", "
      + "duration=" + duration + ", "
      + "weight=" + weight + ", "
      + "summary=" + summary + ", "
      + "steps=" + steps + ", "
      + "annotation=" + annotation
      + "}";
  }
}
