/*
 * Runs a mortgage repayment calculator screen. The activity shows an input fragment and, on
 * request, pushes a detail fragment onto the back stack. Its nested adapter turns two loans, a
 * business loan and an accumulation loan, into a month-by-month repayment table. The activity
 * keeps a static reference to its live instance, set in onCreate and cleared in onDestroy. The
 * adapter must be given years, capitals, rates and payment method before it is bound, because
 * getCount, the column widths and every row read the two Housing objects. Column widths are
 * measured once and shared by the header and every row, so the columns line up.
 */
package com.cyrotor.bagency;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.cyrotor.bagency.action.PullMenuAdapter;
import com.cyrotor.bagency.buildin.MainFragment;
import com.alvafen.buildin.BaseAct;
import com.alvafen.buildin.BaseFragment;
import com.alvafen.buildin.MyStack;
import com.alvafen.buildin.Record;
import com.alvafen.utils.LoanUtils;
import com.alvafen.utils.NumberUtils;
import com.alvafen.utils.ResourceUtils;
import com.alvafen.utils.StrUtils;

import java.text.NumberFormat;

public class MortgageCalculatorAct extends BaseAct implements View.OnClickListener {
	/**
	 * Static handle to the current activity. It is null before onCreate and after onDestroy, so
	 * callers of getInstance must check for null.
	 */
	private static MortgageCalculatorAct instance;
	private MortgageCalculatorDetailFragment detailFragment;
	private FrameLayout pullupmenu;
	private BaseFragment fragment;

	public static MortgageCalculatorAct getInstance() {
		return instance;
	}

	public MortgageCalculatorAct() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.common_mortgage_caculator);
		pullupmenu = (FrameLayout) this.findViewById(R.id.pullupmenu);
		// The input fragment, created with the argument 1. It is kept in a field because
		// toDetailView passes it to the detail page as the previous fragment.
		fragment = new MortgageCalculatorFragment(1);
		// replace removes whatever is already in __content before the input fragment is shown.
		this.getSupportFragmentManager().beginTransaction().replace(R.id.__content, fragment).commit();
	}

	/**
	 * Opens the repayment schedule for a record. The MyData built by newInstance carries the
	 * record, with the input fragment as its predecessor. The detail fragment is type_normal, so
	 * its title back button pops the back stack entry added here.
	 */
	public void toDetailView(Record dataRecord) {
		detailFragment = new MortgageCalculatorDetailFragment(MortgageCalculatorDetailFragment.type_normal);
		MyStack.MyData mydata = MortgageCalculatorDetailFragment.newInstance((MainFragment) fragment, 0, dataRecord);
		detailFragment.setMyData(mydata);
		this.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
			public void onBackStackChanged() {
			}
		});
		// add, not replace, keeps the input fragment in place underneath. addToBackStack under
		// "Detail" lets Back remove only the detail page.
		this.getSupportFragmentManager().beginTransaction().add(R.id.__content, detailFragment).addToBackStack("Detail").commit();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the pull-up menu is shown, Back is handed to PullMenuAdapter.leaveOnScreen and
		// consumed by returning true. Otherwise the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && pullupmenu.isShown()) {
            PullMenuAdapter.leaveOnScreen(pullupmenu);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onClick(View v) {
	}

	/**
	 * One row per month of the combined loans. getItem and getItemId both return the position
	 * itself.
	 */
	public static class MyAdapter extends BaseAdapter {
		// 定义Context
		private Context context;
		private LayoutInflater inflater;
		private NumberFormat format;
		private TextView textView;
		private int[] minSize;
		private int windowWidth;
		/**
		 * Remaining principal per row, indexed by position. It is allocated in setYears, so
		 * setYears must run before any row is bound.
		 */
		private double[] remainLoan;
		
		/**
		 * Column captions: period, monthly payment, principal, interest, remaining principal.
		 */
		public String[] titleStr = new String[] { "期数", "月还款", "本金", "利息", "剩余本金" };

		private LoanUtils.Housing businessHousing;
		private LoanUtils.Housing accumulationHousing;

		public MyAdapter(Context c) {
			context = c;
			format = NumberUtils.getFormtNumberFormat("0.00");
			inflater = LayoutInflater.from(context);
			windowWidth = ResourceUtils.getWindowWidth();
			businessHousing = new LoanUtils.Housing();
			accumulationHousing = new LoanUtils.Housing();
		}

		/**
		 * Both loans get the same term. The array is sized from getCount, which reads the business
		 * loan's month count, so it matches the years just set.
		 */
		public void setYears(int years) {
			businessHousing.setLoanYears(years);
			accumulationHousing.setLoanYears(years);
			remainLoan = new double[getCount()];
		}

		public void setBusinessCapital(double capital) {
			businessHousing.setCapital(capital);
		}

		public void setBusinessInterest(double interest) {
			businessHousing.setInterest(interest);
		}

		public void setAccumulationCapital(double capital) {
			accumulationHousing.setCapital(capital);
		}

		public void setAccumulationInterest(double interest) {
			accumulationHousing.setInterest(interest);
		}

		public void setPaymentMethod(LoanUtils.PaymentMethod method) {
			businessHousing.setType(method);
			accumulationHousing.setType(method);
		}

		/**
		 * The row count comes from the business loan alone. This works because setYears gives both
		 * loans the same years.
		 */
		@Override
		public int getCount() {
			return businessHousing.getLoanMonths();
		}

		public Object getItem(int position) {
			return position;
		}

		public double getRepayment() {
			return businessHousing.getTotal() + accumulationHousing.getTotal();
		}

		public double getTotalAmount() {
			return businessHousing.getCapital() + accumulationHousing.getCapital();
		}

		/**
		 * Total repayment of both loans minus both capitals. For example, totals of 1300000
		 * against capitals of 1000000 give 300000.
		 */
		public double getInterest() {
			return getRepayment() - getTotalAmount();
		}

		/**
		 * Builds the column-title row with the same minSize widths as the data rows, computing
		 * them first if no row has done so yet. Its minimum width is the window width, matching
		 * every row.
		 */
		public View getHeaderView() {
			if (minSize == null) {
				calcMinSize();
			}
			View innerView = inflater.inflate(R.layout.common_mortgage_calculator_detail__item, null);
			((TextView) innerView.findViewById(R.id.inner_text)).setText(titleStr[0]);
			((TextView) innerView.findViewById(R.id.inner_text2)).setText(titleStr[1]);
			((TextView) innerView.findViewById(R.id.inner_text3)).setText(titleStr[2]);
			((TextView) innerView.findViewById(R.id.inner_text4)).setText(titleStr[3]);
			((TextView) innerView.findViewById(R.id.inner_text5)).setText(titleStr[4]);
			((TextView) innerView.findViewById(R.id.inner_text)).setWidth(minSize[0]);
			((TextView) innerView.findViewById(R.id.inner_text2)).setWidth(minSize[1]);
			((TextView) innerView.findViewById(R.id.inner_text3)).setWidth(minSize[2]);
			((TextView) innerView.findViewById(R.id.inner_text4)).setWidth(minSize[3]);
			((TextView) innerView.findViewById(R.id.inner_text5)).setWidth(minSize[4]);
			innerView.setBackgroundColor(Color.parseColor("#d4d4d4"));
			innerView.setMinimumWidth(windowWidth);
			return innerView;
		}

		/**
		 * Measures column widths once, using a throwaway 14sp TextView with 4dp padding. The money
		 * columns are sized from the larger of the first-month and last-month values. The
		 * remaining-principal column is sized from the full combined capital. Each width is then
		 * the larger of the value width and its caption width, plus 8dp. For example, a value
		 * measured at 120 px and a caption at 90 px give 120 px plus 8dp.
		 */
		public void calcMinSize() {
			if (minSize == null) {
				textView = new TextView(this.context);
				int padding = ResourceUtils.dpToPixel(4);
				textView.setTextSize(14);
				textView.setPadding(padding, padding, padding, padding);
				double repaymentStart = (businessHousing.getRepaymentAtMonth(1) + accumulationHousing.getRepaymentAtMonth(1));
				double principalStart = repaymentStart - (businessHousing.getInterestAtMonth(1) + accumulationHousing.getInterestAtMonth(1));

				int count = businessHousing.getLoanMonths();
				double repaymentEnd = (businessHousing.getRepaymentAtMonth(count) + accumulationHousing.getRepaymentAtMonth(count));
				double principalEnd = repaymentEnd
						- (businessHousing.getInterestAtMonth(count) + accumulationHousing.getInterestAtMonth(count));
				// The interest is the repayment less the principal, which gives back the combined
				// interest for that month.
				double interestEnd = repaymentEnd - principalEnd;
				double interestStart = repaymentStart - principalStart;
				double interest = interestEnd > interestStart ? interestEnd : interestStart;
				double principal = principalEnd > principalStart ? principalEnd : principalStart;
				double repayment = repaymentEnd > repaymentStart ? repaymentEnd : repaymentStart;
				minSize = new int[5];
				// The period label is measured with the highest month number, since that gives the
				// longest label.
				minSize[0] = StrUtils.getTextViewLength(textView, "第" + getCount() + "期");
				minSize[1] = StrUtils.getTextViewNumberLength(textView, format.format(repayment));
				minSize[2] = StrUtils.getTextViewNumberLength(textView, format.format(principal));
				minSize[3] = StrUtils.getTextViewNumberLength(textView, format.format(interest));
				minSize[4] = StrUtils.getTextViewNumberLength(textView, format.format(businessHousing.getCapital() + accumulationHousing.getCapital()));

				int base = ResourceUtils.dpToPixel(8);
				int titleSize = StrUtils.getTextViewLength(textView, titleStr[0]);
				minSize[0] = (minSize[0] > titleSize ? minSize[0] : titleSize) + base;
				titleSize = StrUtils.getTextViewLength(textView, titleStr[1]);
				minSize[1] = (minSize[1] > titleSize ? minSize[1] : titleSize) + base;
				titleSize = StrUtils.getTextViewLength(textView, titleStr[2]);
				minSize[2] = (minSize[2] > titleSize ? minSize[2] : titleSize) + base;
				titleSize = StrUtils.getTextViewLength(textView, titleStr[3]);
				minSize[3] = (minSize[3] > titleSize ? minSize[3] : titleSize) + base;
				titleSize = StrUtils.getTextViewLength(textView, titleStr[4]);
				minSize[4] = (minSize[4] > titleSize ? minSize[4] : titleSize) + base;
			}
		}

		// 生成 View调用
		public View getView(int position, View contentView, ViewGroup parent) {
			MyHolder holder;
			View view = contentView;
			// A new row view gets its holder and fixed column widths once. A recycled view keeps
			// them, and only its texts change.
			if (view == null) {
				view = inflater.inflate(R.layout.common_mortgage_calculator_detail__item, null);
				view.setMinimumWidth(windowWidth);
				holder = new MyHolder();
				view.setTag(holder);
				if (minSize == null) {
					calcMinSize();
				}
				holder.text = ((TextView) view.findViewById(R.id.inner_text));
				holder.text2 = ((TextView) view.findViewById(R.id.inner_text2));
				holder.text3 = ((TextView) view.findViewById(R.id.inner_text3));
				holder.text4 = ((TextView) view.findViewById(R.id.inner_text4));
				holder.text5 = ((TextView) view.findViewById(R.id.inner_text5));
				holder.text.setWidth(minSize[0]);
				holder.text2.setWidth(minSize[1]);
				holder.text3.setWidth(minSize[2]);
				holder.text4.setWidth(minSize[3]);
				holder.text5.setWidth(minSize[4]);
			} else {
				holder = (MyHolder) view.getTag();
			}
			// Positions start at 0 while the loan methods take months from 1, so position 0 shows
			// month 1.
			int idx = position + 1;
			double repayment = (businessHousing.getRepaymentAtMonth(idx) + accumulationHousing.getRepaymentAtMonth(idx));
			double principal = principalAt(idx);
			// Each row's remaining principal is the combined capital less the principal of every
			// month up to and including this one, summed here so rows can be bound in any order.
			double remain = businessHousing.getCapital() + accumulationHousing.getCapital();
			// The work grows with the row, since the last row sums every month. For example, a
			// capital of 100000 with principal 400 in month 1 and 410 in month 2 leaves 99190 on
			// the second row.
			for (int m = 1; m <= idx; m++) {
				remain = remain - principalAt(m);
			}
			remainLoan[position] = remain;
			holder.text.setText("第" + idx + "期");
			holder.text2.setText(format.format(repayment));
			holder.text3.setText(format.format(principal));
			// The interest column is the month's repayment less its principal, the same difference
			// principalAt computes.
			holder.text4.setText(format.format(repayment-principal));
			holder.text5.setText(format.format(remainLoan[position]));
			return view;
		}

		/** The principal both loans repay in the given month (from 1). */
		private double principalAt(int month) {
			double repayment = businessHousing.getRepaymentAtMonth(month) + accumulationHousing.getRepaymentAtMonth(month);
			return repayment - (businessHousing.getInterestAtMonth(month) + accumulationHousing.getInterestAtMonth(month));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Holds a row's five column TextViews so that recycled views skip findViewById.
		 */
		private class MyHolder {
			TextView text, text2, text3, text4, text5;
		}
	}
}
