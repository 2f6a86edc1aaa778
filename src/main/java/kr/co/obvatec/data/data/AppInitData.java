/*
 * Start-up data filled by AppInitJSON: the version check, the side menu tree, the side banner and
 * the main popups. The two lists start out empty.
 */
package kr.co.Obvatec.data.data;

import java.util.ArrayList;

public class AppInitData extends CommonData{
    public CheckData checkData;
    public ArrayList<SideMenuData> sideMenuList = new ArrayList<>();
    public SideBannerData sideBannerData;
    public ArrayList<MainPopupData> mainPopupData = new ArrayList<>();
}
