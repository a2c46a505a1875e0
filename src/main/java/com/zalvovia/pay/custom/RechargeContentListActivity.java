package com.zalvovia.pay.custom;

/**
 * List picker for the recharge screens (products, certificate types, banks): the same contract as
 * ContentListActivity ("size" and "item0".."item{size-1}" in, the tapped index as "sec" out).
 */
public class RechargeContentListActivity extends ContentListActivity {
}
