/*
 * Holds one slider banner: the image that ImageSliderAdapter loads and the link it opens on tap.
 */
package app.model;

public class Banner {
    public String image;
    public String link;

    public Banner(String image, String link) {
        this.image = image;
        this.link = link;
    }
}
