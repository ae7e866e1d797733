/* Stand-in for the Weex host's engine: only the module base class that the plug-ins extend. */
package com.taobao.weex;

import android.content.Intent;

public class WXSDKEngine {

    public abstract static class DestroyableModule {

        /** Set by the host to the page the module serves. */
        public WXSDKInstance mWXSDKInstance;

        public abstract void destroy();

        /** The host forwards its page activity's results here. */
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }
}
