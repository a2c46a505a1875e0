/*
 * Fetches the signed-in account's profile from the mobile front server, verifies the response
 * signature, then fills either the personal or the merchant layout and wires buttons that show
 * document images. onCreate calls serachInfo, which signs the request and hands it to the
 * HttpsHandler. On success, onHttpSuccess binds views, attaches listeners and stores the image
 * names. Each image click builds a URL from the returned base path, serves the bitmap from a
 * static soft-reference cache when it is still alive, and otherwise starts a PicAsynaTask that
 * downloads, caches and shows it. The store button instead downloads a ZIP into a local folder,
 * and zipSuc then opens that folder.
 */
package com.zalvovia.pay.aty.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalvovia.pay.aty.file.FileActivity;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.RequesetParamsSearchUserInfo;
import com.zalvovia.pay.bean.ResponseUserInfo;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.task.DownLoaderTask;
import com.zalvovia.pay.task.ZipExtractorTask;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

// 查询用户信息
public class SearchUserInfoActicity extends BaseActivity {
	private String usertype;
	private LinearLayout actionBarLeft;
	private ImageView actionBarRight;
	private TextView actionBarTitle;
	/**
	 * Cache keyed by the full remote URL (filePath plus file name) and shared by every instance of
	 * this activity because it is static. Soft references let the VM reclaim bitmaps under memory
	 * pressure, so a key that is present can still yield null and force a reload.
	 */
	private static HashMap<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * URL of the most recent image click, overwritten by each click before the lookup.
	 */
	private String Path;
	/**
	 * Set in serachInfo and used both to sign the request and to verify and decrypt the response,
	 * so it must exist before the handler's success callback runs.
	 */
	private EncryptManager encryptManager;
	// 个人用户
	private TextView nickNameTv, userIdTv, realNameTv, cerTypeTv, cerNumTv,
			bankInfoTv, cardIdTv, bankNameTv;
	// 商户用户
	private TextView buseTypeTv, buseNameTv, buseAdressTv, detailAdressTv,
			registerNumTv, buseScopTv, taxNumTv, orgCodeTv;
	private Button seeIdBt, seeidbackBt, see_with_bt, seebankBt, seeaccountBt,
			seestoreBt, seebusinesslicenseBt, seeaxcardBT, seeorgcodeBT;
	private ScrollView scrolluser;
	/**
	 * Single progress dialog, created lazily by the first PicAsynaTask and reused by later ones.
	 */
	private ProgressDialog pro;
	private TableRow tbbank, tbaccount, tbstore, tbcerty, tbtax, tborgcode;
	private LinearLayout firminfo;
	/**
	 * Local folder that DownLoaderTask writes into, that the ZIP is extracted into, and that
	 * FileActivity is pointed at.
	 */
	private String filepath = "/mnt/sdcard/storePic/";
	/**
	 * Remote base URL from the response; each picture name below is appended to it.
	 */
	private String filePath; //远程路径
	private String idpicName;
	private String accountpicName;
	/**
	 * The picture names stay null until onHttpSuccess assigns them from the verified response.
	 */
	private String backidpicName;
	private String withpicName;
	private String bankpicName;
	private String storepicName;
	private String certypicName;
	private String taxpicName;
	private String orgcodepicName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_seeinfo);
		usertype = getIntent().getStringExtra("usertype");
		// Views are not bound here. They are bound only in onHttpSuccess, so the layout is
		// untouched until a verified response arrives.
		serachInfo();
	}

	/**
	 * Binds every field. onHttpSuccess calls it before setListener and the setText calls, which
	 * would throw NullPointerException on unbound fields if they ran first.
	 */
	public void initView() {
		actionBarLeft = (LinearLayout) findViewById(R.id.action_bar_left);
		actionBarRight = (ImageView) findViewById(R.id.action_bar_right);
		actionBarRight.setVisibility(View.GONE);
		actionBarTitle = (TextView) findViewById(R.id.action_bar_title);
		actionBarTitle.setText("我的信息");
		scrolluser = (ScrollView) findViewById(R.id.scrolluser);

		nickNameTv = (TextView) findViewById(R.id.info_nick);
		userIdTv = (TextView) findViewById(R.id.info_userid);
		realNameTv = (TextView) findViewById(R.id.info_relname);
		cerTypeTv = (TextView) findViewById(R.id.info_certytype);
		cerNumTv = (TextView) findViewById(R.id.info_certyid);
		bankInfoTv = (TextView) findViewById(R.id.info_bankinfo);
		cardIdTv = (TextView) findViewById(R.id.info_cardid);
		bankNameTv = (TextView) findViewById(R.id.info_bankname);
		buseTypeTv = (TextView) findViewById(R.id.info_bussetype);
		buseNameTv = (TextView) findViewById(R.id.info_bussename);
		buseAdressTv = (TextView) findViewById(R.id.info_busseadress);
		detailAdressTv = (TextView) findViewById(R.id.info_detailadress);
		registerNumTv = (TextView) findViewById(R.id.info_registernum);
		buseScopTv = (TextView) findViewById(R.id.info_bussescop);
		taxNumTv = (TextView) findViewById(R.id.info_taxnum);
		orgCodeTv = (TextView) findViewById(R.id.info_orgacode);

		seeIdBt = (Button) findViewById(R.id.see_id_bt);
		seeidbackBt = (Button) findViewById(R.id.see_idback_bt);
		see_with_bt = (Button) findViewById(R.id.see_with_bt);
		seebankBt = (Button) findViewById(R.id.see_bank_bt);
		seeaccountBt = (Button) findViewById(R.id.see_accountid_bt);
		seestoreBt = (Button) findViewById(R.id.see_store_bt);
		seebusinesslicenseBt = (Button) findViewById(R.id.see_certificates_bt);
		seeaxcardBT = (Button) findViewById(R.id.see_tax_bt);
		seeorgcodeBT = (Button) findViewById(R.id.see_organization_bt);

		tbbank = (TableRow) findViewById(R.id.tb_bank);
		tbaccount = (TableRow) findViewById(R.id.tb_accountid);
		tbstore = (TableRow) findViewById(R.id.tb_store);
		tbcerty = (TableRow) findViewById(R.id.tb_certyfic);
		tbtax = (TableRow) findViewById(R.id.tb_tax);
		tborgcode = (TableRow) findViewById(R.id.tb_orgcode);

		firminfo = (LinearLayout) findViewById(R.id.firminfo);

	}

	/**
	 * One listener serves the back action and every image button, so each case switches on the
	 * clicked view's id.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.action_bar_left:

				finish();
				break;
			case R.id.see_id_bt:

				Path = filePath +idpicName;
				// The literal comes first in "".equals, so a null name gives false without an
				// exception and falls through to the null check. Either case shows a failure toast
				// and sends no request.
				if ("".equals(idpicName) || idpicName == null) {
					Toast.makeText(SearchUserInfoActicity.this, "获取图片失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Key present with a live bitmap: show it at once. Key present but the
					// reference is cleared, or key absent: start a new download.
					if (map.containsKey(Path)) {
						SoftReference<Bitmap> soft = map
								.get(Path);
						Bitmap bit = soft.get();
						if (bit == null) {
							// Constructing the task already shows the progress dialog, because its
							// constructor does that.
							PicAsynaTask bsy0 = new PicAsynaTask();
							bsy0.execute(Path);

						} else {
							showPic(bit);
						}

					} else {
						PicAsynaTask bsy0 = new PicAsynaTask();
						bsy0.execute(Path);
					}
				}
				break;

			case R.id.see_idback_bt:
				Path = filePath+backidpicName;
				if ("".equals(backidpicName) || backidpicName == null) {
					Toast.makeText(SearchUserInfoActicity.this, "获取图片失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (map.containsKey(Path)) {
						SoftReference<Bitmap> soft = map
								.get(Path);
						Bitmap bit = soft.get();
						if (bit == null) {
							PicAsynaTask bsy0 = new PicAsynaTask();
							bsy0.execute(Path);

						} else {
							showPic(bit);
						}

					} else {
						PicAsynaTask bsy0 = new PicAsynaTask();
						bsy0.execute(Path);
					}
				}

				break;
			case R.id.see_with_bt:
				Path = filePath+withpicName;
				if ("".equals(withpicName) || withpicName == null) {
					Toast.makeText(SearchUserInfoActicity.this, "获取图片失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (map.containsKey(Path)) {
						SoftReference<Bitmap> soft = map
								.get(Path);
						Bitmap bit = soft.get();
						if (bit == null) {
							PicAsynaTask bsy0 = new PicAsynaTask();
							bsy0.execute(Path);

						} else {
							showPic(bit);
						}

					} else {
						PicAsynaTask bsy0 = new PicAsynaTask();
						bsy0.execute(Path);
					}
				}

				break;
			case R.id.see_bank_bt:
				Path = filePath+bankpicName;
				if ("".equals(bankpicName) || bankpicName == null) {
					Toast.makeText(SearchUserInfoActicity.this, "获取图片失败", Toast.LENGTH_SHORT)
							.show();
				} else {
					if (map.containsKey(Path)) {
						SoftReference<Bitmap> soft = map
								.get(Path);
						Bitmap bit = soft.get();
						if (bit == null) {
							PicAsynaTask bsy1 = new PicAsynaTask();
							bsy1.execute(Path);

						} else {
							showPic(bit);
						}

					} else {
						PicAsynaTask bsy1 = new PicAsynaTask();
						bsy1.execute(Path);
					}
				}

				break;
			// This case and the later image cases skip the empty-name check and append the name as
			// is. Any download or decode failure surfaces as the task's null-bitmap toast.
			case R.id.see_accountid_bt:
				Path = filePath+accountpicName;
				if (map.containsKey(Path)) {
					SoftReference<Bitmap> soft = map
							.get(Path);
					Bitmap bit = soft.get();
					if (bit == null) {
						PicAsynaTask bsy0 = new PicAsynaTask();
						bsy0.execute(Path);

					} else {
						showPic(bit);
					}

				} else {
					PicAsynaTask bsy3 = new PicAsynaTask();
					bsy3.execute(Path);
				}

				break;
			case R.id.see_store_bt:
				
				// The store entry is a file fetched by DownLoaderTask into filepath rather than a
				// bitmap. A null name only relabels the button with the extraction-failure text.
				if (storepicName == null) {
					seestoreBt.setText("解压失败");
				} else {
					Path = filePath+storepicName;
					doDownLoadWork(Path);
				}
				break;
			case R.id.see_certificates_bt:
				Path = filePath+certypicName;
				if (map.containsKey(Path)) {
					SoftReference<Bitmap> soft = map
							.get(Path);
					Bitmap bit = soft.get();
					if (bit == null) {
						PicAsynaTask bsy0 = new PicAsynaTask();
						bsy0.execute(Path);

					} else {
						showPic(bit);
					}

				} else {
					PicAsynaTask bsy2 = new PicAsynaTask();
					bsy2.execute(Path);
				}

				break;
			case R.id.see_tax_bt:
				Path = filePath+taxpicName;
				if (map.containsKey(Path)) {
					SoftReference<Bitmap> soft = map
							.get(Path);
					Bitmap bit = soft.get();
					if (bit == null) {
						PicAsynaTask bsy0 = new PicAsynaTask();
						bsy0.execute(Path);
					} else {
						showPic(bit);
					}
				} else {
					PicAsynaTask bsy6 = new PicAsynaTask();
					bsy6.execute(Path);
				}

				break;

			case R.id.see_organization_bt:
				Path = filePath+orgcodepicName;
				if (map.containsKey(Path)) {
					SoftReference<Bitmap> soft = map
							.get(Path);
					Bitmap bit = soft.get();
					if (bit == null) {
						PicAsynaTask bsy0 = new PicAsynaTask();
						bsy0.execute(Path);
					} else {
						showPic(bit);
					}
				} else {
					PicAsynaTask bsy4 = new PicAsynaTask();
					bsy4.execute(Path);
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * 解析返回的用户信息
	 */

	HttpsHandler handler = new HttpsHandler() {

		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);

		}

		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);

		}

		@Override
		public void onHttpSuccess(Message msg) {

			super.onHttpSuccess(msg);
			// msg.obj holds the response JSON text, which is mapped onto ResponseUserInfo.
			ResponseUserInfo response = new Gson().fromJson(msg.obj.toString(),
					ResponseUserInfo.class);

			// The response's own parameter names and map are checked against its signature. A
			// false result shows a toast and returns; an exception is printed and returns. Either
			// way initView never runs and no field is filled.
			String[] params = response.getParamNames();
			Map<String, String> map = response.getMap();
			try {
				boolean verifyMobRequestSign = encryptManager
						.verifyMobRequestSign(params, map);
				if (!verifyMobRequestSign) {
					Toast.makeText(SearchUserInfoActicity.this, "验签失败", Toast.LENGTH_SHORT)
					.show();
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}

			// Order matters: bind the views, reveal the scroll view, then attach listeners to the
			// now non-null buttons.
			initView();
			scrolluser.setVisibility(View.VISIBLE);
			setListener();
			String userType = response.getUser_category();
			// Category "1" hides the merchant block and the merchant-only rows. Any other value,
			// including null (since "1".equals(null) is false), hides only the bank row.
			if ("1".equals(userType)) {
				firminfo.setVisibility(View.GONE);
				tbaccount.setVisibility(View.GONE);
				tbstore.setVisibility(View.GONE);
				tbcerty.setVisibility(View.GONE);
				tbtax.setVisibility(View.GONE);
				tborgcode.setVisibility(View.GONE);
			} else {
				tbbank.setVisibility(View.GONE);
			}
			// These names drive the button cases above; clicks before this point never happen
			// because listeners are attached just before.
			filePath= response.getFilePath();
			idpicName = response.getCred_img_a();
			backidpicName = response.getCred_img_b();
			bankpicName = response.getBank_img();
			accountpicName = response.getBank_img();
			storepicName = response.getHead_img();
			certypicName = response.getBusiness_license();
			taxpicName = response.getTax_card();
			orgcodepicName = response.getOrgan_card();
			withpicName = response.getCred_img_c();

			nickNameTv.setText(response.getNick_name());
			// The user id, id card number and card number arrive DES-encrypted and are decrypted
			// before display. The other fields are shown exactly as received.
			userIdTv.setText(encryptManager.getDecryptDES(response.getUserId()));
			realNameTv.setText(response.getReal_name());

			cerTypeTv.setText(response.getCert_type());
			cerNumTv.setText(encryptManager.getDecryptDES(response
					.getIdcard_no()));
			bankInfoTv.setText(response.getCard_branch_bank());
			cardIdTv.setText(encryptManager
					.getDecryptDES(response.getCard_no()));
			bankNameTv.setText(response.getBank_user_name());
			buseNameTv.setText(response.getMerchant_name());
			buseAdressTv.setText(response.getMerchant_adress());
			registerNumTv.setText(response.getRegister_number());
			buseScopTv.setText(response.getBusiness_scope());
			taxNumTv.setText(response.getTax_number());
			orgCodeTv.setText(response.getOrgan_code());

		}

	};

	/**
	 * 信息查询
	 */

	public void serachInfo() {
		try {
			// If the manager cannot be obtained or initialised, a toast is shown and no request is
			// sent, leaving the screen unbound.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Toast.makeText(this, getString(R.string.encrypt_manager_error), Toast.LENGTH_SHORT)
					.show();
			return;
		}

		RequesetParamsSearchUserInfo request = RequestParamesUtil.getUserInfo(
				app, encryptManager, app.getBaseBean().getTaccountId());

		String[] params = request.getParams();
		Map<String, String> map = request.getMap();
		try {
			// The signature covers the request's parameter names and map. A failure is only
			// printed, and the request is then serialised with no sign set.
			request.setSign(encryptManager.getMobResSign(params, map));
		} catch (Exception e) {
			e.printStackTrace();
		}

		GsonBuilder builder = new GsonBuilder();
		Gson gson = builder.disableHtmlEscaping().create();
		String str_request = gson.toJson(request);


		// The reply arrives through the handler's onHttpSuccess, onHttpFailure or onHttpError
		// callbacks.
		handler.getHttpsResponse(this, Constant.MOBILE_FRONT_SERVER_HOST,
				str_request);

	}

	/**
	 * Must follow initView, since it dereferences every button and the back action view.
	 */
	public void setListener() {
		seeIdBt.setOnClickListener(listener);
		see_with_bt.setOnClickListener(listener);
		seebankBt.setOnClickListener(listener);
		seeidbackBt.setOnClickListener(listener);
		seeaccountBt.setOnClickListener(listener);
		seestoreBt.setOnClickListener(listener);
		seebusinesslicenseBt.setOnClickListener(listener);
		seeaxcardBT.setOnClickListener(listener);
		seeorgcodeBT.setOnClickListener(listener);
		actionBarLeft.setOnClickListener(listener);

	}

	/**
	 * Downloads one image URL, decodes it, records it in the static cache and shows it in a
	 * dialog. A new instance is made for each click.
	 */
	private class PicAsynaTask extends AsyncTask<String, Integer, Bitmap> {

		private Dialog button;

		/**
		 * key and cached are written in doInBackground and read in onPostExecute. AsyncTask runs
		 * these in that order and makes the writes visible on the UI thread.
		 */
		private String key;

		private SoftReference<Bitmap> cached;

		/**
		 * Runs on the thread that creates the task, here the UI thread of a click, which is where
		 * the dialog must be created. The final true makes it cancelable with back.
		 */
		public PicAsynaTask() {
			if (pro == null) {
				pro = ProgressDialog.show(SearchUserInfoActicity.this, "温馨提示",
						"正在加载照片", true, true);

			} else {
				pro.show();
			}

		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {

			Bitmap bitmap = null;
			URL url;
			HttpURLConnection connection = null;
			InputStream inputStream = null;
			try {
				// params[0] is the full URL built by the click handler.
				url = new URL(params[0]);
				connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoInput(true);// 用于输入
				connection.connect();
				inputStream = connection.getInputStream();// 数据流
				// decodeStream returns null for data it cannot decode. A reference holding null is
				// then still cached, and later clicks treat it like a cleared entry and download
				// again.
				bitmap = BitmapFactory.decodeStream(inputStream);

				SoftReference<Bitmap> b = new SoftReference<Bitmap>(bitmap);

				key = params[0];
				cached = b;

				inputStream.close();

			} catch (Exception e) {
				e.printStackTrace();
				if (pro != null) {
					pro.dismiss();
				}

			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
			return bitmap;

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

			super.onPostExecute(bitmap);
			// cached is null only if an exception occurred before it was set, so nothing is stored
			// for that URL.
			if (cached != null) {
				map.put(key, cached);
			}
			// The dialog is dismissed on every outcome, so a failed load does not leave the
			// spinner up.
			if (pro != null) {
				pro.dismiss();
			}
			// A null bitmap, from a network error or undecodable data, yields a toast instead of
			// the dialog.
			if (bitmap == null) {
				Toast.makeText(SearchUserInfoActicity.this, "图片获取失败", Toast.LENGTH_SHORT).show();

			} else {

				showPic(bitmap);

			}

		}

	}

	public void doZipExtractorWork() {
		seestoreBt.setText("解压ZIP...");
		// Extracts the archive at the local path formed from filepath and the store name into
		// filepath itself, relabelling the store button first.
		ZipExtractorTask task = new ZipExtractorTask(filepath+storepicName, filepath, this,
				true);
		task.execute();
	}

	private void doDownLoadWork(String url) {
		seestoreBt.setText("正在下载ZIP...");
		// Given the remote ZIP URL and the local folder to save it into.
		DownLoaderTask task = new DownLoaderTask(url, filepath,
				this);
		task.execute();
	}

	/**
	 * Relabels the store button and opens FileActivity on the extracted folder via the "path"
	 * extra.
	 */
	public void zipSuc() {
		seestoreBt.setText("解压成功");
		Intent infile = new Intent(this, FileActivity.class);
		infile.putExtra("path", filepath); //path为文件夹路径
		startActivity(infile);

	}

	/**
	 * Only relabels the store button; no retry is started.
	 */
	public void zipFaile() {
		seestoreBt.setText("解压失败");

	}

	public void showPic(Bitmap bitmap) {
		// A fresh dialog layout is inflated on every call. The OK button's null listener just
		// closes the dialog.
		View layout = getLayoutInflater().inflate(R.layout.dialog, null);
		ImageView img = (ImageView) layout.findViewById(R.id.showpic);
		img.setImageBitmap(bitmap);
		

		new AlertDialog.Builder(this).setView(layout)
				.setPositiveButton("确定", null).show();
	}
}
