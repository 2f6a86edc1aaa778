/*
 * Holds the signed-in member's profile as LoginJSON builds it from the userInfo block. Each value
 * is a public field, mirrored by plain getters and setters that do no checking or conversion.
 * Counts, points and grades stay as the strings the server sent, so callers must parse them
 * themselves. The only accessor with logic is getMemGradeStr, which substitutes a fixed label when
 * no grade text is stored.
 */
package kr.co.Obvatec.data.data;

public class UserInfoData {


    /**
     * Login token and saved-login values exactly as the server returned them. LoginJSON stores an
     * empty string when one is missing.
     */
    public String userLoginToken;
    public String autoLogin;
    public String saveLoginId;
    /**
     * Member index. LoginJSON leaves it at 0 when the login response omits it.
     */
    public int idx;	//인덱스
    public String memId;	//회원아이디
    public String name;	//이름
    public String email;	//이메일
    public String cstCardGbn;	//고객카드구분
    public String cstCardGbnNm;    //고객카드구분명
    public String vipYear;	//VIP등급
    public String memGrade;	//회원등급
    public String memGradeStr; // 회원등급(문자)
    public String custCardNo;	//고객카드번호
    public String bmCardNo;	//부메랑카드번호
    public String custGubun;	//고객구분(신규/기존회원)
    /**
     * couponCnt and totPoint are text, not numbers, so a value such as "12" must be parsed before
     * any arithmetic.
     */
    public String couponCnt;	//쿠폰수
    public String totPoint;	//총포인트
    public String mobile;	//모바일
    public String kgCardNo;//KG 웰컴카드번호
    public String birthdate; //생년월일

    /**
     * No field has an initializer, so every String starts as null and idx starts as 0 until a
     * setter or the parser assigns them.
     */
    public UserInfoData(){

    }

    public String getUserLoginToken() {
        return userLoginToken;
    }

    public void setUserLoginToken(String userLoginToken) {
        this.userLoginToken = userLoginToken;
    }

    public String getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(String autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getSaveLoginId() {
        return saveLoginId;
    }

    public void setSaveLoginId(String saveLoginId) {
        this.saveLoginId = saveLoginId;
    }

    public int getIdx() {
        return idx;
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    public String getMemId() {
        return memId;
    }

    public void setMemId(String memId) {
        this.memId = memId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCstCardGbn() {
        return cstCardGbn;
    }

    public void setCstCardGbn(String cstCardGbn) {
        this.cstCardGbn = cstCardGbn;
    }

    public String getCstCardGbnNm() {
        return cstCardGbnNm;
    }

    public void setCstCardGbnNm(String cstCardGbnNm) {this.cstCardGbnNm = cstCardGbnNm;}
    public String getVipYear() {
        return vipYear;
    }

    public void setVipYear(String vipYear) {
        this.vipYear = vipYear;
    }

    public String getMemGrade() {
        return memGrade;
    }

    public void setMemGrade(String memGrade) {
        this.memGrade = memGrade;
    }

    public String getCustCardNo() {
        return custCardNo;
    }

    public void setCustCardNo(String custCardNo) {
        this.custCardNo = custCardNo;
    }

    public String getBmCardNo() {
        return bmCardNo;
    }

    public void setBmCardNo(String bmCardNo) {
        this.bmCardNo = bmCardNo;
    }

    public String getCustGubun() {
        return custGubun;
    }

    public void setCustGubun(String custGubun) {
        this.custGubun = custGubun;
    }

    public String getCouponCnt() {
        return couponCnt;
    }

    public void setCouponCnt(String couponCnt) {
        this.couponCnt = couponCnt;
    }

    public String getTotPoint() {
        return totPoint;
    }

    public void setTotPoint(String totPoint) {
        this.totPoint = totPoint;
    }

    public String getKgCardNo() {
        return kgCardNo;
    }

    public void setKgCardNo(String kgCardNo) {
        this.kgCardNo = kgCardNo;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;

    }

    /**
     * Returns the stored grade text when it is non-null and non-empty. In every other case it
     * returns a fixed default label, and that includes the empty string LoginJSON stores when
     * memGradeStr is absent.
     */
    public String getMemGradeStr() {
        if(memGradeStr != null && !memGradeStr.equals(""))
            return memGradeStr;
        else
            return "\ubd80\uba54\ub791\ud074\ub7fd \ud68c\uc6d0";
    }

    /**
     * Stores the value as given. An empty or null value is only replaced when it is read back
     * through getMemGradeStr.
     */
    public void setMemGradeStr(String memGradeStr) {
        this.memGradeStr = memGradeStr;
    }
}
