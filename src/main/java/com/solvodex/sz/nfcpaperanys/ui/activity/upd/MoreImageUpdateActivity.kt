/*
 * Lets the user apply effects to one scaled drawing and rotate it, then sends the result to a
 * panel over NFC as two planes. initView fills mOldBitmap from DrawingMainActivity, setView
 * prepares the wake lock, NFC dispatch and a first mNewBitmap, and listener wires the menu. Effect
 * and slider changes rebuild mNewBitmap from mOldBitmap and the preview, then reapplyRotations
 * restores the orientation. On a tag, onNewIntent waits 100 ms on an IO thread and, only while
 * isstartSend is true, checkVoltage opens IsoDep and builds PicAlgorithm from mNewBitmap. writeTag
 * then runs the command sequence for the current sizeType and posts progress to mDialog through
 * runOnUiThread.
 */
package com.solvodex.sz.nfcpaperanys.ui.activity.upd

import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.IsoDep
import android.nfc.tech.NfcA
import android.os.Build
import android.os.Bundle
import android.os.PowerManager
import android.os.SystemClock
import android.util.Log
import android.view.View

import com.solvodex.sz.nfcpaperanys.Constants
import com.solvodex.sz.nfcpaperanys.R
import com.solvodex.sz.nfcpaperanys.convertToBMW
import com.solvodex.sz.nfcpaperanys.Neon
import com.solvodex.sz.nfcpaperanys.draw.ui.view.PicAlgorithm
import com.solvodex.sz.nfcpaperanys.draw.ui.view.ViewUtils058
import com.solvodex.sz.nfcpaperanys.draw.ui.view.activity.DrawingMainActivity
import com.solvodex.sz.nfcpaperanys.manage.BitmapBleBmpManagement
import com.solvodex.sz.nfcpaperanys.model.bean.TemplateSizeType
import com.solvodex.sz.nfcpaperanys.ui.activity.base.AppBaseActivity
import com.solvodex.sz.nfcpaperanys.ui.activity.setting.SetttingActivity
import com.solvodex.sz.nfcpaperanys.utils.BitmapUtils
import com.solvodex.sz.nfcpaperanys.utils.ByteUtils
import com.solvodex.sz.nfcpaperanys.utils.LogHelper
import com.solvodex.sz.nfcpaperanys.utils.Utils
import com.solvodex.sz.nfcpaperanys.utils.app.AppUtils
import com.solvodex.sz.nfcpaperanys.view.IosDialog

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_more_image_update.*

import java.io.IOException
import java.text.DecimalFormat
import java.util.concurrent.TimeUnit

class MoreImageUpdateActivity : AppBaseActivity() {
    /**
     * Progress dialog for the transfer. The IO thread changes its message only through
     * runOnUiThread, and posts run in order, so the last message posted in a step is the one left
     * showing.
     */
    var mDialog: AlertDialog? = null
    /**
     * Stays null on devices without NFC, so onResume and onPause check it before they touch
     * foreground dispatch.
     */
    var mNfcAdapter: NfcAdapter? = null
    var mNfcPendingIntent: PendingIntent? = null
    /**
     * Held from onResume to onStop so the screen stays on, dimmed, while a tag is held to the
     * phone. acquire passes a 10-minute timeout.
     */
    private var mWakeLock: PowerManager.WakeLock? = null
    /**
     * Opened and closed inside checkVoltage. writeTag gets the connection as a parameter, so this
     * field matters only for the length of one tap.
     */
    var isoDep: IsoDep? = null
    /**
     * Set by writeTag to the PicAlgorithm planes scaled to the panel size. The byte arrays sent to
     * the tag are built from blackwhiteBMP and redBMP.
     */
    var blackwhiteBMP:Bitmap? = null
    var redBMP:Bitmap? = null
    var sendBMP : Bitmap? =null
    /**
     * When true, setView starts from the sevenColors2 result and listener puts the menu in effects
     * status 4, the slider branch that uses sevenColors and sevenColors2.
     */
    var isSevenColors =false
    /**
     * True only for sizeType B037, B042 and B029, the three types that writeTag has a branch for.
     * initView loads the source bitmap only when it is set.
     */
    var isDraw = false
    /**
     * The unedited, scaled drawing. Effect buttons and sliders start from it each time, so
     * repeated edits replace each other and do not compound.
     */
    var mOldBitmap:Bitmap? = null
    /**
     * The image that will be sent. checkVoltage builds PicAlgorithm from whatever this holds at
     * the moment of the tap, including every rotation applied so far.
     */
    var mNewBitmap:Bitmap? = null
    private var image_effect_size = Constants.image_effect_size
    /**
     * Gate for the tag handler: a tap sends only while this is true. Each successful branch of
     * writeTag resets it to false. Failure paths return before that, so after a failed send the
     * next tap tries again.
     */
    var isstartSend = false
    var disposable : Disposable? = null
    /**
     * Thresholds compared with v1 in redVoltage: size58 for B058, B037 and B029, size75 for B075
     * and B075B. v1 is shown as v1 * 0.001 V, so 2000 reads as 2.00 V and 1000 as 1.00 V.
     */
    var size75 = 2000
    var size58 = 1000
    /**
     * Built in checkVoltage from mNewBitmap and sizeType, then read by writeTag for redBitmap,
     * black_White_Bitmap and red_Bitmap. writeTag applies !! to it, so it must be set first.
     */
    var algorithm: PicAlgorithm? = null
    /**
     * Effects are rebuilt from mOldBitmap, which holds none of the preview's rotations, so this
     * step reapplies them from the menu state. It makes two adjustPhotoRotation058 turns when
     * flipStatus is 1, otherwise one. It then makes two adjustPhotoRotation turns when vertical is
     * 1, otherwise one. Last it gives mNewBitmap the panel's turn that setView gives it, which the
     * preview does not show. Call it only after mNewBitmap holds a fresh effect result, or these
     * turns add to rotations already applied.
     */
    fun reapplyRotations(){
        if (layout_drawing_menu.flipStatus==1){
            mNewBitmap= BitmapUtils.adjustPhotoRotation058(BitmapUtils.adjustPhotoRotation058(mNewBitmap))
            iv_Preview . setImageBitmap(mNewBitmap)
        }else{
            mNewBitmap=BitmapUtils.adjustPhotoRotation058(mNewBitmap)
            iv_Preview . setImageBitmap(mNewBitmap)
        }
        if (layout_drawing_menu.vertical==1){
            mNewBitmap=BitmapUtils.adjustPhotoRotation(BitmapUtils.adjustPhotoRotation(mNewBitmap))
            iv_Preview . setImageBitmap(mNewBitmap)
        }else{
            mNewBitmap=BitmapUtils.adjustPhotoRotation(mNewBitmap)
            iv_Preview . setImageBitmap(mNewBitmap)
        }
        if (DrawingMainActivity.sizeType== TemplateSizeType.B037) mNewBitmap=BitmapUtils.adjustPhotoRotation058(mNewBitmap)
        else if (DrawingMainActivity.sizeType== TemplateSizeType.B029) mNewBitmap=BitmapUtils.rotateBitmap(90,mNewBitmap)
    }
    /**
     * Order matters. initView fills mOldBitmap, setView derives mNewBitmap from it and registers
     * NFC, and listener then sets the effects status and attaches callbacks that read both
     * bitmaps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_image_update)
        // Any other sizeType leaves isDraw false. initView then loads nothing, mOldBitmap stays
        // null and every effect produces a null mNewBitmap.
        if(DrawingMainActivity.sizeType== TemplateSizeType.B037 || DrawingMainActivity.sizeType== TemplateSizeType.B042
            ||DrawingMainActivity.sizeType== TemplateSizeType.B029){
            isDraw = true
        }
        initView()
        setView()
        listener()
        isstartSend = false
    }

    /**
     * Prepares the per-screen services before the first onResume: the wake lock, the NFC pending
     * intent and filter, and the starting mNewBitmap.
     */
    private fun setView() {
        val mPowerManager =
            getSystemService(POWER_SERVICE) as PowerManager
        mWakeLock = mPowerManager.newWakeLock(
            PowerManager.SCREEN_DIM_WAKE_LOCK, "keep_screen_on_tag"
        )
        // One hold, however often onResume takes it, so onStop's one release lets it go, also
        // after the timeout has.
        mWakeLock!!.setReferenceCounted(false)
        // Light status bar icons exist from API 23 (M), so older releases skip the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // getDefaultAdapter returns null when the device has no NFC hardware.
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this)
        // Foreground dispatch with this filter and null tech lists sends every discovered tag to
        // this activity while it is resumed.
        mWriteTagFilters =
            arrayOf(IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED))
        // The intent targets this same activity with FLAG_ACTIVITY_SINGLE_TOP. A tag tapped while
        // it is on top therefore arrives in onNewIntent of this instance and does not start a new
        // one.
        mNfcPendingIntent = PendingIntent.getActivity(
            this, 0,
            Intent(
                this,
                javaClass
            ).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
        )
        // The seven-colour path starts mNewBitmap from a sevenColors2 result at image_effect_size.
        // A null mOldBitmap yields null.
        if (isSevenColors){
            mNewBitmap=if(mOldBitmap!=null) Utils.sevenColors2(mOldBitmap!!, image_effect_size) else null
        }else{
            // Plain assignment: both fields refer to the same Bitmap object until an effect or
            // rotation replaces mNewBitmap. B042 keeps the drawing as it is, while B037 and B029
            // are turned here.
            mNewBitmap=mOldBitmap
            if (DrawingMainActivity.sizeType!= TemplateSizeType.B042){
                if (DrawingMainActivity.sizeType== TemplateSizeType.B037){//旋转90 度  已经固定竖版加固定过程中也要转的话就转圈了
                    mNewBitmap=BitmapUtils.adjustPhotoRotation058(mNewBitmap)
                }else if (DrawingMainActivity.sizeType== TemplateSizeType.B029){
                    mNewBitmap=BitmapUtils.rotateBitmap(90,mNewBitmap)
                }
            }
        }
        // The preview shows the unturned source and not mNewBitmap. On B037 and B029 the screen
        // and the image to be sent therefore differ by that turn from the start.
        iv_Preview.setImageBitmap(mOldBitmap)
    }
    /**
     * Attaches the four menu callbacks. Effect and slider callbacks rebuild from mOldBitmap and
     * then call reapplyRotations. The two rotation callbacks turn mNewBitmap as it stands.
     */
    private fun listener(){
        // Status 4 selects the seven-colour branch in onBrightness and onContrast.
        if (isSevenColors){
            layout_drawing_menu.setEffectsStatus(4)
        }
        // Each brush choice replaces mNewBitmap with a fresh effect of mOldBitmap and then calls
        // setEffect(0) on the menu.
        layout_drawing_menu.setBrushClickCallback(object : MultipleImageUpdateLayout.BrushClickCallback{
            override fun onGrayscale() {
                // threeColors runs synchronously on the UI thread between showDialogProgress and
                // dialogDismiss, so the progress dialog is up only while the effect is computed.
                showDialogProgress()
                mNewBitmap=if(mOldBitmap!=null) Utils.threeColors(mOldBitmap!!, image_effect_size) else null
                iv_Preview.setImageBitmap(mNewBitmap)
                dialogDismiss()
                // reapplyRotations replaces the preview set just above with the turned image, so
                // the unturned effect shows only briefly.
                reapplyRotations()
                layout_drawing_menu.setEffect(0)
            }
            override fun onModules() {
                // Neon gets a fixed level of 20 here. onContrast in status 2 passes the slider
                // value instead.
                mNewBitmap=if(mOldBitmap!=null) Neon(mOldBitmap!!, 20) else null
                iv_Preview.setImageBitmap(mNewBitmap)
                reapplyRotations()
                layout_drawing_menu.setEffect(0)
            }
            override fun onBlackWhite() {
                // convertToBMW gets a fixed 90 here. The sliders in status 3 derive the value from
                // the slider position.
                mNewBitmap=if(mOldBitmap!=null) convertToBMW(mOldBitmap!!,90) else null
                iv_Preview.setImageBitmap(mNewBitmap)
                reapplyRotations()
                layout_drawing_menu.setEffect(0)
            }
        }
        )
         layout_drawing_menu.setControlOperationClickCallback(object : MultipleImageUpdateLayout.ControlOperationClickCallback{
             // Every case starts again from mOldBitmap, so slider changes do not stack. reapplyRotations then
             // restores the orientation.
             override fun onBrightness(pro: Int) {
                 // Shadows the parameter so that the grey-scale and seven-colour cases can clamp
                 // it.
                 var pro=pro
                 when(layout_drawing_menu.effectsStatus) {
                     1->{//灰阶
                         mNewBitmap= BitmapUtils.setBrightness(mOldBitmap,pro)
                         // The value is clamped to at least 40 before the threshold pro - 34, so
                         // the threshold never drops below 6. A slider at 20 gives 6, and a slider
                         // at 60 gives 26. onContrast clamps the same way.
                         pro =  if (pro > 40) pro else 40
                         mNewBitmap = if (mNewBitmap != null) Utils.threeColors(mNewBitmap!!, pro - 34) else null
                     }
                     2->{//模块
                         val pros:Int= if (pro>70) 70 else pro
                         // This works out to 2 * brightness_def - min(pro, 70) - 30, so moving the
                         // slider up lowers the value given to both setBrightness and Neon. With
                         // pro 50 it is 2 * brightness_def - 80, and any pro above 70 acts like
                         // 70.
                         val pro_1: Int = Constants.brightness_def+(Constants.brightness_def-pros)-30*1
                         mNewBitmap= BitmapUtils.setBrightness(mOldBitmap,pro_1)
                         mNewBitmap = if (mNewBitmap != null) Neon(mNewBitmap!!, pro_1) else null
                     }
                     3->{//黑白
                         // Either branch works out to pro_2 = 150 - pro. Slider 30 gives pro_1 80
                         // and pro_2 120, and slider 100 gives 50. That one value drives both the
                         // brightness and convertToBMW.
                         val pro_1=if (pro>Constants.brightness_def) pro+50 else pro+50
                         val pro_2=if (pro>Constants.brightness_def) 100-(pro_1-100) else 100-pro_1+100
                         mNewBitmap= BitmapUtils.setBrightness(mOldBitmap,pro_2)
                         mNewBitmap = if (mNewBitmap != null) convertToBMW(mNewBitmap!!, pro_2) else null
                     }
                     4->{//七彩
                         mNewBitmap = BitmapUtils.setBrightness(mOldBitmap, pro)
                         pro = if (pro > 40) pro else 40
                         // Menu effect 0 or 1 selects sevenColors and any other value selects
                         // sevenColors2, the same pair that onT1 and onT2 apply.
                         mNewBitmap = if (layout_drawing_menu.effect == 1 || layout_drawing_menu.effect == 0) {
                             if (mNewBitmap != null) Utils.sevenColors(mNewBitmap!!, pro - 34) else null
                         } else {
                             if (mNewBitmap != null) Utils.sevenColors2(mNewBitmap!!, pro - 34) else null
                         }
                     }
                 }
                 iv_Preview.setImageBitmap(mNewBitmap)
                 reapplyRotations()
             }

             // Mirrors onBrightness with setContrast. The exception is the module case, which
             // passes the raw slider value straight to Neon on mOldBitmap.
             override fun onContrast(pro: Int) {
                 var pro=pro
                 when(layout_drawing_menu.effectsStatus){
                     1->{//灰阶
                         mNewBitmap= BitmapUtils.setContrast(mOldBitmap,pro)
                         pro = if (pro > 40) pro else 40
                         mNewBitmap = if (mNewBitmap != null) Utils.threeColors(mNewBitmap!!, pro - 34) else null
                     }
                     2->{//模块
                         mNewBitmap= if(mOldBitmap!=null)Neon(mOldBitmap!!,pro) else null

                     }
                     3->{//黑白
                         mNewBitmap= BitmapUtils.setContrast(mOldBitmap,pro)
                         // The black-white threshold is the slider plus 40. Slider 50 gives 90,
                         // the fixed value onBlackWhite uses.
                         mNewBitmap = if (mNewBitmap != null) convertToBMW(mNewBitmap!!, pro + 40) else null
                     }
                     4->{//七彩
                         mNewBitmap = BitmapUtils.setContrast(mOldBitmap, pro)
                         pro = if (pro > 40) pro else 40
                         mNewBitmap = if (layout_drawing_menu.effect == 1|| layout_drawing_menu.effect== 0) {
                             if (mNewBitmap != null) Utils.sevenColors(mNewBitmap!!, pro - 34) else null
                         } else {
                             if (mNewBitmap != null) Utils.sevenColors2(mNewBitmap!!, pro - 34) else null
                         }
                     }
                 }
                 iv_Preview.setImageBitmap(mNewBitmap)
                 reapplyRotations()
             }
         })
         // Each press turns mNewBitmap once more from its current state, so presses add up. These
         // callbacks neither rebuild from mOldBitmap nor call reapplyRotations.
         layout_drawing_menu.setBarCodeClickCallback(object : MultipleImageUpdateLayout.BarCodeClickCallback{
             override fun onLevel() {
                 mNewBitmap=BitmapUtils.adjustPhotoRotation058(mNewBitmap)
                 iv_Preview.setImageBitmap(mNewBitmap)
             }

             override fun onVertical() {
                 mNewBitmap=BitmapUtils.adjustPhotoRotation(mNewBitmap)
                 iv_Preview.setImageBitmap(mNewBitmap)
             }
         })
         // The two seven-colour variants at the default image_effect_size. The slider cases choose
         // between the same two using the menu's effect value.
         layout_drawing_menu.setEffectClickCallback(object :MultipleImageUpdateLayout.EffectClickCallback{
             override fun onT1() {
                 mNewBitmap=if(mOldBitmap!=null) Utils.sevenColors(mOldBitmap!!, image_effect_size) else null
                 iv_Preview.setImageBitmap(mNewBitmap)
                 reapplyRotations()
             }

             override fun onT2() {
                 mNewBitmap=if(mOldBitmap!=null) Utils.sevenColors2(mOldBitmap!!, image_effect_size) else null
                 iv_Preview.setImageBitmap(mNewBitmap)
                 reapplyRotations()
             }
         })

    }
    /**
     * When isDraw is set, scales DrawingMainActivity.bitmapEffect to the stored width and height
     * and gives the result to the menu. That result is the source for every edit.
     */
    private fun initView() {
        if (isDraw){
            mOldBitmap= AppUtils.zoomImg(DrawingMainActivity.bitmapEffect, DrawingMainActivity.width, DrawingMainActivity.height)
            layout_drawing_menu.setSevenColors(isSevenColors)
            layout_drawing_menu.setBitmap(mOldBitmap)
            layout_drawing_menu.showDefMenuView()
            setToolbar(getString(R.string.Photo_Editing))
        }
        btn_device_manage.setOnClickListener {
            SetttingActivity.start(this)
        }
        btn_retrieve_next.setOnClickListener(ShowEffectDialogListener(this))
    }

    companion object {
        /**
         * Starts the screen with a fade. The context must be an Activity, because it is cast to
         * Activity to set the transition; any other context throws ClassCastException after the
         * start call.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MoreImageUpdateActivity::class.java))
            (context as Activity).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Foreground dispatch is on only between onResume and onPause, which is the only time the
     * platform allows it. The wake lock times out after 10 minutes even if onStop never runs.
     */
    override fun onResume() {
        super.onResume()
        if (mNfcAdapter != null) {
            mNfcAdapter!!.enableForegroundDispatch(
                this,
                mNfcPendingIntent,
                mWriteTagFilters,
                null
            )
        }
        if (mWakeLock != null) {
            mWakeLock!!.acquire(10 * 60 * 1000L /*10 minutes*/)
        }
    }

    //收到NFC
    var detectedTag : Tag? = null
    /**
     * Loop flag for redVoltage: that loop keeps polling while this is true, and onNewIntent sets
     * it to false on each tap.
     */
    var isReadV = true
    /**
     * Releases the wake lock taken in onResume.
     */
    override fun onStop() {
        super.onStop()
        if (mWakeLock != null) {
            mWakeLock!!.release()
        }
    }

    /**
     * Stops tag dispatch to this activity. The call must happen before the activity leaves the
     * foreground.
     */
    override fun onPause() {
        super.onPause()
        if (mNfcAdapter != null) mNfcAdapter!!.disableForegroundDispatch(this)
    }

    /**
     * Assigned in setView during onCreate, before onResume first reads it. Reading it earlier
     * would throw UninitializedPropertyAccessException.
     */
    lateinit var mWriteTagFilters : Array<IntentFilter>
    /**
     * Handles each tag that foreground dispatch delivers. The work runs 100 ms later on an IO
     * scheduler thread, which keeps blocking NFC I/O off the main thread. Any exception becomes a
     * call to sendFailed, including one from the !! on a missing tag extra.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (NfcAdapter.ACTION_TAG_DISCOVERED == intent.action) {
            detectedTag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG)
            val timer = Observable.timer(100, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(object : Consumer<Long> {
                    override fun accept(l: Long) {
                        try {
                            isReadV = false
                            // Taps outside a send are received but ignored. detectedTag is stored
                            // either way.
                            if (isstartSend) {
                                checkVoltage(detectedTag!!)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                            sendFailed()
                        }
                    }
                })
            // The subscription goes to addDisposable from the base class.
            addDisposable(timer)
        }
        // Logs for every new intent, not only for tag intents.
        LogHelper.i("receive", "检查到NFC")
    }

    /**
     * Polls the tag every 200 ms while isReadV is true. It sends the command built by
     * setConsumption and parses replies that have 0xa2 at byte 4 into two values, which update
     * mDialog's message. Other replies are skipped. An IOException from transceive ends the loop
     * by propagating.
     */
    @Throws(IOException::class)
    fun redVoltage(isoDep: IsoDep) {
        while (isReadV) {
            val bytes = BitmapBleBmpManagement.setConsumption((0xaa).toByte(), (0x22.toByte()))
            val bytes_result = sendDataMde(isoDep, bytes)
            if (bytes_result[4] == (0xa2).toByte()) {
                LogHelper.i("receive", "0xa2 读取电压成功")
                val b5 = bytes_result[5]
                val b6 = bytes_result[6]
                val b7 = bytes_result[7]
                val b8 = bytes_result[8]
                // Big-endian 16-bit value from bytes 5 and 6, scaled by 7.2. Bytes 0x01 0xF4 give
                // raw 500 and v1 3600, shown as 3.60 V.
                val raw = b5.toInt() and 0xff shl 8 or (b6.toInt() and 0xff)
                val v1 = (raw.toDouble() * 7.2).toInt()
                // Bytes 7 and 8 form another big-endian value, which is doubled. 0x03 0xE8 is
                // 1000, so v2 is 2000, shown as 2.00 V.
                val v2 = (b8.toInt() and 0xff or (b7.toInt() and 0xff shl 8)) * 2
                LogHelper.i("receive", "当前电压 转换 == v1=$v1 ,v2=$v2")
                val df = DecimalFormat("#####0.00")
                var size1 = 0
                // Any other size type leaves size1 at 0. v1 is never negative, so the v1 >= size1
                // test then passes on every parsed reply.
                when (DrawingMainActivity.sizeType) {
                    TemplateSizeType.B058,TemplateSizeType.B037,TemplateSizeType.B029 -> size1 = size58
                    TemplateSizeType.B075,TemplateSizeType.B075B -> size1 = size75
                    else -> {}
                }
                // The messages below replace each other in order. For v2 >= 2000 the final text
                // shows both values plus Swipeable. Otherwise, if v1 is at or above size1, the
                // final text shows v1 alone with Swipeable.
                if (v2 > 1000) {
                    if (mDialog != null) {
                        runOnUiThread(Runnable {
                            mDialog!!.setMessage(
                                getString(R.string.to_Voltage) + df.format(v1 * 0.001).replace("-", "") + "V ," + getString(
                                    R.string.to_Voltage2
                                ) + df.format(v2 * 0.001).replace("-", "") + "V"
                            )
                        })
                    }
                } else {
                    if (mDialog != null) {
                        runOnUiThread(Runnable {
                            mDialog!!.setMessage(
                                getString(R.string.to_Voltage)
                                        + df.format(v1 * 0.001).replace("-", "") + "V"
                            )
                        })
                    }
                }
                if (v1 >= size1) {
                    try {
                        runOnUiThread(Runnable {
                            if (mDialog != null) mDialog!!.setMessage(getString(R.string.to_Voltage) + df.format(
                                v1 * 0.001
                            ).replace(
                                "-",
                                ""
                            ) + "V" + getString(R.string.Swipeable)
                            )
                        })
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                if (v2 >= 2000) {
                    if (mDialog != null) runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            (getString(R.string.to_Voltage)
                                    + df.format(v1 * 0.001).replace("-", "") + "V ," + getString(R.string.to_Voltage2) + df.format(
                                v2 * 0.001
                            ).replace("-", "") + "V"
                                    ) + getString(R.string.Swipeable)
                        )
                    })
                }
            }
            // Paces the polling at 200 ms, the same as the IsoDep timeout set in checkVoltage.
            SystemClock.sleep(200)
        }
    }

    /**
     * Both hint methods close the progress dialog and open an IosDialog whose positive button has
     * an empty action. They post to the UI thread, so they can be called from the IO thread.
     */
    fun hintVoltage() {
        runOnUiThread(Runnable {
            dialogDismiss()
            IosDialog(this@MoreImageUpdateActivity)
                .init()
                .setTitle(getString(R.string.Unable_to_refresh_screen))
                .setMsg(getString(R.string.Cell_phone_NFC_charging_efficiency_is_low))
                .setPositiveButton(
                    getString(R.string.fixed)
                ) { }.show()
        })
    }

    fun hintBattery() {
        runOnUiThread(Runnable {
            dialogDismiss()
            IosDialog(this@MoreImageUpdateActivity)
                .init()
                .setTitle(getString(R.string.Unable_to_refresh_screen))
                .setMsg(getString(R.string.Low_battery_level))
                .setPositiveButton(
                    getString(R.string.fixed)
                ) { }.show()
        })
    }

    /**
     * Runs on the IO thread for each tap while sending. It connects IsoDep, waits 200 ms, closes
     * the progress dialog, snapshots mNewBitmap into PicAlgorithm and runs writeTag. An
     * IOException from connect or from any transceive propagates to onNewIntent.
     */
    @Throws(IOException::class)
    fun checkVoltage(tag: Tag) {
        tag.techList
        isoDep = IsoDep.get(tag)
        isoDep!!.connect()
        // Each transceive that gets no reply within 200 ms fails with an IOException, which aborts
        // writeTag.
        isoDep!!.timeout = 200
        SystemClock.sleep(200)
        runOnUiThread(Runnable { dialogDismiss() })

        Log.v(
            "tess",
            "black_whiteByte" + mNewBitmap?.width
        )
        // mNewBitmap is read at this moment, so every edit made before the tap is part of what is
        // sent.
        algorithm = PicAlgorithm(mNewBitmap, DrawingMainActivity.sizeType)

        // The connection closes whether writeTag returns or throws.
        try {
            writeTag(isoDep)
        } finally {
            isoDep!!.close()
        }
    }

    /**
     * Converts pairs of upper-case hex digits into bytes, then into a String; "0A1F" gives bytes
     * 10 and 31. A lower-case or non-hex digit has index -1, which skews that byte. An odd
     * trailing character is ignored, because the array holds length / 2 bytes.
     */
    fun hexStr2Str(hexStr: String): String {
        val str = "0123456789ABCDEF"
        val hexs = hexStr.toCharArray()
        val bytes = ByteArray(hexStr.length / 2)
        var n: Int
        for (i in bytes.indices) {
            n = str.indexOf(hexs[2 * i]) * 16
            n += str.indexOf(hexs[2 * i + 1])
            bytes[i] = (n and 0xff).toByte()
        }
        // String(bytes) decodes with the platform default charset, which is UTF-8 on Android.
        return String(bytes) //字节数组转换为String类型
    }

    /**
     * Acts only when the tag's first listed technology is NfcA and otherwise does nothing. It
     * sends one fixed six-byte frame and logs the reply. A reply shorter than two bytes throws at
     * re[1].
     */
    @Throws(IOException::class)
    fun writeKey(tag: Tag) {
        val tech = tag.techList[0]
        if (tech == NfcA::class.java.name) {
            val mNFCA = NfcA.get(tag)

            //修改秘钥
            val bKey = byteArrayOf(0xaa.toByte(), 0x11, 0x01, 0x02, 0x03, 0x04)
            val re = mNFCA.transceive(bKey)
            LogHelper.i("receive", "修改KEY ==" + ByteUtils.byteArrayToHexString(re))
            if (re[1] == (0x81).toByte()) LogHelper.i("receive", "0x81 接收成功")
        }
    }

    /**
     * Queries the tag for its model and compares the answer with the five listed names. The hex
     * text of the reply is split on commas, and fields 6 to 13 are turned back into an
     * eight-character string. A match updates the status text, asks for a price with a second
     * command and calls getVoltage. A reply without 0xc2 at byte 4 goes straight to getVoltage.
     */
    @Throws(Throwable::class)
    fun compareModels(isoDep: IsoDep) {
        val models = ArrayList<String>()
        models.add("P0753A01")
        models.add("P0753A02")
        models.add("P0583A01")
        models.add("P0567A01")
        models.add("P0423A01")

        var modelFound = false
        val bytes =
            BitmapBleBmpManagement.setConsumption((0xaa).toByte(), (0x42).toByte())
        val bytes_result = sendDataMde(isoDep, bytes)
        if (bytes_result[4] == (0xc2).toByte()) {
            val strResult = ByteUtils.byteArrayToHexString(bytes_result)
            val resultStr = strResult.split(",")
            val data: String =
                ByteUtils.hexStr2Str(resultStr[6] + resultStr[7] + resultStr[8] + resultStr[9] + resultStr[10] + resultStr[11] + resultStr[12] + resultStr[13])
            LogHelper.i("retultstat", "返回型号 STR==$data")

            for (model in models) {
                if (model == data) {
                    runOnUiThread(Runnable {
                        // tv_connected gets the model when it equals the driveType chosen in the
                        // drawing screen, and tv_not_adapt gets it otherwise. tv_not_adapt is
                        // hidden in both cases.
                        if (model == DrawingMainActivity.driveType) {
                            tv_connected.text = data + getString(R.string.connected_)
                        } else {
                            tv_not_adapt.text = data + getString(R.string.connected_)
                        }
                        tv_not_adapt.visibility = View.GONE
                    })
                    val bytesPrice =
                        BitmapBleBmpManagement.setConsumption(
                            (0xaa).toByte(),
                            (0x50).toByte()
                        )
                    val bytes_result = sendDataMde(isoDep, bytesPrice)
                    // With 0xff at byte 4 the price step is skipped, and the text set above stays.
                    if (bytes_result[4] == (0xff).toByte()) {
                        //拿不到价格 就直接进入下一步
                    } else {
                        val stringPrice = ByteUtils.byteArrayToHexString(bytes_result)
                        val resultPrice = stringPrice.split(",")
                        // Fields 5 and 6 of the hex text are joined by a dot, so reply bytes 0x12
                        // and 0x50 show as "12.50".
                        val pricevalue: String = resultPrice[5] + "." + resultPrice[6]
                        runOnUiThread(Runnable {
                            if (model == DrawingMainActivity.driveType) {
                                tv_connected.text = data + "：" + pricevalue + getString(R.string.connected_)
                            } else {
                                tv_not_adapt.text = data + "：" + pricevalue + getString(R.string.connected_)
                            }
                            tv_not_adapt.visibility = View.GONE
                        })
                    }
                    modelFound = true

                    if (model == DrawingMainActivity.driveType) {
                        getVoltage(isoDep)
                    } else {
                        getVoltage(isoDep)
                    }
                }
            }

            if (!modelFound) {
                runOnUiThread(Runnable { })
            }
        } else {
            //未读取到型号也直接跳到获取数电量界面
            getVoltage(isoDep)
        }
    }

    fun readKey(tag: Tag) {
        val tech = tag.techList[0]
        if (tech == NfcA::class.java.name) {
            NfcA.get(tag)
        }
    }

    /**
     * Scales the planes, then runs the branch for sizeType. Each branch sends setup commands, the
     * black-white plane in frames, more setup, the red plane and a refresh command, then polls
     * until the refresh is done. After the first command, a reply counts as accepted only with 90
     * 00 as its first two bytes, the ISO 7816 success status; anything else calls sendFailed and
     * returns false. A sizeType without a branch sends nothing.
     */
    @Throws(IOException::class)
    fun writeTag(isoDep: IsoDep?):Boolean {

        // B042 and B037 scale the planes to width by height.
        if (DrawingMainActivity.sizeType== TemplateSizeType.B042) {//黑白红-4.2

            sendBMP = Bitmap.createScaledBitmap(
                algorithm!!.redBitmap, DrawingMainActivity.width,
                DrawingMainActivity.height, false
            )

            blackwhiteBMP = Bitmap.createScaledBitmap(
                algorithm!!.black_White_Bitmap, DrawingMainActivity.width,
                DrawingMainActivity.height, false
            )
            redBMP = Bitmap.createScaledBitmap(
                algorithm!!.red_Bitmap, DrawingMainActivity.width,
                DrawingMainActivity.height, false
            )

        }else if (DrawingMainActivity.sizeType== TemplateSizeType.B037) {//黑，白，红3.7寸
            sendBMP = Bitmap.createScaledBitmap(
                algorithm!!.redBitmap, DrawingMainActivity.width,
                DrawingMainActivity.height, false
            )

            blackwhiteBMP = Bitmap.createScaledBitmap(
                algorithm!!.black_White_Bitmap, DrawingMainActivity.width,
                DrawingMainActivity.height, false
            )
            redBMP = Bitmap.createScaledBitmap(
                algorithm!!.red_Bitmap, DrawingMainActivity.width,
                DrawingMainActivity.height, false
            )
        }else if (DrawingMainActivity.sizeType== TemplateSizeType.B029){//黑白红2.9
            // B029 passes height as the new width and width as the new height, which matches the
            // 90-degree turn that setView and reapplyRotations give B029.
            sendBMP = Bitmap.createScaledBitmap(
                algorithm!!.redBitmap, DrawingMainActivity.height,
                DrawingMainActivity.width, false
            )

            blackwhiteBMP = Bitmap.createScaledBitmap(
                algorithm!!.black_White_Bitmap, DrawingMainActivity.height,
                DrawingMainActivity.width, false
            )
            redBMP = Bitmap.createScaledBitmap(
                algorithm!!.red_Bitmap, DrawingMainActivity.height,
                DrawingMainActivity.width, false
            )
        }

        // B042 splits the progress evenly: the black-white frames fill 0 to 49 percent and the red
        // frames fill 50 to 99.
        if (DrawingMainActivity.sizeType== TemplateSizeType.B042) {
            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.phone_while_transferring)) })
            }
            var bytes: ByteArray
            var re: ByteArray
            // The reply to this first command is checked at bytes 4 and 5, not at the leading
            // status bytes. Any other reply ends in sendWrongDevice, the device-selection message,
            // before any image data is written.
            bytes =
                byteArrayOf(0x89.toByte(), 0xa1.toByte(), 0x00, 0x00, 0x06, 0x43, 0x55, 0x53, 0x30, 0x30, 0x31)
            re = isoDep!!.transceive(bytes)
            print(re)
            if (re[4] == (0x30).toByte() && re[5] == (0x31).toByte()) {

            } else {
                sendWrongDevice()
                return false
            }

            // Setup commands, each a six-byte frame with a single payload byte, sent in a fixed
            // order. The first failure stops the transfer before any image data is sent.
            bytes =
                byteArrayOf(0x89.toByte(), 0xee.toByte(), 0x00, 0x00, 0x01, 0x00.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xbb.toByte(), 0x00, 0x00, 0x01, 0x4e.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x00.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x4f.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x2b.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
//        B042
            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x01)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xbb.toByte(), 0x00, 0x00, 0x01, 0x24)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            // Packs the scaled planes into the byte layout that ViewUtils058 produces for this
            // panel.
            val black_whiteByte: ByteArray = ViewUtils058.getBlackWhiteByte(blackwhiteBMP)
            val red_Byte: ByteArray = ViewUtils058.getRedByte(redBMP)
            Log.v("tess", "black_whiteByte" + black_whiteByte.size)
            // 0..74 sends 75 frames of 200 bytes, 15000 bytes per plane. Both arrays must hold at
            // least that many bytes, or arraycopy throws IndexOutOfBoundsException.
            val send_black_whiteItesm = 74
            val send_redItesm = 74
            // 211 bytes: a 5-byte header, 200 data bytes and six bytes that are never written and
            // stay zero. The buffer is reused, and each frame overwrites the header and the data.
            var sendBytes = ByteArray(211)
            for (black in 0..send_black_whiteItesm) {
                if (black < 75) {
                    // The fifth header byte, 0xc8, is 200, the length of the data copied next.
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0xc8.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(
                        black_whiteByte,
                        black * 200,
                        sendBytes,
                        5,
                        200
                    )
                } else {
                    sendBytes = ByteArray(81)
                    System.arraycopy(byteArrayOf(0x50.toByte()), 0, sendBytes, 0, 1)
                    System.arraycopy(
                        black_whiteByte,
                        14900,
                        sendBytes,
                        1,
                        80
                    )
                }
                // Each frame passes through setConsumption before sendDataMde. A reply other than
                // 90 00 stops the transfer.
                val bytes2 =
                    BitmapBleBmpManagement.setConsumption(sendBytes)
                val bytes_result = sendDataMde(isoDep, bytes2)
                if (bytes_result[0] == (0x90).toByte() && bytes_result[1] == (0x00).toByte()) {
                } else {
                    sendFailed()
                    return false
                }
                // Frame 0 shows 0 percent and frame 74 shows 98, which is halved to 49 in the
                // overall figure.
                val progress = (black.toFloat() / 75 * 100).toInt()
                // This English message is replaced at once by the localized one posted next.
                runOnUiThread(Runnable { mDialog!!.setMessage("Updating black$progress%") })
                if (mDialog != null) runOnUiThread(Runnable {
                    mDialog!!.setMessage(
                        getString(
                            R.string.phone_while_transferring
                        ) + progress / 2 + "%"
                    )
                })
            }
            // A 5 ms pause, then the setup sequence for the red plane. Its last command differs
            // from the last one before the black-white plane.
            SystemClock.sleep(5)
            bytes =
                byteArrayOf(0x89.toByte(), 0xbb.toByte(), 0x00, 0x00, 0x01, 0x4e.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x00)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x4f.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x2b.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x01)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            bytes =
                byteArrayOf(0x89.toByte(), 0xbb.toByte(), 0x00, 0x00, 0x01, 0x26.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

//            将要传输的红色数据传输
            sendBytes = ByteArray(211)
            for (red in 0..send_redItesm) {
                if (red < 75) {
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0xc8.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(
                        red_Byte,
                        red * 200,
                        sendBytes,
                        5,
                        200
                    )
                } else {
                    sendBytes = ByteArray(81)
                    System.arraycopy(byteArrayOf(0x50.toByte()), 0, sendBytes, 0, 1)
                    System.arraycopy(red_Byte, 14900, sendBytes, 1, 80)
                }
                val bytes2 =
                    BitmapBleBmpManagement.setConsumption(sendBytes)
                val bytes_result = sendDataMde(isoDep, bytes2)
                if (bytes_result[0] == (0x90).toByte() && bytes_result[1] == (0x00).toByte()) {
                } else {
                    sendFailed()
                    return false
                }
                val progress = (red.toFloat() / 75 * 100).toInt()
                if (mDialog != null) runOnUiThread(Runnable {
                    mDialog!!.setMessage(
                        "Updating red$progress%"
                    )
                })
                if (mDialog != null) {
                    runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            getString(
                                R.string.phone_while_transferring
                            ) + (50 + progress / 2).toString() + "%"
                        )
                    })
                }
            }
            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.Refreshing_screen)) })
            }
            // Starts the refresh once both planes are in.
            bytes=byteArrayOf(0x89.toByte(),0xff.toByte(),0x00, 0x00, 0x01, 0x00)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            // Polls every 500 ms until the first byte of the reply is 0x00. There is no attempt
            // limit. A lost tag or a timeout throws out of writeTag to onNewIntent, which calls
            // sendFailed.
            while (true) {

                SystemClock.sleep(500)
                bytes = byteArrayOf(0x89.toByte(), 0xdd.toByte(), 0x00, 0x00)
                re = isoDep.transceive(bytes)
                if (re[0] == (0x00).toByte()) {
                    break
                }
            }
            // isstartSend goes false before sendOk, so a tap after a success sends nothing.
            isstartSend = false
            dialogDismiss()
                sendOk()

            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.Refreshing_screen)) })
            }
        }else if (DrawingMainActivity.sizeType== TemplateSizeType.B037) {//黑，白，红
            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.phone_while_transferring)) })
            }
            var bytes: ByteArray
            var re: ByteArray
            bytes =
                byteArrayOf(0x89.toByte(), 0xa1.toByte(), 0x00, 0x00, 0x06, 0x43, 0x55, 0x53, 0x30, 0x30, 0x31)
            re = isoDep!!.transceive(bytes)
            print(re)
            if (re[4] == (0x30).toByte() && re[5] == (0x31).toByte()) {
            } else {
                sendWrongDevice()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xee.toByte(), 0x00, 0x00, 0x01, 0x01)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xbb.toByte(), 0x00, 0x00, 0x01, 0x10.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            // The 037 variants of the packers give the arrays that the frame loop reads.
            val black_whiteByte: ByteArray = ViewUtils058.getBlackWhiteByte037(blackwhiteBMP)
            val red_Byte: ByteArray = ViewUtils058.getRedByte037(redBMP)
            Log.v("tess", "black_whiteByte" + black_whiteByte.size)
            val send_black_whiteItesm = 51

            // 251 bytes: a 5-byte header, 240 data bytes (0xf0) and six zero bytes.
            var sendBytes = ByteArray(251)
            // Indices 0 to 51 send 52 frames of 240 bytes, which covers 12480 bytes. That is the
            // minimum size of the arrays from getBlackWhiteByte037 and getRedByte037.
            for (black in 0..send_black_whiteItesm) {
                if (black < 52) {
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0xf0.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(
                        black_whiteByte,
                        black * 240,
                        sendBytes,
                        5,
                        240
                    )
                } else {
                    sendBytes = ByteArray(91)
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x50.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(
                        black_whiteByte,
                        12400,
                        sendBytes,
                        1,
                        80
                    )
                }
                val bytes2 = BitmapBleBmpManagement.setConsumption(sendBytes)
                val bytes_result = sendDataMde(isoDep, bytes2)
                if (bytes_result[0] == (0x90).toByte() && bytes_result[1] == (0x00).toByte()) {
                } else {
                    sendFailed()
                    return false
                }
                // Frame 51 shows 98 percent, 49 overall. The red phase adds 50, giving 50 to 99.
                val progress = (black.toFloat() / 52 * 100).toInt()
                runOnUiThread(Runnable { mDialog!!.setMessage("Updating black$progress%") })
                if (mDialog != null) {
                    runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            getString(
                                R.string.phone_while_transferring
                            ) + progress / 2 + "%"
                        )
                    })
                }

            }
            SystemClock.sleep(5)
            // A single setup command separates the two planes here, against six on B042 and B029.
            bytes=byteArrayOf(0x89.toByte(),0xbb.toByte(),0x00, 0x00, 0x01, 0x13.toByte(),)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }

//            将要传输的红色数据传输
            sendBytes = ByteArray(251)
            for (red in 0..send_black_whiteItesm) {
                if (red < 52) {
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0xf0.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(red_Byte, red * 240, sendBytes, 5, 240)
                } else {
                    sendBytes = ByteArray(91)
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x50.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(red_Byte, 12400, sendBytes, 1, 80)
                }
                val bytes2 = BitmapBleBmpManagement.setConsumption(sendBytes)
                val bytes_result = sendDataMde(isoDep, bytes2)
                if (bytes_result[0] == (0x90).toByte() && bytes_result[1] == (0x00).toByte()) {
                } else {
                    sendFailed()
                    return false
                }
                val progress = (red.toFloat() / 52 * 100).toInt()
                if (mDialog != null) runOnUiThread(Runnable {
                    mDialog!!.setMessage(
                        "Updating red$progress%"
                    )
                })
                if (mDialog != null) {
                    runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            getString(
                                R.string.phone_while_transferring
                            ) + (50 + progress / 2).toString() + "%"
                        )
                    })
                }
            }
            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.Refreshing_screen)) })
            }
            // The refresh command. Its payload byte differs in each panel branch.
            bytes=byteArrayOf(0x89.toByte(),0xff.toByte(),0x00, 0x00, 0x01, 0x01)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            // Unlike the B042 loop, a failed poll here is caught and shown, and it ends the
            // transfer. Otherwise the loop ends on a reply that starts 0x00.
            while (true) {

                SystemClock.sleep(500)
                try {
                    bytes = byteArrayOf(0x89.toByte(), 0xdd.toByte(), 0x00, 0x00)
                    re = isoDep.transceive(bytes)
                    if (re[0] == (0x00).toByte()) {
                        break
                    }
                }  catch (e : Exception){
                    e.printStackTrace()
                    if (mDialog != null) runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            getString(
                                R.string.Unable_to_refresh_error
                            )
                        )
                    })
                    return false
                }
            }
            // Success path: the dialog closes, the flag is cleared and sendOk runs, so later taps
            // do nothing until isstartSend is set again.
            dialogDismiss()
            isstartSend = false
            sendOk()

            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.Refreshing_screen)) })
            }
        }else if (DrawingMainActivity.sizeType== TemplateSizeType.B029) {//黑，白，红
            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.phone_while_transferring)) })
            }
            var bytes: ByteArray
            var re: ByteArray
            bytes =
                byteArrayOf(0x89.toByte(), 0xa1.toByte(), 0x00, 0x00, 0x06, 0x43, 0x55, 0x53, 0x30, 0x30, 0x31)
            re = isoDep!!.transceive(bytes)
            print(re)
            if (re[4] == (0x30).toByte() && re[5] == (0x31).toByte()) {
            } else {
                sendWrongDevice()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xee.toByte(), 0x00, 0x00, 0x01, 0x08)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xbb.toByte(), 0x00, 0x00, 0x01, 0x4e.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x00.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x4f.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x27.toByte())
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }

            bytes =
                byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 0x01, 0x01)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            bytes =
                byteArrayOf(0x89.toByte(), 0xbb.toByte(), 0x00, 0x00, 0x01, 0x24)
            re = isoDep.transceive(bytes)
            if (re[0] == (0x90).toByte() && re[1] == (0x00).toByte()) {
            } else {
                sendFailed()
                return false
            }
            val black_whiteByte: ByteArray = ViewUtils058.getBlackWhiteByte29(blackwhiteBMP)
            val red_Byte: ByteArray = ViewUtils058.getRedByte29(redBMP)
            Log.v("tess", "black_whiteByte" + black_whiteByte.size)
            // 0..31 sends 32 frames of 148 bytes, 4736 bytes per plane. getBlackWhiteByte29 and
            // getRedByte29 must return at least that many bytes.
            val send_black_whiteItesm = 31

            // 159 bytes: a 5-byte header, 148 data bytes and six zero bytes.
            var sendBytes = ByteArray(159)
            for (black in 0..send_black_whiteItesm) {
                if (black < 32) {
                    // The literal 148 in the fifth header byte gives the data length as a byte.
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 148.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(
                        black_whiteByte,
                        black * 148,
                        sendBytes,
                        5,
                        148
                    )
                } else {
                    sendBytes = ByteArray(81)
                    System.arraycopy(byteArrayOf(0x50.toByte()), 0, sendBytes, 0, 1)
                    System.arraycopy(
                        black_whiteByte,
                        4700,
                        sendBytes,
                        1,
                        80
                    )
                }
                val bytes2 = BitmapBleBmpManagement.setConsumption(sendBytes)
                val bytes_result = sendDataMde(isoDep, bytes2)
                if (bytes_result[0] == (0x90).toByte() && bytes_result[1] == (0x00).toByte()) {
                } else {
                    sendFailed()
                    return false
                }
                // Frame 31 shows 96 percent, 48 overall.
                val progress = (black.toFloat() / 32 * 100).toInt()
                runOnUiThread(Runnable { mDialog!!.setMessage("Updating black$progress%") })
                if (mDialog != null) {
                    runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            getString(
                                R.string.phone_while_transferring
                            ) + progress / 2 + "%"
                        )
                    })
                }

            }
            // Six setup commands come between the planes. They are the same kinds as before the
            // black-white plane, but end with 0x26 where that sequence ends with 0x24.
            bytes=byteArrayOf(0x89.toByte(),0xbb.toByte(),0x00, 0x00, 0x01, 0x4e.toByte(),)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }

            bytes=byteArrayOf(0x89.toByte(),0xcc.toByte(),0x00, 0x00, 0x01, 0x00,)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            bytes=byteArrayOf(0x89.toByte(),0xcc.toByte(),0x00, 0x00, 0x01, 0x4f.toByte(),)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            bytes=byteArrayOf(0x89.toByte(),0xcc.toByte(),0x00, 0x00, 0x01, 0x27.toByte(),)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            bytes=byteArrayOf(0x89.toByte(),0xcc.toByte(),0x00, 0x00, 0x01, 0x01)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            bytes=byteArrayOf(0x89.toByte(),0xbb.toByte(),0x00, 0x00, 0x01, 0x26.toByte(),)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            //            将要传输的红色数据传输
            sendBytes = ByteArray(159)
            for (red in 0..send_black_whiteItesm) {
                if (red < 32) {
                    System.arraycopy(
                        byteArrayOf(0x89.toByte(), 0xcc.toByte(), 0x00, 0x00, 148.toByte()),
                        0,
                        sendBytes,
                        0,
                        5
                    )
                    System.arraycopy(red_Byte, red * 148, sendBytes, 5, 148)
                } else {
                    sendBytes = ByteArray(81)
                    System.arraycopy(byteArrayOf(0x50.toByte()), 0, sendBytes, 0, 1)
                    System.arraycopy(red_Byte, 4700, sendBytes, 1, 80)
                }
                val bytes2 = BitmapBleBmpManagement.setConsumption(sendBytes)
                val bytes_result = sendDataMde(isoDep, bytes2)
                if (bytes_result[0] == (0x90).toByte() && bytes_result[1] == (0x00).toByte()) {
                } else {
                    sendFailed()
                    return false
                }
                val progress = (red.toFloat() / 32 * 100).toInt()
                if (mDialog != null) runOnUiThread(Runnable {
                    mDialog!!.setMessage(
                        "Updating red$progress%"
                    )
                })
                if (mDialog != null) {
                    runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            getString(
                                R.string.phone_while_transferring
                            ) + (50 + progress / 2).toString() + "%"
                        )
                    })
                }
            }
            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.Refreshing_screen)) })
            }
            bytes=byteArrayOf(0x89.toByte(),0xff.toByte(),0x00, 0x00, 0x01, 0x08)
            re = isoDep.transceive(bytes)
            if(re[0]==(0x90).toByte() && re[1]==(0x00).toByte()) {
            }else{
                sendFailed()
                return false
            }
            // Same polling as B037: a failed poll posts Unable_to_refresh_error and returns false
            // without calling sendFailed.
            while (true) {

                SystemClock.sleep(500)
                try {
                    bytes = byteArrayOf(0x89.toByte(), 0xdd.toByte(), 0x00, 0x00)
                    re = isoDep.transceive(bytes)
                    if (re[0] == (0x00).toByte()) {
                        break
                    }
                }  catch (e : Exception){
                    e.printStackTrace()
                    if (mDialog != null) runOnUiThread(Runnable {
                        mDialog!!.setMessage(
                            getString(
                                R.string.Unable_to_refresh_error
                            )
                        )
                    })
                    return false
                }
            }
            dialogDismiss()
            isstartSend = false
            sendOk()

            if (mDialog != null) {
                runOnUiThread(Runnable { mDialog!!.setMessage(getString(R.string.Refreshing_screen)) })
            }
        }
        return false
    }
    /**
     * Posts the failure text but leaves the dialog open and isstartSend unchanged.
     */
    fun sendFailed() {
        if (mDialog != null) {
            runOnUiThread(Runnable {
                mDialog!!.setMessage(
                    getString(R.string.Updating_failed)
                )
            })
        }
    }

    /**
     * Shows a fixed literal message rather than a string resource, so the text is the same in
     * every locale.
     */
    fun sendWrongDevice() {
        if (mDialog != null) {
            runOnUiThread(Runnable {
                mDialog!!.setMessage("请选择正确的设备")
            })
        }
    }


    /**
     * Closes mDialog and shows the success text through showDialog from the base class.
     */
    fun sendOk(){
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
        showDialog(getString(R.string.Image_refresh_successfully))

    }
    /**
     * Sends one raw frame and logs the reply as hex. An IOException from transceive, including a
     * timeout, propagates to the caller.
     */
    @Throws(IOException::class)
    fun sendDataMde(isoDep: IsoDep, byteArray: ByteArray): ByteArray {
        val retData = isoDep.transceive(byteArray)
        LogHelper.i("retultstat", "请求返回==" + ByteUtils.byteArrayToHexString(retData))
        return retData
    }
    fun getVoltage(isoDep: IsoDep?) {
    }
}
