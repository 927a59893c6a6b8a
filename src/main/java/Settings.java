class Settings
{
    int level;
    String text;
    String hint;
    String name;
    String title;
    String code;
    String url;


    /**
     * Only level is set here. The string fields stay null until assigned.
     */
    public Settings()
    {
        level = 0;
    }
}
