/*
 * Base for fragments: onAttach keeps the host activity, and onCreateView inflates getLayout,
 * registers a PageHandler under the addHandler key, then calls initView before initData and
 * returns the view. The handler lives with the view: onDestroyView unregisters it, so a recreated
 * view registers again.
 */
package com.valretro.app.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    protected View rootView;
    protected Activity mActivity;
    private PageHandler handler;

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
        // The host context must be an Activity, or this cast throws.
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayout(), container, false);
        handler = PageHandler.register(addHandler(), this::dealMessage);
        initView(rootView);
        // initData runs after initView so that data callbacks find views already set up.
        initData();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (handler != null) handler.unregister();
        super.onDestroyView();
    }

    public class MyClick implements View.OnClickListener {
        private int arg;

        public MyClick() {
        }

        public MyClick(int arg) {
            this.arg = arg;
        }

        @Override
        public void onClick(View v) {
            click(v, arg);
        }
    }
}
