/*
 * Gathers the login fields through setters and has no getters, because Gson reads the fields
 * themselves.
 */
package kr.co.Obvatec.delivery.web;

import kr.co.Obvatec.data.data.UserInfoData;

/** The signed-in member (or a guest) as the delivery page's onLoginInfo reads it, written by Gson. */
public class DeliveryLoginInfoDto {
    /**
     * Each field name is a JSON key the page sees, so renaming a field changes what the page
     * reads. Fields left null are dropped from the JSON under Gson's default settings.
     */
    private String deviceKey;
    private String memberIdx;
    private String memberID;
    private String memberNo;
    private String name;
    private String email;
    private String tempMember;
    private String userLoginToken;
    private String birthdate;
    private String mobile;
    /**
     * Written as a nested JSON object under the key userInfoData.
     */
    private UserInfoData userInfoData;

    public void setDeviceKey(String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public void setMemberIdx(String memberIdx) {
        this.memberIdx = memberIdx;
    }

    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }

    public void setMemberNo(String memberNo) {
        this.memberNo = memberNo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setTempMember(String tempMember) {
        this.tempMember = tempMember;
    }

    public void setUserLoginToken(String userLoginToken) {
        this.userLoginToken = userLoginToken;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUserInfoData(UserInfoData userInfoData) {
        this.userInfoData = userInfoData;
    }
}
