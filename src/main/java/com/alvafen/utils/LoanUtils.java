/*
 * Computes mortgage figures for the two repayment schemes in PaymentMethod. getHousing fills a
 * Housing with the principal, scheme, term in months and annual rate. setInterest stores the rate
 * divided by 12, and every formula works on that monthly rate. Equal-principal results vary by
 * month, while the other scheme gives the same payment each month.
 */
package com.alvafen.utils;

import java.io.Serializable;
import java.util.Calendar;

/**
 * 计算贷款的本金和利息问题的工具类
 */
public class LoanUtils
{

	/**
	 * 获取商贷
	 * @param capital 贷款总额
	 * @param type 还款方式
	 * @param loanMonths 几个月偿还完
	 * @param interest 年利率
	 * @return
	 */
	public static final Housing getHousing(double capital,PaymentMethod type,int loanMonths,double interest)
	{
		Housing housing = new Housing();
		housing.setCapital(capital);
		housing.setType(type);
		housing.setLoanMonths(loanMonths);
		housing.setInterest(interest);
		return housing;
	}

	/**
	 * 商贷类
	 */
	public static class Housing implements Serializable
	{
		private static final long serialVersionUID = -5545410647867470285L;
		private double capital;// 本金
		private double interest;// 利息（月利率）
		private int loanMonths;// 几个月后还完贷款
		private PaymentMethod type;// 还款方式
		/**
		 * Cached total from getTotal; 0 means not yet computed, and no setter resets it.
		 */
		private double loanAll;

		public Housing()
		{
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
		}
		
		public double getCapital()
		{
			return capital;
		}

		public void setCapital(double capital)
		{
			this.capital = capital;
		}

		public double getInterest()
		{
			return interest;
		}

		public void setInterest(double interest)
		{
			// Stored as a monthly rate: an annual 0.12 becomes 0.01, and getInterest returns that
			// monthly value.
			this.interest = interest / 12;
		}

		public int getLoanMonths()
		{
			return loanMonths;
		}

		public void setLoanMonths(int loanMonths)
		{
			this.loanMonths = loanMonths;
		}

		public void setLoanYears(int loanYears)
		{
			this.loanMonths = loanYears * 12;
		}

		public PaymentMethod getType()
		{
			return type;
		}

		public void setType(PaymentMethod type)
		{
			this.type = type;
		}

		/**
		 * 某个月的应还款额:本息同还的月薪 =
		 * [贷款本金×月利率×(1＋月利率)^还款月数]÷[(1＋月利率)^还款月数－1]<br>
		 * 计算某月的等额本金还款额：等额本金还款的月薪计算方法是贷款本金除以贷款月数, 加上（贷款本金-本金累计）*月利率得到
		 */
		public double getRepaymentAtMonth(int month)
		{
			if (capital == 0)
			{
				return 0;
			}

			double result = 0;
			// type must be set first, because a switch on a null enum throws NullPointerException.
			// Any value other than Principal takes the equal-installment branch.
			switch (type)
			{
			// Example with capital 12000, 12 months and annual 0.12 (monthly 0.01): month 3 pays
			// 1000 + (12000 − 2×1000)×0.01 = 1100, and month 1 pays 1120.
			case Principal:
			{
				// 等本金
				result = capital / loanMonths + (capital - (month - 1) * capital / loanMonths) * interest;

				break;
			}
			// This equals capital×i×(1+i)^n ÷ ((1+i)^n − 1), since 1/(x−1)+1 = x/(x−1); month is
			// not used, so every month gives the same figure.
			default:
			{
				// 等本息
				result = capital * interest * (1 / (Math.pow(1 + interest, loanMonths) - 1) + 1);
				break;
			}
			}

			return result;
		}

		/**
		 * 某个月的贷款利息<br>
		 * 等额本金还款利息＝（本金-已归还本金累计额）× 月利率<br>
		 * [贷款本金×月利率×(1＋月利率)^(还款月序号-1)]÷[(1＋月利率)^还款月数－1]
		 */
		public double getInterestAtMonth(int month)
		{
			if (capital == 0)
			{
				return 0;
			}

			double loanInterest = 0;
			switch (type)
			{
			case Principal:
				// Interest on the principal still owed before this month's payment; in the example
				// above, month 3 gives 10 × 1000 × 0.01 = 100.
				loanInterest = (this.loanMonths - month + 1) * this.capital / this.loanMonths * this.interest;
				break;
			// Interest share of the fixed installment, which falls as month grows; for month 1 it
			// is capital × i.
			default:
				loanInterest = (capital * interest * (Math.pow(1 + interest, loanMonths) - Math.pow(1 + interest,
						(month - 1))))
						/ (Math.pow(1 + interest, loanMonths) - 1);
				break;
			}

			return loanInterest;
		}

		/**
		 * 首月贷款
		 * 
		 * @return
		 */
		public double getRepaymentAtFirstMonth()
		{
			if (capital == 0)
			{
				return 0;
			}

			double result = 0;
			switch (type)
			{
			// Same as getRepaymentAtMonth(1): 1000 + 12000×0.01 = 1120 in the example.
			case Principal:
			{
				// 等本金
				result = capital / loanMonths + capital * interest;

				break;
			}
			default:
			{
				// 等本息
				result = capital * interest * (1 / (Math.pow(1 + interest, loanMonths) - 1) + 1);
				break;
			}
			}

			return result;
		}

		/**
		 * 贷款总额
		 * 
		 * @return
		 */
		public double getTotal()
		{
			if (capital == 0)
			{
				return 0;
			}
			if (loanAll == 0) {
				
				switch (type) {
				// Principal plus the interest on the declining balance summed over all months:
				// 12000 + 12×(120 − 0.01×1000×11/2) = 12780 in the example, which is 780 of
				// interest.
				case Principal: {
					// 等本金
					loanAll = capital + loanMonths * (capital
							* interest - interest
							* (capital / loanMonths) * (loanMonths - 1) / 2);
					break;
				}
				// The fixed installment times the number of months.
				default: {
					// 等本息
					loanAll = capital
							* interest
							* (1 / (Math.pow((1 + interest), loanMonths) - 1) + 1)
							* loanMonths;
					break;
				}
				}
			}
			return loanAll;
		}
	}

	/**
	 * 还款方式
	 */
	public static enum PaymentMethod
	{
		/**
		 * 等额本金还款：指借款人每个月还的本金相等，利息随剩余本金逐月递减
		 */
		Principal,
		/**
		 * 等额本息还款：指借款人每个月的还款额度中的利息和本金的比例逐月递增，但每个月的还款总额保持相等
		 */
		PrincipalAndInterest;

	}

}
