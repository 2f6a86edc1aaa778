/*
 * Parses a logout response, taking the optional top-level returnUrl only when the result is a
 * success.
 */
package kr.co.Obvatec.data.json;

import kr.co.Obvatec.data.type.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class LogoutJSON extends CommonJSON{

    // FOR public
    private static final String RETURN_URL        = "returnUrl";

    public String returnUrl;

    public LogoutJSON(String jsonString) throws JSONException {
        super(jsonString);
    }

    @Override
    protected void parse(JSONObject object) throws JSONException {
        super.parse(object);

        // On a failure code returnUrl stays null. On success, a missing key gives an empty string.
        if(resultCode != ResultCode.SUCCESS) return;

        returnUrl = getString(object, RETURN_URL, "");
    }


}
