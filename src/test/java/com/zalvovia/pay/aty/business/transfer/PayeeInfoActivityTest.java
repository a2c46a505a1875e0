/*
 * Starts each page directly by intent, clicks 下一步 and checks the class of the screen it opens
 * next. The order-detail page is only checked for staying open once started.
 */
package com.zalvovia.pay.aty.business.transfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.calneria.tcpay.AppHost;
import com.zalvovia.pay.aty.business.CreditCard.CreditCardInfoActivity;
import com.zalvovia.pay.aty.business.CreditCard.CreditCardOrderActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The transfer and repayment pages nothing in the app starts, as the host starts them: payee info, then the order. */
@RunWith(RobolectricTestRunner.class)
public class PayeeInfoActivityTest {

	@Test
	public void payeeInfoGoesOnToItsOrder() throws Exception {
		assertEquals(TransferOrderActivity.class, next(PayeeInfoActivity.class).getClass());
		assertEquals(CreditCardOrderActivity.class, next(CreditCardInfoActivity.class).getClass());
		// No stub server is started in this class, so the detail page is checked only for not
		// finishing by itself at start.
		Activity detail = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class));
		assertFalse(detail.isFinishing());
	}

	/**
	 * Starts the page, goes on with 下一步 and returns the screen it started, so the caller can
	 * compare its class.
	 */
	private static Activity next(Class<? extends Activity> page) throws Exception {
		Activity info = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), page));
		AppHost.click(info, "下一步");
		return AppHost.follow(info);
	}
}
