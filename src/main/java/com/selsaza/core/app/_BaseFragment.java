package com.selsaza.core.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Calls __onFragmentFirstVisible once per created view, when the view exists and the fragment is
 * first both user-visible (ViewPager pages) and not hidden. It runs after onViewCreated.
 */
public abstract class _BaseFragment extends Fragment {

    private boolean firstVisibleDone;

    protected void __onFragmentFirstVisible() {
    }

    private void checkFirstVisible() {
        if (!firstVisibleDone && getView() != null && getUserVisibleHint() && !isHidden()) {
            firstVisibleDone = true;
            __onFragmentFirstVisible();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkFirstVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        checkFirstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        checkFirstVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        firstVisibleDone = false;
    }
}
