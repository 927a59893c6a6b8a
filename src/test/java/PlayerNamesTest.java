/*
 * Makes, saves and deletes player names by touching the on-screen keyboard of the names screen.
 * type opens input with the * cell, touches one cell per character and confirms. An empty name or
 * a repeated name is not added. A fourth name pushes the list onto a second page, and # deletes
 * the name under the cursor. Every change is checked both in memory and in the saved record.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class PlayerNamesTest
{
    // On-screen keyboard cells, drawn at ((240 - 186) / 2, 144); letters A to K are on the first row
    static final int ROW_LETTERS = 168, ROW_DIGITS = 222, ROW_KEYS = 240;

    /**
     * '<' touches the delete cell and digits touch the digit row, with '0' in the first cell.
     * Letters step 14 pixels from x 50, so 'C' is touched at 78 and '3' at 92.
     */
    private static void type(String letters)
    {
        Phone.touch(92, ROW_KEYS); // *
        assertTrue(Phone.menu().inputMode);
        for (int i = 0; i < letters.length(); i++)
        {
            char c = letters.charAt(i);
            if (c == '<')
                Phone.touch(50, ROW_KEYS); // delete
            else if (c >= '0' && c <= '9')
                Phone.touch(c == '0' ? 50 : 50 + 14 * (c - '0'), ROW_DIGITS);
            else
                Phone.touch(50 + 14 * (c - 'A'), ROW_LETTERS);
        }
        Phone.touch(162, ROW_KEYS); // confirm
        assertFalse(Phone.menu().inputMode);
    }

    private static Vector names()
    {
        return Phone.canvas.settings.names;
    }

    @Test
    public void namesAreMadeOnTheKeyboardSavedAndDeleted()
    {
        Phone.toMenu();
        Phone.fire();
        Phone.waitForState(3);

        // The new name is appended after the single default entry.
        type("AB0");
        assertEquals("[ACME-STUDIO, AB0]", names().toString());
        assertEquals("[ACME-STUDIO, AB0]", Phone.saved().names.toString());

        // Confirming with nothing typed adds nothing.
        type("");
        assertEquals(2, names().size());
        type("AB0");
        assertEquals(2, names().size());
        assertEquals("AB0", Phone.canvas.settings.playerName);

        // C, then A, then delete leaves the name "C".
        type("CA<");
        type("D");
        // The fourth name is the first row of page 1, and UP from there goes to the last row of
        // page 0, which holds "C".
        assertEquals(1, Phone.menu().page);
        assertEquals(0, Phone.menu().cursor);
        Phone.up();
        assertEquals(0, Phone.menu().page);
        assertEquals(2, Phone.menu().cursor);

        Phone.touch(78, ROW_KEYS); // #
        assertEquals("[ACME-STUDIO, AB0, D]", names().toString());
        assertEquals("[ACME-STUDIO, AB0, D]", Phone.saved().names.toString());

        Phone.fire();
        Phone.waitForState(4);
        assertEquals("AB0", Phone.canvas.settings.playerName);
    }
}
