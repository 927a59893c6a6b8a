class Badge
{
        String label;
        byte state;
        int count;

        /**
         * label starts as an empty string rather than null.
         */
        Badge()
        {
            this.label = "";
            this.state = 0;
            this.count = 0;
        }
}
