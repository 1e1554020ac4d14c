// Stand-in for Unity's launcher activity: as Unity's player does, it makes itself the current
// activity when it is created.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The stub only sets this field, unlike Unity's UnityPlayerActivity, which also creates a
        // UnityPlayer view and sets it as the content view.
        UnityPlayer.currentActivity = this;
    }
}
