package directions.model;

/**
 * The options of the request that produced a route, read and written by Gson field by field.
 */
public class RouteOptions {
  private String baseUrl;
  private String user;
  private String profile;
  private String geometries;

  /**
   * The base URL of the request.
   *
   * @return base URL, can be null
   */
  public String getBaseUrl() {
    return baseUrl;
  }

  /**
   * The user of the request's profile.
   *
   * @return user, can be null
   */
  public String getUser() {
    return user;
  }

  /**
   * The routing profile, e.g. driving.
   *
   * @return profile, can be null
   */
  public String getProfile() {
    return profile;
  }

  /**
   * The format of the returned geometry, e.g. polyline6.
   *
   * @return geometries, can be null
   */
  public String getGeometries() {
    return geometries;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RouteOptions) {
      RouteOptions that = (RouteOptions) o;
      return ((this.baseUrl == null) ? (that.baseUrl == null) : this.baseUrl.equals(that.baseUrl))
        && ((this.user == null) ? (that.user == null) : this.user.equals(that.user))
        && ((this.profile == null) ? (that.profile == null) : this.profile.equals(that.profile))
        && ((this.geometries == null) ? (that.geometries == null) : this.geometries.equals(that.geometries));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= (baseUrl == null) ? 0 : baseUrl.hashCode();
    h *= 1000003;
    h ^= (user == null) ? 0 : user.hashCode();
    h *= 1000003;
    h ^= (profile == null) ? 0 : profile.hashCode();
    h *= 1000003;
    h ^= (geometries == null) ? 0 : geometries.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "RouteOptions{"
      + "baseUrl=" + baseUrl + ", "
      + "user=" + user + ", "
      + "profile=" + profile + ", "
      + "geometries=" + geometries
      + "}";
  }
}
