/*
 * Runs a floating system window from a service. onStartCommand builds the window once, then either
 * shows one script's logs with a run/stop button or lists the script folders that contain .log
 * files. The single ListView switches between two adapters, and its click handlers check which
 * adapter is current before acting. runScript starts a TsRunner whose end callback is posted to
 * the main thread and acted on only if that runner is still current. onDestroy stops any runner,
 * removes the window and resets the static flags that other classes read.
 */
package app.ais.dev;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ais.app.R;
import com.xxf.tc.Activity.TsRunner;

import java.io.File;
import java.util.ArrayList;

import ui.activity.MainActivity;
import ui.adapter.AdapterLogFilesItem;
import ui.adapter.AdapterLogsItem;
import ui.bean.RecordItem;
import ui.util.AlertFloatWindow;
import ui.util.FileUtils;
import ui.util.SpUtils;
import ui.util.StringNamesUtil;
import ui.util.ToastUtil;

/**
 * 脚本悬浮窗：显示脚本名称、运行/停止按钮、脚本的日志列表和关闭按钮。
 * 不带脚本启动时（我的页面的开关）列出AisDownloaded下含有日志的脚本目录，点箭头查看该目录的日志。
 */
public class TFloatWinService extends Service {
    /** 正在运行的悬浮窗服务，onDestroy后为null */
    public static TFloatWinService wInstance;
    /** 悬浮窗服务是否在运行 */
    public static boolean mTFloatWinServiceOpened = false;
    /** 是否有脚本正在运行 */
    public static boolean mIsRunClicked = false;

    private WindowManager mWindowManager;
    /**
     * Null until createFloatWindow runs and again after onDestroy, so it marks whether the window
     * exists.
     */
    private View mFloatView;
    private TextView mTitleTv;
    private Button mRunBtn;
    private ListView mLogLv;
    private TextView mLogContentTv;

    /**
     * Folder name from the last start intent; null means folder-list mode. runScript and
     * onScriptEnd build paths from it.
     */
    private String mScriptName;
    /** 当前显示日志的脚本目录名 */
    private String mLogFolderName;
    /**
     * Backing list for mLogsAdapter; the long-press delete dialog is handed this list along with
     * the position.
     */
    private final ArrayList<RecordItem> mLogItemList = new ArrayList<>();
    /**
     * Backing list for mLogFilesAdapter; the adapter's change callback looks up the chosen
     * folder's title here.
     */
    private final ArrayList<RecordItem> mLogFileItemList = new ArrayList<>();
    private AdapterLogsItem mLogsAdapter;
    private AdapterLogFilesItem mLogFilesAdapter;
    /**
     * Current runner or null; the end callback compares against it by identity to drop
     * notifications from runners that are no longer current.
     */
    private TsRunner mScriptRunner;
    /**
     * Bound to the main looper so runner end notifications reach the views on the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /**
     * Declared here and implemented in MainActivity, which switches tabs when handed a matching
     * Message.
     */
    public interface OnAwakeMainActiviyInterface {
        void awakeTheMainActivity(Message msg);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any start command so other classes can reach the running service and see that
        // the window is open.
        wInstance = this;
        mTFloatWinServiceOpened = true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand may run many times for one service; only the first call builds the
        // window, and later calls just retitle it and reload the list.
        if (mFloatView == null) {
            createFloatWindow();
        }
        // A null intent is treated the same as a start without a script.
        mScriptName = (intent != null) ? intent.getStringExtra("scriptName") : null;
        if (mScriptName != null) {
            // 打开了某个脚本：显示运行按钮和该脚本的日志
            mTitleTv.setText(mScriptName);
            mRunBtn.setVisibility(View.VISIBLE);
            showScriptLogs(mScriptName);
        } else {
            // 只打开悬浮窗：列出含有日志的脚本目录
            mTitleTv.setText(getString(R.string.float_win_all_logs));
            mRunBtn.setVisibility(View.GONE);
            showLogFiles();
        }
        // START_NOT_STICKY: if the process is killed, the system does not restart the service with
        // a null intent.
        return START_NOT_STICKY;
    }

    /**
     * Must run before anything else touches the views, because it assigns every view field and
     * both adapters.
     */
    private void createFloatWindow() {
        // 窗口参数与AlertFloatWindow中的悬浮窗一致
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        Application app = getApplication();
        mWindowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        params.type = LayoutParams.TYPE_TOAST;
        params.format = 1;
        params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
        params.gravity = Gravity.CENTER;
        params.alpha = 1.0f;
        params.width = LayoutParams.WRAP_CONTENT;
        params.height = LayoutParams.WRAP_CONTENT;

        mFloatView = LayoutInflater.from(this).inflate(R.layout.float_window_script, null);
        mTitleTv = (TextView) mFloatView.findViewById(R.id.float_win_title_tv);
        mRunBtn = (Button) mFloatView.findViewById(R.id.float_win_run_btn);
        mLogLv = (ListView) mFloatView.findViewById(R.id.float_win_log_lv);
        mLogContentTv = (TextView) mFloatView.findViewById(R.id.float_win_log_content_tv);
        ImageView closeIv = (ImageView) mFloatView.findViewById(R.id.float_win_close_iv);

        // 日志适配器的构造参数是Activity，只用来取LayoutInflater，这里用主界面
        Activity activity = MainActivity.mActivityThis;
        // mActivityThis is the static field set in MainActivity.onCreate, so the main screen must
        // have been created before this window is built.
        mLogsAdapter = new AdapterLogsItem(activity, mLogItemList);
        mLogFilesAdapter = new AdapterLogFilesItem(activity, mLogFileItemList, new AdapterLogFilesItem.ChangeToTheLogFile() {
            @Override
            public void changeToTheLogFile(int position) {
                // Switches the same ListView to log mode, using the tapped row's title as the
                // folder name.
                showScriptLogs(mLogFileItemList.get(position).getTitle());
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpUtils.putBoolean(TFloatWinService.this, "float_win_toggle", false);//存储悬浮框关闭状态
                // stopSelf leads to onDestroy, which stops any running script and removes the
                // window.
                stopSelf();
            }
        });
        mRunBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsRunClicked decides what the button does: it stops the script while one runs
                // and starts one otherwise.
                if (mIsRunClicked) {
                    stopScript();
                } else {
                    runScript();
                }
            }
        });
        // 点击日志显示日志内容
        mLogLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored in folder mode, because the rows then describe folders rather
                // than log files.
                if (mLogLv.getAdapter() == mLogsAdapter) {
                    RecordItem item = mLogItemList.get(position);
                    // The item's date and title are passed to getLogPath as the folder and file
                    // name. The text stays visible until the next reload hides it.
                    mLogContentTv.setText(FileUtils.readLog(getLogPath(item.getDate(), item.getTitle())));
                    mLogContentTv.setVisibility(View.VISIBLE);
                }
            }
        });
        // 长按日志确认后删除
        mLogLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning false in folder mode leaves the long press unconsumed.
                if (mLogLv.getAdapter() != mLogsAdapter) {
                    return false;
                }
                RecordItem item = mLogItemList.get(position);
                AlertFloatWindow.createDeleteTheLogFloatWindow(MainActivity.mActivityThis,
                        getLogPath(item.getDate(), item.getTitle()), mLogItemList, position, mLogsAdapter);
                // Returning true consumes the long press, so no click event follows and the log is
                // not opened.
                return true;
            }
        });
        // Added only after all listeners are wired. FLAG_NOT_FOCUSABLE keeps key focus away from
        // the window, and FLAG_NOT_TOUCH_MODAL lets touches outside it reach the windows behind.
        mWindowManager.addView(mFloatView, params);
    }

    private static String getDownloadDir() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                + StringNamesUtil.DOWNLOAD_FILE_SAVE_LOC_NAME;
    }

    private static String getLogPath(String folderName, String logName) {
        // For example, folder "demo" and log "a.log" give the download root, then /demo/a.log.
        return getDownloadDir() + File.separator + folderName + File.separator + logName;
    }

    /** 目录下的日志文件名，按时间排序（最新的在最后） */
    private static String[] listLogNames(File folder) {
        // File.list returns null when the folder is missing or unreadable; an empty array is
        // returned instead, so callers count zero logs.
        String[] logNames = folder.list();
        if (logNames == null) {
            return new String[0];
        }
        ArrayList<String> names = new ArrayList<>();
        for (String name : logNames) {
            // Only names ending in .log are kept; every other entry is skipped.
            if (name.endsWith(".log")) {
                names.add(name);
            }
        }
        String[] sorted = names.toArray(new String[0]);
        FileUtils.logsNameSort(sorted);
        return sorted;
    }

    /** 显示某个脚本目录的日志 */
    private void showScriptLogs(String folderName) {
        // Stored because reloadScriptLogs takes no parameter and reads the folder from here.
        mLogFolderName = folderName;
        // The adapter is set only when leaving folder mode, so reloading while already in log mode
        // does not reset the list.
        if (mLogLv.getAdapter() != mLogsAdapter) {
            mLogLv.setAdapter(mLogsAdapter);
        }
        reloadScriptLogs();
    }

    private void reloadScriptLogs() {
        ArrayList<RecordItem> logItems = new ArrayList<>();
        // Loop indexes become item ids: three logs give ids 0, 1 and 2 in sorted order.
        String[] logNames = listLogNames(new File(getDownloadDir(), mLogFolderName));
        for (int i = 0; i < logNames.length; i++) {
            logItems.add(new RecordItem(String.valueOf(i), null, logNames[i], mLogFolderName));
        }
        // Hides any open log text, since that file may no longer be listed.
        mLogContentTv.setVisibility(View.GONE);
        mLogsAdapter.refreshData(logItems);
    }

    /** 列出AisDownloaded下含有日志的脚本目录 */
    private void showLogFiles() {
        ArrayList<RecordItem> folderItems = new ArrayList<>();
        // A null array yields an empty list. Plain files are skipped, and folders with no .log
        // files are left out.
        File[] folders = FileUtils.getLocalDownloadScriptList();
        if (folders != null) {
            for (File folder : folders) {
                if (!folder.isDirectory()) {
                    continue;
                }
                int count = listLogNames(folder).length;
                if (count > 0) {
                    // The id is the count of folders kept so far, so ids stay consecutive. For
                    // example, folders A (2 logs), B (0) and C (1) give A id 0 and C id 1. The
                    // last field carries the formatted log count.
                    folderItems.add(new RecordItem(String.valueOf(folderItems.size()), null, folder.getName(),
                            getString(R.string.float_win_log_count, count)));
                }
            }
        }
        // Unlike showScriptLogs, the adapter is set every time here.
        mLogLv.setAdapter(mLogFilesAdapter);
        mLogContentTv.setVisibility(View.GONE);
        mLogFilesAdapter.refreshData(folderItems);
    }

    /** 把解压出的脚本交给引擎运行 */
    private void runScript() {
        String scriptDir = getDownloadDir() + File.separator + mScriptName;
        String tisPath = scriptDir + File.separator + "intermediate.tis";
        // Starts nothing unless intermediate.tis exists in the script folder; otherwise a toast is
        // shown and the run state stays unchanged.
        if (!new File(tisPath).exists()) {
            ToastUtil.showToast(this, getString(R.string.local_fragment_no_data));
            return;
        }
        // The flag and button text change before start, so a second tap stops this runner rather
        // than starting another.
        mIsRunClicked = true;
        mRunBtn.setText(getString(R.string.float_win_stop));
        mScriptRunner = new TsRunner(this, tisPath, scriptDir, new TsRunner.OnRunEndListener() {
            @Override
            public void onRunEnd(final TsRunner runner) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 已被停止或已换成新的运行时忽略
                        if (runner == mScriptRunner) {
                            // Only the runner still held in mScriptRunner reaches this; a stopped
                            // or replaced runner falls through silently.
                            onScriptEnd();
                        }
                    }
                });
            }
        });
        mScriptRunner.start();
    }

    /**
     * Ends the run at once rather than waiting for the callback. onScriptEnd nulls mScriptRunner,
     * so a later callback from the stopped runner fails the identity check.
     */
    private void stopScript() {
        if (mScriptRunner != null) {
            mScriptRunner.stop();
        }
        onScriptEnd();
    }

    private void onScriptEnd() {
        mScriptRunner = null;
        mIsRunClicked = false;
        // Skips the view updates once onDestroy has removed the window.
        if (mFloatView != null) {
            mRunBtn.setText(getString(R.string.float_win_run));
            showScriptLogs(mScriptName);
        }
    }

    @Override
    public void onDestroy() {
        if (mScriptRunner != null) {
            // The field is cleared before stop, so any end callback triggered by stop finds a
            // different runner and never reaches onScriptEnd.
            TsRunner runner = mScriptRunner;
            mScriptRunner = null;
            runner.stop();
        }
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
        // The static flags outlive this instance, so they are reset here for other classes that
        // read them.
        mIsRunClicked = false;
        mTFloatWinServiceOpened = false;
        wInstance = null;
        super.onDestroy();
    }
}
