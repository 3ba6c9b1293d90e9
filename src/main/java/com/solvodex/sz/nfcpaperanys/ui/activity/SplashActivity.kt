/*
 * Shows a splash screen whose root layout fades in, then opens MainActivity. onCreate launches a
 * coroutine on the main dispatcher that starts the fade and schedules the navigation. The 300 ms
 * timer in startMain runs alongside the 300 ms fade, so the screen switches at about the time the
 * fade ends. The timer subscription is handed to addDisposable, and the coroutine scope is
 * cancelled in onDestroy.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity

import android.os.Bundle
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.myStartActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class SplashActivity : AppBaseActivity() {
    val scope = MainScope()//定义scope变量
    private var alphaAnimation: AlphaAnimation? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_activity)
        scope.launch(Dispatchers.Main) {
            launch {
                // setAnimation only starts the fade and returns at once, so startMain's timer
                // begins at the same moment.
                setAnimation()
                startMain()
            }
        }
    }

    fun setAnimation() {
        findViewById<ConstraintLayout>(R.id.layout_splash).setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary))
        // Fades from 0.2 to full opacity over 300 ms, the same span as the timer in startMain.
        alphaAnimation = AlphaAnimation(0.2f, 1.0f)
        alphaAnimation?.let { it.duration = 300 }
        alphaAnimation?.let { it.isFillEnabled = true }
        // All the callbacks are empty, so navigation timing depends only on the timer.
        alphaAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
            }

            override fun onAnimationStart(animation: Animation?) {
            }
        })
        findViewById<ConstraintLayout>(R.id.layout_splash).startAnimation(alphaAnimation)
    }

    fun startMain() {
        // The timer emits once after 300 ms. It is observed on the main thread, so navigation and
        // finish run on the UI thread.
        addDisposable(Observable.timer(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                myStartActivity(this, MainActivity::class.java)
                // Finishing removes the splash from the back stack, so Back from MainActivity does
                // not return here.
                finish()
                // Called right after startActivity, so the switch uses a cross-fade instead of the
                // default transition.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }))
    }

    override fun onDestroy() {
        super.onDestroy()
        scope.cancel()//销毁协程
    }
}
