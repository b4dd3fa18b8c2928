package mapmatching.model;

/**
 * An error returned by the Map Matching API.
 */
public abstract class MapMatchingError {

  /**
   * Returns the error code.
   *
   * @return String code, can be null
   */
  public abstract String getCode();

  /**
   * Returns the message describing the error.
   *
   * @return error message, can be null
   */
  public abstract String getMessage();
}
