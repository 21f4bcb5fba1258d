// Stand-in for the uni-app host's callback: the host hands one in, a module replies through it.
package io.dcloud.feature.uniapp.bridge;

/**
 * Lacks the uni-app interface's invokeAndKeepAlive.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
