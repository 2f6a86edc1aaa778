/*
 * Base for the response parsers. Constructing one with a JSON string parses it at once by handing
 * a JSONObject to the subclass's parse. The protected getters pull out fields either with a
 * default for absent keys or by throwing JSONException. getUrlString turns relative paths into
 * absolute URLs using the server's main page address.
 */
package kr.co.Obvatec.data.json;

import android.text.TextUtils;

import kr.co.Obvatec.network.ServerApis;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONParser {

    public JSONParser() {
    }

    public JSONParser(String jsonString) throws JSONException {
        parse(jsonString);
    }

    private void parse(String jsonString) throws JSONException{
        // Null or empty input is rejected up front. Malformed text throws from the JSONObject
        // constructor instead.
        if(TextUtils.isEmpty(jsonString)) throw new JSONException("jsonString not allowed null or white space.");
        parse(new JSONObject(jsonString));
    }

    protected abstract void parse(JSONObject object) throws JSONException;

    /**
     * Falls back only when the key is absent. A key that is present with a JSON null value is
     * still passed to getString.
     */
    protected String getString(JSONObject object, String name, String defValue) throws JSONException{
        return object.has(name) ? object.getString(name) : defValue;
    }
    protected String getString(JSONObject object, String name) throws JSONException{
        if(!object.has(name)) throw new JSONException(name + " property not found.");
        return object.getString(name);
    }

    /**
     * Unlike the string variant, this also treats a JSON null value as absent and returns
     * defValue.
     */
    protected int getInt(JSONObject object, String name, int defValue) throws JSONException{
        return ((object.has(name) && !object.isNull(name)) ? object.getInt(name) : defValue);
    }
    protected int getInt(JSONObject object, String name) throws JSONException{
        if(!object.has(name)) throw new JSONException(name + " property not found.");
        return object.getInt(name);
    }

    protected long getLong(JSONObject object, String name, long defValue) throws JSONException{
        return ((object.has(name) && !object.isNull(name)) ? object.getLong(name) : defValue);
    }
    protected long getLong(JSONObject object, String name) throws JSONException{
        if(!object.has(name)) throw new JSONException(name + " property not found.");
        return object.getLong(name);
    }

    protected String getUrlString(JSONObject object, String name) throws JSONException{
        if(!object.has(name)) return "";

        String urlString = object.getString(name);

        if(TextUtils.isEmpty(urlString)) return "";

        if(!urlString.startsWith("http://") && !urlString.startsWith("https://")){
            return ServerApis.getMainPageUrl() + urlString;
        }

        return urlString;
    }
}
