/*
 * Checks the repayment schedule LoanUtils.getHousing builds for one loan (1,000,000 at a yearly
 * 0.049 over 360 months) in three cases: equal instalments, equal principal and no capital. Each
 * test reads the per-month repayment and interest, then sums them over the whole term so the
 * monthly figures and getTotal must agree.
 */
package com.alvafen.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The mortgage calculator's repayment rules: equal instalments, equal principal and the totals.
 */
public class LoanUtilsTest {
	/**
	 * RATE is a yearly fraction; every monthly figure below divides it by 12, so 0.049 gives about
	 * 0.0040833 a month.
	 */
	private static final double CAPITAL = 1000000, RATE = 0.049;
	private static final int MONTHS = 360;

	@Test
	public void equalInstalmentsPayTheSameEveryMonth() {
		LoanUtils.Housing housing = LoanUtils.getHousing(CAPITAL, LoanUtils.PaymentMethod.PrincipalAndInterest, MONTHS, RATE);
		// the yearly rate is kept as a monthly one
		assertEquals(RATE / 12, housing.getInterest(), 1e-12);
		// The fixed instalment for these constants is checked to the cent.
		assertEquals(5307.27, housing.getRepaymentAtFirstMonth(), 0.01);
		// Month 200 stands for any later month: under equal instalments the payment never changes.
		assertEquals(housing.getRepaymentAtFirstMonth(), housing.getRepaymentAtMonth(200), 1e-9);
		// interest falls as the principal is paid off; the first month's is capital times the monthly rate
		assertEquals(CAPITAL * RATE / 12, housing.getInterestAtMonth(1), 1e-6);
		// Summing each month's interest over all 360 months must give the total minus the capital,
		// tying the per-month split to the total.
		double interest = 0;
		for (int m = 1; m <= MONTHS; m++) interest += housing.getInterestAtMonth(m);
		assertEquals(housing.getTotal() - CAPITAL, interest, 0.01);
		// The tolerance of 5 absorbs 360 times the half-cent rounding of 5307.27, at most 1.8.
		assertEquals(5307.27 * MONTHS, housing.getTotal(), 5);
	}

	@Test
	public void equalPrincipalPaysLessEachMonth() {
		LoanUtils.Housing housing = LoanUtils.getHousing(CAPITAL, LoanUtils.PaymentMethod.Principal, MONTHS, RATE);
		// The first payment is one share of the capital, 1000000/360 ≈ 2777.78, plus interest on
		// the whole capital, 1000000 × 0.049/12 ≈ 4083.33, so about 6861.11.
		assertEquals(CAPITAL / MONTHS + CAPITAL * RATE / 12, housing.getRepaymentAtFirstMonth(), 1e-6);
		// Months count from 1, so month 1 must equal the first month's payment.
		assertEquals(housing.getRepaymentAtFirstMonth(), housing.getRepaymentAtMonth(1), 1e-6);
		// each month the payment drops by one month's interest on one share of the principal
		assertEquals(CAPITAL / MONTHS * RATE / 12, housing.getRepaymentAtMonth(10) - housing.getRepaymentAtMonth(11), 1e-6);
		// In the last month only one share is still owed, so the payment is 2777.78 plus its
		// interest of about 11.34, about 2789.12.
		assertEquals(CAPITAL / MONTHS * (1 + RATE / 12), housing.getRepaymentAtMonth(MONTHS), 1e-6);
		// The 360 payments summed one by one must match getTotal within a cent.
		double paid = 0;
		for (int m = 1; m <= MONTHS; m++) paid += housing.getRepaymentAtMonth(m);
		assertEquals(paid, housing.getTotal(), 0.01);
		// total interest = monthly rate x capital x (months + 1) / 2
		assertEquals(RATE / 12 * CAPITAL * (MONTHS + 1) / 2, housing.getTotal() - CAPITAL, 0.01);
	}

	@Test
	public void noCapitalMeansNothingToRepay() {
		// Zero capital must give exact zeros (tolerance 0) for the payment, the interest and the
		// total.
		LoanUtils.Housing housing = LoanUtils.getHousing(0, LoanUtils.PaymentMethod.PrincipalAndInterest, MONTHS, RATE);
		assertEquals(0, housing.getRepaymentAtFirstMonth(), 0);
		assertEquals(0, housing.getRepaymentAtMonth(5), 0);
		assertEquals(0, housing.getInterestAtMonth(5), 0);
		assertEquals(0, housing.getTotal(), 0);
	}
}
