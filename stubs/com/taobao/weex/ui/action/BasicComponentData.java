/* Stand-in for the Weex host's component description; the plug-ins only pass it on. */
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
