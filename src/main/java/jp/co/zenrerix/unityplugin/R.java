package jp.co.zenrerix.unityplugin;

public final class R {
    public static final class drawable {
        public static final int ic_stat_notlfy=0x7f020017;
    }
    public static final class string {
        public static final int postsns_file_authority=0x7f070025;
    }
    public static final class xml {
        public static final int file_paths=0x7f040000;
    }
}
