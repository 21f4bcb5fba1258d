// Stand-in for the uni-app host's module base class: the host attaches the page instance.
package io.dcloud.feature.uniapp.common;

public class UniModule {
    protected UniSDKInstance mUniSDKInstance;

    public void attach(UniSDKInstance instance) {
        mUniSDKInstance = instance;
    }
}
