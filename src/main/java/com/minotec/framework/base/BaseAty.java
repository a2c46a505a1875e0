package com.minotec.framework.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.minotec.framework.R;

public abstract class BaseAty extends Activity
{
    /** 应用外观 */
    private BaseApp app;

    private NetworkReceiver receiver = new NetworkReceiver();

    public static String sPref = null;

    // Whether there is a Wi-Fi connection.
    private static boolean wifiConnected = false;
    // Whether there is a mobile connection.
    private static boolean mobileConnected = false;
    // Whether the display should be refreshed.
    public static boolean refreshDisplay = true;

    public static final String ANY = "Any";
    public static final String WIFI = "Wi-Fi";

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        app = (BaseApp)getApplication();

        IntentFilter filter =
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new NetworkReceiver();
        this.registerReceiver(receiver, filter);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onStart()
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if(refreshDisplay)
        {
            SharedPreferences sharedPrefs =
                app.getAdapter(SharedPreferences.class);
            sPref = sharedPrefs.getString("listPref", WIFI);
            updateConnectedFlags();
            if((sPref.equals(ANY) && (wifiConnected || mobileConnected))
                || (sPref.equals(WIFI) && wifiConnected))
            {
                getDateFromServer();
            }
            else
            {
                Toast.makeText(this,
                    getResources().getString(R.string.network_error),
                    Toast.LENGTH_SHORT).show();
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(receiver != null)
        {
            this.unregisterReceiver(receiver);
        }
    }

    /**
     * <更新网络连接状态标志>
     */
    private void updateConnectedFlags()
    {
        ConnectivityManager connMgr =
            (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeInfo = connMgr.getActiveNetworkInfo();
        if(activeInfo != null && activeInfo.isConnected())
        {
            wifiConnected = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
            mobileConnected =
                activeInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
        else
        {
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    public class NetworkReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            ConnectivityManager connMgr =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            // Checks the user prefs and the network connection. Based on the
            // result, decides whether
            // to refresh the display or keep the current display.
            // If the userpref is Wi-Fi only, checks to see if the device has a
            // Wi-Fi connection.
            if(WIFI.equals(sPref) && networkInfo != null
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
            {
                // If device has its Wi-Fi connection, sets refreshDisplay
                // to true. This causes the display to be refreshed when the
                // user
                // returns to the app.
                refreshDisplay = true;
                Toast.makeText(context, R.string.wifi_connected,
                    Toast.LENGTH_SHORT).show();

                // If the setting is ANY network and there is a network
                // connection
                // (which by process of elimination would be mobile), sets
                // refreshDisplay to true.
            }
            else if(ANY.equals(sPref) && networkInfo != null)
            {
                refreshDisplay = true;
                // Otherwise, the app can't download content--either because
                // there is no network connection (mobile or Wi-Fi), or because
                // the pref setting is WIFI, and there is no Wi-Fi connection.
                // Sets refreshDisplay to false.
            }
            else
            {
                refreshDisplay = false;
                Toast.makeText(context, R.string.lost_connection,
                    Toast.LENGTH_SHORT).show();
            }
        }

    }

    protected abstract void getDateFromServer();

}
