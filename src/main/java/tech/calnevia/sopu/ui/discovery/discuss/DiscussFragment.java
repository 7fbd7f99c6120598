/*
 * Shows the discuss tab, whose only work here is displaying two banner ads. onCreateView inflates
 * fragment_discuss, stores root and context, and runs init, initView and then initAd. initAd finds
 * adCon and zyADCon in root and, on every API level except 27 (O_MR1), loads a BannerAD into adCon
 * and passes zyADCon to common.loadZYBannerAD. newInstance packs two strings into the fragment
 * arguments, and onCreate reads them back into mParam1 and mParam2.
 */
package tech.calnevia.sopu.ui.discovery.discuss;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.error.AdError;

import tech.calnevia.sopu.R;
import tech.calnevia.sopu.common.common;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link DiscussFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class DiscussFragment extends Fragment {
    /**
     * Argument keys written by newInstance and read by onCreate, so both sides must use these same
     * constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private ViewGroup adCon;
    Context context;
    private String mParam1;
    private String mParam2;
    View root;

    String  TAG = "discussFragment";
    /**
     * The current banner is kept in a field so the listener's onSuccess can show it and the next
     * load can destroy it.
     */
    BannerAD bannerAD = null;
    private FrameLayout zyADCon;

    public DiscussFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DiscussFragment.
     */
    public static DiscussFragment newInstance(String param1, String param2) {
        // Values travel through setArguments so that they are restored when the system recreates
        // the fragment with the empty constructor.
        DiscussFragment fragment = new DiscussFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the plain constructor, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.e(TAG, "onCreateView: " );
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        root =  inflater.inflate(R.layout.fragment_discuss, container, false);
        // Captured after attach, because loadHXAD casts it to Activity; the host must therefore be
        // an Activity.
        context = getContext();
        init();
        return root;
    }

    private void init() {
        initView();
    }

    private void initView() {
        initAd();
    }

    public void initAd() {
        // Needs root, so this public method only works after onCreateView has inflated the layout.
        adCon = root.findViewById(R.id.adCon);
        zyADCon = root.findViewById(R.id.zyADCon);
        if(Build.VERSION.SDK_INT != Build.VERSION_CODES.O_MR1) {
            // Any exception from either loader is swallowed; if loadHXAD throws, the second banner
            // is never requested.
            try {
                loadHXAD(adCon);
                common.loadZYBannerAD( getActivity(),zyADCon);
            }catch (Exception e){
            }
        }
    }
    private void loadHXAD(ViewGroup container){
        BannerADListener bannerADListener ;
        bannerADListener= new BannerADListener() {

            @Override
            public void onFailed(int i, AdError adError) {

            }

            @Override
            public void onSuccess(int i) {
                // Reads the field at callback time, so it shows whichever banner is stored in it
                // then.
                bannerAD.showAD();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADClosed() {

            }
        };
        // Releases any earlier banner before its only reference is overwritten by the new one.
        if(bannerAD!=null) bannerAD.destroy();
        bannerAD = new BannerAD(( Activity) context, container,   0, bannerADListener);
        bannerAD.loadAD();
    }

}
