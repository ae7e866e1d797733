/* Stand-in for the Weex host's callback into JavaScript. */
package com.taobao.weex.bridge;

public interface JSCallback {

    /** Hands the data to JavaScript and ends the callback. */
    void invoke(Object data);

    /** Hands the data to JavaScript and keeps the callback for later calls. */
    void invokeAndKeepAlive(Object data);
}
