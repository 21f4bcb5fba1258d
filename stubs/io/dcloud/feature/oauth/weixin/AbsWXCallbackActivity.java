// Stand-in for the host's WeChat sign-in callback activity: sign-in is not rebuilt here, so the
// activity takes the Intent that WeChat starts it with and ends itself.
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
