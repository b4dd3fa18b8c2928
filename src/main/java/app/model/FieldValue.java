/*
 * Holds one filter field's key, type and chosen value.
 */
package app.model;

public class FieldValue {

    public String value = "";
    public String metaKey = "";
    public String rowType = "";
    public String isNumeric = "";
    public String isForce = "";
}
