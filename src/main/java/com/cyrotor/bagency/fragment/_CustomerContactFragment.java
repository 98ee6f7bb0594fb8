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

public class _CustomerContactFragment extends MainFragment
{

	private LinearLayout layoutContent;

	private MyAsyncTask	task;

	// 字段列表
	private List<Record>		fields;

	// 联动信息列表
	private List<Record>		tableList;

	// 适配器
	private MyBaseAdapter baseAdapter;

	// 滚动视图
	private MyScrollView scrollView;

	// 是否新增
	private boolean isNew;

	// 随变携带的参数
	private Record rowRecord;
	private Record otherRecord;
	private Record rowsRecord;
	private Record oldRecord;

	/**
	 * 新增/修改页面
	 *
	 * @param isNew
	 *            是否是新增界面
	 * @param rowsRecord
	 *            表格
	 * @param derivedItemRecord
	 *            单元行（编辑的是它的副本）
	 * @param oldItemRecord
	 *            关联信息
	 */
	public static MyStack.MyData newInstance(MainFragment fragment , boolean isNew , Record rowsRecord , Record derivedItemRecord , Record oldItemRecord) {

		HashMap<String, Object> datas = new HashMap<>();
		datas.put("rowRecord", Record.copyRecordAbsolutely(derivedItemRecord));
		datas.put("oldRecord", derivedItemRecord);
		datas.put("rowsRecord", rowsRecord);
		datas.put("otherRecord", oldItemRecord);
		return newInstanceData(fragment, isNew ? 1003 : 1002, datas);
	}

	@Override
	public void onActivityCreated(int reqCode, HashMap<String, Object> datas)
	{
		super.onActivityCreated(reqCode, datas);

		final int _1003 = 1003;
		isNew = _1003 == reqCode;
		// 从上级界面获取参数
		oldRecord = (Record) datas.get("oldRecord");
		rowRecord = (Record) datas.get("rowRecord");
		rowsRecord = (Record) datas.get("rowsRecord");
		otherRecord = (Record) datas.get("otherRecord");
		fields = rowRecord.getRecords("Row");
		tableList = null;

		if (ifCreateView())
		{
			if (isNew)
			{
				setTitle("新增联系方式");
			} else
			{
				setTitle("修改联系方式");
			}
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("确定");
			initViews();
			refreshMyself();
		}

		if (isNew && otherRecord != null)
		{
			baseAdapter.refreshRowView("ContactName", otherRecord.getFieldNotEmpty("CustName"), "");
		}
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

	private void loadData()
	{
		refreshMyself();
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
						// 更新数据
						if (isNew)
						{
							// 标记为新增并加入表格
							rowRecord.setField("_IsNew", "1");
							rowsRecord.getRecords("Rows").add(rowRecord);
						} else
						{
							oldRecord.setRecords("Row", rowRecord.getRecords("Row"));
						}
						// 回调
						DialogUtils.showToast(context, result.getErrorDesc());
						setResult(300, new String[] { "_ItemRows" },
								new Object[] { rowsRecord });
						back();
					} else
					{
						result.handleException(context);
					}
				};

				@Override
				public WebResult doInBackground(Void... params)
				{
					return App.webClient.Utility_ValidateContact(this, jsonDataRecord);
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
