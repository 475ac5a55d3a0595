/*
 * Base for the app's fragments: in onCreate it keeps the host activity, cast to CrpMainActivity,
 * so subclasses can switch screens through it.
 */
package com.elrerel.crp.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.elrerel.crp.CrpMainActivity;

public class CrpBaseFragment extends Fragment {
    protected CrpMainActivity mainActivity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = (CrpMainActivity) getActivity();
    }
}
