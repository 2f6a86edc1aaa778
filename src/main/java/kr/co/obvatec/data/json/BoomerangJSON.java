/*
 * Parses a response that carries one card image URL into bmCardImg, relying on CommonJSON for the
 * result code and message.
 */
package kr.co.Obvatec.data.json;

import kr.co.Obvatec.data.type.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class BoomerangJSON extends CommonJSON{
    private static final String BM_CARD_IMG = "bmCardImg";

    public String bmCardImg;

    public BoomerangJSON(String jsonString) throws JSONException {
        super(jsonString);
    }

    @Override
    protected void parse(JSONObject object) throws JSONException {
        super.parse(object);

        // On a failure code, or when resultData is absent, bmCardImg stays null. When only its key
        // is missing, it becomes an empty string.
        if(resultCode != ResultCode.SUCCESS) return;

        if(object.has(RESULT_DATA) && !object.isNull(RESULT_DATA)) {
            JSONObject dataObject = object.getJSONObject(RESULT_DATA);

            bmCardImg = getUrlString(dataObject, BM_CARD_IMG);

        }

    }


}
