/*
 * Home screen activity that loads three things on every start and on every pull-to-refresh: the
 * game list, the number of users served, and the current user's remaining uses and membership.
 * Each game row shows one of three buttons. A reserve button adds a calendar event. Within five
 * minutes of the start, an enter button unlocks the game, spending one use through a signed POST
 * or opening the pay dialog when the server answers code 2, and then starts the floating window
 * and sends the user to the launcher. onStart stops that service and hides the window again, so
 * coming back here undoes startFloatWindow.
 */
package com.obdeno.zgdt.ui

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alibaba.fastjson.JSONArray
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.common.util.toast.ToastUtil
import com.facebook.drawee.view.SimpleDraweeView
import com.obdeno.zgdt.App
import com.obdeno.zgdt.BaseActivity
import com.obdeno.zgdt.R
import com.obdeno.zgdt.bean.Game
import com.obdeno.zgdt.bean.Resp
import com.obdeno.zgdt.c.a.JsonResponseCallback
import com.obdeno.zgdt.d.ActivityHelper
import com.obdeno.zgdt.d.AppConfig
import com.obdeno.zgdt.d.CalendarHelper
import com.obdeno.zgdt.d.DeviceUtil
import com.obdeno.zgdt.d.LogUtil
import com.obdeno.zgdt.d.Md5Util
import com.obdeno.zgdt.d.UpdateDialog
import com.obdeno.zgdt.d.UserSession
import com.obdeno.zgdt.floatwindow.FloatWindowManager
import com.obdeno.zgdt.floatwindow.FloatWindowService
import com.tencent.mm.opensdk.modelpay.PayReq
import com.yhao.floatwindow.FloatWindow
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import `in`.srain.cube.views.ptr.PtrClassicDefaultHeader
import `in`.srain.cube.views.ptr.PtrDefaultHandler
import `in`.srain.cube.views.ptr.PtrFrameLayout
import `in`.srain.cube.views.ptr.PtrHandler
import `in`.srain.cube.views.ptr.util.PtrLocalDisplay
import kotlinx.android.synthetic.main.activity_home.*
import okhttp3.Call
import java.text.SimpleDateFormat
import java.util.Calendar
import org.json.JSONObject

class HomeUI : BaseActivity() {

    /**
     * Set in initViews, which onCreate runs before onStart first reads it to stop the floating
     * window service.
     */
    private lateinit var floatIntent: Intent
    /**
     * Created once in initViews and shown from a row's click handler when the unlock request
     * answers code 2.
     */
    private lateinit var payDialog: PayDialog

    /**
     * Restarts the floating window service for gameId, makes the window visible and then opens the
     * launcher, so this activity goes to the background while the window stays on screen.
     */
    private fun startFloatWindow(gameId: Int) {
        val floatService = Intent(App.instance, FloatWindowService::class.java)
        // Stopping first means the service is started anew with the "id" extra put below.
        App.instance.stopService(floatService)
        floatService.putExtra("id", gameId)
        App.instance.startService(floatService)

        if (!FloatWindowManager.INSTANCE.isShown()) {
            FloatWindowManager.INSTANCE.show()
        }
        // onStart sets this view to GONE, so showing the window alone would leave it hidden;
        // visibility is restored here as well.
        FloatWindow.get().show()
        FloatWindow.get().view.visibility = View.VISIBLE

        // The launcher intent stops this activity; when the user comes back, onStart stops the
        // service and hides the window again.
        val home = Intent(Intent.ACTION_MAIN)
        home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        home.addCategory(Intent.CATEGORY_HOME)
        startActivity(home)
    }

    private fun invite() {
        startActivity(Intent(this, ShareUI::class.java))
    }

    /** Asks WeChat to pay fen (hundredths of a yuan); a payment it does not complete is told in a toast. */
    private fun pay(fen: Int) {
        val req = PayReq()
        req.appId = AppConfig.getAppId()
        // The amount travels as a decimal string, so pay(500) sends "500".
        req.extData = fen.toString()
        if (!App.instance.wxApi.sendReq(req)) {
            ToastUtil.show("支付未完成")
        }
    }

    /**
     * Writes a fixed marker and then the device IMEI to the error log; onCreate calls it once.
     */
    private fun logDeviceInfo() {
        LogUtil.logError("TEST")
        LogUtil.logError("TEST" + "TEST" + DeviceUtil.getImei(this))
    }

    /**
     * Fetches the latest version record and passes its "version" number and "url" string to
     * UpdateDialog.checkVersion. optInt and optString give 0 and "" when a key is absent. A
     * network error is ignored.
     */
    private fun checkUpdate() {
        OkHttpUtils.get().url(AppConfig.buildUrl("versions/latest")).build().execute(object : StringCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {

            }

            override fun onResponse(response: String?, id: Int) {
                LogUtil.logError("检查更新:$response")
                val responseObj = JSONObject(response)
                val code = responseObj.optInt("version")
                val apkUrl = responseObj.optString("url")
                val dialog = UpdateDialog(this@HomeUI)
                dialog.checkVersion(code, apkUrl)
            }
        })
    }

    /**
     * Must run before loadData can be called, because the refresh handler and onStart use
     * ptrFrame, rv_data and floatIntent, which are set up here.
     */
    private fun initViews() {
        findViewById<ImageView>(R.id.iv_invite).setOnClickListener { invite() }

        payDialog = PayDialog(this@HomeUI)
        val header = PtrClassicDefaultHeader(this)
        header.setPadding(0, PtrLocalDisplay.dp2px(15f), 0, 0)
        ptrFrame.headerView = header
        ptrFrame.addPtrUIHandler(header)
        // A pull calls loadData; the header stops spinning only when finishRefreshIfDone has seen
        // all three requests report back.
        ptrFrame.setPtrHandler(object : PtrHandler {
            override fun onRefreshBegin(frame: PtrFrameLayout) {
                loadData()
            }

            override fun checkCanDoRefresh(frame: PtrFrameLayout, content: View, header: View): Boolean {
                // Lets the pull start only when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)
            }
        })

        rv_data.setNestedScrollingEnabled(false)
        val layoutManager = LinearLayoutManager(this)
        rv_data.setLayoutManager(layoutManager)
        // A zero change duration makes notifyItemChanged, called after a reservation, swap the
        // button at once instead of cross-fading.
        rv_data.itemAnimator.changeDuration = 0L
        floatIntent = Intent(this@HomeUI, FloatWindowService::class.java)
    }

    /**
     * 三个请求都结束后停止下拉刷新
     */
    fun finishRefreshIfDone(finishedCount: Int) {
        // finishedCount reaches 3 only after each of the three callbacks in one loadData call has
        // counted itself once.
        if (finishedCount >= 3) {
            ptrFrame.refreshComplete()
        }
    }

    /**
     * Fires three GETs in parallel. finishedCount is a local shared by their callbacks, and each
     * callback adds one on error or on any response, so whichever request finishes third ends the
     * refresh, in any order. Each call has its own counter, so loads from onStart and from a pull
     * do not mix counts.
     */
    fun loadData() {
        var finishedCount = 0
        //拉取游戏列表
        OkHttpUtils.get().url(AppConfig.buildUrl("index/list")).build().execute(object : JsonResponseCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                finishedCount++
                finishRefreshIfDone(finishedCount)
            }

            override fun parseResponse(resp: Resp, id: Int) {
                if (resp.isSuccess()) {
                    // resp.data is parsed as a JSON array of Game, and a new adapter replaces the
                    // old one on every load.
                    val games = JSONArray.parseArray(resp.data, Game::class.java)
                    val adapter = HomeAdapter(games)
                    adapter.notifyDataSetChanged()
                    rv_data.setAdapter(adapter)
                } else {
                    ToastUtil.show(resp.getErrorMsg())
                }
                // Counted on both success and server-side failure, so an error code still lets the
                // refresh end.
                finishedCount++
                finishRefreshIfDone(finishedCount)
            }
        })

        //拉取答题用户数
        OkHttpUtils.get().url(AppConfig.buildUrl("users/count")).build().execute(object : JsonResponseCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                finishedCount++
                finishRefreshIfDone(finishedCount)
            }

            @SuppressLint("SetTextI18n")
            override fun parseResponse(resp: Resp, id: Int) {
                if (resp.isSuccess()) {
                    val data = JSONObject(resp.data)
                    // A missing "count" shows as 0.
                    val count = data.optInt("count")
                    tv_count.setText("已为" + count + "人提供答案")
                } else {
                    ToastUtil.show(resp.getErrorMsg())
                }
                finishedCount++
                finishRefreshIfDone(finishedCount)
            }
        })

        //拉取用户剩余次数与会员状态
        OkHttpUtils.get().url(AppConfig.buildUrl("users/" + UserSession.getUserId() + "/speed")).build().execute(object : JsonResponseCallback() {
            override fun onError(call: Call?, e: Exception?, id: Int) {
                finishedCount++
                finishRefreshIfDone(finishedCount)
            }

            @SuppressLint("SetTextI18n")
            override fun parseResponse(resp: Resp, id: Int) {
                if (resp.isSuccess()) {
                    val data = JSONObject(resp.data)
                    // treasure is the number of uses left. is_vip is written back into the saved
                    // user, so the session holds the latest membership state.
                    val treasure = data.optInt("treasure")
                    val is_vip = data.optInt("is_vip")

                    val user = UserSession.getUser()
                    user.is_vip = is_vip
                    UserSession.saveUser(user)

                    // Only the value 1 shows the member label; any other value, including 0 for a
                    // missing key, shows the count of uses left.
                    if (is_vip == 1) {
                        ll_remain.visibility = View.GONE
                        tv_vip.visibility = View.VISIBLE
                    } else {
                        tv_remain.setText(treasure.toString() + "")
                        ll_remain.visibility = View.VISIBLE
                        tv_vip.visibility = View.GONE
                    }

                } else {
                    ToastUtil.show(resp.getErrorMsg())
                }
                finishedCount++
                finishRefreshIfDone(finishedCount)
            }
        })
    }

    /**
     * Data is not loaded here, because onStart runs loadData right after onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        initViews()
        checkUpdate()
        ActivityHelper.checkPermissions(this@HomeUI)
        logDeviceInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The floating window is torn down together with this activity.
        FloatWindow.destroy()
    }

    /**
     * Exit needs two back presses within exitIntervalMillis. A first press, or one after the
     * interval has passed, records the time, shows a toast and consumes the key. A second press in
     * time resets the mark to 0 and passes the key on. For example, presses at 0 and 2000 ms exit;
     * presses at 0 and 4000 ms only show the toast again.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val currentTime = System.currentTimeMillis()
            if (lastBackPressTime == 0L) {
                lastBackPressTime = currentTime
                Toast.makeText(this, "再按一次退出诸葛答题", Toast.LENGTH_SHORT).show()
                return true
            }
            if (currentTime - lastBackPressTime > exitIntervalMillis) {
                lastBackPressTime = currentTime
                Toast.makeText(this, "再按一次退出诸葛答题", Toast.LENGTH_SHORT).show()
                return true
            } else {
                lastBackPressTime = 0
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        stopService(floatIntent)
        // The window may not exist yet, so each step is checked before hiding it.
        if (FloatWindow.get() != null) {
            if (FloatWindow.get().view != null) {
                FloatWindow.get().view.visibility = View.GONE
            }
        }
        // Reloads all three requests each time the screen becomes visible, including the first
        // time after onCreate.
        loadData()
    }

    /**
     * Binds each Game to a row whose action button depends on how near the start time is and on
     * whether the game is reserved locally.
     */
    inner class HomeAdapter(games: List<Game>) : BaseQuickAdapter<Game, BaseViewHolder>(R.layout.item_game, games) {
        /**
         * Rows cycle through these four colors by position.
         */
        private val buttonColors = intArrayOf(Color.parseColor("#FE3753"), Color.parseColor("#F5BB3E"),
                Color.parseColor("#6A3398"), Color.parseColor("#870BB5"))

        protected fun bindItem(holder: BaseViewHolder, game: Game) {
            holder.setText(R.id.tv_begin, game.begin)
                    .setText(R.id.tv_date, game.date)
                    .setText(R.id.tv_name, game.name)
                    .setText(R.id.tv_reward, "" + game.reward + "奖金")
            holder.getView<SimpleDraweeView>(R.id.sdv_logo).setImageURI(game.logo)
            // Position modulo 4 picks the color; row 5 gets index 1, the second color.
            var color = buttonColors[holder.getLayoutPosition() % 4]
            val watchView = holder.getView<TextView>(R.id.tv_watch)

            //解析开始时间
            val begin = Calendar.getInstance()
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            // game.start must match the pattern and is read in the device's default time zone; a
            // string in any other form makes parse throw.
            begin.setTime(sdf.parse(game.start))

            // Also true for games already started, where the difference is negative. For a 10:00
            // start at 9:56, 4 minutes remain, which is under 5, so the enter button is shown.
            if (begin.getTimeInMillis() - System.currentTimeMillis() < CalendarHelper.ONE_MINUTE_MS * 5) {//答题前5分钟，变为"进入看答案"按钮
                watchView.setText("进入看答案")
                watchView.setTextColor(color)
                watchView.setBackgroundResource(R.drawable.shape_btn_stroke_yellow)
                // mutate gives this view its own drawable, so changing the stroke color does not
                // alter other views using the same resource.
                val stroke = watchView.getBackground().mutate() as GradientDrawable
                stroke.setStroke(2, color)

                watchView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        if (ActivityHelper.hasFloatPermission(this@HomeUI)) {
                            val gameId = game.id
                            // Games unlocked before on this device skip the request and open at
                            // once.
                            if (UserSession.isGameUnlocked(gameId)) {
                                startFloatWindow(gameId)
                            } else {//使用诸葛锦囊
                                val params = HashMap<String, String>()
                                // Seconds since the epoch, sent both inside the signed string and
                                // as the plain "time" parameter.
                                val time = (System.currentTimeMillis() / 1000).toString() + ""
                                // The token is the MD5 of secret key, API version, request path,
                                // app id and time joined in that order; changing the path or the
                                // order changes the token.
                                val signArg = AppConfig.getSecretKey() + AppConfig.getApiVersion() + "users/treasure" + AppConfig.getAppId() + time
                                val sign = Md5Util.md5(signArg)
                                params.put("token", sign)
                                params.put("user_id", UserSession.getUserId().toString() + "")
                                params.put("treasure", 1.toString() + "")
                                params.put("time", time)
                                params.put("appid", AppConfig.getAppId())
                                // No onError is overridden here, so a network failure is handled
                                // only by JsonResponseCallback.
                                OkHttpUtils.post().url(AppConfig.buildUrl("users/treasure")).params(params).build().execute(object : JsonResponseCallback() {
                                    override fun parseResponse(resp: Resp, id: Int) {
                                        // Success marks the game unlocked locally, so the next tap
                                        // skips this request. Code 2 opens the pay dialog. Any
                                        // other code shows the server's message.
                                        if (resp.isSuccess()) {
                                            UserSession.setGameUnlocked(gameId)
                                            startFloatWindow(gameId)
                                        } else if (resp.code == 2) {
                                            payDialog.show()
                                        } else {
                                            ToastUtil.show(resp.getErrorMsg())
                                        }
                                    }
                                })
                            }
                        } else {
                            // Without overlay permission the window cannot be shown, so the dialog
                            // offers to open the settings screen instead.
                            AlertDialog.Builder(this@HomeUI, android.R.style.Theme_Material_Light_Dialog_Alert)
                                    .setMessage("您的手机没有授予悬浮窗权限，请开启后再试")
                                    .setPositiveButton("现在去开启", object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface, which: Int) {
                                            ActivityHelper.openFloatPermissionSettings(this@HomeUI)
                                        }
                                    }).setNegativeButton("暂不开启", null).show()
                        }
                    }
                })
            } else if (UserSession.isReserved(game.id)) {
                watchView.setText("已预约")
                watchView.setBackground(null)
                watchView.setTextColor(resources.getColor(R.color.text999999))
                // Rows are recycled, so a listener left over from another button state is cleared.
                watchView.setOnClickListener(null)
            } else {
                watchView.setText("预约")
                watchView.setBackgroundResource(R.drawable.shape_btn_yellow)
                val fill = watchView.getBackground().mutate() as GradientDrawable
                fill.setColor(color)
                watchView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        // If the calendar permission check returns false, the tap does nothing
                        // here.
                        if (ActivityHelper.checkCalendarPermission(this@HomeUI)) {
                            val calendar = Calendar.getInstance()
                            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                            calendar.setTime(sdf.parse(game.start))

                            // The event is placed at the game's start time.
                            CalendarHelper.addEvent(this@HomeUI, game.name + game.reward + "奖金场即将开始",
                                    "打开诸葛答题，准备开始答题吧", calendar.getTimeInMillis())
                            UserSession.setReserved(game.id)

                            // Rebinding this row now takes the reserved branch and shows "已预约".
                            notifyItemChanged(holder.getLayoutPosition())
                            ToastUtil.show("预约成功，可在系统日历中查看")
                        }
                    }
                })
            }
        }

        public override fun convert(holder: BaseViewHolder, item: Game) {
            bindItem(holder, item)
        }
    }

    /**
     * Bottom sheet of four purchase options; a tap on any of them performs its action and then
     * closes the dialog.
     */
    inner class PayDialog : Dialog {
        constructor(context: Context) : this(context, R.style.CustomDialog) {
        }

        constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.pay_dialog)

            setCanceledOnTouchOutside(true)
            setCancelable(true)

            initWindowAndButtons()
        }

        /**
         * Fills one option row. right1 is drawn struck through, as the former price; an empty
         * right1 hides that view, as on the invite row.
         */
        private fun bindRow(row: View, left0: String, left1: String, right0: String,
                            right1: String) {
            row.findViewById<TextView>(R.id.tv_left0).setText(left0)
            row.findViewById<TextView>(R.id.tv_left1).setText(left1)
            row.findViewById<TextView>(R.id.tv_right0).setText(right0)
            val rightView1 = row.findViewById<TextView>(R.id.tv_right1)
            // setFlags replaces the paint flags, so anti-aliasing is set again next to the
            // strike-through.
            rightView1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG)
            if (right1.length == 0) {
                rightView1.setVisibility(View.GONE)
            } else {
                rightView1.setVisibility(View.VISIBLE)
                rightView1.setText(right1)
            }
        }

        private fun initWindowAndButtons() {
            val lp = getWindow().getAttributes()
            // Stretches the dialog across the full screen width, with its height following the
            // content.
            lp.width = WindowManager.LayoutParams.FILL_PARENT
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            getWindow().setAttributes(lp)

            findViewById<ImageView>(R.id.iv_close).setOnClickListener(DismissClickListener())

            val layout0 = findViewById<View>(R.id.layout0)
            bindRow(layout0, "邀请小伙伴一起看答案", "成功邀请小伙伴加1场", "免费", "")
            // The rows map to invite, pay(100), pay(500) and pay(1000); the labels 1元, 5元 and 10元
            // equal those fen amounts.
            findViewById<View>(R.id.layout0).setOnClickListener(InviteClickListener())

            val layout1 = findViewById<View>(R.id.layout1)
            bindRow(layout1, "看1场答案", "平均答题1场可获5元", "1元", "2元")
            findViewById<View>(R.id.layout1).setOnClickListener(Option100ClickListener())

            val layout2 = findViewById<View>(R.id.layout2)
            bindRow(layout2, "看10场答案", "平均答题10场可获50元", "5元", "20元")
            findViewById<View>(R.id.layout2).setOnClickListener(Option500ClickListener())

            val layout3 = findViewById<View>(R.id.layout3)
            bindRow(layout3, "vip会员一个月", "不先场次看答案，奖金赚不停", "10元", "40元")
            findViewById<View>(R.id.layout3).setOnClickListener(Option1000ClickListener())
        }

        private inner class DismissClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                dismiss()
            }
        }

        private inner class InviteClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                invite()
                dismiss()
            }
        }

        /**
         * The dialog closes right after the request is sent, whether or not the payment is
         * completed.
         */
        private inner class Option100ClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                pay(100)
                dismiss()
            }
        }

        private inner class Option500ClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                pay(500)
                dismiss()
            }
        }

        private inner class Option1000ClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                pay(1000)
                dismiss()
            }
        }

    }

    companion object {
        /* 退出的标志 */
        private var exitIntervalMillis = 3000
        /**
         * Held in the companion, so the last press time is shared by every HomeUI instance in the
         * process; 0 means no pending first press. exitIntervalMillis is the 3000 ms window for
         * the second press.
         */
        private var lastBackPressTime = 0L
    }
}
