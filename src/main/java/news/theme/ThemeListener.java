package news.theme;

public interface ThemeListener {

    /**
     * @param themeId id of an array resource whose items follow the order of the NewsSDKTheme
     *                styleable
     */
    void onThemeChanged(int themeId);
}
