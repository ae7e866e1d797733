package ad.codec;

import com.alibaba.fastjson.JSON;

public class JsonEncoder {

    /** The text as a JSON string. */
    public static String encode(String text) {
        return JSON.toJSONString(text);
    }
}
