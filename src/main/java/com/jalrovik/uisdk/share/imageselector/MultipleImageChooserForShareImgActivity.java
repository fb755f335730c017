/*
 * Shows the device's images in a grid, lets the user tick up to a limit, then either previews the
 * ticked images or sends them to the call screen. The nested adapter loads image ids and
 * orientations through a cursor loader and keeps the ticked ids in a sorted set. It reports each
 * tick change back to the activity, which keeps a badge count and the button colors in step.
 * Preview and send both query width, height, orientation, path and mime type for the ticked ids,
 * filling missing sizes from EXIF or a bounds-only decode.
 */
package com.jalrovik.uisdk.share.imageselector;

import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.log.L;
import android.media.ExifInterface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.XyCallActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

public class MultipleImageChooserForShareImgActivity extends AppCompatActivity
    implements View.OnClickListener {

  /**
   * Intent extra for the selection limit; when absent, onCreate picks 9 for sharing and 4 for any
   * other request code.
   */
  public static final String INTENT_MAX_COUNT = "maxCount";

  /**
   * Intent extra read in onCreate and passed unchanged to both the preview and the send intents.
   */
  public static final String INTENT_REQUEST_CODE = "requestCode";

  public static final int REQUEST_CODE_SHARE_CONTENT = 17;

  public static final int REQUEST_CODE_FEED_BACK = 18;

  private int requestCode = REQUEST_CODE_SHARE_CONTENT;

  /**
   * Loader id; onCreateLoader and onLoadFinished act only on this id.
   */
  private static final int LOAD_IMAGE = 0;

  private TextView previewBtn;
  /**
   * Created and closed by this activity, in onCreate and onDestroy.
   */
  private DatabaseImageLoader imageLoader;
  private ImageAdapter adapter;
  private TextView btnSend;
  private int maxCount;
  private BadgeView badgeView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_content_mul_img_chooser);
    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    toolbar.setNavigationOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        MultipleImageChooserForShareImgActivity.this.finish();
      }
    });
    Intent intent = getIntent();

    // Defaults for a launch without an intent; with an intent, a missing request code still counts
    // as sharing.
    requestCode = REQUEST_CODE_SHARE_CONTENT;
    maxCount = 9;
    if (intent != null) {
      // Example: request code 18 with no max count extra gives a limit of 4; with no request code
      // the limit is 9.
      requestCode = intent.getIntExtra(INTENT_REQUEST_CODE, REQUEST_CODE_SHARE_CONTENT);
      //分享图片：9   反馈图片：4
      maxCount = intent.getIntExtra(INTENT_MAX_COUNT, requestCode == REQUEST_CODE_SHARE_CONTENT ? 9 :
          4);
    }

    previewBtn = findViewById(R.id.preview);
    btnSend = findViewById(R.id.send);

    imageLoader = new DatabaseImageLoader(getApplicationContext());
    adapter = new ImageAdapter(this, imageLoader, maxCount);
    // The adapter serves as its own loader callbacks; the grid reports zero items until
    // onLoadFinished delivers the cursor.
    getLoaderManager().initLoader(LOAD_IMAGE, null, adapter);

    GridView grid = findViewById(R.id.gridview);
    // Other orientation values leave the column count from the layout.
    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      grid.setNumColumns(3);
    } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      grid.setNumColumns(6);
    }
    grid.setAdapter(adapter);
    btnSend.setOnClickListener(this);
    // The badge sits on the send button and starts hidden; onSelectItem shows it on the first
    // tick.
    badgeView = new BadgeView(this, btnSend, true);
    badgeView.setBadgePosition(8);
    badgeView.hide();

    // An empty selection does nothing; the viewer is only started if the query finds at least one
    // of the ticked ids.
    previewBtn.setOnClickListener((v) -> {
      Set<Integer> selected = adapter.getSelected();
      if (selected.isEmpty()) return;
      // Iterating the TreeSet copies the ids in ascending order.
      int[] selected_ids = new int[selected.size()];
      int i = 0;
      for (Integer id : selected) {
        selected_ids[i] = id;
        i++;
      }
      L.i(String.format("selected preview images: %s", Arrays.toString(selected_ids)));

      ArrayList<ContentImageParams> dataList = getImagesFromMediaStore(selected_ids);
      if (dataList != null && dataList.size() > 0) {
        Intent sharedIntent = new Intent(this, ContentImageViewerActivity.class);
        sharedIntent.putParcelableArrayListExtra(ContentImageViewerActivity.INTENT_DATA, dataList);
        sharedIntent.putExtra(INTENT_REQUEST_CODE, requestCode);
        startActivity(sharedIntent);
      }
    });

  }

  @Override
  protected void onDestroy() {
    imageLoader.close();
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    // Send converts the resolved images to plain parameters, opens the call screen at index 0, and
    // finishes this chooser.
    if (v.getId() == R.id.send) {
      Set<Integer> selected = adapter.getSelected();
      if (selected.isEmpty()) return;
      int[] selected_ids = new int[selected.size()];
      int i = 0;
      for (Integer id : selected) {
        selected_ids[i] = id;
        i++;
      }
      L.i(String.format("selected send images: %s", Arrays.toString(selected_ids)));

      ArrayList<ContentImageParams> dataList = getImagesFromMediaStore(selected_ids);
      ArrayList<ImageParams> imageParams = new ArrayList<>();
      for (ContentImageParams contentImageParams : dataList) {
        imageParams.add(contentImageParams.getImageParams());
      }
      Intent sharedIntent = new Intent(this, XyCallActivity.class);
      sharedIntent.putParcelableArrayListExtra("ContentSendImages.DATA", imageParams);
      sharedIntent.putExtra("ContentSendImages.INDEX", 0);
      sharedIntent.putExtra(INTENT_REQUEST_CODE, requestCode);
      startActivity(sharedIntent);
      finish();
    }
  }

  /**
   * Restricts the query with an in clause, e.g. ids {3,7,12} give "_id in (3,7,12)". Ids with no
   * matching row are simply absent from the result, and each entry is wrapped with the flag true.
   * The cursor is closed in the finally block even if reading a row throws.
   */
  private ArrayList<ContentImageParams> getImagesFromMediaStore(final int[] ids) {
    final String[] imageColumns = {
        MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT,
        MediaStore.Images.Media.ORIENTATION,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.MIME_TYPE,
        };
    // query image
    Cursor imageCursor = Media.query(
        getContentResolver(),
        Media.EXTERNAL_CONTENT_URI,
        imageColumns,
        String.format("%s in (%s)", Media._ID, joinArray(ids, ',')),
        null);

    // cursor indexes
    int dataIndex = imageCursor.getColumnIndex(Media.DATA);
    int widthIndex = imageCursor.getColumnIndex(Media.WIDTH);
    int heightIndex = imageCursor.getColumnIndex(Media.HEIGHT);
    int orientationIndex = imageCursor.getColumnIndex(Media.ORIENTATION);
    int mimeTypeIndex = imageCursor.getColumnIndex(Media.MIME_TYPE);

    // Sized to the row count, so the list never grows while rows are read.
    ArrayList<ContentImageParams> imageUrlList = new ArrayList<ContentImageParams>(imageCursor.getCount());

    try {
      while (imageCursor.moveToNext()) {
        String path = imageCursor.getString(dataIndex);
        int width = imageCursor.getInt(widthIndex);
        int height = imageCursor.getInt(heightIndex);
        int orientation = imageCursor.getInt(orientationIndex);
        String mimeType = imageCursor.getString(mimeTypeIndex);

        // try use exif to read width/height
        if (width == 0 || height == 0) {
          // Runs only when the store reports 0 for either dimension; an IOException is just
          // logged, leaving the zeros for the decode step below.
          try {
            ExifInterface exif = new ExifInterface(path);
            width = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            height = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
          } catch (IOException e) {
            L.e("read file exif failed");
          }

          // can't get the information from database and exif
          // must decode each image

          if (width == 0 || height == 0) {
            // A bounds-only decode reads the image header without allocating pixels; it also
            // replaces the mime type with the decoder's.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            width = options.outWidth;
            height = options.outHeight;
            mimeType = options.outMimeType;
          }
        }

        // Orientation always comes from the store, even when the size was read from the file.
        ImageParams imageParams = new ImageParams(width, height, path, orientation, mimeType);
        ContentImageParams contentImageParams = new ContentImageParams(imageParams, true);
        imageUrlList.add(contentImageParams);
      }
    } finally {
      imageCursor.close();
    }

    return imageUrlList;
  }

  /**
   * Example: {3,7,12} with ',' gives "3,7,12", with no trailing separator. Both callers return
   * early on an empty selection, so the array is never empty here.
   */
  private static String joinArray(int[] array, char separator) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < array.length; i++) {
      sb.append(array[i]);
      if (i != array.length - 1) {
        sb.append(separator);
      }
    }

    return sb.toString();
  }

  /**
   * The toolbar home item takes the same route as the back key.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        back();
        return true;
      default:
        return false;
    }
  }

  @Override
  public void onBackPressed() {
    back();
  }

  /**
   * Starts the call screen anew instead of only popping this activity, then finishes.
   */
  private void back() {
    Intent intent = new Intent(this, XyCallActivity.class);

    startActivity(intent);
    finish();
  }

  /**
   * Grid adapter backed by the loader's cursor. Each cell's checkbox is tagged with its image id,
   * and ticked ids go into a TreeSet, so they stay sorted and a duplicate add changes nothing.
   */
  static final class ImageAdapter extends BaseAdapter
      implements LoaderManager.LoaderCallbacks<Cursor>, CompoundButton.OnCheckedChangeListener,
      View.OnClickListener {
    /**
     * Newest ids first, and rows with size 0 are left out.
     */
    private static final String SORT_ORDER = Media._ID + " DESC";
    private final static String SELECTION_NOT_EMPTY = Media.SIZE + "!= 0";
    /**
     * Static, so each new adapter's constructor sets the limit for every instance.
     */
    private static int MAX_SELECTION = 9;

    private MultipleImageChooserForShareImgActivity ctx;
    private DatabaseImageLoader imageLoader;
    private LayoutInflater inflater;
    private Set<Integer> selected;
    private Cursor csImage;
    private int idIndex;
    private int orientationIndex;

    public ImageAdapter(
        MultipleImageChooserForShareImgActivity ctx, DatabaseImageLoader imageLoader, int maxCount) {
      this.selected = new TreeSet<Integer>();
      this.ctx = ctx;
      this.inflater = LayoutInflater.from(ctx);
      this.imageLoader = imageLoader;
      if (MAX_SELECTION != maxCount) {
        MAX_SELECTION = maxCount;
      }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // A new cell caches its image view and checkbox as tags keyed by their view ids, so a
      // recycled cell skips the lookups; a click anywhere on the cell toggles its box.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.item_checked_image, parent, false);

        convertView.setTag(R.id.image_view, convertView.findViewById(R.id.image_view));
        CheckBox cb = convertView.findViewById(R.id.image_selector);
        cb.setOnCheckedChangeListener(this);
        convertView.setTag(R.id.image_selector, cb);
        convertView.setOnClickListener(this);
      }

      // Only reached once the cursor is set, since getCount is 0 before that.
      csImage.moveToPosition(position);
      int id = csImage.getInt(idIndex);
      int orientation = csImage.getInt(orientationIndex);

      ImageView view = (ImageView) convertView.getTag(R.id.image_view);
      CheckBox cb = (CheckBox) convertView.getTag(R.id.image_selector);

      // The tag is set before setChecked because setChecked may fire onCheckedChanged, which reads
      // the tag. For a recycled cell the new state matches the set, so that callback changes
      // nothing.
      cb.setTag(Integer.valueOf(id));
      cb.setChecked(selected.contains(id));

      imageLoader.loadImage(id, view, orientation);

      return convertView;
    }

    @Override
    public long getItemId(int position) {
      // Returns 0 until the first load finishes.
      if (csImage == null) return 0;

      csImage.moveToPosition(position);
      return csImage.getInt(idIndex);
    }

    @Override
    public Object getItem(int position) {
      // Throws on every call, so callers must use getItemId for the image id.
      throw new RuntimeException("Not implemented!");
    }

    @Override
    public int getCount() {
      return csImage == null ? 0 : csImage.getCount();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
      // Only id and orientation are loaded for the grid; the other columns are queried when a
      // selection is used.
      if (id == LOAD_IMAGE) {
        return new CursorLoader(ctx,
            Media.EXTERNAL_CONTENT_URI,
            new String[] { Media._ID, Media.ORIENTATION },
            SELECTION_NOT_EMPTY, null, SORT_ORDER);
      }

      return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
      if (loader.getId() == LOAD_IMAGE) {
        // Stores the new cursor and column indexes, then stops the loader so later media store
        // changes are not delivered.
        csImage = data;

        idIndex = csImage.getColumnIndex(Media._ID);
        orientationIndex = csImage.getColumnIndex(Media.ORIENTATION);

        notifyDataSetChanged();
        loader.stopLoading();
      }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * At the limit, a new tick is reverted and a prompt with only a close button is shown. With a
     * limit of 9, the tenth tick is undone, and that revert calls back here with isChecked false
     * and the id absent, so nothing more happens. Otherwise the set and the activity's badge are
     * updated.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      int id = (Integer) buttonView.getTag();
      boolean contain = this.selected.contains(id);
      if (isChecked && !contain) {
        if (this.selected.size() == MAX_SELECTION) {
          buttonView.setChecked(false);
          FragmentManager fragmentManager = ctx.getSupportFragmentManager();
          NemoPromptDialog.newInstance(fragmentManager, null, null,
              ctx.getString(R.string.button_share_image),
              ctx.getString(R.string.share_images_max_limitation, MAX_SELECTION),
              R.string.close, -1);

        } else {
          this.selected.add(id);
          ctx.onSelectItem(selected.size());
        }
      } else if (!isChecked && contain) {
        this.selected.remove(id);
        ctx.onUnselectItem(selected.size());
      }
    }

    public Set<Integer> getSelected() {
      return selected;
    }

    /**
     * Clicking the cell toggles the checkbox, so the change goes through onCheckedChanged and its
     * limit check.
     */
    @Override
    public void onClick(View v) {
      CheckBox cb = (CheckBox) v.getTag(R.id.image_selector);
      cb.toggle();
    }
  }

  /**
   * Does nothing when no action bar is set.
   */
  protected void enableHomeButton(boolean enable) {
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      actionBar.setHomeButtonEnabled(enable);
      actionBar.setDisplayHomeAsUpEnabled(enable);
    }
  }

  /**
   * Changes only the text color; both buttons stay clickable, and their handlers ignore an empty
   * selection.
   */
  private void setBtnStyle(boolean canClickable) {
    if (canClickable) {
      btnSend.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
      previewBtn.setTextColor(getResources().getColor(R.color.jalrovik_main_blue));
    } else {
      btnSend.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
      previewBtn.setTextColor(getResources().getColor(R.color.nemo_gray_actionbar_pressed));
    }
  }

  /**
   * The badge counts by steps of one; the first tick (size 1) shows it and turns both buttons
   * blue.
   */
  public void onSelectItem(int size) {
    badgeView.increment(1);
    if (size == 1) {
      setBtnStyle(true);
      badgeView.show(true);
    }
  }

  /**
   * When the last tick is removed (size 0), the badge is hidden and both buttons go gray.
   */
  public void onUnselectItem(int size) {
    badgeView.decrement(1);
    if (size == 0) {
      setBtnStyle(false);
      badgeView.hide(true);
    }
  }
}
