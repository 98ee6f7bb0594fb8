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

import java.util.HashMap;
import java.util.List;

public class _CustomerInformFragment extends MainFragment
{

	private LinearLayout layoutContent;

	private MyAsyncTask	task;

	private String vActionType;
	private String vPropertyID;

	// 字段列表
	private List<Record>		fields;

	// 联动信息列表
	private List<Record>		tableList;

	// 适配器
	private MyBaseAdapter baseAdapter;

	// 滚动视图
	private MyScrollView scrollView;

	// 随之携带的参数
	private Record rowRecord;
	private Record otherRecord;
	private Record rowsRecord;
	private String vRowID;

	/**
	 * 新增/修改页面单元行
	 *
	 * @param rowsRecord
	 *            表格
	 * @param rowRecord
	 *            单元行
	 * @param otherRecord
	 *            关联信息
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, String vPropertyID, Record rowsRecord,
			Record rowRecord, Record otherRecord) {
		HashMap<String, Object> datas = new HashMap<>();
		datas.put("vPropertyID", vPropertyID);
		datas.put("rowRecord", rowRecord);
		datas.put("rowsRecord", rowsRecord);
		datas.put("otherRecord", otherRecord);
		return newInstanceData(fragment, 1002, datas);
	}

	/**
	 * 新增/修改页面房客源主页面入口
	 */
	public static MyStack.MyData newInstance(MainFragment fragment, String vPropertyID, String vRowID) {
		HashMap<String, Object> datas = new HashMap<>();
		datas.put("vPropertyID", vPropertyID);
		datas.put("vRowID", vRowID);
		return newInstanceData(fragment, 1002, datas);
	}

	@Override
	public void onActivityCreated(int reqCode, HashMap<String, Object> datas)
	{
		super.onActivityCreated(reqCode, datas);

		// 从上级界面获取参数
		vActionType = "New";
		vPropertyID = (String) datas.get("vPropertyID");
		rowRecord = (Record) datas.get("rowRecord");
		rowsRecord = (Record) datas.get("rowsRecord");
		otherRecord = (Record) datas.get("otherRecord");
		vRowID = (String) datas.get("vRowID");

		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");

		if (ifCreateView())
		{
			setTitle("新举报");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("确定");
			initViews();
			refreshMyself();
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData()
	{
		removeTask(task);
		String rowid = vRowID;
		if (MyUtils.isEmpty(rowid))
		{
			Record rowIDRecord = MyBaseAdapter.getDataRecordByFieldName(rowRecord.getRecords("Row"), "RowID");
			if (rowIDRecord == null)
			{
				DialogUtils.showDialog(context, "数据异常！", null);
				return;
			}
			rowid = rowIDRecord.getFieldNotEmpty("v1");
		}
		final String rowID = rowid;
		task = new MyAsyncTask(context)
		{
			@Override
			public void onPostExecute(WebResult result)
			{
				if (result.isSuccess())
				{
					fields = result.getContent().getRecords("Fields");
					tableList = result.getContent().getRecords("List");
					bundle.setResponseData("Fields", fields);
					bundle.setResponseData("List", tableList);
					refreshMyself();
				} else
				{
					result.handleException(context);
				}
			}
			@Override
			public WebResult doInBackground(Void... params)
			{
				return App.webClient.Property_GetLayoutOfTelReport(this, vActionType, vPropertyID, rowID);
			}
		};
		task.setProgressDialog("正在加载数据！");
		task.execute();
	}

	private void initViews()
	{
		layoutContent = addLinearLayoutParent(true);
		scrollView = (MyScrollView) layoutContent.getParent();
	}

	protected void titleOnClick()
	{
		scrollView.scrollTo(0, 0);
	};

	@Override
	protected void titleOnDoubleClick()
	{
		if (baseAdapter == null)
			loadData();
		else
			baseAdapter.clearAllData();
	}

	protected void titleRightOnClick()
	{
		save();
	};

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
		if (fields == null)
		{
			loadData();
		}
	}

	private void save()
	{
		if (baseAdapter == null)
			return;
		// 校验数据
		if (baseAdapter.checkDatas())
		{
			final Record jsonDataRecord = new Record();// 上传服务器的数据
			baseAdapter.getCheckRecord(jsonDataRecord);
			task = new MyAsyncTask(context)
			{
				@Override
				public void onPostExecute(WebResult result)
				{
					if (result.isSuccess())
					{
						if (MyUtils.isEmpty(vRowID))
						{
							// 从表格中移除该单元行
							rowsRecord.getRecords("Rows").remove(rowRecord);
							// 回调
							DialogUtils.showToast(context, result.getErrorDesc());
							setResult(300, new String[] { "_ItemRows" },
									new Object[] { rowsRecord });
						} else
						{
							// 回调
							setResult(1, new HashMap<String, Object>());
						}
						back();

					} else
					{
						result.handleException(context);
					}
				};

				@Override
				public WebResult doInBackground(Void... params)
				{
					return App.webClient.Property_TelReportApply(this, vActionType, jsonDataRecord);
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

		public MyBaseAdapter(MainFragment fragment, List<Record> fields, List<Record> tableList)
		{
			super(fragment, fields, tableList);
		}

	}

}
