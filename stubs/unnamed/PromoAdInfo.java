// Stand-in for the house-ad ("Lion family") SDK's ad bean: one promoted app.
package unnamed;

public class PromoAdInfo {
    public String title;
    public String description;
    public String logoUrl;
    public String bannerUrl;
    public String buttonText;
    public String packageName;
    public String reviewCount;
}
