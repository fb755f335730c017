/*
 * Applies the saved video-effect choices (virtual background, beauty, filter) to the NemoSDK
 * singleton and keeps the last choices in static fields for the whole process. The no-argument
 * setVirtualBg, setBeautyEffect and setFilterEffect methods read those fields back and send them
 * to the SDK. When nothing is saved, they send a "None" key at level 0 instead. setVirtualBgMode
 * both applies and records its item, so a later setVirtualBg replays that same choice.
 */
package com.jalrovik.uisdk.effect;

import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.valvirex.sdk.otf.NemoSDK;
import com.jalrovik.uisdk.effect.beauty.BeautyEffectSaveModel;
import com.jalrovik.uisdk.effect.filter.FilterEffectSaveModel;
import com.jalrovik.uisdk.effect.virtualbg.VirtualBgEffectItem;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public class EffectUtils {
    private final static String TAG = "EffectUtils";
    private static final Logger logger = Logger.getLogger(TAG);

    /**
     * True only below API 26 (Android O), so every device older than O reports no effect support.
     */
    public static boolean deviceNotSupportEffect() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O;
    }

    public static void setVirtualBgMode(final VirtualBgEffectItem item) {
        int bgMode;
        String imagePath;
        if (item == null) {
            bgMode = 0;
            imagePath = null;
        } else {
            // Types 0 and 1 are passed through without an image; any other type uses mode 2 with the item's image
            bgMode = item.bgType == 0 || item.bgType == 1 ? item.bgType : 2;
            imagePath = item.bgType == 0 || item.bgType == 1 ? null : item.imgPath;
        }


        // Both stay 0 when there is no image path, which is the case for a null item and for types
        // 0 and 1.
        int imageWidth = 0;
        int imageHeight = 0;
        if (!TextUtils.isEmpty(imagePath)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile reads only the image header and allocates no
            // pixels; the size comes back through outWidth and outHeight.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath, options);
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
        }

        NemoSDK.getInstance().setVirtualBgMode(bgMode, imagePath, imageWidth, imageHeight);
        // The item is stored exactly as given. A null item clears the saved choice, so the next
        // setVirtualBg also applies mode 0.
        saveVirtualBgSelect(item);

    }

    public static void setBeautyEffectConfig(String key, int level) {
        NemoSDK.getInstance().setVideoEffect(key, level);
    }

    public static void setFilterEffectConfig(String key, int strength) {
        NemoSDK.getInstance().setVideoEffect(key, strength);
    }

    /**
     * Last beauty settings handed in by callers; read back by setBeautyEffect.
     */
    private static BeautyEffectSaveModel beautyEffectSaveModel;


    public static void saveBeautySaveModel(BeautyEffectSaveModel model) {
        beautyEffectSaveModel = model;
    }

    public static BeautyEffectSaveModel getSavedBeautySaveModel() {
        return beautyEffectSaveModel;
    }

    private static FilterEffectSaveModel filterEffectSaveModel;

    public static void saveFilterSaveModel(FilterEffectSaveModel model) {
        filterEffectSaveModel = model;
    }

    public static FilterEffectSaveModel getSavedFilterSaveModel() {
        return filterEffectSaveModel;
    }

    private static VirtualBgEffectItem virtualBgEffectItem;

    public static VirtualBgEffectItem getVirtualBgSelect() {
        return virtualBgEffectItem;
    }

    public static void saveVirtualBgSelect(VirtualBgEffectItem item) {
        virtualBgEffectItem = item;
    }

    /**
     * When preview is enabled, the fragment is added on first use and only shown after that. When
     * preview is disabled, the fragment is removed rather than hidden, so the next preview adds it
     * again. commitAllowingStateLoss lets the commit run even after the host state has been saved.
     */
    public static void previewOrHideEffectFragment(FragmentManager fm, Fragment fragment, int containerId, Boolean enableEffectPreview) {
        FragmentTransaction transaction = fm.beginTransaction();
        if (enableEffectPreview) {
            if (!fragment.isAdded()) {
                transaction.add(containerId, fragment);
            } else {
                transaction.show(fragment);
            }
        } else {
            //隐藏进行预览
            if (fragment != null && fragment.isAdded()) {
                transaction.remove(fragment);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Replays the saved choice. The choice is dropped, and mode 0 applied, when the SDK reports no
     * virtual-background support. It is also dropped when the image path is non-empty, the file is
     * missing and the type is 2 or 3. Example: a saved type 3 item whose image was deleted gives
     * setVirtualBgMode(null), giving mode 0 with size 0x0 and clearing the saved choice.
     */
    public static void setVirtualBg() {
        VirtualBgEffectItem item = EffectUtils.getVirtualBgSelect();
        //检查虚拟背景
        boolean isSupportVirtualBg = NemoSDK.getInstance().isSupportVirtualBg();
        if (!isSupportVirtualBg) {
            item = null;
        }
        if (item != null) {
            if (!TextUtils.isEmpty(item.imgPath) && !new File(item.imgPath).exists()) {
                if (item.bgType == 2 || item.bgType == 3) {
                    item = null;
                }
            }
        }

        setVirtualBgMode(item);
    }

    public static void setBeautyEffect() {
        BeautyEffectSaveModel beautyEffectSaveModel = getSavedBeautySaveModel();
        if (beautyEffectSaveModel != null) {
            Set<String> effectTypes = beautyEffectSaveModel.effectiveEffectTypes;
            if(effectTypes == null || effectTypes.isEmpty()){
                setBeautyEffectConfig("BeautyNone", 0);
            }else{
                Map<String, Integer> levelMap = beautyEffectSaveModel.effectLevelMap;
                // Each enabled key is sent at its stored level. A key with no entry in the level
                // map is skipped, not reset.
                for (String key: effectTypes) {
                    Integer level = levelMap.get(key);
                    if(level != null){
                        setBeautyEffectConfig(key,level);
                    }
                }
            }

        } else {
            setBeautyEffectConfig("BeautyNone", 0);
        }
    }

    //设置特效
    public static void setFilterEffect() {
        // A saved model sends its single effectType at effectLevel; otherwise "FilterNone" at 0
        // turns the filter off.
        FilterEffectSaveModel filterEffectSaveModel = getSavedFilterSaveModel();
        if (filterEffectSaveModel != null) {
            EffectUtils.setFilterEffectConfig(filterEffectSaveModel.effectType, filterEffectSaveModel.effectLevel);
        } else {
            EffectUtils.setFilterEffectConfig("FilterNone", 0);
        }
    }


}
