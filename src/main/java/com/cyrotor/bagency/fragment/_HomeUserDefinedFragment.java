package com.cyrotor.bagency.fragment;

import android.widget.LinearLayout;

import com.cyrotor.bagency.R;
import com.cyrotor.bagency.buildin.MainFragment;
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

public class _HomeUserDefinedFragment extends MainFragment
{

	private LinearLayout	layoutContent;

	private MyAsyncTask			task;

	// 字段列表
	private List<Record>		fields;

	// 联动信息列表
	private List<Record>		tableList;

	// 适配器
	private MyBaseAdapter baseAdapter;

	// 滚动视图
	private MyScrollView scrollView;

	// 传递的数据
	private Record			dataRecord;

	/**
	 * 自定义界面
	 */
	public static MyStack.MyData newInstance(MainFragment fragment , Record dataRecord) {
		HashMap<String, Object> datas = new HashMap<>();
		datas.put("_Data", dataRecord);
		return newInstanceData(fragment, 3001, datas);
	}

	@Override
	public void onActivityCreated(int reqCode, HashMap<String, Object> datas)
	{
		super.onActivityCreated(reqCode, datas);

		// 数据源
		dataRecord = (Record) datas.get("_Data");

		// 数据表
		fields = (List<Record>) bundle.getResponseData("Fields");
		tableList = (List<Record>) bundle.getResponseData("List");

		if (fields == null)
		{
			fields = getDefaultDatas();
			fields.get(0).setField("v1", dataRecord.getField("DateFrom"));
			fields.get(0).setField("v2", dataRecord.getField("DateTo"));
			bundle.setResponseData("Fields", fields);
		}

		if (ifCreateView())
		{
			setTitle("自定义");
			setTitleLeftBtn(R.drawable.btn_back);
			setTitleRightBtn("确定");
			initViews();
			refreshMyself();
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
		// 清空
		if (baseAdapter != null)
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
	}

	private void save()
	{
		// 校验数据
		if (baseAdapter.checkDatas())
		{
			Record record = baseAdapter.getDataAtPosition(0);
			dataRecord.setField("DateFrom", record.getField("v1"));
			dataRecord.setField("DateTo", record.getField("v2"));
			setResult(1, new HashMap<String, Object>());
			back();
		}
	}

	/**
	 * 获取默认的选项
	 */
	public static final List<Record> getDefaultDatas()
	{
		List<Record> datas = new ArrayList<>();
		datas.add(MyUtils.newData("查询时间", "dTd", "ModDate", "", ""));
		return datas;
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
