/*
 * Holds the text fields of a post's detail view: phone, address, category, date, author, title,
 * description, image and link. The constructor passes each argument through its setter, so the
 * fields and accessors always agree once it returns. Because the fields are public, callers can
 * also write them directly without going through the setters.
 */
package app.model;

public class DetailInfo {


    public String address;
    public String category;
    public String date;
    public String author;
    public String title;
    public String description;
    public String image;
    public String link;
    public String phone;


    /**
     * The arguments start with phone, then address, unlike the field order. Since every parameter
     * is a String, swapping two of them compiles without error and silently fills the wrong
     * fields.
     */
    public DetailInfo(String phone,String address,String category,String date,String author,String title,String description,String image,String link)
    {

        setAddress(address);
        setCategory(category);
        setDate(date);
        setAuthor(author);
        setTitle(title);
        setDescription(description);
        setImage(image);
        setLink(link);
        setPhone(phone);
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
