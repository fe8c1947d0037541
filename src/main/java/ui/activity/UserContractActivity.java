/*
 * Shows a fixed image for either the user agreement or the disclaimer, chosen by comparing the
 * title extra with those two string resources. The back icon closes the screen.
 */
package ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ais.app.R;

/**
 * 用户协议页面
 */
public class UserContractActivity extends Activity {
    private ImageView mBackIv;
    private TextView mTitleTv;

    private ImageView mImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Here the window flag is set before setContentView.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_user_contract);
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        mBackIv = (ImageView) findViewById(R.id.iv_back);
        mTitleTv = (TextView) findViewById(R.id.tv_title);

        mBackIv.setVisibility(View.VISIBLE);
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserContractActivity.this.finish();
            }
        });

        // The title both labels the header and selects the image. A null or unmatched title leaves
        // the image view as the layout defines it.
        String title = getIntent().getStringExtra("html5_titles");
        if (title != null) {
            mTitleTv.setText(title);
        }

        mImageView = (ImageView) findViewById(R.id.content_image_view);
        if (getString(R.string.user_agreement).equals(title)) {
            mImageView.setImageResource(R.drawable.user_contract_pic);
        } else if (getString(R.string.disclaimer).equals(title)) {
            mImageView.setImageResource(R.drawable.no_duty_declare_pic);
        }
    }

    /**
     * 开启该活动
     * @param activity   上下文对象
     * @param title      标题
     * @param url        地址
     */
    public static void intentFromUserContractMeFragment(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, UserContractActivity.class);
        intent.putExtra("html5_titles", title);
        // init does not read the url extra.
        intent.putExtra("html5_urls", url);
        activity.startActivity(intent);
    }

}
