/**
 * Holds a label, a byte percent and a count, starting empty and zero.
 */
class Badge
{
        String label;
        byte percent;
        int count;

        Badge()
        {
            this.label = "";
            this.percent = 0;
            this.count = 0;
        }
}
