/*
 * The annotation is kept only in source; its int constants name the content stream types.
 */
package com.valvirex.sdk.otf;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 码流类型：
 * 0：双流
 * 3：静止图像
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ContentType {
        int CONTENT_TYPE_SCREEN = 0;
        int CONTENT_TYPE_PICTURE = 3;
}
