/*
 * Shows a vertically scrolling list of server-defined blocks, fetched page by page with Volley,
 * and turns each block into a view chosen by its ui_type id. onCreate sets up the list, the
 * pull-to-load layout and the first request. requestPage builds the paged URL and queues it, and
 * handleLoadResponse or handleError then updates the shared paging fields, the loading flag and
 * the adapter's block list. More pages are requested through onLoad, which is called by the
 * layout's pull-from-end gesture or by the scroll listener near the end of the list, and the
 * loading flag keeps a second request from starting while one is running. BlockAdapter gives every
 * position its own view type, so each block's view is built once in onCreateViewHolder.
 */
package com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.xiaomi.mitv.phone.remotecontroller.AppConfig;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.BaseActivity;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.DynamicsUrl;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.AdsBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.DimensAwareView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.DisplayListBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.GridListIcon;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ItemListBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.ListItemBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.PortBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.QuickLocalNavigateBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.SimpleBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.SingleAdBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.layout.SingleAdPosterBlockView;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.Block;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.DisplayItem;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.model.GenericBlock;
import com.xiaomi.mitv.phone.remotecontroller.dynamicsframework.swiperefresh.SwipeRefreshLayout;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;
import com.xiaomi.mitv.phone.remotecontroller.utils.volley.RequestQueueHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import valdezo.valdezo.R;

@SuppressLint("ResourceAsColor")
public class SwipeRefreshDFActivity2 extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
		SwipeRefreshLayout.OnLoadListener {

	private static final String TAG = "SwipeRefreshDFActivity2";

	/**
	 * Sent as page_size in every request URL.
	 */
	private static final int PAGE_SIZE = 30;

	SwipeRefreshLayout swipeRefreshLayout;
	private RecyclerView recyclerView;

	/**
	 * Outer block of the latest response; its child blocks are what the adapter shows, and its
	 * page info feeds nextPage and totalPages.
	 */
	Block currentBlock;
	/**
	 * Page number to request next, set to the response's page_num plus one; while it and
	 * totalPages are both 0, nothing has been loaded yet and page 1 is requested.
	 */
	int nextPage;
	/**
	 * Total page count from the latest response; requestPage sends nothing once nextPage exceeds
	 * it.
	 */
	int totalPages;
	/**
	 * True from sending a request until a successful response or onLoadFailed clears it; onLoad
	 * checks it so that scroll and pull triggers do not start a second request.
	 */
	boolean loading;
	/**
	 * Loading indicator container, shown in requestPage and hidden when a request ends; it must be
	 * looked up before the first requestPage call.
	 */
	View loadingGroup;
	private ImageView loadingImage;

	BlockAdapter adapter;
	/**
	 * Optional id from the launching intent, added to the request URL when it is not blank.
	 */
	private String extraId;

	/**
	 * Builds the view for one block from its ui_type id and returns null for ids not listed here.
	 * Callers replace null with a zero-height placeholder, so such blocks take a list slot but no
	 * space. AdsBlockView gets the application context, while the other views get the activity.
	 */
	private View createBlockView(Block<DisplayItem> block) {
		View blockView;
		switch (block.ui_type.id()) {
		case 257:
			blockView = new SingleAdPosterBlockView<>(this, block, null);
			break;
		case 100257:
			blockView = new SingleAdBlockView(this, block);
			break;
		case 101:
			blockView = new AdsBlockView(
					getApplicationContext(), block.items, 0);
			break;
		case 100201:
			blockView = new ItemListBlockView(this, block.items);
			break;
		case 100202:
			blockView = new ItemListBlockView(this, block.items);
			break;
		case 100203:
			blockView = new ListItemBlockView(this, block.items);
			break;
		case 201:
			blockView = new DisplayListBlockView(this, block.items);
			break;
		case 202:
			blockView = new QuickLocalNavigateBlockView(this, block.items);
			break;
		case 401:
			blockView = new PortBlockView<>(this, block, 0);
			// a port block without child blocks is not shown
			if (block.blocks == null || block.blocks.isEmpty()) {
				blockView = null;
			}
			break;
		case 219:
			blockView = new SimpleBlockView(this, block);
			break;
		case 100504:
			blockView = new GridListIcon<>(this, block, false);
			break;
		case 100505:
			blockView = new GridListIcon<>(this, block, true);
			break;
		default:
			blockView = null;
		}
		return blockView;
	}

	/**
	 * Volley error path: resets the loading state through onLoadFailed, then logs the error.
	 */
	private void handleError(VolleyError error) {
		onLoadFailed();

		LogUtil.log(TAG, "onErrorResponse: " + error);
	}

	private void handleResponse(JSONObject jsonObject) {

		if (jsonObject != null) {
			int status = -1;
			try {
				status = jsonObject.getInt("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			if (status == 0) {

				JSONObject data = null;
				try {
					data = jsonObject.getJSONObject("data");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (data != null) {
					GenericBlock generic = new com.google.gson.Gson().fromJson(
							data.toString(), GenericBlock.class);

					List blocks = generic.blocks;

					LogUtil.log(TAG, "blockList: " + blocks.size());
					if (!blocks.isEmpty()) {
						currentBlock = (Block) blocks.get(0);
						LogUtil.log(TAG,
								"blockList.get(0).blocks size: "
										+ ((Block) blocks.get(0)).blocks.size());
						totalPages = currentBlock.page.total();
						nextPage = currentBlock.page.page_num() + 1;
						if (currentBlock != null
								&& currentBlock.title != null) {
							setTitle(currentBlock.title);
						}
						adapter.addBlocks(((Block) blocks.get(0)).blocks);
						adapter.notifyDataSetChanged();
					}
					loading = false;
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							hideLoading();
						}
					});
					LogUtil.log(TAG, "DM: " + generic.toString());
				}
			} else {
				onLoadFailed();
			}
		}
	}

	private void handleBlockResponse(GenericBlock<DisplayItem> block) {

		List blocks = block.blocks;

		LogUtil.log(TAG, "blockList: " + blocks.size());
		if (!blocks.isEmpty()) {
			currentBlock = (Block) blocks.get(0);
			LogUtil.log(TAG,
					"blockList.get(0).blocks size: "
							+ ((Block) blocks.get(0)).blocks.size());
			totalPages = currentBlock.page.total();
			nextPage = currentBlock.page.page_num() + 1;
			if (currentBlock != null && currentBlock.title != null) {
				setTitle(currentBlock.title);
			}
			adapter.addBlocks(((Block) blocks.get(0)).blocks);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Success callback for every page request. A status of 0 with a data object is parsed with
	 * Gson into a GenericBlock. Only its first block is used, and that block's children are
	 * appended to the adapter, so each page adds to the list rather than replacing it. Any other
	 * status goes to onLoadFailed.
	 */
	private void handleLoadResponse(JSONObject jsonObject) {

		LogUtil.trace();
		if (jsonObject != null) {
			// Starts at 0 but becomes -1 when status is missing or not an int, so such a response
			// counts as a failure.
			int status = 0;
			try {
				status = jsonObject.getInt("status");
			} catch (JSONException e2) {
				e2.printStackTrace();
				status = -1;
			}
			if (status == 0) {

				JSONObject data = null;
				try {
					data = jsonObject.getJSONObject("data");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (data != null) {
					GenericBlock generic = new com.google.gson.Gson().fromJson(
							data.toString(), GenericBlock.class);

					List blocks = generic.blocks;

					LogUtil.log(TAG, "blockList: " + blocks.size());
					// Paging fields change only when the response holds a block; for example,
					// page_num 2 with total 5 sets nextPage to 3 and totalPages to 5.
					if (!blocks.isEmpty()) {
						currentBlock = (Block) blocks.get(0);
						LogUtil.log(TAG,
								"blockList.get(0).blocks size: "
										+ ((Block) blocks.get(0)).blocks.size());
						totalPages = currentBlock.page.total();
						nextPage = currentBlock.page.page_num() + 1;
						if (currentBlock != null
								&& currentBlock.title != null) {
							setTitle(currentBlock.title);
						}
						adapter.addBlocks(((Block) blocks.get(0)).blocks);
						adapter.notifyDataSetChanged();
					}
					// Cleared before the indicator is hidden, so a new onLoad can start while the
					// posted hideLoading is still pending.
					loading = false;
					// hideLoading runs in a later message on this thread's looper, not directly
					// inside the response callback.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							hideLoading();
						}
					});
					LogUtil.log(TAG, "DM: " + generic.toString());

				}
			} else {
				onLoadFailed();
			}
		}
	}

	/**
	 * Requests the next page unless every page is already loaded. It marks the load as running and
	 * shows the indicator before queueing, and the result arrives later in handleLoadResponse or
	 * handleError.
	 */
	private void requestPage() {
		AppConfig appconfig = AppConfig.getInstance();
		String linup_id = appconfig.getLineupId();
		RequestQueue queue = RequestQueueHolder.getRequestQueue();

		String url = DynamicsUrl.getBlockListUrl();
		// A blank or whitespace-only id is left out of the URL.
		if (extraId != null && !extraId.trim().equals("")) {
			url += "&id=" + extraId;
		}

		int nextRequestPage;
		// Both counters are 0 only before the first response, so page 1 is requested then. After
		// that nextPage is used until it passes totalPages: after page 3 of 3, nextPage is 4 and
		// no request is sent.
		if (nextPage == 0 && totalPages == 0) {
			nextRequestPage = 1;
		} else if (nextPage > totalPages) {

			LogUtil.log(TAG, "request page > total, return");
			// Returns before loading is set or the indicator is shown, so the existing state is
			// left unchanged.
			return;

		} else {
			nextRequestPage = nextPage;
		}
		// With id "abc" and page 2, the URL ends in &id=abc&page_num=2&page_size=30.
		url += "&page_num=" + nextRequestPage;
		url += "&page_size=" + PAGE_SIZE;
		LogUtil.log(TAG, " URL: " + url);

		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleLoadResponse(response);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleError(error);
					}
				});
		// Set before queueing so that onLoad calls arriving while the request runs are ignored.
		loading = true;

		loadingGroup.setVisibility(View.VISIBLE);
		queue.add(jsonRequest);
	}

	/**
	 * Shared failure path for error callbacks and non-zero status. It clears the loading flag,
	 * hides the indicator group at once, then posts hideLoading to also end the layout's load
	 * state.
	 */
	final void onLoadFailed() {

		loading = false;

		loadingGroup.setVisibility(View.INVISIBLE);

		LogUtil.log(TAG, "onError");
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				hideLoading();
			}
		});
	}

	/**
	 * Hides the indicator and ends the SwipeRefreshLayout load state; both views must already be
	 * set up in onCreate.
	 */
	private void hideLoading() {

		loadingGroup.setVisibility(View.INVISIBLE);

		swipeRefreshLayout.setLoading(false);

	}

	private void stopLoadMore() {
		swipeRefreshLayout.setLoading(false);
	}

	/**
	 * Pull-to-refresh only logs; no data is reloaded.
	 */
	@Override
	public final void onRefresh() {
		LogUtil.log(TAG, "onRefresh");
	}

	/**
	 * Entry point for loading more, reached from the layout's pull-from-end gesture and from the
	 * scroll listener. Calls are dropped while a request is running.
	 */
	@Override
	public final void onLoad() {
		LogUtil.log(TAG, "CALL onLoad");
		if (!loading) {
			LogUtil.log(TAG, "REAL onLoad");
			requestPage();
		}

	}

	/**
	 * Sets up the list, adapter, scroll preload and load listeners before sending the first
	 * request, because requestPage and its callbacks use loadingGroup, adapter and
	 * swipeRefreshLayout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_swipe_refresh2);
		loadingGroup = findViewById(R.id.swipe_loading_group);

		// Resets the paging state so that requestPage asks for page 1.
		currentBlock = null;
		nextPage = 0;
		totalPages = 0;
		loading = false;
		recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		// Pads items horizontally so that views reporting their size are centered.
		recyclerView.addItemDecoration(new ItemSpacingDecoration());
		loadingImage = (ImageView) findViewById(R.id.swipe_loading_imageview);
		loadingImage.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.rotate));
		// The adapter keeps this list, and addBlocks appends to it, so it holds every loaded block
		// across pages.
		ArrayList<Block<DisplayItem>> blockList = new ArrayList<Block<DisplayItem>>();
		adapter = new BlockAdapter(this, blockList);
		recyclerView.setAdapter(adapter);

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView,
					int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
						.getLayoutManager();

				final int firstVisibleItemPosition = layoutManager
						.findFirstVisibleItemPosition();
				int lastVisibleItemPosition = layoutManager
						.findLastVisibleItemPosition();
				// total counts all loaded blocks, and the check below matches one exact position;
				// with 45 blocks loaded, it fires at last visible position 30.
				int total = adapter.getItemCount();
				LogUtil.log(TAG, "firstVisiblePosition: "
						+ firstVisibleItemPosition + "lastVisiblePosition: "
						+ lastVisibleItemPosition + "total: "
						+ adapter.getItemCount());
				// start loading the next page before the end of the list is reached
				if (lastVisibleItemPosition == total - 15) {
					LogUtil.log(TAG, "PRE LOAD !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
					onLoad();

				}

			}
		});

		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setOnLoadListener(this);

		// Transparent colors hide the layout's own progress colors for both refresh and load.
		swipeRefreshLayout.setRefreshColorSchemeResources(android.R.color.transparent, android.R.color.transparent,
				android.R.color.transparent, android.R.color.transparent);
		swipeRefreshLayout.setLoadColorSchemeResources(android.R.color.transparent, android.R.color.transparent,
				android.R.color.transparent, android.R.color.transparent);

		// Pulling at the end of the list triggers the load gesture, which calls onLoad.
		swipeRefreshLayout.setMode(SwipeRefreshLayout.LoadMode.PULL_FROM_END);
		swipeRefreshLayout.setLoadNoFull(true);

		// Read before requestPage, which appends it to the URL.
		extraId = getIntent().getStringExtra("id");

		requestPage();

	}

	/**
	 * Returns true without adding any menu items.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Gives each list item equal left and right offsets and draws nothing of its own.
	 */
	public final class ItemSpacingDecoration extends RecyclerView.ItemDecoration {

		/**
		 * Centers views of known width horizontally inside the list.
		 */
		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
				RecyclerView.State state) {
			// Views that are not DimensAwareView get no offset; a list 1080 pixels wide and a view
			// 1000 pixels wide give 40 on each side.
			int padding = 0;
			if (view instanceof DimensAwareView) {
				padding = (parent.getWidth()
						- ((DimensAwareView) view).getDimens().width) / 2;
			}
			outRect.set(padding, 0, padding, 0);

		}

		@Override
		public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {

		}
	}

	/**
	 * This ViewHolder just keeps the created view.
	 */
	private final class BlockViewHolder extends RecyclerView.ViewHolder {
		public View itemView;

		public BlockViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
		}

	}

	/**
	 * Adapter for showing a list of blocks.
	 */
	private final class BlockAdapter extends
			RecyclerView.Adapter {
		/**
		 * The same list object passed in from onCreate; addBlocks appends to it, and adapter
		 * positions index into it.
		 */
		ArrayList<Block<DisplayItem>> blocks;
		private Context context;

		public BlockAdapter(Context context,
				ArrayList<Block<DisplayItem>> blocks) {
			this.blocks = blocks;
			this.context = context;
		}

		@Override
		public int getItemCount() {
			return blocks != null ? blocks.size() : 0;
		}

		/**
		 * Left empty because each holder's view is made for one position in onCreateViewHolder and
		 * is never rebound.
		 */
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
		}

		/**
		 * Every position gets its own view type, so that each block keeps its own view.
		 */
		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int type) {
			// The type received here is the position from getItemViewType, so the view is built
			// from the block at that position.
			View blockView = createBlockView(blocks.get(type));
			// -2 is WRAP_CONTENT. A null view becomes an empty TextView with height 0, so the slot
			// stays but shows nothing.
			int height = -2;
			if (blockView == null) {
				blockView = new TextView(context);
				height = 0;
			}
			// For a port block whose first child is a GridListIcon, that child gets this block's
			// list position through setFirstLineTopRank.
			if (blockView instanceof PortBlockView
					&& ((PortBlockView) blockView).getChildCount() > 0) {
			 
					View firstPortBlockView = ((PortBlockView) blockView).getChildAt(0);
					if (firstPortBlockView instanceof GridListIcon) {
						((GridListIcon) firstPortBlockView)
								.setFirstLineTopRank(type);
					}
			 
			}
			BlockViewHolder blockViewHolder = new BlockViewHolder(blockView);
			blockViewHolder.itemView
					.setLayoutParams(new RecyclerView.LayoutParams(
							-2, height));
			return blockViewHolder;
		}

		private BlockViewHolder buildViewHolder(int position) {
			View blockView = createBlockView(blocks.get(position));
			int height = -2;
			if (blockView == null) {
				blockView = new TextView(context);
				height = 0;
			}
			if (blockView instanceof PortBlockView
					&& ((PortBlockView) blockView).getChildCount() > 0) {

					View firstPortBlockView = ((PortBlockView) blockView).getChildAt(0);
					if (firstPortBlockView instanceof GridListIcon) {
						((GridListIcon) firstPortBlockView)
								.setFirstLineTopRank(position);
					}

			}
			BlockViewHolder blockViewHolder = new BlockViewHolder(blockView);
			blockViewHolder.itemView
					.setLayoutParams(new RecyclerView.LayoutParams(
							-2, height));
			return blockViewHolder;
		}

		/**
		 * Null lists are ignored; callers call notifyDataSetChanged afterwards.
		 */
		private void addBlocks(ArrayList<Block<DisplayItem>> list) {
			if (list != null) {
				this.blocks.addAll(list);
			}
		}

		private void doNothing() {
		}
	}
}
