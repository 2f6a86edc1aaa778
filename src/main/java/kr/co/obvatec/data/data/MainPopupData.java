package kr.co.Obvatec.data.data;

/**
 * One entry per element of the mainPopupData array; isChecked starts false and parsing does not
 * set it.
 */
public class MainPopupData {
    public int popIdx; // 팝업번호
    public String title; // 팝업명
    public String dispGradeCd; // 노출대상 등급 코드
    public String imgUrl; // 팝업이미지 URL
    public String imgAlt; // 팝업 이미지 텍스트
    public String imgLnkUrl; // 팝업이미지 클릭시 이동 URL
    public boolean isChecked;
}
