/*
 * Holds the banner list decoded from the server's reply, where each Banner carries a click link
 * and two thumbnail addresses, small and big, read only through getters.
 */
package crim.rummy.poker.cardgames;

import java.util.List;

/**
 * The sponsored banners that the server sends under "bannerList".
 */
public class AllBanners {
    private List<Banner> bannerList;

    public List<Banner> getBannerList() {
        return bannerList;
    }

    public static class Banner {
        private String link, thumb, thumbBig;

        public String getLink() {
            return link;
        }

        public String getThumb() {
            return thumb;
        }

        public String getThumbBig() {
            return thumbBig;
        }
    }
}
