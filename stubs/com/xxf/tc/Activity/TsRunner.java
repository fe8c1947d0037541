// Stand-in for the TC script engine's script run (native engine, not served by any registry):
// runs an extracted intermediate.tis on its own thread, one step per line of its text (blank lines
// and "//" comment lines skipped), writes the run's log into the script's folder as
// <yyyy_MM_dd_HH_mm_ss>.log and raises the engine's message box through the app's ToastService.
package com.xxf.tc.Activity;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ais.dev.MsgBoxParams;
import ui.service.ToastService;

public class TsRunner {
    /** 每一步的耗时，单位ms */
    private static final long STEP_TIME = 20;

    /** 运行结束（跑完、出错或被stop）时在运行线程上回调 */
    public interface OnRunEndListener {
        void onRunEnd(TsRunner runner);
    }

    private final Context mContext;
    private final String mTisPath;
    private final String mLogDir;
    private final OnRunEndListener mListener;
    private final String mLogPath;
    private Thread mThread;

    public TsRunner(Context context, String tisPath, String logDir, OnRunEndListener listener) {
        mContext = context;
        mTisPath = tisPath;
        mLogDir = logDir;
        mListener = listener;
        String logName = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.US).format(new Date()) + ".log";
        mLogPath = logDir + File.separator + logName;
    }

    public void start() {
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runScript();
                if (mListener != null) {
                    mListener.onRunEnd(TsRunner.this);
                }
            }
        });
        mThread.start();
    }

    /** 提前结束运行，等运行线程写完日志后返回 */
    public void stop() {
        if (mThread != null) {
            mThread.interrupt();
            try {
                mThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void runScript() {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
        // 同一秒内的两次运行写入同一个日志文件，追加而不覆盖
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(mLogPath, true), "UTF-8")) {
            List<String> steps = new ArrayList<>();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mTisPath), "UTF-8"))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    // 空行和注释行不是步骤
                    if (line.trim().length() > 0 && !line.trim().startsWith("//")) {
                        steps.add(line.trim());
                    }
                }
            } catch (IOException e) {
                writer.write(timeFormat.format(new Date()) + " 读取脚本失败: " + mTisPath + "\n");
                return;
            }
            String scriptName = new File(mLogDir).getName();
            writer.write(timeFormat.format(new Date()) + " 脚本开始运行: " + scriptName + "\n");
            writer.flush();
            // 引擎的消息框
            ToastService.startToastServier(mContext, new MsgBoxParams(scriptName + " 开始运行", 2000, 100, 200, 180, 16));
            for (int i = 0; i < steps.size(); i++) {
                try {
                    Thread.sleep(STEP_TIME);
                } catch (InterruptedException e) {
                    writer.write(timeFormat.format(new Date()) + " 脚本已停止\n");
                    return;
                }
                writer.write(timeFormat.format(new Date()) + " 第" + (i + 1) + "步: " + steps.get(i) + "\n");
                writer.flush();
            }
            writer.write(timeFormat.format(new Date()) + " 脚本运行结束\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
