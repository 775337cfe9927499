/*
 * Full-screen pager over image file names passed in the intent, opened at a given index, with an
 * "n of m" counter and a download button. A download saves the image on the current page into the
 * public Downloads folder through DownloadManager. On older Android versions it first needs a
 * storage permission check. The intent can switch downloads off by passing DisableDownload "1".
 * The permission request and its result callback share request code 101, and the callback starts
 * the same download when it is allowed to go on.
 */
package hk.dravevia.android.eschool;

import app.chat.ImagePagerAdapter;
import base.BaseActivity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

public class ImagePreviewActivity extends BaseActivity implements
		View.OnClickListener {

	private ViewPager pager;
	private int startIndex;
	private ArrayList<String> images = new ArrayList();
	ImageView closeButton;
	TextView counterText, downloadButton;
	/**
	 * "1" hides the download button and makes downloadImage refuse. It is read from the intent
	 * extra, with "0" as the default.
	 */
	private String disableDownload;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_close:
			this.finish();
			break;
		case R.id.btn_download:
			if(hasStoragePermission()){ 
				downloadImage();
			} else { 
				//This is the code that requests permission.
				ActivityCompat.requestPermissions(this, new String[]{
						Manifest.permission.WRITE_EXTERNAL_STORAGE
				}, 101);
				//The onRequestPermissionsResult() will be called when the
				//permission is granted or denied
			}

			break;
		}
	}
	/**
	 * On Android 13 and later no check is made and the result is always true. Below that, the
	 * result is whether WRITE_EXTERNAL_STORAGE is granted.
	 */
	private boolean hasStoragePermission()	{
		//Getting the permission status
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			return true;}
		//If permission is granted returning true
		if (ContextCompat.checkSelfPermission(ImagePreviewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			return true;}
		//If permission is not granted returning false
		return false;
	}

	private void downloadImage(){

		Log.d("phototag4","disable download: "+disableDownload);

		// Checked here as well as by hiding the button, because the permission callback can also
		// reach this method.
		if (disableDownload.equals("1")){
			Toast toast = Toast.makeText(getApplicationContext(),"Download not available !",Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ImagePreviewActivity.this);
		String currentSchoolCode = prefs.getString("CurrentSchoolCode", "0");
		Log.d("phototag4","current school code: "+currentSchoolCode);
		// The source URL joins the gallery base, the school code saved under CurrentSchoolCode
		// (default "0"), the upload path and the file name of the page now shown. The same name is
		// used for the saved file.
		String url = ServerUrls.GALLERY_BASE_URL+currentSchoolCode+ServerUrls.ADMIN_UPLOAD_PATH+images.get(pager.getCurrentItem());

		String fileName = images.get(pager.getCurrentItem());

		Toast toast = Toast.makeText(getApplicationContext(),R.string.download_start,Toast.LENGTH_SHORT);

		toast.show();

		Uri downloadUri = Uri.parse(url);
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);

		//Set a description of this download, to be displayed in Downloads app notifications.
		request.setDescription("File Download ....");
		request.setTitle("FileDownload");

		request.allowScanningByMediaScanner();

		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);
		/*Get an instance of DownloadManager class*/
		DownloadManager manager = (DownloadManager)getSystemService(DOWNLOAD_SERVICE);

		/*Queue the download request*/
		manager.enqueue(request);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_image_preview);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			images = extras.getStringArrayList("images");
			startIndex = extras.getInt("currentItem");
			disableDownload = extras.getString("DisableDownload", "0");
		}
		closeButton = findViewById(R.id.button_close);
		counterText = findViewById(R.id.text_counter);
		downloadButton = findViewById(R.id.btn_download);

		if (disableDownload.equals("1")){
			downloadButton.setVisibility(View.INVISIBLE);
		}

		closeButton.setOnClickListener(this);
		downloadButton.setOnClickListener(this);

		pager = findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(this, images));

		// Posted so the page change and the counter run after the pager has been laid out. A
		// startIndex of 2 opens the third image and shows "3 of N".
		pager.post(new Runnable() {
			@Override
			public void run() {
				counterText.setText(String.format("%d of %d",
						startIndex + 1, images.size()));
				pager.setCurrentItem(startIndex);
			}
		});

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,	int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				// Positions are zero-based, so one is added for display: page 0 of 5 images reads
				// "1 of 5".
				counterText.setText(String.format("%d of %d", position + 1,
						images.size()));
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		//Checking the request code of our request
		if(requestCode == 101){ 
			//If permission is granted
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				downloadImage();
			}else{ 
				//Without the permission, still download on Android 11 and above
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
					downloadImage();
				}else{
					// Below Android 11, a refusal ends with a toast and no download.
					Toast.makeText(this,R.string.no_permission,Toast.LENGTH_SHORT).show();
				}
			}		  
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}

	}
}
