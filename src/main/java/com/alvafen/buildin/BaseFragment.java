package com.alvafen.buildin;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.alvafen.async.MyAsyncTask;

/**
 * Base of every page: keeps the host as context, finds views in its own view and looks after
 * its async tasks.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * The host activity, set on attach and kept afterwards, so tasks that finish late still have a
	 * context.
	 */
	public Context context;

	public BaseFragment() {
		super();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.context = context;
	}

	public View findViewById(int id) {
		return getView().findViewById(id);
	}

	// 取消未完成的任务
	public void removeTask(MyAsyncTask task) {
		if (task != null && !task.canExecute())
			task.cancel();
	}

	// 没有正在执行的任务时才能开始新的
	public boolean canStartTask(MyAsyncTask task) {
		return task == null || task.canExecute();
	}

	// 关闭所在的页面
	public void exit() {
		getActivity().finish();
	}

	// 返回键是否放行
	public boolean isOK() {
		return true;
	}

	@Override
	public void onClick(View v) {}
}
