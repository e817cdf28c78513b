package pelraro.survey.ntm_utm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Reports whether Wi-Fi or mobile data is connected to the hosting activity through
 * FragmentToActivity.callback.
 */
public class ConnectivityChangeReceiver extends BroadcastReceiver {

    Activity activity;
    FragmentToActivity call;
    public ConnectivityChangeReceiver(Activity activity){
        this.activity=activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The activity given to the constructor (the one that registered this receiver) must
            // implement FragmentToActivity; otherwise the cast throws and the catch shows its
            // message as a toast.
            call=(FragmentToActivity) activity;
            ConnectivityManager cm =
                    (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            NetworkInfo mobileNetwork = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);


        // Either network alone counts as connected; the else branch is reached only when both are
        // down. A network type the device lacks has no info (null) and counts as down.
        if((wifiNetwork!=null&&wifiNetwork.isConnected())||(mobileNetwork!=null&&mobileNetwork.isConnected())){

            call.callback(true);

        }else{


            call.callback(false);
        }

        }catch (Exception e) {

            // Any failure surfaces only as a long toast on the activity given to the constructor.
            Toast.makeText(activity,e.getMessage(),Toast.LENGTH_LONG).show();

        }
    }
}
