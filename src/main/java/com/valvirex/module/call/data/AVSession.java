/*
 * Uses nested annotation types only as namespaces for int constants, reached as
 * AVSession.Audio.Type.PEOPLE or AVSession.Audio.ID.CONTENT; values overlap between groups, so
 * PEOPLE is 0 in both.
 */
package com.valvirex.module.call.data;

/**
 * 音频流的 ID 与类型常量
 */

public @interface AVSession {
    public @interface Audio{
        public @interface Type {
            public static final int PEOPLE = 0;
            public static final int CONTENT = 1;
        }

        public @interface ID {
            //人声流ID
            public static final int PEOPLE = 0;
            public static final int MEDIA_FILE = 1;
            //辅流的音频
            public static final int CONTENT = 2;
            public static final int EXTRA_STREAM = 3;
            public static final int KEY_NUMBER = 4;
        }
    }

}
