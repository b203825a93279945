/*
 * Hosts a Cordova web view that loads a local HTML page and hands it two JavaScript bridges: the
 * telneLioTel object as "telefon" and this activity as "aplikacja". Linphone call and registration
 * callbacks, plus a GSM PhoneStateListener, write their state into static fields. The page reads
 * those fields by polling the getters, and it reads and writes settings through Ustawienia.
 * onCreate must call super.init() before touching appView. It then replays the current state from
 * AndroCallService, so the page sees a call or registration that began before the activity
 * existed. The lifecycle methods set or clear the static instance and the jest flag.
 */
package pl.telneLio;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.inputmethod.InputMethodManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.DroidGap;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.Log;
import org.mediastreamer2.test.Ring;

@SuppressLint("SetJavaScriptEnabled")
public class AndroCallActivity extends DroidGap implements OnStateChangedListener ,  LinphoneSimpleListener.LinphoneOnCallStateChangedListener ,AndroCallService.LinphoneGuiListener {

	/**
	 * Written only by onRegistrationStateChanged, and reset to 0 in onCreate. Static, so the value
	 * outlives the activity object.
	 */
	static int stan_rejestracji;
	private static AndroCallActivity instance = null;

	/**
	 * Call state codes set by onCallStateChanged: 0 idle, 1 incoming, 2 outgoing init, 5 outgoing
	 * progress, 3 connected or streams running, 4 ended or error. SetState can overwrite it from
	 * JavaScript.
	 */
	static int stan = 0;
	
	/* telefon GSM */
	static int stan_gsm = 0;
	/**
	 * Overwritten with the incoming number on every GSM call state callback, read through
	 * getGSMNumer.
	 */
	static String numer_gsm = "";
	
	Ring dzwonek;

	String login = "";
	String haslo = "";
	String numer;
	String numerDoDzwonienia;
	
	File plik;
	
	int start = 0;
	/**
	 * Starts at 2 and becomes 0 or 1 only once SchowajKlawiature's result callback has run.
	 */
	int klawiatura = 2;
	
	
	private WifiManager mWifiManager;
	private WifiManager.WifiLock mWifiLock;
	
    String wiadomosc; 
    String ostatniaWiadomosc;
    /**
     * Returns null whenever the activity is paused, stopped or destroyed, because those callbacks
     * clear the field; callers must check for null.
     */
    public static AndroCallActivity instance() 
    {
        return instance;
    }
 
    /**
     * Clears the shared reference before the superclass pauses, so static callers stop reaching
     * this activity as soon as it leaves the foreground.
     */
    @Override
	public void onPause() {
        instance=null;
        jest=false;
        
        super.onPause();
    }

    @Override
    public void onStop() {

        jest=false;
        instance=null;
        
        super.onStop();
    }

    /**
     * Restores the reference that onPause or onStop cleared, so instance() works again once the
     * activity is back in front.
     */
    @Override
    public void onResume() {
    	instance=this;
    	jest=true;
		
        super.onResume();
    }
    
    @Override
    public void onStart() {
    	instance=this;
    	jest=true;
        
    	super.onStart();
    }

    
    @Override
    public void onDestroy() {
        instance=null;
        jest=false;
        
        super.onDestroy();
    }
    
    
	private PowerManager.WakeLock wl;
	/**
	 * Static flag mirroring whether an activity instance is live; isInstanciated exposes it
	 * without touching the instance itself.
	 */
	static private Boolean jest = false;//Flaga czy jest isntancjonowana
	/**
	 * Reassigned from the system service each time one of the device-info getters runs.
	 */
	public TelephonyManager tel;
    telneLioTel telefon;
	
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
    	
		// Set before super.onCreate so that instance() and isInstanciated already report this
		// activity while the Cordova setup runs.
		jest = true;
		
    	instance=this;//przypisanie instancji activity
		stan = 0;
		
    	super.onCreate(savedInstanceState);
    	// init() creates appView; the addJavascriptInterface calls below depend on it having run
    	// first.
    	super.init();
    	
    	dzwonek = null;
    	stan_rejestracji = 0;
    	Context con = getApplicationContext();

        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        
        Uri ur = getIntent().getData();
        
		telefon = new telneLioTel(con);
		telefon.AddListener(this);
		telefon.setServer("sip.provider.example");
    	
    	appView.addJavascriptInterface(telefon, "telefon");
    	appView.addJavascriptInterface(this, "aplikacja");
    	
    	numerDoDzwonienia = "";
    	
    	if( ur != null)
    	{
    		numerDoDzwonienia = ur.toString();
    		// Drops the first four characters of the launch URI; for example, "tel:123456" becomes
    		// "123456", which GetNumerDoDzwonienia returns to the page.
    		numerDoDzwonienia = numerDoDzwonienia.substring(4);//pominięcie przedrostka "tel:"
    	}
    	super.loadUrl("file:///android_asset/www/index.html");
    	
    	wiadomosc = "";
    	ostatniaWiadomosc = "";

    	// Replays the service's current call and registration state into both telefon and this
    	// activity, so stan, numer and stan_rejestracji match a call that started before this
    	// activity was created.
    	telefon.onCallStateChanged(AndroCallService.currentCall(), AndroCallService.getState(), AndroCallService.getMessage());
    	onCallStateChanged(AndroCallService.currentCall(), AndroCallService.getState(), AndroCallService.getMessage());//Pobranie ostatniego stanu
    	
    	onRegistrationStateChanged(AndroCallService.getRegState(), AndroCallService.getRegMessage());
 
    	instance=this;		

        
    	PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The wake lock is only created here; ZabronScreenlock acquires and releases it.
        wl = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen"); 
        
        MyPhoneStateListener phoneListener=new MyPhoneStateListener();        
        
        ((TelephonyManager)con.getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
        
    	// A stored "volume1" of 0 selects telefon's default volume. Any other value restores the
    	// level that Exit or Schowaj saved from VolGet1.
    	if(GetUstawienie("volume1") == 0)
    		telefon.VolOn();
    	else
    		telefon.VolOnV(GetUstawienie("volume1"));
	}

    public void Przegladarka(String strona) {
        
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strona));
        startActivity(i);    	
    }
    
	
    public int XRozdzielczosc()
    {
        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);    
        
        return dm.widthPixels;
    }

    public int YRozdzielczosc()
    {
        final DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);    
        
        return dm.heightPixels;
    }

    
    /**
     * Each settings accessor builds a fresh Ustawienia helper on the application context, so
     * nothing is cached between calls.
     */
    public int GetUstawienie(String nazwa)
    {
      Ustawienia u = new Ustawienia(getApplicationContext(), null, 1);	
      return u.getUstawienie(nazwa);
    }

    public void SetUstawienie(String nazwa, int wartosc)
    {
      Ustawienia u = new Ustawienia(getApplicationContext(), null, 1);	  
      u.setUstawienie(nazwa,wartosc);
    }
    
    public int getSiec()
    {
    	return telefon.getNetworkType();
    }
    
    public String GetUstawienieString(String nazwa)
    {
      Ustawienia u = new Ustawienia(getApplicationContext(), null, 1);	
      return u.getUstawienieString(nazwa);
    }
    
    public void SetUstawienieString(String nazwa, String wartosc)
    {
      Ustawienia u = new Ustawienia(getApplicationContext(), null, 1);	  
      u.setUstawienieString(nazwa,wartosc);
    }    
    
    /**
     * Stores the credentials before logging in, so GetLogin and GetHaslo return them afterwards;
     * Logout overwrites both with empty strings.
     */
    public void Login(String login_, String haslo_)
    {
      SetUstawienieString("sip_login", login_);
   	  SetUstawienieString("sip_haslo", haslo_);
   	  
   	  telefon.login(login_, haslo_);
    }
    
    public void dtmf(String d)
    {
    	telefon.dtmf(d);
    }
    
    public String getNumerTelefonu()
    {
        tel = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        return tel.getLine1Number();
    }
    
    /**
     * Returns the telephony device ID. When that is null or empty, it falls back to the Wi-Fi MAC
     * address with the colons removed; for example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff". If
     * the Wi-Fi manager or its info is unavailable, it returns the device ID result unchanged,
     * possibly null or empty.
     */
    public String getNumerSeryjny()
    {
        tel = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        
        String numer = tel.getDeviceId();
        
        if(numer ==null || numer.isEmpty())
        {
            //brak identyfikatora urządzenia - użycie adresu MAC karty WiFi
            WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
            if(wifiManager!=null){
                WifiInfo wInfo = wifiManager.getConnectionInfo();
                if(wInfo!=null){
                	numer = wInfo.getMacAddress();
                    
                    numer = numer.replace(":", "");
                }
            }
        }
        
        return numer;
    }
    
    public String getNumerSIM()
    {
        tel = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        
        return tel.getSimSerialNumber();
    }
    
    public String getModel()
    {
    	return Build.MODEL;
    }
    
    public String GetLogin()
    {
    	return GetUstawienieString("sip_login");
    }

    public String GetHaslo()
    {
    	return GetUstawienieString("sip_haslo");
    }
    
    public String GetNumer()
    {
    	return numer;
    } 
    
    public String GetNumerDoDzwonienia()
    {
    	return numerDoDzwonienia;
    }    
    
    public String GetWiadomosc()
    {
    	return ostatniaWiadomosc;
    }
    
    public int GetRegistrationState() {
    	return stan_rejestracji;
    }
    
    static int czas_rozmowy = 0;
    
    public int GetState()
    {
    	return stan;
    }
    
    /**
     * Refreshes the duration from telefon's current call only in states 5 and 3. In every other
     * state it returns the cached value, which onCallStateChanged resets to 0 when a call ends or
     * fails.
     */
    public int GetDlugoscRozmowy()
    {
    	if(stan == 5||stan == 3) 
    	{    		
    		czas_rozmowy = telefon.aktualnePolaczenie.getDuration();
    	}   	
    	
    	return czas_rozmowy;
    }
    
    public void SetState(int s)
    {
    	stan = s;
    }
    
    public void Logout()
    {
    	SetUstawienieString("sip_login", "");
    	SetUstawienieString("sip_haslo", "");
    	telefon.logout();
    }
    
    public int GetStanKlawiatury()
    {
    	return klawiatura;
    }
    
    public void SchowajKlawiature()
    {
    	InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
    	// The hide request runs asynchronously, so klawiatura changes only when this receiver is
    	// called back; GetStanKlawiatury read straight afterwards can still return the previous
    	// value.
    	imm.hideSoftInputFromWindow(appView.getWindowToken(), 0, new ResultReceiver(null)
    	{
    	    @Override
    	    protected void onReceiveResult(int resultCode, Bundle resultData) 
    	    {
    	    	if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN || resultCode == InputMethodManager.RESULT_UNCHANGED_SHOWN)
    	    	{
    	    		klawiatura = 1;
    	    	} 
    	    	klawiatura = 0;
    	    }
    	});    	
    }
    
    /**
     * An argument of 1 creates the Wi-Fi lock on first use and acquires it if it is not held; 0
     * releases it if held; any other value does nothing. The lock is not reference counted, so one
     * release frees it however many times it was acquired.
     */
    public void BlokujSleep(int i)
    {
    	if(i == 1)
    	{
    		if(mWifiLock == null)
    		{
    			mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
    			mWifiLock = mWifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, getPackageName() + "-wifi-call-lock");
    			mWifiLock.setReferenceCounted(false);
    		}
    		if(!mWifiLock.isHeld())
    			mWifiLock.acquire();
    	}
    	
    	if(i == 0)
    	{
    		if(mWifiLock != null && mWifiLock.isHeld())
    			mWifiLock.release();
    	}
    }
    
    public void BlokujWifi(int i)
    {
    }
 
      /**
       * Only writes the flag and the three texts to the settings store. wylaczOknoIncall resets
       * the flag alone and leaves the texts in place.
       */
      public void wlaczOknoIncall(String tytul,String b1,String b2)
      {
    	  SetUstawienie("alert", 1);
    	  SetUstawienieString("tytul",tytul);
    	  SetUstawienieString("przycisk1",b1);
    	  SetUstawienieString("przycisk2",b2);
      }
      
      public void wylaczOknoIncall()
      {
    	  SetUstawienie("alert", 0);
      }
      
      /**
       * Logs out and stops AndroCallService only when the "background" setting is 0. In every case
       * it then finishes the activity and ends the process.
       */
      public void wylaczAplikacje(){
    	  if(GetUstawienie("background") == 0)
    	  {
    		  telefon.logout();
    		  AndroCallService.instance().stopService(new Intent(Intent.ACTION_MAIN).setClass(this, AndroCallService.class));
    	  }
    	  
          this.finish();
            

          System.exit(0);
      }
      
/* Wykonanie połączenia przez GSM */    
      
      public void dzwonGSM(String numer)
      {
    	  
    	  // ACTION_CALL places the call directly, without a dialer confirmation screen, and needs
    	  // the CALL_PHONE permission.
    	  Uri number = Uri.parse("tel:"+numer);
          Intent callIntent = new Intent(Intent.ACTION_CALL, number);
          this.startActivity(callIntent);
      }
      
      public void ustawDomyslnyDialer(int i) {    	  
      }
    
      public void nieDomyslnaAplikacja()
      {
    	  PackageManager pm = getPackageManager();
    	  pm.clearPackagePreferredActivities( getPackageName() );
      }
          
      /**
       * Returns 1 when any preferred handler for ACTION_CALL belongs to this package, otherwise 0.
       * nieDomyslnaAplikacja clears those preferences.
       */
      public int czyDomyslnaAplikacja()
      {

    	  IntentFilter filter = new IntentFilter (Intent.ACTION_CALL);
    	  List<IntentFilter> filters = new ArrayList<IntentFilter>();
    	  filters.add (filter);

    	  String myPackageName = getPackageName();
    	  List <ComponentName> activities = new  ArrayList <ComponentName> ();
    	  PackageManager packageManager = getPackageManager();
    	  // You can use name of your package here as third argument
    	  packageManager.getPreferredActivities (filters, activities, null );

    	  for (ComponentName activity : activities) {
    	     if (myPackageName.equals (activity.getPackageName ())) {
    	        return 1;
    	     }
    	  }
    	  
    	  return 0;
      }
      
      public void WstrzymajPolaczenie()
      {
    	  telefon.callHold();
      }

      public void PrzywrocPolaczenie()
      {
    	  telefon.callUnHold();
      }
      
      /**
       * Returns true if any mobile-type network reports itself available, whether or not it is
       * connected.
       */
      public boolean czyGSM()
      {
    	  	Context context = getApplicationContext(); 
			boolean is3g = false;
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo[] networks = cm.getAllNetworkInfo();
		    for (int i = 0; i < networks.length; i++) {
		        if(networks[i].getType() == ConnectivityManager.TYPE_MOBILE && networks[i].isAvailable())
		            is3g = true;
		    }
		    return is3g;
      }
      
      public int getGSMStan()
      {
    		 return stan_gsm;
      }
      
      public String getGSMNumer()
      {
    	  return numer_gsm;
      }
      
      public void setRodzajSieci(int i)
      {
    	  telefon.setRodzajSieci(i);
      }
      
      public void pokazKontakty()
      {
    	Intent i = new Intent();
    	i.setComponent(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryA"));
    	i.setAction("android.intent.action.MAIN");
    	i.addCategory("android.intent.category.LAUNCHER");
    	i.addCategory("android.intent.category.DEFAULT");
    	startActivity(i);
      }
      
      /**
       * 1 acquires the screen wake lock; any other value releases it. The isHeld checks stop a
       * second acquire or a release of a lock that is not held.
       */
      public void ZabronScreenlock(int a)
      {
    	  if(a==1)
    	  {
    		 if(!wl.isHeld())
    		  wl.acquire();
    	  }
    	  else
    	  {
    	    if(wl.isHeld())  
    		 wl.release();
    	  }
      }

      public void WylaczCzujnik() 
      {    	  
    	  // The activity is captured here, and the sensor call runs on the UI thread, because
    	  // JavaScript bridge calls arrive on a background thread.
    	  final Activity act = getActivity();
    	  runOnUiThread(new Runnable() {                  
              @Override
              public void run() {            		  
            		  telefon.proximitySensorOff(act);
              }
          });    	  
      }

      /**
       * Stored by SetKod and returned by GetKod; nothing else in this class reads it.
       */
      String kod;
      
      public void SetKod(String s)
      {
    	  kod = s;
      }
      
      public String GetKod()
      {
    	  return kod;
      }

      public void Logowanie( String log)
      {
      }  
      
      public void wlaczGlosnik()
      {	  
          ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(
           true);
      }
        
      public void wylaczGlosnik()
      {
          ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).setSpeakerphoneOn(
           false);
      }  
      
      /**
       * Returns the package versionName, or an empty string if the package lookup fails.
       */
      public String WersjaAplikacji()
      {
    	  Context context = getApplicationContext(); 
    	  String wynik;  		        
    	  try
		{
			wynik = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) 
		{
			wynik = "";
			
			e.printStackTrace();
		}
    	  
		return wynik;
      }
    
	    public void Log(String z)
	    {    	
	    	Log.d(z);
	    }    
	    
	    /**
	     * Saves the current volume, and mutes only when no call is active (stan 0 or 4). It then
	     * logs out, stops the service, finishes and ends the process. Schowaj saves the volume the
	     * same way but keeps the login and the service running.
	     */
	    public void Exit()
	    {
	    	Log.i("Exit 1");
	    	jest=false;
	    	Log.i("Exit 2");
	    	SetUstawienie("volume1", telefon.VolGet1());
	    	Log.i("Exit 3");
	    	if(stan == 0 || stan == 4 )
	    		telefon.VolOff();
	    	Log.i("Exit 4");
	    	telefon.logout();
	    	Log.i("Exit 5");
	    	Log.i("Exit 6");
	    	stopService(new Intent(Intent.ACTION_MAIN).setClass(this, AndroCallService.class));
	    	instance=null;
	    	this.finish();
	    	Log.i("Exit 8");
	    	System.exit(0);
	    	Log.i("Exit Koniec");
	    }
   
	    public void Schowaj()
	    {
	    	instance=null;
	    	jest=false;
	    	SetUstawienie("volume1", telefon.VolGet1());
	    	if(stan == 0 || stan == 4 )
	    		telefon.VolOff();
	    	
	        this.finish();
	    }

	    int lastError;

	    public void ZmienOrientacje(int i)
	    {
	    }


	
	public int getLastError() {
		return lastError;
	}

 
    /**
     * Maps Linphone states to stan. For example, an outgoing call passes through OutgoingInit (2),
     * OutgoingProgress (5), then Connected and StreamsRunning (3), and finally CallEnd (4), which
     * also resets czas_rozmowy. IncomingReceived gives 1. States not listed leave stan unchanged.
     * The outgoing and connected branches turn on the proximity sensor and copy the remote user
     * name into numer.
     */
    @Override
	public void onCallStateChanged(LinphoneCall call, LinphoneCall.State state, String message) {        
        ostatniaWiadomosc = message;
       
        if(state == LinphoneCall.State.Error || state == LinphoneCall.State.CallEnd) {
        	stan = 4;
        	czas_rozmowy = 0;
        }

    	if(state == LinphoneCall.State.Idle)
        	stan = 0;//bezczynny     	

        if(state == LinphoneCall.State.IncomingReceived)
        {        	
        	stan=1;
        	numer = call.getRemoteAddress().getUserName(); 
        } else if (state == LinphoneCall.State.OutgoingInit) {
        	telefon.proximitySensor(getActivity());
            stan = 2;//w trakcie wybierania numeru
        }
        else if (state == LinphoneCall.State.Connected){
        	
        	telefon.proximitySensor(getActivity());
        	
            stan = 3; //RUNNING - wybieranie
            
            numer = call.getRemoteAddress().getUserName();
        }
        else if (state == LinphoneCall.State.OutgoingProgress) {
        	
        	telefon.proximitySensor(getActivity());
        	stan = 5; //RUNNING - wybieranie
            
            numer = call.getRemoteAddress().getUserName();
            czas_rozmowy = call.getDuration();
        } 
          else if (state == LinphoneCall.State.StreamsRunning)
          {
        
        	telefon.proximitySensor(getActivity());
        	stan = 3; //RUNNING - wybieranie
            
            numer = call.getRemoteAddress().getUserName();
            czas_rozmowy = call.getDuration();
        }
    }

    /**
     * States other than the five listed leave both stan_rejestracji and ostatniaWiadomosc
     * unchanged.
     */
    @Override
	public void onRegistrationStateChanged(LinphoneCore.RegistrationState state,
			String message) {
    	
    	if(state == LinphoneCore.RegistrationState.RegistrationProgress)
    	{
    		ostatniaWiadomosc = message;
    		stan_rejestracji = 1;
    	}

    	if(state == LinphoneCore.RegistrationState.RegistrationOk)
    	{
    		ostatniaWiadomosc = message;
    		stan_rejestracji = 2;
    	}    	

    	if(state == LinphoneCore.RegistrationState.RegistrationNone || state == LinphoneCore.RegistrationState.RegistrationFailed || state == LinphoneCore.RegistrationState.RegistrationCleared)
    	{
    		stan_rejestracji = 0;
    		ostatniaWiadomosc = message;
    	}
    	
//      stan_rejestracji 0-bezczynne; 1-trwa logowanie;2-zalogowany; 
	}

    @Override
    public void onAlreadyInCall() {
    }

    @Override
    public void onCannotGetCallParameters() {
    }

    @Override
    public void onWrongDestinationAddress() {
    }

    /**
     * Status and global-state texts overwrite the same last message that GetWiadomosc returns to
     * the page.
     */
    @Override
    public void onDisplayStatus(String message) {
    	ostatniaWiadomosc = message;
    }

    
    @Override
	public void onGlobalStateChangedToOn(String message) {
    	ostatniaWiadomosc = message;
    }

    public static boolean isInstanciated() {
        return jest;
    }
		
      /**
       * sUrl[0] is the source URL and sUrl[1] the local destination path. The body is copied in
       * 1024-byte chunks, and any exception makes the method return false.
       */
      Boolean DownloadFile(String... sUrl) {
          try {
              URL url = new URL(sUrl[0]);
              URLConnection connection = url.openConnection();
              connection.connect();
              int fileLength = connection.getContentLength();

              // download the file
              InputStream input = new BufferedInputStream(url.openStream());
              OutputStream output = new FileOutputStream(sUrl[1]);

              byte data[] = new byte[1024];
              long total = 0;
              int count;
              while ((count = input.read(data)) != -1) {
                  total += count;
                  output.write(data, 0, count);
              }

              output.flush();
              output.close();
              input.close();
              return true;
          } catch (Exception e) {
			return false;
}

		}
      
      /**
       * Joins the lines with no separator; for example, a file holding "ab" and "cd" on two lines
       * yields "abcd".
       */
      public static String readFileAsString(String filePath) throws java.io.IOException{
          BufferedReader reader = new BufferedReader(
                  new FileReader (filePath));
          String         line = null;
          String results = "";

          while( ( line = reader.readLine() ) != null ) {
              if( results != "" ) 
            	  results = results + line;
              else
            	  results = line;
          }

          reader.close();
          return results;
      }
      
      /**
       * Reads the blob in the data1 column of the contact's photo sub-URI. It returns null when
       * the query fails, no row exists or the blob is null. The finally block closes the cursor
       * even on the early return.
       */
      public InputStream openPhoto(long contactId)
      {
    	  Uri photoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "photo");
    	  Cursor cursor = getContentResolver().query(photoUri, new String[] {"data1"}, null, null, null);
    	  if(cursor != null)
    	  {
    		  try
    		  {
    			  if(cursor.moveToFirst())
    			  {
    				  byte[] data = cursor.getBlob(0);
    				  if(data != null)
    					  return new ByteArrayInputStream(data);
    			  }
    		  }
    		  finally
    		  {
    			  cursor.close();
    		  }
    	  }
    	  return null;
      }
      
      /**
       * Opens the contact URI with "data2" appended, for reading; returns null if opening throws
       * an IOException.
       */
      public InputStream openDisplayPhoto(long contactId)
      {
    	  Uri displayPhotoUri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "data2");
    	  FileInputStream stream = null;
    	  try
    	  {
    		  AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(displayPhotoUri, "r");
    		  stream = fd.createInputStream();
    	  }
    	  catch (IOException e)
    	  {
    	  }
    	  return stream;
      }

      
      /**
       * Maps the GSM call state to stan_gsm (0 idle, 1 ringing, 2 off hook) for getGSMStan. An
       * unknown state keeps the previous code but still overwrites numer_gsm.
       */
      private class MyPhoneStateListener extends PhoneStateListener {
        
    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
      
        	numer_gsm = incomingNumber;

      switch (state) {
          case TelephonyManager.CALL_STATE_IDLE:
        	  stan_gsm = 0;
            break;
          case TelephonyManager.CALL_STATE_RINGING:
        	  stan_gsm = 1;
            break;	 
          case TelephonyManager.CALL_STATE_OFFHOOK:
        	stan_gsm = 2;
            break;
          default:
            break;

      }

    }
  }
    
}
