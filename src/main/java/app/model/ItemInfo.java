/*
 * Holds an id, name, type and value as strings. The constructor takes a leading category argument
 * before them.
 */
package app.model;

public class ItemInfo {

    public String id;
    public String name;
    public String type;
    public String value;

    public ItemInfo(String category,String id, String name, String type,String value) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
