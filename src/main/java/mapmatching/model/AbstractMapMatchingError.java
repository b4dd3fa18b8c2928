package mapmatching.model;

/**
 * Base value class of a map matching error, holding an error code and a message.
 */
abstract class AbstractMapMatchingError extends MapMatchingError {
  private final String code;
  private final String message;

  AbstractMapMatchingError(String code, String message) {
    this.code = code;
    this.message = message;
  }

  /**
   * Returns the error code.
   *
   * @return String code, can be null
   * @see #getMessage()
   */
  @Override
  public String getCode() {
    return code;
  }

  /**
   * Returns the message describing the error.
   *
   * @return error message, can be null
   * @see #getCode()
   */
  @Override
  public String getMessage() {
    return message;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof MapMatchingError) {
      MapMatchingError that = (MapMatchingError) o;
      return ((this.code == null) ? (that.getCode() == null) : this.code.equals(that.getCode()))
        && ((this.message == null) ? (that.getMessage() == null) : this.message.equals(that.getMessage()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    int h = 1000003;
    h ^= (code == null) ? 0 : code.hashCode();
    h *= 1000003;
    h ^= (message == null) ? 0 : message.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return "MapMatchingError{"
      + "code=" + code + ", "
      + "message=" + message
      + "}";
  }
}
