package pl.telneLio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.preference.PreferenceManager;

import org.linphone.core.LinphoneCore;
import org.linphone.core.Log;

/**
 * Maps connectivity broadcasts onto the core's network reachability and firewall policy, then
 * forwards them to the manager.
 */
public class NetworkManager extends BroadcastReceiver{

	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts arriving before the core exists are dropped, not queued.
		if( !LinphoneManager.isInstanciated() || LinphoneManager.getLc()==null) return;
		if(LinphoneManager.getInstance()!=null){
			
			// pobieramy infomacje o stanie połączenia
			// jeśli połączenie jest, to
			// na ile jest to transfer danyh (GSM, CDMA, 2G, 3G, 4G , LTE...) 
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            Log.i("Network info [",info,"]");
            // sprawdzamy, czy informacja o niewidocznym połączeniu z internetem
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            
            // jesli brak połączenia, to ustawiamy flagę braku połączenia do libphone
            if (info.getState() == State.DISCONNECTED | noConnectivity) {
                LinphoneManager.getLc().setNetworkReachable(false);
            } else if (info.getState() == State.CONNECTED) {       	
            	// jested połączenie

                PreferenceManager.getDefaultSharedPreferences(context);
                // Fixed at false, so mobile data always passes the check below.
                boolean wifiOnly = false;
                
              
                // With wifiOnly false, only the type names "WIFI" and "mobile" count as reachable;
                // any other type marks the network unreachable.
                if (!info.getTypeName().equals("WIFI") && (!info.getTypeName().equals("mobile") || wifiOnly)) {
                    LinphoneManager.getLc().setNetworkReachable(false);
                } else {
                	         
                    LinphoneManager.getLc().setNetworkReachable(true);
                    // Only Wi-Fi looks up a public address; mobile networks switch the firewall
                    // policy off.
                    if(info.getTypeName().equals("WIFI")) {
                    		// ustalamy publiczny adres; jesli sie nie uda, NAT STUN server bedzie uzyty,
                    		// zeby wywnioskowac aktualny IP naszego routera.
                    		  		
                    		String adres = LinphoneManager.getInstance().sprawdzAdresPubliczny();
                    		if(adres!=null) LinphoneManager.getInstance().setFirewallPublicAdress(adres);
                    		else LinphoneManager.getLc().setFirewallPolicy(LinphoneCore.FirewallPolicy.UseStun);                    		
                    } else {
                    	// wylaczamy przeszkody firewallowe
                    	LinphoneManager.getLc().setFirewallPolicy(LinphoneCore.FirewallPolicy.NoFirewall);
                    }
                }
            }
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// Runs for every broadcast, including states neither CONNECTED nor DISCONNECTED, after
			// reachability has been updated.
			LinphoneManager.getInstance().connectivityChanged(info, connectivityManager);
			
		}
	}

}
