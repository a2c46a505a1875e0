/*
 * Gets a bank card number from a card reader driven by BbposManager and hands it back to the
 * calling activity as the "ksn" extra of a RESULT_OK intent. When the reader is plugged in, its
 * KSN is read and sent to the payment server in a signed request, which checks which user the
 * reader is bound to. If the reader belongs to another user, the screen closes. If it is unbound,
 * the user can agree to bind it, and if it is bound to the current user, the card check starts. A
 * swipe or chip read that yields an unmasked number finishes at once, while a masked number is
 * sent to the server to look up the full bank number. The shared encryptManager is created for
 * each request and dropped after its response is checked, while progressDialog and toast are
 * opened and cleared across the reader and HTTP callbacks.
 */
package com.zalvovia.pay.business.bbpos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.minotec.framework.bean.BaseBean;
import com.minotec.framework.bean.CardBean;
import com.minotec.framework.constant.Constant;
import com.minotec.framework.handler.BbposHandler;
import com.minotec.framework.utils.BbposManager;
import com.minotec.framework.utils.EncryptManager;
import com.calneria.tcpay.R;
import com.google.gson.Gson;
import com.zalvovia.pay.base.BaseActivity;
import com.zalvovia.pay.bean.BankNumRequestParams;
import com.zalvovia.pay.bean.BanknumResponse;
import com.zalvovia.pay.bean.RequestParams4CheckBox;
import com.zalvovia.pay.bean.ResponseParams4BindBox;
import com.zalvovia.pay.bean.ResponseParams4CheckBox;
import com.zalvovia.pay.handler.HttpsHandler;
import com.zalvovia.pay.utils.RequestParamesUtil;

import java.util.HashMap;
import java.util.Map;

public class GetBBposCardNumActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Public key string for callers; nothing in this class reads it.
     */
    public static final String  TYPE_BOX  = "type-box";
    private LinearLayout        action_bar_left;
    private ImageView           action_bar_right, model_tv;
    /**
     * One reused Toast with a reader image, created lazily by initToast and kept on screen by
     * toastThread until stopToast runs; whoever clears it also sets it to null so initToast builds
     * a fresh one.
     */
    private Toast               toast;
    private BbposManager        bbposManager;
    /**
     * Assigned only in onStartSwiping, so showToast and toastThread depend on that callback having
     * run before them.
     */
    private Handler             handler;                              //定义主线程Handler
    private TextView            action_bar_title, payamt_tv;
    /**
     * Amount handed to initbbPosManager when the reader is set up in onStart.
     */
    private String              amt             = "10";
    private String              torderId, action, type = "";
    private String              cardType        = "unic";
    private Resources           res;
    private String              TAG             = "GetBBposCardNumActivity";
    /**
     * Created only in onGetKsn, and only when null; every path that ends a wait dismisses it and
     * sets it to null so the next onGetKsn shows a new one.
     */
    private ProgressDialog      progressDialog;
    private String              cardPwd;
    private int                 width, height;
    private LinearLayout        imgview_ly;
    /**
     * Fetched and initialised anew by checkBoxBind, bindBox and searchBankNum, then read by the
     * matching HTTP handler to check the response signature; the handlers set it to null once the
     * check is done.
     */
    private EncryptManager      encryptManager;
    private Dialog              dialog;
    private String              userId;
    private String              picPath;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_bbpos );
        initview();
        getIntent();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The reader is set up on each onStart, not once in onCreate, and bbposHandler is
        // registered here so every reader event comes back to the callbacks below; onDestroy stops
        // it again.
        bbposManager = app.getAdapter( BbposManager.class );
        bbposManager.initbbPosManager( this, bbposHandler, amt );
        res = getResources();
    }

    public void initview() {
        payamt_tv = (TextView) findViewById( R.id.payamt_tv );
        action_bar_left = (LinearLayout) findViewById( R.id.action_bar_left );
        action_bar_right = (ImageView) findViewById( R.id.action_bar_right );
        action_bar_title = (TextView) findViewById( R.id.action_bar_title );
        model_tv = (ImageView) findViewById( R.id.model_tv );
        imgview_ly = (LinearLayout) findViewById( R.id.imgview_ly );
        action_bar_title.setText( "刷卡获取卡号" );
        action_bar_right.setVisibility( View.GONE );

        action_bar_left.setOnClickListener( this );

        // The cast works only if imgview_ly sits inside a LinearLayout in activity_bbpos, since
        // the params type follows the parent layout.
        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imgview_ly.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics( dm );
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Size the image area relative to the screen
        linearParams.width = width / 2;
        // For example, a 1080 x 1920 screen gives an image area of 540 x 640 pixels; integer
        // division drops any remainder.
        linearParams.height = height / 3;
        // Both sizes are logged under the tag "width".
        Log.i( "width", width + "" );
        Log.i( "width", height + "" );

        imgview_ly.setLayoutParams( linearParams );
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // stopToast only cancels the toast and removes the repeating callback, so the reference is
        // cleared here as well.
        if (toast != null) {
            toast.cancel();
            stopToast();
            toast = null;
        }
        // Stops the reader and drops the adapter reference; callbacks below check bbposManager for
        // null before calling checkCard.
        if (null != bbposManager) {
            bbposManager.stopAudio();
            bbposManager = null;
        }

    }

    /**
     * Handles the reply to checkBoxBind. Whatever the outcome, it clears the progress dialog, and
     * on success it decides, from the verified bind state, whether to start the card check, offer
     * binding or close the screen.
     */
    private HttpsHandler checkBoxBindHandler = new HttpsHandler() {

                                                 @Override
                                                 public void onHttpStart( Message msg ) {
                                                     super.onHttpStart( msg );
                                                 }

                                                 @Override
                                                 public void onHttpFailure( Message msg ) {
                                                     super.onHttpFailure( msg );
                                                     // On failure or error, only the dialog is cleared;
                                                     // the activity stays open with no result set.
                                                     if (null != progressDialog) {
                                                         progressDialog.dismiss();
                                                         progressDialog = null;
                                                     }
                                                 }

                                                 @Override
                                                 public void onHttpError( Message msg ) {
                                                     super.onHttpError( msg );
                                                     if (null != progressDialog) {
                                                         progressDialog.dismiss();
                                                         progressDialog = null;
                                                     }
                                                 }

                                                 @Override
                                                 public void onHttpSuccess( Message msg ) {
                                                     super.onHttpSuccess( msg );
                                                     try {
                                                         if (null != progressDialog) {
                                                             progressDialog.dismiss();
                                                             progressDialog = null;
                                                         }
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                     }

                                                     // The raw response body is logged only when DEBUG
                                                     // logging is turned on for TAG.
                                                     if (Log.isLoggable( TAG, Log.DEBUG )) {
                                                         Log.d( TAG, msg.obj.toString() );
                                                     }
                                                     Gson gson = new Gson();
                                                     ResponseParams4CheckBox response = gson.fromJson( msg.obj.toString(),
                                                             ResponseParams4CheckBox.class );
                                                     // Fields whose values, together with the sign in the
                                                     // response map, are passed to verifyMobRequestSign;
                                                     // a false result or an exception both show the
                                                     // encryption error and close the screen.
                                                     String[] paramNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId",
                                                             "bindState" };
                                                     Map<String, String> map = response.getMap();
                                                     boolean flag = false;
                                                     try {
                                                         flag = encryptManager.verifyMobRequestSign( paramNames, map );
                                                     } catch (Exception e) {
                                                         e.printStackTrace();
                                                         Toast.makeText( GetBBposCardNumActivity.this,
                                                                 getString( R.string.encrypt_manager_error ), Toast.LENGTH_SHORT ).show();
                                                         finish();
                                                         return;
                                                     }

                                                     if (!flag) {
                                                         encryptManager = null;
                                                         Toast.makeText( GetBBposCardNumActivity.this,
                                                                 getString( R.string.encrypt_manager_error ), Toast.LENGTH_SHORT ).show();
                                                         finish();
                                                         return;
                                                     } else {
                                                         // Bind state "1" means a user is already bound and
                                                         // "0" means none is. For any other value nothing
                                                         // more happens: the dialog is already gone and the
                                                         // activity waits.
                                                         if (response.getBindState().equals( "1" )) {
                                                             // The server sends the bound user id DES-encrypted.
                                                             // It is decrypted before being compared with the
                                                             // logged-in user from app.getBaseBean(), and this
                                                             // local variable shadows the userId field.
                                                             String userId = encryptManager.getDecryptDES( response
                                                                     .getUserId() );
                                                             BaseBean base = app.getBaseBean();
                                                             if (!base.getUserId().equals( userId )) {
                                                                 Toast.makeText( GetBBposCardNumActivity.this,
                                                                         getString( R.string.box_bind_with_others ),
                                                                         Toast.LENGTH_SHORT ).show();
                                                                 encryptManager = null;
                                                                 finish();
                                                             } else {
                                                                 // The reader belongs to the current user, so the
                                                                 // card check starts; the reader then reports through
                                                                 // onStartSwiping and later onSwipedResult or
                                                                 // onGetCardNumber.
                                                                 if (null != bbposManager) {
                                                                     bbposManager.checkCard();
                                                                 }
                                                                 encryptManager = null;
                                                             }

                                                         } else if (response.getBindState().equals( "0" )) {

                                                             // The dialog cannot be dismissed with back; the user
                                                             // must choose either to bind, or to leave with no
                                                             // result.
                                                             AlertDialog.Builder builder = new AlertDialog.Builder(
                                                                     GetBBposCardNumActivity.this );
                                                             builder.setMessage( R.string.boxBindContent );
                                                             builder.setTitle( R.string.title_box_bind );
                                                             builder.setCancelable( false );
                                                             builder.setPositiveButton( R.string.yes,
                                                                     new DialogInterface.OnClickListener() {
                                                                         @Override
                                                                         public void onClick( DialogInterface dialog , int which ) {
                                                                             // Binds using the KSN returned in the server
                                                                             // response, which the listener captures from the
                                                                             // enclosing method.
                                                                             bindBox( response.getKsn() );
                                                                         }

                                                                     } );
                                                             builder.setNegativeButton( R.string.no,
                                                                     new DialogInterface.OnClickListener() {
                                                                         @Override
                                                                         public void onClick( DialogInterface dialog , int which ) {
                                                                             finish();
                                                                         }

                                                                     } );
                                                             builder.create().show();

                                                             // The manager is released now because bindBox
                                                             // fetches and initialises its own when the user
                                                             // agrees.
                                                             encryptManager = null;
                                                         }
                                                     }

                                                 }

                                             };

    /**
     * Handles the reply to bindBox: it checks the signature over the fields below, then either
     * starts the card check or shows the server's message.
     */
    private HttpsHandler bindBoxHandler   = new HttpsHandler() {

                                              @Override
                                              public void onHttpStart( Message msg ) {
                                                  super.onHttpStart( msg );
                                              }

                                              @Override
                                              public void onHttpSuccess( Message msg ) {
                                                  super.onHttpSuccess( msg );
                                                  if (null != progressDialog) {
                                                      progressDialog.dismiss();
                                                      progressDialog = null;
                                                  }
                                                  Gson gson = new Gson();
                                                  // Avoids calling toString on a null message body.
                                                  ResponseParams4BindBox response = gson.fromJson( (msg.obj != null) ? msg.obj
                                                          .toString() : null, ResponseParams4BindBox.class );
                                                  String[] resParamNames = { "seq", "funCode", "retCode", "ksn", "userId", "taccountId" };
                                                  // The map is built by hand from the response
                                                  // getters; "sign" carries the signature to check,
                                                  // while resParamNames picks the fields it covers.
                                                  Map<String, String> map = new HashMap<String, String>();
                                                  map.put( "seq", response.getSeq() );
                                                  map.put( "funCode", response.getFunCode() );
                                                  map.put( "retCode", response.getRetCode() );
                                                  map.put( "ksn", response.getKsn() );
                                                  map.put( "userId", response.getUserId() );
                                                  map.put( "taccountId", response.getTaccountId() );
                                                  map.put( "sign", response.getSign() );
                                                  boolean flag;
                                                  try {
                                                      flag = encryptManager.verifyMobRequestSign( resParamNames, map );
                                                      if (!flag) {
                                                          Toast.makeText( GetBBposCardNumActivity.this,
                                                                  getString( R.string.encrypt_manager_error ), Toast.LENGTH_SHORT ).show();
                                                          finish();
                                                          return;
                                                      }
                                                  } catch (Exception e) {
                                                      Toast.makeText( GetBBposCardNumActivity.this,
                                                              getString( R.string.encrypt_manager_error ), Toast.LENGTH_SHORT ).show();
                                                      finish();
                                                      return;
                                                  }
                                                  encryptManager = null;
                                                  // Only retCode "0000" counts as a successful bind;
                                                  // any other code shows retMsg and leaves the screen
                                                  // open without starting the card check.
                                                  if (response.getRetCode().equals( "0000" )) {
                                                      if (null != bbposManager) {
                                                          bbposManager.checkCard();
                                                      }
                                                  } else {
                                                      Toast.makeText( GetBBposCardNumActivity.this, response.getRetMsg(),
                                                              Toast.LENGTH_SHORT ).show();
                                                  }
                                              }

                                              @Override
                                              public void onHttpFailure( Message msg ) {
                                                  super.onHttpFailure( msg );
                                                  if (null != progressDialog) {
                                                      progressDialog.dismiss();
                                                      progressDialog = null;
                                                  }
                                              }

                                              @Override
                                              public void onHttpError( Message msg ) {
                                                  super.onHttpError( msg );
                                                  if (null != progressDialog) {
                                                      progressDialog.dismiss();
                                                      progressDialog = null;
                                                  }
                                              }

                                          };

    /**
     * Receives the reader's events. The path is plug-in, then KSN and bind check, then card check,
     * swipe prompt and card data; each data callback ends by returning a number or asking the
     * server for one.
     */
    private BbposHandler  bbposHandler    = new BbposHandler() {

                                              @Override
                                              protected void onSwipedResult( CardBean cardBean ) {
                                                  Log.i( "onSwipedResult", "onSwipedResult" );
                                                  if (null != progressDialog) {
                                                      progressDialog.dismiss();
                                                      progressDialog = null;
                                                  }
                                                  if (toast != null) {
                                                      toast.cancel();
                                                      stopToast();
                                                      toast = null;
                                                  }

                                                  // Swipes usually give a masked PAN. For example,
                                                  // "1234********5678" contains '*' and goes to
                                                  // searchBankNum, while an all-digit number is
                                                  // returned directly.
                                                  String cardNum = cardBean.getMaskedPAN();

                                                  if (cardBean.getMaskedPAN().indexOf( "*" ) == -1
                                                          && cardBean.getMaskedPAN().indexOf( "x" ) == -1
                                                          && cardBean.getMaskedPAN().indexOf( "X" ) == -1) {

                                                      if (null != progressDialog) {
                                                          progressDialog.dismiss();
                                                          progressDialog = null;
                                                      }
                                                      if (toast != null) {
                                                          toast.cancel();
                                                          stopToast();
                                                          toast = null;
                                                      }
                                                      // A null or empty number sets no result and leaves
                                                      // the activity open.
                                                      if (cardNum != null && !cardNum.equals( "" )) {
                                                          Intent in = new Intent();
                                                          in.putExtra( "ksn", cardNum );
                                                          setResult( Activity.RESULT_OK, in );

                                                          finish();
                                                      }

                                                  } else {
                                                      searchBankNum( cardBean );
                                                  }

                                              }

                                              @Override
                                              protected void onStartSwiping( String hint ) {
                                                  if (null != progressDialog) {
                                                      progressDialog.dismiss();
                                                      progressDialog = null;
                                                  }
                                                  // A new main-thread Handler is created for each
                                                  // swipe prompt, and toastThread reposts itself on
                                                  // whichever handler is current.
                                                  handler = new Handler( getMainLooper() );
                                                  initToast( hint, 60000 );
                                                  // The prompt is shown again every 3.3 s and stopped
                                                  // after 30 s by the timer thread in showToast.
                                                  showToast( 30000 );

                                              }

                                              @Override
                                              protected void onDevicePluge( String message ) {
                                                  Toast.makeText( GetBBposCardNumActivity.this, message, Toast.LENGTH_SHORT )
                                                          .show();
                                                  // Plugging the reader in starts the whole chain:
                                                  // getKsn leads to onGetKsn, which runs the bind
                                                  // check.
                                                  bbposManager.getKsn();
                                              }

                                              @Override
                                              protected void onError( String message ) {
                                                  // The error text replaces the current toast text, or
                                                  // creates the toast if none exists, but it is not
                                                  // kept on screen by toastThread.
                                                  initToast( message, 60000 );
                                                  if (null != progressDialog) {
                                                      progressDialog.dismiss();
                                                      progressDialog = null;
                                                  }
                                              }

                                              @Override
                                              protected void onGetKsn( String ksn ) {
                                                  try {
                                                      // The dialog is indeterminate and cancellable, and
                                                      // stays up until the bind-check reply or an error
                                                      // clears it.
                                                      if (null == progressDialog) {
                                                          progressDialog = ProgressDialog.show( GetBBposCardNumActivity.this,
                                                                  "温馨提示", "正在加载", true, true );
                                                      }
                                                      checkBoxBind( ksn );
                                                  } catch (Exception e) {
                                                      e.printStackTrace();
                                                  }
                                              }

                                              @Override
                                              protected void onIccInputPass( String msg ) {
                                                  if (toast != null) {
                                                      toast.cancel();
                                                      stopToast();
                                                      toast = null;
                                                  }
                                                  // Answers the chip card's PIN request with a fixed
                                                  // value so the read goes on without asking the user.
                                                  bbposManager.inputPassword( "111111" );
                                              }

                                              @Override
                                              protected void onUnDevicePluge( String message ) {
                                                  if (toast != null) {
                                                      // stopToast keeps the Toast object, so initToast
                                                      // below only changes its text and shows it again.
                                                      stopToast();
                                                  }
                                                  initToast( message, 60000 );
                                              }

                                              @Override
                                              protected void onResetSwiping( String message ) {
                                                  // Starts the card check again, which raises
                                                  // onStartSwiping and restarts the repeating prompt.
                                                  bbposManager.checkCard();
                                              }

                                              @Override
                                              protected void onGetCardNumber( String cardNum ) {
                                                  if (null != progressDialog) {
                                                      progressDialog.dismiss();
                                                      progressDialog = null;
                                                  }
                                                  if (toast != null) {
                                                      toast.cancel();
                                                      stopToast();
                                                      toast = null;
                                                  }
                                                  if (cardNum != null && !cardNum.equals( "" )) {
                                                      Intent in = new Intent();
                                                      in.putExtra( "ksn", cardNum );
                                                      setResult( Activity.RESULT_OK, in );

                                                      finish();
                                                  }
                                              }
                                          };

    // Re-shows the toast every 3.3 seconds until stopToast removes it
    private Runnable      toastThread     = new Runnable() {
                                              @Override
                                              public void run() {
                                                  if (toast != null) {
                                                      toast.show();
                                                  }
                                                  handler.postDelayed( toastThread, 3300 );
                                              }
                                          };

    /**
     * Builds and sends the signed bind-status request for the reader's KSN. A null ksn sends
     * nothing, and an init or signing failure returns early, leaving the progress dialog shown.
     */
    private void checkBoxBind( String ksn ) {

        if (ksn != null) {
            encryptManager = app.getAdapter( EncryptManager.class );
            try {
                encryptManager.initEncrypt();
            } catch (Exception e) {
                Toast.makeText( this, getString( R.string.encrypt_manager_error ), Toast.LENGTH_SHORT ).show();
                return;
            }
            // Order matters: the request is built, the mob key is added, the signature is computed
            // over the parameter names and map, and only then is the request serialised to JSON
            // with its sign.
            RequestParams4CheckBox request = RequestParamesUtil.getBoxBindStatus( app, ksn );
            request.setMobKey( encryptManager.getMobKey() );
            String[] paramNames = request.getParamNames();
            Map<String, String> map = request.getMap();
            try {
                request.setSign( encryptManager.getMobResSign( paramNames, map ) );
            } catch (Exception e) {
                return;
            }
            Gson gson = new Gson();
            String request_url = gson.toJson( request );
            checkBoxBindHandler.getHttpsResponse( this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, false );
        }
    }

    /**
     * Sends the bind request for this reader using the logged-in user's userId and taccountId. Its
     * reply goes to bindBoxHandler, which needs the encryptManager set up here.
     */
    private void bindBox( String ksn ) {
        BaseBean bean = app.getBaseBean();
        try {
            encryptManager = app.getAdapter( EncryptManager.class );
            encryptManager.initEncrypt();
        } catch (Exception e) {
            Toast.makeText( this, getString( R.string.encrypt_manager_error ), Toast.LENGTH_SHORT ).show();
            return;
        }
        // RequestParamesUtil.bindBox returns the finished request body, so no separate signing
        // step is done here.
        String request_url = RequestParamesUtil.bindBox( app, encryptManager, ksn, bean.getUserId(), bean.getTaccountId() );
        bindBoxHandler.getHttpsResponse( this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url, true );
    }

    /**
     * Starts toastThread at once and a background timer that calls stopToast after length ms. With
     * 30000 ms and a 3300 ms period, that is about ten shows, at 0, 3.3, ... 29.7 s.
     */
    public void showToast( long length ) {
        handler.post( toastThread );
        Thread timeThread = new Thread() {
            @Override
            public void run() {
                try {
                    // If the sleep is interrupted, stopToast still runs, just earlier.
                    Thread.sleep( length );
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                stopToast();
            }
        };
        timeThread.start();
    }

    /**
     * May be called from the timer thread in showToast as well as from the main thread. It leaves
     * toast non-null, so callers that want a fresh toast set it to null themselves.
     */
    public void stopToast() {
        try {
            if (handler != null) {
                handler.removeCallbacks( toastThread );
            }
        } catch (Exception e) {
            // If removing the callback throws, the activity is closed.
            finish();
        }
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * Only the first call builds the toast and its image; later calls just change the text. The
     * duration argument is not read, and the toast always uses LENGTH_LONG.
     */
    private void initToast( String content , int duration ) {
        if (null == toast) {
            toast = Toast.makeText( getApplicationContext(), content, Toast.LENGTH_LONG );
            toast.setGravity( Gravity.CENTER, 0, 0 );

            // This cast depends on the default toast view made by Toast.makeText being a
            // LinearLayout.
            LinearLayout toastView = (LinearLayout) toast.getView();

            ImageView iv = new ImageView( getApplicationContext() );

            // A fixed 230 x 243 pixel size, not scaled by screen density.
            android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( 230, 243 );
            iv.setLayoutParams( params );
            iv.setImageResource( R.drawable.poseey_check_dialog );

            toastView.setGravity( Gravity.CENTER_HORIZONTAL );
            // Inserting at index 0 puts the reader image above the toast's text.
            toastView.addView( iv, 0 );
        }

        toast.setText( content );
        // No show once the activity is finishing, so a late reader event does not flash a toast
        // after the screen closes.
        if (!isFinishing()) {
            toast.show();
        }
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first; the toast and dialog are cleared afterwards.
        super.onBackPressed();
        if (toast != null) {
            toast.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    @Override
    public void onClick( View v ) {
        // Only the action bar's back area is handled; it closes the screen with no result set.
        switch (v.getId()) {
            case R.id.action_bar_left:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                finish();
                break;
        }
    }

    /**
     * Handles the bank-number lookup sent by searchBankNum: error or failure closes with
     * RESULT_CANCELED, and success returns bankNo.
     */
    HttpsHandler searchHadler = new HttpsHandler() {

                                  @Override
                                  public void onHttpError( Message msg ) {
                                      super.onHttpError( msg );
                                      setResult( Activity.RESULT_CANCELED );
                                      finish();
                                  }

                                  @Override
                                  public void onHttpFailure( Message msg ) {
                                      super.onHttpFailure( msg );
                                      setResult( Activity.RESULT_CANCELED );
                                      finish();
                                  }

                                  @Override
                                  public void onHttpSuccess( Message msg ) {
                                      super.onHttpSuccess( msg );
                                      Gson gson = new Gson();
                                      BanknumResponse response = gson.fromJson( msg.obj.toString(), BanknumResponse.class );
                                      Intent in = new Intent();
                                      // The full bank number goes back under the same "ksn" key
                                      // used for directly read numbers, so the caller reads one
                                      // key either way.
                                      in.putExtra( "ksn", response.getBankNo() );
                                      setResult( Activity.RESULT_OK, in );

                                      finish();
                                  }

                              };

    /**
     * Called when a swipe yields a masked PAN. It signs a bank-number request built from the card
     * data and sends it to searchHadler, which closes the activity with the result.
     */
    public void searchBankNum( CardBean cardBean ) {
        try {
            encryptManager = app.getAdapter( EncryptManager.class );
            encryptManager.initEncrypt();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText( this, getString( R.string.encrypt_manager_error ), Toast.LENGTH_SHORT ).show();
            return;
        }
        BankNumRequestParams bankrequest = RequestParamesUtil.getBankNumRequest( app, encryptManager, cardBean, "4" );
        String[] paramNames = bankrequest.getParams();
        Map<String, String> map = bankrequest.getMap();
        try {
            bankrequest.setSign( encryptManager.getMobResSign( paramNames, map ) );
        } catch (Exception e) {
            if (Log.isLoggable( TAG, Log.DEBUG )) {
                Log.d( TAG, "exception", e );
            }
            // If signing fails, the exception is logged only at DEBUG level and nothing is sent,
            // so the activity stays open.
            return;
        }
        Gson gson = new Gson();
        String request_url = gson.toJson( bankrequest );
        // Uses the getHttpsResponse overload without the boolean argument that checkBoxBind and
        // bindBox pass.
        searchHadler.getHttpsResponse( this, Constant.MOBILE_PAY_FRONT_SERVER_HOST, request_url );

    }
}
