package com.valretro.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.valretro.app.utils.QUtils;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected Activity mActivity;
    private String handlerKey;
    private Handler handler;

    public abstract int getLayout();

    public void initView(View rootView) {
    }

    public void initData() {
    }

    public abstract void click(View v, int arg);

    public String addHandler() {
        return null;
    }

    public void dealMessage(Message msg) {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        handlerKey = addHandler();
        if (handlerKey != null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    dealMessage(msg);
                }
            };
            QUtils.handlers.put(handlerKey, handler);
        }
        initView(rootView);
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (handlerKey != null && QUtils.handlers.get(handlerKey) == handler) {
            QUtils.handlers.remove(handlerKey);
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroyView();
    }

    public class MyClick implements View.OnClickListener {
        private int arg;

        public MyClick() {
        }

        public MyClick(int arg) {
            this.arg = arg;
        }

        public MyClick(int arg, int mask) {
            this.arg = arg;
        }

        @Override
        public void onClick(View v) {
            click(v, arg);
        }
    }
}
