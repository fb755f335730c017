/*
 * Hosts the effects panel: a front-camera mirror switch, a three-page pager of virtual background,
 * beauty and filter pages with matching tabs, one shared level seekbar, a press-and-hold compare
 * button and a live local preview. State passes through an activity-scoped EffectViewModel that
 * the child pages also obtain, so the seekbar, the compare button and the tab index travel through
 * it rather than through direct calls. The close handler must be set with addCloseClickListener
 * before onViewCreated runs, and the preview redraw loop started there is stopped in
 * onDestroyView.
 */
package com.jalrovik.uisdk.effect;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.valvirex.sdk.otf.NemoSDK;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.databinding.FragmentSpecialEffectsBinding;
import com.jalrovik.uisdk.effect.beauty.BeautyEffectFragment;
import com.jalrovik.uisdk.effect.filter.FilterEffectFragment;
import com.jalrovik.uisdk.effect.virtualbg.VirtualBgEffectFragment;

import java.util.ArrayList;
import java.util.List;

public class SpecialEffectsFragment extends Fragment {
    /**
     * Created in onCreateView; every listener set in onViewCreated reaches views through it, so it
     * is only usable from then until onDestroyView.
     */
    private FragmentSpecialEffectsBinding effectsBinding;
    /**
     * Read only while the view is being created, so a listener passed after onViewCreated does not
     * reach the close button until the view is recreated.
     */
    private View.OnClickListener clickListener;
    /**
     * Cast in both onAttach overloads; a host that is not an AppCompatActivity fails with
     * ClassCastException on attach.
     */
    private AppCompatActivity activity;
    private EffectViewModel effectViewModel;

    /**
     * The order of this list fixes the tab indexes (0 virtual background, 1 beauty, 2 filter) that
     * the tab click handlers and onPageSelect rely on.
     */
    List<Fragment> effectFragments;


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = (AppCompatActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so child pages that ask the activity's provider for
        // EffectViewModel get this same instance; the factory only matters to whichever caller
        // creates it first.
        effectViewModel = new ViewModelProvider(activity, new ViewModelProvider.AndroidViewModelFactory(activity.getApplication())).get(EffectViewModel.class);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // 不保存状态
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        effectsBinding = DataBindingUtil.inflate(inflater, R.layout.fragment_special_effects, container, false);
        // Gives the layout's data variable this fragment, so layout expressions can reach its
        // public members.
        effectsBinding.setData(this);
        return effectsBinding.getRoot();
    }

    //设置关闭按钮的点击监听
    public void addCloseClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 判断是否需要显示“镜像翻转”
        effectsBinding.llVideoFlipping.setVisibility(NemoSDK.getInstance().getCurrentCameraId()==Camera.CameraInfo.CAMERA_FACING_FRONT? View.VISIBLE : View.GONE);
        // The switch is set from the current flip state before its listener is attached, so
        // restoring the position does not call setLocalVideoFlip.
        effectsBinding.swVideoFlipping.setChecked(NemoSDK.getInstance().isLocalVideoFlipping());
        effectsBinding.swVideoFlipping.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {NemoSDK.getInstance().setLocalVideoFlip(isChecked);
            }
        });

        //特效选择
        effectFragments = new ArrayList<>();
        effectFragments.add(new VirtualBgEffectFragment());//虚拟背景
        effectFragments.add(new BeautyEffectFragment());//美颜
        effectFragments.add(new FilterEffectFragment());//滤镜

        // With three pages, a limit of 2 keeps every page within reach of the current one, so all
        // three child fragments keep their views and observers alive while hidden.
        effectsBinding.vpEffects.setOffscreenPageLimit(2);
        effectsBinding.vpEffects.setSaveEnabled(false);
        effectsBinding.vpEffects.setScanScroll(false);
        // The single-argument FragmentStatePagerAdapter constructor reports page visibility
        // through setUserVisibleHint, which the beauty page depends on; getItem hands out the
        // pre-built instances rather than new ones.
        effectsBinding.vpEffects.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return effectFragments.get(position);
            }
            @Override
            public int getCount() {
                return effectFragments.size();
            }
        });
        // All three callbacks are empty, so a page change by itself updates neither the tab
        // highlight nor the stored index; only onPageSelect does that.
        effectsBinding.vpEffects.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        effectsBinding.llTabVirtualBg.setTabText(getString(R.string.str_effect_virtual_bg));
        effectsBinding.llTabVirtualBg.setSelect(true);
        effectsBinding.llTabBeauty.setTabText(getString(R.string.str_effect_beauty));
        effectsBinding.llTabBeauty.setSelect(false);
        effectsBinding.llTabFilter.setTabText(getString(R.string.str_effect_filter));
        effectsBinding.llTabFilter.setSelect(false);

        // Each tab both moves the pager and calls onPageSelect, because the page-change listener
        // above does nothing on selection.
        effectsBinding.llTabVirtualBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectsBinding.vpEffects.setCurrentItem(0);
                onPageSelect(0);
            }
        });
        effectsBinding.llTabBeauty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectsBinding.vpEffects.setCurrentItem(1);
                onPageSelect(1);
            }
        });
        effectsBinding.llTabFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectsBinding.vpEffects.setCurrentItem(2);
                onPageSelect(2);
            }
        });


        // Uses whatever listener is stored at this moment; a null one leaves the close button with
        // no click handler.
        effectsBinding.ivClose.setOnClickListener(clickListener);

        // Holding the button hides the effects and releasing (or a cancelled gesture) shows them
        // again. Returning true keeps receiving the gesture up to ACTION_UP.
        effectsBinding.ivEffectsCompare.setOnTouchListener((v, event) -> {
            if(event.getAction()==MotionEvent.ACTION_DOWN){
                effectViewModel.setHideEffect(true);
            }
            if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
                effectViewModel.setHideEffect(false);
            }
            return true;
        });

        // INVISIBLE rather than GONE keeps the seekbar row's space, so the layout does not shift
        // when a page hides it.
        effectViewModel.getShowFilterSeekBarLiveData().observe(getViewLifecycleOwner(), show -> effectsBinding.llAdjust.setVisibility(show? View.VISIBLE: View.INVISIBLE));

        effectViewModel.getFilterProgressLiveData().observe(getViewLifecycleOwner(), progress -> {
            effectsBinding.seekbarView.setProgress(progress);
            effectsBinding.ivEffectsCompare.setEnabled(progress!=0);//进度为0时特效不对比，禁用指定按钮
        });

        // Seekbar moves are only written to the view model; pages that observe the progress, such
        // as the beauty page, apply them.
        effectsBinding.seekbarView.setCallback(progress -> effectViewModel.setFilterProgress(progress));

        // The saved index is clamped, so a stored 3 with three pages becomes 0; the non-animated
        // jump is followed by onPageSelect because the jump alone does not update the tabs.
        int currentPage = effectViewModel.getEffectTabIndex();
        if (currentPage >= effectFragments.size()) {
            currentPage = 0;
        }
        effectsBinding.vpEffects.setCurrentItem(currentPage, false);
        onPageSelect(currentPage);

        // Binds the preview to a fixed source id before the redraw loop starts.
        effectsBinding.videoView.setSourceID("LocalPreviewID");
        startRender();
    }

    /**
     * Stores the index in the view model so a recreated panel reopens on it, then highlights
     * exactly one tab; any position other than 0 or 1 highlights the filter tab.
     */
    private void onPageSelect(int position) {
        effectViewModel.setEffectTabIndex(position);
        if (position == 0) {
            effectsBinding.llTabVirtualBg.setSelect(true);
            effectsBinding.llTabBeauty.setSelect(false);
            effectsBinding.llTabFilter.setSelect(false);
        } else if (position == 1) {
            effectsBinding.llTabVirtualBg.setSelect(false);
            effectsBinding.llTabBeauty.setSelect(true);
            effectsBinding.llTabFilter.setSelect(false);
        } else {
            effectsBinding.llTabVirtualBg.setSelect(false);
            effectsBinding.llTabBeauty.setSelect(false);
            effectsBinding.llTabFilter.setSelect(true);
        }
    }


    /**
     * Each run requests one redraw and re-posts itself 62 ms later, about 16 redraws a second,
     * until stopRender removes it.
     */
    protected Runnable mRenderRunnabler = new Runnable() {
        @Override
        public void run() {
            effectsBinding.videoView.requestRender();
            effectsBinding.videoView.postDelayed(mRenderRunnabler, 62);
        }
    };

    /**
     * Only onViewCreated calls this, so the first redraw comes 62 ms after the view is built.
     */
    private void startRender() {
        effectsBinding.videoView.postDelayed(mRenderRunnabler, 62);
    }

    private void stopRender() {
        effectsBinding.videoView.removeCallbacks(mRenderRunnabler);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removing the pending runnable ends the chain with the view; a recreated view starts a
        // fresh one in onViewCreated.
        stopRender();
    }
}
