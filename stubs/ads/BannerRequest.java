// Stand-in for the ad network's banner request (no ad network here).
package ads;

public class BannerRequest {

    public static class Builder {
        public BannerRequest build() {
            return new BannerRequest();
        }
    }
}
