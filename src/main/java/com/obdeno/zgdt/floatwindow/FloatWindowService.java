/*
 * Runs in the background, asking the server for the current question once a second and pushing
 * each reply into the floating window. onStartCommand starts a QuestionPoller thread and reads the
 * question id from the intent. The thread sends that id to question/list and hands the reply to
 * FloatWindowManager. The volatile running flag is the loop's only exit: onDestroy clears it, and
 * a finished quiz reaches onDestroy through stopSelf.
 */
package com.obdeno.zgdt.floatwindow;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import kotlin.jvm.internal.Intrinsics;

import com.alibaba.fastjson.JSON;
import com.obdeno.zgdt.bean.Answer;
import com.obdeno.zgdt.bean.Resp;
import com.obdeno.zgdt.c.a.JsonResponseCallback;
import com.obdeno.zgdt.d.AppConfig;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

public final class FloatWindowService extends Service {
    private QuestionPoller pollThread;
    /**
     * Stays -1 until onStartCommand reads the intent, and is also -1 when the intent has no "id"
     * extra.
     */
    private int questionId = -1;
    /**
     * Volatile because onDestroy writes it on the main thread while the poller thread reads it.
     */
    private volatile boolean running = true;

    public final int getQuestionId() {
        return this.questionId;
    }

    public final boolean isRunning() {
        return this.running;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // With a null binder the service can only be started, not bound.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command launches another poller; they all share this service's flag and id.
        // Each one sleeps a second before first reading questionId, which is set just below.
        this.pollThread = new QuestionPoller();
        this.pollThread.start();
        // A null intent throws a NullPointerException here.
        if (intent == null) {
            Intrinsics.throwNpe();
        }
        this.questionId = intent.getIntExtra("id", -1);
        return super.onStartCommand(intent, flags, startId);
    }

    public final class QuestionPoller extends Thread {

        @Override
        public void run() {
            try {
                // Ask for the current question once a second while the service is running.
                while (FloatWindowService.this.isRunning()) {
                    Thread.sleep(1000);
                    Map<String, String> params = new HashMap<>();
                    // The id goes out as a decimal string, so the default -1 is sent as "-1".
                    params.put("id", FloatWindowService.this.getQuestionId() + "");
                    OkHttpUtils.get().url(AppConfig.INSTANCE.buildUrl("question/list")).params(params).build().execute(new JsonResponseCallback() {
                        @Override
                        public void onError(Call call, Exception exception, int id) {
                            super.onError(call, exception, id);
                            // On a failed request the window shows the placeholder title with an
                            // empty answer.
                            FloatWindowManager.INSTANCE.showQuestionAndAnswer("主持人正在介绍中", "");
                        }

                        @Override
                        public void parseResponse(Resp resp, int id) {
                            Intrinsics.checkNotNullParameter(resp, "response");
                            if (resp.isSuccess()) {
                                Answer answer = JSON.parseObject(resp.data, Answer.class);
                                // stopSelf leads to onDestroy, which clears running, so the loop
                                // ends after its current pass; this reply is still shown below.
                                if (answer.info.is_end) {
                                    FloatWindowService.this.stopSelf();
                                }
                                // Only the first list entry is used, and an empty list throws
                                // here.
                                String title = answer.list.get(0).title;
                                Intrinsics.checkNotNullExpressionValue(title, "answer.list[0].title");
                                FloatWindowManager.INSTANCE.showQuestionAndAnswer(title, "答案:" + answer.list.get(0).answer);
                                return;
                            }
                            // A reply that is not a success shows the same placeholder as a
                            // network error.
                            FloatWindowManager.INSTANCE.showQuestionAndAnswer("主持人正在介绍中", "");
                        }
                    });
                }
            } catch (InterruptedException interrupted) {
                // Rethrown unchecked; the interruption ends the polling thread.
                throw sneakyThrow(interrupted);
            }
        }

        /**
         * T is inferred as RuntimeException at the call site, so a checked exception passes the
         * compiler; the method never returns normally.
         */
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
