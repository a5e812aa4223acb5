/*
 * Holds the shared keys, intent actions, notification ids and preference names used by the
 * download and music services and other screens.
 */
package itsm.kitob.uz.SupportingFiles;

public class Constants {

    /**
     * This is the local broadcast action sent by BackgroundNotificationService with the extras
     * downloadComplete and file.
     */
    public static final String PROGRESS_UPDATE = "progress_update";
    // AUDIO PLAYER SERVICE
    public static final String MAIN_ACTION = "main_action";
    /**
     * MusicService.onStartCommand switches on these action strings.
     */
    public static final String PLAY_OR_PAUSE_ACTION = "play_or_pause_action";
    public static final String STOP_ACTION = "stop_action";
    public static final String PLAY_SONG = "play_song";
    /**
     * Both services create their notification channel under this id and name.
     */
    public static final String CHANNEL_ID = "id";
    public static final String CHANNEL_NAME = "an";
    /**
     * MusicService uses this id for its foreground notification.
     */
    public static int FOREGROUND_SERVICE = 101;

    public static final String CHAPTER_POSITION = "chapter_position";
    public static final String CHAPTER_PAGE = "chapter_page";
    public static final String CHAPTER_LIST = "chapter_list";
    public static final String PAGE_POSITION = "page_position";
    public static final String PAGE_PROGRESS = "page_progress";

    public static final int FONT_ANDADA = 1;
    public static final int FONT_LATO = 2;
    public static final int FONT_LORA = 3;
    public static final int FONT_RALEWAY = 4;

    /**
     * MusicService.loadData reads "bookId" from the preference file with this name.
     */
    public static final String SHARED_PREFS = "shared_prefs";

    public static final String LIGHT = "light";
    public static final String MODE = "mode";
    public static final String FONT_FAMILY = "fontFamily";
    public static final String FONT_SIZE = "fontSize";
    public static final String ALIGN = "align";
    public static final String DATE_FORMAT = "MMM dd, yyyy | HH:mm";
    public static final String PATH = "path";

}
