package com.cyrotor.bagency.fragment;

import android.widget.LinearLayout;

import com.cyrotor.bagency.App;
import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.db.WebResult;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.async.MyAsyncTask;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.MyUtils;
import com.alvafen.views.MyScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkflowRefuseFragment extends MainFragment
{

	private LinearLayout layoutContent;

	private MyAsyncTask	task;

	private Record	dataRecord;

	// 字段列表
	private List<Record>		fields;

	// 联动信息列表
	private List<Record>		tableList;

	// 适配器
	private MyBaseAdapter baseAdapter;

	// 滚动视图
	private MyScrollView scrollView;

	/**
	 * 拒绝审批页面
	 *
	 * @param dataRecord
	 *            审批数据
	 */
	public static MyStack.MyData newInstance(MainFragment fragment , Record dataRecord) {
		HashMap<String, Object> datas = new HashMap<>();
		datas.put("_Data", dataRecord);
		return newInstanceData(fragment, 1004, datas);
	}

	@Override
	public void onActivityCreated(int reqCode, HashMap<String, Object> datas)
	{
		super.onActivityCreated(reqCode, datas);

		dataRecord = (Record) datas.get("_Data");
		fields = (List<Record>) bundle.getResponseData("Fields");
		if (fields == null)
		{
			fields = new ArrayList<>();
			bundle.setResponseData("Fields", fields);
			Record record = MyUtils.newData("拒绝原因", "mt", "Remark", "", "");
			record.setField("mf", "1");
			record.setField("pn", dataRecord.getField("pn"));
			record.setField("ph1", "请填写拒绝原因");
			fields.add(record);
		}
		tableList = (List<Record>) bundle.getResponseData("List");

		if (ifCreateView())
		{
			setTitle("拒绝审批");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("拒绝");
			initViews();
			refreshMyself();
		}
	}

	private void initViews()
	{
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	@Override
	protected void titleOnClick()
	{
		scrollView.scrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick()
	{
		baseAdapter.clearAllData();
	}

	@Override
	protected void titleRightOnClick()
	{
		save();
	}

	private void refreshMyself()
	{
		if (MyUtils.isEmpty(fields))
			return;
		if (baseAdapter == null)
		{
			baseAdapter = new MyBaseAdapter(getFragment(), fields, tableList);
			// 检验提示
			baseAdapter.setWarn(new RowBaseAdapter.Warn()
			{
				@Override
				public void warn(Record record, String msg)
				{
					RowView rowView = baseAdapter.getRowViewInViewMap(record);
					scrollView.mScrollTo(0, rowView.getTop());
					rowView.focusMyself();
					DialogUtils.showToastByView(context, rowView.getChildAt(0), msg);
				}
			});
			final int size = fields.size();
			for (int i = 0; i < size; i++)
			{
				layoutContent.addView(baseAdapter.getView(i, null, null));
			}
		} else
		{
			baseAdapter.refreshListViewAbsulote();
		}
	}

	@Override
	public void onEnterAnimationEnd()
	{
		super.onEnterAnimationEnd();
	}

	private void save()
	{
		if (baseAdapter == null)
			return;
		// 校验数据
		if (baseAdapter.checkDatas())
		{
			Record record = new Record();
			baseAdapter.getCheckRecord(record);
			String vAuditDesc = record.getField("Remark");
			removeTask(task);
			task = new MyAsyncTask(context)
			{
				@Override
				public void onPostExecute(WebResult result)
				{
					if (result.isSuccess())
					{
						DialogUtils.showToast(context, result.getErrorDesc());
						dataRecord.setField("FlagAudit", "-1");
						setResult(1, null);
						back();
					} else
					{
						result.handleException(context);
					}
				};

				@Override
				public WebResult doInBackground(Void... params)
				{
					return App.webClient.Workflow_Audit(this, dataRecord.getField("WorkflowID"),
							dataRecord.getField("ActionType"), "-1", vAuditDesc, dataRecord.getField("RefTable"),
							dataRecord.getField("RefID"));
				}
			};
			task.setProgressDialog("正在执行中...");
			task.execute();
		}
	}

	@Override
	public void onDestroy()
	{
		removeTask(task);
		super.onDestroy();
	}

	public static class MyBaseAdapter extends RowBaseAdapter
	{

		public MyBaseAdapter(MainFragment fragment , List<Record> fields, List<Record> tableList)
		{
			super(fragment, fields, tableList);
		}

	}

}
