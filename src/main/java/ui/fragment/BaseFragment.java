/*
 * Base for fragments that inflate one layout and hand every message sent to mHandler to the
 * subclass's processHandler.
 */
package ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 碎片基类：加载getLayoutId()的布局，mHandler收到的消息交给processHandler处理
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment, so
     * processHandler runs on that thread; constructing on a thread without a Looper throws.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            processHandler(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    protected abstract int getLayoutId();

    public abstract void processHandler(Message msg);
}
