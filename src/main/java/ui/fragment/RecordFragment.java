/*
 * Shows a titled list of record items and a record button. The backing list is created empty and
 * its size is checked right after the adapter is set, so the no-data layout shows on creation.
 * Tapping a row only sends a click log with the item id, and the record button only shows a toast.
 */
package ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ais.app.R;

import java.util.ArrayList;

import ui.adapter.AdapterRecordItem;
import ui.bean.RecordItem;
import ui.util.SendUserClickLogsUtil;
import ui.util.ToastUtil;

public class RecordFragment extends Fragment {
    private ImageView mRecordScriptIv;
    private AdapterRecordItem mAdapterRecordItem;
    private ListView mListView;
    private ArrayList<RecordItem> mListData;
    private RelativeLayout mNoDateRl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is passed for layout parameters, but the view is not attached here; the
        // fragment manager adds the returned view.
        View view = inflater.inflate(R.layout.fragment_record, container, false);
        initView(view);
        initList();
        initListener();
        return view;
    }

    private void initView(View view) {
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        title.setText(getResources().getText(R.string.tab_discover));
        mListView = (ListView) view.findViewById(R.id.lv_record_list);
        mRecordScriptIv = (ImageView) view.findViewById(R.id.record_script);
        mNoDateRl = (RelativeLayout) view.findViewById(R.id.no_data_rl);
    }

    private void initList() {
        mListData = new ArrayList<>();
        mAdapterRecordItem = new AdapterRecordItem(getActivity(), mListData);
        mListView.setAdapter(mAdapterRecordItem);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RecordItem recordItem = mListData.get(position);
                // Concatenating with an empty string turns the id into text, so a null id is
                // logged as "null".
                String scriptId = "" + recordItem.getId();
                String mark = getResources().getString(R.string.record_fragment_click);
                String markInfo = getResources().getString(R.string.record_fragment_click_info);
                SendUserClickLogsUtil.sendUserClickLogs(scriptId, mark, markInfo);
            }
        });
        // This visibility check runs once during creation and is not repeated when the list
        // changes later.
        if (mListData.size() > 0) {
            mListView.setVisibility(View.VISIBLE);
            mNoDateRl.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.GONE);
            mNoDateRl.setVisibility(View.VISIBLE);
        }
    }

    private void initListener() {
        // Tapping the record button only shows a toast from a string resource.
        mRecordScriptIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showToast(getActivity(), getString(R.string.person_center_charge_fun_develop_caution));
            }
        });
    }
}
