/*
 * Checks and requests Android runtime permissions for storage, camera and audio, and reports the
 * outcome through PermissionRequestCallback. Each request method follows one flow: below API 23,
 * or when the permission is already held, it answers true at once; otherwise it asks RxPermissions
 * whether a rationale should be shown and, if so, requests directly. With no rationale it checks a
 * list of already-requested permissions kept in MeetingKitSp. On the first attempt it records the
 * permission and requests it; on later attempts it shows a DoubleButtonDialog that sends the user
 * to settings. closeRequestDialog dismisses those dialogs by the tags the request methods use.
 */
package com.jalrovik.uisdk.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.dialog.DoubleButtonDialog;
import com.jalrovik.uisdk.preference.MeetingKitSp;

import java.util.ArrayList;
import java.util.List;

public class XYPermissionUtils {


    /**
     * Receives true when the permission is already held or the platform predates runtime
     * permissions, and otherwise the boolean that RxPermissions emits for the request.
     */
    public interface PermissionRequestCallback {


        void onResult(boolean result);

    }

    /**
     * Reads the grant state only and never prompts the user.
     */
    public static boolean isCameraPermission(FragmentActivity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isAudioPermission(FragmentActivity activity) {
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStoragePermission(FragmentActivity activity) {
        // Both WRITE and READ storage must be granted for this to be true, so the storage and
        // gallery requests below ask for both.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Looks up each of the four dialog tags that the request methods use and dismisses any
     * DoubleButtonDialog it finds; a tag with no fragment, or with another fragment type, is
     * ignored.
     */
    public static void closeRequestDialog(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragmentStorage = fragmentManager.findFragmentByTag("galleryPermission");

        // dismissAllowingStateLoss lets this run even after the activity has saved its instance
        // state.
        if (fragmentStorage instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragmentStorage).dismissAllowingStateLoss();
        }

        // requestExternalGallery shows its dialog under "storagePermission", and the
        // "galleryPermission" tag above comes from requestExternalStorage; both are dismissed, so
        // which tag belongs to which method does not change the effect here.
        Fragment fragmentGallery = fragmentManager.findFragmentByTag("storagePermission");

        if (fragmentGallery instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragmentGallery).dismissAllowingStateLoss();
        }


        Fragment fragmentCamera = fragmentManager.findFragmentByTag("cameraPermission");

        if (fragmentCamera instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragmentCamera).dismissAllowingStateLoss();
        }

        Fragment fragmentAudio = fragmentManager.findFragmentByTag("audioPermission");

        if (fragmentAudio instanceof DoubleButtonDialog) {
            ((DoubleButtonDialog) fragmentAudio).dismissAllowingStateLoss();
        }
    }


    public static void requestExternalStorage(FragmentActivity activity, PermissionRequestCallback callback) {
        // Before API 23, permissions are granted at install time, so the else branch reports true
        // without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isPermission = XYPermissionUtils.isStoragePermission(activity);
            if (isPermission) {
                callback.onResult(true);
            } else {
                // Bound to this activity; it drives both the rationale query and the permission
                // request.
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions
                        .shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(showRationale -> {
                    // The rationale flag is true only after an earlier denial without "don't ask
                    // again", so the system prompt can still be shown and is requested straight
                    // away.
                    if (showRationale) {
                        rxPermissions
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(callback::onResult);
                    } else {
                        // With no rationale, the permission was either never requested or denied
                        // with "don't ask again". The system reports false in both cases, so the
                        // stored list is what tells them apart.
                        MeetingKitSp kitSp = new MeetingKitSp(activity);
                        List<String> permissionList = kitSp.getRequestListPermission();
                        // No stored list yet counts as an empty one.
                        if (permissionList == null) {
                            permissionList = new ArrayList<>();
                        }
                        // Only WRITE_EXTERNAL_STORAGE is recorded, as the marker for the storage
                        // pair. The list is saved before the prompt appears, so a denied first
                        // prompt still counts as asked, and every later miss goes to the settings
                        // dialog.
                        if (!permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            kitSp.setRequestPermissionList(permissionList);
                            // RxPermissions emits one boolean, true only if every listed
                            // permission is granted, and it goes straight to the callback.
                            rxPermissions
                                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(callback::onResult);
                        } else {
                            String title = activity.getString(R.string.dialog_alert_title);
                            // The first line is the request text formatted with the app name from
                            // DeviceUtils.getAppName; the explanation text follows on a second
                            // line.
                            String message = activity.getString(R.string.permission_request_storage, DeviceUtils.getAppName(activity)) + "\n" + activity.getString(R.string.permission_storage_permission);
                            // Shown under the "galleryPermission" tag, which closeRequestDialog
                            // uses to find and dismiss it.
                            DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(), title, message, null, null, new DoubleButtonDialog.OnDialogCallback() {
                                @Override
                                public void onPrimaryButtonClicked(Button button) {
                                    // The primary button opens the permission settings through
                                    // DeviceUtils.goSettingPermission; the secondary handler below
                                    // is empty.
                                    DeviceUtils.goSettingPermission(activity);
                                }

                                @Override
                                public void onSecondButtonClicked(Button button) {
                                }
                            }, "galleryPermission");
                        }
                    }
                });
            }

        } else {
            callback.onResult(true);
        }
    }


    public static void requestExternalGallery(FragmentActivity activity, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The same storage check and WRITE/READ_EXTERNAL_STORAGE flow as requestExternalStorage,
            // but with gallery wording and the "storagePermission" tag.
            boolean isPermission = XYPermissionUtils.isStoragePermission(activity);
            if (isPermission) {
                callback.onResult(true);
            } else {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions
                        .shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe(showRationale -> {
                    if (showRationale) {
                        rxPermissions
                                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe(callback::onResult);
                    } else {
                        // This method shares the WRITE_EXTERNAL_STORAGE entry with
                        // requestExternalStorage, so a first request through either one sends the
                        // next miss in both methods to the settings dialog.
                        MeetingKitSp kitSp = new MeetingKitSp(activity);
                        List<String> permissionList = kitSp.getRequestListPermission();
                        if (permissionList == null) {
                            permissionList = new ArrayList<>();
                        }
                        if (!permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                            kitSp.setRequestPermissionList(permissionList);
                            rxPermissions
                                    .request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                    .subscribe(callback::onResult);
                        } else {
                            String title = activity.getString(R.string.dialog_alert_title);
                            // Built like the storage message, but from the gallery request and
                            // explanation strings.
                            String message = activity.getString(R.string.permission_request_gallery, DeviceUtils.getAppName(activity)) + "\n" + activity.getString(R.string.permission_gallery_permission);
                            // Tagged "storagePermission" so that closeRequestDialog can dismiss
                            // it.
                            DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(), title, message, null, null, new DoubleButtonDialog.OnDialogCallback() {
                                @Override
                                public void onPrimaryButtonClicked(Button button) {
                                    DeviceUtils.goSettingPermission(activity);
                                }

                                @Override
                                public void onSecondButtonClicked(Button button) {
                                }
                            }, "storagePermission");
                        }
                    }
                });
            }

        } else {
            callback.onResult(true);
        }
    }


    public static void requestCamera(FragmentActivity activity, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only CAMERA is checked, so the storage and audio grants have no effect on this path.
            boolean isPermission = XYPermissionUtils.isCameraPermission(activity);
            if (isPermission) {
                callback.onResult(true);
            } else {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions
                        .shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
                        .subscribe(showRationale -> {
                    // A rationale means an earlier plain denial, so the system prompt is shown
                    // again.
                    if (showRationale) {
                        rxPermissions
                                .request(Manifest.permission.CAMERA)
                                .subscribe(callback::onResult);
                    } else {

                        MeetingKitSp kitSp = new MeetingKitSp(activity);
                        List<String> permissionList = kitSp.getRequestListPermission();
                        if (permissionList == null) {
                            permissionList = new ArrayList<>();
                        }
                        // Example: a first call with no stored list adds CAMERA, saves the list
                        // and requests; a later call after a "don't ask again" denial finds CAMERA
                        // and shows the dialog instead.
                        if (!permissionList.contains(Manifest.permission.CAMERA)) {
                            permissionList.add(Manifest.permission.CAMERA);
                            kitSp.setRequestPermissionList(permissionList);
                            // Only CAMERA is requested, so the emitted boolean is that single
                            // grant result.
                            rxPermissions
                                    .request(Manifest.permission.CAMERA)
                                    .subscribe(callback::onResult);
                        } else {
                            String title = activity.getString(R.string.dialog_alert_title);
                            // Uses the camera request and explanation strings, joined by a
                            // newline.
                            String message = activity.getString(R.string.permission_request_camera, DeviceUtils.getAppName(activity)) + "\n" + activity.getString(R.string.permission_camera_permission);
                            // Tagged "cameraPermission"; the primary button leads to the settings
                            // screen, where the user has to grant the camera by hand.
                            DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(), title, message, null, null, new DoubleButtonDialog.OnDialogCallback() {
                                @Override
                                public void onPrimaryButtonClicked(Button button) {
                                    DeviceUtils.goSettingPermission(activity);
                                }

                                @Override
                                public void onSecondButtonClicked(Button button) {
                                }
                            }, "cameraPermission");
                        }
                    }
                });
            }

        } else {
            // Pre-API 23 path, which reports success at once.
            callback.onResult(true);
        }
    }


    public static void requestAudio(FragmentActivity activity, PermissionRequestCallback callback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Checks RECORD_AUDIO alone before anything is shown.
            boolean isPermission = XYPermissionUtils.isAudioPermission(activity);
            if (isPermission) {
                callback.onResult(true);
            } else {
                RxPermissions rxPermissions = new RxPermissions(activity);
                rxPermissions
                        .shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO)
                        .subscribe(showRationale -> {
                    // Rationale case: the microphone permission is requested directly, without
                    // consulting the stored list.
                    if (showRationale) {
                        rxPermissions
                                .request(Manifest.permission.RECORD_AUDIO)
                                .subscribe(callback::onResult);
                    } else {

                        MeetingKitSp kitSp = new MeetingKitSp(activity);
                        List<String> permissionList = kitSp.getRequestListPermission();
                        if (permissionList == null) {
                            permissionList = new ArrayList<>();
                        }
                        // RECORD_AUDIO has its own entry in the same stored list, separate from
                        // the camera and storage entries.
                        if (!permissionList.contains(Manifest.permission.RECORD_AUDIO)) {
                            permissionList.add(Manifest.permission.RECORD_AUDIO);
                            kitSp.setRequestPermissionList(permissionList);
                            // Emits true only if RECORD_AUDIO is granted.
                            rxPermissions
                                    .request(Manifest.permission.RECORD_AUDIO)
                                    .subscribe(callback::onResult);
                        } else {
                            String title = activity.getString(R.string.dialog_alert_title);
                            // Uses the audio request and explanation strings, formatted with the
                            // app name.
                            String message = activity.getString(R.string.permission_request_audio, DeviceUtils.getAppName(activity)) + "\n" + activity.getString(R.string.permission_audio_permission);
                            // Tagged "audioPermission" so that closeRequestDialog can find and
                            // dismiss it.
                            DoubleButtonDialog.showDialog(activity.getSupportFragmentManager(), title, message, null, null, new DoubleButtonDialog.OnDialogCallback() {
                                @Override
                                public void onPrimaryButtonClicked(Button button) {
                                    DeviceUtils.goSettingPermission(activity);
                                }

                                @Override
                                public void onSecondButtonClicked(Button button) {
                                }
                            }, "audioPermission");
                        }
                    }
                });
            }

        } else {
            // As in the other request methods, older platforms get true without any prompt.
            callback.onResult(true);
        }
    }

}
