/*
 * Shows the ContentImageParams list passed in the Intent as swipeable pages, loading each file
 * with Glide. The title is kept as "current/total". The ViewPager adapter and the title both read
 * the same images list.
 */
package com.jalrovik.uisdk.share.imageselector;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.jalrovik.uisdk.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Preview of the images picked in MultipleImageChooserForShareImgActivity, one page each, swiped
 * through; the title shows which page of how many.
 */
public class ContentImageViewerActivity extends AppCompatActivity {

  public static final String INTENT_DATA = "ImageViewerActivity.DATA";

  private ArrayList<ContentImageParams> images;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A missing extra gives an empty list, so the adapter and the title never see null.
    images = getIntent().getParcelableArrayListExtra(INTENT_DATA);
    if (images == null) {
      images = new ArrayList<>();
    }

    ViewPager pager = new ViewPager(this);
    // ViewPager needs an id to save and restore its state.
    pager.setId(View.generateViewId());
    pager.setAdapter(new ImagePagerAdapter());
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        showPageTitle(position);
      }
    });
    setContentView(pager);
    // onPageSelected does not fire for the first page, so its title is set here.
    showPageTitle(0);
  }

  private void showPageTitle(int position) {
    setTitle((position + 1) + "/" + images.size());
  }

  private class ImagePagerAdapter extends PagerAdapter {

    @Override
    public int getCount() {
      return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
      // The page view itself is the key that instantiateItem returns.
      return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
      View page = LayoutInflater.from(container.getContext())
          .inflate(R.layout.call_shareimg_item, container, false);
      ImageView imageView = page.findViewById(R.id.img_view_share);
      imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
      ImageParams params = images.get(position).getImageParams();
      // Glide turns the image upright from its EXIF data and scales it to the page.
      Glide.with(ContentImageViewerActivity.this).load(new File(params.path)).into(imageView);
      container.addView(page);
      return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
      // Removes the view that instantiateItem added for this position.
      container.removeView((View) object);
    }
  }
}
