/*
 * Shows a splash image that slowly zooms in, then after five seconds finishes itself and opens the
 * next screen, chosen from intent extras and the stored login flag. The web service client is
 * initialised before the delay so the next screen can use it. A separate helper lists packages of
 * apps that answer the dial action.
 */
package com.A2B.Travel

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.animation.AccelerateInterpolator
import android.widget.ImageView

import com.A2B.Travel.api.RetrofitWebServiceUtils
import com.A2B.Travel.util.Const
import com.A2B.Travel.util.MyAppPreferenceUtils

class SplashScreenActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        var imageView = findViewById<ImageView>(R.id.img_bg)
        // Both the zoom and the delay below last 5000 ms, so the next screen opens as the zoom
        // ends.
        imageView.animate()
            .setInterpolator(AccelerateInterpolator())
            .scaleX(1.3f)
            .scaleY(1.3f)
            .setDuration(5000)
            .start()
        RetrofitWebServiceUtils.init(getApplicationContext())
        // A trip id goes to MainActivity even without a stored login. Otherwise a logged-in user
        // goes to MainActivity, carrying notification data if present, and anyone else goes to
        // LoginActivity. Nothing opens once the user has left the splash with back.
        Handler().postDelayed(Runnable {
            if (isFinishing) return@Runnable
            // Calling finish before startActivity keeps the splash out of the back stack; the fade
            // transition then applies to this switch.
            finish()
            // The isNotification extra is checked before the login flag, so it wins even for a
            // logged-in user whose intent also holds notificationData.
            if (intent != null && intent.hasExtra(Const.isNotification))
                startActivity(
                    Intent(this@SplashScreenActivity, MainActivity::class.java)
                        .putExtra(Const.isNotification, intent.getStringExtra(Const.isNotification))
                )
            else if (MyAppPreferenceUtils.getIsLogin(this@SplashScreenActivity)) {
                if (intent != null && intent.hasExtra("notificationData")) {
                    startActivity(
                        Intent(this@SplashScreenActivity, MainActivity::class.java)
                            .putExtra("notificationData", intent.getStringExtra("notificationData"))
                    )
                } else {
                    startActivity(
                        Intent(
                            this@SplashScreenActivity,
                            MainActivity::class.java
                        )
                    )
                }

            } else startActivity(Intent(this@SplashScreenActivity, LoginActivity::class.java))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }, 5000)
    }

    /**
     * All four branches add the same package name, so every resolved activity adds its package.
     * For example, two dialer apps give two entries, an app with several matching activities
     * appears once per activity, and the list is empty when nothing handles ACTION_DIAL.
     */
    fun getPackagesOfDialerApps(context: Context): List<String> {
        val list = ArrayList<String>()
        val intent = Intent()
        intent.action = Intent.ACTION_DIAL
        val packageManager = context.packageManager
        val resolved = packageManager.queryIntentActivities(intent, 0)
        for (resolveInfo in resolved) {
            val activityInfo = resolveInfo.activityInfo
            // The flags of each resolved activity, and at the end the whole list, are logged under
            // the tag "phone".
            Log.d("phone",activityInfo.flags.toString())
            when {
                activityInfo.applicationInfo.packageName == "com.android.telephony" -> {
                    list.add(activityInfo.applicationInfo.packageName)
                }
                activityInfo.applicationInfo.packageName == "com.android.dialer" -> {
                    list.add(activityInfo.applicationInfo.packageName)
                }
                activityInfo.applicationInfo.packageName == "com.android.contacts" -> {
                    list.add(activityInfo.applicationInfo.packageName)
                }
                else -> {
                    list.add(activityInfo.applicationInfo.packageName)
                }

            }

        }
        Log.d("phone",list.toString())
        return list
    }


}
