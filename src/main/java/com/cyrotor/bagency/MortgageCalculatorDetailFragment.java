/*
 * Shows the repayment schedule for one calculation. The record passed through newInstance supplies
 * the years, capitals, rates and payment method that configure a MortgageCalculatorAct.MyAdapter.
 * Summary lines above the list come from the adapter's totals, the column-title row is inserted
 * above the list once, and the adapter is bound last. The type field decides whether the title
 * back button pops the back stack or defers to the base class.
 */
package com.cyrotor.bagency;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotor.bagency.buildin.MainFragment;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.LoanUtils;
import com.alvafen.utils.NumberUtils;

import java.text.NumberFormat;
import java.util.HashMap;

public class MortgageCalculatorDetailFragment extends MainFragment {

	private LinearLayout layoutParent, layoutHeader;
	private ListView listView;

	private Record dataRecord;
	private MortgageCalculatorAct.MyAdapter adapter;
	/**
	 * type_in_stack is the default; MortgageCalculatorAct.toDetailView passes type_normal.
	 */
	public static final int type_in_stack = 0;
	public static final int type_normal = 1;
	private int type = type_in_stack;
	private View headerView;

	/**
	 * Stores the record under "dataObject", the key onActivityCreated reads it back from.
	 */
	public static MyStack.MyData newInstance(MainFragment previousFrg, int preFragNo, Record dataRecord) {
		HashMap<String, Object> dataMap = new HashMap<String, Object>();
		dataMap.put("dataObject", dataRecord);
		return newInstanceData(previousFrg, preFragNo, dataMap);
	}

	public MortgageCalculatorDetailFragment() {

	}

	public MortgageCalculatorDetailFragment(int type) {
		this.type = type;
	}

	@Override
	public void onActivityCreated(int fragFlag, HashMap<String, Object> data) {
		super.onActivityCreated(fragFlag, data);
		// The record must be set before initViews, which reads every adapter setting from it.
		this.dataRecord = (Record) data.get("dataObject");
		if (ifCreateView()) {
			initViews();
		}
	}

	private void initViews() {
		this.setTitle("还贷明细");
		this.setTitleLeftBtn(R.drawable.btn_back);
		layoutParent = addLinearLayoutParent(false);
		View mView = getLayoutInflater().inflate(R.layout.common_mortgage_calculator_detail, null);
		layoutParent.addView(mView);
		layoutHeader = (LinearLayout) mView.findViewById(R.id.layout_header);
		listView = (ListView) mView.findViewById(R.id.list);
		adapter = new MortgageCalculatorAct.MyAdapter(context);
		adapter.setYears(NumberUtils.parseToInt(dataRecord.getField("years")));
		adapter.setBusinessCapital(NumberUtils.parseToDouble(dataRecord.getField("businessCapital")));
		adapter.setBusinessInterest(NumberUtils.parseToDouble(dataRecord.getField("businessInterest")));
		adapter.setAccumulationCapital(NumberUtils.parseToDouble(dataRecord.getField("accumulationCapital")));
		adapter.setAccumulationInterest(NumberUtils.parseToDouble(dataRecord.getField("accumulationInterest")));
		// Only the exact text "Principal" selects that method. Any other value, including a
		// missing field, means PrincipalAndInterest.
		adapter.setPaymentMethod("Principal".equals(dataRecord.getField("PaymentMethod"))?LoanUtils.PaymentMethod.Principal:LoanUtils.PaymentMethod.PrincipalAndInterest);

		NumberFormat format = NumberUtils.getFormtNumberFormat("0.00");
		TextView textView = (TextView) layoutHeader.findViewById(R.id.inner_text);
		// Dividing by 10000 shows the total in units of ten thousand yuan, so 1250000 is shown as
		// 125.00.
		textView.setText("贷款总额：" + format.format(adapter.getTotalAmount() / (10000))+"万元");
		textView = (TextView) layoutHeader.findViewById(R.id.inner_text2);
		textView.setText("月均还款：" + format.format(adapter.getRepayment() / adapter.getCount())+"元");
		textView = (TextView) layoutHeader.findViewById(R.id.inner_text3);
		textView.setText("支付利息：" + format.format((adapter.getRepayment() - adapter.getTotalAmount()) / 10000)+"万元");
		textView = (TextView) layoutHeader.findViewById(R.id.inner_text4);
		textView.setText("贷款期数：" + adapter.getCount() + "期("+(dataRecord.getField("years"))+"年)");
		// The header view is kept in a field so that a repeated initViews does not insert a second
		// title row.
		if (this.headerView==null) {
			this.headerView = adapter.getHeaderView();
			((ViewGroup)this.listView.getParent()).addView(headerView, 0);
		}
		this.listView.setAdapter(adapter);
	}

	protected void titleLeftOnClick() {
		// type_normal pops the back stack entry that toDetailView added.
		if (type_normal == type) {
			getFragmentManager().popBackStack();
		} else {
			super.titleLeftOnClick();
		}
	}
}
