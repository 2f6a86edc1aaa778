/*
 * Parses the app start-up response into an AppInitData. It always copies the shared result code
 * and message. Only on success does it go on to read the Android entry of the top-level version
 * check block, plus the side menu tree, side banner and main popups from resultData. Parsing runs
 * inside the constructor through the base class, so appInitData is ready as soon as construction
 * returns. Keys read with the two-argument getters are required: a missing one throws
 * JSONException and aborts the whole parse. Link and image URLs go through getUrlString and may be
 * absent.
 */
package kr.co.Obvatec.data.json;

import android.util.Log;

import java.util.ArrayList;

import kr.co.Obvatec.data.data.AppInitData;
import kr.co.Obvatec.data.data.CheckData;
import kr.co.Obvatec.data.data.MainPopupData;
import kr.co.Obvatec.data.data.SideBannerData;
import kr.co.Obvatec.data.data.SideMenuData;
import kr.co.Obvatec.data.data.SubMenuData;
import kr.co.Obvatec.data.type.ResultCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInitJSON extends CommonJSON{
    private static final String TAG = "AppInitJSON";

    private static final String CHECK_DATA      = "checkData";
    private static final String SIDE_MENU_DATA  = "sideMenuData";
    private static final String SIDE_BANNER_DATA= "sideBannerData";
    private static final String MAIN_POPUP_DATA = "mainPopupData";
    private static final String TYPE    = "type";
    private static final String VERSION = "version";
    private static final String MESSAGE = "message";
    private static final String MENU_IDX = "menuIdx";
    private static final String MENU_NM = "menuNm";
    private static final String LNK_URL = "lnkUrl";
    private static final String SUB_MENU_DATA = "subMenuData";
    private static final String TITLE = "title";
    private static final String IMG_URL = "imgUrl";
    private static final String IMG_ALT = "imgAlt";
    private static final String IMG_LNK_URL = "imgLnkUrl";
    private static final String DISP_GRADE_CD = "dispGradeCd";
    private static final String ICON_URL = "iconUrl";
    private static final String POP_IDX = "popIdx"; // 팝업번호

    /**
     * Key of the platform entry inside checkData. Entries under any other key are ignored.
     */
    private static final String AOS = "AOS";

    /**
     * Built fresh on each parse. On a non-success result it holds only the result code and
     * message, with empty menu and popup lists and null check and banner data.
     */
    public AppInitData appInitData;

    public AppInitJSON(String jsonString) throws JSONException {
        super(jsonString);
    }

    @Override
    protected void parse(JSONObject object) throws JSONException {
        super.parse(object);

        Log.i(TAG, "parse");

        appInitData = new AppInitData();
        // Copied from the fields that super.parse set, so the code and message are in place before
        // the early return below.
        appInitData.resultCode = resultCode;
        appInitData.resultMsg = resultMsg;

        // Any non-success code stops here, so callers must check resultCode before trusting the
        // other fields.
        if(resultCode != ResultCode.SUCCESS) return;

        // The version check block sits at the top level of the response, not inside resultData.
        if(object.has(CHECK_DATA) && !object.isNull(CHECK_DATA)){
            JSONObject checkDataObject = object.getJSONObject(CHECK_DATA);
            if(checkDataObject != null && checkDataObject.has(AOS) && !checkDataObject.isNull(AOS)){
                JSONObject androidObject = checkDataObject.getJSONObject(AOS);
                /*
                {
                    "checkData":{
                        "AOS":{
                            "type": "",
                            "version": "",
                            "message": ""
                        }
                    },
                }
                */
                String type = getString(androidObject, TYPE);
                // Like type above, version and message must be present in the AOS entry. If either
                // is missing, getString throws JSONException and the whole parse fails.
                String version = getString(androidObject, VERSION);
                String message = getString(androidObject, MESSAGE);

                // A CheckData is only created when the AOS entry exists, so appInitData.checkData
                // stays null otherwise.
                CheckData checkData = new CheckData();
                checkData.type = type;
                checkData.version = version;
                checkData.message = message;

                appInitData.checkData = checkData;

                Log.i(TAG, "check data : " + appInitData.checkData.type);
            }
        }

        // The menu, banner and popup data all live under resultData. If it is missing or null, all
        // three stay at their empty defaults.
        if(object.has(RESULT_DATA) && !object.isNull(RESULT_DATA)){
            JSONObject resultDataObject = object.getJSONObject(RESULT_DATA);
            if(resultDataObject != null && resultDataObject.has(SIDE_MENU_DATA) && !resultDataObject.isNull(SIDE_MENU_DATA)){
                JSONArray sideMenuArray = resultDataObject.getJSONArray(SIDE_MENU_DATA);
                for(int i=0; i<sideMenuArray.length(); i++){
                    SideMenuData sideMenuData = new SideMenuData();
                    JSONObject menuDataObject = sideMenuArray.getJSONObject(i);
                    // menuIdx and menuNm are required in every menu item. lnkUrl may be missing,
                    // in which case it becomes an empty string.
                    sideMenuData.menuIdx = getInt(menuDataObject, MENU_IDX);
                    sideMenuData.menuNm = getString(menuDataObject, MENU_NM);

                    // Relative links get the main page URL prefixed, so "/event" becomes
                    // getMainPageUrl() + "/event". Full http or https links are kept unchanged.
                    sideMenuData.lnkUrl = getUrlString(menuDataObject, LNK_URL);
                    // Replaces the list created by the SideMenuData initializer. A menu with no
                    // subMenuData key keeps this empty list.
                    sideMenuData.subMenuData = new ArrayList<>();
                    if(menuDataObject.has(SUB_MENU_DATA) && !menuDataObject.isNull(SUB_MENU_DATA)){
                        JSONArray subMenuArray = menuDataObject.getJSONArray(SUB_MENU_DATA);
                        for(int j=0; j<subMenuArray.length(); j++){
                            SubMenuData subMenuData = new SubMenuData();
                            JSONObject subMenuDataObject = subMenuArray.getJSONObject(j);
                            subMenuData.menuIdx = getInt(subMenuDataObject, MENU_IDX);
                            subMenuData.menuNm = getString(subMenuDataObject, MENU_NM);
                            subMenuData.lnkUrl = getUrlString(subMenuDataObject, LNK_URL);
                            // iconUrl is read as a required key, so it overrides the field's
                            // empty-string default and a sub-menu without it fails the parse.
                            // Unlike the links, it is not given the main page prefix.
                            subMenuData.iconUrl = getString(subMenuDataObject, ICON_URL);

                            sideMenuData.subMenuData.add(subMenuData);
                        }
                    }
                    // Menus are appended in the order of the JSON array, and each menu's children
                    // likewise keep their array order.
                    appInitData.sideMenuList.add(sideMenuData);
                }
            }

            if(resultDataObject != null && resultDataObject.has(SIDE_BANNER_DATA) && !resultDataObject.isNull(SIDE_BANNER_DATA)){
                JSONArray jsonArray = resultDataObject.getJSONArray(SIDE_BANNER_DATA);
                // Only the first element of the banner array is used: an array of three banners
                // yields the first one, and an empty array leaves sideBannerData null.
                if(jsonArray.length() > 0){
                    JSONObject sideBannerDataObject = jsonArray.getJSONObject(0);
                    if(sideBannerDataObject != null){
                        SideBannerData sideBannerData = new SideBannerData();
                        sideBannerData.title = getString(sideBannerDataObject, TITLE);
                        sideBannerData.imgUrl = getUrlString(sideBannerDataObject, IMG_URL);
                        sideBannerData.imgAlt = getString(sideBannerDataObject, IMG_ALT);
                        sideBannerData.imgLnkUrl = getUrlString(sideBannerDataObject, IMG_LNK_URL);

                        appInitData.sideBannerData = sideBannerData;
                    }
                }

            }

            if(resultDataObject != null && resultDataObject.has(MAIN_POPUP_DATA) && !resultDataObject.isNull(MAIN_POPUP_DATA)){
                JSONArray jsonArray = resultDataObject.getJSONArray(MAIN_POPUP_DATA);
                if(jsonArray.length() > 0){
                    // Every popup in the array is kept, in order. isChecked is not read from JSON
                    // and stays false.
                    for(int i=0; i<jsonArray.length(); i++){
                        JSONObject mainPopupDataObject = jsonArray.getJSONObject(i);
                        if(mainPopupDataObject != null){
                            MainPopupData mainPopupData = new MainPopupData();
                            // popIdx, title, dispGradeCd and imgAlt are required for each popup.
                            // Both URLs are optional and are normalised by getUrlString.
                            mainPopupData.popIdx = getInt(mainPopupDataObject, POP_IDX);
                            mainPopupData.title = getString(mainPopupDataObject, TITLE);
                            mainPopupData.dispGradeCd = getString(mainPopupDataObject, DISP_GRADE_CD);
                            mainPopupData.imgUrl = getUrlString(mainPopupDataObject, IMG_URL);
                            mainPopupData.imgAlt = getString(mainPopupDataObject, IMG_ALT);
                            mainPopupData.imgLnkUrl = getUrlString(mainPopupDataObject, IMG_LNK_URL);

                            appInitData.mainPopupData.add(mainPopupData);
                            Log.i(TAG, "mainPopupData data : " + mainPopupData.imgUrl);
                        }
                    }
                }

            }
        }
    }



}
