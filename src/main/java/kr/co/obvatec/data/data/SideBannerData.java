/*
 * One side banner: its title, image URL, alt text and click-through URL.
 */
package kr.co.Obvatec.data.data;

public class SideBannerData {
    public String title;
    public String imgUrl;
    public String imgAlt;
    public String imgLnkUrl;
}
