/*
 * Holds one parsed category: title, id, image and its child categories as raw JSON, as built by
 * CategoryFragment.
 */
package app.model;

import org.json.JSONArray;

public class Category {

    public String title;
    public String id;
    public String image;
    public JSONArray children;

    public Category(String title, String id,String image,JSONArray children,String count) {
        this.title = title;
        this.id = id;
        this.image = image;
        this.children = children;
    }
}
