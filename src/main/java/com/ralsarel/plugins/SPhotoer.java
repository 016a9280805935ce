/*
 * Lets the host pick a square portrait image. The static cropPhoto(int,int,int) stores the source
 * and the crop size, asks for the camera permission if needed, and then opens either the camera or
 * the gallery. onActivityResult passes the returned image Uri to the system crop activity. When
 * the crop finishes, the cropped JPEG's path is sent to the host as "0;<path>". The static
 * photoWay and crop size are shared with the instance registered under "SPhotoer", so initialize
 * must have run on that instance first.
 */
package com.ralsarel.plugins;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.SodaUnityContext;
import com.ixmevia.sdk.permission.PermissionGen;
import com.ixmevia.sdk.utils.AppUtils;
import com.ixmevia.sdk.utils.PluginBase;
import com.ixmevia.sdk.utils.PluginsUtils;

import java.io.File;
import java.io.FileOutputStream;

public class SPhotoer extends PluginBase {
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	/**
	 * These request codes are passed to startActivityForResult and matched again in
	 * onActivityResult.
	 */
	public static final int RID_NONE = 0,
            RID_PHOTOTAKE = 101001,  //拍照 
            RID_PHOTOSELECT = 101002, //选择 
            RID_PHOTOZOOM = 101003,  //缩放 

            RID_CROPRESULT = 101004; //裁剪
	/**
	 * Kept apart from the RID codes so onRequestPermissionsResult reacts only to the camera
	 * request made in cropPhoto(int,int,int).
	 */
	private static final int REQUEST_CODE = 1000034;
	
	/**
	 * Defaults to 400x400 and is overwritten by every cropPhoto(int,int,int) call.
	 */
	private static int crop_width = 400, crop_height = 400;
	
	private static int photoWay;
	private String packageName;
	public File storedRoot;
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE) {
        	// An empty result array means the request was interrupted, so nothing is launched.
        	if (grantResults.length == 0) return;
        	// A single denied permission shows the localized toast and stops; only when every
        	// permission is granted does the stored way get launched.
        	for (int i = 0; i < permissions.length; i++) {
        		if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
        			Toast.makeText(SodaSDK.getInstance().getContext(),
                            SodaSDK.getInstance().getLocalization("permission_camera_failed"),
                            Toast.LENGTH_LONG).show();
        			return;
        		}
        	}
        	cropPhoto();
        }
    }
	
	@Override
	public void initialize(SodaUnityContext context) {
		super.initialize(context);
		// storedRoot, packageName and getUriForFile all depend on activity being set here.
		activity = context;
		storedRoot = activity.getFilesDir();
        packageName = this.activity.getApplication().getPackageName();
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    Uri url;
	    switch (requestCode) {
	    case RID_PHOTOTAKE://拍照 
	        // The camera wrote to temp.jpg through EXTRA_OUTPUT, so the Uri is rebuilt the same
	        // way as in takePhoto instead of being read from data.
	        if (resultCode != Activity.RESULT_CANCELED) {
	            url = getUriForFile(getStoredPath("temp.jpg"));
	            cropPhoto(url);
	        }
	        break;

	    case RID_PHOTOSELECT: //选择
	        // 文件浏览 
	        if (resultCode != Activity.RESULT_CANCELED && data != null) {
	            url = data.getData();
	            cropPhoto(url);
	        }
	        break;

	    case RID_PHOTOZOOM: //缩放
	        File pic = getCropedStorePath();
	        // The file was deleted before the crop started, so a file found here was written by
	        // this crop.
	        if ((resultCode != Activity.RESULT_CANCELED) && (pic.isFile())) {
	            AppUtils.logD("onCropPhotoResult file:" + pic.getAbsolutePath());
	    	    activity.sendCallback("OnPortraitCallback", "0;" + pic.getAbsolutePath());
	        }
	        break;
	    }
	}
	
	/**
	 * Stores the way and the crop size in static fields because the permission request is answered
	 * asynchronously; the no-argument overload and the crop read them later. Way 1 takes a photo,
	 * any other value opens the gallery.
	 */
	public static void cropPhoto(int way, int width, int height) {
		photoWay = way;
		crop_width = width;
		crop_height = height;
		String[] perms = {Manifest.permission.CAMERA};
		if (PermissionGen.isNeedPermissions(SodaSDK.getInstance().getContext(), perms)) {
			PermissionGen.with(SodaSDK.getInstance().getContext())
			.addRequestCode(REQUEST_CODE)
			.permissions(perms)
			.request();
		} else {
			cropPhoto();
		}
	}
	
	/**
	 * Relies on the instance registered in PluginsUtils under "SPhotoer"; photoWay 1 means camera,
	 * and any other value means gallery.
	 */
	public static void cropPhoto() {
		SPhotoer photoer = (SPhotoer) PluginsUtils.getInstance().pluginsMap.get("SPhotoer");
		if (photoWay == 1) {
			photoer.takePhoto(RID_PHOTOTAKE);
		} else {
			photoer.selectPhoto(RID_PHOTOSELECT);
		}
	}
	
	public File getStoredPath(final String filename) {
        return new File(storedRoot, filename);
    }
	
	public Uri getUriForFile(final File file) {
        // From N onward, file Uris given to other apps are rejected, so a FileProvider content Uri
        // is used. For example, package "a.b" with no meta-data gives the authority
        // "a.b.provider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	try {
				ApplicationInfo info = activity.getPackageManager().getApplicationInfo
						(activity.getPackageName(), PackageManager.GET_META_DATA);
				// authority suffix of the FileProvider, configurable through manifest meta-data
				String auth = info.metaData == null ? ".provider"
						: info.metaData.getString("SODA_PROVIDER", ".provider");
				AppUtils.logD("getProvider :" + auth);
        		return FileProvider.getUriForFile(activity, packageName + auth, file);
			} catch (PackageManager.NameNotFoundException e) {
				// If the package lookup fails, the default ".provider" suffix is used.
				return FileProvider.getUriForFile(activity, packageName + ".provider", file);
			}
        }
        return Uri.fromFile(file);
    }
	
	private void takePhoto(int rid) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    // Points to the same temp.jpg that onActivityResult reads back for RID_PHOTOTAKE.
	    Uri out = getUriForFile(getStoredPath("temp.jpg"));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Lets the camera app write into the FileProvider Uri.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
	    activity.startActivityForResult(intent, rid);
	}
	
	private void selectPhoto(int rid) {
        // The picker lists external images, and the chosen Uri comes back in the result Intent's
        // data.
        Intent intent = new Intent(Intent.ACTION_PICK,null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_UNSPECIFIED);
        activity.startActivityForResult(intent, rid);
    }
	
	private File getCropedStorePath() {
        // This is one fixed path under the external cache, so each crop replaces the previous one.
        return new File(activity.getExternalCacheDir(), "ralsarel/croped.jpg");
	}
	
	private void cropPhoto(Uri url) {
		final File toSave = getCropedStorePath();
		File dir = toSave.getParentFile();
		// If the directory can't be created, the error is logged and no crop or callback happens.
		if (!dir.isDirectory()) {
			if (!dir.mkdirs()) {
			    AppUtils.logE("CropPhoto failed ,I/O error, can not access or create dir:" + dir.getAbsolutePath());
	            return;
			}
		}
	    // Deleting the old file keeps the isFile check in RID_PHOTOZOOM from reporting a stale
	    // image.
	    if (toSave.isFile()) {
	        toSave.delete();
	    }
	    Uri out = Uri.fromFile(toSave);
	    Intent intent = new Intent("com.android.camera.action.CROP");
	    intent.setDataAndType(url, IMAGE_UNSPECIFIED);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
	        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
	        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	    }
	    intent.putExtra("crop", "true"); // 设置允许裁剪
	    intent.putExtra("scale", true); /*黑边*/
	    // 裁剪框的比例 ，1：1
	    intent.putExtra("aspectX", 1);
	    intent.putExtra("aspectY", 1);

	    // 裁剪后输出图片的尺寸大小
	    intent.putExtra("outputX", crop_width);
	    intent.putExtra("outputY", crop_height);
	    intent.putExtra("noFaceDetection", true);
	    // The image is written to EXTRA_OUTPUT instead of being returned in the result Intent.
	    intent.putExtra("return-data", false);
	    intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
	    intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

	    activity.startActivityForResult(intent, RID_PHOTOZOOM);
	}
	
	/**
	 * Writes the bitmap at quality 100 in the given format, replacing any existing file;
	 * exceptions propagate to the caller.
	 */
	private void saveBitmap(Bitmap bitmap,File toSave,Bitmap.CompressFormat toFormat) throws Exception {
	    FileOutputStream fOut = new FileOutputStream(toSave.getAbsolutePath());
	    bitmap.compress(toFormat, 100, fOut);
	    fOut.flush();
	    fOut.close();
	}

}
