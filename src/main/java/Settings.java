class Settings
{
    int fileSize;
    String songId;
    String duration;
    String fileUrl;
    String title;
    String code;
    String songName;


    /**
     * Only fileSize is set here. The string fields stay null until assigned.
     */
    public Settings()
    {
        fileSize = 0;
    }
}
