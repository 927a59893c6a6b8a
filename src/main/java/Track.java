/**
 * Holds one song entry: source, songId, title, path and duration come from the constructor, kind
 * starts at 0, and trackIndex keeps its default of zero.
 */
class Track
{
        byte kind;

        // 歌名
        String title;

        // 文件路径
        String path;

        // 持续时间
        int duration;

        int trackIndex;
        
        int songId;
        
        byte source;
        
        public Track(byte source, int songId, String title, String path, int duration)
        {
            this.source = source;
            this.songId = songId;
            this.title = title;
            this.path = path;
            this.kind = 0;
            this.duration = duration;
        }
}
