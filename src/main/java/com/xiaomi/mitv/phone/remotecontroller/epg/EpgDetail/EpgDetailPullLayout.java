/*
 * A pull-to-zoom detail screen for a program guide entry. The header shows the program poster,
 * with a blurred copy as its background, plus the channel number and name and buttons to change
 * channel, cast, and play on the phone. The content area is a three-tab pager kept in step with a
 * PagerTitleV2 tab strip. setActivity must be called before the first initLayout, because
 * initLayout builds the views and the adapter from the activity. After that first call, initLayout
 * skips building views and only reloads a changed poster, rebinds the channel and refreshes the
 * visible fragment.
 */
package com.xiaomi.mitv.phone.remotecontroller.epg.EpgDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlerio.airkan.common.aidl.ParcelDeviceData;
import com.evlerio.phone.remotecontroller.widget.PagerTitleV2;
import com.xiaomi.mitv.transport.callback.RequestCallback;
import com.xiaomi.mitv.epg.model.Channel;
import com.xiaomi.mitv.phone.assistant.DeviceManager;
import com.xiaomi.mitv.phone.assistant.utils.OttUtils;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.DeviceRegistry;
import com.xiaomi.mitv.phone.remotecontroller.common.ui.pulltozoom.PullToZoomLayout;
import com.xiaomi.mitv.phone.remotecontroller.stats.tracker.EventTracker;
import com.xiaomi.mitv.phone.remotecontroller.epg.EpgDataManager;
import com.xiaomi.mitv.phone.remotecontroller.epg.ui.MyTextView;
import com.xiaomi.mitv.phone.remotecontroller.milink.activity.MiWifiRCActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.ActivityNavigator;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.PlaybackLauncher;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadConfig;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoader;
import com.xiaomi.mitv.phone.remotecontroller.utils.imageLoader.ImageLoadListener;

import java.util.ArrayList;

import miui.util.ImageUtils;
import miui.video.MiVideoUtils;

import valdezo.valdezo.R;

public class EpgDetailPullLayout extends PullToZoomLayout {
	/**
	 * Supplies the program, channel, media list and fragment manager. It must be set before the
	 * first initLayout, since the FragmentAdapter built there asks it for its support fragment
	 * manager.
	 */
	EPGDetailActivityV53 activity;
	private ImageView realPoster;
	private ImageView bgPoster;
	private View headerView;
	protected PagerTitleV2 pagerTitle;
	protected ViewPager viewPager;
	private FragmentAdapter adapter;
	private View contentView;

	public EpgDetailPullLayout(Context context) {
		super(context);
	}

	public EpgDetailPullLayout(Context context, AttributeSet atts) {
		super(context, atts);
	}

	/**
	 * Sends one image request for the poster with a default placeholder. The listener then blurs
	 * the same loaded image into focusPoster, so both the sharp and the blurred views come from
	 * one download.
	 */
	private static void loadPoster(Context context,
			String loadPosterUrl, ImageView poster, ImageView focusPoster) {
		ImageLoadConfig.ImageLoadRequest imageLoadRequest =  ImageLoader.with(context).load(loadPosterUrl);
				imageLoadRequest .placeholderResId= R.drawable.pic_poster_defalt;
				imageLoadRequest.loadListener = new PosterLoadListener(context,
						focusPoster);
				imageLoadRequest.into( poster);

	}
	private static void blurBackground(Drawable poster, ImageView focusPoster) {
		Bitmap bitmap = null;
		try {
			if (poster != null) {
				try {
					bitmap = ActivityNavigator.drawableToBitmap(poster);
					final Bitmap blurBackBitmap = Bitmap.createBitmap(
							bitmap.getWidth(), bitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					ImageUtils.fastBlur(bitmap, blurBackBitmap, 80);

					focusPoster.setImageBitmap(blurBackBitmap);
							bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} finally {

		}
	}

	private boolean initialized = false;

	/**
	 * Wired to the poster only when setChannel found a non-empty phone_id that MiVideoUtils
	 * reports as supported.
	 */
	private void playChannel(Channel channel) {
		MiVideoUtils.play(activity, channel.phone_id);
	}

	/**
	 * Does nothing unless the load succeeded and an image arrived. It converts the image to a
	 * bitmap, blurs it into a new ARGB_8888 bitmap of the same size, shows that in focusVideo,
	 * then recycles the intermediate bitmap. Any exception is printed, leaving the view's previous
	 * image.
	 */
	private static void blurOnLoad(final ImageView focusVideo,
			boolean processStatus, Object object) {
		// blur background
		if (processStatus) {
			Bitmap bitmap = null;
			try {
				if (null != object) {
					try {
						// PosterLoadListener wraps Bitmap results in a BitmapDrawable so this cast
						// holds. A non-Drawable object throws here and ends in the catch below.
						bitmap = ActivityNavigator.drawableToBitmap((Drawable) object);
						Bitmap blurBackBitmap = Bitmap.createBitmap(
								bitmap.getWidth(), bitmap.getHeight(),
								Bitmap.Config.ARGB_8888);
						ImageUtils.fastBlur(bitmap, blurBackBitmap, 80);
						focusVideo.setImageBitmap(blurBackBitmap);
						bitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} finally {

			}

		}
	}

	/**
	 * Called from tab clicks. Exceptions from the pager are printed rather than thrown.
	 */
	private void selectPage(final int tab) {
		try {
			viewPager.setCurrentItem(tab);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Has three outcomes. With no connection it shows the not-connected message, with a connection
	 * but an empty deviceId it shows the not-ready message, and otherwise it asks EpgDataManager
	 * to switch to this channel for the current program id.
	 */
	private void enterChannel(Channel channel) {
		if (!DeviceRegistry.DeviceManager.getInstance().isConnected()) {
			PlaybackLauncher.showDeviceNotConnected(activity);
		} else {
			if (TextUtils.isEmpty(DeviceRegistry.DeviceManager.getInstance().deviceId)) {
				PlaybackLauncher.showDeviceNotReady(activity);
			} else {
				EpgDataManager.changeChannel(channel,
						activity.program._id);
			}
		}
	}

	private void stopFragments() {
		if (adapter != null && adapter.fragments != null) {
			for (int i = 0; i < adapter.fragments.size(); i++) {
				EpgDetailFragment fragment = adapter.fragments.get(i);
				if (fragment != null) {
					fragment.onStop();
				}
			}
		}
	}


	private void initHeader() {
		headerView = getHeaderView();
		bgPoster = (ImageView) headerView.findViewById(R.id.bg_poster);
		realPoster = (ImageView) headerView.findViewById(R.id.real_poster);
		if(AppConfig.isTranslucentStatusBar(activity)){
			setDragMarginTop(ActivityNavigator.getStatusBarHeight()
					+getResources().getDimensionPixelOffset(R.dimen.actionbar_height)
					-getResources().getDimensionPixelOffset(R.dimen.margin_17)
			);
		}else{
			setDragMarginTop(getResources().getDimensionPixelOffset(R.dimen.actionbar_height)
					+getResources().getDimensionPixelOffset(R.dimen.system_status_bar_height));
		}
		if (AppConfig.isChannelChangeSupported()) {
			findViewById(R.id.btn_change_channel).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.btn_change_channel).setVisibility(View.INVISIBLE);
		}
		findViewById(R.id.btn_cast_screen).setOnClickListener(
				v -> playOnMilink());

	}

	/**
	 * Records a cast click, then exactly one result code per path. No connected Milink device
	 * gives 99 and a long toast. A device but null or empty mediaInfos gives 100 and the no-video
	 * toast. Otherwise enterVideo runs and its callback records the outcome.
	 */
	private void playOnMilink() {
		EventTracker.CastStats.getInstance();
		EventTracker.CastStats.onCastClick();
		boolean isMilinkOnline = com.xiaomi.mitv.phone.remotecontroller.milink.MilinkManager
				.getInstance().getConnectedDevice() != null;
		if (isMilinkOnline) {

			if (activity.mediaInfos != null && activity.mediaInfos.size() > 0) {

				OttUtils.enterVideo(activity, activity.mediaInfos,
						new RequestCallback() {

							@Override
							public void onSuccess(String response, byte[] data) {
								LogUtil.log("enterVideo",
										"enter video success");
								EventTracker.CastStats
										.getInstance();
								EventTracker.CastStats
										.onCastResult(-1);
								DeviceManager.getInstance();
								ParcelDeviceData dev = DeviceManager
										.getConnectedDevice();
								// On success it records -1 and opens the remote-control screen as
								// single-top. The "mac" extra is always present, holding an empty
								// string when no device is connected.
								Intent intent = new Intent(
										getContext(),
										MiWifiRCActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
								if (dev != null) {
									intent.putExtra("mac",
											dev.mac);
								} else {
									intent.putExtra("mac", "");
								}
								activity.startActivity(intent);
							}

							@Override
							public void onFailure(int code, String message) {
								LogUtil.log("enterVideo",
										"enter video failed:" + code
												+ ",msg:" + message);
								EventTracker.CastStats
										.getInstance();
								EventTracker.CastStats
										.onCastResult(code);
								// Codes 101 and 103 share the no-video tip, and every other
								// failure code shows the no-response tip. For example, code 102
								// shows no-response.
								switch (code) {
								case 101:
								case 103:
									Toast.makeText(activity,
											R.string.epg_no_video_tips,
											Toast.LENGTH_SHORT).show();
									break;
								default:
									Toast.makeText(
											activity,
											R.string.tv_noresponse_tips,
											Toast.LENGTH_SHORT).show();
									break;
								}

							}

						});
			} else {
				EventTracker.CastStats
						.getInstance();
				EventTracker.CastStats
						.onCastResult(100);
				Toast.makeText(activity, R.string.epg_no_video_tips,
						Toast.LENGTH_SHORT).show();
			}

		} else {
			EventTracker.CastStats
					.getInstance();
			EventTracker.CastStats
					.onCastResult(99);
			Toast.makeText(activity, R.string.no_milink_device,
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A null channel returns early and leaves the previous channel's views as they were. An empty
	 * number hides both the number and the change button, even when initLayout made the button
	 * visible. Otherwise only the button's click target is set.
	 */
	private void setChannel(Channel channel) {
		if (null == channel)
			return;
		// set channel
		if (!TextUtils.isEmpty(channel.number)) {
			((TextView) findViewById(R.id.channel_number))
					.setText(channel.number);
			findViewById(R.id.btn_change_channel).setOnClickListener(
					v -> enterChannel(channel));
		} else {
			findViewById(R.id.channel_number).setVisibility(View.INVISIBLE);
			findViewById(R.id.btn_change_channel).setVisibility(View.INVISIBLE);
		}
		if (!TextUtils.isEmpty(channel.name))
			((TextView) findViewById(R.id.channel_name)).setText(channel.name);
		else
			findViewById(R.id.channel_name).setVisibility(View.INVISIBLE);
		// set play on phone button
		if (!TextUtils.isEmpty(channel.phone_id)
				&& MiVideoUtils.isSupportTVLiveIntent(channel.phone_id)) {
			// The phone-play badge and poster click exist only when phone_id is non-empty and
			// supported. The else branch clears the listener and accessibility so a previous
			// channel's action does not linger.
			headerView.findViewById(R.id.btn_phone_play).setVisibility(
					View.VISIBLE);
			realPoster.setOnClickListener(v -> playChannel(channel));

			realPoster
					.setImportantForAccessibility((View.IMPORTANT_FOR_ACCESSIBILITY_YES));
			realPoster.setContentDescription(getContext().getString(
					R.string.play_mi_video));
		} else {
			headerView.findViewById(R.id.btn_phone_play).setVisibility(
					View.GONE);
			realPoster.setOnClickListener(null);
			realPoster
					.setImportantForAccessibility((View.IMPORTANT_FOR_ACCESSIBILITY_NO));
		}
	}

	/**
	 * Holds the poster URL last requested, so repeated initLayout calls with the same URL skip the
	 * reload.
	 */
	private String lastPoster = null;

	public final void initLayout() {
		if (!initialized) {
			headerView = getHeaderView();
			bgPoster = (ImageView) headerView.findViewById(R.id.bg_poster);
			realPoster = (ImageView) headerView.findViewById(R.id.real_poster);
			// With a translucent status bar, the drag margin is status bar height plus action bar
			// height minus margin_17. Otherwise it is action bar height plus the fixed status bar
			// dimension.
			if(AppConfig.isTranslucentStatusBar(activity)){
				setDragMarginTop(ActivityNavigator.getStatusBarHeight()
						+getResources().getDimensionPixelOffset(R.dimen.actionbar_height)
						-getResources().getDimensionPixelOffset(R.dimen.margin_17)
				);
			}else{
				setDragMarginTop(getResources().getDimensionPixelOffset(R.dimen.actionbar_height)
						+getResources().getDimensionPixelOffset(R.dimen.system_status_bar_height));
			}
			if (AppConfig.isChannelChangeSupported()) {
				findViewById(R.id.btn_change_channel).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.btn_change_channel).setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.btn_cast_screen).setOnClickListener(
					v -> playOnMilink());

			contentView = getContentView();
			pagerTitle = (PagerTitleV2) contentView.findViewById(R.id.pager_title);
			pagerTitle.setTabInterval(R.dimen.margin_220);
			pagerTitle.setIndicatorSize(getResources().getDimensionPixelSize(R.dimen.margin_72),
					getResources().getDimensionPixelSize(R.dimen.margin_6));

			pagerTitle.bringToFront();
			// viewPager must be assigned before the adapter is built, because the FragmentAdapter
			// constructor registers itself on viewPager.
			viewPager = (ViewPager) contentView.findViewById(R.id.content_pager);
			adapter = new FragmentAdapter();

			ArrayList<View> views = new ArrayList<View>();
			int padding = getResources().getDimensionPixelSize(R.dimen.margin_40);
			MyTextView tv;
			// The three labels follow getItem's order of channel, program info and comments,
			// matching getCount.
			int[] tabText={R.string.channel, R.string.app_detail_info, R.string.app_detail_comments};
			for (int i = 0; i < 3; i++) {
				tv = (MyTextView) View.inflate(getContext(), R.layout.my_text_view, null);
				// The bottom padding is 9 px less than the top. If margin_40 resolves to 40 px,
				// the top is 40 and the bottom 31.
				tv.setPadding(0, padding, 0, padding - 9);
				tv.setText(tabText[i]);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				views.add(tv);
			}
			// Marks the first tab selected to match the pager's initial item 0.
			views.get(0).setSelected(true);

			pagerTitle.setTabs(views);
			pagerTitle.setOnPagerTitleListener(new PagerTabListener(this));
			initialized = true;
		}

		// With no activity, the views stay built but nothing is bound or refreshed.
		if (null != activity) {
			// set poster and blur background
			if (activity.program != null && null != activity.program.poster && (lastPoster == null
					|| lastPoster.length() == 0 || !lastPoster.equals(activity.program.poster))) {
				lastPoster = activity.program.poster;
				loadPoster(activity, activity.program.poster, realPoster,bgPoster);
			}
			setChannel(activity.channel);
			// Lets the visible fragment reload its data on each initLayout after the first.
			adapter.resumeCurrent();
		}

	}

	public void setActivity(EPGDetailActivityV53 activity) {
		this.activity = activity;
	}

	/**
	 * Forwards the clicked tab index to selectPage. It is a static class holding an explicit
	 * layout reference.
	 */
	private static final class PagerTabListener implements PagerTitleV2.OnTitleClickListener {
		private final EpgDetailPullLayout layout;

		PagerTabListener(EpgDetailPullLayout layout) {
			this.layout = layout;
		}

		@Override
		public void onTitleClick(int index) {
			layout.selectPage(index);
		}
	}

	/** Blurs the loaded poster into the header background. */
	private static final class PosterLoadListener implements ImageLoadListener.OnLoadCompleteListener {
		private final Context context;
		private final ImageView bgPoster;

		PosterLoadListener(Context context, ImageView bgPoster) {
			this.context = context;
			this.bgPoster = bgPoster;
		}

		@Override
		public void onLoadComplete(boolean success, ImageView view, Object image) {
			// Bitmaps are wrapped so blurOnLoad's Drawable cast works, and any other object is
			// passed through unchanged.
			blurOnLoad(bgPoster, success, image instanceof Bitmap
					? new BitmapDrawable(context.getResources(), (Bitmap) image) : image);
		}
	}

	/**
	 * Acts as both pager adapter and page listener. FragmentPagerAdapter calls getItem only when
	 * the fragment manager has no fragment for a position, so fragments holds only pages created
	 * through this adapter.
	 */
	public final class FragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		SparseArray<EpgDetailFragment> fragments = new SparseArray<>();

		public FragmentAdapter() {
			super(activity.getSupportFragmentManager());
			viewPager.setAdapter(this);
			viewPager.addOnPageChangeListener(this);
		}

		private void releaseFragments() {
			if (fragments != null) {
				for (int i = 0; i < fragments.size(); i++) {
					EpgDetailFragment fragment = fragments.get(i);
					if (fragment != null) {
						fragment.onStop();
					}
				}
			}
		}

		/**
		 * Refreshes just the fragment at the current item, and only if it is already resumed. A
		 * position with no recorded fragment is skipped.
		 */
		public final void resumeCurrent() {
			if (fragments != null) {
				final EpgDetailFragment fragment = fragments.get(viewPager.getCurrentItem());
				if (fragment != null && fragment.isResumed()) {
					fragment.refresh();
				}
			}
		}

		@Override
		public final int getCount() { return 3; }

		@Override
		public final Fragment getItem(final int i) {
			EpgDetailFragment fragment = null;
			switch (i) {
				case 0:
					fragment = new ChannelFragment();
					break;
				case 1:
					fragment = new ProgramInfoFragment();
					break;
				case 2:
					fragment = new CommentFragment();
					break;
			}
			// Stored by position so resumeCurrent and onPageSelected can look the page up by
			// index.
			fragments.put(i, fragment);
			return fragment;
		}

		@Override
		public final void onPageScrollStateChanged(int state) { }

		@Override
		public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// Moves the tab indicator with the drag offset in pixels while the page scrolls.
			pagerTitle.scrollIndicator(position, positionOffsetPixels);
		}

		@Override
		public final void onPageSelected(int position) {
			// Syncs the tab strip first, then refreshes the newly shown page. The comments
			// fragment is set active only on position 2, so selecting position 1 sets it inactive.
			// A cast failure is printed rather than thrown.
			pagerTitle.setCurrentTab(position);
			if (fragments != null && fragments.get(position) != null) {
				fragments.get(position).refresh();
			}
			try {
				CommentFragment fragment = (CommentFragment) fragments
						.get(2);
				if (fragment != null) {
					fragment.setActive(position == 2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
