/*
 * Base parser for responses that share a result envelope. It reads the required resultCode and
 * resultMsg, which subclasses check after calling super.parse, and defines the shared resultData
 * key.
 */
package kr.co.Obvatec.data.json;

import android.util.Log;

import kr.co.Obvatec.data.type.ResultCode;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonJSON extends JSONParser{

    private static final String TAG = "CommonJSON";

    // FOR public
    protected static final String RESULT_CODE = "resultCode";
    protected static final String RESULT_MSG = "resultMsg";
    protected static final String RESULT_DATA = "resultData";

    protected ResultCode resultCode;
    protected String resultMsg;

    public CommonJSON(String jsonString) throws JSONException {
        super(jsonString);
    }

    @Override
    protected void parse(JSONObject object) throws JSONException {
        Log.i(TAG, "parse");
        // resultCode is read as a string and converted with Integer.parseInt. A non-numeric value
        // therefore throws NumberFormatException rather than JSONException. A missing key throws
        // JSONException.
        resultCode = ResultCode.parse(Integer.parseInt(object.getString(RESULT_CODE)));
        resultMsg = object.getString(RESULT_MSG);
    }

    @Override
    public String toString() {
        return String.format("resultCode : %s, resultMsg : %s", resultCode, resultMsg);
    }
}
