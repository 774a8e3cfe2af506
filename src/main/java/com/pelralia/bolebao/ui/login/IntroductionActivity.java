/*
 * Shows a three-page, full-screen introduction in a ViewPager, with a RadioGroup acting as the
 * page indicator. onCreate builds one fragment per page, hands the array to
 * IntroductionPagerAdapter, and moves the indicator from onPageSelected. Each page fragment has a
 * startup button that records in preferences that the first start is done and then restarts into
 * the login screen, so any page can end the introduction.
 */
package com.pelralia.bolebao.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioGroup;

import com.pelralia.bolebao.R;
import com.pelralia.bolebao.util.PreferenceUtils;
import com.pelralia.bolebao.util.CommonUtils;

public class IntroductionActivity extends AppCompatActivity {

    private ViewPager pager;
    private RadioGroup indexGroup;
    /**
     * Has exactly three slots, which matches IntroductionPagerAdapter.getCount and the
     * position-to-indicator mapping in onPageSelected.
     */
    private Fragment[] pages = new Fragment[3];

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //本Activity被带到前台时直接关闭
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) > 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_introduction);
        // FLAG_FULLSCREEN is applied to the window after the layout is set, hiding the status bar
        // while this screen is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //使用fragment实现三个界面
        pages[0] = new Introduction1Fragment();
        pages[1] = new Introduction2Fragment();
        pages[2] = new Introduction3Fragment();

        pager = findViewById(R.id.introduction_page);
        indexGroup = findViewById(R.id.introduction_index);

        // The adapter receives the already-built fragment instances and returns them by position
        // instead of creating new ones.
        pager.setAdapter(new IntroductionPagerAdapter(getSupportFragmentManager(), pages));
        //UI上设置不可在Radio上点击，自动根据页面变化
        indexGroup.setClickable(false);

        //注册页面切换事件
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Maps the pager position to an indicator button: 0 gives index1, 1 gives index2,
                // and any other position (here only 2) gives index3. ViewPager does not call
                // onPageSelected for the initial page, so nothing here checks index1 at startup.
                int checkId = R.id.index1;
                if (position == 0) {
                    checkId = R.id.index1;
                } else if (position == 1) {
                    checkId = R.id.index2;
                } else {
                    checkId = R.id.index3;
                }
                indexGroup.check(checkId);
            }
        });
    }

    /**
     * The page fragments are public static classes so the FragmentManager can recreate them
     * through their no-argument constructors. All three wire a button with id startup to the same
     * action.
     */
    public static class Introduction1Fragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_introduction1, container, false);
            Button start = view.findViewById(R.id.startup);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first-start flag is written before restartToLogin, so it is already
                    // stored when the activity is left. getContext and getActivity are read at
                    // click time, when the fragment's view is on screen.
                    PreferenceUtils.setFirstStartDone(getContext());
                    CommonUtils.restartToLogin(getActivity());
                }
            });
            return view;
        }
    }

    public static class Introduction2Fragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_introduction2, container, false);
            Button start = view.findViewById(R.id.startup);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtils.setFirstStartDone(getContext());
                    CommonUtils.restartToLogin(getActivity());
                }
            });
            return view;
        }
    }

    public static class Introduction3Fragment extends Fragment {

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_introduction3, container, false);
            Button start = view.findViewById(R.id.startup);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PreferenceUtils.setFirstStartDone(getContext());
                    CommonUtils.restartToLogin(getActivity());
                }
            });
            return view;
        }
    }

    /**
     * An inner adapter that serves the shared pages array by index. The pager only asks for
     * positions below getCount, so indexes stay within 0 to 2.
     */
    class IntroductionPagerAdapter extends FragmentPagerAdapter {

        private Fragment[] fragments;

        public IntroductionPagerAdapter(FragmentManager fm, Fragment[] fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Fixed at 3 rather than fragments.length. Adding a page means changing this value,
            // the pages array and the indicator mapping together.
            return 3;
        }
    }
}
