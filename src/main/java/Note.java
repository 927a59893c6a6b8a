//一按钮
class Note
{
        int time;
        char lane, shade;
        /**
         * 0 until judged; GameScreen sets 1 perfect, 3 good, 4 miss.
         */
        byte hitState;
        char noteCode;
        Note()
        {
            hitState = 0;
        }
}
