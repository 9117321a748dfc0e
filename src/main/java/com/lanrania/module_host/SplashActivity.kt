/*
 * Launcher. On a cold start it runs MsApplication's consent-gated third-party init, opens
 * MainActivity and finishes. Opened over a running task (the hot-start splash), it only finishes,
 * since no open-screen ad is shown here.
 */
package com.lanrania.module_host

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isTaskRoot) {
            (application as MsApplication).initThirdSdk()
            MainActivity.start(this)
        }
        finish()
    }
}
