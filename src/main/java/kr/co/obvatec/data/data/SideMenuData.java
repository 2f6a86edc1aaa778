/*
 * Top-level side menu item that holds its own link and an ordered list of child entries.
 */
package kr.co.Obvatec.data.data;

import java.util.ArrayList;

public class SideMenuData {
    public int menuIdx; //	메뉴번호
    public String menuNm; //	메뉴명
    public String lnkUrl; //	링크URL
    /**
     * AppInitJSON replaces this list with a fresh one before filling it.
     */
    public ArrayList<SubMenuData> subMenuData = new ArrayList<>();

    public SideMenuData(){

    }

    @Override
    public String toString(){
        return String.format("menuIdx : %d, menuNm : %s", menuIdx, menuNm);
    }
}
