package lib.json;

import com.alibaba.fastjson.JSONObject;

import lib.util.Utils;

public class JsonHelper {

    /** Puts the value under the decoded key and returns the decoded second key. */
    public static String putAndDecodeKey(String key, JSONObject target, Object value, String nextKey) {
        target.put(Utils.decode(key), value);
        return Utils.decode(nextKey);
    }
}
