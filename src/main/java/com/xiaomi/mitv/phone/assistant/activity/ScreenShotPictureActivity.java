/*
 * Shows one screenshot, either decoded from a local file path or fetched from a URL through
 * ImageLoader, and offers one action that depends on the source. onResume picks the source from
 * the intent: a non-empty EXTRA_URL means remote, otherwise EXTRA_PATH is read as a file. It then
 * installs the title and action button. A remote load reports back through WeakActivityHolder,
 * which drops the result once the activity is gone or finishing. A local screenshot can be passed
 * on to ScreenShotSubmitActivity when AppConfig enables submission, and a remote one can be saved
 * as a JPEG under DCIM/Screenshots and handed to the media scanner.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.xiaomi.mitv.phone.assistant.ui.widget.FlexImageView;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadListener;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.Date;

import valdezo.valdezo.R;

public class ScreenShotPictureActivity extends BaseActivity{
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_PATH = "path";
	private static final String TAG = "ScreenShotPicture";
	private ImageView imageView;
	/**
	 * Set in onResume. True when the intent carries no usable EXTRA_URL, which selects file
	 * decoding, the submit action and ShareClickListener instead of the network load and the save
	 * action.
	 */
	private boolean isLocal;
	
	private void initLayout() {
        setContentView(R.layout.activity_screen_shot_picture_viewer);
        ((RelativeLayout)findViewById(R.id.scree_shot_show_pic_layout)).setBackgroundColor(Color.DKGRAY);
    }
	
	/**
	 * A null bitmap is ignored, so a failed load keeps whatever the view already shows.
	 */
	private void showBitmap(Bitmap bm) {
		if (bm != null) {
			imageView.setImageBitmap(bm);
		}
	}
	
	// Holds the activity weakly so a pending image load does not leak it
	private static final class WeakActivityHolder {
        
        WeakReference<ScreenShotPictureActivity> activityRef;
        ImageLoadListener.OnLoadCompleteListener loadCallback;
        
        WeakActivityHolder(ScreenShotPictureActivity activity) {
            if (activity != null) {
                activityRef = new WeakReference<>(activity);
            }
            
            loadCallback = new ImageLoadListener.OnLoadCompleteListener() {
                
                @Override
                public final void onLoadComplete(boolean bLoaded, final ImageView imageView, final Object image) {
                    // Returns early when the activity was collected or is finishing, so a late
                    // callback does not touch a finished activity's views.
                    if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
                        return;
                    }
                    
                    // Only a successfully loaded Bitmap is shown; other image types and failed
                    // loads leave the view unchanged.
                    if (bLoaded && image != null && image instanceof Bitmap) {
                        activityRef.get().showBitmap((Bitmap)image);
                    }
                }
            };
        }
    }

	private void initLayoutAlt(){
		setContentView(R.layout.activity_screen_shot_picture_viewer);
        ((RelativeLayout)findViewById(R.id.scree_shot_show_pic_layout)).setBackgroundColor(Color.DKGRAY);
    }
	
	private void updateTitleAndAction() {
		if(isLocal){
			setTitle(R.string.milink_screenshot_pic);

            if (AppConfig.isScreenShotSubmitEnabled()) {
				setAction(R.string.submit_screen_shot_show, R.drawable.small_btn_light, true, new ShareClickListener());
			}
		}
		else{
			setTitle("截屏秀图片");
			setAction(R.string.save, R.drawable.small_btn_light, true, new SaveClickListener());
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLayoutAlt();
    }
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// This runs on every resume, so the image is decoded or requested again each time the
		// activity returns to the foreground.
		Intent itt = this.getIntent();
		String url = itt.getStringExtra(EXTRA_URL);
		// A null or empty URL falls back to the path extra. For example, url "" with path
		// "/sdcard/a.png" takes the local branch and sets isLocal.
		if (url == null || url.length() == 0) {
			isLocal = true;
			url = itt.getStringExtra(EXTRA_PATH);
		} else {
			isLocal = false;
		}
		
		imageView = (ImageView)findViewById(R.id.scree_shot_show_pic);
		if (isLocal) {
			try {
				FileInputStream fis = new FileInputStream (url);
				// decodeStream returns null for data it cannot decode, which clears the view; open
				// and read errors go to the catch and are only logged.
				Bitmap bm = BitmapFactory.decodeStream(fis);
				imageView.setImageBitmap(bm);
				fis.close();
			} catch (Exception e){
                LogUtil.log(TAG, "local screenshot file not found: " + url);
            }
		} else {
			// With noTargetView set, the loader does not bind the image to a view itself; the
			// result arrives in the weak callback, which calls showBitmap.
			ImageLoadConfig.ImageLoadRequest request = ImageLoader.with(getBaseContext()).load(url);
			request.noTargetView = true;
			// The listener is an inner class of the holder, so it keeps the holder reachable while
			// the activity is held only weakly.
			request.listener = new WeakActivityHolder(this).loadCallback;
			request.fullSize = true;
			request.load();
		}
		
		// Local images get the submit action only when AppConfig enables it; remote images always
		// get the save action.
		if(isLocal){
			setTitle(R.string.milink_screenshot_pic);

            if (AppConfig.isScreenShotSubmitEnabled()) {
				setAction(R.string.submit_screen_shot_show, R.drawable.small_btn_light, true, new ShareClickListener());
				setActionText(R.string.submit_screen_shot_show);
			}
		}
		else{
			setTitle("截屏秀图片");
			setAction(R.string.save, R.drawable.small_btn_light, true, new SaveClickListener());
			setActionText(R.string.save);
		}
	}
	private final class ShareClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
			
			Intent intent = new Intent(ScreenShotPictureActivity.this, 
					ScreenShotSubmitActivity.class);
			// Forwards the local file path, not a URL; this listener is attached only in the local
			// branch.
			String filePath = getIntent().getStringExtra(ScreenShotPictureActivity.EXTRA_PATH);
			intent.putExtra("file", filePath);
            intent.putExtra("backActivityName", "MiWifiRCActivity");
			startActivity(intent);
		}
    }
	
	private final class SaveClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            final FlexImageView finfo = (FlexImageView)findViewById(R.id.scree_shot_show_pic);
			// The layout view must be a FlexImageView. A null bitmap means the remote load has not
			// finished, so a toast is shown and nothing is written.
			final Bitmap bm = finfo.getImageBitmap();
			if (bm == null) {
				Toast.makeText(getBaseContext(), "图片加载未完成", Toast.LENGTH_SHORT).show();
				return;
			}
			final Intent itt = getIntent();
			// Save is attached only for remote images, where EXTRA_URL is non-empty.
			final String url = itt.getStringExtra(EXTRA_URL);
            LogUtil.trace();

            // The name is the last path segment before ".jpg?". For "…/img/shot123.jpg?v=2",
            // endInd points at the dot and sind at the slash before it, giving
            // "MITVScreenshot_shot123.jpg". Without ".jpg?", endInd is -1, sind is also -1, and
            // the current Date's toString is used instead.
            final int endInd = url.lastIndexOf(".jpg?");
            final int sind = url.lastIndexOf('/', endInd);
            LogUtil.trace();
            LogUtil.trace();
            String fn;
            if (sind > 0 && endInd > sind) {
                fn = "MITVScreenshot_"+url.substring(sind + 1, endInd)+".jpg";
            } else {
                fn = "MITVScreenshot_"+(new Date()).toString()+".jpg";
            }

            // The target is the public DCIM/Screenshots folder, created on first use.
            final File sd = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Screenshots");
			final String path = sd.getAbsolutePath()+"/"+fn;
            if (!sd.exists()) {
                LogUtil.trace();
                sd.mkdirs();
            }
			boolean saveOk = false;
			LogUtil.trace();
			try {
				final FileOutputStream fos = new FileOutputStream(path);
				LogUtil.trace();
				// Uses JPEG quality 100. saveOk holds compress's result, and any exception from
				// opening, writing or scanning resets it to false.
				saveOk = bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.close();
				// Added to the gallery by the media scanner: from API 29 (the target is 33) the
				// media store refuses an insert that names the file ("_data").
				MediaScannerConnection.scanFile(getBaseContext(), new String[] {path},
						new String[] {"image/jpeg"}, null);
			} catch (Exception e) {
				saveOk = false;
			}
			if (saveOk) {
				LogUtil.trace();
				Toast.makeText(getBaseContext(), "已保存至手机相册", Toast.LENGTH_LONG).show();
			} else {
				LogUtil.trace();
				Toast.makeText(getBaseContext(), "保存失败", Toast.LENGTH_SHORT).show();
			}
		}
    }
}
