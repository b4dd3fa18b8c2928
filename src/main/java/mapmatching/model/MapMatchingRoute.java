package mapmatching.model;

import java.util.List;

import directions.model.RouteLeg;
import directions.model.RouteOptions;

/**
 * A route matched to a trace by the Map Matching API.
 */
public abstract class MapMatchingRoute {

  /**
   * The distance traveled, in meters.
   *
   * @return distance in meters
   */
  public abstract double getDistance();

  /**
   * The estimated travel time, in seconds.
   *
   * @return duration in seconds
   */
  public abstract double getDuration();

  /**
   * The encoded geometry of the route.
   *
   * @return geometry, can be null
   */
  public abstract String getGeometry();

  /**
   * The calculated weight of the route.
   *
   * @return weight
   */
  public abstract double getWeight();

  /**
   * The name of the weight profile used while calculating the route.
   *
   * @return weight name, can be null
   */
  public abstract String getWeightName();

  /**
   * The legs between the waypoints.
   *
   * @return a list of {@link RouteLeg}, can be null
   */
  public abstract List<RouteLeg> getLegs();

  /**
   * The level of confidence in the match, from 0 (low) to 1 (high).
   *
   * @return confidence
   */
  public abstract double getConfidence();

  /**
   * The options of the request that produced the route.
   *
   * @return route options, can be null
   */
  public abstract RouteOptions getRouteOptions();

  /**
   * The locale of the voice instructions.
   *
   * @return voice locale, can be null
   */
  public abstract String getVoiceLocale();
}
