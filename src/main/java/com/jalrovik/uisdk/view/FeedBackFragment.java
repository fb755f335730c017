/*
 * A feedback page where the user types a comment, attaches up to four images and submits. Typing
 * updates a character count and enables submit; submit passes the trimmed comment to
 * NemoSDK.sendFeedbackLog, shows a non-cancelable dialog for a fixed three seconds, then closes
 * the page by clearing the show-feedback flag on the activity-scoped MeetingViewModel.
 * onFeedbackImgSelect turns selected images into downsampled, EXIF-rotated JPEG copies on a disk
 * thread, then appends their paths to imgUrls on the main thread. Each saved copy is deleted when
 * its item is removed or the fragment is destroyed.
 */
package com.jalrovik.uisdk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.valvirex.sdk.otf.NemoSDK;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.share.imageselector.ImageParams;
import com.jalrovik.uisdk.share.imageselector.MultipleImageChooserForShareImgActivity;
import com.jalrovik.uisdk.utils.AppExecutors;
import com.jalrovik.uisdk.utils.OnSingleClickListener;
import com.jalrovik.uisdk.utils.XYPermissionUtils;
import com.jalrovik.uisdk.view.adapter.FeedBackImgAdapter;
import com.jalrovik.uisdk.view.adapter.OnFeedbackImgListener;
import com.jalrovik.uisdk.viewmodel.MeetingViewModel;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FeedBackFragment extends Fragment implements TextWatcher, OnFeedbackImgListener {

    /**
     * Request code passed to startActivityForResult when opening the image chooser.
     */
    public static final int REQUEST_FEEDBACK_BG = 69;

    private RadioButton rbFunExp, rbProExp;
    private EditText edCommentsInput;
    private RecyclerView rvFeedbackImg;
    private Button btSubmit;
    private TextView tvCommentsCount;
    private TextView tvFeedbackImgCount;
    private FeedBackImgAdapter imgAdapter;
    /**
     * Absolute paths of the saved JPEG copies; it is changed only on the main thread, and the
     * adapter is notified after each change.
     */
    private List<String> imgUrls;
    private ProgressDialog progressDialog;
    private MeetingViewModel meetingViewModel;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the hosting activity rather than this fragment, so the flag set here lives on
        // the activity's view model instance.
        meetingViewModel = new ViewModelProvider(getActivity(),
                                                 new ViewModelProvider.NewInstanceFactory()).get(MeetingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_feed_back, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Returning true consumes every touch on the root, so touches do not fall through to views
        // behind this page.
        view.setOnTouchListener((v, event) -> true);
        (view.findViewById(R.id.iv_back)).setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                meetingViewModel.setShowFeedBackPage(false);
            }
        });
        rbFunExp = view.findViewById(R.id.rb_feedback_type_exp);
        rbProExp = view.findViewById(R.id.rb_feedback_type_product);
        edCommentsInput = view.findViewById(R.id.ed_feedback_comments);
        rvFeedbackImg = view.findViewById(R.id.rv_screen_shot);
        btSubmit = view.findViewById(R.id.btn_feedback_commit);
        tvCommentsCount = view.findViewById(R.id.tv_feedback_comments_count);
        tvFeedbackImgCount = view.findViewById(R.id.tv_screen_shot_count);

        edCommentsInput.addTextChangedListener(this);
        // Both counters start at zero; the comment count is refreshed only by onTextChanged.
        tvFeedbackImgCount.setText(String.valueOf(0));
        tvCommentsCount.setText(String.valueOf(0));

        imgUrls = new ArrayList<>();
        // The fragment is passed as the OnFeedbackImgListener, whose onItemDelete and onItemPlus
        // it implements.
        imgAdapter = new FeedBackImgAdapter(getActivity(), imgUrls, this);
        rvFeedbackImg.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvFeedbackImg.setAdapter(imgAdapter);

        btSubmit.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String comments = edCommentsInput.getText().toString().trim();
                // Sends the trimmed comment, so leading and trailing whitespace counted by
                // onTextChanged is dropped here.
                NemoSDK.getInstance().sendFeedbackLog(comments);

                showLoading();
                // The page closes after a fixed 3000 ms whatever the send call did; the Handler is
                // created on the main thread, so run executes there.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        Toast.makeText(getContext(), getString(R.string.feedback_success),
                                       Toast.LENGTH_SHORT).show();
                        meetingViewModel.setShowFeedBackPage(false);
                    }
                }, 3000);

            }
        });
    }

    private void showLoading() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setTitle(R.string.feedback_sending);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Dropping the reference makes the next showLoading build a fresh dialog.
            progressDialog = null;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The count is the raw length, spaces included; any non-empty text, even only spaces,
        // enables submit.
        String textStr = s == null ? "" : String.valueOf(s);
        tvCommentsCount.setText(String.valueOf(textStr.length()));
        btSubmit.setEnabled(!TextUtils.isEmpty(textStr));
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onItemDelete(int position) {
        // The path is read before removal so that the saved copy can be deleted from disk
        // afterwards.
        String path = imgUrls.get(position);
        imgUrls.remove(position);
        imgAdapter.notifyItemRemoved(position);
        // Refreshes the items after the removed one so they rebind with their shifted positions.
        imgAdapter.notifyItemRangeChanged(position, imgUrls.size() + 1 - position);
        File file = new File(path);
        // A failed delete is ignored; the count below reflects the list, not the disk.
        file.delete();
        tvFeedbackImgCount.setText(String.valueOf(imgUrls.size()));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes every saved copy still listed when the fragment is destroyed, so attached images
        // do not outlive the page.
        if (!imgUrls.isEmpty()) {
            for (String img : imgUrls) {
                File file = new File(img);
                file.delete();
            }
        }
    }

    @Override
    public void onItemPlus(int position) {
        // The chooser opens only if external storage permission is granted; otherwise nothing
        // happens.
        XYPermissionUtils.requestExternalStorage(requireActivity(), isGranted -> {
            if (isGranted) {
                Intent intent = new Intent(getActivity(), MultipleImageChooserForShareImgActivity.class);
                intent.putExtra(MultipleImageChooserForShareImgActivity.INTENT_REQUEST_CODE, MultipleImageChooserForShareImgActivity.REQUEST_CODE_FEED_BACK);
                // Caps the selection at the four-image total minus what is already attached, e.g.
                // 4 - 1 = 3 when one image is present.
                intent.putExtra(MultipleImageChooserForShareImgActivity.INTENT_MAX_COUNT, 4 - imgUrls.size());
                startActivityForResult(intent, REQUEST_FEEDBACK_BG);
            }
        });

    }

    public void onFeedbackImgSelect(final ArrayList<ImageParams> feedBackImgs) {
        // Images are decoded and written off the main thread. The list and adapter are refreshed
        // on the main thread only once every image is processed. The context is taken here, as the
        // page may be closed before the disk thread runs.
        final Context context = getContext();
        AppExecutors.getInstance().diskIO().execute(() -> {
            // Collected here and added to imgUrls on the main thread, where the adapter reads it.
            List<String> savedPaths = new ArrayList<>();
            for (ImageParams img : feedBackImgs) {
                // Each image is processed in turn; a null or empty result means it was skipped,
                // and the rest are still processed.
                String savedPath = saveUserFeedbackImg(context, img.path);
                if(!TextUtils.isEmpty(savedPath)){
                    savedPaths.add(savedPath);
                }

            }
            AppExecutors.getInstance().mainThread().execute(() -> {
                // Appends after the existing items, then refreshes the count and the whole list.
                imgUrls.addAll(savedPaths);
                tvFeedbackImgCount.setText(String.valueOf(imgUrls.size()));
                imgAdapter.notifyDataSetChanged();
            });
        });
    }

    private String saveUserFeedbackImg(final Context context, final String imgPath) {
        InputStream is = null;
        FileOutputStream fos = null;
        // Copies go to a per-package folder in the app's external files directory; if that is
        // unavailable or cannot be created, the image is skipped.
        final File folder = context.getExternalFilesDir(".valvirex.sdk." + context.getPackageName());
        if (folder == null || (!folder.exists() && !folder.mkdirs())) {
            return null;
        }
        final File tempFile = new File(folder, "feedback_" + System.currentTimeMillis() + ".JPG");
        Uri uri = Uri.fromFile(new File(imgPath));
        try {
            // Rotation is read first through its own stream, before the bitmap is decoded.
            int photoDegree = getPhotoDegrees(context, uri);
            int minBitmapSizeW = 1280;
            int minBitmapSizeH = 720;
            is = context.getContentResolver().openInputStream(uri);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image's width and height into options, without
            // allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            options.inSampleSize = calculateInSampleSize(options, minBitmapSizeW, minBitmapSizeH);
            options.inJustDecodeBounds = false;
            // The first pass has consumed the stream, so it is closed and reopened for the real
            // decode.
            closeStream(is);
            is = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            // A file that is not an image decodes to null and is not attached.
            if (bitmap == null) {
                return null;
            }
            // Rotates the pixels by the EXIF angle, so the saved JPEG, which carries no
            // orientation tag, displays upright.
            if (photoDegree != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(photoDegree);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                        bitmap.getHeight(), matrix, true);
            }
            fos = new FileOutputStream(tempFile);
            // Quality 100 keeps JPEG loss minimal; the size reduction comes from inSampleSize.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            bitmap.recycle();
            return tempFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written file is removed before returning null.
            if (tempFile.exists()) {
                tempFile.delete();
            }
            return null;
        } finally {
            // Both streams are closed on every path, including the early return when decoding
            // gives null.
            closeStream(fos);
            closeStream(is);
        }
    }

    private static int getPhotoDegrees(Context context, Uri fileUri) {
        // The ExifInterface constructor taking an InputStream is available from Android N, so
        // older versions treat every image as unrotated.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return 0;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(fileUri);
            if (inputStream == null) {
                return 0;
            }
            ExifInterface exifInterface = new ExifInterface(inputStream);
            // A missing tag defaults to normal; only the three pure rotations map to angles, and
            // any other value, such as a mirrored orientation, returns 0.
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (ExifInterface.ORIENTATION_ROTATE_90 == orientation) {
                return 90;
            }
            if (ExifInterface.ORIENTATION_ROTATE_180 == orientation) {
                return 180;
            }
            if (ExifInterface.ORIENTATION_ROTATE_270 == orientation) {
                return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(inputStream);
        }
        return 0;
    }

    private static int calculateInSampleSize(final BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int width = options.outWidth;
        final int height = options.outHeight;
        int scale = 1;

        // Scales only when both sides exceed the target, using the smaller whole ratio: 4000x3000
        // against 1280x720 gives min(3, 4) = 3, while 1920x600 stays 1; the decoder may round the
        // value down to a power of two.
        if (height > reqHeight && width > reqWidth) {
            scale = Math.min(width / reqWidth, height / reqHeight);
        }
        return scale;
    }

    public static void closeStream(final Closeable stream) {
        // Null is accepted so callers can pass streams that were never opened; close errors are
        // only printed.
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
