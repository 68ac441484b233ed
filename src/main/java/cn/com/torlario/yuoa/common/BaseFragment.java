package cn.com.torlario.yuoa.common;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

/**
 * A tab of the home screen; the home screen hands it the launch extras when it is shown.
 */
public abstract class BaseFragment extends Fragment {

    public abstract void onMessage(Bundle bundle);
}
