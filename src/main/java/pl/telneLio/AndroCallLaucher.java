/*
 * Launcher that copies bundled raw resources into the app's private files directory, starts
 * AndroCallService if it is not ready, and waits for it on a background thread that polls every
 * 100 ms. When the service is ready, it opens AndroCallActivity with the launching intent's data,
 * such as a tel: URI, and finishes itself.
 */
package pl.telneLio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AndroCallLaucher extends Activity {

	private Handler mHandler;
	private ServiceWaitThread mThread;
	private String basePath;
	private String mRingSoundFile;
	private String mLinphoneConfigFile;
	private String mLinphoneInitialConfigFile;
	private String mLinphoneRootCaFile;
	private String mRingbackSoundFile;
	private String mPauseSoundFile;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        basePath = getApplicationContext().getFilesDir().getAbsolutePath();
        
        // All paths sit under getFilesDir(), the same directory that openFileOutput writes to, so
        // copyFromPackage using only the file name ends up at these locations.
        mLinphoneInitialConfigFile = basePath + "/linphonerc";
        mLinphoneConfigFile = basePath + "/.linphonerc";
        mLinphoneRootCaFile = basePath + "/a";
        mRingSoundFile = basePath + "/o.wav";
        mRingbackSoundFile = basePath + "/r.wav";
        mPauseSoundFile = basePath + "/t.wav";
 
        
        try{
	    	copyAssetsFromPackage();
        } catch (IOException e) {
			e.printStackTrace();
		}
		
		// Created on the main thread before the waiting thread starts, so the posted
		// onServiceReady runs on the UI thread.
		mHandler = new Handler();
			if (!AndroCallService.isReady()) {
			startService(new Intent(Intent.ACTION_MAIN).setClass(this, AndroCallService.class));
			mThread = new ServiceWaitThread();
			mThread.start();
		} else {
			onServiceReady();
		}
	}


	  
	private void performDial(String numberString){
        if(!numberString.equals("")){
            Uri number = Uri.parse("tel:"+numberString);
            Intent dial = new Intent(Intent.ACTION_CALL, number);
            startActivity(dial);
        }
    }
	
	
	private class ServiceWaitThread extends Thread {
		@Override
		public void run() {
			while (!AndroCallService.isReady()) {
				try {
					sleep(100);
				} catch (InterruptedException e) {
					throw new RuntimeException("waiting thread sleep() has been interrupted");
				}
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					onServiceReady();
				}
			});
			mThread = null;
		}
	}
	

	private void onServiceReady() {		
		startActivity(new Intent().setClass(this, AndroCallActivity.class).setData(getIntent().getData()));
		finish();
	}
	
	/**
	 * The initial config is overwritten on every launch; the root CA, ring and ringback files are
	 * copied only when absent.
	 */
	private void copyAssetsFromPackage() throws IOException {
        copyFromPackage(R.raw.linphonerc, new File(mLinphoneInitialConfigFile).getName());
        copyIfNotExist(R.raw.rootca, new File(mLinphoneRootCaFile).getName());
        copyIfNotExist(R.raw.oldphone_mono, mRingSoundFile);
        copyIfNotExist(R.raw.ringback, mRingbackSoundFile);
    }

    private void copyIfNotExist(int resourceId,String target) throws IOException{
        File lFileToCopy = new File(target);
        if(!lFileToCopy.exists()){
            copyFromPackage(resourceId, lFileToCopy.getName());
        }
    }

    private void copyFromPackage(int resourceId,String target)throws IOException{
        // MODE_PRIVATE truncates any existing file, so each copy replaces the old contents fully.
        FileOutputStream lOutputStream = getApplicationContext().openFileOutput(target , MODE_PRIVATE); 
        Resources mR = getApplicationContext().getResources();
        InputStream lInputStream = mR.openRawResource(resourceId);
        int readByte; 
        byte[] buff = new byte[8048]; 
        while (( readByte = lInputStream.read(buff)) != -1) { 
            lOutputStream.write(buff, 0 , readByte); 
        } 
        lOutputStream.flush();
        lOutputStream.close();
        lInputStream.close();

    }
}
