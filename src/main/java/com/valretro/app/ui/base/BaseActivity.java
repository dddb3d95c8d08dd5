/*
 * Base for activities: onCreate registers a PageHandler under the key from addHandler so messages
 * sent through QUtils.handlers reach dealMessage on the main thread, and onDestroy unregisters it.
 * After creation the status bar placeholder from getStateView is stretched to the status bar
 * height, and MyClick routes a view click to click with a fixed arg.
 */
package com.valretro.app.ui.base;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.valretro.app.utils.ScreenUtils;

public abstract class BaseActivity extends AppCompatActivity {
    protected BaseActivity mActivity = this;
    private PageHandler handler;

    public BaseActivity getMActivity() {
        return mActivity;
    }

    /** 状态栏占位(高度设为状态栏高度)，无则返回 null */
    public abstract View getStateView();

    public abstract void click(View v, int arg);

    /** 返回 handler 的 key，页面间通过 QUtils.handlers 发送消息 */
    public String addHandler() {
        return null;
    }

    public void dealMessage(Message msg) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = PageHandler.register(addHandler(), this::dealMessage);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs in onPostCreate, after subclasses have set their content view in onCreate, so
        // the placeholder can be found.
        View stateView = getStateView();
        if (stateView != null) {
            ViewGroup.LayoutParams params = stateView.getLayoutParams();
            params.height = ScreenUtils.getStateHeight();
            stateView.setLayoutParams(params);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) handler.unregister();
        super.onDestroy();
    }

    public class MyClick implements View.OnClickListener {
        private int arg;

        public MyClick() {
        }

        /**
         * The no-argument MyClick passes arg 0.
         */
        public MyClick(int arg) {
            this.arg = arg;
        }

        @Override
        public void onClick(View v) {
            click(v, arg);
        }
    }
}
