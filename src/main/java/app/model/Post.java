/*
 * Holds a post's id, title and image as public strings, as given to the constructor.
 */
package app.model;

public class Post {

   public String id;
   public String title;
   public String image;

    public Post(String id, String title, String image) {
        this.id = id;
        this.title = title;
        this.image = image;
    }
}
