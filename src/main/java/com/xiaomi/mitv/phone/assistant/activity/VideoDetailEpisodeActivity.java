/*
 * Shows a video's episodes in an expandable list and starts playback of the episode the user taps.
 * onCreate reads the total count, current episode number and video detail from the launching
 * intent, then installs one of two adapters depending on whether OttUtils treats the video as OTT.
 * A LoadEpisodesTask fetches the episodes off the UI thread, filling the shared episodeIntents map
 * and the sorted episodeCis list, then hands the data to whichever adapter is installed. Clicks
 * and onResume push currentCi into that adapter so its highlight follows the selection, and a
 * failed load offers a retry that starts a new task.
 */
package com.xiaomi.mitv.phone.assistant.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.xiaomi.mitv.network.api.ApiResponse;
import com.xiaomi.mitv.phone.assistant.adapter.EpisodeAdapter;
import com.xiaomi.mitv.phone.assistant.adapter.OttEpisodeAdapter;
import com.xiaomi.mitv.phone.assistant.request.CommentRequester;
import com.xiaomi.mitv.phone.assistant.request.model.VideoDetailInfo;
import com.xiaomi.mitv.phone.assistant.request.model.VideoEpisodeInfo;
import com.xiaomi.mitv.phone.assistant.utils.OttUtils;
import com.xiaomi.mitv.phone.remotecontroller.common.activity.LoadingActivity;
import com.xiaomi.mitv.phone.remotecontroller.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import valdezo.valdezo.R;

/**
 * Relies on LoadingActivity for the showLoading, hideLoading and showRetry states and for the
 * onLoadFailClick retry callback.
 */
public class VideoDetailEpisodeActivity extends LoadingActivity
{
  /**
   * onCreate reads these extras by literal strings that equal these constants' values, so a
   * launcher may use either form.
   */
  public static final String EXTRA_CURRENTCI = "CURRENTCI";
  public static final String EXTRA_OTT = "OTT";
  public static final String EXTRA_TOTAL = "TOTAL";
  public static final String EXTRA_VIDEODETAIL = "VIDEODETAIL";
  public static final String EXTRA_VIDEOINFO = "VIDEOINFO";
  /**
   * Holds the same 100 that onCreate compares totalEpisodes against when choosing the child
   * divider.
   */
  private final int childDividerLimit = 100;
  /**
   * Each load appends to this list before sorting it. The same list object is later handed to
   * EpisodeAdapter by reference.
   */
  private ArrayList<Integer> episodeCis = new ArrayList();
  private ExpandableListView episodeListView;
  /**
   * Maps an episode number to its play intent string, only for episodes whose intent is non-empty,
   * so lookups for other numbers return null.
   */
  private Map<Integer, String> episodeIntents = new HashMap();
  /**
   * Defaults to 1 when the intent has no CURRENTCI, so the first episode is highlighted.
   */
  private long currentCi;
  private OttEpisodeAdapter ottAdapter;
  private final String TAG = "VideoEpisodeActivity";
  private int totalEpisodes;
  private VideoDetailInfo videoDetail = null;
  /**
   * Passed both to the episode request and to playEpisode, so a load and its playback use the same
   * source.
   */
  private int sourceType = 0;

  /**
   * Casts the installed adapter using the same OTT test as onCreate, so the cast matches as long
   * as videoDetail is unchanged. The early return keeps the EpisodeAdapter cast from running on an
   * OttEpisodeAdapter.
   */
  private void updateCurrentSelection()
  {
    if ((OttUtils.isOttVideo(this.videoDetail)) && (this.episodeListView != null))
    {
      OttEpisodeAdapter adapter = (OttEpisodeAdapter)this.episodeListView.getExpandableListAdapter();
      adapter.currentCi = this.currentCi;
      adapter.notifyDataSetChanged();
      return;
    }
    if (this.episodeListView != null)
    {
      EpisodeAdapter adapter = (EpisodeAdapter)this.episodeListView.getExpandableListAdapter();
      adapter.currentCi = this.currentCi;
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * Repeats the title, adapter and loading setup that onCreate performs.
   */
  private void initViews()
  {
    setTitle(R.string.episodes_list);
    this.episodeListView = ((ExpandableListView)findViewById(R.id.episodes_list));
    if (OttUtils.isOttVideo(this.videoDetail))
    {
      this.ottAdapter = new OttEpisodeAdapter(getBaseContext());
      OttEpisodeAdapter adapter = this.ottAdapter;
      adapter.clickListener = new EpisodeClickListener();
      adapter.notifyDataSetChanged();
      this.ottAdapter.currentCi = this.currentCi;
      this.episodeListView.setAdapter(this.ottAdapter);
      showLoading();
      new LoadEpisodesTask().execute(new Void[0]);
    }
    else
    {
      new LoadEpisodesTask().execute(new Void[0]);
      EpisodeAdapter adapter = new EpisodeAdapter(getBaseContext());
      adapter.currentCi = this.currentCi;
      this.episodeListView.setAdapter(adapter);
      if (this.totalEpisodes <= 100)
        this.episodeListView.setChildDivider(getResources().getDrawable(R.color.transparent));
      adapter.clickListener = new EpisodeClickListener();
      adapter.notifyDataSetChanged();
    }
    this.episodeListView.setGroupIndicator(null);
    this.episodeListView.expandGroup(0);
  }

  private void initTitle()
  {
    setTitle(R.string.episodes_list);
  }

  private void initListView()
  {
    this.episodeListView = ((ExpandableListView)findViewById(R.id.episodes_list));
    if (OttUtils.isOttVideo(this.videoDetail))
    {
      this.ottAdapter = new OttEpisodeAdapter(getBaseContext());
      OttEpisodeAdapter adapter = this.ottAdapter;
      adapter.clickListener = new EpisodeClickListener();
      adapter.notifyDataSetChanged();
      this.ottAdapter.currentCi = this.currentCi;
      this.episodeListView.setAdapter(this.ottAdapter);
      showLoading();
      new LoadEpisodesTask().execute(new Void[0]);
    }
    else
    {
      new LoadEpisodesTask().execute(new Void[0]);
      EpisodeAdapter adapter = new EpisodeAdapter(getBaseContext());
      adapter.currentCi = this.currentCi;
      this.episodeListView.setAdapter(adapter);
      if (this.totalEpisodes <= 100)
        this.episodeListView.setChildDivider(getResources().getDrawable(R.color.transparent));
      adapter.clickListener = new EpisodeClickListener();
      adapter.notifyDataSetChanged();
    }
    this.episodeListView.setGroupIndicator(null);
    this.episodeListView.expandGroup(0);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_detail_episode);
    Intent intent = getIntent();
    if (intent != null)
    {
      this.totalEpisodes = intent.getIntExtra("TOTAL", 0);
      // The value is read as an int and widened to the long field.
      this.currentCi = intent.getIntExtra("CURRENTCI", 1);
      this.videoDetail = ((VideoDetailInfo)intent.getSerializableExtra("VIDEODETAIL"));
    }
    this.sourceType = OttUtils.getSourceType();
    setTitle(R.string.episodes_list);
    this.episodeListView = ((ExpandableListView)findViewById(R.id.episodes_list));
    // The OTT adapter has nothing to show until the task returns, so the loading view is shown.
    // The other branch shows no loading and starts with an empty list.
    if (OttUtils.isOttVideo(this.videoDetail))
    {
      this.ottAdapter = new OttEpisodeAdapter(getBaseContext());
      OttEpisodeAdapter adapter = this.ottAdapter;
      adapter.clickListener = new EpisodeClickListener();
      adapter.notifyDataSetChanged();
      this.ottAdapter.currentCi = this.currentCi;
      this.episodeListView.setAdapter(this.ottAdapter);
      showLoading();
      new LoadEpisodesTask().execute(new Void[0]);
    }
    else
    {
      // Starting the task before the adapter is set works because onPostExecute is posted to the
      // main thread and runs only after onCreate returns.
      new LoadEpisodesTask().execute(new Void[0]);
      EpisodeAdapter adapter = new EpisodeAdapter(getBaseContext());
      adapter.currentCi = this.currentCi;
      this.episodeListView.setAdapter(adapter);
      // The transparent divider applies only to short lists. For example, a total of 40 hides
      // dividers, while 120 keeps the default.
      if (this.totalEpisodes <= 100)
        this.episodeListView.setChildDivider(getResources().getDrawable(R.color.transparent));
      adapter.clickListener = new EpisodeClickListener();
      adapter.notifyDataSetChanged();
    }
    // Hides the expand arrow and opens the first group, so episodes are visible without a tap.
    this.episodeListView.setGroupIndicator(null);
    this.episodeListView.expandGroup(0);
  }

  @Override
  public void onLoadFailClick()
  {
    showLoading();
    // An AsyncTask instance can execute only once, so a retry needs a new task.
    new LoadEpisodesTask().execute(new Void[0]);
  }

  @Override
  public void onLoadingClick()
  {
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  @Override
  public void onResume()
  {
    super.onResume();
    updateCurrentSelection();
  }

  /**
   * The played episode comes from the view's tag, which must be an Integer, while currentCi is
   * taken from the view's id. The adapters are expected to set both.
   */
  final class EpisodeClickListener
    implements View.OnClickListener
  {
    @Override
    public final void onClick(View view)
    {
      int ci = ((Integer)view.getTag()).intValue();
      VideoDetailEpisodeActivity.this.currentCi = view.getId();
      // When no intent was recorded for this episode number, playEpisode receives null as the
      // intent.
      OttUtils.playEpisode(VideoDetailEpisodeActivity.this, VideoDetailEpisodeActivity.this.videoDetail, ci, VideoDetailEpisodeActivity.this.episodeIntents.get(Integer.valueOf(ci)), VideoDetailEpisodeActivity.this.sourceType);
      VideoDetailEpisodeActivity.this.updateCurrentSelection();
    }
  }

  private final class LoadEpisodesTask extends AsyncTask<Void, Void, ApiResponse<VideoEpisodeInfo>>
  {
    private LoadEpisodesTask()
    {
    }

    private ApiResponse<VideoEpisodeInfo> loadEpisodes()
    {
      LogUtil.debug();
      // Runs on the background thread and blocks until the request finishes. videoDetail must be
      // non-null for getId.
      ApiResponse<VideoEpisodeInfo> response = CommentRequester.requestEpisodes(VideoDetailEpisodeActivity.this.getBaseContext(), VideoDetailEpisodeActivity.this.sourceType, VideoDetailEpisodeActivity.this.videoDetail.getId()).execute();
      if ((response.isSuccess()) && (response.getData() != null))
      {
        // Flattens every group into one list. For example, groups holding episodes 3 and 1, then
        // 2, yield 1, 2, 3 after the sort. An episode with no intent still gets its number added.
        for (List<VideoEpisodeInfo.Episode> episodes : response.getData().getEpisodeInfos().values())
        {
          if ((episodes != null) && (!episodes.isEmpty()))
          {
            for (VideoEpisodeInfo.Episode episode : episodes)
            {
              if ((episode != null) && (!TextUtils.isEmpty(episode.getIntent())))
                VideoDetailEpisodeActivity.this.episodeIntents.put(episode.getCi(), episode.getIntent());
              if (episode != null)
                VideoDetailEpisodeActivity.this.episodeCis.add(episode.getCi());
            }
          }
        }
        // Sorting orders the numbers ascending whatever order the groups arrived in.
        Collections.sort(VideoDetailEpisodeActivity.this.episodeCis);
      }
      return response;
    }

    @Override
    protected final ApiResponse<VideoEpisodeInfo> doInBackground(Void[] params)
    {
      return loadEpisodes();
    }

    @Override
    protected final void onPostExecute(ApiResponse<VideoEpisodeInfo> response)
    {
      super.onPostExecute(response);
      // Loading is hidden before the result is checked, so both success and failure leave the
      // loading state.
      VideoDetailEpisodeActivity.this.hideLoading();
      if (!response.isSuccess())
      {
        VideoDetailEpisodeActivity.this.showRetry();
      }
      else
      {
        LogUtil.debug();
        ExpandableListAdapter listAdapter = VideoDetailEpisodeActivity.this.episodeListView.getExpandableListAdapter();
        if ((listAdapter instanceof OttEpisodeAdapter))
        {
          OttEpisodeAdapter ottEpisodeAdapter = (OttEpisodeAdapter)listAdapter;
          // The OTT adapter gets the grouped map directly. Because a LinkedHashMap keeps insertion
          // order, groupTitles lines up with the map's iteration order.
          LinkedHashMap episodeInfos = response.getData().getEpisodeInfos();
          ottEpisodeAdapter.episodeGroups = episodeInfos;
          Set groupKeys = episodeInfos.keySet();
          // The key set is copied into an array sized to the key count, so groupTitles and
          // groupCount both equal the number of groups.
          ottEpisodeAdapter.groupTitles = ((String[])episodeInfos.keySet().toArray(new String[groupKeys.size()]));
          ottEpisodeAdapter.groupCount = episodeInfos.size();
          ottEpisodeAdapter.notifyDataSetChanged();
        }
        else if ((listAdapter instanceof EpisodeAdapter))
        {
          // Without episode data, fall back to numbering the known total.
          if ((VideoDetailEpisodeActivity.this.episodeCis.size() == 0) && (VideoDetailEpisodeActivity.this.totalEpisodes != 0))
            for (int index = 0; index < VideoDetailEpisodeActivity.this.totalEpisodes; index++)
              VideoDetailEpisodeActivity.this.episodeCis.add(Integer.valueOf(index + 1));
          // episodeCis now holds either server cis or the fallback 1 to total: a total of 3
          // gives 1, 2, 3.
          EpisodeAdapter episodeAdapter = (EpisodeAdapter)listAdapter;
          // The adapter shares this list, so later changes to episodeCis are visible to it after
          // the next notifyDataSetChanged.
          episodeAdapter.episodeCis = VideoDetailEpisodeActivity.this.episodeCis;
          episodeAdapter.episodeCount = episodeAdapter.episodeCis.size();
          episodeAdapter.notifyDataSetChanged();
        }
        // Expands the first group again after the data change, so the newly loaded episodes are
        // shown open.
        VideoDetailEpisodeActivity.this.episodeListView.expandGroup(0);
      }
    }
  }
}
