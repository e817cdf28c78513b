package pelraro.survey.ntm_utm.InApp;

/**
 * One row of a plan list: price, plan name, details and the icon resource.
 */
public class purchase_model {

    private String price, name, detail;
    private int photo;

    public purchase_model(String price, String name, String detail, int photo) {
        this.price = price;
        this.name = name;
        this.detail = detail;
        this.photo = photo;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }

    public int getPhoto() {
        return photo;
    }
}
