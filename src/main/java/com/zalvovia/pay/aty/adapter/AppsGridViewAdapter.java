/*
 * Backs a grid of function tiles: each FunItem's funcAction string picks a fixed drawable and, on
 * tap, a destination screen, while its funcName becomes the tile label. getView recycles item
 * views through ViewHolder and binds a new click listener each time, so the handler reads the item
 * at the current position. Most actions pass through gates read from the application's base bean:
 * not logged in opens LoginActivity, merchant type "4" opens the dialog from toastSelect, and for
 * some actions an audit progress other than "3" opens the dialog from totast. The Context given to
 * the constructor must be an Activity, because the click handler casts it to reach the Application
 * and start screens.
 */
package com.zalvovia.pay.aty.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.utils.StringUtil;
import com.calneria.tcpay.R;
import com.zalvovia.pay.aty.business.cardtransfer.CardtransferActivity;
import com.zalvovia.pay.aty.business.qpos.QposActivity;
import com.zalvovia.pay.aty.main.UserActivity;
import com.zalvovia.pay.aty.main.login.LoginActivity;
import com.zalvovia.pay.aty.main.login.RegesterNormalActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.FunItem;
import com.zalvovia.pay.custom.image.SmartImageConfig;
import com.zalvovia.pay.custom.image.SmartImageView;

import java.util.List;

public class AppsGridViewAdapter extends BaseAdapter {
	public static final String TAG = AppsGridViewAdapter.class.getSimpleName();
	/**
	 * Kept by reference, not copied, so changes the caller makes to this list show up after
	 * notifyDataSetChanged.
	 */
	private List<FunItem> mAppEntityList;
	private Context mContext;
	/**
	 * Used only by the positive button in toastSelect; the click handler reads its own application
	 * instance from the Activity instead.
	 */
	private BaseApplication app;

	public AppsGridViewAdapter(Context mApplicationContext,List<FunItem> items, BaseApplication ap) {
		this.mContext = mApplicationContext;
		this.mAppEntityList = items;
		app=ap;
	}
	
	
	@Override
	public int getCount() {
		return mAppEntityList.size();
	}

	@Override
	public Object getItem(int position) {
		return mAppEntityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// Inflate and look up the three child views only for a fresh tile; recycled tiles reuse
		// the holder stored in the view tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.fragment_app_center_grid_view_item, null);
			viewHolder = new ViewHolder();
			viewHolder.container = (LinearLayout) convertView.findViewById(R.id.grid_view_item);
			viewHolder.imageView = (SmartImageView) convertView.findViewById(R.id.appIcon);
			viewHolder.textView = (TextView) convertView.findViewById(R.id.appName);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Log.isLoggable(TAG, Log.DEBUG);
		final SmartImageConfig config = new SmartImageConfig();
		config.isAutoRotate = false;
		/** 是否下载图片 */
		config.isDownloadImage = true;
		// 是否是圆角
		config.isRound = false;
		// funcAction is compared as a string, so "11" selects card_icon_selector; any other value,
		// including null, ends in the final else branch with blank_icon.
		final String appId = mAppEntityList.get(position).getFuncAction();
		viewHolder.imageView.setImageResource(R.drawable.blank_icon);
		if("1".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.tel_icon);		
		}else if("2".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.mobile_icon_selector);		
		}else if("3".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.water_icon_selector);		
		}else if("4".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.elec_icon_selector);		
		}else if("5".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.gas_icon);		
		}else if("6".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.airplane_icon);		
		}else if("7".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.lottery_center_icon);		
		}else if("8".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.game_icon);		
		}else if("9".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.balance_icon_selector);		
		}else if("10".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.exchange_icon_selector);		
		}else if("11".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.card_icon_selector);		
		}else if("12".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.movie_icon);		
		}else if("13".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.penalty_icon);		
		}else if("14".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.swipe_icon);		
		}else if("15".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.alipay_icon);		
		}else if("16".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.order_icon);		
		}else if("17".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.acquiring_icon_selector);		
		}else if("18".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.pos_balance_check_icon);		
		}else if("19".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.pos_detail_list_icon_selector);		
		}else if("20".equals(appId)){//POS撤销
			viewHolder.imageView.setImageResource(R.drawable.pos_revocation_selector);		
		}else if("21".equals(appId)){//POS上传银行图片
			viewHolder.imageView.setImageResource(R.drawable.pos_upload_pic_selector);		
		}else if("22".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.qq_icon);		
		}else if("23".equals(appId)){
			// Action "23" shares its drawable with action "20".
			viewHolder.imageView.setImageResource(R.drawable.pos_revocation_selector);		
		}else if("24".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.wallet);		
		}else if("25".equals(appId)){
			viewHolder.imageView.setImageResource(R.drawable.add_icon_selector);		
		}else if("26".equals(appId)){
			viewHolder.imageView.setImageResource(0);		
		}
		else{
			viewHolder.imageView.setImageResource(R.drawable.blank_icon);
		}
		viewHolder.textView.setText(mAppEntityList.get(position).getFuncName());
		// Each bind replaces the previous listener; it captures this position, so a recycled
		// container opens the action of the item it now shows.
		viewHolder.container.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-read at click time; parseInt throws NumberFormatException if funcAction is
				// null or not a decimal integer, and nothing here catches it.
				String appId = mAppEntityList.get(position).getFuncAction();
				Intent intent=new Intent();
				BaseApplication app=(BaseApplication)((Activity)mContext).getApplication();
                // Action 1 opens QposActivity directly, with no login or audit check.
                switch (Integer.parseInt(appId)) {
                    case 1:
                        Intent intent_qpos = new Intent(mContext, QposActivity.class);
                        mContext.startActivity(intent_qpos);
                        break;
                    // Cases 2, 3, 9, 17, 22, 23 and 24 fall through to one branch: login, then a
                    // merchant type other than "4", then audit progress equal to "3", before an
                    // implicit intent with action "com.calneria.tcpay.action." plus the id is
                    // sent; id 17, for example, gives "com.calneria.tcpay.action.17".
                    case 2:
                        //手机充值
                    case 3:
                        //水费充值
                    case 9:
                        //余额查询
                    case 17:
                        //pos收单
                    case 22:
                    case 23:
                    case 24:
                        if (!app.getBaseBean().isLogin()) {//判断是为登录
                            intent.setClass(mContext, LoginActivity.class);
                            ((Activity) mContext).startActivity(intent);
                        } else if (app.getBaseBean().getMerType().equals("4")) {//判断是否注册只完成手机认证
                            toastSelect();
                        }else {
                            String progess = app.getBaseBean().getProgress_audit();
                            // A progress rejected by isEmpty and any value other than "3" both
                            // lead to the audit dialog in totast.
                            if (!StringUtil.isEmpty(progess) && progess.equals("3")) {
                                intent.setAction("com.calneria.tcpay.action." + appId);
                                ((Activity) mContext).startActivity(intent);

                            } else {
                                totast();
                            }
                        }
                        break;

                    // Case 6 sends its implicit action without any login, merchant-type or audit
                    // check.
                    case 6:
                        //飞机票
                        intent.setAction("com.calneria.tcpay.action." + appId);
                        mContext.startActivity(intent);
                        break;
                    // Cases 8, 19, 20 and 21 need login and a merchant type other than "4", but
                    // skip the audit-progress check.
                    case 8:
                    case 19:
                    case 20:
                    case 21:
                        if (!app.getBaseBean().isLogin()) {//判断是为登录
                            intent.setClass(mContext, LoginActivity.class);
                            ((Activity) mContext).startActivity(intent);
                        } else if (app.getBaseBean().getMerType().equals("4")) {//判断是否注册只完成手机认证
                            toastSelect();
                        } else {
                            intent.setAction("com.calneria.tcpay.action." + appId);
                            mContext.startActivity(intent);
                        }
                        break;
                    // Transfer passes the same three gates, then opens CardtransferActivity
                    // explicitly with the extra paytype set to "transfer".
                    case 10:
                        //转账
                        if (!app.getBaseBean().isLogin()) {//判断是为登录
                            intent.setClass(mContext, LoginActivity.class);
                            ((Activity) mContext).startActivity(intent);
                        } else if (app.getBaseBean().getMerType().equals("4")) {//判断是否注册只完成手机认证
                            toastSelect();
                        } else {
                            String progess = app.getBaseBean().getProgress_audit();
                            if (!StringUtil.isEmpty(progess) && progess.equals("3")) {
                                intent.setClass(mContext, CardtransferActivity.class);
                                intent.putExtra("paytype", "transfer");
                                mContext.startActivity(intent);

                            } else {
                                totast();
                            }
                        }
                        break;
                    case 11:
                        if (!app.getBaseBean().isLogin()) {//判断是为登录
                            intent.setClass(mContext, LoginActivity.class);
                            ((Activity) mContext).startActivity(intent);
                        } else if (app.getBaseBean().getMerType().equals("4")) {//判断是否注册只完成手机认证
                            toastSelect();
                        } else {
                            String progess = app.getBaseBean().getProgress_audit();
                            if (!StringUtil.isEmpty(progess) && progess.equals("3")) {
                                // Case 11 reuses action 10's intent action with paytype
                                // "creditCard", so the receiving screen can only tell the two
                                // modes apart by that extra.
                                intent.setAction("com.calneria.tcpay.action.10");
                                intent.putExtra("paytype", "creditCard");
                                mContext.startActivity(intent);

                            } else {
                                totast();
                            }
                        }
                        break;
                    // Every other id, such as 4, 5, 7, 12 to 16, 18, 25 and 26, only shows the
                    // under-development toast.
                    default:
                        Toast.makeText(mContext.getApplicationContext(), mContext.getString(R.string.under_development), Toast.LENGTH_SHORT).show();
                }

            }
		});

		return convertView;
	}
	
	/**
	 * Caches the tile's container, icon and label so recycled tiles skip findViewById.
	 */
	static class ViewHolder {
		LinearLayout container;
		SmartImageView imageView;
		TextView textView;
	}

	/**
	 * Shown when merchant type is "4": the positive button sets iscontinueSubmit to "1" on the
	 * base bean before opening RegesterNormalActivity, and the negative button only closes the
	 * dialog.
	 */
	public void toastSelect() {
		final Dialog dialog = new AlertDialog.Builder(mContext).setMessage("您的信息还没有完善，还不能享受这些服务哦，确定要完善信息吗？")
				.setPositiveButton("去完善", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						app.getBaseBean().setIscontinueSubmit("1");
						Intent pwdin = new Intent(mContext, RegesterNormalActivity.class);
						mContext.startActivity(pwdin);
						dialog.dismiss();
					}
				}).setNegativeButton("稍后再去", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.show();
		// Set non-cancelable after show, so the back key and outside taps do not close it; only
		// the two buttons do.
		dialog.setCancelable(false);

	}

	/**
	 * Shown when audit progress is not "3": the positive button opens UserActivity, where the
	 * message says audit progress can be checked, and the negative button closes the dialog.
	 */
	public void totast() {
		final Dialog dialo = new AlertDialog.Builder(mContext).setMessage("您的信息还没有通过平台审核，暂不能使用此功能哦，用户中心可以查看审核进度")
				.setPositiveButton("用户中心", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent userin = new Intent(mContext, UserActivity.class);
						mContext.startActivity(userin);
					}
				}).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialo.show();
		dialo.setCancelable(false);
	}
}
