/*
 * Inflates the bean wallet page and, once the activity exists, wires its bean button to
 * BeanButtonListener, which opens the task web view.
 */
package com.quavovo.hsing.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.km.kmusic.R;

public class WalletBeanFragment extends Fragment
{

    private Button beanButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.wallet_bean2,container,false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        initBeanButton();
    }

    private void initBeanButton()
    {
        // The lookup needs the view returned by onCreateView, which is why this runs in
        // onActivityCreated.
        beanButton = (Button) getView().findViewById(R.id.bean_button);
        beanButton.setOnClickListener(new BeanButtonListener(this));

    }
}
