/*
 * Builds a mortgage calculator screen from two lists of Record rows: input rows for repayment
 * method, loan type, term, amounts and rates, and result rows with a detail button. initViews
 * renders every row of both adapters into two stacked layouts inside the scroll view and keeps the
 * result block hidden until a result exists. The right title button runs calculator, which
 * validates the inputs, records the loan parameters in calcObject, prices the loan through
 * LoanUtils.getHousing and writes formatted text into the result records. calcObject is fetched
 * from or placed in the bundle cache on each resume and is handed to the detail view opened from
 * the result button.
 */
package com.cyrotor.bagency;

import android.widget.LinearLayout;

import com.cyrotor.bagency.buildin.MainFragment;
import com.cyrotor.bagency.rows.RowBaseAdapter;
import com.cyrotor.bagency.rows.RowButtonView;
import com.cyrotor.bagency.rows.RowSelectCanEditView;
import com.cyrotor.bagency.rows.RowView;
import com.alvafen.buildin.Record;
import com.alvafen.utils.DialogUtils;
import com.alvafen.utils.LoanUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.views.MyScrollView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 房贷计算器
 */
public class MortgageCalculatorFragment extends MainFragment {

	/**
	 * 在Stack里打开到该界面
	 */
	private int type = type_in_stack;
	/**
	 * type holds one of these two constants; type_normal sends the detail view through
	 * MortgageCalculatorAct and makes the back button finish the activity, while any other value
	 * uses fragment navigation.
	 */
	public static final int type_in_stack = 0;
	/**
	 * 正常打开到该界面
	 */
	public static final int type_normal = 1;

	/**
	 * Loan parameters of the latest calculation, kept in the bundle cache under "calcObject" so
	 * each resume reuses the same Record that calculator mutates and toDetailView passes on.
	 */
	private Record calcObject;

	private MyScrollView scrollView;
	/**
	 * adapter serves the input rows from getDataList; adapter2 serves the result rows from
	 * getDataResultList.
	 */
	private MyRowBaseAdapter adapter;
	private MyRowBaseAdapter2 adapter2;
	private LinearLayout layoutParent;
	/**
	 * layoutResource holds the input rows and layoutResult the result rows, in that order under
	 * layoutParent.
	 */
	private LinearLayout layoutResource;
	private LinearLayout layoutResult;

	// ***********************字段列表***********************
	// ReturnType Seg 还款方式 等额本息,等额本金
	public static final String _ReturnType = "ReturnType";
	// MortgageType Seg 贷款类别 纯商业,公积金,组合贷
	public static final String _MortgageType = "MortgageType";
	// Years So 贷款年限
	public static final String _Years = "Years";
	// MoneySY I 商贷金额
	public static final String _MoneySY = "MoneySY";
	// RateSY Soe 商贷利率
	// MortgageRate
	public static final String _RateSY = "RateSY";
	// MoneyGJJ I 公积金金额
	public static final String _MoneyGJJ = "MoneyGJJ";
	// RateGJJ Soe 公积金利率
	// MortgageRateGJJ
	public static final String _RateGJJ = "RateGJJ";
	// ***********************字段列表***********************
	// TotalMoney L 贷款金额
	public static final String _TotalMoney = "TotalMoney";
	// TotalYears L 贷款年限
	public static final String _TotalYears = "TotalYears";
	// TotalRate L 利息总额
	public static final String _TotalRate = "TotalRate";
	// TotalAmount L 本息合计
	public static final String _TotalAmount = "TotalAmount";
	// FirstMonth L 首月还款
	public static final String _FirstMonth = "FirstMonth";
	// LastMonth L 末月还款
	public static final String _LastMonth = "LastMonth";
	// PerMonth L 每月还款
	public static final String _PerMonth = "PerMonth";

	public MortgageCalculatorFragment() {
		super();
	}

	public MortgageCalculatorFragment(int type) {
		super();
		this.type = type;
	}

	@Override
	public void onActivityCreated(int requestCode, HashMap<String, Object> savedInstanceState) {
		super.onActivityCreated(requestCode, savedInstanceState);

		if (ifCreateView()) {
			initViews();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// On the first resume nothing is cached, so a fresh Record is created and stored; later
		// resumes get that same instance back.
		calcObject = (Record) bundle.getCacheData("calcObject");
		if (calcObject == null) {
			calcObject = new Record();
			bundle.setCacheData("calcObject", calcObject);
		}
	}

	private void initViews() {
		setTitle("房贷计算器");
		setTitleLeftBtn(R.drawable.btn_back);
		setTitleRightBtn("计算");

		layoutParent = addLinearLayoutParent();
		// The cast assumes addLinearLayoutParent places the layout directly inside a MyScrollView;
		// any other parent type throws ClassCastException.
		scrollView = (MyScrollView) layoutParent.getParent();
		layoutResource = new LinearLayout(context);
		layoutResource.setOrientation(LinearLayout.VERTICAL);
		layoutResult = new LinearLayout(context);
		layoutResult.setOrientation(LinearLayout.VERTICAL);
		layoutParent.addView(layoutResource);
		layoutParent.addView(layoutResult);

		adapter = new MyRowBaseAdapter(this, scrollView, getDataList(), null);
		adapter2 = new MyRowBaseAdapter2(this, scrollView, getDataResultList(), null);

		// Every row view is built once up front and added directly, so the form is a plain
		// vertical stack inside the scroll view rather than a recycled list.
		int i = 0;
		int n = adapter.getCount();
		for (; i < n; i++) {
			layoutResource.addView(adapter.getView(i, null, null));
		}
		i = 0;
		n = adapter2.getCount();
		for (; i < n; i++) {
			layoutResult.addView(adapter2.getView(i, null, null));
		}
		// A freshly built result list has an empty TotalMoney, so results stay hidden until
		// calculator fills them and makes the layout visible.
		if (adapter2.getDataRecordByFieldName("TotalMoney").isEmpty("v1")) {
			layoutResult.setVisibility(LinearLayout.GONE);
		}
	}

	/**
	 * 查看还款明细
	 */
	public void toDetailView() {
		// The same calcObject is passed either way, so the detail view sees the parameters of the
		// latest successful or partial run.
		if (type_normal == type) {
			MortgageCalculatorAct.getInstance().toDetailView(calcObject);
		} else {
			toFragment(MortgageCalculatorDetailFragment.class, MortgageCalculatorDetailFragment.newInstance(this, 0, calcObject));
		}
	}

	@Override
	protected void titleOnClick() {
		scrollView.mScrollTo(0, 0);
	}

	@Override
	protected void titleOnDoubleClick() {
		scrollView.mScrollTo(0, 0);
		// Besides jumping to the top as a single tap does, a double tap asks the input adapter to
		// clear its data.
		adapter.clearDatas();
	}

	@Override
	protected void titleLeftOnClick() {
		if (type_normal == type) {
			getActivity().finish();
		}else {
			super.titleLeftOnClick();
		}
	}

	@Override
	protected void titleRightOnClick() {
		calculator();
	}

	/**
	 * Amounts are entered in units of ten thousand and rates as percentages; for example 100 at
	 * 4.9 becomes a capital of 1000000 and a rate of 0.049 before LoanUtils sees them.
	 */
	private void calculator() {
		Record returnTypeRecord = adapter.getDataRecordByFieldName("ReturnType");
		Record mortgageTypeRecord = adapter.getDataRecordByFieldName("MortgageType");
		Record yearsRecord = adapter.getDataRecordByFieldName("Years");
		Record moneySYRecord = adapter.getDataRecordByFieldName("MoneySY");
		Record rateSYRecord = adapter.getDataRecordByFieldName("RateSY");
		Record moneyGJJRecord = adapter.getDataRecordByFieldName("MoneyGJJ");
		Record rateGJJRecord = adapter.getDataRecordByFieldName("RateGJJ");
		Record totalMoneyRecord = adapter2.getDataRecordByFieldName(_TotalMoney);
		Record totalYearsRecord = adapter2.getDataRecordByFieldName(_TotalYears);
		Record totalRateRecord = adapter2.getDataRecordByFieldName(_TotalRate);
		Record totalAmountRecord = adapter2.getDataRecordByFieldName(_TotalAmount);
		Record firstMonthRecord = adapter2.getDataRecordByFieldName(_FirstMonth);
		Record lastMonthRecord = adapter2.getDataRecordByFieldName(_LastMonth);
		Record perMonthRecord = adapter2.getDataRecordByFieldName(_PerMonth);

		// Every check returns at the first missing field, after the warning has scrolled to it.
		// Fields already written to calcObject by this run keep their new values; the loans of an
		// earlier run are cleared once the years are read.
		if (yearsRecord.isEmpty("v1")) {
			adapter.warn(yearsRecord, "请选择" + yearsRecord.getField("dn"));
			return;
		}
		// The term is held in years here and multiplied by 12 for LoanUtils, so the default "20"
		// gives 240 months.
		int years = NumberUtils.parseToInt(yearsRecord.getField("v1"));
		calcObject.setField("years", years+"");
		// All four loan fields are reset so a section skipped for the chosen loan type reads "0";
		// switching from 组合贷 to 纯商业 leaves the accumulation fields at zero instead of the old
		// values.
		for (String f : new String[]{"accumulationCapital", "accumulationInterest", "businessCapital", "businessInterest"}) calcObject.setField(f, "0");

		double d_GJJ_Money = 0;
		double d_GJJ_Rate = 0;
		double d_SY_Money = 0;
		double d_SY_Rate = 0;
		// The provident fund section runs for every type except 纯商业, and the commercial section
		// below for every type except 公积金, so 组合贷 requires both.
		if (!"纯商业".equals(mortgageTypeRecord.getField("v1"))) {
			if (moneyGJJRecord.isEmpty("v1")) {
				adapter.warn(moneyGJJRecord, "请输入" + moneyGJJRecord.getField("dn"));
				return;
			}
			d_GJJ_Money = NumberUtils.parseToDouble(moneyGJJRecord.getField("v1"));
			calcObject.setField("accumulationCapital", d_GJJ_Money * 10000+ "");
			// Rates are checked and parsed from tmpV1, whereas amounts use v1.
			if (rateGJJRecord.isEmpty("tmpV1")) {
				adapter.warn(rateGJJRecord, "请选择" + rateGJJRecord.getField("dn"));
				return;
			}
			// A fund rate of "3.25" becomes 0.0325.
			d_GJJ_Rate = NumberUtils.parseToDouble(rateGJJRecord.getField("tmpV1")) / 100.0;
			calcObject.setField("accumulationInterest", ""+d_GJJ_Rate);
		}
		if (!"公积金".equals(mortgageTypeRecord.getField("v1"))) {
			if (moneySYRecord.isEmpty("v1")) {
				adapter.warn(moneySYRecord, "请输入" + moneySYRecord.getField("dn"));
				return;
			}
			d_SY_Money = NumberUtils.parseToDouble(moneySYRecord.getField("v1"));
			calcObject.setField("businessCapital", d_SY_Money * 10000 + "");
			if (rateSYRecord.isEmpty("tmpV1")) {
				adapter.warn(rateSYRecord, "请选择" + rateSYRecord.getField("dn"));
				return;
			}
			d_SY_Rate = NumberUtils.parseToDouble(rateSYRecord.getField("tmpV1")) / 100.0;
			calcObject.setField("businessInterest", ""+d_SY_Rate);
		}

		LoanUtils.PaymentMethod returnType;
		// Any value other than 等额本息, including 等额本金, selects the Principal method.
		if ("等额本息".equals(returnTypeRecord.getField("v1"))) {
			returnType = LoanUtils.PaymentMethod.PrincipalAndInterest;
			calcObject.setField("PaymentMethod", "PrincipalAndInterest");
		} else {
			returnType = LoanUtils.PaymentMethod.Principal;
			calcObject.setField("PaymentMethod", "Principal");
		}
		// 贷款总额
		double d_TotalMoney = 0;
		double d_TotalRate = 0;
		double d_FirstMonth = 0;
		double d_LastMonth = 0;

		// A single-type loan reads one Housing; 组合贷 builds one per part and sums capital, totals
		// and monthly repayments.
		if ("纯商业".equals(mortgageTypeRecord.getField("v1"))) {
			LoanUtils.Housing housing = LoanUtils.getHousing(d_SY_Money * 10000, returnType, years * 12, d_SY_Rate);
			d_TotalMoney = housing.getCapital();
			// Interest is what the loan costs beyond its capital: total repaid minus capital.
			d_TotalRate = housing.getTotal() - d_TotalMoney;
			d_FirstMonth = housing.getRepaymentAtFirstMonth();
			// The last repayment is read at the month index equal to the loan's month count.
			d_LastMonth = housing.getRepaymentAtMonth(housing.getLoanMonths());
		} else if ("公积金".equals(mortgageTypeRecord.getField("v1"))) {
			LoanUtils.Housing housing = LoanUtils.getHousing(d_GJJ_Money * 10000, returnType, years * 12, d_GJJ_Rate);
			d_TotalMoney = housing.getCapital();
			d_TotalRate = housing.getTotal() - d_TotalMoney;
			d_FirstMonth = housing.getRepaymentAtFirstMonth();
			d_LastMonth = housing.getRepaymentAtMonth(housing.getLoanMonths());
		} else {
			LoanUtils.Housing SYHousing = LoanUtils.getHousing(d_SY_Money * 10000, returnType, years * 12, d_SY_Rate);
			LoanUtils.Housing GJJHousing = LoanUtils.getHousing(d_GJJ_Money * 10000, returnType, years * 12, d_GJJ_Rate);
			d_TotalMoney = SYHousing.getCapital() + GJJHousing.getCapital();
			d_TotalRate = SYHousing.getTotal() + GJJHousing.getTotal() - d_TotalMoney;
			d_FirstMonth = SYHousing.getRepaymentAtFirstMonth() + GJJHousing.getRepaymentAtFirstMonth();
			// The commercial loan's month count indexes the last month of both parts, which were
			// built with the same years * 12 months.
			d_LastMonth = SYHousing.getRepaymentAtMonth(SYHousing.getLoanMonths()) + GJJHousing.getRepaymentAtMonth(SYHousing.getLoanMonths());
		}

		// The formatter shows at most two decimals and forces none, so 150.0 prints as "150" and
		// 3.456 as "3.46", with the default locale's grouping.
		NumberFormat nf = NumberFormat.getInstance();
		// 设置保留小数位
		nf.setMaximumFractionDigits(2);
		nf.setMinimumFractionDigits(0);
		// The amount row repeats the entered amounts in ten-thousand units rather than
		// d_TotalMoney in yuan; 80 commercial plus 20 fund shows 100万, and the unused part adds 0.
		totalMoneyRecord.setField("v1", nf.format(d_GJJ_Money + d_SY_Money) + "万");
		totalYearsRecord.setField("v1", years + "年");
		// 利息合计
		totalRateRecord.setField("v1", nf.format(d_TotalRate) + "元");
		// d_TotalMoney + d_TotalRate
		totalAmountRecord.setField("v1", nf.format(d_TotalMoney+d_TotalRate) + "元");
		// 当等额本息返回方式时
		if ("等额本息".equals(returnTypeRecord.getField("v1"))) {
			// For 等额本息 the first and last rows get ih "1" and an empty v1, and the per-month row
			// shows the first month's repayment with ih "0"; the other method swaps these.
			firstMonthRecord.setField("v1", "");
			firstMonthRecord.setField("ih", "1");
			lastMonthRecord.setField("v1", "");
			lastMonthRecord.setField("ih", "1");
			perMonthRecord.setField("v1", nf.format(d_FirstMonth) + "元");
			perMonthRecord.setField("ih", "0");
		} else {
			perMonthRecord.setField("v1", "");
			perMonthRecord.setField("ih", "1");
			firstMonthRecord.setField("v1", nf.format(d_FirstMonth) + "元");
			firstMonthRecord.setField("ih", "0");
			lastMonthRecord.setField("v1", nf.format(d_LastMonth) + "元");
			lastMonthRecord.setField("ih", "0");
		}

		DialogUtils.showToast(context, "计算完毕！");
		// The result records were changed in place, so adapter2 must refresh before the new text
		// appears.
		adapter2.refreshListViewAbsulote();
		// Only the first successful run needs to reveal the result block; later runs find it
		// already shown.
		if (!layoutResult.isShown()) {
			layoutResult.setVisibility(LinearLayout.VISIBLE);
		}
		// The scroll is posted so it runs after the current UI work, letting layoutResult's top
		// reflect the layout it was just made visible in.
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.scrollTo(0, layoutResult.getTop());
			}
		});
	}

	/**
	 * Input-row adapter whose warn handler scrolls to the offending row, focuses it and shows the
	 * message as a toast anchored to that row's first child view.
	 */
	public class MyRowBaseAdapter extends RowBaseAdapter {
		private MyScrollView myScrollView;

		public MyRowBaseAdapter(MainFragment activity, MyScrollView myScrollView, List<Record> list, List<Record> myList) {
			super(activity, list, myList);
			this.myScrollView = myScrollView;
			setWarn(new Warn() {
				@Override
				public void warn(Record record, String message) {
					RowView view = getRowViewInViewMap(record);
					MyRowBaseAdapter.this.myScrollView.mScrollTo(0, view.getTop());
					view.focusMyself();
					DialogUtils.showToastByView(MyRowBaseAdapter.this.context, view.getChildAt(0), message);
				}
			});
		}

		@Override
		public void afterTextChanged(Record dataRecord) {
			// For soe rows, any text change sets the view's text back to its getValue1; the null
			// check skips rows that have no view in the map.
			if ("soe".equals(dataRecord.getField("dt"))) {
				RowSelectCanEditView view = (RowSelectCanEditView) getRowViewInViewMap(dataRecord);
				if (view != null) {
					view.setText(view.getValue1());
				}
			}
		}

		@Override
		public RowView getRowView(int index) {
			Record dataRecord = list.get(index);
			// soe rows are rendered as RowSelectCanEditView; every other row type falls back to
			// the base adapter.
			if ("soe".equals(dataRecord.getField("dt"))) {
				return new RowSelectCanEditView(this, dataRecord);
			}
			return super.getRowView(index);
		}
	}

	/**
	 * Result-row adapter; it keeps the owning fragment so its button row can open the detail view.
	 */
	public class MyRowBaseAdapter2 extends RowBaseAdapter {
		private MyScrollView myScrollView;
		private MortgageCalculatorFragment fragment;

		public MyRowBaseAdapter2(MortgageCalculatorFragment fragment, MyScrollView myScrollView, List<Record> list, List<Record> myList) {
			super(fragment, list, myList);
			this.fragment = fragment;
			this.myScrollView = myScrollView;
			setWarn(new Warn() {
				@Override
				public void warn(Record record, String content) {
					RowView view = getRowViewInViewMap(record);
					MyRowBaseAdapter2.this.myScrollView.mScrollTo(0, view.getTop());
					view.focusMyself();
					DialogUtils.showToastByView(MyRowBaseAdapter2.this.context, view.getChildAt(0), content);
				}
			});
		}

		@Override
		public void btnClick(String idTag, Record dataRecord) {
			// Only a button whose fd1 is ViewDetails reacts; clicks on any other button row are
			// ignored.
			if ("ViewDetails".equals(dataRecord.getField("fd1"))) {
				fragment.toDetailView();
			}
		}

		@Override
		public RowView getRowView(int index) {
			Record dataRecord = list.get(index);
			// btn rows are rendered as RowButtonView; the rest use the base adapter.
			if ("btn".equals(dataRecord.getField("dt"))) {
				return new RowButtonView(this, dataRecord);
			}
			return super.getRowView(index);
		}

	}

	/**
	 * Returns a new list on each call, so each adapter gets its own Records; fd1 values here are
	 * the keys calculator looks up.
	 */
	public static final List<Record> getDataList() {
		List<Record> list = new ArrayList<Record>();

		Record r = new Record();
		list.add(r);
		r.setField("fd1", "ReturnType");
		r.setField("dn", "还款方式");
		r.setField("dt", "seg");
		r.setField("v1", "等额本息");
		r.setField("sv", "等额本息,等额本金");

		r = new Record();
		list.add(r);
		r.setField("fd1", "MortgageType");
		r.setField("dn", "贷款类别");
		r.setField("dt", "seg");
		r.setField("v1", "纯商业");
		r.setField("sv", "纯商业,公积金,组合贷");
		r.setField("fr", "1");

		r = new Record();
		list.add(r);
		r.setField("fd1", "Years");
		r.setField("dn", "贷款年限");
		// Years starts at "20", so the term check in calculator passes unless the value is
		// cleared.
		r.setField("dt", "so");
		r.setField("v1", "20");
		r.setField("v2", "20 年");
		r.setField("pn", "MortgageYears");

		r = new Record();
		list.add(r);
		r.setField("fd1", "MoneySY");
		r.setField("dn", "商贷金额");
		r.setField("dt", "i");
		r.setField("v1", "");
		r.setField("ph1", "商贷金额，单位 万元");
		// hrf and hrv name MortgageType and the type for which calculator skips this row:
		// commercial rows carry 公积金, fund rows 纯商业.
		r.setField("hrf", "MortgageType");
		r.setField("hrv", "公积金");

		r = new Record();
		list.add(r);
		r.setField("fd1", "RateSY");
		r.setField("dn", "商贷利率");
		// Rate rows start with empty v1 and v2 and no tmpV1, so a rate must be chosen before
		// calculator accepts the section.
		r.setField("dt", "soe");
		r.setField("v1", "");
		r.setField("v2", "");
		r.setField("hrf", "MortgageType");
		r.setField("hrv", "公积金");
		r.setField("pn", "MortgageRate");

		r = new Record();
		list.add(r);
		r.setField("fd1", "MoneyGJJ");
		r.setField("dn", "公积金金额");
		r.setField("dt", "i");
		r.setField("v1", "");
		r.setField("ph1", "公积金金额，单位 万元");
		r.setField("hrf", "MortgageType");
		r.setField("hrv", "纯商业");

		r = new Record();
		list.add(r);
		r.setField("fd1", "RateGJJ");
		r.setField("dn", "公积金利率");
		r.setField("dt", "soe");
		r.setField("v1", "");
		r.setField("v2", "");
		r.setField("hrf", "MortgageType");
		r.setField("hrv", "纯商业");
		r.setField("pn", "MortgageRateGJJ");

		return list;
	}

	/**
	 * Ten rows in order: a heading, seven label rows keyed by the result constants, a spacer, the
	 * detail button and a closing spacer.
	 */
	public static final List<Record> getDataResultList() {
		List<Record> list = new ArrayList<Record>();

		Record r;

		r = new Record();
		list.add(r);
		r.setField("dn", "计算结果");
		r.setField("dt", "gp");

		r = new Record();
		list.add(r);
		r.setField("fd1", _TotalMoney);
		r.setField("dn", "贷款金额");
		r.setField("dt", "l");
		r.setField("v1", "");

		r = new Record();
		list.add(r);
		r.setField("fd1", _TotalYears);
		r.setField("dn", "贷款年限");
		r.setField("dt", "l");
		r.setField("v1", "");

		r = new Record();
		list.add(r);
		r.setField("fd1", _TotalRate);
		r.setField("dn", "利息总额");
		r.setField("dt", "l");
		r.setField("v1", "");

		r = new Record();
		list.add(r);
		r.setField("fd1", _TotalAmount);
		r.setField("dn", "本息合计");
		r.setField("dt", "l");
		r.setField("v1", "");

		r = new Record();
		list.add(r);
		r.setField("fd1", _FirstMonth);
		r.setField("dn", "首月还款");
		r.setField("dt", "l");
		r.setField("v1", "");

		r = new Record();
		list.add(r);
		r.setField("fd1", _LastMonth);
		r.setField("dn", "末月还款");
		r.setField("dt", "l");
		r.setField("v1", "");

		r = new Record();
		list.add(r);
		r.setField("fd1", _PerMonth);
		r.setField("dn", "每月还款");
		r.setField("dt", "l");
		r.setField("v1", "");

		r = new Record();
		list.add(r);
		r.setField("dn", " ");
		r.setField("dt", "gp");

		r = new Record();
		list.add(r);
		r.setField("dn", "查看还贷明细");
		r.setField("dt", "btn");
		// This fd1 is the value btnClick matches to open the detail view.
		r.setField("fd1", "ViewDetails");

		r = new Record();
		list.add(r);
		r.setField("dn", " ");
		r.setField("dt", "gp");

		return list;
	}

}
