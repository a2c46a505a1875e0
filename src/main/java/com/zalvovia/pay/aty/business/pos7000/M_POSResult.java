/*
 * Takes a photo with the system camera and uploads a scaled copy, tagged with the order id,
 * merchant id and transaction time read from the launching intent. onCreate reads those extras and
 * makes the image directory. The upload button recreates temp.jpg there and starts the camera with
 * that file as output. onActivityResult scales the photo to a size derived from screen metrics,
 * rewrites the same file and calls uploadPic, whose result arrives in uploadHandler. The bitmap
 * field is shared between capture and teardown and is recycled before each new capture and on
 * destroy.
 */
package com.zalvovia.pay.aty.business.pos7000;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.constant.Constant;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.ImageUtils;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.io.File;
import java.io.IOException;

/**
 * M-POS刷卡结果页面
 * 
 */
public class M_POSResult extends BaseActivity implements View.OnClickListener {
	
	private static final String TAG = M_POSResult.class.getSimpleName();
	
	private Button btn_upload = null;
	private Button btn_later_upload = null;
	
	// 图片
	private Bitmap bitmap = null;
	/**
	 * Holds the photo file from the camera launch in onClick until the upload; onActivityResult
	 * replaces it with whatever getFileFromBitmap returns.
	 */
	private File file = null;
	private String saveDir = Environment.getExternalStorageDirectory().getPath() + "/qdcf/temp_image/";
	private String imageFile = saveDir + "temp.jpg";
	
	private EncryptManager encryptManager = null;
	
	private String torderId = null;
	private String merId = null;
	private String transTime = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pos_result);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		bundle.getInt("result");
		// These three extras identify the transaction the photo belongs to and are sent unchanged
		// with the upload request; a missing extra leaves its field null.
		torderId = bundle.getString("torderId");
		merId = bundle.getString("merId");
		transTime = bundle.getString("transTime");
		
		File savePath = new File(saveDir);
		if(!savePath.exists()) {
			savePath.mkdirs();
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initView();
	}
	
	@Override
	protected void onDestroy() {
		destoryImage();
		super.onDestroy();
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 matches the camera launch in onClick; a cancelled capture or any other
		// request goes to the base class and nothing is uploaded.
		if(requestCode == 1 && resultCode == Activity.RESULT_OK) {
			int width = systemResolution.get("width");
			int height = systemResolution.get("height");
			int dpi = systemResolution.get("density");
			// Target size is the screen size divided by the ratio of width to density, in integer
			// arithmetic: a 1080 by 1920 screen at density 480 gives rate 2 and a target of 540 by
			// 960.
			int rate = width / dpi;
			width = width / rate;
			height = height / rate;
			
			// temp.jpg was created in onClick and passed as EXTRA_OUTPUT, so the camera has written
			// the full-size photo there.
			if (file == null) {
				file = new File(saveDir, "temp.jpg");
			}
			bitmap = ImageUtils.getSmallBitmap(file.getPath(), width, height);
			
			try {
				// The scaled bitmap is written back over the same file; if that throws, the upload
				// still goes ahead with the file as it stands.
				file = ImageUtils.getFileFromBitmap(bitmap, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			uploadPic();
			
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * 上传图片
	 */
	private void uploadPic() {
		try {
			// The encryption adapter is fetched and initialised before each upload; if either step
			// throws, the method returns and no request is sent.
			encryptManager = app.getAdapter(EncryptManager.class);
			encryptManager.initEncrypt();
		} catch (Exception e) {
			Log.isLoggable(TAG, Log.DEBUG);
			return;
		}
		
		String request_url = RequestParamesUtil.uploadPicture(app, encryptManager,
				torderId, merId, transTime, "7007", "");
		uploadHandler.postHttp(M_POSResult.this, Constant.MOBILE_PAY_FRONT_UP_LOAD_PICTURE, 
				request_url, file);
		
	}
	
	/**
	 * 上传图片回调
	 */
	private HttpsHandler uploadHandler = new HttpsHandler() {
		
		@Override
		public void onHttpStart(Message msg) {
			super.onHttpStart(msg);
		}
		
		@Override
		public void onHttpFailure(Message msg) {
			super.onHttpFailure(msg);
			// Failure, error and success all relabel the upload button for another attempt; only
			// success also hides the later-upload button.
			btn_upload.setText(getString(R.string.reupload));
		}
		
		@Override
		public void onHttpError(Message msg) {
			super.onHttpError(msg);
			btn_upload.setText(getString(R.string.reupload));
		}
		
		@Override
		public void onHttpSuccess(Message msg) {
			super.onHttpSuccess(msg);
			btn_upload.setText(getString(R.string.reupload));
			btn_later_upload.setVisibility(View.GONE);
		}
		
		@Override
		public void onHttpSessionTimeOut(Message msg) {
			super.onHttpSessionTimeOut(msg);
		}
	};
	
	
	private void destoryImage() {
		// Clearing the field after recycling makes a second call do nothing, which matters because
		// this runs both before each new capture and in onDestroy.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
	
	private void initView() {
		LinearLayout action_bar_left = (LinearLayout) findViewById(R.id.action_bar_left);
		ImageView action_bar_right = (ImageView) findViewById(R.id.action_bar_right);
		TextView action_bar_title = (TextView) findViewById(R.id.action_bar_title);
		action_bar_right.setVisibility(View.GONE);
		action_bar_left.setVisibility(View.GONE);
		action_bar_right.setOnClickListener(this);
		action_bar_left.setOnClickListener(this);
		action_bar_title.setText(getString(R.string.upload_pic));
		
		btn_upload = (Button) findViewById(R.id.btn_upload);
		btn_upload.setOnClickListener(this);
		btn_later_upload = (Button) findViewById(R.id.btn_later_upload);
		btn_later_upload.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			finish();
			break;
		case R.id.action_bar_right:
			break;
		case R.id.btn_upload:
			// The previous bitmap is released before the camera overwrites the file it was made
			// from.
			destoryImage();
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					file = new File(saveDir, "temp.jpg");
					// Deleting and then recreating hands the camera an empty target file; if
					// creation fails, a toast is shown and the camera is not started.
					file.delete();
					if (!file.exists()) {
						try {
							file.createNewFile();
						} catch (IOException e) {
							Toast.makeText(M_POSResult.this, getString(R.string.create_pic_failure), Toast.LENGTH_LONG).show();
							break;
						}
					}
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// Passing a file Uri makes the camera write the full-size photo into temp.jpg
					// instead of returning a thumbnail in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
					startActivityForResult(intent, 1);
			} else {
				Toast.makeText(M_POSResult.this, getString(R.string.cache_error), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btn_later_upload:
			finish();
			break;
		default:
			// Any clicked view other than the four handled ids throws, so a new view registered
			// with this listener needs its own case.
			throw new IllegalArgumentException(getString(R.string.click_key_error));
		}
	}

}
