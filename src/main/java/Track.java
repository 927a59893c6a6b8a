class Track
{
        byte kind;

        // 歌名
        String title;

        // 歌手
        String artist;

        // 持续时间
        int duration;

        int trackIndex;
        
        int startTime;
        
        byte lane;
        
        /**
         * kind always starts at 0. The other fields come straight from the arguments.
         */
        public Track(byte lane, int startTime, String title, String artist, int duration)
        {
            this.lane = lane;
            this.startTime = startTime;
            this.title = title;
            this.artist = artist;
            this.kind = 0;
            this.duration = duration;
        }
}
