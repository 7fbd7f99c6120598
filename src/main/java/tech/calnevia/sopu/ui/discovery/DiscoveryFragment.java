/*
 * Builds a five-tab discovery screen: onCreateView inflates the layout, then initFragments creates
 * the child fragments and their titled entries before initViewPaper hands that list to a pager
 * adapter and links the tab strip to the pager. The order matters because the adapter is built
 * from mFragments, which stays null until initFragments runs. Page changes reach onPageSelected,
 * which on the fourth tab asks the discussion fragment to set up its ad. setActionBar separately
 * reshapes the host activity's action bar to match the current page.
 */
package tech.calnevia.sopu.ui.discovery;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import tech.calnevia.sopu.FragmentInfo;
import tech.calnevia.sopu.R;
import tech.calnevia.sopu.WebViewFragment;
import tech.calnevia.sopu.ui.adapter.TopAdapter;
import tech.calnevia.sopu.ui.discovery.ask.AskFragment;
import tech.calnevia.sopu.ui.discovery.discuss.DiscussFragment;
import tech.calnevia.sopu.ui.discovery.game.GameFragment;
import tech.calnevia.sopu.ui.discovery.news.NewsFragment;
import tech.calnevia.sopu.ui.discovery.video.VideoFragment;

public class DiscoveryFragment extends Fragment {
  //Adapters, Contexts, Views, Widgets
  Context context;
  ViewPager discoveryViewPaper;
  TabLayout discoveryTabLayout;
  private ActionBar actionBar;
  //Fragments
  TopAdapter adapter;
  /**
   * Null until initFragments fills it; the pager adapter reads it.
   */
  private List<FragmentInfo> mFragments = null;

  NewsFragment newsFragment;
  AskFragment askFragment;
  GameFragment gameFragment;
  VideoFragment videoFragment;
  DiscussFragment discussFragment;
  public WebViewFragment webViewFragment;

  View root;


  private DiscoveryViewModel discoveryViewModel;
  private String TAG = "DiscoverFragmen";

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {

    // Scoped to this fragment, so recreating the view reuses the same view model instance.
    discoveryViewModel =
        ViewModelProviders.of(this).get(DiscoveryViewModel.class);
    Log.e(TAG, "onCreateView: ");
    root = inflater.inflate(tech.calnevia.sopu.R.layout.fragment_discovery, container, false);
    context = getContext();
    initViews();

    return root;
  }

  private void initViews() {
    initFragments();
    initViewPaper();
  }

  private void initActionBar() {
    Log.e(TAG, "initActionBar: ");
    // Casts the host to AppCompatActivity, so this fragment must be hosted by one; the result is
    // stored for setActionBar to use.
    actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
    Log.e("AskFragment", String.valueOf(actionBar));
    if (actionBar != null) {
      actionBar.setDisplayShowCustomEnabled(true);
    }
  }

  private void initViewPaper() {
    Log.e(TAG, "initViewPaper: ");
    discoveryViewPaper = root.findViewById(tech.calnevia.sopu.R.id.discoveryViewPaper);
    Log.e(TAG, discoveryViewPaper.toString());
    discoveryTabLayout = root.findViewById(tech.calnevia.sopu.R.id.discoveryTabLayout);
    Log.e(TAG, discoveryTabLayout.toString());
    adapter = new TopAdapter(getFragmentManager(), mFragments);
    Log.e(TAG, mFragments.toString());
    Log.e(TAG, adapter.toString());
    // A limit equal to the page count covers every other page on either side, so the pager keeps
    // all pages alive instead of destroying off-screen ones.
    discoveryViewPaper.setOffscreenPageLimit(adapter.getCount());
    discoveryViewPaper.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        Log.e("viewpager", position + "");

        LayoutInflater.from(context);
        switch (position) {
          case 0:
            break;
          case 1:
            break;
          case 2:
            break;
          case 3:
            // Position 3 is the fourth entry in mFragments, the discussion page; the null check
            // covers onDestroy clearing the reference.
            if (discussFragment != null) {
              discussFragment.initAd();
              break;
            }
            break;
          case 4:
            break;
        }
      }

      @Override
      public void onPageScrollStateChanged(int state) {

      }
    });

    context.getSharedPreferences("data", Context.MODE_PRIVATE);
    // Setting the adapter first lets setupWithViewPager create the tabs from it right away.
    discoveryViewPaper.setAdapter(adapter);
    discoveryTabLayout.setupWithViewPager(discoveryViewPaper);
    discoveryTabLayout.setTabsFromPagerAdapter(adapter);
    discoveryViewPaper.setCurrentItem(0);
  }

  private void initTabs() {

  }

  private void initFragments() {
    Log.e(TAG, "initFragments: ");
    mFragments = new ArrayList<>();
    newsFragment = NewsFragment.newInstance("", "");
    askFragment = new AskFragment();
    gameFragment = new GameFragment();
    videoFragment = VideoFragment.newInstance("", "");
    discussFragment = DiscussFragment.newInstance("", "");
    webViewFragment = WebViewFragment.newInstance(new Bundle());
    // Insertion order sets the tab indices 0 to 4. Reordering these lines shifts which page the
    // switch cases in onPageSelected and setActionBar act on.
    mFragments.add(new FragmentInfo("动态", newsFragment));
    mFragments.add(new FragmentInfo("求谱", askFragment));
    mFragments.add(new FragmentInfo("小游戏", gameFragment));
    mFragments.add(new FragmentInfo("讨论", discussFragment));
    mFragments.add(new FragmentInfo("视频", videoFragment));
  }

  public void setActionBar() {
    // Reads the current page, so this only works after onCreateView has created the pager; page 1
    // is the ask tab from initFragments.
    int position = discoveryViewPaper.getCurrentItem();
    LayoutInflater inflater = LayoutInflater.from(context);
    FrameLayout layout = (FrameLayout) inflater.inflate(tech.calnevia.sopu.R.layout.actionbar_ask_layout, null);
    ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
        ActionBar.LayoutParams.MATCH_PARENT,
        ActionBar.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER;
    // Runs before the null checks below because it is what assigns the actionBar field.
    initActionBar();
    if (actionBar != null) {
      actionBar.setDisplayShowTitleEnabled(true);
      actionBar.setDisplayShowHomeEnabled(true);
      actionBar.setTitle("发现");
    }
    switch (position) {
      case 0:
        break;
      case 1:
        if (actionBar != null) {
          // setDisplayOptions replaces every display flag with custom-only, so on this page the
          // title and home settings just applied are turned off and the inflated layout takes the
          // bar.
          actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
          actionBar.setDisplayShowCustomEnabled(true);
          actionBar.setCustomView(layout, layoutParams);
          TextView textView = layout.findViewById(tech.calnevia.sopu.R.id.askActionBarTitle);
          textView.setText("发现");
          Button button = layout.findViewById(tech.calnevia.sopu.R.id.addNewBtn);
          button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              Log.e("addbtn", "clicked");
            }
          });
        }
        break;
      case 2:
    }

  }

  /**
   * flag is a page index following the insertion order in initFragments, for example 3 selects the
   * discussion tab; it needs the pager from onCreateView.
   */
  public void changeView(int flag) {
    discoveryViewPaper.setCurrentItem(flag);
  }


  @Override
  public void onDestroy() {
    super.onDestroy();

    Log.e(TAG, "onDestroy: ");
    // Releases this fragment's hold on the child fragments it created; later uses of
    // discussFragment are guarded by null checks.
    newsFragment = null;
    askFragment = null;
    gameFragment = null;
    discussFragment = null;
    videoFragment = null;

  }


}
