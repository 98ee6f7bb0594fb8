/*
 * A child fragment that fills its area with the placeholder layout R.layout._null_content,
 * inflated once in onActivityCreated.
 */
package com.cyrotor.bagency.fragment.property;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.ChildFragment;
import com.cyrotor.bagency.buildin.MainFragment;
import com.alvafen.utils.ResourceUtils;

public class _NullFragment extends ChildFragment {
    private MainFragment fragment;
    private LinearLayout layoutContent;

    public _NullFragment(MainFragment pFragment) {
        fragment = pFragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 初始化控件
        initViews();
    }

    private void initViews() {

        layoutContent = addLinearLayoutParent(false);

        // The view is inflated with no parent, so match-parent LinearLayout params are supplied
        // when it is added.
        View _nullView = getLayoutInflater().inflate(R.layout._null_content, null);
        layoutContent.addView(_nullView, ResourceUtils.LayoutParams.newLinearLayout_MM());
    }

}
