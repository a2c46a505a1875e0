/*
 * Runs the screen for placing a game card recharge order. The user picks a game, then a card face
 * value, a quantity, an area and a server, and enters a game account. Picking a game fills the
 * card fields from that game's first card and sends an area request. The area response is
 * signature-checked, turned into an area-to-servers map, and used to preselect the first area and
 * server. The next button checks the inputs and sends an order request. The order response is
 * signature-checked, three fields are decrypted, and the order is passed to OrderActivity. Each
 * attempt method must run before its handler's response arrives, because the handler reads the
 * encryptManager that the attempt method installed.
 */
package com.zalvovia.pay.aty.business.gameCardRecharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.aty.business.order.OrderActivity;
import com.zalvovia.pay.aty.main.AppCenterActivity;
import com.zalvovia.pay.base.BaseApplication;
import com.zalvovia.pay.bean.GameAreaBean;
import com.zalvovia.pay.bean.GameCardBean;
import com.zalvovia.pay.bean.GameProduct;
import com.zalvovia.pay.bean.RechargeOrderReponseParams;
import com.zalvovia.pay.bean.ResponseParams4GameArea;
import com.zalvovia.pay.custom.GameProductListActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.GameASUtil;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GameCardRechargeActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = GameCardRechargeActivity.class.getSimpleName();
	/**
	 * Maps each area name to its server names. It is rebuilt on each successful area response and
	 * read again when a new area is picked (result code 4). It stays null until the first area
	 * response is processed.
	 */
	Map<String, List<String>> gameAreas = null;
	private BaseApplication app = null;
	/**
	 * Replaced with a freshly initialised instance by each attempt method, and set to null by a
	 * handler once that handler's signature check passes.
	 */
	private EncryptManager encryptManager = null;
	
	/**
	 * Handles the order response. On "0000" with a valid signature it decrypts the order and opens
	 * OrderActivity; otherwise it only shows a toast.
	 */
	private HttpsHandler gameOrderHandler = new  HttpsHandler(){
		/**
		 * 网络请求开始执行
		 */
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
			
		}

		/**
		 * 网络请求成功完成
		 */
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson =  new Gson();
			// msg.obj holds the response body; its toString() is parsed as JSON into the order
			// response bean.
			RechargeOrderReponseParams rechargeGameOrderReponseParams = gson.fromJson(msg.obj.toString(), RechargeOrderReponseParams.class);
			// Any code other than "0000" shows the server's own message and skips verification
			// entirely.
			if(!"0000".equals(rechargeGameOrderReponseParams.getRetCode())){
				Toast.makeText(GameCardRechargeActivity.this,rechargeGameOrderReponseParams.getRetMsg() , Toast.LENGTH_SHORT).show();
			}else{
				// 接受参数签章 校验， 并且 解密
				String paramName[] = {"seq","funCode","retCode","orderId","userId","orderAmt","channelId","torderId","payAmt","merName","orderTime"};
				Map<String, String> paramValue = new HashMap<String, String>();
				paramValue.put("seq", rechargeGameOrderReponseParams.getSeq());
				paramValue.put("funCode", rechargeGameOrderReponseParams.getFunCode());
				paramValue.put("retCode", rechargeGameOrderReponseParams.getRetCode());
				paramValue.put("orderId", rechargeGameOrderReponseParams.getOrderId());
				paramValue.put("userId", rechargeGameOrderReponseParams.getUserId());
				paramValue.put("orderAmt", rechargeGameOrderReponseParams.getOrderAmt());
				paramValue.put("channelId", rechargeGameOrderReponseParams.getChannelId());
				paramValue.put("torderId", rechargeGameOrderReponseParams.getTorderId());
				paramValue.put("payAmt", rechargeGameOrderReponseParams.getPayAmt());
				paramValue.put("merName", rechargeGameOrderReponseParams.getMerName());
				paramValue.put("orderTime", rechargeGameOrderReponseParams.getOrderTime());
				paramValue.put("sign", rechargeGameOrderReponseParams.getSign());
				boolean result = false;
				try {
					// Both handlers read the shared encryptManager field, so a response is checked
					// with whichever instance the latest attempt call installed. If verification
					// throws, the handler shows a toast and returns.
					result = encryptManager.verifyMobRequestSign(paramName, paramValue);
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(GameCardRechargeActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
					return ;
				}
				if (!result) {
					Toast.makeText(GameCardRechargeActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
		        } else {
					Intent intent = new Intent(GameCardRechargeActivity.this, OrderActivity.class);
					Bundle bundle = new Bundle();
					// Only userId, orderAmt and payAmt are decrypted here; every other field is
					// forwarded exactly as received.
					rechargeGameOrderReponseParams.setUserId(encryptManager.getDecryptDES(rechargeGameOrderReponseParams.getUserId()));
					rechargeGameOrderReponseParams.setOrderAmt(encryptManager.getDecryptDES(rechargeGameOrderReponseParams.getOrderAmt()));
					rechargeGameOrderReponseParams.setPayAmt(encryptManager.getDecryptDES(rechargeGameOrderReponseParams.getPayAmt()));
					bundle.putSerializable("order", rechargeGameOrderReponseParams);
					// Cleared only after the three decrypt calls, because those calls still need
					// this instance.
					encryptManager = null;
					intent.putExtras(bundle);
					startActivity(intent);
					// Finishing this screen means Back from OrderActivity does not return to the
					// filled-in form.
					finish();
				}
			}
		}
		
	};

	
	private TextView tv_game_name = null;
	private TextView tv_card_price = null;
	private TextView tv_item_num = null;
	private TextView tv_area = null;
	private TextView tv_server = null;
	private EditText et_amount = null;
	
	private String cardID = null;
	private String inprice = null;
	private String perValue = null;
	private String currentGameArea  = null;
	private String currentGameSer = null;
	
	private TableRow tr_game_area = null;
	private TableRow tr_game_server = null;
	
	private GameProduct gameProduct = null;
	private ArrayList<GameCardBean> gameCardBeans = null;
	
	private List<String> gameAreaList = null;
	private List<String> gameSerList = null;
	/**
	 * Handles the area and server response. It fills gameAreas, gameAreaList and gameSerList,
	 * preselects the first entries, and shows or hides the area and server rows.
	 */
	private HttpsHandler gameAreaHandler = new HttpsHandler(){
		/**
		 * 网络请求开始执行
		 */
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}

		/**
		 * 网络请求成功完成
		 */
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			Gson gson = new Gson();
			ResponseParams4GameArea responseParams = gson.fromJson(msg.obj.toString(), ResponseParams4GameArea.class);
			if(!"0000".equals(responseParams.getRetCode())){
				Toast.makeText(GameCardRechargeActivity.this, responseParams.getRetMsg(), Toast.LENGTH_SHORT).show();
			}else{
				// 接受参数签章 校验
				String paramName[] = {"seq","funCode","retCode"};
				Map<String, String> paramValue = new HashMap<String, String>();
				paramValue.put("seq", responseParams.getSeq());
				paramValue.put("funCode", responseParams.getFunCode());
				paramValue.put("retCode", responseParams.getRetCode());
				paramValue.put("sign", responseParams.getSign());
				boolean result = false;
				try {
					result = encryptManager.verifyMobRequestSign(paramName, paramValue);
				} catch (Exception e1) {
					// Unlike the order handler, a verification exception here returns silently,
					// without a toast.
					e1.printStackTrace();
					return ;
				}
				if (!result) {
					Toast.makeText(GameCardRechargeActivity.this, "签名失败", Toast.LENGTH_SHORT).show();
		        } else {
		        	encryptManager = null;
		        	// 验签通过后 接受并处理数据
		        	List<GameAreaBean> gameAreaBeans = responseParams.getProList();
		        	// With an empty list the method returns, so the rows hidden by the game-name
		        	// click stay hidden and the area and server stay unset.
		        	if(gameAreaBeans.isEmpty()){
		        		return ;
		        	}
		        	
		        	// 将原始的游戏 区和服 信息进行处理为  Map<String,List<String>> 的形式
		        	gameAreas = GameASUtil.getGameASInfo(gameAreaBeans);
		        	
		        	if(gameAreas.isEmpty()){
		        		return ;
		        	}
		        	
		        	Set<String> areas = gameAreas.keySet();
		        	
		        	if(areas.isEmpty()){
		        		return ;
		        	}
		        	// The key set is copied into an ArrayList so the first area can be taken by
		        	// index and the list can be put into a Bundle later. Its order follows the
		        	// map's key iteration.
		        	gameAreaList = new ArrayList<String>(areas);
	        		currentGameArea = gameAreaList.get(0);
	        		gameSerList = gameAreas.get(currentGameArea);
	        		// If the first area has no servers, the method returns after currentGameArea
	        		// is already set but before either row is shown.
	        		if(gameSerList.isEmpty()){
	        			return ;
	        		}
	        		currentGameSer = gameSerList.get(0);
	        		// 默认取区组第一区
		        	if(gameAreaList.isEmpty() || currentGameArea.equals("")){
		        		tr_game_area.setVisibility(View.GONE);
		        	}else{
		        		tr_game_area.setVisibility(View.VISIBLE);
		        		tv_area.setText(currentGameArea);
		        	}
		        	

		        	if(gameSerList.isEmpty() || currentGameSer.equals("")){
		        		tr_game_server.setVisibility(View.GONE);
		        	}else{
		        		tr_game_server.setVisibility(View.VISIBLE);
		        		tv_server.setText(currentGameSer);
		        	}
		        	
					
				}
			}
		}

		
	};
	
	/**
	 * 选择的券的型号信息
	 */
	private GameCardBean gameCardBean = null;

	/**
	 * Inflates the layout, keeps the application for later encryptManager lookups, and wires the
	 * views. No network request is sent until a game is picked.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_card_recharge_activity);
		app =(BaseApplication) getApplication();
		initView();
	}
	
	private void initView(){		
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		action_bar_left.setOnClickListener(this);
		action_bar_right.setOnClickListener(this);
		// The right button keeps its click listener but is invisible, so its AppCenterActivity
		// branch is reached only if it is made visible again.
		action_bar_right.setVisibility(View.INVISIBLE);
		TextView title = (TextView) findViewById(R.id.action_bar_title);
		title.setText(getString(R.string.game_card_recharge_title));
		
		et_amount = (EditText) findViewById(R.id.et_amount);
		
		tr_game_area = (TableRow) findViewById(R.id.tr_game_area);
		tr_game_server = (TableRow) findViewById(R.id.tr_game_server);
		tv_area = (TextView) findViewById(R.id.tv_game_area);
		tv_server = (TextView) findViewById(R.id.tv_game_server);
		tv_area.setOnClickListener(this);
		tv_server.setOnClickListener(this);
		
		tv_game_name = (TextView) findViewById(R.id.tv_game_name);
		tv_game_name.setOnClickListener(this);
		tv_card_price = (TextView) findViewById(R.id.tv_card_price);
		tv_card_price.setOnClickListener(this);
		tv_item_num = (TextView) findViewById(R.id.tv_item_num);
		tv_item_num.setOnClickListener(this);
		
		// Price and quantity pickers start disabled. They are enabled only when a game whose state
		// is "1" comes back from the product list.
		tv_card_price.setEnabled(false);
		tv_item_num.setEnabled(false);
		
		
		TextView tv_read_business = (TextView) findViewById(R.id.tv_read_business);
		tv_read_business.setOnClickListener(this);
		Button next_button = (Button) findViewById(R.id.next_button);
		next_button.setOnClickListener(this);	
	}

	/**
	 * 获取游戏区服
	 */
	private void attemptGetGameArea(String gameID) {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		String params = RequestParamesUtil.getGameArea(app,encryptManager,gameID);
		
		gameAreaHandler.getHttpsResponse(GameCardRechargeActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, params);
	}
	
	
	/**
	 * 充值下单
	 */
	private void attemptGameRechargeOrder(String gameId,String cardCounts,String gameUserId,String gameArea,String gameSrv,String inprice,String perValue) {
		try {
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT).show();
			return;
		}

		String params = RequestParamesUtil.getRechargeGameOrder(app,encryptManager,gameId, cardCounts, gameUserId, gameArea, gameSrv,inprice,perValue);
		
		gameOrderHandler.getHttpsResponse(GameCardRechargeActivity.this, Constant.MOBILE_FRONT_SERVER_HOST, params);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			intent.setClass(GameCardRechargeActivity.this, AppCenterActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_game_name:
			// The area and server rows are hidden before a new game is chosen. They reappear only
			// after the next successful area response.
			tr_game_area.setVisibility(View.GONE);
			tr_game_server.setVisibility(View.GONE);
			intent.setClass(this, GameProductListActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_read_business:

			break;
		case R.id.next_button:
			// Reads the field into a local of the same name. The checks below therefore test the
			// card chosen most recently in onActivityResult.
			String cardID = GameCardRechargeActivity.this.cardID;
			// The quantity is taken as shown in the text view; no numeric check is made here.
			String itemNum = tv_item_num.getText().toString().trim();
			String gameAccount = et_amount.getText().toString().trim();
			
			// 判断券信息
			if(cardID == null || cardID.equals("")){
				Toast.makeText(GameCardRechargeActivity.this, getString(R.string.select_game), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// 判断游戏账号等于N/A或者等于空
			if(gameAccount == null|| gameAccount.equals("") || gameAccount.equals("N/A")){
				Toast.makeText(GameCardRechargeActivity.this, getString(R.string.place_input_game_no), Toast.LENGTH_SHORT).show();
				break;
			}
			// 进货价判空
			if(inprice ==null || inprice.equals("") || inprice.equals("N/A")){
				Toast.makeText(GameCardRechargeActivity.this, getString(R.string.system_return_error), Toast.LENGTH_SHORT).show();
				break;
			}
			// 面值判空
			if(perValue == null || perValue.equals("") || perValue.equals("N/A")){
				Toast.makeText(GameCardRechargeActivity.this, getString(R.string.system_return_error), Toast.LENGTH_SHORT).show();
				break;
			}
			
			// 进行下单
			// 首先判断   区服信息:
			// 1.区服都为空 ; 传他们为空 
			// 2.区服都不为空 ;直传区服
			// 3.区不空，服为空;直传区 
			// 4.区为空，服不空 ; 直传服
			
			if(currentGameArea == null || currentGameArea.equals("")){
					if(currentGameSer == null || currentGameSer.equals("")){
						attemptGameRechargeOrder(cardID, itemNum, gameAccount, null, null, inprice, perValue);
					}else{
						attemptGameRechargeOrder(cardID, itemNum, gameAccount, null, currentGameSer, inprice, perValue);
					}
			}else{
				if(currentGameSer == null || currentGameSer.equals("")){
					attemptGameRechargeOrder(cardID, itemNum, gameAccount, currentGameArea, null, inprice, perValue);
				}else{
					attemptGameRechargeOrder(cardID, itemNum, gameAccount, currentGameArea, currentGameSer, inprice, perValue);
				}
			}
			break;
			
		case R.id.tv_card_price:
			// Type 0 passes the current game's card list. The chosen card returns under
			// "gameCardBean" with request code 2.
			intent.setClass(this, GameIntegerListActivity.class);
			Bundle bundle_price = new Bundle();
			bundle_price.putInt("type", 0);
			bundle_price.putParcelableArrayList("currentCardBeans", gameCardBeans);
			intent.putExtras(bundle_price);
			startActivityForResult(intent, 2);
			break;
		case R.id.tv_item_num:
			intent.setClass(this, GameIntegerListActivity.class);
			Bundle bundle_amount = new Bundle();
			bundle_amount.putInt("type", 1);
			// Type 1 passes only the selected card. The chosen count returns as the string
			// "numbers" with request code 3.
			bundle_amount.putParcelable("currentGameCardBean", gameCardBean);
			intent.putExtras(bundle_amount);
			startActivityForResult(intent, 3);
			break;
		case R.id.tv_game_area:
			intent.setClass(this, GameIntegerListActivity.class);
			Bundle bundle_game_area = new Bundle();
			bundle_game_area.putInt("type", 2);
			// The cast relies on gameAreaList having been built as an ArrayList in the area
			// handler. Before any area response it is null.
			bundle_game_area.putStringArrayList("gameAreaList", (ArrayList<String>) gameAreaList);
			intent.putExtras(bundle_game_area);
			startActivityForResult(intent, 4);
			break;
		case R.id.tv_game_server:
			intent.setClass(this, GameIntegerListActivity.class);
			Bundle bundle_game_server = new Bundle();
			bundle_game_server.putInt("type", 3);
			bundle_game_server.putStringArrayList("gameSerList", (ArrayList<String>) gameSerList);
			intent.putExtras(bundle_game_server);
			startActivityForResult(intent, 5);
			break;
		default:
			// Any other clicked view id reaching this listener throws.
			throw new IllegalArgumentException("按键错误");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 取消返回时 data 可能为空
		Bundle bundle = data != null ? data.getExtras() : null;
		// A cancelled picker changes nothing. Result codes other than OK and CANCELED are passed
		// to the superclass.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if(requestCode == 1){
				// Clears the previous game's area and server, so an order placed before the new
				// area response arrives is sent without them.
				currentGameArea = null;
				currentGameSer = null;
				// Every RESULT_OK branch assumes the picker returned extras; bundle is not checked
				// for null here.
				gameProduct =(GameProduct) bundle.getParcelable("gameProduct");
				String gameName = gameProduct.getGameName();
				String gameID = gameProduct.getGameId();
				String detail = gameProduct.getDetail();
				String classtype = gameProduct.getClasstype();
				String proare = gameProduct.getProare();
				String state = gameProduct.getState();
				String otherName = gameProduct.getOtherName();
				String compty = gameProduct.getCompty();
				String usemethod = gameProduct.getUsemethod();
				String fullcostsite = gameProduct.getFullcostsite();
				String picId = gameProduct.getPicId();
				gameCardBeans =(ArrayList<GameCardBean>) gameProduct.getGameCardList();
				
				// "0" means not on sale and "1" means on sale; any other state throws. With "0",
				// cardID is cleared, so the next button blocks the order, but the area request
				// below still runs.
				if(state.equals("0")){   //未上架 
					this.cardID = null;
					tv_game_name.setText(otherName + getString(R.string.not_on_sell));
					tv_card_price.setEnabled(false);
					tv_item_num.setEnabled(false);
				}else if(state.equals("1")){//已上架
					tv_game_name.setText(otherName);
					tv_card_price.setEnabled(true);
					tv_item_num.setEnabled(true);
					
					// Each break in this branch leaves the whole switch. With no cards, a null
					// first card, or no parsed amounts, attemptGetGameArea below is skipped.
					if(gameCardBeans.isEmpty())
						break;
					gameCardBean=gameCardBeans.get(0);
					if(gameCardBean  == null)
						break;
					
					// 显示券信息并且保存需要的信息 方便下单使用
					String cardId = gameCardBean.getCardId();
					String cardName =  gameCardBean.getCardName();
					String amounts = gameCardBean.getAmounts();
					String perValue = gameCardBean.getPerValue();
					String inprice = gameCardBean.getInprice();
					String memberPrice = gameCardBean.getMemberPrice();
					String classtyle = gameCardBean.getClasstype();
					
					//保存数据以便下单使用
					this.cardID = cardId;
					this.perValue = perValue;
					this.inprice = inprice;
					
					// 界面初始化数据
					tv_card_price.setText(perValue);
					// amountsStr turns the card's amounts string into integers. The first value
					// becomes the default quantity; for example, a list of [1, 5, 10] shows "1".
					List<Integer> temp = GameIntegerListActivity.amountsStr(amounts);
					if(temp.isEmpty()){
						break;
					}
					tv_item_num.setText( ""+String.valueOf(temp.get(0)));
				}else{
					throw new IllegalArgumentException("未定义的异常");
				}
				
				// Reached for state "0" as well as state "1", so area data is still fetched for a
				// game that is not on sale.
				attemptGetGameArea(gameID);
				
			}else if(requestCode == 2){
				// Selecting a new card replaces cardID, inprice and perValue. The shown quantity
				// is kept if the new card has no parsed amounts.
				gameCardBean = (GameCardBean) bundle.getParcelable("gameCardBean");
				if(gameCardBean != null){
					// 显示券信息并且保存需要的信息 方便下单使用
					String cardId = gameCardBean.getCardId();
					String cardName =  gameCardBean.getCardName();
					String amounts = gameCardBean.getAmounts();
					String perValue = gameCardBean.getPerValue();
					String inprice = gameCardBean.getInprice();
					String memberPrice = gameCardBean.getMemberPrice();
					String classtyle = gameCardBean.getClasstype();
					//保存数据以便下单使用
					this.cardID = cardId;
					this.inprice = inprice;
					this.perValue = perValue;
					
					// 界面初始化数据
					tv_card_price.setText(perValue);
					List<Integer> temp = GameIntegerListActivity.amountsStr(amounts);
					if(!temp.isEmpty()){
						tv_item_num.setText(""+String.valueOf(temp.get(0)));
					}
				}
			}else if(requestCode == 3){
				String amount = bundle.getString("numbers");
				tv_item_num.setText(amount);
			}else if(requestCode == 4){
				// A new area replaces gameSerList with that area's servers, looked up in
				// gameAreas. The first server is preselected, or null if the area has none.
				currentGameArea = bundle.getString("gameArea");
				gameSerList = gameAreas.get(currentGameArea);
				currentGameSer = gameSerList.isEmpty() ? null : gameSerList.get(0);
				if(gameAreaList.isEmpty() || currentGameArea.equals("")){
	        		tr_game_area.setVisibility(View.GONE);
	        	}else{
	        		tr_game_area.setVisibility(View.VISIBLE);
	        		tv_area.setText(currentGameArea);
	        	}
	        	

	        	// currentGameSer is null only when gameSerList is empty. In that case the isEmpty
	        	// test short-circuits before equals is called.
	        	if(gameSerList.isEmpty() || currentGameSer.equals("")){
	        		tr_game_server.setVisibility(View.GONE);
	        	}else{
	        		tr_game_server.setVisibility(View.VISIBLE);
	        		tv_server.setText(currentGameSer);
	        	}
			}else if(requestCode == 5){
				// Only the server changes here. The area and its server list stay as they were.
				currentGameSer = bundle.getString("gameSer");
				if(gameSerList.isEmpty() || currentGameSer.equals("")){
	        		tr_game_server.setVisibility(View.GONE);
	        	}else{
	        		tr_game_server.setVisibility(View.VISIBLE);
	        		tv_server.setText(currentGameSer);
	        	}
			}
			break;

		case Activity.RESULT_CANCELED:
			break;
		default:
			// Any result code other than OK and CANCELED falls through to the superclass handler.
			super.onActivityResult(requestCode, resultCode, data);
			
		}
	}
}
