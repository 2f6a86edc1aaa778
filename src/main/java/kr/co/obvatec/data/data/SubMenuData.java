/*
 * One child menu entry. iconUrl starts as an empty string, but parsing overwrites it.
 */
package kr.co.Obvatec.data.data;

public class SubMenuData {
    public int menuIdx;	//	메뉴번호
    public String menuNm;	//	메뉴명
    public String lnkUrl;	//	링크URL
    public String iconUrl = "";
}
